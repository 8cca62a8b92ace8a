/*
 * A single-stack Curios accessory bound to one curse identifier given at construction. Equipping
 * it on a player awards that curse's reversal through EschatonCurses. Its slot tooltip gains a
 * hint line, and its hover text names the curse and then appends lore. Attribute modifiers for
 * whatever slot holds it come from EschatonSlots.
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

public class CurseReversalItem extends Item implements ICurioItem {

    private static final String DESC = "eschaton_dragon.curse_reversal.desc";

    private static final String SLOT_HINT = "eschaton_dragon.curse_reversal.slot_hint";

    private final String curse;

    public CurseReversalItem(Item.Properties properties, String curse) {
        // stacksTo(1) is applied on top of the caller's properties, so every instance has a stack
        // size of one.
        super(properties.stacksTo(1));
        this.curse = curse;
    }


    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // Non-player wearers, such as mobs in a Curios slot, get no reversal.
        if (slotContext.entity() instanceof Player player) {
            EschatonCurses.awardReversal(player, curse);
        }
    }

    @Override
    public List<Component> getSlotsTooltip(List<Component> tooltips, TooltipContext context, ItemStack stack) {
        // Copies the incoming list so the caller's list stays unchanged, then adds the hint after
        // the existing entries.
        List<Component> result = new ArrayList<>(tooltips);
        result.add(Component.translatable(SLOT_HINT));
        return result;
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        return EschatonSlots.slotModifiers(stack, id);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable(DESC, curseName()));
        // The empty component puts a blank line between the curse description and the lore block.
        tooltipComponents.add(Component.empty());
        EschatonLore.appendLore(stack, tooltipComponents);
    }

    private net.minecraft.network.chat.Component curseName() {
        // The key is built from the stored curse string; for example, curse "x" yields
        // "dragon_penalty.eschaton_dragon.x".
        return net.minecraft.network.chat.Component.translatable("dragon_penalty.eschaton_dragon." + curse);
    }
}
