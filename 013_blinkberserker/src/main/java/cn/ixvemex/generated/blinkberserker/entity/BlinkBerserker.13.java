package cn.ixvemex.generated.blinkberserker.entity;

import java.util.EnumSet;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;

import org.joml.Vector3f;

public class BlinkBerserker extends Monster {

    public enum AttackStyle {
        /**
         * hitTick must stay below duration. SLAM strikes when phaseTicks equals hitTick and ends
         * the phase once phaseTicks reaches duration, so a hitTick at or past duration would never
         * strike. Enum order matters to byId, which indexes by ordinal.
         */
        THRUST(6, 3), LAUNCH(8, 4), SMASH(9, 5), CLEAVE(7, 3),
        HORIZON(7, 3), RIPPER(8, 4), DIVE(16, 9), RUSH_R(2, 1), RUSH_L(2, 1);

        public final int duration;
        public final int hitTick;

        AttackStyle(int duration, int hitTick) {
            this.duration = duration;
            this.hitTick = hitTick;
        }

        public static AttackStyle byId(int id) {
            AttackStyle[] values = values();
            // Ids are clamped rather than rejected, so any out-of-range id maps to THRUST (below
            // 0) or RUSH_L (above the end) instead of throwing.
            return values[Mth.m_14045_(id, 0, values.length - 1)];
        }
    }

    public enum Weapon {
        /**
         * Declaration order is a tier ladder. Callers compare ordinal() against DIAMOND, so
         * reordering or inserting constants changes which weapons count as high tier.
         */
        NONE(0.0), WOOD(10.0), STONE(20.0), IRON(40.0), DIAMOND(80.0), NETHERITE(100.0);

        public final double damage;

        Weapon(double damage) {
            this.damage = damage;
        }

        public static Weapon byId(int id) {
            Weapon[] values = values();
            // Same clamping as AttackStyle.byId: a negative id gives NONE, a too-large id gives
            // NETHERITE.
            return values[Mth.m_14045_(id, 0, values.length - 1)];
        }
    }

    private int tauntGrace;
    boolean forageActive;
    private int poseHoldTicks;
    private int performTicks;

    /** “喝酒动画”的音效与粒子：在固定时机点播放拔瓶/饮酒/饮毕的反馈，仅在服务端执行。 */
    private void drinkBeat(int tick) {
        // Sounds and particles run only on the server side. Only ticks 2, 8, 22, 30, 40, 48 and 62
        // produce output; every other tick does nothing.
        if (this.m_9236_().f_46443_) return;
        if (tick == 2) {
            this.m_5496_((SoundEvent) SoundEvents.f_12216_.m_203334_(), 0.7F, 1.5F);
        } else if (tick == 8) {
            this.m_5496_(SoundEvents.f_12031_, 0.4F, 1.8F);
            if (this.m_9236_() instanceof ServerLevel sl)
                sl.m_8767_(ParticleTypes.f_123789_, this.m_20185_(), this.m_20186_() + 2.4,
                        this.m_20189_(), 8, 0.25, 0.2, 0.25, 0.0);
        } else if (tick == 22 || tick == 30 || tick == 40 || tick == 48) {
            this.m_5496_(SoundEvents.f_11911_, 0.9F, 0.72F + this.f_19796_.m_188501_() * 0.12F);
            if (this.m_9236_() instanceof ServerLevel sl)
                sl.m_8767_(ParticleTypes.f_123779_, this.m_20185_(), this.m_20186_() + 1.9,
                        this.m_20189_(), 3, 0.18, 0.15, 0.18, 0.0);
        } else if (tick == 62) {
            this.m_5496_(SoundEvents.f_12321_, 1.0F, 0.85F + this.f_19796_.m_188501_() * 0.2F);
            if (this.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123748_, this.m_20185_(), this.m_20186_() + 2.1,
                        this.m_20189_(), 12, 0.4, 0.3, 0.4, 0.0);
                sl.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 1.5,
                        this.m_20189_(), 14, 0.4, 0.5, 0.4, 0.06);
            }
        }
    }

    static class BlinkGoal extends Goal {
        private final BlinkBerserker mob;
        private int cooldown;

        BlinkGoal(BlinkBerserker mob) {
            this.mob = mob;
        }

        public boolean m_8036_() {
            return true;
        }

        public void m_8056_() {
            // With no target the first blink waits 80 to 139 ticks; with a target it uses the
            // combat interval.
            this.cooldown = (this.mob.m_5448_() == null)
                    ? 80 + this.mob.berserkerRandom().m_188503_(60)
                    : this.mob.blinkIntervalFor();
        }

        public boolean m_183429_() {
            return true;
        }

        public void m_8037_() {
            // Pre-decrement: a cooldown of N waits N ticks. Each early return below reloads a
            // short retry delay (2 to 10 ticks) instead of skipping a full interval.
            if (--this.cooldown > 0)
                return;
            if (this.mob.isActionBusy()) { this.cooldown = 4; return; }
            if (this.mob.forageActive) { this.cooldown = 10; return; }
            if (this.mob.isPhantomFlurryActive()) {
                LivingEntity tg = this.mob.m_5448_();
                if (tg == null || !tg.m_6084_()) { this.cooldown = 3; return; }
                // Lets a freshly started phantom pose last at least 12 ticks before the next
                // blink, the same threshold the combo goal uses.
                if (this.mob.isPhantomPose() && this.mob.poseHoldTicks < 12) { this.cooldown = 2; return; }
                // Tries the far ring first, then the nearer one, and falls back to a random blink
                // when both placements fail.
                if (!this.mob.blinkNear(tg, 6.5, 11.5) && !this.mob.blinkNear(tg, 4.0, 6.5))
                    this.mob.blinkRandom(8.0);
                this.mob.faceEntitySafe(tg);
                this.mob.beginPhantomPose();
                this.cooldown = 8 + this.mob.berserkerRandom().m_188503_(5);
                return;
            }
            LivingEntity tg = this.mob.m_5448_();
            if (this.mob.isSecondForm()) {
                if (this.mob.isPhantomPose() && this.mob.poseHoldTicks < 12) {
                    this.cooldown = 2;
                    return;
                }
                if (tg == null || !tg.m_6084_()) {
                    if (this.mob.blinkRandom(12.0))
                        this.mob.beginPhantomPose();
                    this.cooldown = 50 + this.mob.berserkerRandom().m_188503_(50);
                    return;
                }
                double dist = this.mob.m_20280_(tg);
                // 36.0 is a squared distance, so this forces a blink beyond 6 blocks; closer than
                // that, the blink still happens 35% of the time.
                if (dist > 36.0 || this.mob.berserkerRandom().m_188501_() < 0.35F) {
                    if (!this.mob.blinkNear(tg, 2.6, 5.2) && !this.mob.blinkNear(tg, 1.5, 2.6))
                        this.mob.blinkRandom(8.0);
                    this.mob.faceEntitySafe(tg);
                    this.mob.beginPhantomPose();
                }
                this.cooldown = this.mob.blinkIntervalFor();
                return;
            }
            if (tg != null && tg.m_6084_()) {
                this.cooldown = this.mob.blinkIntervalFor();
                // 144.0 squared is 12 blocks. Outside second form the goal only blinks to close
                // long gaps; otherwise it just reloads the interval.
                if (this.mob.m_20280_(tg) > 144.0)
                    this.mob.blinkNear(tg, 2.5, 5.5);
            } else {
                this.mob.blinkRandom(16.0);
                // With no live target the mob wanders by random blinks every 70 to 139 ticks.
                this.cooldown = 70 + this.mob.berserkerRandom().m_188503_(70);
            }
        }
    }

    static class KatanaComboGoal extends Goal {
        private final BlinkBerserker mob;
        private int phaseTicks;
        private int recoveryCooldown;
        private static final double MAX_COMBAT_RANGE_SQR = 256.0;
        private static final double MAX_TAUNT_RANGE_SQR = 676.0;
        private static final double MAX_KICK_RANGE_SQR = 3600.0;

        KatanaComboGoal(BlinkBerserker mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        public boolean m_8036_() {
            if (this.mob.tauntGrace > 0 || this.mob.isFlurryResting()) return false;
            if (!hasValidTarget()) return false;
            Phase state = this.mob.combatPhase();
            // Only starts from IDLE or a phantom pose held at least 12 ticks; other phases belong
            // to actions already under way.
            return (state == Phase.IDLE)
                    || (state == Phase.PHANTOM_POSE && this.mob.poseHoldTicks >= 12);
        }

        public boolean m_8045_() {
            // Stops whenever a weapon transition begins, even mid-show. m_8041_ then aborts the
            // show.
            return (hasValidTarget() || this.mob.isPerformShow()) && !this.mob.isWeaponTransition();
        }

        private boolean hasValidTarget() {
            LivingEntity tg = this.mob.m_5448_();
            if (tg == null || !tg.m_6084_() || tg.m_213877_()) return false;
            // Caps are squared distances: 3600 is 60 blocks while dashing, in the sky skill or
            // farewelling; 676 is 26 blocks while taunting; 256 is 16 blocks otherwise. Entering
            // one of these phases therefore lets the combo keep running on a target that has moved
            // far away.
            double cap = this.mob.isDashing() || this.mob.isSkySkill() || this.mob.isFarewelling()
                    ? MAX_KICK_RANGE_SQR : (this.mob.isTaunting() ? MAX_TAUNT_RANGE_SQR : MAX_COMBAT_RANGE_SQR);
            return this.mob.m_20280_(tg) <= cap;
        }

        public void m_8056_() {
            this.phaseTicks = 0;
            this.recoveryCooldown = 0;
        }

        private void beginCombo() {
            LivingEntity target = this.mob.m_5448_();
            if (target == null) {
                this.mob.setCombatPhase(Phase.IDLE);
                return;
            }
            this.mob.lockInPlace();
            // Relies on Weapon declaration order: NONE, WOOD, STONE and IRON fall below DIAMOND
            // and use the repeating echo slash.
            if (this.mob.isVoidEcho() && this.mob.weapon().ordinal() < Weapon.DIAMOND.ordinal()) {
                echoRushSlash(target);
                return;
            }
            if (this.mob.canUsePerform() && this.mob.berserkerRandom().m_188501_() < 0.30F) {
                this.mob.beginPerform(target);
                this.phaseTicks = 0;
                return;
            }
            if (this.mob.canUseFarewell() && this.mob.berserkerRandom().m_188501_() < 0.16F) {
                this.mob.beginFarewell(target);
                this.phaseTicks = 0;
                return;
            }
            if (this.mob.berserkerRandom().m_188501_() < 0.25F) {
                this.mob.blinkNear(target, 1.2, 2.4);
                this.mob.faceEntitySafe(target);
                this.mob.setCombatPhase(Phase.TAUNT_IN);
                this.phaseTicks = 0;
                return;
            }
            if (this.mob.isSecondForm()) {
                // 第二形态：改用影分身连斩
                this.mob.beginPhantomFlurry(target);
                this.phaseTicks = 0;
                return;
            }
            if (this.mob.berserkerRandom().m_188501_() < 0.20F) {
                this.mob.beginDashKick(target);
                this.phaseTicks = 0;
                return;
            }
            if (this.mob.canUseSkySkill() && this.mob.berserkerRandom().m_188501_() < 0.20F) {
                this.mob.beginSkyFlip(target);
                this.phaseTicks = 0;
                return;
            }
            this.mob.blinkBackwards(target);
            this.mob.setCombatPhase(Phase.BACKSTEP);
            this.phaseTicks = 0;
        }

        /** 虚空回响连斩：重选招式、播放挥刀音效、面向目标并进入 SLAM 阶段。 */
        private void echoRushSlash(LivingEntity target) {
            this.mob.rollAttackStyleForCombo();
            this.mob.m_5496_(SoundEvents.f_12317_, 0.55F, 1.5F + this.mob.berserkerRandom().m_188501_() * 0.5F);
            this.mob.faceEntitySafe(target);
            this.mob.setCombatPhase(Phase.SLAM);
            this.phaseTicks = 0;
        }

        public boolean m_183429_() {
            return true;
        }

        public void m_8037_() {
            // Perform runs before the target check, so a show already under way plays out even if
            // the target dies. m_8045_ keeps the goal alive for this case too.
            if (this.mob.isPerformShow()) {
                this.mob.performTicks++;
                if (this.mob.combatPhase() == Phase.PERFORM_WAVE)
                    this.mob.performWaveStep(this.mob.performTicks);
                else
                    this.mob.performShowStep(this.mob.performTicks - Phase.PERFORM_WAVE.duration);
                return;
            }
            LivingEntity target = this.mob.m_5448_();
            if (target == null || !target.m_6084_()) {
                this.mob.abortShow();
                return;
            }
            if (this.mob.isPhantomFlurryActive()) {
                // 影分身连斩期间这里仅持续锁视线。
                this.mob.m_21563_().m_24960_(target, 60.0F, 40.0F);
                return;
            }
            if (!this.mob.isDashing() && !this.mob.isSkySkill() && !this.mob.isFarewellFlight())
                this.mob.lockInPlace();
            if (!this.mob.isFarewellFlight())
                this.mob.m_21563_().m_24960_(target, 60.0F, 40.0F);
            Phase phase = this.mob.combatPhase();
            // A phantom pose held for 12 or more ticks counts as idle, matching the start
            // condition in m_8036_, so a new combo can interrupt the pose.
            if (phase == Phase.IDLE || (phase == Phase.PHANTOM_POSE && this.mob.poseHoldTicks >= 12)) {
                if (this.recoveryCooldown > 0) {
                    this.recoveryCooldown--;
                    return;
                }
                // Taunt grace blocks new combos here as well as in m_8036_, because this goal may
                // already be running when grace is set.
                if (this.mob.tauntGrace > 0) return;
                beginCombo();
                return;
            }
            this.phaseTicks++;
            switch (phase) {
                case BACKSTEP:
                    if (this.phaseTicks >= this.mob.phaseDuration(Phase.BACKSTEP)) {
                        this.mob.m_5496_(SoundEvents.f_12346_, 0.55F, 1.9F);
                        this.mob.setCombatPhase(Phase.DRAW);
                        this.phaseTicks = 0;
                    }
                    break;
                case DRAW:
                    this.mob.emitChargeParticles();
                    if (this.phaseTicks % 3 == 0)
                        this.mob.m_5496_(SoundEvents.f_144243_, 0.4F, 1.3F + this.mob.berserkerRandom().m_188501_() * 0.6F);
                    // The style is rolled 3 ticks before DRAW ends, so the cue sound plays just
                    // before the blink and SLAM uses the new style.
                    if (this.phaseTicks == this.mob.phaseDuration(Phase.DRAW) - 3) {
                        this.mob.rollAttackStyleForCombo();
                        this.mob.m_5496_(SoundEvents.f_11859_, 0.5F, 1.9F);
                    }
                    if (this.phaseTicks >= this.mob.phaseDuration(Phase.DRAW)) {
                        // 闪现到目标背后，随后进入 WARP
                        this.mob.blinkBehindTarget(target);
                        this.mob.setCombatPhase(Phase.WARP);
                        this.phaseTicks = 0;
                    }
                    break;
                case WARP:
                    if (this.phaseTicks >= this.mob.phaseDuration(Phase.WARP)) {
                        this.mob.setCombatPhase(Phase.SLAM);
                        this.phaseTicks = 0;
                    }
                    break;
                case SLAM:
                    AttackStyle style = this.mob.attackStyle();
                    if (this.mob.isVoidEcho()) {
                        this.mob.echoRushFrameStep(target, this.phaseTicks);
                        // In void echo mode the style ends by re-rolling into another SLAM instead
                        // of returning to IDLE. The chain only stops when the target is lost or
                        // the goal stops.
                        if (this.phaseTicks >= style.duration)
                            echoRushSlash(target);
                        break;
                    }
                    if (style == AttackStyle.DIVE)
                        this.mob.diveSlashStep(target, this.phaseTicks);
                    if (this.phaseTicks == style.hitTick - 1)
                        this.mob.m_5496_(SoundEvents.f_12317_, 0.7F, 1.35F + this.mob.berserkerRandom().m_188501_() * 0.4F);
                    if (this.phaseTicks == style.hitTick) {
                        this.mob.performSwordStrike(target);
                        // A strike can start a weapon transition. Breaking here skips the
                        // end-of-phase check for this tick so the transition is not immediately
                        // overwritten by IDLE.
                        if (this.mob.isWeaponTransition()) break;
                    }
                    if (this.phaseTicks >= style.duration) {
                        this.mob.setCombatPhase(Phase.IDLE);
                        Weapon wpn = this.mob.weapon();
                        // Recovery pause after a finished slash shrinks with weapon tier: 1-2
                        // ticks for DIAMOND and above, 1-3 for IRON, 2-6 for STONE, and 4-12 for
                        // WOOD or NONE.
                        if (wpn.ordinal() >= Weapon.DIAMOND.ordinal())
                            this.recoveryCooldown = 1 + this.mob.berserkerRandom().m_188503_(2);
                        else if (wpn == Weapon.IRON)
                            this.recoveryCooldown = 1 + this.mob.berserkerRandom().m_188503_(3);
                        else if (wpn == Weapon.STONE)
                            this.recoveryCooldown = 2 + this.mob.berserkerRandom().m_188503_(5);
                        else
                            this.recoveryCooldown = 4 + this.mob.berserkerRandom().m_188503_(9);
                        this.phaseTicks = 0;
                    }
                    break;
                case COPY_CAST:
                    this.mob.copyCastStep(this.phaseTicks);
                    // The step methods change the phase themselves. phaseTicks is reset only after
                    // reading the new phase, so the next phase starts counting from zero.
                    if (this.mob.combatPhase() == Phase.IDLE)
                        this.phaseTicks = 0;
                    break;
                case FAREWELL_WAVE:
                    this.mob.farewellWaveStep(target, this.phaseTicks);
                    if (this.mob.combatPhase() != Phase.FAREWELL_WAVE)
                        this.phaseTicks = 0;
                    break;
                case FAREWELL_FLY:
                    this.mob.farewellFlyStep(target, this.phaseTicks);
                    // Only a return to IDLE gets the fixed 8-tick pause; handing off to another
                    // phase keeps recoveryCooldown as it was.
                    if (this.mob.combatPhase() != Phase.FAREWELL_FLY) {
                        this.phaseTicks = 0;
                        if (this.mob.combatPhase() == Phase.IDLE)
                            this.recoveryCooldown = 8;
                    }
                    break;
                case FAREWELL_CHARGE:
                    this.mob.farewellChargeStep(target, this.phaseTicks);
                    if (this.mob.combatPhase() != Phase.FAREWELL_CHARGE) {
                        this.recoveryCooldown = 14 + this.mob.berserkerRandom().m_188503_(8);
                        this.phaseTicks = 0;
                    }
                    break;
                case FAREWELL_SCARE:
                    this.mob.farewellScareStep(target, this.phaseTicks);
                    if (this.mob.combatPhase() != Phase.FAREWELL_SCARE) {
                        this.recoveryCooldown = 6 + this.mob.berserkerRandom().m_188503_(6);
                        this.phaseTicks = 0;
                    }
                    break;
                case CLAP:
                    if (this.phaseTicks % 4 == 0) {
                        this.mob.m_5496_((SoundEvent) SoundEvents.f_12215_.m_203334_(), 0.8F, 1.7F + this.mob.berserkerRandom().m_188501_() * 0.2F);
                        if (this.mob.m_9236_() instanceof ServerLevel sl)
                            sl.m_8767_(ParticleTypes.f_123748_, this.mob.m_20185_(), this.mob.m_20186_() + 1.9, this.mob.m_20189_(), 4, 0.35, 0.25, 0.35, 0.0);
                    }
                    if (this.phaseTicks % 3 == 0 && this.mob.m_9236_() instanceof ServerLevel sl) {
                        // Fires every third tick. (phaseTicks / 3 % 3) cycles 0, 1, 2, so
                        // successive bursts step 120 degrees apart around a ring of radius 1.35,
                        // while the tick-count term rotates the whole ring. For example,
                        // phaseTicks 3, 6 and 9 give offsets of 2π/3, 4π/3 and 0.
                        double ang = this.mob.f_19797_ * 0.55 + (this.phaseTicks / 3 % 3) * 2.0943951023931953D; // 2π/3
                        sl.m_8767_(ParticleTypes.f_123760_, this.mob.m_20185_() + Mth.m_14089_((float) ang) * 1.35, this.mob.m_20186_() + 0.9 + this.mob.f_19796_.m_188500_(), this.mob.m_20189_() + Mth.m_14031_((float) ang) * 1.35, 3, 0.15, 0.4, 0.15, 0.05);
                        sl.m_8767_(new DustParticleOptions(new Vector3f(1.0F, 0.255F, 0.212F), 1.4F), this.mob.m_20185_() + Mth.m_14089_((float) ang) * 1.35, this.mob.m_20186_() + 0.4, this.mob.m_20189_() + Mth.m_14031_((float) ang) * 1.35, 1, 0.0, 0.02, 0.0, 0.0);
                    }
                    if (this.phaseTicks >= Phase.CLAP.duration) {
                        this.mob.setCombatPhase(Phase.IDLE);
                        this.recoveryCooldown = 4 + this.mob.berserkerRandom().m_188503_(6);
                        this.phaseTicks = 0;
                    }
                    break;
                case TAUNT_IN:
                    if (this.phaseTicks >= Phase.TAUNT_IN.duration) {
                        // Lands far away for the clap: 14 to 22 blocks, then 8 to 12, then a
                        // random spot within 18.
                        if (!this.mob.blinkNear(target, 14.0, 22.0) && !this.mob.blinkNear(target, 8.0, 12.0))
                            this.mob.blinkRandom(18.0);
                        this.mob.setCombatPhase(Phase.CLAP);
                        this.phaseTicks = 0;
                    }
                    break;
                case FLIP:
                    this.mob.dashFlipStep(target, this.phaseTicks);
                    if (this.phaseTicks >= Phase.FLIP.duration) {
                        this.mob.finishFlipAndCharge(target);
                        this.phaseTicks = 0;
                    }
                    break;
                case KICK:
                    this.mob.dashKickStep(target, this.phaseTicks);
                    // A phase change made inside dashKickStep takes priority over the duration
                    // timeout. The break prevents exitDashForm from also running on the same tick.
                    if (this.mob.combatPhase() != Phase.KICK) {
                        this.recoveryCooldown = 14 + this.mob.berserkerRandom().m_188503_(6);
                        this.phaseTicks = 0;
                        break;
                    }
                    if (this.phaseTicks >= Phase.KICK.duration) {
                        this.mob.exitDashForm();
                        this.mob.setCombatPhase(Phase.IDLE);
                        this.recoveryCooldown = 8;
                        this.phaseTicks = 0;
                    }
                    break;
                case SKY_FLIP:
                    this.mob.dashFlipStep(target, this.phaseTicks);
                    if (this.phaseTicks >= Phase.SKY_FLIP.duration) {
                        // When blinkUpToSky fails, the skill falls back to IDLE with a short pause
                        // instead of holding in the air.
                        if (!this.mob.blinkUpToSky()) {
                            this.mob.setCombatPhase(Phase.IDLE);
                            this.recoveryCooldown = 8;
                        } else {
                            this.mob.enterSkyHold(target);
                        }
                        this.phaseTicks = 0;
                    }
                    break;
                case SKY_HOLD:
                    this.mob.skyHoldStep(target, this.phaseTicks);
                    if (this.phaseTicks >= Phase.SKY_HOLD.duration) {
                        this.mob.setCombatPhase(Phase.SKY_SLASH);
                        this.phaseTicks = 0;
                    }
                    break;
                case SKY_SLASH:
                    this.mob.skySlashStep(target, this.phaseTicks);
                    if (this.phaseTicks >= Phase.SKY_SLASH.duration) {
                        this.mob.setCombatPhase(Phase.SKY_FALL);
                        this.phaseTicks = 0;
                    }
                    break;
                case SKY_FALL:
                    this.mob.skyFallStep(target, this.phaseTicks);
                    if (this.mob.combatPhase() != Phase.SKY_FALL) {
                        this.recoveryCooldown = 18 + this.mob.berserkerRandom().m_188503_(10);
                        this.phaseTicks = 0;
                    }
                    break;
                case GUARD:
                    break;
                default:
                    // Unhandled phases are aborted, except during a weapon transition or phantom
                    // pose, which are driven elsewhere and must not be reset from here.
                    if (!this.mob.isWeaponTransition() && !this.mob.isPhantomPose()) {
                        this.mob.abortShow();
                        this.phaseTicks = 0;
                    }
                    break;
            }
        }

        @Override
        public void m_8041_() {
            this.mob.abortShow();
        }
    }

    void faceEntitySafe(LivingEntity target) {
        faceEntityInstant(target);
    }

    /**
     * 醉酒追击：目标可达且距离超过 3 格时，定期重新寻路追向目标。
     */
    static class DrunkChaseGoal extends Goal {
        private final BlinkBerserker mob;
        private int repathCooldown;

        DrunkChaseGoal(BlinkBerserker mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        public boolean m_8036_() {
            LivingEntity tg = this.mob.m_5448_();
            return tg != null && tg.m_6084_()
                    && NaviGuard.reachable(this.mob, tg)
                    && !this.mob.isActionBusy()
                    && !this.mob.forageActive
                    && !this.mob.isPhantomPose()
                    && this.mob.m_20280_(tg) > 9.0;
        }

        public boolean m_183429_() { return true; }

        public void m_8037_() {
            LivingEntity tg = this.mob.m_5448_();
            if (tg == null || !tg.m_6084_()) return;
            if (--this.repathCooldown <= 0) {
                // Re-paths every 8 to 17 ticks instead of every tick, and rechecks reachability
                // first because the target may have moved out of reach.
                this.repathCooldown = 8 + this.mob.berserkerRandom().m_188503_(10);
                if (NaviGuard.reachable(this.mob, tg))
                    this.mob.m_21573_().m_5624_(tg, 0.8);
            }
        }

        @Override
        public void m_8041_() {
            // Clears the current path so the mob does not keep walking after the chase ends.
            this.mob.m_21573_().m_26573_();
        }
    }
}
