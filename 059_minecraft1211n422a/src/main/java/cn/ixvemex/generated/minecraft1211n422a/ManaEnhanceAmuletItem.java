/*
 * Declares a Curios accessory that can only be equipped in the charm slot. While it is there, it
 * adds a flat 64 spell power and 0.08 spell crit chance on top of the default curio modifiers. The
 * item registers itself as its own curio handler when constructed. Its tooltip is built from four
 * translated lines.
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

public final class ManaEnhanceAmuletItem extends Item implements ICurioItem {
    public ManaEnhanceAmuletItem(Properties properties) {
        super(properties);
        // Registering in the constructor makes every instance its own curio handler.
        CuriosApi.registerCurio(this, this);
    }

    @Override
    public boolean canEquip(SlotContext context, ItemStack stack) {
        return "charm".equals(context.identifier());
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext context, ResourceLocation identifier, ItemStack stack) {
        // Builds a new HashMultimap from the defaults so the additions below do not write into the
        // map the default returns.
        Multimap<Holder<Attribute>, AttributeModifier> result = HashMultimap.create(ICurioItem.super.getAttributeModifiers(context, identifier, stack));
        // In any other slot, only the default modifiers apply.
        if (!"charm".equals(context.identifier())) return result;

        // Both modifiers reuse the identifier Curios passes in; they do not clash because they
        // target different attributes.
        result.put(SpellAttributes.SPELL_POWER, new AttributeModifier(identifier, 64.0D, AttributeModifier.Operation.ADD_VALUE));
        result.put(SpellAttributes.SPELL_CRIT_CHANCE, new AttributeModifier(identifier, 0.08D, AttributeModifier.Operation.ADD_VALUE));
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext tooltipContext, List<Component> tooltip, TooltipFlag tooltipFlag) {
        // The four lines are translation keys, so their text depends on the language files.
        tooltip.add(Component.translatable("tooltip.dimensional_mana.mana_enhance_amulet.line1").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.mana_enhance_amulet.line2").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.mana_enhance_amulet.line3").withStyle(ChatFormatting.BLUE));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.mana_enhance_amulet.line4").withStyle(ChatFormatting.GOLD));
    }
}
