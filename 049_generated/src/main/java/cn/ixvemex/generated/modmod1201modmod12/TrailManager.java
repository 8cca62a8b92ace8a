/*
 * Keeps a short trail of weapon-tip points for each target entity, keyed by UUID, and spawns
 * vanilla flame particles along it. For each target, sample takes a timestamp and gets the tip
 * from WeaponTracker or from an estimate. It derives speed from the previous sample, decides
 * activity from the entity's attack window or a speed threshold, and appends a weighted point.
 * cleanup must use the same clock to drop old points and arms unseen for 2 s; arms() and
 * hasAnyTrail expose the data to readers.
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

/**
 * 轨迹采样：按 UUID 保存每个目标实体的刀尖轨迹点，并生成火焰粒子。
 */
public final class TrailManager {

    private TrailManager() {}

    public static final class Point {
        public final Vec3 pos;
        public final float intensity;   // 0..1，挥动强度
        public final long nanos;
        Point(Vec3 pos, float intensity, long nanos) { this.pos = pos; this.intensity = intensity; this.nanos = nanos; }
    }

    public static final class Arm {
        public final List<Point> points = new ArrayList<>();
        public Vec3 prev;
        public long prevNanos;
        public long lastSeenNanos;
        public boolean soul;
        /**
         * Holds the fractional idle-flame count between samples and is zeroed whenever the swing
         * is active.
         */
        double idleFlameAcc;
    }

    private static final Map<UUID, Arm> ARMS = new HashMap<>();
    private static final Map<ResourceLocation, Boolean> MATCH_CACHE = new HashMap<>();
    private static final Random RANDOM = new Random();

    public static void clearCaches() {
        ARMS.clear();
        MATCH_CACHE.clear();
        // Clearing here also resets WeaponTracker and BossEffectManager, so one call clears all
        // three caches.
        WeaponTracker.clearCaches();
        BossEffectManager.clearCaches();
    }

    public static Collection<Arm> arms() { return ARMS.values(); }

    public static boolean hasAnyTrail() {
        for (Arm a : ARMS.values()) {
            // Only an arm with at least two points counts as having a trail.
            if (a.points.size() >= 2) return true;
        }
        return false;
    }

    /**
     * Uses the same per-type caching as BossEffectManager.isFlameTarget, but checks
     * BladeTrailConfig.matches.
     */
    public static boolean isTarget(LivingEntity e) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        Boolean cached = MATCH_CACHE.get(id);
        if (cached == null) {
            cached = BladeTrailConfig.matches(id);
            MATCH_CACHE.put(id, cached);
        }
        return cached;
    }

    /** 采样入口：求刀尖 → 速度判定 → 记点 → 火焰。 */
    public static void sample(LivingEntity e, float partialTick, long now) {
        WeaponTracker.Handles h = WeaponTracker.handles(e.getClass());
        // When followWeapon is off, the estimated position is always used.
        Vec3 tip = BladeTrailConfig.followWeapon ? WeaponTracker.bladeTip(e, partialTick, h) : null;
        if (tip == null) {
            // 拿不到刀尖时按实体朝向估算持武器位置
            tip = estimateWeaponPos(e, partialTick);
        }
        Arm arm = ARMS.computeIfAbsent(e.m_20148_(), k -> new Arm());
        arm.lastSeenNanos = now;
        arm.soul = BladeTrailConfig.soulPhase && WeaponTracker.bossPhase(e, h) > 0;

        double speed = 0;
        Vec3 delta = null;
        if (arm.prev != null) {
            delta = tip.m_82546_(arm.prev);
            // A squared jump above 64 means the tip moved more than 8 blocks; the trail is cleared
            // and speed stays 0 for this sample.
            if (delta.m_82556_() > 64.0) {
                arm.points.clear();  // 瞬移保护
            } else {
                double dt = (now - arm.prevNanos) / 1e9;
                if (dt > 0.0004) speed = delta.m_82553_() / dt;
            }
        }

        // useOriginalTiming 时由实体自身的攻击窗口决定是否记点，强度仍按速度映射到 0.25..1
        Boolean window = BladeTrailConfig.useOriginalTiming ? WeaponTracker.windowActive(e, h) : null;
        boolean active; float intensity;
        // On the window path the intensity never drops below 0.25. With threshold 4 and maxSpeed
        // 14, speed 4 gives 0.3, and speed 0 gives 0.02, which is clamped up to 0.25.
        if (window != null) {
            active = window;
            // The 0.001 floor avoids dividing by zero or a negative number when maxSpeed is not
            // above the threshold.
            double range = Math.max(0.001, BladeTrailConfig.maxSpeed - BladeTrailConfig.speedThreshold);
            intensity = (float) Mth.m_14008_(0.3 + 0.7 * (speed - BladeTrailConfig.speedThreshold) / range, 0.25, 1.0);
        } else {
            double range = Math.max(0.001, BladeTrailConfig.maxSpeed - BladeTrailConfig.speedThreshold);
            // With threshold 4 and maxSpeed 14, speed 9 gives an intensity of 0.5.
            intensity = (float) Mth.m_14008_((speed - BladeTrailConfig.speedThreshold) / range, 0.0, 1.0);
            active = speed > BladeTrailConfig.speedThreshold;
        }
        // While active, a flame is spawned with a chance between 0.1 at intensity 0 and 0.4 at
        // intensity 1.
        if (active) {
            arm.points.add(new Point(tip, intensity, now));
            // The trail is capped at 72 points, and the oldest point is dropped first.
            if (arm.points.size() > 72) arm.points.remove(0);
            // 在刀尖按强度概率喷火
            if (BladeTrailConfig.spawnFlames && RANDOM.nextFloat() < (0.1f + 0.3f * intensity)) {
                spawnFlame(e, tip);
            }
            arm.idleFlameAcc = 0;
        } else if (BladeTrailConfig.idleFlames && speed > 0.05) {
            // 未激活但仍在移动：沿刀身随机位置喷少量火焰，数量与移动距离成正比
            double dtSec = Math.min(0.5, Math.max(0.0004, (now - arm.prevNanos) / 1e9));
            // The time step is clamped to between 0.0004 and 0.5 s. Density 3, speed 2 and dt 0.05
            // add 0.3 per sample, which gives about one flame every four samples.
            arm.idleFlameAcc += BladeTrailConfig.idleFlameDensity * speed * dtSec;
            int n = (int) arm.idleFlameAcc;
            if (n > 0) {
                arm.idleFlameAcc -= n;
                // As with the tip flames in BossEffectManager, any excess above 4 is discarded
                // rather than carried over.
                if (n > 4) n = 4;
                for (int i = 0; i < n; i++) spawnFlame(e, alongBlade(e, tip, partialTick));
            }
        }

        // The previous sample is updated only after all the checks, so the next call measures
        // speed against this tip.
        arm.prev = tip;
        arm.prevNanos = now;
    }

    /** 躯干到刀尖连线上的随机点（偏向刀尖一侧）。 */
    private static Vec3 alongBlade(LivingEntity e, Vec3 tip, float partialTick) {
        // The start point is at 45% of the entity's height; u from 0.35 to 1.0 keeps each flame on
        // the tip-side part of the line to the tip.
        Vec3 body = e.m_20318_(partialTick).m_82520_(0.0, e.m_20206_() * 0.45, 0.0);
        double u = 0.35 + RANDOM.nextDouble() * 0.65; // 插值参数 u∈[0.35,1.0]
        return body.m_82549_(tip.m_82546_(body).m_82490_(u));
    }

    private static Vec3 flatten(Vec3 v) {
        Vec3 f = new Vec3(v.f_82479_, 0.0, v.f_82481_);
        // Drops the vertical part of the vector; a near-vertical vector falls back to +Z so the
        // result is always a unit vector.
        return f.m_82556_() < 1.0e-6 ? new Vec3(0.0, 0.0, 1.0) : f.m_82541_();
    }

    private static Vec3 estimateWeaponPos(LivingEntity e, float pt) {
        Vec3 pos = e.m_20318_(pt);
        Vec3 fwd = flatten(e.m_20252_(pt));
        // The cross product with straight up gives a horizontal unit vector perpendicular to the
        // forward direction.
        Vec3 right = fwd.m_82537_(new Vec3(0, 1, 0));
        // For width 0.6 and height 1.8, the offsets are 0.602 sideways, 0.858 forward and 1.116
        // up.
        double w = e.m_20205_(), h = e.m_20206_();
        // 实体右前方、约 0.62 身高处
        return pos.m_82549_(right.m_82490_(w * 0.42 + 0.35))
                .m_82549_(fwd.m_82490_(w * 0.18 + 0.75))
                .m_82520_(0, h * 0.62, 0);
    }

    /** 在指定位置附近随机散布一粒火焰（仅客户端）；灵魂阶段用灵魂火。 */
    private static void spawnFlame(LivingEntity e, Vec3 at) {
        if (e.m_9236_().f_46443_) {
            // The phase is checked again for each particle instead of reusing arm.soul.
            boolean soul = BladeTrailConfig.soulPhase && WeaponTracker.bossPhase(e, WeaponTracker.handles(e.getClass())) > 0;
            e.m_9236_().m_7106_(soul ? ParticleTypes.f_123745_ : ParticleTypes.f_123744_,
                    at.f_82479_ + (RANDOM.nextDouble() - 0.5) * 0.35,
                    at.f_82480_ + (RANDOM.nextDouble() - 0.5) * 0.35,
                    at.f_82481_ + (RANDOM.nextDouble() - 0.5) * 0.35,
                    (RANDOM.nextDouble() - 0.5) * 0.12,
                    0.02 + RANDOM.nextDouble() * 0.05,
                    (RANDOM.nextDouble() - 0.5) * 0.12);
        }
    }

    /** 剔除过期轨迹点，并移除 2 秒未采样的 Arm。 */
    public static void cleanup(long now) {
        // For example, a trailLifeSeconds of 0.5 gives 500,000,000 ns.
        long trailLifeNanos = (long) (BladeTrailConfig.trailLifeSeconds * 1e9);
        for (Arm arm : ARMS.values()) {
            // Points expire by age even on arms that are still being sampled, so a trail shrinks
            // once the swing stops adding points.
            arm.points.removeIf(p -> now - p.nanos > trailLifeNanos);
        }
        Iterator<Map.Entry<UUID, Arm>> it = ARMS.entrySet().iterator();
        while (it.hasNext()) {
            if (now - it.next().getValue().lastSeenNanos > 2_000_000_000L) it.remove();
        }
    }
}
