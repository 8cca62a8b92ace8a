/*
 * Defines a Curios accessory item with two variants, chosen by kind, that differ in where they may
 * be worn, what they grant and what their tooltip says. The casket fits the magic accessory slot
 * or the generic curio slot, and only one may be worn per entity. While it is worn it adds one
 * extra magic accessory slot through its attribute modifiers. The etching fits only the magic
 * accessory slot. The constructor registers each instance with Curios as its own curio handler, so
 * the overrides below drive equip checks and bonuses.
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

public final class MagicTrinketItem extends Item implements ICurioItem {
    public enum Kind {ANCIENT_CASKET, GREATER_MAGIC_ETCHING}

    public static final String MAGIC_SLOT = "magic_accessory";
    private static final ResourceLocation CASKET_SLOT_BONUS = ResourceLocation.fromNamespaceAndPath(
            "dimensional_mana", "ancient_casket_slot_bonus");

    /**
     * Set once at construction; it decides the slot rules, whether the slot bonus applies and
     * which tooltip lines are shown.
     */
    private final Kind kind;

    public MagicTrinketItem(final Properties properties, final Kind kind) {
        super(properties);
        this.kind = kind;
        CuriosApi.registerCurio(this, this);
    }

    @Override
    public boolean canEquip(final SlotContext slotContext, final ItemStack stack) {
        // The etching is accepted only by the magic accessory slot, and no per-entity count limit
        // is applied to it here.
        if (kind == Kind.GREATER_MAGIC_ETCHING) {
            return MAGIC_SLOT.equals(slotContext.identifier());
        }
        if (!MAGIC_SLOT.equals(slotContext.identifier()) && !"curio".equals(slotContext.identifier())) {
            return false;
        }
        // This is true when the slot being checked already holds this item, as happens when an
        // item that is already worn is checked again; without it, the worn casket would fail the
        // uniqueness test against itself. Example: a casket sits in curio slot 0 and a second is
        // offered to magic_accessory slot 1, which holds no casket while one is equipped, so the
        // result is false; rechecking slot 0 gives true.
        final boolean alreadyInThisSlot = CuriosApi.getCuriosInventory(slotContext.entity())
                .flatMap(handler -> handler.findCurio(slotContext.identifier(), slotContext.index()))
                .map(reference -> reference.stack().is(this))
                .orElse(false);
        return alreadyInThisSlot || !isEquipped(slotContext.entity(), "ancient_casket");
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
            final SlotContext slotContext, final ResourceLocation id, final ItemStack stack) {
        // The default modifiers are copied into a new mutable multimap, so the slot bonus is added
        // to this local copy.
        final Multimap<Holder<Attribute>, AttributeModifier> modifiers =
                HashMultimap.create(ICurioItem.super.getAttributeModifiers(slotContext, id, stack));
        if (kind == Kind.ANCIENT_CASKET) {
            // While the casket is worn, the magic accessory slot count gets +1, added under the
            // fixed id CASKET_SLOT_BONUS.
            CuriosApi.addSlotModifier(
                    modifiers, MAGIC_SLOT, CASKET_SLOT_BONUS, 1.0, AttributeModifier.Operation.ADD_VALUE);
        }
        return modifiers;
    }

    public static boolean isEquipped(final LivingEntity entity, final String itemId) {
        // The item is found by its id in GeneratedMod.MOD_ITEMS. An entity with no Curios
        // inventory counts as not wearing it.
        final Item item = GeneratedMod.MOD_ITEMS.get(itemId).get();
        return CuriosApi.getCuriosInventory(entity)
                .map(handler -> handler.isEquipped(item))
                .orElse(false);
    }

    @Override
    public void appendHoverText(
            final ItemStack stack,
            final TooltipContext context,
            final List<Component> tooltip,
            final TooltipFlag flag) {
        // The casket gets three tooltip lines, and every other kind gets the five etching lines.
        if (kind == Kind.ANCIENT_CASKET) {
            tooltip.add(Component.translatable("tooltip.dimensional_mana.ancient_casket.capacity")
                    .withStyle(ChatFormatting.AQUA));
            tooltip.add(Component.translatable("tooltip.dimensional_mana.ancient_casket.slot")
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
            tooltip.add(Component.translatable("tooltip.dimensional_mana.ancient_casket.unique")
                    .withStyle(ChatFormatting.DARK_GRAY));
        } else {
            tooltip.add(Component.translatable("tooltip.dimensional_mana.greater_magic_etching.damage")
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
            tooltip.add(Component.translatable("tooltip.dimensional_mana.greater_magic_etching.cost")
                    .withStyle(ChatFormatting.AQUA));
            tooltip.add(Component.translatable("tooltip.dimensional_mana.greater_magic_etching.true_damage")
                    .withStyle(ChatFormatting.GOLD));
            tooltip.add(Component.translatable("tooltip.dimensional_mana.greater_magic_etching.unhealable")
                    .withStyle(ChatFormatting.DARK_RED));
            tooltip.add(Component.translatable("tooltip.dimensional_mana.greater_magic_etching.nonstacking")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
