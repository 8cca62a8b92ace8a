/*
 * Stores energy (0 to 3000) and a mode (1 to 3) in the stack's tag and runs a hold-to-use cycle
 * around StasisStaffService. Sneak-use only cycles the mode. A normal use checks the cooldown,
 * checks energy against the mode's cost and, for mode 2, requires a locked target before use
 * starts. While the staff is held, mode 2 calls tickUse every tick and the other modes call
 * tickCharge with the elapsed ticks. On release, modes 1 and 3 cast only after their charge time,
 * while mode 2 just plays a stop sound.
 */
package cn.ixvemex.generated.stasisward;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Rechargeable stasis staff with three modes, cycled by sneak-using: mode 1 is a
 * charged cast with a cooldown, mode 2 a held beam on a locked target that drains
 * energy every tick, and mode 3 a longer charged ward cast.
 */
public class StasisStaffItem extends Item {
    public static final String TAG_ENERGY = "bss_staff_energy";
    public static final String TAG_MODE = "bss_staff_mode";
    public static final int MAX_ENERGY = 3_000;
    public static final int CORE_COST = 40;
    public static final int CORE_COOLDOWN_TICKS = 100;
    public static final int CORE_CHARGE_TICKS = 20;
    public static final int WARD_CHARGE_TICKS = 30;
    public static final int LASER_COST_PER_TICK = 1;
    public static final int WARD_COST = 150;
    /**
     * 20 * 60 = 1200 ticks.
     */
    public static final int WARD_DURATION_TICKS = 20 * 60;

    public StasisStaffItem(Item.Properties properties) {
        super(properties);
    }

    public static int energyOf(ItemStack stack) {
        // No tag means 0, and stored values are clamped, so 5000 reads as 3000 and -10 as 0.
        return !stack.m_41782_() ? 0
                : Math.max(0, Math.min(MAX_ENERGY, stack.m_41783_().m_128451_(TAG_ENERGY)));
    }

    public static void setEnergy(ItemStack stack, int value) {
        stack.m_41784_().m_128405_(TAG_ENERGY, Math.max(0, Math.min(MAX_ENERGY, value)));
    }

    public static int modeOf(ItemStack stack) {
        // No tag means mode 1, and any stored value outside 1..3, including 0, also reads as 1.
        // setMode clamps instead, so 5 is saved as 3.
        int mode = stack.m_41782_() ? stack.m_41783_().m_128451_(TAG_MODE) : 1;
        return mode < 1 || mode > 3 ? 1 : mode;
    }

    public static void setMode(ItemStack stack, int mode) {
        stack.m_41784_().m_128405_(TAG_MODE, Math.max(1, Math.min(3, mode)));
    }

    public static int chargeTicks(ItemStack stack) {
        // Mode 3 charges for 30 ticks; modes 1 and 2 report 20, though mode 2 never checks a
        // charge time on release.
        return modeOf(stack) == 3
                ? WARD_CHARGE_TICKS : CORE_CHARGE_TICKS;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_36341_()) {
            // Cycles 1 to 2, 2 to 3 and 3 to 1; the pitch below rises with the new mode: 1.22,
            // 1.34 or 1.46.
            int next = modeOf(stack) % 3 + 1;
            setMode(stack, next);
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_(
                        "staff.stasis_ward.mode." + next), true);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_144243_, SoundSource.PLAYERS, 0.55F, 1.1F + next * 0.12F);
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }

        // A cooldown on this item blocks all non-sneaking use, before any energy check.
        if (player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);
        int mode = modeOf(stack);
        // Mode 2 needs only the per-tick cost of 1 to start; its drain continues through tickUse
        // while the staff is held.
        int cost = mode == 1 ? CORE_COST
                : mode == 3 ? WARD_COST : LASER_COST_PER_TICK;
        if (energyOf(stack) < cost) {
            if (!level.f_46443_) player.m_5661_(
                    Component.m_237115_("message.stasis_ward.staff_no_energy"), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        if (level instanceof ServerLevel server) {
            // If lockTarget returns null, use never starts and no start sound plays.
            if (mode == 2
                    && StasisStaffService.lockTarget(server, player, stack, true) == null) {
                player.m_5661_(Component.m_237115_(
                        "message.stasis_ward.staff_no_target"), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            SoundEvent start = mode == 2
                    ? SoundEvents.f_11736_ : SoundEvents.f_11868_;
            server.m_5594_(null, player.m_20183_(), start, SoundSource.PLAYERS,
                    0.6F, mode == 3 ? 0.62F : 1.05F);
        }
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity livingEntity, ItemStack stack, int remaining) {
        if (level instanceof ServerLevel server && livingEntity instanceof Player player) {
            // The use duration is 72000, so remaining 71980 means 20 elapsed ticks, enough to
            // finish a mode 1 charge.
            int elapsed = m_8105_(stack) - remaining;
            if (modeOf(stack) == 2) {
                StasisStaffService.tickUse(server, player, stack);
            } else {
                StasisStaffService.tickCharge(server, player, stack, elapsed);
            }
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity livingEntity, int remaining) {
        if (!(livingEntity instanceof Player player)) return;
        int mode = modeOf(stack);
        int elapsed = m_8105_(stack) - remaining;
        if (mode == 2) {
            if (level instanceof ServerLevel server) {
                server.m_5594_(null, player.m_20183_(),
                        SoundEvents.f_11738_, SoundSource.PLAYERS, 0.35F, 1.5F);
            }
            return;
        }
        // Releasing early, for example after 25 ticks in mode 3, casts nothing and plays a sound
        // only while f_46443_ is set.
        if (elapsed < chargeTicks(stack)) {
            if (level.f_46443_) level.m_5594_(player, player.m_20183_(),
                    SoundEvents.f_144245_, SoundSource.PLAYERS, 0.5F, 0.55F);
            return;
        }
        // With f_46443_ set, only mode 1 applies its 100-tick cooldown here; the cast itself
        // happens only on a ServerLevel.
        if (level.f_46443_) {
            if (mode == 1) {
                player.m_36335_().m_41524_(this, CORE_COOLDOWN_TICKS);
            }
            return;
        }
        if (level instanceof ServerLevel server) {
            StasisStaffService.cast(server, player, stack, player.m_7655_());
        }
    }

    @Override
    public int m_8105_(ItemStack stack) { return 72_000; }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.BOW; }

    /**
     * The bar shows while energy is below 3000. Its width is 13 times the energy fraction, so 1500
     * gives 6.5, which rounds to 7.
     */
    @Override public boolean m_142522_(ItemStack stack) { return energyOf(stack) < MAX_ENERGY; }
    @Override public int m_142158_(ItemStack stack) { return Math.round(13F * energyOf(stack) / MAX_ENERGY); }
    @Override public int m_142159_(ItemStack stack) { return 0xAF83F5; }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("staff.stasis_ward.mode." + modeOf(stack)));
        tooltip.add(Component.m_237110_("staff.stasis_ward.energy", energyOf(stack), MAX_ENERGY));
        tooltip.add(Component.m_237115_("staff.stasis_ward.line1"));
    }

    @Override public Rarity m_41460_(ItemStack stack) { return Rarity.RARE; }
}
