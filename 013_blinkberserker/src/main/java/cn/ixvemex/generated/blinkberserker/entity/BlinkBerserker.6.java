package cn.ixvemex.generated.blinkberserker.entity;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * BlinkBerserker — a melee sword boss that blinks around its target and sends
 * phantom strikes at it.
 */
public class BlinkBerserker extends Monster {

    private static final DustParticleOptions CRIMSON_DUST = new DustParticleOptions(new Vector3f(0.55F, 0.03F, 0.07F),
            1.7F);

    /** Weapon tier and the damage it deals. */
    public enum Weapon {
        NONE(0.0),
        /** Breaks after 5 hits. */
        WOOD(10.0),
        /** Breaks after 10 hits. */
        STONE(20.0),
        IRON(40.0),
        DIAMOND(80.0),
        NETHERITE(100.0);

        public final double damage;

        Weapon(double damage) { this.damage = damage; }

        /**
         * Out-of-range ids are clamped to the nearest end instead of throwing. For example, -1
         * maps to NONE and 99 maps to NETHERITE.
         */
        public static Weapon byId(int id) { return values()[Mth.m_14045_(id, 0, values().length - 1)]; }
    }

    /** Attack styles; RUSH_R/RUSH_L are the rush variants. */
    public enum AttackStyle {
        THRUST(6, 3),
        LAUNCH(8, 4),
        SMASH(9, 5),
        CLEAVE(7, 3),
        HORIZON(7, 3),
        RIPPER(8, 4),
        DIVE(16, 9),
        RUSH_R(2, 1),
        RUSH_L(2, 1);

        /** Length of the attack in ticks. */
        public final int duration;
        /** The tick inside the attack where the sword connects. */
        public final int hitTick;

        AttackStyle(int duration, int hitTick) {
            this.duration = duration;
            this.hitTick = hitTick;
        }

        /**
         * Same clamping as Weapon.byId, so an unexpected synced style id still resolves to a valid
         * style.
         */
        public static AttackStyle byId(int id) {
            AttackStyle[] values = values();
            return values[Mth.m_14045_(id, 0, values.length - 1)];
        }
    }

    private static final EntityDataAccessor<Integer> DATA_PHANTOM_STRIKE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    /** Origin of the latest phantom strike — where the red-black portal opens. */
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_PHANTOM_STRIKE_POS =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135039_);
    /** Entity id the latest phantom strike is rushing. */
    private static final EntityDataAccessor<Integer> DATA_PHANTOM_STRIKE_VICTIM =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);

    private int hurtBlinkCooldown;       // ticks before any defensive blink fires again
    private int hurtInvulnTicks;         // damage shrugged off right after a real hit
    private int swordHits;       // swings since the current sword was taken
    private int tauntHealClock;
    private int tauntGrace;
    private int parryCooldown;           // ticks before another parry can be rolled

    /** Style index of the last phantom strike — avoids an immediate repeat. */
    private int lastStrikeStyleIdx = -1;
    // Phantom flurry state.
    private int flurryState = 0;
    private int flurryTimer;
    private int flurryStrikesLeft;
    private int phantomStrikeSeq;

    /** A server-side phantom strike travelling to its victim. */
    private static final class StrikeBeam {
        /** Travelling position — advances toward the victim like a sword tip. */
        Vec3 pos;
        /** Where the strike was unleashed. */
        final Vec3 origin;
        final int victimId;
        /** Tick the beam connects; -1 until the victim is found and the range closes. */
        int hitTick = -1;
        final int launchTick;
        /** The {@link AttackStyle} ordinal of this strike. */
        final int style;

        StrikeBeam(Vec3 origin, int victimId, int launchTick, int style) {
            this.origin = origin;
            this.pos = origin;
            this.victimId = victimId;
            this.launchTick = launchTick;
            this.style = style;
        }
    }

    /** Server-side phantom strikes in flight. */
    private final ArrayDeque<StrikeBeam> pendingStrikes = new ArrayDeque<>();
    public final ArrayDeque<StrikeFx> phantomStrikes = new ArrayDeque<>();

    /** Client-side view of one phantom strike. */
    public static final class StrikeFx {
        public final Vec3 origin;
        /** Travelling position; posOld holds the previous tick's position. */
        public Vec3 pos;
        public Vec3 posOld;
        public float yawDeg;
        public final int victimId;
        /** {@link AttackStyle} ordinal of this strike. */
        public final int style;
        /** Emotion index 0-6, synced from the server. */
        public final int emotion;
        public final float birthTick;
        /** Tick the strike reached the victim; -1 until then. */
        public float landedTick = -1f;

        StrikeFx(Vec3 origin, int victimId, int style, int emotion, float birthTick) {
            this.origin = origin;
            this.pos = origin;
            this.posOld = origin;
            this.victimId = victimId;
            this.style = style;
            this.emotion = emotion;
            this.birthTick = birthTick;
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // No damage at all during the coffin ritual or the final transition.
        if (!m_9236_().f_46443_ && isCoffinRitual()) return false;
        if (!m_9236_().f_46443_ && isFinalTransition()) return false;

        // The house-strike and invulnerability checks only run for positive amounts, so
        // zero-damage events skip them.
        if (!m_9236_().f_46443_ && amount > 0) {
            if (CopyAllyEvents.struckByHouse(source)) {
                return false;
            }
            // hurtInvulnTicks is set to 10 after each landed hit, giving a short window in which
            // further damage is refused.
            if (hurtInvulnTicks > 0) {
                emitInvulnSparks();
                return false;
            }
        }
        // The damage cap is applied before the guard halving and the parry roll, so both work on
        // the capped amount.
        if (!m_9236_().f_46443_) amount = capIncomingDamage(amount);
        if (!m_9236_().f_46443_ && m_6084_() && amount > 0) {
            Entity attacker = source.m_7639_();
            if (combatPhase() == Phase.GUARD) {
                // While guarding, a living attacker at melee range is parried outright.
                if (attacker instanceof LivingEntity && m_20270_(attacker) <= 5.0) {
                    emitParrySparks();
                    m_5496_(SoundEvents.f_12346_, 0.9F, 1.1F);
                    return false;
                }
                // Under guard, an attacker that is not living or is out of melee range takes this
                // path, and the halved amount goes on to the parent handling.
                amount *= 0.5F; // anything else gets through at half damage
            } else if (parryCooldown <= 0 && !isActionBusy() && !isVoidEcho()
                    && attacker instanceof LivingEntity parryFrom
                    && parryFrom != this && m_20270_(parryFrom) <= 5.0
                    && f_19796_.m_188501_() < 0.35F) {
                beginParry(parryFrom);
                return false;
            }
        }
        boolean result = super.m_6469_(source, amount);
        if (result && !m_9236_().f_46443_) {
            // Set only when the parent handler reports the damage as applied.
            hurtInvulnTicks = 10;
            // A hit that lands breaks the taunt.
            if (isTaunting()) {
                tauntHealClock = 0;
                tauntGrace = 30;
                setCombatPhase(Phase.IDLE);
                m_5496_(SoundEvents.f_12507_, 0.9F, 0.7F);
                if (m_9236_() instanceof ServerLevel sl) {
                    sl.m_8767_(ParticleTypes.f_123792_, m_20185_(), m_20186_() + 2.0, m_20189_(), 6, 0.4, 0.3, 0.4, 0.0);
                    sl.m_8767_(ParticleTypes.f_123799_, m_20185_(), m_20186_() + 1.2, m_20189_(), 12, 0.5, 0.9, 0.5, 0.01);
                }
            }
            Entity trueAttacker = source.m_7639_();
            if (trueAttacker instanceof LivingEntity hurtBy) {
                // Retaliate: target a reachable attacker, and sometimes blink next to it.
                if (m_5448_() == null && NaviGuard.reachable(this, hurtBy)) {
                    m_6710_(hurtBy);
                }
                if (!isActionBusy()
                        && hurtBlinkCooldown <= 0
                        && f_19796_.m_188501_() < hurtBlinkChance()
                        && blinkNear(hurtBy, 2.5, 5.5)) {
                    hurtBlinkCooldown = hurtBlinkCooldownFor();
                    if (isSecondForm()) {
                        beginPhantomPose();
                    }
                }
            }
        }
        return result;
    }

    public void emitChargeParticles() {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        // Degrees to radians. The negated cosine and sine give a sideways offset of 0.38 blocks
        // from the body, toward the sword hand.
        final float yaw = m_146908_() * 0.017453292F;
        final double rX = -Mth.m_14089_(yaw), rZ = -Mth.m_14031_(yaw);
        final double handX = m_20185_() + rX * 0.38;
        final double handZ = m_20189_() + rZ * 0.38;
        final double handY = m_20186_() + 1.15;
        for (int i = 0; i < 10; i++) {
            double ang = f_19796_.m_188500_() * Math.PI * 2;
            double r = 0.55 + f_19796_.m_188500_() * 0.6;
            sl.m_8767_(ParticleTypes.f_123806_,
                    handX + Mth.m_14089_((float) ang) * r,
                    handY + f_19796_.m_188500_() * 1.0 - 0.25,
                    handZ + Mth.m_14031_((float) ang) * r,
                    1, 0.0, -0.05, 0.0, 0.0);
        }
        sl.m_8767_(ParticleTypes.f_123799_, handX, handY + 0.3, handZ, 12, 0.4, 0.6, 0.4, 0.01);
        sl.m_8767_(ParticleTypes.f_123771_, handX, handY + 0.3, handZ, 8, 0.35, 0.5, 0.35, 0.01);
        sl.m_8767_(ParticleTypes.f_123760_, m_20185_(), m_20186_() + 1.2, m_20189_(), 8, 0.5, 0.8, 0.5, 0.08);
        sl.m_8767_(ParticleTypes.f_123789_, m_20185_(), m_20186_() + 1.0, m_20189_(), 5, 0.4, 0.9, 0.4, 0.03);
    }

    /** Actually connect the real sword, at the moment the wind-up commits. */
    public void performSwordStrike(LivingEntity target) {
        if (m_9236_().f_46443_) return;
        Phase p = combatPhase();
        // While busy, a swing may still fire in a combo phase or under guard; any other busy phase
        // drops it.
        if (isActionBusy() && !isComboPhase(p) && p != Phase.GUARD) return;
        // Snap-turn to face the target so the swing connects.
        m_21391_(target, 120.0F, 90.0F);
        // Sets this field to the yaw just set, so the body does not lag behind the snap-turn.
        this.f_20885_ = this.m_146908_();
        // Clear the target's hurt cooldown so this swing is not swallowed by an earlier hit.
        target.f_19802_ = 0;
        boolean hit = this.m_7327_(target);
        this.m_21011_(InteractionHand.MAIN_HAND, false);
        m_5496_(SoundEvents.f_12317_, 1.1F, 0.8F + this.f_19796_.m_188501_() * 0.15F);
        if (hit) {
            m_5496_(SoundEvents.f_12057_, 0.9F, 0.7F);
        }
        // Style-specific follow-up.
        applyStyleFollowup(target, hit);
        if (m_9236_() instanceof ServerLevel sl) {
            // Impact burst on the victim — shown even when the hit does not land.
            double tx = target.m_20185_(), ty = target.m_20186_() + target.m_20206_() * 0.55, tz = target.m_20189_();
            sl.m_8767_(ParticleTypes.f_123760_, tx, ty, tz, 42, 0.7, 0.9, 0.7, 0.12);
            sl.m_8767_(ParticleTypes.f_123799_, tx, ty, tz, 16, 0.5, 0.8, 0.5, 0.01);
            // Burst around the berserker itself.
            sl.m_8767_(ParticleTypes.f_123760_, m_20185_(), m_20186_() + 1.2, m_20189_(), 26, 0.6, 0.9, 0.6, 0.10);
            sl.m_8767_(ParticleTypes.f_123771_, m_20185_(), m_20186_() + 1.2, m_20189_(), 10, 0.5, 0.8, 0.5, 0.01);
            if (hit) {
                sl.m_8767_(ParticleTypes.f_123797_, tx, ty, tz, 22, 0.4, 0.6, 0.4, 0.25);
                sl.m_8767_(ParticleTypes.f_123808_, tx, ty, tz, 10, 0.3, 0.4, 0.3, 0.05);
                sl.m_8767_(ParticleTypes.f_123789_, tx, ty, tz, 10, 0.35, 0.5, 0.35, 0.04);
            }
        }
        Weapon weapon = weapon();
        // Only wood and stone swords wear out, after 5 and 10 swings respectively. Misses count
        // too, since swordHits grows on every swing.
        if (weapon == Weapon.WOOD) {
            swordHits++;
            if (swordHits >= 5) shatterWoodenSword();
        } else if (weapon == Weapon.STONE) {
            swordHits++;
            if (swordHits >= 10) shatterStoneSword();
        }
    }

    /**
     * Starts a flurry of 2-3 phantom strikes, blinking away from the target
     * after each one.
     */
    void beginPhantomFlurry(LivingEntity target) {
        if (m_9236_().f_46443_) return;
        // The flurry is fought from standing positions, not by walking.
        m_21573_().m_26573_();
        flurryState = 1;
        // Two or three strikes are queued. The first is spent immediately by the phantomFlurryStep
        // call below.
        flurryStrikesLeft = 2 + berserkerRandom().m_188503_(2);
        flurryTimer = 0;                               // first strike fires this tick
        phantomFlurryStep(target);
    }

    private void tickPhantomFlurry() {
        if (flurryState == 1) {
            LivingEntity t = m_5448_();
            // Combat counts as lost beyond 26 blocks; the comparison uses squared distance, so no
            // square root is needed.
            boolean lost = !m_6084_() || isWeaponTransition() || t == null || !t.m_6084_()
                    || t.m_213877_() || m_20280_(t) > 26.0 * 26.0;
            if (lost) {
                // Combat ended out from under the flurry — fire nothing more.
                flurryStrikesLeft = 0;
            } else if (flurryStrikesLeft > 0) {
                // A new strike fires only when the timer has run out and no earlier strike is
                // still travelling, so strikes in a flurry never overlap.
                if (--flurryTimer <= 0 && pendingStrikes.isEmpty()) phantomFlurryStep(t);
                // While strikes remain, return here so the rest transition below is never reached.
                return;
            }
            // Once the last strike has resolved, rest before routing resumes.
            if (pendingStrikes.isEmpty()) {
                // Rests 22-39 ticks before flurryState returns to 0.
                flurryState = 2;
                flurryTimer = 22 + f_19796_.m_188503_(18);
            }
        } else if (flurryState == 2 && --flurryTimer <= 0) {
            flurryState = 0;
        }
    }

    public boolean isPhantomFlurryActive() {
        // The flurry still counts as active after the last launch, until every pending strike has
        // resolved or dissipated.
        return flurryState == 1 && (flurryStrikesLeft > 0 || !pendingStrikes.isEmpty());
    }

    /** Rest window after the flurry's last strike. */
    public boolean isFlurryResting() {
        return flurryState == 2;
    }

    /** One flurry step: launch a phantom strike, then blink to the next spot. */
    private void phantomFlurryStep(LivingEntity target) {
        flurryStrikesLeft--;
        flurryTimer = 14 + berserkerRandom().m_188503_(6);
        launchPhantomStrike(target);
        // Prefer landing 8-14 blocks from the target, then 4-8, else anywhere within 10.
        if (!blinkNear(target, 8.0, 14.0) && !blinkNear(target, 4.0, 8.0)) {
            blinkRandom(10.0);
        }
        beginPhantomPose();
    }

    // ─────────────────────────────────────────────────────────────────────
    // Phantom strikes: each one travels from its launch point toward the
    // victim and slashes once it arrives. A strike that loses its victim
    // before the slash dissipates where it is.

    /** Opens a red-black portal at the berserker's feet and sends a phantom strike at the target. */
    private void launchPhantomStrike(LivingEntity target) {
        AttackStyle[] styles = AttackStyle.values();
        // Exclude the rush variants from the rotation.
        int poolSize = styles.length - 2; // last two are RUSH_R / RUSH_L
        int pick = f_19796_.m_188503_(poolSize);
        // The re-roll steps one slot forward, wrapping inside the pool, so the same style never
        // fires twice in a row. With a pool of 7, a repeat of 6 becomes 0.
        if (pick == lastStrikeStyleIdx) pick = (pick + 1) % poolSize;
        lastStrikeStyleIdx = pick;
        // Cycles the sequence through 1..255 and never yields 0. It therefore fits the 8-bit
        // field, and a launched strike never has sequence 0. For example, 255 % 255 + 1 wraps to
        // 1.
        phantomStrikeSeq = phantomStrikeSeq % 255 + 1;
        // The emotion is derived from the sequence and style, so it needs no synced field of its
        // own. For example, sequence 5 with pick 2 gives (15 + 2) mod 7 = 3.
        int emotion = Math.floorMod(phantomStrikeSeq * 3 + pick, 7);
        BlockPos launch = BlockPos.m_274561_(m_20185_(), m_20186_(), m_20189_());
        Vec3 originVec = new Vec3(launch.m_123341_() + 0.5, launch.m_123342_(), launch.m_123343_() + 0.5);
        f_19804_.m_135381_(DATA_PHANTOM_STRIKE_POS, Optional.of(launch));
        f_19804_.m_135381_(DATA_PHANTOM_STRIKE_VICTIM, target.m_19879_());
        // [0..7] seq | [8..11] style | [12..14] emotion
        f_19804_.m_135381_(DATA_PHANTOM_STRIKE, (phantomStrikeSeq & 0xFF) | (pick << 8) | (emotion << 12));
        pendingStrikes.addLast(new StrikeBeam(originVec, target.m_19879_(), this.f_19797_, pick));
        if (m_9236_() instanceof ServerLevel sl) {
            spawnRedBlackPortal(sl, originVec.f_82479_, originVec.f_82480_, originVec.f_82481_, true);
            sl.m_8767_(ParticleTypes.f_123746_,
                    originVec.f_82479_, originVec.f_82480_ + 1.1, originVec.f_82481_, 10, 0.3, 0.5, 0.3, 0.02);
        }
        this.m_9236_().m_6263_(null, originVec.f_82479_, originVec.f_82480_ + 1.0, originVec.f_82481_,
                SoundEvents.f_12317_, this.m_5720_(),
                0.75F, 1.3F + f_19796_.m_188501_() * 0.4F);
    }

    /** Moves the strike up to 0.8 blocks toward the victim; true once within 1.6 blocks. */
    private boolean advancePhantomRush(StrikeBeam fs, LivingEntity t) {
        double dx = t.m_20185_() - fs.pos.f_82479_;
        double dz = t.m_20189_() - fs.pos.f_82481_;
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Only horizontal distance counts toward arrival. Height is eased separately, closing 18%
        // of the gap to the victim's feet each tick.
        if (dist <= 1.6) return true;
        double step = Math.min(0.8, dist);
        fs.pos = new Vec3(fs.pos.f_82479_ + dx / dist * step,
                Mth.m_14139_(0.18, fs.pos.f_82480_, t.m_20186_()), fs.pos.f_82481_ + dz / dist * step);
        // Trail particles are sent only on even ticks, which halves the particle traffic.
        if (m_9236_() instanceof ServerLevel sl && (this.f_19797_ & 1) == 0) {
            sl.m_8767_(ParticleTypes.f_123789_,
                    fs.pos.f_82479_, fs.pos.f_82480_ + 1.05, fs.pos.f_82481_, 2, 0.1, 0.25, 0.1, 0.01);
        }
        return false;
    }

    /**
     * Server: moves each pending phantom strike toward its victim and slashes
     * once its hit tick arrives. A strike whose victim is gone, or that has not
     * arrived within 40 ticks, dissipates.
     */
    private void tickPendingStrikes() {
        if (m_9236_().f_46443_ || pendingStrikes.isEmpty()) return;
        for (Iterator<StrikeBeam> it = pendingStrikes.iterator(); it.hasNext(); ) {
            StrikeBeam fs = it.next();
            Entity raw = m_9236_().m_6815_(fs.victimId);
            if (!(raw instanceof LivingEntity t) || !t.m_6084_() || t.m_213877_()) {
                // Victim gone — the sword dissolves exactly where it is.
                it.remove();
                dissipatePhantomStrike(fs.pos);
                continue;
            }
            if (fs.hitTick < 0) {
                // The limit only applies before arrival, while hitTick is still -1. Once a strike
                // has arrived, it waits for its hit tick regardless of age.
                if (this.f_19797_ - fs.launchTick > 40) { // ~2s without arriving
                    it.remove();
                    dissipatePhantomStrike(fs.pos);
                    continue;
                }
                if (advancePhantomRush(fs, t)) {
                    // Slash after a short delay scaled from the style's own wind-up.
                    AttackStyle style = AttackStyle.byId(fs.style);
                    // Scales the style's hit point onto a 6-tick wind-up, clamped to 1-4 ticks.
                    // For example, SMASH gives 6*5/9 = 3.33, which rounds to 3. DIVE gives 6*9/16
                    // = 3.375, which also rounds to 3.
                    int windup = Mth.m_14045_(Math.round(6F * style.hitTick / style.duration), 1, 4);
                    fs.hitTick = this.f_19797_ + windup;
                    this.m_9236_().m_6263_(null, fs.pos.f_82479_, fs.pos.f_82480_ + 1.0, fs.pos.f_82481_,
                            SoundEvents.f_12317_, this.m_5720_(),
                            0.6F, 1.5F + f_19796_.m_188501_() * 0.3F);
                }
                continue;
            }
            // The strike is removed before it resolves. Whatever the outcome in
            // resolvePhantomStrike, each strike slashes at most once.
            if (this.f_19797_ < fs.hitTick) continue;
            it.remove();
            resolvePhantomStrike(fs, t);
        }
    }

    /** Sword dissolved before slashing — a puff of particles, no damage dealt. */
    private void dissipatePhantomStrike(Vec3 pos) {
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123760_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 8, 0.3, 0.5, 0.3, 0.06);
        }
    }

    /**
     * The slash: hits the victim if it is still within 4.5 blocks of the strike,
     * unless an energy ward absorbs it, and knocks it away from the strike.
     */
    private void resolvePhantomStrike(StrikeBeam fs, LivingEntity t) {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        double fx = t.m_20185_() - fs.pos.f_82479_;
        double fy = t.m_20186_() + t.m_20206_() * 0.5 - (fs.pos.f_82480_ + 1.0);
        double fz = t.m_20189_() - fs.pos.f_82481_;
        // Measured in 3D from the strike's chest height, which sits 1 block above its position, to
        // the victim's mid-height.
        if (fx * fx + fy * fy + fz * fz > 4.5 * 4.5) {
            // The victim got clear — the cut goes into thin air.
            dissipatePhantomStrike(fs.pos);
            return;
        }
        AttributeInstance dmg = this.m_21051_(Attributes.f_22281_);
        // The 80 fallback only applies when the entity has no attack-damage attribute.
        float base = dmg != null ? (float) dmg.m_22135_() : 80f;
        if (EnergyWardEvents.absorb(t, base)) {
            dissipatePhantomStrike(fs.pos);
            return;
        }
        // Clears the victim's hurt cooldown so that a recent sword hit does not swallow the slash.
        t.f_19802_ = 0;
        boolean hit = t.m_6469_(this.m_269291_().m_269333_(this), base);
        // Knock the victim away from the strike; pick a random direction if they overlap.
        double hdx = fx, hdz = fz;
        double len = Math.sqrt(hdx * hdx + hdz * hdz);
        // Guards the division below when victim and strike share a column, since len would then be
        // about zero.
        if (len < 1.0E-4) {
            double a = f_19796_.m_188500_() * Math.PI * 2;
            hdx = Math.cos(a);
            hdz = Math.sin(a);
            len = 1.0;
        }
        AttackStyle style = AttackStyle.byId(fs.style);
        // LAUNCH and RIPPER lift the victim; THRUST shoves it less.
        double push = style == AttackStyle.THRUST ? 0.22 : 0.40;
        double up = style == AttackStyle.LAUNCH || style == AttackStyle.RIPPER ? 0.55 : 0.12;
        t.m_20256_(t.m_20184_().m_82520_(hdx / len * push, up, hdz / len * push));
        sl.m_8767_(ParticleTypes.f_123797_, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.6,
                t.m_20189_(), 16, 0.4, 0.6, 0.4, 0.2);
        sl.m_8767_(ParticleTypes.f_123799_, fs.pos.f_82479_, fs.pos.f_82480_ + 1.0,
                fs.pos.f_82481_, 10, 0.35, 0.55, 0.35, 0.01);
        sl.m_8767_(CRIMSON_DUST, fs.pos.f_82479_, fs.pos.f_82480_ + 1.2, fs.pos.f_82481_, 6,
                0.3, 0.5, 0.3, 0.0);
        this.m_9236_().m_6263_(null, t.m_20185_(), t.m_20186_() + 1.0, t.m_20189_(),
                hit ? SoundEvents.f_12057_ : SoundEvents.f_12317_, this.m_5720_(), hit ? 0.9F : 0.55F,
                1.4F + f_19796_.m_188501_() * 0.3F);
    }

    /** Client: moves each phantom strike toward its victim and drops expired ones. */
    private void tickStrikePhantomsClient() {
        if (phantomStrikes.isEmpty()) return;
        float now = this.f_19797_;
        // A landed strike stays 9 ticks; one that never lands expires after 43.
        phantomStrikes.removeIf(s -> s.landedTick >= 0 ? now - s.landedTick > 9 : now - s.birthTick > 43);
        for (StrikeFx fs : phantomStrikes) {
            // posOld is updated before the early continue, so a landed or orphaned strike does not
            // blur between an old and a new position.
            fs.posOld = fs.pos;
            if (fs.landedTick >= 0) continue;
            Entity raw = m_9236_().m_6815_(fs.victimId);
            // When the victim is missing on the client, the strike holds still until it expires
            // instead of being removed at once.
            if (!(raw instanceof LivingEntity t) || !t.m_6084_() || t.m_213877_()) continue;
            double dx = t.m_20185_() - fs.pos.f_82479_;
            double dz = t.m_20189_() - fs.pos.f_82481_;
            double dist = Math.sqrt(dx * dx + dz * dz);
            fs.yawDeg = (float) Math.toDegrees(Mth.m_14136_(-dx, dz));
            // Uses the same 1.6-block arrival radius and 0.8-block step as advancePhantomRush, so
            // the client's view follows the server's path.
            if (dist <= 1.6) {
                fs.landedTick = now;
                continue;
            }
            double step = Math.min(0.8, dist);
            fs.pos = new Vec3(fs.pos.f_82479_ + dx / dist * step,
                    Mth.m_14139_(0.18, fs.pos.f_82480_, t.m_20186_()), fs.pos.f_82481_ + dz / dist * step);
        }
    }

    /** Busy phases in which a sword strike may still fire. */
    private static boolean isComboPhase(Phase p) {
        return p == Phase.BACKSTEP || p == Phase.DRAW || p == Phase.WARP || p == Phase.SLAM;
    }

    void echoRushFrameStep(LivingEntity target, int strikeIndex) {
        blinkRushRing(target);
        faceEntitySafe(target);
        boolean hit = echoFrameStrike(target);
        // Odd frames apply the style follow-up; even frames only show crit particles on a hit.
        if ((strikeIndex % 2) == 1) applyStyleFollowup(target, hit);
        else if (hit && m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123797_, target.m_20185_(),
                    target.m_20186_() + target.m_20206_() * 0.55, target.m_20189_(), 3, 0.3, 0.5, 0.3, 0.18);
        }
    }

}
