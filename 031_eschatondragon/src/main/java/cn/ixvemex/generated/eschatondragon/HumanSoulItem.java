/*
 * Curios charm that plugs into HumanSoulBlessing. It can only be equipped by players judged human,
 * gives the blessing's attribute modifiers, and forwards each curio tick to
 * HumanSoulBlessing.tick. Unequipping it revokes flight. Its tooltips add an only-human note to
 * the slot tooltip, plus five description lines and lore on hover.
 */
package cn.ixvemex.generated.eschatondragon;

import com.google.common.collect.HashMultimap;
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

public class HumanSoulItem extends Item implements ICurioItem {
    private static final String ONLY_HUMAN = "eschaton_dragon.item.human_soul.only_human";
    private static final String[] DESC_KEYS = {
            "eschaton_dragon.item.human_soul.desc.0",
            "eschaton_dragon.item.human_soul.desc.1",
            "eschaton_dragon.item.human_soul.desc.2",
            "eschaton_dragon.item.human_soul.desc.3",
            "eschaton_dragon.item.human_soul.desc.4"
    };

    public HumanSoulItem(Properties properties) {
        // Stack size is forced to 1 whatever properties are passed in.
        super(properties.stacksTo(1));
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Non-player entities can never equip the charm, and a dragon player is refused at equip
        // time.
        return slotContext.entity() instanceof Player player
                && HumanSoulBlessing.isHuman(player);
    }

    @Override
    public List<Component> getSlotsTooltip(List<Component> tooltips, TooltipContext context, ItemStack stack) {
        // The incoming list is copied and extended rather than changed in place.
        List<Component> result = new ArrayList<>(tooltips);
        result.add(Component.translatable(ONLY_HUMAN));
        return result;
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();
        // Each attribute has exactly one modifier in the source map, so copying it into a multimap
        // keeps every entry.
        HumanSoulBlessing.attributeModifiers(id).forEach(modifiers::put);
        return modifiers;
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        if (slotContext.entity() instanceof Player player) {
            HumanSoulBlessing.tick(player);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (slotContext.entity() instanceof Player player) {
            // Flight is removed as soon as the charm leaves the slot. revokeFlight leaves creative
            // and spectator players untouched.
            HumanSoulBlessing.revokeFlight(player);
        }
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        for (String key : DESC_KEYS) {
            tooltipComponents.add(Component.translatable(key));
        }
        // An empty line separates the description from the lore.
        tooltipComponents.add(Component.empty());
        EschatonLore.appendLore(stack, tooltipComponents);
    }
}
