/*
 * Single-stack Curios item. When a player equips it, it awards the "decay" curse reversal through
 * EschatonCurses. Its attribute modifiers come from EschatonSlots.slotModifiers for the stack and
 * slot id. Its tooltips add a slot hint, plus effect text, usage text and lore.
 */
package cn.ixvemex.generated.eschatondragon;

import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class ImmortalRuneItem extends Item implements ICurioItem {
    private static final String DESC_EFFECT = "eschaton_dragon.item.immortal_rune.desc";
    private static final String DESC_USAGE = "eschaton_dragon.item.immortal_rune.usage";
    private static final String SLOT_HINT = "eschaton_dragon.curse_reversal.slot_hint";

    public ImmortalRuneItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        if (slotContext.entity() instanceof Player player) {
            // This runs on every equip by a player, with the fixed reversal key "decay".
            EschatonCurses.awardReversal(player, "decay");
        }
    }

    @Override
    public List<Component> getSlotsTooltip(List<Component> tooltips, TooltipContext context, ItemStack stack) {
        // The incoming slot tooltip is copied and the slot hint is added at the end.
        List<Component> result = new ArrayList<>(tooltips);
        result.add(Component.translatable(SLOT_HINT));
        return result;
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        // Modifiers are built per stack and slot id by EschatonSlots rather than held in this
        // class.
        return EschatonSlots.slotModifiers(stack, id);
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable(DESC_EFFECT));
        tooltipComponents.add(Component.translatable(DESC_USAGE));
        // An empty line separates the description from the lore.
        tooltipComponents.add(Component.empty());
        EschatonLore.appendLore(stack, tooltipComponents);
    }
}
