package com.brisarel;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A bow that fires arrows tagged for the Riftstring; their hits are turned into
 * rend damage by {@link Riftstring}.
 */
public class RiftstringItem extends BowItem {


    public RiftstringItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237115_("item.eternity.riftstring.desc.1").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.eternity.riftstring.desc.2").m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Fires the arrow when the bow is released, applying the Rift enchantments
     * and tagging the arrow for {@link Riftstring}.
     */
    public void m_5551_(ItemStack stack, Level level, LivingEntity shooter, int timeLeft) {
        // Only a server player fires; client calls and non-player shooters do nothing.
        if (level.m_5776_() || !(shooter instanceof ServerPlayer player)) return;
        if (!(level instanceof ServerLevel serverLevel)) return;

        // The use time is 72000 ticks, so this is the number of ticks the bow was held.
        int drawTicks = this.m_8105_(stack) - timeLeft;
        float power = BowItem.m_40661_(drawTicks);

        // Too short a draw fires nothing.
        if (power < 0.1F) return;

        ItemStack ammo = player.m_6298_(stack);
        // Creative mode or Infinity fires without using ammo.
        boolean infinite = player.m_7500_()
                || EnchantmentHelper.m_44843_(Enchantments.f_44952_, stack) > 0;
        if (ammo.m_41619_() && !infinite) return;

        Arrow bolt = new Arrow(serverLevel, player);
        // Spawns just below eye height so the arrow starts at the player's view.
        bolt.m_6034_(player.m_20185_(), player.m_20188_() - 0.1D, player.m_20189_());
        // Speed scales with draw; a full draw launches at 3.
        bolt.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, power * 3.0F, 1.0F);

        // A full draw makes a critical arrow.
        bolt.m_36762_(power >= 1.0F);
        // Bow enchantments are applied before the Rift enchantments, so Charge multiplies the base
        // already set.
        bolt.m_36745_(player, power);
        // Rift Charge raises the base damage of a fully drawn arrow.
        int charge = ModEnchantments.RIFT_CHARGE == null ? 0
                : EnchantmentHelper.m_44843_(ModEnchantments.RIFT_CHARGE.get(), stack);
        if (power >= 1.0F && (charge) > 0) {
            // Charge only applies to a fully drawn arrow.
            bolt.m_36781_(bolt.m_36789_() * com.brisarel.RiftEnchantments.chargeMultiplier(charge));
        }
        // Rift Pierce adds to the arrow's pierce level.
        int pierce = ModEnchantments.RIFT_PIERCE == null ? 0
                : EnchantmentHelper.m_44843_(ModEnchantments.RIFT_PIERCE.get(), stack);
        if (pierce > 0) {
            // The pierce level is stored as a byte, so the sum is truncated to fit.
            bolt.m_36767_((byte) (bolt.m_36796_() + com.brisarel.RiftEnchantments.extraPierce(pierce)));
        }

        // The Rift Scar level travels on the arrow to the hit.
        bolt.getPersistentData().m_128379_(Riftstring.TAG_ARROW, true);
        int scar = ModEnchantments.RIFT_SCAR == null ? 0
                : EnchantmentHelper.m_44843_(ModEnchantments.RIFT_SCAR.get(), stack);
        bolt.getPersistentData().m_128405_(Riftstring.TAG_SCAR_LEVEL, scar);
        // An arrow that used no ammo can only be picked up in creative.
        if (infinite) {
            bolt.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
        }
        serverLevel.m_7967_(bolt);

        // An empty stack reached through Infinity or creative is never shrunk.
        if (!infinite && !ammo.m_41619_()) {
            ammo.m_41774_(1);
            // An ammo stack used up is removed from the inventory.
            if (ammo.m_41619_()) {
                player.m_150109_().m_36057_(ammo);
            }
        }

        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11687_, SoundSource.PLAYERS, 1.0F,
                1.0F / (serverLevel.m_213780_().m_188501_() * 0.4F + 1.2F) + power * 0.5F);
    }

    /**
     * How long, in ticks, the bow can be held drawn.
     */
    public int m_8105_(ItemStack stack) {
        // Long enough that a held draw never runs out in practice.
        return 72000;
    }

    /**
     * The Riftstring is repaired with Big Rip.
     */
    public boolean m_6832_(ItemStack stack, ItemStack repair) {
        return repair.m_150930_(ModItems.BIG_RIP.get());
    }
}
