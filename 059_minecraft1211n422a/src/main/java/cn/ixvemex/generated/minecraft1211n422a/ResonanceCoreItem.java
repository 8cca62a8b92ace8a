/*
 * A Curios accessory item that can only be equipped in ResonanceCore.SLOT. In that slot it adds
 * 100 spell power and 0.15 spell crit chance on top of the default Curios modifiers. Its name and
 * tooltip are built from translation keys and styles. The charge and resonance logic lives in
 * ResonanceCore, which finds the equipped core by item id.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class ResonanceCoreItem extends Item implements ICurioItem {
    public ResonanceCoreItem(Properties properties) {
        super(properties);
        // The item registers itself as its own curio handler, so the canEquip and modifier
        // overrides below are the ones Curios uses.
        CuriosApi.registerCurio(this, this);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Any other slot identifier is refused, even slots that would otherwise accept
        // accessories.
        return ResonanceCore.SLOT.equals(slotContext.identifier());
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        // The defaults are copied into a mutable HashMultimap so entries can be added, and
        // duplicate key–value pairs collapse.
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create(ICurioItem.super.getAttributeModifiers(slotContext, id, stack));
        // Outside the core's slot only the default modifiers are returned.
        if (!ResonanceCore.SLOT.equals(slotContext.identifier())) {
            return modifiers;
        }
        // Both modifiers reuse the slot-supplied id; they do not clash because each is keyed under
        // a different attribute.
        modifiers.put(SpellAttributes.SPELL_POWER, new AttributeModifier(id, 100.0D, AttributeModifier.Operation.ADD_VALUE));
        modifiers.put(SpellAttributes.SPELL_CRIT_CHANCE, new AttributeModifier(id, 0.15D, AttributeModifier.Operation.ADD_VALUE));
        return modifiers;
    }

    @Override
    public Component getName(ItemStack stack) {
        // The outer red bold style applies to all four parts, while the gold and aqua parts
        // override only the color of their own segment.
        return Component.empty()
            .append(Component.translatable("item.dimensional_mana.resonance_core.name.prefix"))
            .append(Component.translatable("item.dimensional_mana.resonance_core.name.left").withStyle(ChatFormatting.GOLD))
            .append(Component.translatable("item.dimensional_mana.resonance_core.name.right").withStyle(ChatFormatting.AQUA))
            .append(Component.translatable("item.dimensional_mana.resonance_core.name.suffix"))
            .withStyle(ChatFormatting.RED, ChatFormatting.BOLD);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.dimensional_mana.resonance_core.quality").withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.resonance_core.slot").withStyle(ChatFormatting.GOLD));
        // The luminance line receives 12 as its format argument. Like the other lines, it is fixed
        // text that does not show the live charge state.
        tooltip.add(Component.translatable("tooltip.dimensional_mana.luminance", 12).withStyle(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.resonance_core.stats").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.resonance_core.charge").withStyle(ChatFormatting.BLUE));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.resonance_core.charge_cap").withStyle(ChatFormatting.BLUE));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.resonance_core.decay").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.resonance_core.resonance").withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.resonance_core.resonance_detail").withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.resonance_core.transparency").withStyle(ChatFormatting.AQUA));
    }
}
