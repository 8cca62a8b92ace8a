package cn.ixvemex.generated.stasisward;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Server-side behaviour for the three staff modes:
 * <ul>
 *   <li>Mode 1 (core): locks a target within 32 blocks via look and launches
 *       a {@link StasisCoreEntity}; the impact binds the target for 20 s and
 *       deals 100 true damage.</li>
 *   <li>Mode 2 (laser): while held, drains one energy per tick from the staff
 *       and deals periodic true damage to the locked target.</li>
 *   <li>Mode 3 (ward): spends energy to place a {@link StasisWardEntity} at
 *       the player's position for a fixed lifespan.</li>
 * </ul>
 */
public final class StasisStaffService {

    /**
     * Static utility holder; it is never instantiated.
     */
    private StasisStaffService() {}

    /** NBT keys stored on entities that are currently bound by the staff. */
    public static final String TAG_BIND_UNTIL = "bss_bind_until";
    public static final String TAG_BIND_ANCHOR_X = "bss_bind_ax";
    public static final String TAG_BIND_ANCHOR_Y = "bss_bind_ay";
    public static final String TAG_BIND_ANCHOR_Z = "bss_bind_az";

    /** NBT keys that store the staff's lock-on target reference. */
    public static final String TAG_LOCK_ID = "bss_lock_id";
    public static final String TAG_LOCK_UNTIL = "bss_lock_until";

    /** 20 s freeze applied by the core. */
    public static final int BIND_TICKS = 400;
    /** Maximum lock-on distance for core and laser. */
    public static final int LOCK_RANGE = 32;
    /** How long a lock persists without being refreshed. */
    public static final int LOCK_HOLD_TICKS = 80;

    /** Laser constants. */
    public static final int LASER_DAMAGE_INTERVAL = 10;
    public static final float LASER_DAMAGE = 2.0F; // 1 heart

    /** Core impact damage. */
    public static final float CORE_DAMAGE = 100.0F;

    public static void cast(ServerLevel level, Player player, ItemStack stack, InteractionHand hand) {
        int mode = StasisStaffItem.modeOf(stack);
        switch (mode) {
            case 1 -> fireCore(level, player, stack);
            case 3 -> spawnWard(level, player, stack);
            case 2 -> {
                // Laser fires continuously through tickUse; no instant cast.
            }
            default -> {}
        }
    }

    /**
     * Called for every elapsed charge tick: refreshes the core lock, signals a
     * full charge with sounds, and draws a shrinking particle spiral at the
     * player's eyes.
     */
    public static void tickCharge(ServerLevel level, Player player, ItemStack stack, int elapsed) {
        int mode = StasisStaffItem.modeOf(stack);
        if (mode == 1) lockTarget(level, player, stack, true);
        int max = StasisStaffItem.chargeTicks(stack);
        // Signal a full charge.
        if (elapsed == max) {
            float pitch = (mode == 3) ? 0.8F : 1.4F;
            // Both full-charge sounds play exactly once, on the tick where elapsed equals the
            // charge length, and before the every-third-tick particle gate below.
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_276532_, SoundSource.PLAYERS, 0.9F, pitch);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.45F, mode == 3 ? 0.6F : 0.9F);
        }
        // Spiral particles are spawned only every third tick to keep the particle count low.
        if (elapsed % 3 != 0) return;
        double theta = elapsed * (mode == 3 ? 0.32 : 0.45);
        // The radius shrinks linearly from 0.8 at elapsed 0 to 0.15 at full charge, and stays at
        // 0.15 afterwards because of the min clamp. For example, at half charge it is 0.65 * 0.5 +
        // 0.15 = 0.475.
        double turningRadius = 0.65 * (1.0 - Math.min(1.0, (double) elapsed / max)) + 0.15;
        Vec3 eye = player.m_146892_();
        // The particle type switches once elapsed passes the full charge length, so over-holding
        // is visible.
        level.m_8767_(
                elapsed <= max ? ParticleTypes.f_123789_ : ParticleTypes.f_123810_,
                eye.f_82479_ + Math.cos(theta) * turningRadius,
                eye.f_82480_ - 0.2,
                eye.f_82481_ + Math.sin(theta) * turningRadius,
                3, 0.04, 0.08, 0.04, 0.01);
    }

    /** Per-tick handler for the laser mode while the staff is held. */
    public static void tickUse(ServerLevel level, Player player, ItemStack stack) {
        if (StasisStaffItem.modeOf(stack) != 2) return;
        // Passing false lets an unexpired cached lock be reused instead of re-scanning every tick.
        LivingEntity lock = lockTarget(level, player, stack, false);
        // Losing the target ends the use, so energy is never drained without a living target.
        if (lock == null || !lock.m_6084_()) {
            player.m_5810_();
            return;
        }
        // Drain staff energy while the button is held.
        int energy = StasisStaffItem.energyOf(stack);
        // Energy is checked before draining so it can never go below zero.
        if (energy < 1) {
            player.m_5661_(Component.m_237115_("message.stasis_ward.staff_no_energy"), true);
            player.m_5810_();
            return;
        }
        // Energy drains every tick, but damage lands only every 10 ticks of the player's own tick
        // counter. At 20 ticks per second that is 20 energy for 4 damage.
        StasisStaffItem.setEnergy(stack, energy - 1);
        if (player.f_19797_ % LASER_DAMAGE_INTERVAL == 0) {
            trueDamage(level, lock, LASER_DAMAGE);
            level.m_6263_(null, lock.m_20185_(), lock.m_20186_(), lock.m_20189_(), SoundEvents.f_11823_, SoundSource.PLAYERS, 0.35F, 1.45F + level.f_46441_.m_188501_() * 0.25F);
        }
        if (player.f_19797_ % 20 == 0) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_276532_, SoundSource.PLAYERS, 0.35F, 0.6F);
        }
        Vec3 look = lock.m_20191_().m_82399_();
        DustParticleOptions beam = new DustParticleOptions(new Vector3f(0.72F, 0.55F, 1.0F), 1.2F);
        level.m_8767_(beam, look.f_82479_, look.f_82480_, look.f_82481_, 4, 0.2, 0.3, 0.2, 0.0);
    }

    private static void fireCore(ServerLevel level, Player player, ItemStack stack) {
        // The cooldown is checked first, so a cast during cooldown shows no message and spends
        // nothing.
        if (player.m_36335_().m_41519_(stack.m_41720_())) return;
        if (StasisStaffItem.energyOf(stack) < 40) {
            player.m_5661_(Component.m_237115_("message.stasis_ward.staff_no_energy"), true);
            return;
        }
        // The target is resolved before energy is taken, so a cast with no target costs nothing.
        LivingEntity lock = lockTarget(level, player, stack, true);
        if (lock == null) {
            player.m_5661_(Component.m_237115_("message.stasis_ward.staff_no_target"), true);
            return;
        }
        // The core costs 40 energy and puts the item on a 100-tick (5 s) cooldown.
        StasisStaffItem.setEnergy(stack, StasisStaffItem.energyOf(stack) - 40);
        player.m_36335_().m_41524_(stack.m_41720_(), 100);
        StasisCoreEntity.launch(level, player, lock);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 1.0F, 0.9F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11859_, SoundSource.PLAYERS, 0.55F, 1.45F);
        level.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 1.4, player.m_20189_(), 18, 0.4, 0.5, 0.4, 0.04);
    }

    private static void spawnWard(ServerLevel level, Player player, ItemStack stack) {
        // A ward costs 150 energy and has no item cooldown.
        if (StasisStaffItem.energyOf(stack) < 150) {
            player.m_5661_(Component.m_237115_("message.stasis_ward.staff_no_energy"), true);
            return;
        }
        StasisStaffItem.setEnergy(stack, StasisStaffItem.energyOf(stack) - 150);
        BlockPos origin = player.m_20183_();
        StasisWardEntity ward = new StasisWardEntity(GeneratedMod.STASIS_WARD.get(), level);
        // The ward's end time is an absolute game time, 1200 ticks (60 s) from now.
        ward.configure(origin, level.m_46467_() + 1200L);
        level.m_7967_(ward);
        AABB box = ward.bounds();
        Vec3 c = box.m_82399_();
        // Deploy fanfare.
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0F, 1.15F);
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11868_, SoundSource.PLAYERS, 0.9F, 0.8F);
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11767_, SoundSource.PLAYERS, 0.8F, 0.7F);
        level.m_8767_(ParticleTypes.f_123810_, c.f_82479_, box.f_82292_, c.f_82481_, 40, 1.2, 0.4, 1.2, 0.04);
        level.m_8767_(ParticleTypes.f_123789_, c.f_82479_, box.f_82289_ + 0.2, c.f_82481_, 30, 1.6, 0.1, 1.6, 0.02);
    }

    /** Returns the locked target, re-picking it from the player's view when needed; null if there is none. */
    public static LivingEntity lockTarget(ServerLevel level, Player player, ItemStack stack, boolean force) {
        CompoundTag tag = stack.m_41784_();
        long now = level.m_46467_();
        // A cached lock is reused only when not forced and not yet expired. It must also still be
        // alive, not a player, within LOCK_RANGE (compared squared: 32 * 32 = 1024) and in line of
        // sight.
        if (!force && tag.m_128441_(TAG_LOCK_ID) && tag.m_128454_(TAG_LOCK_UNTIL) >= now) {
            Entity cached = level.m_6815_(tag.m_128451_(TAG_LOCK_ID));
            if (cached instanceof LivingEntity le && le.m_6084_() && !(le instanceof Player) && player.m_20280_(le) <= LOCK_RANGE * LOCK_RANGE && player.m_142582_(le)) {
                markLock(le, now);
                return le;
            }
        }
        // Re-scan the cone.
        LivingEntity nearest = pickLookTarget(level, player, LOCK_RANGE);
        // Clearing the keys stops a stale entity ID from being retried on later calls.
        if (nearest == null) {
            tag.m_128473_(TAG_LOCK_ID);
            tag.m_128473_(TAG_LOCK_UNTIL);
            return null;
        }
        // The stored ID is the runtime entity ID, so it only resolves in this level while the
        // entity is loaded.
        tag.m_128405_(TAG_LOCK_ID, nearest.m_19879_());
        // Each successful re-pick pushes the expiry LOCK_HOLD_TICKS (80) ticks ahead.
        tag.m_128356_(TAG_LOCK_UNTIL, now + LOCK_HOLD_TICKS);
        markLock(nearest, now);
        return nearest;
    }

    /**
     * Mark a target as "locked" by writing a glow flag (only when not already glowing) and bumping the lock timer.
     */
    private static void markLock(LivingEntity target, long now) {
        // This writes to the target's own data; tickLockGlow clears it once expired.
        CompoundTag tag = target.getPersistentData();
        tag.m_128356_(TAG_LOCK_UNTIL, now + LOCK_HOLD_TICKS);
        // The flag is set only when this code turned the glow on. That way a glow from any other
        // source is never switched off on expiry.
        if (!target.m_146886_()) {
            tag.m_128379_("bss_lock_set_glow", true);
            target.m_146915_(true);
        }
    }

    /** Cone-of-sight scan in front of the player's eyes. */
    public static LivingEntity pickLookTarget(Level level, Player player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F);
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        // The search box is the player's box swept along the look vector over the full range, then
        // grown by 1.5 on every side.
        AABB box = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.5);
        EntityHitResult ray = ProjectileUtil.m_150175_(level, player, eye, end, box,
                e -> e instanceof LivingEntity le && le.m_6084_() && !(le instanceof Player) && player.m_142582_(le), 0.4F);
        // A precise ray hit wins; the cone scan runs only when the ray finds nothing.
        if (ray != null && ray.m_82443_() instanceof LivingEntity le) return le;
        // Cone fallback: scan for a target within about 23° of the look vector.
        LivingEntity best = null;
        // The threshold starts at about cos 23°, and each match raises it. The winner is the
        // entity closest to the view centre, not the nearest by distance. The comparison is
        // strict, so on a tie the first entity found is kept.
        double bestDot = 0.92; // cos(~23°)
        for (LivingEntity le : level.m_6443_(LivingEntity.class, box, e -> e.m_6084_() && !(e instanceof Player) && player.m_142582_(e))) {
            // The direction is normalised so that the dot product equals the cosine of the angle.
            Vec3 toLe = le.m_20191_().m_82399_().m_82546_(eye).m_82541_();
            double dot = toLe.m_82526_(look);
            if (dot > bestDot) {
                bestDot = dot;
                best = le;
            }
        }
        return best;
    }

    public static EntityHitResult entityAlongPath(Level level, Entity shooter, Vec3 from, Vec3 to, Predicate<Entity> filter) {
        AABB box = shooter.m_20191_().m_82369_(to.m_82546_(from)).m_82400_(0.6);
        return ProjectileUtil.m_150175_(level, shooter, from, to, box, filter, 0.4F);
    }

    /** Core impact: binds the target, applies status effects, deals true damage and marks survivors with a sigil. */
    public static void applyCoreHit(ServerLevel level, LivingEntity target) {
        long until = level.m_46467_() + BIND_TICKS;
        bind(target, until);
        // Both effects last BIND_TICKS, matching the bind length.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, BIND_TICKS, 0));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, BIND_TICKS, 0));
        // This flag drives the soul particles in tickBound and is cleared on release.
        target.getPersistentData().m_128379_("bss_core_souls", true);
        // Damage is applied after binding, so the sigil below appears only when the target
        // survives 100 true damage.
        trueDamage(level, target, CORE_DAMAGE);
        if (target.m_6084_()) {
            StasisSigilEntity sigil = new StasisSigilEntity(GeneratedMod.STASIS_SIGIL.get(), level);
            // The sigil radius is clamped to 0.7–1.8. For example, width 0.6 and height 1.95 give
            // max(0.6, 0.936) = 0.936.
            float radius = Mth.m_14036_(Math.max(target.m_20205_(), target.m_20206_() * 0.48F), 0.7F, 1.8F);
            sigil.configure(radius, until);
            // Hover the sigil just above the target's head.
            sigil.m_6034_(target.m_20185_(), target.m_20186_() + target.m_20206_() + 0.35, target.m_20189_());
            level.m_7967_(sigil);
        }
        Vec3 c = target.m_20191_().m_82399_();
        DustParticleOptions burst = new DustParticleOptions(new Vector3f(0.62F, 0.4F, 0.95F), 1.4F);
        level.m_8767_(burst, c.f_82479_, c.f_82480_, c.f_82481_, 18, 0.4, 0.5, 0.4, 0.0);
        level.m_8767_(ParticleTypes.f_123746_, c.f_82479_, c.f_82480_, c.f_82481_, 28, target.m_20205_() * 0.45,
                target.m_20206_() * 0.45, target.m_20205_() * 0.45, 0.035);
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11823_, SoundSource.PLAYERS, 0.9F, 0.7F);
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12404_, SoundSource.PLAYERS, 0.7F, 0.8F);
    }

    /** Damage bypassing armour by writing HP directly. */
    public static void trueDamage(ServerLevel level, LivingEntity le, float amount) {
        if (!le.m_6084_() || amount <= 0.0F) return;
        // The comparison is strict: damage equal to the current health sets it to zero and runs
        // death handling.
        if (le.m_21223_() > amount) {
            le.m_21153_(le.m_21223_() - amount);
        } else {
            le.m_21153_(0.0F);
            le.m_6667_(level.m_269111_().m_269425_());
        }
    }

    /**
     * Bind a target in place until game time {@code until} and pin its position each tick via {@link #tickBound}.
     */
    public static void bind(LivingEntity target, long until) {
        CompoundTag tag = target.getPersistentData();
        tag.m_128356_(TAG_BIND_UNTIL, until);
        tag.m_128347_(TAG_BIND_ANCHOR_X, target.m_20185_());
        tag.m_128347_(TAG_BIND_ANCHOR_Y, target.m_20186_());
        tag.m_128347_(TAG_BIND_ANCHOR_Z, target.m_20189_());
        // Promote to a glowing outline for legibility; a lock-flag silently upgrades.
        if (!target.m_146886_()) {
            tag.m_128379_("bss_bind_set_glow", true);
            target.m_146915_(true);
        } else if (tag.m_128471_("bss_lock_set_glow")) {
            tag.m_128473_("bss_lock_set_glow");
            tag.m_128473_(TAG_LOCK_UNTIL);
            tag.m_128379_("bss_bind_set_glow", true);
        }
        // Mob AI is disabled and its target cleared; tickBound repeats this every tick.
        if (target instanceof Mob mob) {
            mob.m_21557_(true);
            mob.m_6710_(null);
        }
        // Zeroing velocity and fall distance stops a frozen entity from building up fall damage.
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0F;
    }

    public static void unbind(LivingEntity target) {
        CompoundTag tag = target.getPersistentData();
        long until = tag.m_128454_(TAG_BIND_UNTIL);
        // A missing key reads as 0, so entities that were never bound return here.
        if (until <= 0) return;
        tag.m_128473_(TAG_BIND_UNTIL);
        tag.m_128473_(TAG_BIND_ANCHOR_X);
        tag.m_128473_(TAG_BIND_ANCHOR_Y);
        tag.m_128473_(TAG_BIND_ANCHOR_Z);
        tag.m_128473_("bss_core_souls");
        // The glow is removed only if the bind was what turned it on.
        if (tag.m_128471_("bss_bind_set_glow")) {
            target.m_146915_(false);
        }
        tag.m_128473_("bss_bind_set_glow");
        // While the "bss_field" key is present, AI stays disabled after release.
        if (target instanceof Mob mob && !tag.m_128441_("bss_field")) {
            mob.m_21557_(false);
        }
    }

    /** Pins a bound entity to its anchor each tick and releases it once the bind expires. */
    public static void tickBound(LivingEntity living, long gameTime) {
        CompoundTag tag = living.getPersistentData();
        long until = tag.m_128454_(TAG_BIND_UNTIL);
        if (until <= 0) return;
        // This release path repeats unbind; the two must be kept in step.
        if (until <= gameTime) {
            tag.m_128473_(TAG_BIND_UNTIL);
            tag.m_128473_(TAG_BIND_ANCHOR_X);
            tag.m_128473_(TAG_BIND_ANCHOR_Y);
            tag.m_128473_(TAG_BIND_ANCHOR_Z);
            tag.m_128473_("bss_core_souls");
            if (tag.m_128471_("bss_bind_set_glow")) {
                living.m_146915_(false);
            }
            tag.m_128473_("bss_bind_set_glow");
            if (living instanceof Mob mob && !tag.m_128441_("bss_field")) {
                mob.m_21557_(false);
            }
            return;
        }
        // Soul particles appear every 10 game ticks, and only on core-bound entities.
        if (tag.m_128471_("bss_core_souls")
                && gameTime % 10L == 0L
                && living.m_9236_() instanceof ServerLevel sl) {
            Vec3 c = living.m_20191_().m_82399_();
            sl.m_8767_(ParticleTypes.f_123746_, c.f_82479_, c.f_82480_, c.f_82481_, 3, living.m_20205_() * 0.4,
                    living.m_20206_() * 0.4, living.m_20205_() * 0.4, 0.025);
        }
        // The anchor, zero velocity and disabled AI are reapplied every tick, because the entity
        // may have been moved or its AI re-enabled since the last tick.
        living.m_20256_(Vec3.f_82478_);
        living.f_19789_ = 0.0F;
        living.m_6034_(tag.m_128459_(TAG_BIND_ANCHOR_X), tag.m_128459_(TAG_BIND_ANCHOR_Y), tag.m_128459_(TAG_BIND_ANCHOR_Z));
        if (living instanceof Mob mob) {
            mob.m_21557_(true);
            mob.m_6710_(null);
        }
    }

    /** Garbage-collect the lock-on glow when a lock has gone stale. */
    public static void tickLockGlow(LivingEntity living, long gameTime) {
        CompoundTag tag = living.getPersistentData();
        // A missing key reads as 0, so only entities that were locked are processed.
        if (tag.m_128454_(TAG_LOCK_UNTIL) <= 0) return;
        if (tag.m_128454_(TAG_LOCK_UNTIL) <= gameTime) {
            tag.m_128473_(TAG_LOCK_UNTIL);
            if (tag.m_128471_("bss_lock_set_glow")) living.m_146915_(false);
            tag.m_128473_("bss_lock_set_glow");
        }
    }

    // ---------------------------------------------------------------------
    // Spatial helpers shared by the staff and the ward entity.
    // ---------------------------------------------------------------------

    /** True iff {@code point} sits inside the ward's region. */
    public static boolean wardContains(StasisWardEntity ward, Vec3 point) {
        AABB b = ward.bounds();
        if (ward.shape() == 1) {
            return StasisGeometry.containsBox(b, point.f_82479_, point.f_82480_, point.f_82481_);
        }
        return StasisGeometry.contains(b, point.f_82479_, point.f_82480_, point.f_82481_);
    }

    /** True iff the given body bound overlaps the ward region. */
    public static boolean wardOverlaps(StasisWardEntity ward, AABB body) {
        AABB b = ward.bounds();
        if (ward.shape() == 1) {
            return StasisGeometry.overlapsBox(b, body);
        }
        return StasisGeometry.overlaps(b, body);
    }

    /** Hit-test helper that dispatches to the right geometry for the ward shape. */
    public static Vec3 interceptWard(StasisWardEntity ward, Vec3 from, Vec3 to) {
        AABB b = ward.bounds();
        if (ward.shape() == 1) {
            return StasisGeometry.interceptBox(b, from, to);
        }
        return StasisGeometry.intercept(b, from, to);
    }

    /** NBT keys for a projectile's launch point and its owner's position at launch. */
    public static final String TAG_LAUNCH_X = "bss_launch_x";
    public static final String TAG_LAUNCH_Y = "bss_launch_y";
    public static final String TAG_LAUNCH_Z = "bss_launch_z";
    public static final String TAG_OWNER_LAUNCH_X = "bss_olaunch_x";
    public static final String TAG_OWNER_LAUNCH_Y = "bss_olaunch_y";
    public static final String TAG_OWNER_LAUNCH_Z = "bss_olaunch_z";

    /** Records where a projectile (and its owner) was on first sight; later calls keep the first record. */
    public static void rememberLaunchOrigin(Projectile projectile) {
        CompoundTag fp = projectile.getPersistentData();
        if (fp.m_128441_(TAG_LAUNCH_X)) return;
        Vec3 pos = projectile.m_20182_();
        fp.m_128347_(TAG_LAUNCH_X, pos.f_82479_);
        fp.m_128347_(TAG_LAUNCH_Y, pos.f_82480_);
        fp.m_128347_(TAG_LAUNCH_Z, pos.f_82481_);
        Entity owner = projectile.m_19749_();
        if (owner != null) {
            Vec3 op = owner.m_20182_();
            fp.m_128347_(TAG_OWNER_LAUNCH_X, op.f_82479_);
            fp.m_128347_(TAG_OWNER_LAUNCH_Y, op.f_82480_);
            fp.m_128347_(TAG_OWNER_LAUNCH_Z, op.f_82481_);
        }
    }

    /**
     * <p><b>Ward one-way rule.</b></p>
     * <ul>
     *   <li>A projectile launched inside the ward (or whose owner stood inside
     *       at launch) may pass the ward's boundary; the per-ward exit flag is
     *       latched so later checks against this ward pass too.</li>
     *   <li>A projectile launched outside the ward is refused, so it is
     *       dissolved when its path crosses the boundary.</li>
     *   <li>Without a recorded launch point, the decision is made once from
     *       the projectile's current and previous positions.</li>
     * </ul>
     */
    public static boolean projectileMayExit(StasisWardEntity ward, Projectile projectile, Vec3 from) {
        // Keys include the ward's UUID, so one projectile holds separate decisions for each ward
        // it meets.
        String exitTag = "bss_exit_" + ward.m_20148_();
        CompoundTag fp = projectile.getPersistentData();

        // Once allowed out of this ward, the projectile stays allowed.
        if (fp.m_128471_(exitTag)) {
            return true;
        }

        // With a launch record, the check is re-run on each call until it is allowed. The decision
        // key written here only affects the branch below.
        if (fp.m_128441_(TAG_LAUNCH_X)) {
            Vec3 launch = new Vec3(fp.m_128459_(TAG_LAUNCH_X), fp.m_128459_(TAG_LAUNCH_Y), fp.m_128459_(TAG_LAUNCH_Z));
            boolean allowed = wardContains(ward, launch);
            // Fall back to where the owner stood at launch.
            if (!allowed && fp.m_128441_(TAG_OWNER_LAUNCH_X)) {
                Vec3 ownerLaunch = new Vec3(fp.m_128459_(TAG_OWNER_LAUNCH_X), fp.m_128459_(TAG_OWNER_LAUNCH_Y), fp.m_128459_(TAG_OWNER_LAUNCH_Z));
                allowed = wardContains(ward, ownerLaunch);
            }
            fp.m_128379_("bss_exitdec_" + ward.m_20148_(), true);
            if (allowed) fp.m_128379_(exitTag, true);
            return allowed;
        }

        // Without a launch record, the decision is made once. Afterwards only an exit key already
        // set, checked above, lets the projectile pass.
        String decisionTag = "bss_exitdec_" + ward.m_20148_();
        if (fp.m_128471_(decisionTag)) {
            return false;
        }
        fp.m_128379_(decisionTag, true);

        // Without a recorded launch point, allow exit only if the projectile
        // is inside the ward now or was inside on the previous tick.
        if (!wardContains(ward, from) && !wardContains(ward, projectile.m_20182_())) {
            return false;
        }

        fp.m_128379_(exitTag, true);
        return true;
    }

    /**
     * Locate the live ward (if any) whose region contains {@code (x, y, z)}.
     */
    public static StasisWardEntity wardAt(ServerLevel level, double x, double y, double z) {
        // The scan finds ward entities within 40 horizontally and from 8 below to 52 above the
        // point. Wards outside this box are never found, even if their region reaches the point.
        AABB scan = new AABB(x - 40, y - 52, z - 40, x + 40, y + 8, z + 40);
        for (StasisWardEntity w : level.m_45976_(StasisWardEntity.class, scan)) {
            // Expired wards are skipped even before their entity is removed.
            if (w.endTime() <= level.m_46467_()) continue;
            if (wardContains(w, new Vec3(x, y, z))) return w;
        }
        return null;
    }

    public static boolean protectsStaffWard(ServerLevel level, double x, double y, double z) {
        return wardAt(level, x, y, z) != null;
    }

    public static boolean protectsStaffWardBlock(ServerLevel level, BlockPos pos) {
        AABB scan = new AABB(pos).m_82400_(40.0);
        for (StasisWardEntity w : level.m_45976_(StasisWardEntity.class, scan)) {
            AABB wb = w.bounds();
            // Block protection applies only to blocks on the same Y layer as the ward origin. The
            // block centre must lie inside the ward's horizontal bounds, with the edges included.
            if (w.endTime() <= level.m_46467_() || pos.m_123342_() != w.origin().m_123342_()) continue;
            if (pos.m_123341_() + 0.5 < wb.f_82288_ || pos.m_123341_() + 0.5 > wb.f_82291_) continue;
            if (pos.m_123343_() + 0.5 < wb.f_82290_ || pos.m_123343_() + 0.5 > wb.f_82293_) continue;
            return true;
        }
        return false;
    }

    /**
     * Intercept the swing or projectile from {@code attacker}: if the segment
     * from {@code from} to {@code to} enters a live ward from outside,
     * remove the attacker and emit a deflect FX.
     *
     * @return {@code true} when the attack was absorbed
     */
    public static boolean interceptWardAttack(ServerLevel level, Entity attacker, Vec3 from, Vec3 to) {
        // The search box is grown by 48 so that wards whose entity lies well away from the
        // segment, but whose region crosses it, are still found.
        AABB seg = new AABB(from.f_82479_, from.f_82480_, from.f_82481_, to.f_82479_, to.f_82480_, to.f_82481_).m_82400_(48);
        for (StasisWardEntity w : level.m_45976_(StasisWardEntity.class, seg)) {
            if (w.endTime() <= level.m_46467_()) continue;
            w.bounds();
            // Attacks that start inside the ward are not intercepted.
            if (wardContains(w, from)) continue;
            Vec3 hit = interceptWard(w, from, to);
            if (hit != null) {
                deflectFx(level, hit, w);
                // Remove the attacking entity.
                attacker.m_146870_();
                return true;
            }
        }
        return false;
    }

    /** Throw a flat-glass "shatter" of deflection VFX. */
    public static void deflectFx(ServerLevel level, Vec3 p) { deflectFx(level, p, null); }

    public static void deflectFx(ServerLevel level, Vec3 p, StasisWardEntity ward) {
        // Thin glass lens: a single surface ripple plus glints.
        Vec3 nrm = ward == null ? new Vec3(0, 1, 0) : surfaceNormal(ward, p);
        Vec3 surf = p.m_82549_(nrm.m_82490_(0.14));
        level.m_8767_(GeneratedMod.WARD_RIPPLE.get(), surf.f_82479_, surf.f_82480_, surf.f_82481_, 2, 0.05, 0.05, 0.05, 0.0D);
        level.m_8767_(ParticleTypes.f_235902_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        DustParticleOptions glass = new DustParticleOptions(new Vector3f(0.45F, 0.78F, 1.0F), 1.2F);
        level.m_8767_(glass, p.f_82479_, p.f_82480_, p.f_82481_, 12, 0.22, 0.22, 0.22, 0.02);
        level.m_8767_(ParticleTypes.f_123808_, p.f_82479_, p.f_82480_, p.f_82481_, 8, 0.18, 0.18, 0.18, 0.07);
        long now = level.m_46467_();
        if (ward != null) {
            // Throttle deflect sounds per ward.
            if (now - ward.lastDeflectSound < 4L) return;
            ward.lastDeflectSound = now;
        }
        float pit = 0.85F + level.f_46441_.m_188501_() * 0.3F;
        level.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12346_, SoundSource.PLAYERS, 0.55F, pit);
        level.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_144050_, SoundSource.PLAYERS, 0.6F, 1.45F + level.f_46441_.m_188501_() * 0.2F);
        level.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11823_, SoundSource.PLAYERS, 0.35F, 1.8F);
    }

    /** Outward surface normal on the staff-ward's glass hull at a hit point. */
    private static Vec3 surfaceNormal(StasisWardEntity ward, Vec3 p) {
        AABB box = ward.bounds();
        if (ward.shape() == 1) {
            double dWest = p.f_82479_ - box.f_82288_, dEast = box.f_82291_ - p.f_82479_, dNorth = p.f_82481_ - box.f_82290_, dSouth = box.f_82293_ - p.f_82481_,
                    dTop = box.f_82292_ - p.f_82480_;
            // The bottom face is never chosen. On ties the order is top, west, east, north, then
            // south.
            double best = Math.min(Math.min(Math.min(dWest, dEast), Math.min(dNorth, dSouth)), dTop);
            if (best == dTop) return new Vec3(0, 1, 0);
            if (best == dWest) return new Vec3(-1, 0, 0);
            if (best == dEast) return new Vec3(1, 0, 0);
            if (best == dNorth) return new Vec3(0, 0, -1);
            return new Vec3(0, 0, 1);
        }
        Vec3 c = box.m_82399_();
        double dx = p.f_82479_ - c.f_82479_, dz = p.f_82481_ - c.f_82481_, r = Math.sqrt(dx * dx + dz * dz);
        // Near the vertical axis the horizontal direction is undefined, so straight up is
        // returned.
        if (r < 0.001) return new Vec3(0, 1, 0);
        // The shell narrows as it rises, so its side wall normal tilts upward.
        double flare = Math.max(0.001, box.m_82376_());
        // The upward tilt is capped at 0.9 before normalising. For example, width 4 and height 4
        // give 0.5 * 0.65 = 0.325.
        double radial = box.m_82362_() * 0.5 / flare;
        return new Vec3(dx / r, Math.min(0.9, radial * 0.65), dz / r).m_82541_();
    }

    /**
     * Push a body out of the ward, placing it just beyond the outer wall on
     * the side it stands (or faces, when it is at the centre).
     */
    public static void expelFromWard(ServerLevel level, StasisWardEntity ward, LivingEntity le) {
        unbind(le);
        AABB box = ward.bounds();
        Vec3 c = box.m_82399_();
        Vec3 away = new Vec3(le.m_20185_() - c.f_82479_, 0, le.m_20189_() - c.f_82481_);
        // For direction, the entity's facing is used first and +X second, so a body exactly at the
        // centre still has one.
        if (away.m_82556_() < 1.0E-4) {
            away = new Vec3(le.m_20154_().f_82479_, 0, le.m_20154_().f_82481_);
        }
        if (away.m_82556_() < 1.0E-4) {
            away = new Vec3(1, 0, 0);
        }
        away = away.m_82541_();

        double lift = le.m_20186_();
        // For shape 1 the walls are vertical. For other shapes the half-extents shrink linearly to
        // zero at the top of the box.
        double normalY = ward.shape() == 1
                ? 0.0 : Mth.m_14008_((lift - box.f_82289_) / Math.max(0.001, box.m_82376_()), 0.0, 1.0);
        double outerX = box.m_82362_() * 0.5 * (1.0 - normalY);
        double outerZ = box.m_82385_() * 0.5 * (1.0 - normalY);
        double clearX = le.m_20205_() * 0.5 + 0.32;
        double clearZ = le.m_20205_() * 0.5 + 0.32;
        // t is the distance along the away direction at which the first of X or Z reaches the
        // outer half-extent plus a clearance of half the body width plus 0.32. For example, away
        // (1, 0), outerX 3 and width 0.6 give t = 3.62.
        double tx = Math.abs(away.f_82479_) < 1.0E-6 ? Double.POSITIVE_INFINITY : (outerX + clearX) / Math.abs(away.f_82479_);
        double tz = Math.abs(away.f_82481_) < 1.0E-6 ? Double.POSITIVE_INFINITY : (outerZ + clearZ) / Math.abs(away.f_82481_);
        double t = Math.min(tx, tz);
        Vec3 dest = new Vec3(c.f_82479_ + away.f_82479_ * t, lift, c.f_82481_ + away.f_82481_ * t);
        le.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
        // The outward push is 0.38 per tick, and any upward velocity is capped at 0.08 so the push
        // cannot launch the body.
        le.m_20256_(away.m_82490_(0.38).m_82520_(0, Math.min(0.08, le.m_20184_().f_82480_), 0));
        level.m_8767_(ParticleTypes.f_123789_, dest.f_82479_, dest.f_82480_ + 0.5, dest.f_82481_, 12, 0.3, 0.4, 0.3, 0.02);
        level.m_6263_(null, dest.f_82479_, dest.f_82480_, dest.f_82481_, SoundEvents.f_11852_, SoundSource.HOSTILE, 0.6F, 0.85F);
    }

    public static void freezeInWard(ServerLevel level, StasisWardEntity ward, LivingEntity le) {
        long until = ward.endTime();
        // An existing bind lasting as long or longer is left alone, so it is not shortened and the
        // anchor is not reset every ward tick.
        if (le.getPersistentData().m_128454_(TAG_BIND_UNTIL) >= until) return;
        bind(le, until);
        level.m_8767_(ParticleTypes.f_123746_, le.m_20185_(), le.m_20186_() + le.m_20206_() * 0.5, le.m_20189_(), 6, le.m_20205_() * 0.4, 0.3, le.m_20205_() * 0.4, 0.01);
        level.m_5594_(null, le.m_20183_(), SoundEvents.f_276532_, SoundSource.HOSTILE, 0.4F, 0.7F);
    }

    public static boolean hostileMob(LivingEntity le) {
        // Any mob currently targeting a player counts as hostile, even if it is not an Enemy.
        return le instanceof Enemy || (le instanceof Mob mob && mob.m_5448_() instanceof Player);
    }

    /**
     * Per-server-tick handler for a single ward: expel hostile mobs that
     * overlap it, freeze other non-player mobs unless the ward is in matrix
     * mode, and delete projectiles that may not pass its boundary.
     */
    public static void wardTick(ServerLevel level, StasisWardEntity ward) {
        AABB box = ward.bounds();
        for (LivingEntity le : level.m_6443_(LivingEntity.class, box.m_82400_(1.5),
                e -> !(e instanceof Player) && e.m_6084_())) {
            // The query box is coarse; the exact ward shape test filters the results.
            if (!wardOverlaps(ward, le.m_20191_())) continue;
            if (hostileMob(le)) {
                expelFromWard(level, ward, le);
            } else if (!ward.matrix()) {
                freezeInWard(level, ward, le);
            }
        }
        for (Projectile p : level.m_45976_(Projectile.class, box.m_82400_(2.0))) {
            // The previous-tick position is the segment start, so fast projectiles that cross the
            // wall within one tick are still caught.
            Vec3 from = new Vec3(p.f_19854_, p.f_19855_, p.f_19856_);
            // Projectiles allowed through this ward pass; others are dissolved
            // where their path crosses the wall.
            if (projectileMayExit(ward, p, from)) continue;
            Vec3 hit = interceptWard(ward, from, p.m_20182_());
            if (hit != null) {
                // The effect plays at the projectile's current position, not at the wall hit
                // point.
                deflectFx(level, p.m_20182_(), ward);
                p.m_146870_();
            }
        }
    }
}
