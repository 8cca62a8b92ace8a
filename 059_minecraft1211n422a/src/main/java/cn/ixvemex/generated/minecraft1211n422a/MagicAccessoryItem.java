/*
 * Defines a Curios accessory in two kinds, each able to go only in the slot its kind names:
 * "charm" for amulets and "ring" for rings. Each instance registers itself with Curios as its own
 * handler when constructed. A ring worn in the ring slot adds a spell power modifier on top of the
 * default modifiers. equippedCount counts worn stacks of a given mod item in a named slot, and the
 * tooltip text depends on the kind.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class MagicAccessoryItem extends Item implements ICurioItem {
    public enum Kind {
        AMULET("charm"),
        RING("ring");

        /**
         * Compared against SlotContext.identifier() in canEquip and getAttributeModifiers.
         */
        private final String slot;
        Kind(String slot) {
            this.slot = slot;
        }
    }

    private final Kind kind;

    public MagicAccessoryItem(Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
        CuriosApi.registerCurio(this, this);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return kind.slot.equals(slotContext.identifier());
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        // The defaults are copied into a new mutable multimap before anything is added. With
        // ADD_MULTIPLIED_TOTAL, each 0.03 modifier multiplies the final spell power by 1.03.
        Multimap<Holder<Attribute>, AttributeModifier> modifiers =
                HashMultimap.create(ICurioItem.super.getAttributeModifiers(slotContext, id, stack));
        // Rings add spell power only while worn in the ring slot.
        if (kind == Kind.RING && kind.slot.equals(slotContext.identifier()))
            modifiers.put(SpellAttributes.SPELL_POWER,
                    new AttributeModifier(id, 0.03, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        return modifiers;
    }

    /**
     * Counts matching stacks, not items within them, and returns 0 when the entity has no Curios
     * inventory. itemId must be a key in GeneratedMod.MOD_ITEMS.
     */
    public static int equippedCount(LivingEntity entity, String itemId, String slot) {
        Item item = GeneratedMod.MOD_ITEMS.get(itemId).get();
        return CuriosApi.getCuriosInventory(entity)
                .map(handler -> (int) handler.findCurios(stack -> stack.is(item)).stream()
                        .filter(result -> slot.equals(result.slotContext().identifier())).count())
                .orElse(0);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Every non-amulet kind, currently only RING, uses the wisdom ring text.
        String effect = kind == Kind.AMULET
                ? "tooltip.dimensional_mana.magic_amulet.effect"
                : "tooltip.dimensional_mana.wisdom_ring.effect";
        tooltip.add(Component.translatable(effect).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.accessory.stackable")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
