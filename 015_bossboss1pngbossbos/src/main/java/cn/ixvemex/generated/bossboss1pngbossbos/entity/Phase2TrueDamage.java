package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.item.BloodArmorItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Entry point for every Phase-2 damage.  The amount is taken straight off the
 * victim's health.  Creative, spectator and invulnerable victims are exempt,
 * and a player wearing Blood Armor gets its reduction, Desperation cap and
 * first-strike guard.
 */
public final class Phase2TrueDamage {
    /**
     * Per-thread flag set while finishDeath runs the death call, so a nested finishDeath on the
     * same thread only sets health to zero and checks it.
     */
    private static final ThreadLocal<Boolean> FINALIZING_DEATH = ThreadLocal.withInitial(() -> false);

    private Phase2TrueDamage() {
    }

    /**
     * Returns true only if the victim's health actually fell or the kill went through; any
     * rejected or fully absorbed hit returns false.
     */
    public static boolean apply(LivingEntity victim, float amount, MoonRainbowWarden boss) {
        // Non-finite or non-positive amounts are rejected here so NaN or negative damage can never
        // heal or corrupt health.
        if (boss == null || victim == boss || victim instanceof MoonRainbowWarden
                || !(victim.m_9236_() instanceof ServerLevel)
                || victim.m_213877_() || !victim.m_6084_()
                || !Float.isFinite(amount) || amount <= 0f) {
            return false;
        }
        if (victim instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return false;
        }
        if (victim.m_20147_()) {
            return false;
        }
        // Order matters: the 0.4 reduction runs first, then the Desperation cap, then the
        // first-strike guard, so e.g. 50 becomes 20 before the cap sees it.
        if (victim instanceof ServerPlayer desperateWearer) {
            if (BloodArmorItems.isFullSet(desperateWearer)) {
                amount *= 0.4f;
            }
            amount = BloodArmorEvents.desperateCap(desperateWearer, amount);
            amount = BloodArmorEvents.firstStrikeGuard(desperateWearer, amount, boss);
            // The cap or guard may cut the hit to zero; such a hit is dropped before it can count
            // as a wound.
            if (amount <= 0f) {
                return false;
            }
        }
        // Counted as a hit before the fatal check, so a killing blow is recorded too.
        SevereWoundHandler.onTrueDamageHit(victim);
        float before = victim.m_21223_();
        float after = before - amount;
        if (after <= 0f) {
            // A fatal phase-2 hit goes straight through the death routine.
            return finishDeath(victim, boss.phase2DamageSource());
        }
        victim.m_21153_(after);
        // Health may have been held up by something else; report whether it actually dropped.
        return victim.m_21223_() < before;
    }

    /**
     * Finish a phase-2 kill.  If something keeps the victim's health above
     * zero, before or after the death call, the death animation is reset and
     * the kill counts as failed.
     */
    public static boolean finishDeath(LivingEntity victim, DamageSource source) {
        if (victim == null || victim.m_213877_()) {
            return false;
        }
        victim.m_21153_(0f);
        // Health that stays above zero after being set to zero means something else is keeping the
        // victim alive.
        if (victim.m_21223_() > 0f) {
            victim.f_20919_ = 0;
            return false;
        }
        // Guards against death hooks re-entering this method on the same thread.
        if (!FINALIZING_DEATH.get()) {
            FINALIZING_DEATH.set(true);
            try {
                victim.m_6667_(source);
            } finally {
                FINALIZING_DEATH.set(false);
            }
        }
        // Checked again because the death call itself may restore health.
        if (victim.m_21223_() > 0f) {
            victim.f_20919_ = 0;
            return false;
        }
        return true;
    }
}
