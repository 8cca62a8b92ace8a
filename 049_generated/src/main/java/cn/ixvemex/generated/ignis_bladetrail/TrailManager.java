/*
 * Keeps a short per-entity history of weapon tip points, with intensity and time, for consumers of
 * arms() and hasAnyTrail(). Each sample call finds the tip from WeaponTracker or a body-based
 * estimate and measures speed against the previous sample. It then decides, by the attack-timing
 * window or a speed threshold, whether to record a point and spawn flames, and stores the tip for
 * the next call. cleanup ages points out and drops arms unseen for two seconds; clearCaches also
 * resets WeaponTracker and BossEffectManager.
 */
package cn.ixvemex.generated.ignis_bladetrail;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Boss 武器拖尾缓存管理器
 * <p>
 * 职责:
 * - 按实体 UUID 维护每条挥砍轨迹（刀尖历史点）
 * - 采样: 用 WeaponTracker 读取武器骨骼刀尖位置；速度 / 时机窗口门控
 * - 清理: 过期轨迹点与失效 Arm 的清理
 * - 命中判定: 按注册名判断目标实体（结果缓存）
 */
public final class TrailManager {

    private TrailManager() {}

    /** 单个挥砍轨迹点：记录武器刀尖位置、强度与采样时间 */
    public static final class Point {
        public final Vec3 pos;
        /**
         * Intensity runs from 0.25 to 1 when the timing window decides, and from 0 to 1 under
         * speed-only gating.
         */
        public final float intensity;
        public final long nanos;
        Point(Vec3 pos, float intensity, long nanos) {
            this.pos = pos;
            this.intensity = intensity;
            this.nanos = nanos;
        }
    }

    /**
     * 一个实体的挥砍轨迹。
     * 包含轨迹点列表、上一次采样的位置和时间、最后见到的时间。
     */
    public static final class Arm {
        /**
         * Oldest first; the list is capped at 72 by dropping index 0 and pruned by age in cleanup.
         */
        public final List<Point> points = new ArrayList<>();
        public Vec3 prev;
        public long prevNanos;
        public long lastSeenNanos;
        /** 启用 soulPhase 且 Boss 阶段 > 0 时为 true */
        public boolean soul;
        /**
         * Zeroed whenever a point is recorded, so leftover ember fractions never carry across an
         * active swing.
         */
        double idleFlameAcc;   // 未激活时的粒子累积器
    }

    /** 以实体 UUID 为 key 持有的轨迹缓存 */
    private static final Map<UUID, Arm> ARMS = new HashMap<>();
    /** 目标匹配结果的缓存，避免每帧每实体反复匹配 */
    private static final Map<ResourceLocation, Boolean> MATCH_CACHE = new HashMap<>();
    /** 火粒子抖动用随机源 */
    private static final Random RANDOM = new Random();

    /** 清空所有缓存（轨迹/目标匹配，以及 WeaponTracker 与 BossEffectManager 的缓存） */
    public static void clearCaches() {
        ARMS.clear();
        MATCH_CACHE.clear();
        WeaponTracker.clearCaches();
        BossEffectManager.clearCaches();
    }

    /** 返回所有轨迹 */
    public static Collection<Arm> arms() {
        // A live view of the map, so it reflects later sample and cleanup calls.
        return ARMS.values();
    }

    /** 当前是否存在至少一条有效轨迹（点数 ≥ 2） */
    public static boolean hasAnyTrail() {
        for (Arm arm : ARMS.values()) {
            if (arm.points.size() >= 2) return true;
        }
        return false;
    }

    /** 实体类型是否为拖尾目标（结果缓存） */
    public static boolean isTarget(LivingEntity e) {
        // Cached per entity type id, so BladeTrailConfig.matches runs once per type until
        // clearCaches.
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
        Boolean cached = MATCH_CACHE.get(id);
        if (cached == null) {
            cached = BladeTrailConfig.matches(id);
            MATCH_CACHE.put(id, cached);
        }
        return cached;
    }

    /**
     * 渲染帧采样（按实体 UUID 维护轨迹点）。
     * <p>
     * 流程: 取刀尖（骨骼 or 手部估算）→ 与上一点算速度 → 决定是否记新点与是否撒粒子
     *       → 未激活时按设置撒少量余烬 → 记录当前点供下帧算速度
     */
    public static void sample(LivingEntity e, float partialTick, long now) {
        // 一次取句柄：同时用于 bladeTip、bossPhase 与 windowActive
        WeaponTracker.Handles h = WeaponTracker.handles(e.getClass());

        // With followWeapon off or no bone tip found, the estimated hand position is used, so tip
        // is never null below.
        Vec3 tip = BladeTrailConfig.followWeapon ? WeaponTracker.bladeTip(e, partialTick, h) : null;
        if (tip == null) {
            // 取不到武器骨骼: 按朝向估算手部位置
            tip = estimateWeaponPos(e, partialTick);
        }

        Arm arm = ARMS.computeIfAbsent(e.getUUID(), k -> new Arm());
        arm.lastSeenNanos = now;
        arm.soul = BladeTrailConfig.soulPhase && WeaponTracker.bossPhase(e, h) > 0;

        double speed = 0.0;
        Vec3 delta = null;
        if (arm.prev != null) {
            delta = tip.subtract(arm.prev);
            // A move of over 8 blocks (64 squared) clears the trail and leaves speed at 0, so old
            // points are never joined to the new spot.
            if (delta.lengthSqr() > 64.0) {
                arm.points.clear(); // 位移过大视为瞬移，丢弃旧轨迹
            } else {
                double dt = (now - arm.prevNanos) / 1e9;
                if (dt > 0.0004) speed = delta.length() / dt;
            }
        }

        // 原版攻击时机窗口；null 表示读不到，降级回纯速度门控。
        Boolean windowActive = BladeTrailConfig.useOriginalTiming
                ? WeaponTracker.windowActive(e, h)
                : null;

        boolean active;
        float intensity;
        // Take threshold 2 and max 12 (range 10): speed 7 gives 0.3 + 0.7*0.5 = 0.65 in window
        // mode and 0.5 in speed mode. Speed 0 still gives 0.25 in window mode, where the open
        // window alone records a point.
        if (windowActive != null) {
            // 时机窗口决定是否记点，速度决定强度（下限 0.25）
            double range = Math.max(0.001, BladeTrailConfig.maxSpeed - BladeTrailConfig.speedThreshold);
            intensity = (float) Mth.clamp(0.3 + 0.7 * (speed - BladeTrailConfig.speedThreshold) / range, 0.25, 1.0);
            active = windowActive;
        } else {
            // 降级: 纯速度门控
            double range = Math.max(0.001, BladeTrailConfig.maxSpeed - BladeTrailConfig.speedThreshold);
            intensity = (float) Mth.clamp((speed - BladeTrailConfig.speedThreshold) / range, 0.0, 1.0);
            active = speed > BladeTrailConfig.speedThreshold;
        }

        if (active) {
            // 记录轨迹点，最多保留 72 个
            arm.points.add(new Point(tip, intensity, now));
            if (arm.points.size() > 72) arm.points.remove(0);

            // 按强度概率在刀尖撒火
            if (BladeTrailConfig.spawnFlames && RANDOM.nextFloat() < 0.10f + 0.30f * intensity) {
                // The flame chance grows with intensity, from 10% at 0 to 40% at 1.
                spawnFlame(e, tip);
            }
            arm.idleFlameAcc = 0;
        } else if (BladeTrailConfig.idleFlames && speed > 0.05) {
            // 未激活但仍在移动: 按速度沿刀身撒少量余烬
            double dtSec = Math.min(0.5, Math.max(0.0004, (now - arm.prevNanos) / 1e9));
            // Reads prevNanos before it is overwritten below, clamping the gap to 0.4 ms–0.5 s; at
            // most 4 embers spawn per call and any larger whole part is discarded.
            arm.idleFlameAcc += BladeTrailConfig.idleFlameDensity * speed * dtSec;
            int n = (int) arm.idleFlameAcc;
            if (n > 0) {
                arm.idleFlameAcc -= n;
                if (n > 4) n = 4;
                for (int i = 0; i < n; i++) spawnFlame(e, alongBlade(e, tip, partialTick));
            }
        }
        // 缓存当前点用于下帧算速度
        arm.prev = tip;
        arm.prevNanos = now;
    }

    /** 在身体中心到刀尖之间随机取一个粒子位置 */
    private static Vec3 alongBlade(LivingEntity e, Vec3 tip, float partialTick) {
        // 身体中心（锚点）
        Vec3 body = e.getPosition(partialTick).add(0, e.getBbHeight() * 0.45, 0);
        // 刀尖方向延伸到沿刀身某个位置
        double k = 0.35 + RANDOM.nextDouble() * 0.65;
        // k from 0.35 to just under 1 puts the ember between 35% of the way from the 45%-height
        // body point and the tip itself.
        return body.add(tip.subtract(body).scale(k));
    }

    /** 取水平面朝向（忽略俯仰），供武器位置估算去抖动 */
    private static Vec3 flatten(Vec3 v) {
        Vec3 f = new Vec3(v.x, 0, v.z);
        // A straight-up or straight-down view has no horizontal part, so forward falls back to +Z.
        return f.lengthSqr() < 1e-6 ? new Vec3(0, 0, 1) : f.normalize();
    }

    /**
     * 武器位置估算: 按水平朝向（避免头动抖动）定位到实体右前方高处的手部位置。
     */
    private static Vec3 estimateWeaponPos(LivingEntity e, float partialTick) {
        Vec3 pos = e.getPosition(partialTick);
        Vec3 fwd = flatten(e.getViewVector(partialTick));
        // Forward crossed with up gives the entity's right; facing +Z yields (-1,0,0). With width
        // 1 and height 2, the hand sits 0.77 right, 0.93 forward and 1.24 up.
        Vec3 right = fwd.cross(new Vec3(0, 1, 0));
        double w = e.getBbWidth();
        double h = e.getBbHeight();
        // 以右手位置回退估算
        return pos.add(right.scale(w * 0.42 + 0.35))
                .add(fwd.scale(w * 0.18 + 0.75))
                .add(0, h * 0.62, 0);
    }

    /** 在刀尖/手部附近生成火粒子（仅客户端），随机散开。启用 soulPhase 且 Boss 阶段 > 0 时换成灵魂火。 */
    private static void spawnFlame(LivingEntity e, Vec3 at) {
        // Adds particles only on the client, and rereads the boss phase here instead of using
        // arm.soul.
        if (!e.level().isClientSide) return;
        boolean soul = BladeTrailConfig.soulPhase
                && WeaponTracker.bossPhase(e, WeaponTracker.handles(e.getClass())) > 0;
        e.level().addParticle(
                soul ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.FLAME,
                at.x + (RANDOM.nextDouble() - 0.5) * 0.35,
                at.y + (RANDOM.nextDouble() - 0.5) * 0.35,
                at.z + (RANDOM.nextDouble() - 0.5) * 0.35,
                (RANDOM.nextDouble() - 0.5) * 0.12,
                0.02 + RANDOM.nextDouble() * 0.05,
                (RANDOM.nextDouble() - 0.5) * 0.12);
    }

    /** 清理: 丢弃过期轨迹点、清除失效 Arm（>2s 未更新） */
    public static void cleanup(long now) {
        // Age-based point pruning runs first; an arm is removed only after two seconds without a
        // sample, whatever points it still has.
        long trailLifeNanos = (long) (BladeTrailConfig.trailLifeSeconds * 1e9);
        for (Arm arm : ARMS.values()) {
            arm.points.removeIf(p -> now - p.nanos > trailLifeNanos);
        }
        Iterator<Map.Entry<UUID, Arm>> it = ARMS.entrySet().iterator();
        while (it.hasNext()) {
            Arm arm = it.next().getValue();
            if (now - arm.lastSeenNanos > 2_000_000_000L) it.remove(); // 2s 未见到实体则清理
        }
    }
}
