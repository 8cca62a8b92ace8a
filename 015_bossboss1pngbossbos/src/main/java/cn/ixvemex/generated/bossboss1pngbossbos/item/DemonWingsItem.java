/*
 * Defines a wearable chest item that allows elytra-style gliding on every stack. It adds a fixed
 * 10.0 attribute modifier while in the chest slot and shows five translated tooltip lines, the
 * first one color-pulsed through DynamicTooltip. The static create factory returns the Curios
 * variant when the curios mod is loaded. It returns this plain class when the mod is absent or the
 * variant cannot be built, so registration should go through create rather than the constructor.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraftforge.fml.ModList;

public class DemonWingsItem extends Item implements Equipable {
    /**
     * A fixed UUID keeps the modifier's identity the same on every call. It is public so other
     * code can refer to the same modifier.
     */
    public static final UUID ARMOR_UUID = UUID.fromString("6b0c1d2e-3f4a-5b6c-7d8e-9f0a1b2c3d4e");

    /**
     * ADDITION adds a flat 10.0 rather than scaling the value. One static instance is shared by
     * every stack.
     */
    private static final AttributeModifier ARMOR_MODIFIER = new AttributeModifier(ARMOR_UUID, "Demon wings armor", 10.0, AttributeModifier.Operation.ADDITION);

    public DemonWingsItem(Item.Properties properties) {
        super(properties);
        // Each construction registers, under this item, the dispenser behaviour that ArmorItem
        // keeps in its static field.
        DispenserBlock.m_52672_(this, ArmorItem.f_40376_);
    }

    /**
     * Chest is the slot reported here, and it is also the only slot that gets the modifier in the
     * attribute method below.
     */
    @Override
    public EquipmentSlot m_40402_() {
        return EquipmentSlot.CHEST;
    }

    @Override
    public SoundEvent m_150681_() {
        return SoundEvents.f_11674_;
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Delegates the use action to the inherited Equipable helper with this item, so the
        // outcome follows the chest slot reported above.
        return m_269277_(this, level, player, hand);
    }

    public boolean canElytraFly(ItemStack stack, LivingEntity entity) {
        // Unconditional: there is no durability or entity check, so any stack may glide.
        return true;
    }

    public boolean elytraFlightTick(ItemStack stack, LivingEntity entity, int flightTicks) {
        // The game event is only emitted when the level flag is not set, so the counting below
        // runs on one side only.
        if (!entity.m_9236_().f_46443_) {
            int nextFlightTick = flightTicks + 1;
            // Counting is done from the next tick. For flightTicks 9, 19 or 29 the sum is a
            // multiple of 10, so one event fires every 10 ticks.
            if (nextFlightTick % 10 == 0) {
                entity.m_146850_(GameEvent.f_223705_);
            }
        }

        // Returning true keeps the flight going, and no damage is applied to the stack here.
        return true;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        // Only the chest slot gets the modifier; any other slot falls through to the default from
        // Item.
        if (slot == EquipmentSlot.CHEST) {
            // A new single-entry immutable map is built on each call around the shared static
            // modifier.
            return ImmutableMultimap.of(Attributes.f_22284_, ARMOR_MODIFIER);
        }

        return super.m_7167_(slot);
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        return true;
    }

    @Override
    public boolean m_6832_(ItemStack toRepair, ItemStack repair) {
        // A stack of the vanilla item named here always qualifies as repair material; anything
        // else defers to the parent's check.
        return repair.m_150930_(Items.f_42714_) || super.m_6832_(toRepair, repair);
    }

    @Override
    public int m_6473_() {
        return 15;
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        EnchantmentCategory category = enchantment.f_44672_;
        // Five categories pass outright and any other defers to the default check. For example,
        // ARMOR_CHEST matches on the fourth comparison and never reaches super.
        return category == EnchantmentCategory.BREAKABLE
                || category == EnchantmentCategory.WEARABLE
                || category == EnchantmentCategory.ARMOR
                || category == EnchantmentCategory.ARMOR_CHEST
                || category == EnchantmentCategory.VANISHABLE
                || super.canApplyAtEnchantingTable(stack, enchantment);
    }

    @Override
    public boolean isBookEnchantable(ItemStack stack, ItemStack book) {
        // Any enchanted book is accepted, independently of the category list above.
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        // Offset 2 shifts the pulse phase by 180 ms. The color fades between the given dark and
        // bright endpoints.
        tooltip.add(DynamicTooltip.pulse(Component.m_237115_("item.boss_boss_1_png_boss_bos.demon_wings.speed"), 2, 0x5A1A8A, 0xE0A0FF));
        tooltip.add(Component.m_237115_("item.boss_boss_1_png_boss_bos.demon_wings.armor").m_130940_(net.minecraft.ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.boss_boss_1_png_boss_bos.demon_wings.fall").m_130940_(net.minecraft.ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.boss_boss_1_png_boss_bos.demon_wings.kinetic").m_130940_(net.minecraft.ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.boss_boss_1_png_boss_bos.demon_wings.dash").m_130940_(net.minecraft.ChatFormatting.DARK_PURPLE));
    }

    public static Item create(Item.Properties properties) {
        // Checking the mod list first means the Curios variant is only constructed when the mod is
        // present.
        if (ModList.get().isLoaded("curios")) {
            try {
                return new DemonWingsCurioItem(properties);
            } catch (Throwable ignored) {
                // Fall back to the plain item if the Curios variant cannot be created.
            }
        }

        return new DemonWingsItem(properties);
    }
}
