package cn.ixvemex.generated.blinkberserker.entity;

import java.util.EnumSet;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class BlinkBerserker extends Monster {
    /** Synched attack style id. */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_STYLE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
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
        public final int duration;
        public final int hitTick;
        AttackStyle(int duration, int hitTick) {
            this.duration = duration;
            this.hitTick = hitTick;
        }
        public static AttackStyle byId(int id) {
            AttackStyle[] v = values();
            // Out-of-range ids are clamped to the first or last style rather than throwing, so a
            // bad synced value still yields a style.
            return v[Mth.m_14045_(id, 0, v.length - 1)];
        }
    }
    public enum Weapon {
        NONE(0), WOOD(10), STONE(20), IRON(40), DIAMOND(80), NETHERITE(100);
        public final double damage;
        Weapon(double damage) { this.damage = damage; }
        public static Weapon byId(int id) {
            Weapon[] v = values();
            // Same clamping as AttackStyle.byId: negative ids give NONE, large ids give NETHERITE.
            return v[Mth.m_14045_(id, 0, v.length - 1)];
        }
    }
    private static final DustParticleOptions CRIMSON_DUST =
            new DustParticleOptions(new Vector3f(0.55F, 0.03F, 0.07F), 1.7F);
    private int parryCooldown;
    private int guardTicks;
    private LivingEntity parryAttacker;
    private int flurryStrikesLeft;
    private int dodgeBlinkCooldown;
    private int walkBeatClock;
    private boolean walkBeatRunning;

    /** Snaps yaw and pitch to face the target instantly. */
    private void faceEntityInstant(Entity target) {
        float yaw = (float) Math.toDegrees(Mth.m_14136_(
                -(target.m_20185_() - m_20185_()), target.m_20189_() - m_20189_()));
        m_146922_(yaw);
        this.f_20885_ = yaw;
        this.f_20883_ = yaw;
        double dy = target.m_20188_() - m_20188_();
        // The small offset keeps the pitch atan2 defined when both entities share a position; this
        // distance is full 3D, so pitch slightly underestimates steep angles.
        double horizontal = Math.sqrt(target.m_20280_(this)) + 0.0001;
        m_146926_((float) Math.toDegrees(-Mth.m_14136_(dy, horizontal)));
    }

    private boolean tryBlinkTo(double x, double y, double z) {
        return tryBlinkTo(x, y, z, true);
    }

    private boolean tryBlinkTo(double x, double y, double z, boolean heavy) {
        Level level = m_9236_();
        // Teleporting is server-only; the client sees the result through position sync.
        if (level.f_46443_) return false;
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        if (!level.m_46805_(pos)) return false;
        // Both the feet block and the head block must be empty of blocks and fluid to fit a
        // two-block-tall body.
        if (!level.m_46859_(pos) || !level.m_46859_(pos.m_7494_())) return false;
        if (!level.m_6425_(pos).m_76178_() || !level.m_6425_(pos.m_7494_()).m_76178_()) return false;
        BlockState below = level.m_8055_(pos.m_7495_());
        // The target must rest on a non-air block so the mob never appears mid-air; tryBlinkToAir
        // skips only this check.
        if (below.m_60795_()) return false; // no airborne vanish
        return applyBlink(x, y, z, heavy);
    }

    private boolean tryBlinkToAir(double x, double y, double z) {
        return tryBlinkToAir(x, y, z, true);
    }

    private boolean tryBlinkToAir(double x, double y, double z, boolean heavy) {
        Level level = m_9236_();
        if (level.f_46443_) return false;
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        if (!level.m_46805_(pos)) return false;
        if (!level.m_46859_(pos) || !level.m_46859_(pos.m_7494_())) return false;
        if (!level.m_6425_(pos).m_76178_() || !level.m_6425_(pos.m_7494_()).m_76178_()) return false;
        return applyBlink(x, y, z, heavy);
    }

    private boolean blinkToSpot(double x, double y, double z) {
        for (int step = 0; step <= 6; step++) {
            // Probes the given height first, then one up, one down, two up, two down, three up and
            // three down (dy = 0, +1, -1, +2, -2, +3, -3), so the nearest standable height wins.
            int dy = ((step + 1) / 2) * (step % 2 == 0 ? 1 : -1);
            if (tryBlinkTo(x, y + dy, z, false)) return true;
        }
        return false;
    }

    private boolean applyBlink(double x, double y, double z) {
        return applyBlink(x, y, z, true);
    }

    private boolean applyBlink(double x, double y, double z, boolean heavy) {
        Level level = m_9236_();
        double ox = m_20185_();
        double oy = m_20186_();
        double oz = m_20189_();
        float vol = heavy ? 1.0F : 0.32F;
        float pitch = heavy ? 0.85F : 1.85F;
        // Sound is played at the old spot before moving and again at the new one, so both ends are
        // heard.
        level.m_6263_(null, ox, oy, oz, SoundEvents.f_11852_, m_5720_(), vol, pitch);

        // Fall distance and velocity are reset after the teleport so the jump is not treated as a
        // fall and carries no old momentum.
        m_6021_(x, y, z);
        this.f_19789_ = 0.0F;
        m_20256_(Vec3.f_82478_);
        // The walk beat is restarted because the position jump breaks its rhythm.
        walkBeatRunning = false;
        walkBeatClock = 0;

        level.m_6263_(null, x, y, z, SoundEvents.f_11852_, m_5720_(), vol, pitch);
        if (!(level instanceof ServerLevel sl)) return true;
        // The second form replaces all ordinary blink particles with tears at both ends.
        if (isSecondForm()) {
            spawnRedBlackPortal(sl, ox, oy, oz, heavy);
            spawnRedBlackPortal(sl, x, y, z, heavy);
            return true;
        }
        if (!heavy) {
            sl.m_8767_(ParticleTypes.f_123760_, ox, oy + 0.9, oz, 8, 0.3, 0.8, 0.3, 0.12);
            sl.m_8767_(ParticleTypes.f_123760_, x, y + 0.9, z, 8, 0.3, 0.8, 0.3, 0.12);
            sl.m_8767_(ParticleTypes.f_123789_, x, y + 1.3, z, 4, 0.25, 0.5, 0.25, 0.05);
            return true;
        }
        // Departure blink.
        sl.m_8767_(ParticleTypes.f_123760_, ox, oy + 0.9, oz, 30, 0.4, 1.0, 0.4, 0.15);
        sl.m_8767_(ParticleTypes.f_123799_, ox, oy + 0.9, oz, 14, 0.35, 0.9, 0.35, 0.01);
        sl.m_8767_(ParticleTypes.f_123771_, ox, oy + 1.1, oz, 10, 0.4, 0.9, 0.4, 0.01);
        // Arrival blink.
        sl.m_8767_(ParticleTypes.f_123760_, x, y + 0.9, z, 30, 0.4, 1.0, 0.4, 0.15);
        sl.m_8767_(ParticleTypes.f_123799_, x, y + 0.9, z, 14, 0.35, 0.9, 0.35, 0.01);
        sl.m_8767_(ParticleTypes.f_123771_, x, y + 1.1, z, 10, 0.4, 0.9, 0.4, 0.01);
        sl.m_8767_(ParticleTypes.f_123789_, x, y + 1.3, z, 8, 0.3, 0.7, 0.3, 0.05);
        return true;
    }

    /** Red-black dimensional tear at a blink point; big mode is larger and denser. */
    private void spawnRedBlackPortal(ServerLevel sl, double x, double y, double z, boolean big) {
        DustParticleOptions blood = new DustParticleOptions(
                new Vector3f(0.75F, 0.05F, 0.10F), big ? 1.8F : 1.1F);
        DustParticleOptions hot = new DustParticleOptions(
                new Vector3f(0.98F, 0.24F, 0.08F), big ? 1.3F : 0.8F);
        DustParticleOptions pitch = new DustParticleOptions(
                new Vector3f(0.045F, 0.018F, 0.025F), big ? 2.2F : 1.4F);
        // The ring lies in the plane across the current facing, 90 degrees from yaw, so the tear
        // is seen side-on as the mob moves.
        double yaw = Math.toRadians(m_146908_() + 90.0);
        double dirX = Mth.m_14089_((float) yaw);
        double dirZ = Mth.m_14031_((float) yaw);
        double centerY = y + 1.35;
        double radiusWide = big ? 0.72 : 0.45;
        double radiusTall = big ? 1.60 : 1.0;
        int ringPoints = big ? 26 : 10;
        for (int i = 0; i < ringPoints; i++) {
            double angle = (i / (double) ringPoints) * Math.PI * 2.0
                    + (f_19796_.m_188500_() - 0.5) * 0.24;
            double wob = 0.9 + f_19796_.m_188500_() * 0.2;
            double reach = Math.cos(angle) * radiusWide * wob;
            double px = x + dirX * reach;
            double py = centerY + Math.sin(angle) * radiusTall * wob;
            double pz = z + dirZ * reach;
            // Over every four points the ring uses two blood, one dark and one hot particle.
            ParticleOptions kind = switch (i % 4) {
                case 0 -> blood;
                case 1 -> pitch;
                case 2 -> blood;
                default -> hot;
            };
            sl.m_8767_(kind, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
        }
        // Bright crown around the tear.
        sl.m_8767_(ParticleTypes.f_123755_, x, centerY, z, big ? 8 : 2,
                0.42, 1.15, 0.42, 0.012);
        sl.m_8767_(ParticleTypes.f_123762_, x, centerY, z, big ? 6 : 2,
                0.50, 1.25, 0.50, 0.010);
        sl.m_8767_(ParticleTypes.f_123746_, x, centerY, z, big ? 5 : 2,
                0.40, 1.20, 0.40, 0.020);
        sl.m_8767_(ParticleTypes.f_123784_, x, centerY, z, big ? 7 : 3,
                0.55, 1.30, 0.55, 0.010);
        sl.m_8767_(ParticleTypes.f_123756_, x, centerY, z, big ? 3 : 1,
                0.50, 1.00, 0.50, 0.0);
    }

    private void tickRangedDodge() {
        // While the cooldown runs no scan happens at all; the tick that brings it to zero still
        // returns early.
        if (dodgeBlinkCooldown > 0) {
            dodgeBlinkCooldown--;
            return;
        }
        // Scan for threats every other tick.
        if ((f_19797_ & 1) != 0) return;
        if (!m_6084_() || isFinalTransition() || isActionBusy()) return;
        Projectile threat = findIncomingProjectile();
        if (threat == null) return;
        dodgeBlinkFrom(threat);
    }

    private Projectile findIncomingProjectile() {
        if (!(m_9236_() instanceof ServerLevel sl)) return null;
        AABB box = m_20191_().m_82377_(18.0, 10.799999999999999, 18.0);
        List<Entity> nearby = sl.m_6249_(this, box,
                e -> e != this && !(e instanceof PhantomShell) && e.m_6084_());
        double chestY = m_20186_() + m_20206_() * 0.5;
        for (Entity e : nearby) {
            if (!(e instanceof Projectile proj)) continue;
            Vec3 vel = proj.m_20184_();
            // Squared speed under 0.09 means less than 0.3 blocks per tick; slow or resting
            // projectiles are ignored.
            if (vel.m_82556_() < 0.09) continue;
            Entity owner = proj.m_19749_();
            // Own shots and ownerless projectiles never trigger a dodge.
            if (owner == this || owner == null) continue;
            // Trace the projectile 14 ticks ahead; a path passing near the chest counts as a threat.
            double px = proj.m_20185_();
            double py = proj.m_20186_();
            double pz = proj.m_20189_();
            double vx = vel.f_82479_;
            double vy = vel.f_82480_;
            double vz = vel.f_82481_;
            for (int k = 0; k < 14; k++) {
                // Each step applies 0.99 drag to all axes and 0.05 downward pull, a fixed
                // ballistic guess that can misjudge projectiles using other physics.
                vx *= 0.99;
                vz *= 0.99;
                vy = vy * 0.99 - 0.05;
                px += vx;
                py += vy;
                pz += vz;
                double dx = px - m_20185_();
                double dy = py - chestY;
                double dz = pz - m_20189_();
                // 2.89 is 1.7 squared, so a predicted position within 1.7 blocks of the chest
                // counts as incoming.
                if (dx * dx + dy * dy + dz * dz < 2.8899999999999997) return proj;
            }
        }
        return null;
    }

    /** Blink sideways-diagonally off the projectile's flight line. */
    private void dodgeBlinkFrom(Projectile threat) {
        double ox = m_20185_();
        double oy = m_20186_();
        double oz = m_20189_();

        double dx = m_20185_() - threat.m_20185_();
        double dz = m_20189_() - threat.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        // If the projectile sits on the same column, the away direction defaults to +X to avoid
        // dividing by zero.
        if (len < 1.0e-4) {
            dx = 1.0;
            dz = 0.0;
            len = 1.0;
        }
        dx /= len;
        dz /= len;

        double dist = 4.5 + f_19796_.m_188500_() * 4.0;
        boolean stepped = false;
        for (int attempt = 0; attempt < 8 && !stepped; attempt++) {
            // Attempts alternate left and right of the flight line, each with a random lateral
            // factor of 0.55 to 1.45 plus a 0.35 component pushed further away.
            double side = (attempt % 2 == 0 ? 1.0 : -1.0) * (0.55 + f_19796_.m_188500_() * 0.9);
            double px = m_20185_() + (-dz * side + dx * 0.35) * dist;
            double pz = m_20189_() + (dx * side + dz * 0.35) * dist;
            // Height varies by -1, 0 or +1 and is clamped to stay one block above the world floor
            // and three below the build limit.
            double py = Mth.m_14008_(m_20186_() + f_19796_.m_188503_(3) - 1.0,
                    m_9236_().m_141937_() + 1.0, m_9236_().m_151558_() - 3.0);
            stepped = tryBlinkTo(px, py, pz);
        }
        // Falls back to a random blink when all eight directed spots fail.
        if (!stepped) stepped = blinkRandom(10.0);
        if (!stepped) {
            // A failed dodge retries after only 6 ticks; a successful one waits 14 to 21 ticks.
            dodgeBlinkCooldown = 6;
            return;
        }
        dodgeBlinkCooldown = 14 + f_19796_.m_188503_(8);
        if (isSecondForm()) beginPhantomPose();
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123789_, ox, oy + 1.0, oz, 14, 0.35, 0.7, 0.35, 0.04);
            sl.m_8767_(CRIMSON_DUST, ox, oy + 1.2, oz, 6, 0.3, 0.6, 0.3, 0.0);
        }
    }

    private void beginParry(LivingEntity attacker) {
        // Parrying starts a 70-tick cooldown and resets the guard clock and any pending flurry.
        parryCooldown = 70;
        guardTicks = 0;
        this.parryAttacker = attacker;
        this.flurryStrikesLeft = 0;
        m_21573_().m_26573_();
        Vec3 mv = m_20184_();
        // Horizontal speed drops to 15% so the mob stops in place while keeping its vertical
        // motion.
        m_20334_(mv.f_82479_ * 0.15, mv.f_82480_, mv.f_82481_ * 0.15);
        faceEntityInstant(attacker);
        m_5496_(SoundEvents.f_12346_, 1.2F, 0.8F);
        m_5496_(SoundEvents.f_11668_, 0.45F, 1.85F);
        m_21011_(InteractionHand.MAIN_HAND, false);
        emitParrySparks();

        // The attacker is pushed 0.62 horizontally away from the mob and 0.30 upward; if they
        // share a column only the upward push applies.
        Vec3 away = attacker.m_20182_().m_82546_(this.m_20182_());
        double len = Math.sqrt(away.f_82479_ * away.f_82479_ + away.f_82481_ * away.f_82481_);
        if (len > 1.0e-4) {
            attacker.m_20256_(attacker.m_20184_().m_82520_(
                    away.f_82479_ / len * 0.62, 0.30, away.f_82481_ / len * 0.62));
        } else {
            attacker.m_20256_(attacker.m_20184_().m_82520_(0.0, 0.30, 0.0));
        }

        setCombatPhase(Phase.GUARD);
    }

    /** Sparks on even game ticks. */
    private void emitInvulnSparks() {
        // Uses world game time rather than the entity tick counter, so all such mobs spark on the
        // same ticks.
        if (!(m_9236_() instanceof ServerLevel sl) || m_9236_().m_46467_() % 2 != 0) return;
        sl.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 1.1, m_20189_(), 6, 0.5, 0.9, 0.5, 0.02);
        sl.m_8767_(ParticleTypes.f_123746_, m_20185_(), m_20186_() + 0.7, m_20189_(), 2, 0.4, 0.6, 0.4, 0.01);
    }

    /** Amber parry sparks just in front of the berserker. */
    private void emitParrySparks() {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        Vec3 look = m_20154_();
        double px = m_20185_() + look.f_82479_ * 0.8;
        double py = m_20186_() + 1.3;
        double pz = m_20189_() + look.f_82481_ * 0.8;
        sl.m_8767_(new DustParticleOptions(new Vector3f(1.0F, 0.72F, 0.25F), 1.6F),
                px, py, pz, 18, 0.22, 0.28, 0.22, 0.55);
        sl.m_8767_(ParticleTypes.f_175830_, px, py, pz, 14, 0.30, 0.35, 0.30, 0.20);
        sl.m_8767_(ParticleTypes.f_123766_, px, py, pz, 6, 0.25, 0.30, 0.25, 0.0);
        sl.m_8767_(ParticleTypes.f_123760_, px, py, pz, 16, 0.35, 0.50, 0.35, 0.08);
    }

    private void tickParryGuard() {
        guardTicks++;
        lockInPlace();
        if (parryAttacker != null && parryAttacker.m_6084_()) {
            faceEntitySafe(parryAttacker);
        }
        // The counter fires exactly on guard tick 8 and only if the attacker is still alive,
        // present and within 5 blocks.
        if (guardTicks == 8 && parryAttacker != null && parryAttacker.m_6084_()
                && !parryAttacker.m_213877_() && m_20270_(parryAttacker) <= 5.0) {
            m_5496_(SoundEvents.f_12317_, 0.9F, 1.5F);
            if (isSecondForm()) {
                launchPhantomStrike(parryAttacker);
            } else {
                // Counter-thrust.
                f_19804_.m_135381_(DATA_ATTACK_STYLE, AttackStyle.THRUST.ordinal());
                performSwordStrike(parryAttacker);
                // If the strike changed the phase, the guard is over and the rest of this tick is
                // skipped.
                if (combatPhase() != Phase.GUARD) {
                    parryAttacker = null;
                    return;
                }
            }
        }
        // Guard sparks appear before the counter on even ticks only.
        if (guardTicks < 8 && (f_19797_ & 1) == 0
                && m_9236_() instanceof ServerLevel sl) {
            Vec3 look = m_20154_();
            sl.m_8767_(ParticleTypes.f_123789_, m_20185_() + look.f_82479_ * 0.75,
                    m_20186_() + 1.25, m_20189_() + look.f_82481_ * 0.75, 2, 0.15, 0.3, 0.15, 0.02);
        }
        if (guardTicks >= Phase.GUARD.duration) {
            parryAttacker = null;
            setCombatPhase(Phase.IDLE);
        }
    }

    protected SoundEvent m_7515_() { return SoundEvents.f_12554_; }
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12557_; }
    protected SoundEvent m_5592_() { return SoundEvents.f_12556_; }
    public int m_213860_() { return 150; }
    public boolean m_8023_() { return true; }
    /**
     * Never despawns by distance from players.
     */
    public boolean m_6785_(double distanceToClosestPlayer) { return false; }

    private void lockInPlace() {
        m_21573_().m_26573_();
        // Horizontal motion is damped only on the ground, so airborne knockback or falling
        // continues.
        if (m_20096_()) {
            Vec3 motion = m_20184_();
            m_20334_(motion.f_82479_ * 0.1, motion.f_82480_, motion.f_82481_ * 0.1);
        }
    }

    // ---------------------------------------------------------------------
    //  Goals
    // ---------------------------------------------------------------------

    static class WeaponTransitionGoal extends Goal {
        private final BlinkBerserker mob;
        private int ticks;
        private Phase lastFinalPhase = Phase.IDLE;

        WeaponTransitionGoal(BlinkBerserker mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return mob.isWeaponTransition() && mob.m_6084_();
        }

        @Override
        public boolean m_8045_() {
            return mob.isWeaponTransition() && mob.m_6084_();
        }

        @Override
        public void m_8056_() {
            ticks = 0;
            mob.lockInPlace();
        }

        @Override
        public boolean m_183429_() { return true; }

        @Override
        public void m_8037_() {
            mob.lockInPlace();
            Phase phase = mob.combatPhase();
            // During the final transition the step counter restarts on every phase change.
            if (mob.isFinalTransition()) {
                if (phase != lastFinalPhase) {
                    ticks = 0;
                    lastFinalPhase = phase;
                }
                mob.finalTransitionStep(phase, ++ticks);
                return;
            }
            // Resetting here lets a later final transition that starts in IDLE still be noticed.
            lastFinalPhase = Phase.IDLE;
            // Outside the final transition the mob looks straight up during the weapon reveal.
            mob.m_21563_().m_24950_(mob.m_20185_(),
                    mob.m_20186_() + 6.0, mob.m_20189_(), 20.0F, 20.0F);
            if (phase == Phase.HOLD_HEAD) {
                if (++ticks >= Phase.HOLD_HEAD.duration) {
                    ticks = 0;
                    mob.beginSummon();
                }
            } else if (phase == Phase.SUMMON) {
                if (++ticks >= Phase.SUMMON.duration) {
                    ticks = 0;
                    mob.revealWeapon();
                }
            } else {
                ticks = 0;
            }
        }

        @Override
        public void m_8041_() {
            // If the goal stops before the reveal finished equipping, any weapon above WOOD is put
            // in the empty main hand; NONE and WOOD are left as they are.
            if (mob.weapon() != Weapon.NONE && mob.weapon() != Weapon.WOOD
                    && mob.m_21205_().m_41619_() && mob.m_6084_()) {
                mob.equipWeaponSafe();
            }
        }
    }

    void equipWeaponSafe() { equipWeapon(weapon()); }

    /** Occasional idle drink while grounded with no target. */
    static class IdleDrinkGoal extends Goal {
        private final BlinkBerserker mob;
        private int ticks;

        IdleDrinkGoal(BlinkBerserker mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return mob.combatPhase() == Phase.IDLE
                    && mob.m_5448_() == null
                    && !mob.isVoidEcho()
                    && mob.m_20096_()
                    && mob.m_21573_().m_26571_()
                    && mob.berserkerRandom().m_188503_(300) == 0;
        }

        @Override
        public boolean m_8045_() {
            return mob.combatPhase() == Phase.DRINK && mob.m_6084_();
        }

        @Override
        public void m_8056_() {
            ticks = 0;
            mob.lockInPlace();
            mob.setCombatPhase(Phase.DRINK);
        }

        @Override
        public boolean m_183429_() { return true; }

        @Override
        public void m_8037_() {
            mob.lockInPlace();
            ticks++;
            mob.drinkBeat(ticks);
            if (ticks >= Phase.DRINK.duration) {
                ticks = 0;
                mob.setCombatPhase(Phase.IDLE);
            }
        }

        @Override
        public void m_8041_() {
            // Stopping early returns the mob to IDLE so it is not left in the DRINK phase.
            if (mob.combatPhase() == Phase.DRINK) mob.setCombatPhase(Phase.IDLE);
        }
    }
}
