package cn.ixvemex.generated.blinkberserker.entity;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;

public final class CopyMeleeGoal extends Goal {

    /** Strike damage used when the mob has no attack-damage attribute. */
    private static final float FALLBACK_DAMAGE = 2.0F;
    /** Silent in-range ticks before the fallback strike when no other goal drives movement. */
    private static final int SILENCE_GRACE = 12;

    /** Silent in-range ticks before the fallback strike when another goal drives movement. */
    private static final int WINDUP_GRACE = 30;

    /** Idle swing ticks after which an open swing intent settles. */
    private static final int SWING_SETTLE = 4;
    /** Age after which an open swing intent settles on its first idle tick. */
    private static final int SWING_MAX_WAIT = 24;
    /** Age at which an open swing intent always settles. */
    private static final int SWING_HARD_CAP = 70;

    /**
     * Minimum ticks between two direct strikes; every strike path sets the cooldown to this value
     * and tick counts it down by one.
     */
    private static final int ATTACK_INTERVAL = 18;
    /**
     * Ticks between path requests while this goal moves the mob itself; 2 means a new path every
     * other tick.
     */
    private static final int REPATH_INTERVAL = 2;

    private final Mob mob;
    private LivingEntity victim;
    private int attackCooldown;
    private int repathCooldown;
    /** Consecutive ticks the victim sat in range without a strike. */
    private int silenceTicks;
    /** Health last tick, to detect the victim taking a hit (→ the mob IS fighting). */
    private float lastHealth;
    /** Victim's last seen {@code invulnerableTime} — a landed hit that leaves health unchanged
     *  still counts as landed. */
    private int lastInvulnerable;

    /** Swing-instance edge detection. */
    private boolean wasSwinging;
    private int lastSwingTime;
    private float lastAttackAnim;
    /** A swing intent is open, awaiting its landing; it ends on a landing or when it settles. */
    private boolean pendingSwing;
    private int pendingTicks;
    /** Consecutive ticks the mob's swing has been idle (not animating) while an intent is open. */
    private int swingIdle;

    public CopyMeleeGoal(Mob mob) {
        this.mob = mob;
        // No flags are claimed, so this goal runs alongside the mob's own movement, look and
        // target goals instead of blocking them.
        this.m_7021_(EnumSet.noneOf(Flag.class));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity tgt = CopyAllyEvents.getHouseTarget(mob);
        if (tgt == null || !tgt.m_6084_() || tgt.m_213877_()) return false;
        if (CopyAllyEvents.immuneToHouse(tgt)) return false;
        // Tracking state belongs to one victim; a new target resets it so the old victim's health
        // and swing history can't count as a landing or a new swing.
        if (tgt != victim) {
            victim = tgt;
            lastHealth = tgt.m_21223_();
            lastInvulnerable = tgt.f_19802_;
            silenceTicks = 0;
            pendingSwing = false;
            pendingTicks = 0;
            swingIdle = 0;
            wasSwinging = false;
            lastSwingTime = 0;
            lastAttackAnim = 0F;
        }
        return true;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity v = CopyAllyEvents.getHouseTarget(mob);
        return v != null && v == victim && v.m_6084_() && !v.m_213877_() && !CopyAllyEvents.immuneToHouse(v);
    }

    @Override
    public void m_8056_() {
        this.attackCooldown = 0;
        this.repathCooldown = 0;
    }

    @Override
    public void m_8041_() {
        // Clearing the victim makes the next start treat any target as new and reset all tracking
        // state.
        this.victim = null;
        this.pendingSwing = false;
        this.pendingTicks = 0;
        this.swingIdle = 0;
    }

    @Override
    public boolean m_183429_() {
        // Ticks every game tick, so the counters below count real ticks.
        return true;
    }

    @Override
    public void m_8037_() {
        LivingEntity v = victim;
        if (v == null || !v.m_6084_() || v.m_213877_() || CopyAllyEvents.immuneToHouse(v)) {
            // A dead, removed or immune victim clears the house target, so continue fails and the
            // goal stops.
            CopyAllyEvents.setHouseTarget(mob, null);
            return;
        }

        boolean canAct = !mob.m_21525_() && mob.m_21515_();
        if (!canAct) return;

        // Path and look only when none of the mob's own goals is moving it.
        boolean ownLegsWorking = hasGoalDrivingMove();
        if (!ownLegsWorking) {
            // Repathing happens only out of melee range and only if NaviGuard reports the victim
            // reachable; the cooldown still resets either way.
            if (!mob.m_217066_(v) && --repathCooldown <= 0) {
                repathCooldown = REPATH_INTERVAL;
                if (NaviGuard.reachable(mob, v)) mob.m_21573_().m_5624_(v, 1.15);
            }
            mob.m_21563_().m_24960_(v, 30F, 30F);
        }
        // Re-assert the hate every tick so the mob's own targeting doesn't drop the victim.
        BrainPins.forceHate(mob, v);
        if (attackCooldown > 0) attackCooldown--;

        // Did the victim take a hit since we last measured (incl. a hit that left health
        // unchanged but raised the invulnerability timer)?
        boolean landed;
        try {
            float hp = v.m_21223_();
            // The 0.01 margin ignores float noise. A rise in invulnerableTime catches hits
            // absorbed by armour or absorption hearts.
            landed = hp < lastHealth - 0.01F || v.f_19802_ > lastInvulnerable;
            lastHealth = hp;
            lastInvulnerable = v.f_19802_;
        } catch (Throwable t) {
            landed = true; // FAIL SAFE: can't read — assume engaged, don't force.
        }
        // A landed hit closes any open intent, so the direct strike below can't double up on a hit
        // that already happened.
        if (landed) { silenceTicks = 0; pendingSwing = false; pendingTicks = 0; }

        boolean striking = CopyAllyEvents.ownStrikeFresh(mob, v);

        // Detect a new swing from the swing flag, a restarted swing time or a rising attack animation.
        boolean swingingNow;
        int st;
        float at;
        try { swingingNow = mob.f_20911_; st = mob.f_20913_; at = mob.f_20921_; } catch (Throwable t) { swingingNow = false; st = 0; at = 0F; }
        // The 0.03 margin ignores tiny animation drift. A swing time lower than last tick means
        // the swing restarted while the flag stayed set.
        boolean newSwing = (swingingNow && !wasSwinging) || (swingingNow && st < lastSwingTime) || (at > lastAttackAnim + 0.03F);
        wasSwinging = swingingNow;
        lastSwingTime = st;
        lastAttackAnim = at;
        // A swing intent only opens while the victim is within melee range.
        boolean inRange = mob.m_217066_(v);
        // Only one intent is open at a time; more swings while one is open don't reset its
        // counters.
        if ((newSwing || striking) && inRange && !pendingSwing) {
            pendingSwing = true;
            pendingTicks = 0;
            swingIdle = 0;
        }

        // An open intent waits for its landing; once the swing settles without one, strike directly.
        if (pendingSwing) {
            pendingTicks++;
            swingIdle = swingingNow ? 0 : swingIdle + 1;
            // While the mob's own strike is fresh the intent never expires. Otherwise it settles
            // after 4 idle ticks, after 24 ticks on the first idle tick, or at 70 ticks no matter
            // what.
            boolean expire = !striking && (swingIdle >= SWING_SETTLE || (pendingTicks >= SWING_MAX_WAIT && swingIdle > 0)
                    || pendingTicks >= SWING_HARD_CAP);
            if (expire) {
                pendingSwing = false; // intent withdrawn
                pendingTicks = 0;
                // An expired intent strikes only if the victim is still in range, the cooldown is
                // clear and nothing landed this tick.
                if (inRange && attackCooldown == 0 && !landed) {
                    silenceTicks = 0;
                    attackCooldown = ATTACK_INTERVAL;
                    mob.m_21561_(true);
                    BrainPins.nudgeAttackAnim(mob);
                    mob.m_6674_(InteractionHand.MAIN_HAND);
                    performMeleeAttack(v);
                }
            }
            // While an intent is open the fallback cadence below is skipped.
            return;
        }
        // The mob's own strike is recent — leave the cadence to it.
        if (striking) {
            silenceTicks = 0;
            return;
        }

        // Fallback cadence: strike directly after a silent grace period in range, longer when
        // another goal drives the mob's movement.
        if (!inRange) {
            silenceTicks = 0; // no swings mid-approach.
            return;
        }
        int grace = ownLegsWorking ? WINDUP_GRACE : SILENCE_GRACE;
        // Example: with SILENCE_GRACE 12 the fallback fires on the 12th silent in-range tick if
        // the cooldown is 0; otherwise the counter keeps climbing and fires on the first tick the
        // cooldown clears.
        if (++silenceTicks < grace || attackCooldown != 0) return;
        silenceTicks = 0;
        attackCooldown = ATTACK_INTERVAL;
        mob.m_21561_(true);
        BrainPins.nudgeAttackAnim(mob);
        mob.m_6674_(InteractionHand.MAIN_HAND);
        performMeleeAttack(v);
    }

    /** Whether any of the mob's other running goals drives MOVE. Any failure answers "no". */
    private boolean hasGoalDrivingMove() {
        try {
            // Skips this goal's own wrapper so it never counts itself as a movement driver.
            for (WrappedGoal wg : mob.f_21345_.m_148105_())
                if (wg.m_26015_() != this && wg.m_7620_() && wg.m_7684_().contains(Flag.MOVE))
                    return true;
        } catch (Throwable t) { return false; }
        return false;
    }

    /** The strike itself. Tries the mob's regular attack; if that deals no damage, hurts the victim
     *  directly and makes up any shortfall in health. An active energy ward blocks the strike. */
    private void performMeleeAttack(LivingEntity v) {
        if (CopyAllyEvents.immuneToHouse(v)) return;

        AttributeInstance dmgAttr = mob.m_21051_(Attributes.f_22281_);
        // A negative attribute value is clamped to 0, which later skips the direct-hurt path.
        float dmg = dmgAttr != null ? (float) Math.max(0, dmgAttr.m_22135_()) : FALLBACK_DAMAGE;

        // Energy ward: one gate before both strike paths.
        if (EnergyWardEvents.absorb(v, dmg)) return;

        // 1) Regular attack, with the victim's invulnerability window cleared first.
        float before = v.m_21223_();
        try {
            // Clearing invulnerableTime stops the victim's hurt cooldown from silently swallowing
            // the regular attack.
            v.f_19802_ = 0;
            mob.m_7327_(v);
        } catch (Throwable ignored) { }
        boolean dealt = v.m_21223_() < before - 0.01F;
        // A kill or removal counts as success, so the victim isn't hit a second time.
        if (dealt || !v.m_6084_() || v.m_213877_()) { igniteVictimAggro(v); return; }

        if (dmg <= 0F) { igniteVictimAggro(v); return; }

        // 2) The regular attack dealt nothing: hurt the victim directly with a mob-attack source,
        //    then take off whatever that hit fell short of.
        DamageSource ds = mob.m_269291_().m_269333_(mob);
        before = v.m_21223_();
        // Victims invulnerable to this source take no direct hit but still have their aggro
        // ignited.
        if (!v.m_6673_(ds)) {
            v.f_19802_ = 0;
            v.m_6469_(ds, dmg);
            if (v.m_6084_() && !v.m_213877_()) {
                // Shortfall example: dmg 6, health 20 to 17 gives rideF 3, so health is set to 14.
                // If the shortfall would reach 0 the victim is killed outright.
                float rideF = dmg - (before - v.m_21223_());
                if (rideF > 0.01F) {
                    if (v.m_21223_() - rideF <= 0F) v.m_6074_();
                    else { v.m_21153_(v.m_21223_() - rideF); v.m_6703_(mob); }
                }
            }
        }
        igniteVictimAggro(v);
    }

    /** Turns a live mob victim against us: faction members adopt us as their house target if they
     *  have none, other mobs are made to hate us. */
    private void igniteVictimAggro(LivingEntity v) {
        // Only live mobs get aggro; players and other living entities are left alone.
        if (!(v instanceof Mob vm) || !vm.m_6084_() || vm.m_213877_()) return;
        if (CopyAllyEvents.isFactionMember(vm)) {
            // Never overwrite an existing live house target.
            if (vm == mob || CopyAllyEvents.immuneToHouse(vm)) return;
            LivingEntity cur = CopyAllyEvents.getHouseTarget(vm);
            // A victim already holding a live house target keeps it.
            if (cur == null || !cur.m_6084_() || cur.m_213877_()) CopyAllyEvents.setHouseTarget(vm, mob);
            return;
        }
        BrainPins.pullHate(vm, mob);
    }
}
