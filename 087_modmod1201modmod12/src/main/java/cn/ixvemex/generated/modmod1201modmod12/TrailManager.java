/*
 * Keeps a short, timed trail of weapon-tip positions for each living entity and decides which
 * samples belong to an active swing. sample is called per entity with a nanosecond clock. It takes
 * the tip from WeaponTracker, or from a geometric estimate, measures speed against the previous
 * tip, and appends an intensity-weighted Point when an attack window or a speed threshold says the
 * entity is swinging. All state sits in static maps keyed by entity UUID and entity type id.
 * cleanup must get timestamps from the same clock so it can age out points and forget entities
 * that stopped being sampled.
 */
package cn.ixvemex.generated.modmod1201modmod12;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class TrailManager {

    /**
     * One trail sample: the tip position, an intensity bounded by the clamps in sample, and the
     * timestamp that cleanup compares against the trail life.
     */
    public static final class Point {
        public final Vec3 pos;
        public final float intensity;
        public final long nanos;

        Point(Vec3 pos, float intensity, long nanos) {
            this.pos = pos;
            this.intensity = intensity;
            this.nanos = nanos;
        }
    }

    /**
     * Per-entity trail state. points is oldest first and capped at 72. prev and prevNanos hold the
     * last sampled tip even when that sample was not added, so speed is always measured between
     * consecutive samples. lastSeenNanos drives eviction.
     */
    public static final class Arm {
        public final List<Point> points = new ArrayList<>();
        public Vec3 prev;
        public long prevNanos;
        public long lastSeenNanos;
        public boolean soul;
    }

    private static final Map<UUID, Arm> ARMS = new HashMap<>();
    /**
     * Memoizes BladeTrailConfig.matches per entity type id, false results included, so a changed
     * match rule only applies after clearCaches.
     */
    private static final Map<ResourceLocation, Boolean> MATCH_CACHE = new HashMap<>();
    private static final Random RANDOM = new Random();

    private TrailManager() {}

    /**
     * Also clears WeaponTracker's handle and weapon-chain caches, so every reflective lookup and
     * type match is redone on next use.
     */
    public static void clearCaches() {
        ARMS.clear();
        MATCH_CACHE.clear();
        WeaponTracker.clearCaches();
    }

    public static Collection<Arm> arms() {
        return ARMS.values();
    }

    /**
     * A single point cannot form a segment, so only arms with two or more points count as a trail.
     */
    public static boolean hasAnyTrail() {
        for (Arm arm : ARMS.values()) {
            if (arm.points.size() >= 2) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTarget(LivingEntity entity) {
        // The registry key of the entity's type is the cache key, so every entity of one type
        // shares a single match result.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        Boolean cached = MATCH_CACHE.get(id);
        if (cached == null) {
            cached = BladeTrailConfig.matches(id);
            MATCH_CACHE.put(id, cached);
        }
        return cached;
    }

    public static void sample(LivingEntity entity, float partialTick, long now) {
        WeaponTracker.Handles handles = WeaponTracker.handles(entity.getClass());
        // If following the weapon is off or bladeTip finds nothing, the estimate is used, so tip
        // is never null past this point.
        Vec3 tip = BladeTrailConfig.followWeapon
                ? WeaponTracker.bladeTip(entity, partialTick, handles)
                : null;
        if (tip == null) {
            tip = estimateWeaponPos(entity, partialTick);
        }
        Arm arm = ARMS.computeIfAbsent(entity.m_20148_(), k -> new Arm());
        arm.lastSeenNanos = now;
        arm.soul = BladeTrailConfig.soulPhase && WeaponTracker.bossPhase(entity, handles) > 0;

        double speed = 0.0;
        Vec3 delta = null;
        if (arm.prev != null) {
            delta = tip.m_82546_(arm.prev);
            // A jump above 64 in the delta test clears the whole trail so no segment bridges the
            // gap, and speed stays 0 for this sample.
            if (delta.m_82556_() > 64.0) {
                arm.points.clear();
            } else {
                double dt = (now - arm.prevNanos) / 1.0e9;
                // Speed is distance per second. Intervals of 0.4 ms or less are skipped to avoid
                // dividing by a near-zero time, and speed then stays 0.
                if (dt > 0.0004) {
                    speed = delta.m_82553_() / dt;
                }
            }
        }

        // null means original timing is disabled or the entity's animation can't be read, and the
        // speed-only branch below is used.
        Boolean window = BladeTrailConfig.useOriginalTiming
                ? WeaponTracker.windowActive(entity, handles)
                : null;
        boolean active;
        float intensity;
        if (window != null) {
            active = window;
            // Inside a known animation the window alone decides activity, and speed only scales
            // brightness, with 0.25 as the lower bound. Example: threshold 4, max 12, speed 8
            // gives range 8 and 0.3 + 0.7 × 0.5 = 0.65. Speed 0 gives −0.05, raised to 0.25. The
            // 0.001 floor keeps range positive if max ≤ threshold.
            double range = Math.max(0.001, BladeTrailConfig.maxSpeed - BladeTrailConfig.speedThreshold);
            intensity = (float) Mth.m_14008_(0.3 + 0.7 * (speed - BladeTrailConfig.speedThreshold) / range, 0.25, 1.0);
        } else {
            double range = Math.max(0.001, BladeTrailConfig.maxSpeed - BladeTrailConfig.speedThreshold);
            // Intensity is linear from 0 at the threshold to 1 at maxSpeed; with threshold 4 and
            // max 12, speed 8 gives 0.5. Activity requires speed strictly above the threshold.
            intensity = (float) Mth.m_14008_((speed - BladeTrailConfig.speedThreshold) / range, 0.0, 1.0);
            active = speed > BladeTrailConfig.speedThreshold;
        }

        if (active) {
            arm.points.add(new Point(tip, intensity, now));
            if (arm.points.size() > 72) {
                arm.points.remove(0);
            }
            // Flame chance grows with intensity, from 10% at 0 to 40% at 1.
            if (BladeTrailConfig.spawnFlames && RANDOM.nextFloat() < 0.1f + 0.3f * intensity) {
                spawnFlame(entity, tip);
            }
        }
        // Updated on every call, active or not, so the next speed uses this sample.
        arm.prev = tip;
        arm.prevNanos = now;
    }

    /**
     * Drops the vertical part and normalizes. If the horizontal part is nearly zero, it returns +Z
     * instead of normalizing a zero vector.
     */
    private static Vec3 flatten(Vec3 v) {
        Vec3 f = new Vec3(v.f_82479_, 0.0, v.f_82481_);
        return f.m_82556_() < 1.0e-6 ? new Vec3(0.0, 0.0, 1.0) : f.m_82541_();
    }

    /**
     * Places an imagined hand relative to the entity's interpolated position. It moves along the
     * cross product of the horizontal look direction and world up by 0.42·width + 0.35, forward by
     * 0.18·width + 0.75, and up by 0.62·height. For width 1 and height 2 the offsets are 0.77,
     * 0.93 and 1.24.
     */
    private static Vec3 estimateWeaponPos(LivingEntity entity, float partialTick) {
        Vec3 pos = entity.m_20318_(partialTick);
        Vec3 fwd = flatten(entity.m_20252_(partialTick));
        Vec3 right = fwd.m_82537_(new Vec3(0.0, 1.0, 0.0));
        double width = entity.m_20205_();
        double height = entity.m_20206_();
        Vec3 hand = pos.m_82549_(right.m_82490_(width * 0.42 + 0.35))
                .m_82549_(fwd.m_82490_(width * 0.18 + 0.75))
                .m_82520_(0.0, height * 0.62, 0.0);
        return hand;
    }

    private static void spawnFlame(LivingEntity entity, Vec3 at) {
        if (entity.m_9236_().f_46443_) {
            // The phase is re-queried here rather than read from arm.soul. Particles are jittered
            // ±0.175 on each axis, with horizontal velocity ±0.06 and upward velocity 0.02–0.07.
            boolean soul = BladeTrailConfig.soulPhase
                    && WeaponTracker.bossPhase(entity, WeaponTracker.handles(entity.getClass())) > 0;
            entity.m_9236_().m_7106_(
                    soul ? ParticleTypes.f_123745_ : ParticleTypes.f_123744_,
                    at.f_82479_ + (RANDOM.nextDouble() - 0.5) * 0.35,
                    at.f_82480_ + (RANDOM.nextDouble() - 0.5) * 0.35,
                    at.f_82481_ + (RANDOM.nextDouble() - 0.5) * 0.35,
                    (RANDOM.nextDouble() - 0.5) * 0.12,
                    0.02 + RANDOM.nextDouble() * 0.05,
                    (RANDOM.nextDouble() - 0.5) * 0.12);
        }
    }

    public static void cleanup(long now) {
        // Expired points are removed first. An arm not sampled for over 2 s is then dropped with
        // whatever points remain, using the iterator so removal is allowed mid-loop.
        long trailLifeNanos = (long) (BladeTrailConfig.trailLifeSeconds * 1.0e9);
        for (Arm arm : ARMS.values()) {
            arm.points.removeIf(p -> now - p.nanos > trailLifeNanos);
        }
        Iterator<Map.Entry<UUID, Arm>> it = ARMS.entrySet().iterator();
        while (it.hasNext()) {
            Arm arm = it.next().getValue();
            if (now - arm.lastSeenNanos > 2_000_000_000L) {
                it.remove();
            }
        }
    }
}
