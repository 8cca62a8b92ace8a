package cn.ixvemex.generated.blinkberserker.entity;
import java.util.UUID;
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
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class BlinkBerserker extends Monster
{
    /**
     * Both dust colours are sized 1.5, and the sky skills and void echo effects mix the two.
     */
    private static final DustParticleOptions VOID_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.12F, 0.08F), 1.5F);
    private static final DustParticleOptions VOID_DUST_VIOLET = new DustParticleOptions(new Vector3f(0.62F, 0.1F, 1.0F),
            1.5F);
    private static final UUID VOID_ECHO_SPEED_UUID = UUID.fromString("f3a7c9d2-5b18-4e6a-90c4-7d2e61a8b504");
    /**
     * MULTIPLY_TOTAL with 0.6 scales the final value by 1.6. The fixed UUID lets the code find and
     * remove this modifier by id, and stops it being added twice.
     */
    private static final AttributeModifier VOID_ECHO_SPEED_MODIFIER = new AttributeModifier(BlinkBerserker.VOID_ECHO_SPEED_UUID,
            "void_echo_rush", 0.6, AttributeModifier.Operation.MULTIPLY_TOTAL);

    // ---------------------------------------------------------------- visual style flag

    public enum AttackStyle
    {
        /**
         * Each style is a (duration, hitTick) pair, and hitTick always falls inside the duration.
         * Ordinals are sent through DATA_ATTACK_STYLE and read back by byId, so reordering these
         * constants changes what the synced numbers mean.
         */
        THRUST(6, 3),
        LAUNCH(8, 4),
        SMASH(9, 5),
        CLEAVE(7, 3),
        HORIZON(7, 3),
        RIPPER(8, 4),
        DIVE(16, 9),
        RUSH_R(2, 1),
        RUSH_L(2, 1);

        public final int duration;
        public final int hitTick;

        AttackStyle(int duration, int hitTick) { this.duration = duration; this.hitTick = hitTick; }

        public static AttackStyle byId(int id)
        {
            AttackStyle[] values = values();
            // Ids come from ordinal(), so this lookup and the values() order must stay in step.
            return values[net.minecraft.util.Mth.m_14045_(id, 0, values.length - 1)];
        }
    }

    // ---------------------------------------------------------------- synched data accessors

    private static final EntityDataAccessor<Integer> DATA_ATTACK_STYLE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    /**
     * Flag shown while the void echo runs. It is set true in startVoidEcho and false when
     * tickVoidEcho counts down to zero.
     */
    private static final EntityDataAccessor<Boolean> DATA_VOID_ECHO =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135035_);

    // ---------------------------------------------------------------- runtime fields

    private int poseHoldTicks;
    private int guardTicks;
    private net.minecraft.world.entity.LivingEntity parryAttacker;

    private net.minecraft.core.BlockPos cageCenter;

    private int voidEchoTicks;
    private boolean voidEchoArmed;
    private double lastRushBlinkAngle;
    private int airShowTicks;

    /** Phase/style pair being watched for overrunning its duration, and the tick it started. */
    private Phase actionWatchPhase = Phase.IDLE;
    /**
     * Starts as null, so the first failsafe pass never matches and just records the current phase
     * and style.
     */
    private AttackStyle actionWatchStyle;
    private int actionWatchStart;
    private int danglingAirTicks;

    // ---------------------------------------------------------------- sky skills

    void skyHoldStep(LivingEntity target, int holdTick)
    {
        clearAirInterference();
        m_20256_(Vec3.f_82478_);
        faceEntitySafe(target);
        if (m_9236_() instanceof ServerLevel serverLevel)
        {
            double x = m_20185_();
            double y = m_20186_();
            double z = m_20189_();
            serverLevel.m_8767_(ParticleTypes.f_123789_, x, y + 1.3, z, 2, 0.5, 0.7, 0.5, 0.03);
            if (holdTick % 2 == 0)
            {
                // The dust orbits at radius 1.1 and turns 0.62 rad per hold tick. It climbs 0.05
                // per tick, so at tick 20 it sits 1.3 above the feet.
                double ang = holdTick * 0.62;
                serverLevel.m_8767_(VOID_DUST, x + Mth.m_14089_((float) ang) * 1.1, y + 0.3 + holdTick * 0.05,
                        z + Mth.m_14031_((float) ang) * 1.1, 2, 0.08, 0.1, 0.08, 0.0);
            }
            // The cue sounds two ticks before SKY_HOLD's duration runs out.
            if (holdTick == Phase.SKY_HOLD.duration - 2)
            {
                m_5496_(SoundEvents.f_11859_, 0.7F, 1.6F);
            }
        }
    }

    void skySlashStep(LivingEntity target, int slashTick)
    {
        clearAirInterference();
        m_20256_(Vec3.f_82478_);
        faceEntitySafe(target);
        // A swing every third tick (0, 3, 6, ...). The pitch is randomised between 1.25 and 1.75.
        if (slashTick % 3 == 0)
        {
            m_21011_(InteractionHand.MAIN_HAND, true);
            m_5496_(SoundEvents.f_12317_, 0.8F, 1.25F + f_19796_.m_188501_() * 0.5F);
        }
        if (m_9236_() instanceof ServerLevel serverLevel)
        {
            Vec3 look = m_20154_();
            double hx = m_20185_() + look.f_82479_ * 1.1;
            double hy = m_20186_() + 1.45;
            double hz = m_20189_() + look.f_82481_ * 1.1;
            // Ticks with remainder 1 use one particle type and all other ticks use the second.
            serverLevel.m_8767_(slashTick % 3 == 1 ? ParticleTypes.f_123810_ : ParticleTypes.f_175830_, hx, hy, hz, 4,
                    0.4, 0.5, 0.4, 0.25);
            serverLevel.m_8767_(ParticleTypes.f_123760_, hx, hy, hz, 3, 0.45, 0.5, 0.45, 0.1);
            if (slashTick % 6 == 0)
            {
                serverLevel.m_8767_(ParticleTypes.f_123789_, hx, hy, hz, 6, 0.5, 0.6, 0.5, 0.06);
            }
        }
        // The finishing burst fires exactly once, on slash tick 40.
        if (slashTick == 40)
        {
            shatterSpace(target);
        }
    }

    /** Finishing burst of the sky slash; arms the void echo. */
    private void shatterSpace(LivingEntity target)
    {
        m_5496_(SoundEvents.f_11860_, 0.5F, 1.4F);
        m_5496_(SoundEvents.f_11668_, 0.9F, 0.75F);
        m_5496_(SoundEvents.f_11913_, 1.0F, 0.65F);
        if (m_9236_() instanceof ServerLevel serverLevel)
        {
            double x = m_20185_();
            double y = m_20186_();
            double z = m_20189_();
            serverLevel.m_8767_(ParticleTypes.f_123813_, x, y + 1.0, z, 2, 0.5, 0.5, 0.5, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_175830_, x, y + 1.0, z, 40, 1.2, 1.4, 1.2, 0.3);
            serverLevel.m_8767_(ParticleTypes.f_123810_, x, y + 1.0, z, 24, 1.0, 1.2, 1.0, 0.05);
            serverLevel.m_8767_(ParticleTypes.f_123760_, x, y + 0.6, z, 60, 1.5, 1.6, 1.5, 0.2);
            serverLevel.m_8767_(VOID_DUST, x, y + 1.0, z, 30, 1.3, 1.2, 1.3, 0.02);
            serverLevel.m_8767_(VOID_DUST_VIOLET, x, y + 1.0, z, 30, 1.5, 1.3, 1.5, 0.02);
        }
        // This only arms the echo; startVoidEcho is what begins it and starts the countdown.
        voidEchoArmed = true;
    }

    private void startVoidEcho()
    {
        // Lasts 100 ticks, counted down in tickVoidEcho.
        voidEchoTicks = 100;
        f_19804_.m_135381_(DATA_VOID_ECHO, true);
        f_19804_.m_135381_(DATA_ATTACK_STYLE, AttackStyle.RUSH_L.ordinal());
        // Random starting angle in [0, 2π), so the first rush blink swings from an unpredictable
        // direction.
        lastRushBlinkAngle = f_19796_.m_188500_() * 6.283185307179586;
        applyVoidEchoSpeed();
        m_5496_(SoundEvents.f_11736_, 1.0F, 0.7F);
        m_5496_(SoundEvents.f_11894_, 0.8F, 1.45F);
        if (m_9236_() instanceof ServerLevel serverLevel)
        {
            double x = m_20185_();
            double y = m_20186_();
            double z = m_20189_();
            serverLevel.m_8767_(VOID_DUST, x, y + 1.0, z, 50, 2.2, 1.5, 2.2, 0.02);
            serverLevel.m_8767_(VOID_DUST_VIOLET, x, y + 1.0, z, 50, 2.8, 1.8, 2.8, 0.02);
            serverLevel.m_8767_(ParticleTypes.f_123760_, x, y + 1.0, z, 70, 2.6, 1.8, 2.6, 0.15);
            serverLevel.m_8767_(ParticleTypes.f_175830_, x, y + 1.2, z, 24, 1.8, 1.4, 1.8, 0.25);
            for (int i = 0; i < 14; i++)
            {
                double ang = i / 14.0 * 6.283185307179586;
                serverLevel.m_8767_(i % 2 == 0 ? VOID_DUST : VOID_DUST_VIOLET, x + Mth.m_14089_((float) ang) * 3.0,
                        y + 0.1, z + Mth.m_14031_((float) ang) * 3.0, 3, 0.1, 0.1, 0.1, 0.0);
            }
        }
    }

    private void tickVoidEcho()
    {
        emitVoidEchoAura();
        // Pre-decrement: starting from 100, the aura is drawn on 100 calls and the echo ends on
        // the 100th. Resetting to 0 below keeps the counter from going negative.
        if (--voidEchoTicks > 0)
        {
            return;
        }
        voidEchoTicks = 0;
        f_19804_.m_135381_(DATA_VOID_ECHO, false);
        removeVoidEchoSpeed();
        m_5496_(SoundEvents.f_11738_, 0.6F, 1.0F);
        if (m_9236_() instanceof ServerLevel serverLevel)
        {
            double x = m_20185_();
            double y = m_20186_();
            double z = m_20189_();
            serverLevel.m_8767_(ParticleTypes.f_123760_, x, y + 1.0, z, 30, 1.8, 1.4, 1.8, 0.1);
            serverLevel.m_8767_(VOID_DUST, x, y + 1.0, z, 12, 1.4, 1.0, 1.4, 0.02);
            serverLevel.m_8767_(VOID_DUST_VIOLET, x, y + 1.0, z, 12, 1.6, 1.2, 1.6, 0.02);
        }
    }

    private void emitVoidEchoAura()
    {
        if (m_9236_() instanceof ServerLevel serverLevel)
        {
            double x = m_20185_();
            double y = m_20186_();
            double z = m_20189_();
            double t = f_19797_;
            // Three counter-rotating spirals rising and falling around the body.
            for (int i = 0; i < 3; i++)
            {
                // Phases are 2π/3 apart. Turn rates are 0.62, 0.79 and 0.96 rad per tick, and
                // radii are 0.45, 0.85 and 1.25.
                double ang = t * (0.62 + i * 0.17) + i * 2.0943951023931953;
                double radius = 0.45 + i * 0.4;
                // t*1.7 wraps every 34, so each spiral rises over 20 ticks to at most 34*0.085 =
                // 2.89 and then restarts. The i*11 offset staggers the three spirals.
                double rise = (t * 1.7 + i * 11.0) % 34.0 * 0.085;
                serverLevel.m_8767_(i == 1 ? VOID_DUST : VOID_DUST_VIOLET, x + Math.cos(ang) * radius, y + 0.1 + rise,
                        z + Math.sin(ang) * radius, 3, 0.05, 0.08, 0.05, 0.0);
                // A mirror particle sits on the opposite side (angle plus π) and descends from 1.9
                // as its partner rises.
                serverLevel.m_8767_(i == 1 ? VOID_DUST_VIOLET : VOID_DUST,
                        x + Math.cos(ang + 3.141592653589793) * radius, y + 1.9 - rise,
                        z + Math.sin(ang + 3.141592653589793) * radius, 3, 0.05, 0.08, 0.05, 0.0);
            }
            // Outer ring.
            for (int i = 0; i < 12; i++)
            {
                // Twelve points 30° apart at radius 3.2, turning the opposite way at 0.22 rad per
                // tick. Heights cycle through 0.2, 0.9, 1.6 and 2.3.
                double ang = -t * 0.22 + i * 0.5235987755982988;
                serverLevel.m_8767_(i % 2 == 0 ? VOID_DUST : VOID_DUST_VIOLET, x + Math.cos(ang) * 3.2,
                        y + 0.2 + i % 4 * 0.7, z + Math.sin(ang) * 3.2, 1, 0.08, 0.2, 0.08, 0.0);
            }
            serverLevel.m_8767_(ParticleTypes.f_123789_, x, y + 1.5, z, 2, 0.9, 0.8, 0.9, 0.03);
            if (f_19797_ % 3 == 0)
            {
                serverLevel.m_8767_(ParticleTypes.f_123760_, x + (f_19796_.m_188500_() - 0.5) * 2.4,
                        y + 0.3 + f_19796_.m_188500_() * 2.0, z + (f_19796_.m_188500_() - 0.5) * 2.4, 2, 0.1, 0.3, 0.1,
                        0.05);
            }
            if (f_19797_ % 10 == 0)
            {
                serverLevel.m_8767_(ParticleTypes.f_175830_, x, y + 0.15, z, 14, 1.6, 0.3, 1.6, 0.25);
            }
        }
    }

    private void applyVoidEchoSpeed()
    {
        // Skipped when the level's f_46443_ flag is set, so the modifier is only added on the
        // other side.
        if (m_9236_().f_46443_)
        {
            return;
        }
        AttributeInstance instance = m_21051_(Attributes.f_22279_);
        // The UUID check keeps the speed boost from stacking if the echo starts again while it is
        // still applied.
        if (instance != null && instance.m_22111_(VOID_ECHO_SPEED_UUID) == null)
        {
            instance.m_22118_(VOID_ECHO_SPEED_MODIFIER);
        }
    }

    private void removeVoidEchoSpeed()
    {
        AttributeInstance instance = m_21051_(Attributes.f_22279_);
        if (instance != null)
        {
            instance.m_22120_(VOID_ECHO_SPEED_UUID);
        }
    }

    void skyFallStep(LivingEntity target, int fallTick)
    {
        clearAirInterference();
        faceEntitySafe(target);
        // Falling speeds up from 0.45 to 0.75 once the fall outlasts SKY_FALL's own duration.
        m_20334_(0.0, fallTick > Phase.SKY_FALL.duration ? -0.75 : -0.45, 0.0);
        f_19789_ = 0.0F;
        if (m_9236_() instanceof ServerLevel serverLevel)
        {
            serverLevel.m_8767_(ParticleTypes.f_123760_, m_20185_(), m_20186_() + 0.8, m_20189_(), 3, 0.3, 0.5, 0.3,
                    0.05);
        }
        // Ground contact is ignored for the first two ticks, so a fall that starts on the ground
        // does not end at once. Tick 48 ends the fall regardless.
        boolean landed = m_20096_() && fallTick > 2;
        if (landed || fallTick >= 48)
        {
            finishSkyFall();
        }
    }

    void finishSkyFall()
    {
        exitSkyForm();
        setCombatPhase(Phase.IDLE);
        if (m_9236_() instanceof ServerLevel serverLevel)
        {
            serverLevel.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 0.1, m_20189_(), 14, 0.7, 0.2, 0.7,
                    0.05);
        }
    }

    void exitSkyForm()
    {
        if (m_20068_())
        {
            m_20242_(false);
            m_20256_(Vec3.f_82478_);
            f_19789_ = 0.0F;
            clearAirInterference();
            m_5496_(SoundEvents.f_12317_, 1.0F, 0.7F);
        }
    }

    // ---------------------------------------------------------------- failsafes

    /** Grounds him when left floating outside an air skill and aborts air shows that run too long. */
    private void tickAirWatchdog()
    {
        // When not alive, both counters are cleared and any floating state is dropped straight
        // away.
        if (!m_6084_())
        {
            airShowTicks = 0;
            danglingAirTicks = 0;
            if (m_20068_() || f_19794_)
            {
                forceGround();
            }
            return;
        }
        if (!isDashing() && !isSkySkill())
        {
            airShowTicks = 0;
            if (!m_20068_() && !f_19794_)
            {
                danglingAirTicks = 0;
            }
            else if (++danglingAirTicks >= 6)
            {
                danglingAirTicks = 0;
                forceGround();
            }
            return;
        }
        danglingAirTicks = 0;
        airShowTicks++;
        // Sky skills get 170 ticks in the air and dashes get 110 before the show is aborted.
        int budget = isSkySkill() ? 170 : 110;
        if (airShowTicks > budget)
        {
            airShowTicks = 0;
            abortShow();
            // After an abort under this condition, he tries a random blink within 8 blocks.
            if (m_5830_())
            {
                blinkRandom(8.0);
            }
        }
    }

    private void forceGround()
    {
        m_20242_(false);
        f_19794_ = false;
        m_20256_(Vec3.f_82478_);
        f_19789_ = 0.0F;
        clearAirInterference();
    }

    private void clearAirInterference()
    {
        if (m_21023_(MobEffects.f_19620_))
        {
            m_21195_(MobEffects.f_19620_);
        }
        if (m_21023_(MobEffects.f_19591_))
        {
            m_21195_(MobEffects.f_19591_);
        }
    }

    void abortShow()
    {
        // A coffin ritual is never interrupted here, and the phase failsafe skips it too.
        if (isCoffinRitual())
        {
            return;
        }
        // A leftover cageCenter also triggers finishPerform, even when the phase is no longer a
        // perform show.
        if (isPerformShow() || cageCenter != null)
        {
            finishPerform(true);
        }
        if (isDashing())
        {
            exitDashForm();
            setCombatPhase(Phase.IDLE);
        }
        if (isSkySkill())
        {
            exitSkyForm();
            setCombatPhase(Phase.IDLE);
        }
        if (isFarewelling())
        {
            exitDashForm();
            setCombatPhase(Phase.IDLE);
        }
        // The later checks read combatPhase() afresh, so they act on whatever phase remains after
        // the earlier branches have reset it.
        if (combatPhase() == Phase.GUARD)
        {
            parryAttacker = null;
            guardTicks = 0;
            setCombatPhase(Phase.IDLE);
        }
        if (combatPhase() == Phase.PHANTOM_POSE)
        {
            poseHoldTicks = 0;
            setCombatPhase(Phase.IDLE);
        }
        if (combatPhase() == Phase.DRINK)
        {
            setCombatPhase(Phase.IDLE);
        }
        if (isComboBusy() || isTaunting())
        {
            setCombatPhase(Phase.IDLE);
        }
    }

    /** Forces progress when the same phase and style stay unchanged for 40 ticks past the phase's duration. */
    private void tickPhaseFailsafe()
    {
        if (m_6084_() && !isCoffinRitual())
        {
            Phase phase = combatPhase();
            AttackStyle style = attackStyle();
            if (phase == actionWatchPhase && style == actionWatchStyle)
            {
                // Phases with no positive duration are never forced.
                if (phase.duration <= 0)
                {
                    return;
                }
                // With a duration of 20, the forced step happens once more than 60 ticks have
                // passed unchanged. Restarting the clock spaces any repeat by the same margin.
                if (f_19797_ - actionWatchStart <= phase.duration + 40)
                {
                    return;
                }
                actionWatchStart = f_19797_;
                if (isWeaponTransition())
                {
                    // Weapon transitions are pushed to their next segment instead of being
                    // aborted, so the transition still completes.
                    forceAdvanceTransitionSegment();
                }
                else
                {
                    abortShow();
                }
                return;
            }
            actionWatchPhase = phase;
            actionWatchStyle = style;
            actionWatchStart = f_19797_;
        }
    }

    private void forceAdvanceTransitionSegment()
    {
        Phase phase = combatPhase();
        switch (phase)
        {
            case HOLD_HEAD:
                beginSummon();
                break;
            case SUMMON:
                revealWeapon();
                break;
            default:
                if (isFinalTransition())
                {
                    finalTransitionStep(phase, phase.duration);
                }
                break;
        }
    }

    // ---------------------------------------------------------------- blinks

    public boolean blinkNear(Entity anchor, double minR, double maxR)
    {
        Level level = m_9236_();
        // Give up when the anchor is more than 64 blocks away.
        if (anchor.m_20280_(this) > 4096.0)
        {
            return false;
        }
        double ax = anchor.m_20185_();
        double ay = anchor.m_20186_();
        double az = anchor.m_20189_();
        for (int attempt = 0; attempt < 64; attempt++)
        {
            double angle = f_19796_.m_188500_() * 6.283185307179586;
            // The ring distance is uniform between minR and maxR. Each of the 64 attempts picks a
            // fresh angle.
            double dist = minR + f_19796_.m_188500_() * (maxR - minR);
            double x = ax + Mth.m_14089_((float) angle) * dist;
            double z = az + Mth.m_14031_((float) angle) * dist;
            // Height is the anchor's plus -2 to +2, kept between 1 above the level's low bound and
            // 3 below its high bound.
            double y = Mth.m_14008_(ay + f_19796_.m_188503_(5) - 2.0, level.m_141937_() + 1.0, level.m_151558_() - 3.0);
            if (tryBlinkTo(x, y, z))
            {
                return true;
            }
        }
        return false;
    }

    public boolean blinkRandom(double radius)
    {
        Level level = m_9236_();
        for (int attempt = 0; attempt < 64; attempt++)
        {
            double x = m_20185_() + (f_19796_.m_188500_() - 0.5) * 2.0 * radius;
            // Height is his own plus -4 to +4, clamped the same way. X and Z fall within ±radius.
            double y = Mth.m_14008_(m_20186_() + f_19796_.m_188503_(9) - 4.0, level.m_141937_() + 1.0,
                    level.m_151558_() - 3.0);
            double z = m_20189_() + (f_19796_.m_188500_() - 0.5) * 2.0 * radius;
            if (tryBlinkTo(x, y, z))
            {
                return true;
            }
        }
        return false;
    }

    public boolean blinkBackwards(LivingEntity anchor)
    {
        double dx = m_20185_() - anchor.m_20185_();
        double dz = m_20189_() - anchor.m_20189_();
        double len = Mth.m_14116_((float) (dx * dx + dz * dz));
        // With no horizontal offset there is no "away" direction, so he falls back to a random
        // blink within 6.
        if (len < 0.0001)
        {
            return blinkRandom(6.0);
        }
        double baseAngle = Mth.m_14136_(dz, dx);
        for (int attempt = 0; attempt < 24; attempt++)
        {
            // Distance grows from 4 to 15.5 over 24 attempts. The first attempt goes straight away
            // from the anchor, and later ones jitter by up to ±0.55 rad.
            double dist = 4.0 + attempt * 0.5;
            double angle = baseAngle + (f_19796_.m_188500_() - 0.5) * (attempt == 0 ? 0.0 : 1.1);
            double x = m_20185_() + Mth.m_14089_((float) angle) * dist;
            double z = m_20189_() + Mth.m_14031_((float) angle) * dist;
            double y = Mth.m_14008_(m_20186_() + f_19796_.m_188503_(3) - 1.0, m_9236_().m_141937_() + 1.0,
                    m_9236_().m_151558_() - 3.0);
            if (tryBlinkTo(x, y, z))
            {
                faceEntityInstant(anchor);
                return true;
            }
        }
        return false;
    }

    public boolean blinkBehindTarget(LivingEntity anchor)
    {
        Vec3 look = anchor.m_20154_();
        double len = Mth.m_14116_((float) (look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_));
        // If the anchor looks straight up or down, the direction is zero and every attempt lands
        // on the anchor's position plus sideways jitter.
        double lx = len < 0.0001 ? 0.0 : look.f_82479_ / len;
        double lz = len < 0.0001 ? 0.0 : look.f_82481_ / len;
        for (int attempt = 0; attempt < 28; attempt++)
        {
            // Distance behind runs from 1.5 to 9.6, with a sideways offset of up to ±0.4.
            double dist = 1.5 + attempt * 0.3;
            double side = (f_19796_.m_188500_() - 0.5) * 0.8;
            double x = anchor.m_20185_() - lx * dist - lz * side;
            double z = anchor.m_20189_() - lz * dist + lx * side;
            double y = Mth.m_14008_(anchor.m_20186_() + f_19796_.m_188503_(3) - 1.0, m_9236_().m_141937_() + 1.0,
                    m_9236_().m_151558_() - 3.0);
            if (tryBlinkTo(x, y, z))
            {
                faceEntityInstant(anchor);
                return true;
            }
        }
        // If no spot behind works, he tries a ring 1.6 to 3.2 around the anchor.
        return blinkNear(anchor, 1.6, 3.2);
    }

    /** Blinks to a new point around the anchor, swinging away from the last rush angle; later attempts go airborne. */
    public boolean blinkRushRing(LivingEntity anchor)
    {
        Level level = m_9236_();
        double ax = anchor.m_20185_();
        double ay = anchor.m_20186_();
        double az = anchor.m_20189_();
        for (int attempt = 0; attempt < 20; attempt++)
        {
            // The swing is 2.3 to 6.2 rad in either direction, measured from the last successful
            // rush angle.
            double swing = (2.3 + f_19796_.m_188500_() * 3.9) * (f_19796_.m_188499_() ? 1.0 : -1.0);
            double angle = lastRushBlinkAngle + swing;
            // Ground attempts land 1.2 to 2.6 away. The last six attempts reach 1.2 to 3.2 and go
            // airborne.
            double dist = attempt < 14 ? 1.2 + f_19796_.m_188500_() * 1.4000000000000001
                    : 1.2 + f_19796_.m_188500_() * 2.0;
            double x = ax + Math.cos(angle) * dist;
            double z = az + Math.sin(angle) * dist;
            if (attempt < 14)
            {
                double y = Mth.m_14008_(ay + f_19796_.m_188503_(3) - 1.0, level.m_141937_() + 1.0,
                        level.m_151558_() - 3.0);
                if (tryBlinkTo(x, y, z, false))
                {
                    // The angle is saved only on success, so the next rush swings from where he
                    // actually landed.
                    lastRushBlinkAngle = angle;
                    faceEntityInstant(anchor);
                    return true;
                }
            }
            else
            {
                // Airborne spots are 0.6 to 2.0 above the anchor's feet, with no height clamp.
                double y = anchor.m_20186_() + 0.6 + f_19796_.m_188500_() * 1.4;
                if (tryBlinkToAir(x, y, z, false))
                {
                    lastRushBlinkAngle = angle;
                    faceEntityInstant(anchor);
                    return true;
                }
            }
        }
        // The last fallback is a plain ring blink, which does not update lastRushBlinkAngle.
        if (blinkNear(anchor, 1.2, 3.2))
        {
            faceEntityInstant(anchor);
            return true;
        }
        return false;
    }
}
