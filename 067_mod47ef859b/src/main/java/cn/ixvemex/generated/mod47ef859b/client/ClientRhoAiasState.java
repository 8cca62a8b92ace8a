/*
 * Keeps each caster's seven-layer shield display on the client, in a concurrent map keyed by
 * caster UUID. handlePacket applies server actions: 0 rebuilds the record and starts a looping
 * sound, 1 and 2 copy the layer count and HP fraction and stamp hit times, 2 also stamps petal
 * break times and spawns shards for each broken layer, and 3 marks the record dissipating and
 * stops its sound. updateClocks must be called every frame. It advances each record through
 * ShieldVisual.update and drops one after 0.72 s of dissipation once no shards are left. Renderers
 * read records through get and getAll, and clearAll stops sounds and empties the map.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.client.vfx.integration.IshtarEmiyaVfxDirector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Rho Aias —— 客户端状态管理.
 *
 * <p>每位施法者持有一个 {@link ShieldVisual} 实例,记录当前盾的视觉状态
 *（方向、层数、每帧动画时钟、爆粒子 Shards 等）。盾通过网络包同步, action 取值:
 * <ul>
 *   <li><b>0</b> – 激活盾(重建视觉状态并启动音频)</li>
 *   <li><b>1</b> – 盾承受一次命中</li>
 *   <li><b>2</b> – 整层破盾(触发爆粒子)</li>
 *   <li><b>3</b> – 盾消散</li>
 * </ul>
 */
public final class ClientRhoAiasState {

    /** 视觉层总数 —— 固定 7 层. */
    private static final int LAYER_COUNT = 7;

    // ================================ 单个盾的完整视觉状态 ================================

    /** 爆粒子碎片 —— 盾层击破时从被击破层的盾面飞散的碎片. */
    public static final class Shard {
        /**
         * Position in the shield's local space. spawnLayerShatterShards places it on a disc at the
         * broken layer's z, and update integrates it each frame.
         */
        public float x, y, z;        // 局部空间位置
        public float vx, vy, vz;     // 局部空间速度(m/s)
        /**
         * Euler angles in radians, spawned in 0..6.28.
         */
        public float rotX, rotY, rotZ; // 欧拉角
        /**
         * Spin in radians per second, spawned in -7..7 on each axis.
         */
        public float vRotX, vRotY, vRotZ; // 角速度
        public float size;           // 尺寸
        /**
         * age grows only on accepted frames of update, so shards freeze while the game is paused.
         */
        public float age;            // 已存活秒数
        public float maxAge;         // 生存上限
    }

    /**
     * One caster's shield. handlePacket writes the synced fields, update advances the clock and
     * shards, and renderers read the rest. Every timestamp is on the ageSec scale, so ageSec minus
     * a stamp gives the seconds since that event. The -10 default puts "never" ten seconds in the
     * past.
     */
    public static final class ShieldVisual {
        public final UUID casterId;
        public final boolean fullChant;

        /** 服务端同步的剩余层数(0..7). */
        public int layersRemaining = 7;

        /** 当前层 HP 比例(0..1) —— 由命中/破盾包同步. */
        public float currentLayerHpFrac = 1f;

        /** 目标朝向单位向量(世界空间). 实际展示用 {@link #smoothNormal}. */
        public Vec3 normal;

        /** 本端平滑后的实际方向 —— 每帧按 dt*10 的比例靠近 {@link #normal}. */
        public Vec3 smoothNormal;

        /** 累积动画时钟(秒) —— 暂停时不累加. */
        public double ageSec = 0;

        /** 最近一次收到命中的 ageSec(-10 = 从未). */
        public double lastHitSec = -10.0;

        /** 最近一次整层破盾的 ageSec. */
        public double lastShatterSec = -10.0;

        /** 剩余层数 ≤ 2 时最近一次破盾的 ageSec. */
        public double lastBacklashSec = -10.0;

        /** 是否正在消散 —— 消散 0.72s 后且碎片飞完再清理. */
        public boolean dissipating = false;
        /** 消散开始后经过的秒数. */
        public double dissipateAgeSec = 0;

        /** 每片花弁的破裂时间戳 —— -1 表示未破裂,>=0 为破裂起始 ageSec.
         * 用于"逐次碎裂"的时序渲染.
         */
        public final double[] petalBurnSec = new double[ClientRhoAiasState.LAYER_COUNT];

        /** 爆粒子碎片列表 —— 每破一层加入 24 片. */
        public final List<Shard> shards = new ArrayList<>();

        /** 循环音频实例 —— 激活时创建,消散时停止. */
        @Nullable
        public RhoAiasSoundInstance soundInstance;

        /** 上次 tick 的纳秒绝对时刻 —— fresh start 时设 now. */
        private long lastNano;

        /**
         * Package-private, so records are only created by handlePacket. Every petal starts at -1
         * (unbroken). lastNano is seeded with the current time so the first update measures from
         * creation.
         */
        ShieldVisual(UUID casterId, boolean fullChant, Vec3 normal) {
            this.casterId = casterId;
            this.fullChant = fullChant;
            // smoothNormal starts equal to the target, so a new shield appears already facing its
            // direction with no initial swing.
            this.normal = normal.normalize();
            this.smoothNormal = this.normal;
            for (int i = 0; i < LAYER_COUNT; i++) {
                petalBurnSec[i] = -1.0;
            }
            this.lastNano = System.nanoTime();
        }

        /** 每帧更新这个盾的动画时钟,由 {@link ClientRhoAiasState#updateClocks(boolean)} 驱动. */
        public void update(boolean paused) {
            long now = System.nanoTime();
            // lastNano is updated before the guard below, so a skipped frame is dropped rather
            // than replayed on the next call.
            double dt = (now - lastNano) / 1_000_000_000.0;
            lastNano = now;
            // A paused frame, a non-positive step, or a gap over 0.4 s (for example after a hitch)
            // advances nothing. The next frame then measures from this one.
            if (paused || dt <= 0 || dt > 0.4) {
                return;
            }
            // The easing below runs only on accepted frames. Example: at 60 fps dt ≈ 0.0167, so
            // smoothNormal moves about 17% of the way toward normal each frame. The factor is
            // capped at 1 once dt ≥ 0.1, and renormalizing restores the unit length that linear
            // blending shortens.
            ageSec += dt;
            if (dissipating) dissipateAgeSec += dt;

            // 平滑旋转: 按 dt*10 的比例靠近目标方向
            smoothNormal = smoothNormal.lerp(normal, Math.min(1.0, dt * 10.0)).normalize();

            // 更新所有碎片:积分位置/旋转 + 引力
            var it = shards.iterator();
            while (it.hasNext()) {
                Shard s = it.next();
                s.age += (float) dt;
                // Expired shards are removed before integration, so the list can drain to empty,
                // which updateClocks needs before it drops a dissipated shield.
                if (s.age >= s.maxAge) {
                    it.remove();
                    continue;
                }
                // 简单欧拉积分 + 重力(-1.6 m/s², 比真实低,视觉更飘)
                s.x += s.vx * (float) dt;
                s.y += s.vy * (float) dt;
                s.z += s.vz * (float) dt;
                // Gravity is applied after the position step, so this frame's movement uses the
                // velocity from before gravity.
                s.vy -= 1.6f * (float) dt;
                s.rotX += s.vRotX * (float) dt;
                s.rotY += s.vRotY * (float) dt;
                s.rotZ += s.vRotZ * (float) dt;
            }
        }

        /** 在指定层的盾面位置爆出 {@code count} 片碎片.
         *  layer 1 = 最内(z≈2.66, 半径约 0.62),
         *  layer 7 = 最外(z≈1.22, 半径约 2.87).
         */
        public void spawnLayerShatterShards(int brokenLayerIdx, int count) {
            // brokenLayerIdx 从 1 到 7(7 = 最外层)
            // zPos 由内(2.66)向外(1.22)递减
            float zPos = 2.66f - (brokenLayerIdx - 1) * 0.24f;
            // 盾面在当前层 Z 的近似半径:Z=2.66 时约 0.62, Z=1.22 时约 2.87
            // 用线性插值估算,让碎片生成在正在"破碎的那块盾面内"
            float radius = 0.62f + (brokenLayerIdx - 1) * 0.375f;
            // Example for layer 7: zPos = 2.66 - 6*0.24 = 1.22 and radius = 0.62 + 6*0.375 = 2.87.
            // Layer 1 gives 2.66 and 0.62. The index is not clamped here, so values outside 1..7
            // extrapolate along the same lines.
            for (int i = 0; i < count; i++) {
                // Each shard gets a random angle over a full turn, and later uses the same angle
                // for its outward velocity.
                float ang = RNG.nextFloat() * 6.2831855f;
                // 用 sqrt 让碎片在圆盘内均匀分布
                float r = (float) Math.sqrt(RNG.nextFloat()) * radius;
                Shard s = new Shard();
                s.x = (float) Math.cos(ang) * r;
                s.y = (float) Math.sin(ang) * r;
                s.z = zPos;
                // 速度:以径向为主 + Z 向飞出
                float radialSpeed = 3.2f + RNG.nextFloat() * 4.5f;
                // Outward speed is 3.2..7.7 along the shard's own angle, so shards fan away from
                // the disc centre.
                s.vx = (float) Math.cos(ang) * radialSpeed;
                s.vy = (float) Math.sin(ang) * radialSpeed + 0.8f; // 微量上扬初速,抵抗重力让碎片一开始别太快下落
                // Inner layers have larger z, so -Z carries shards from the inner layers toward
                // the outer ones, at 2.5..6.7.
                s.vz = -(2.5f + RNG.nextFloat() * 4.2f);          // 沿 -Z 甩出
                s.rotX = RNG.nextFloat() * 6.28f;
                s.rotY = RNG.nextFloat() * 6.28f;
                s.rotZ = RNG.nextFloat() * 6.28f;
                s.vRotX = (RNG.nextFloat() - 0.5f) * 14f;
                s.vRotY = (RNG.nextFloat() - 0.5f) * 14f;
                s.vRotZ = (RNG.nextFloat() - 0.5f) * 14f;
                // Size falls in 0.18..0.46.
                s.size = 0.18f + RNG.nextFloat() * 0.28f;
                s.age = 0f;
                s.maxAge = 0.6f + RNG.nextFloat() * 0.28f;        // 0.6-0.88s 后消失
                shards.add(s);
            }
        }
    }

    // ================================ 数据存储 ================================

    private static final Map<UUID, ShieldVisual> ACTIVE = new ConcurrentHashMap<>();

    /**
     * A single shared generator with no seed, so shard patterns differ from one shatter to the
     * next.
     */
    private static final Random RNG = new Random();

    private ClientRhoAiasState() {}

    // ================================ 包处理 ================================

    /**
     * 由网络包处理器调用,维护每个施法者盾的视觉状态.
     *
     * @param casterId 施法者 UUID
     * @param action 0 = 激活 / 1 = 命中 / 2 = 破盾 / 3 = 消散
     * @param layersRemaining 剩余层数(0..LAYER_COUNT)
     * @param layerHpFrac 当前层 HP 比例(0..1)
     * @param fullChant 是否满吟唱
     * @param brokenNow 本端不使用,破裂层由层数差推算
     * @param nx,ny,nz 盾面朝向(世界空间),长度过小时取 +Z
     */
    public static void handlePacket(UUID casterId, byte action, int layersRemaining, float layerHpFrac,
                                      boolean fullChant, int brokenNow, double nx, double ny, double nz) {
        // A direction whose squared length is under 1e-4 (length under 0.01) falls back to +Z.
        // Otherwise it is made unit length before any action uses it.
        Vec3 norm = new Vec3(nx, ny, nz);
        if (norm.lengthSqr() < 1.0e-4) {
            norm = new Vec3(0, 0, 1);
        } else {
            norm = norm.normalize();
        }

        // Activation always replaces any existing record with a fresh one: seven layers, full HP
        // and new clocks. The old sound is stopped first so one caster never has two loops.
        if (action == 0) {
            // 激活 —— 重建盾可视状态 + 启动持续音
            ShieldVisual prev = ACTIVE.remove(casterId);
            if (prev != null && prev.soundInstance != null) prev.soundInstance.forceStop();
            ShieldVisual fresh = new ShieldVisual(casterId, fullChant, norm);
            ACTIVE.put(casterId, fresh);
            // 创建循环音频实例
            Minecraft mc = Minecraft.getInstance();
            // isLocal is passed to the sound instance. The sound's position falls back to
            // Vec3.ZERO when the level or the caster's player entity is not loaded.
            boolean isLocal = mc.player != null && mc.player.getUUID().equals(casterId);
            // 位置先取施法者当前坐标
            Vec3 origin = Vec3.ZERO;
            if (mc.level != null) {
                Player p = mc.level.getPlayerByUUID(casterId);
                if (p != null) origin = p.position();
            }
            RhoAiasSoundInstance snd = new RhoAiasSoundInstance(casterId, origin, fullChant, isLocal);
            fresh.soundInstance = snd;
            mc.getSoundManager().play(snd);
            return;
        }

        ShieldVisual vis = ACTIVE.get(casterId);
        // A hit or shatter can arrive for a caster with no record. An unknown dissipation is
        // dropped. Hits and shatters create a record with no sound, since only action 0 starts
        // audio.
        if (vis == null) {
            // 非激活包但找不到 —— 可能包乱序:若是消散直接忽略,其他重建
            if (action == 3) return;
            vis = new ShieldVisual(casterId, fullChant, norm);
            ACTIVE.put(casterId, vis);
        }
        // Every non-activation packet retargets the facing. update then eases smoothNormal toward
        // the new value.
        vis.normal = norm;

        if (action == 1) {
            vis.layersRemaining = layersRemaining;
            vis.currentLayerHpFrac = layerHpFrac;
            vis.lastHitSec = vis.ageSec;
            // The effect director gets smoothNormal, the direction currently drawn, not the new
            // target.
            IshtarEmiyaVfxDirector.onRhoAiasImpact(casterId, false, layersRemaining, vis.smoothNormal);
        } else if (action == 2) {
            // prev must be read before it is overwritten, because the broken-layer range comes
            // from the drop in count.
            int prev = vis.layersRemaining;
            vis.layersRemaining = layersRemaining;
            vis.currentLayerHpFrac = layerHpFrac;
            vis.lastShatterSec = vis.ageSec;
            vis.lastHitSec = vis.ageSec;
            IshtarEmiyaVfxDirector.onRhoAiasImpact(casterId, true, layersRemaining, vis.smoothNormal);
            // 按前后层数差逐层记录破裂时刻并爆出碎片
            int brokenStart = LAYER_COUNT - prev + 1;
            // Example: prev 7 and 5 remaining give brokenStart 1 and brokenEnd 2. Layers 1 and 2
            // are stamped and spawn 24 shards each, 48 in all. If the count stays the same or
            // rises, start exceeds end and the loop does nothing.
            int brokenEnd = LAYER_COUNT - layersRemaining;
            for (int layer = brokenStart; layer <= brokenEnd; layer++) {
                // pIdx is clamped to 0..6 so it stays inside petalBurnSec. Only the first break
                // time is kept, so a repeated shatter does not move the stamp.
                int pIdx = Math.max(0, Math.min(LAYER_COUNT - 1, layer - 1));
                if (vis.petalBurnSec[pIdx] < 0.0) {
                    vis.petalBurnSec[pIdx] = vis.ageSec;
                }
                vis.spawnLayerShatterShards(layer, 24);
            }
            // 只剩 0-2 层时记录"破盾反噬"时刻
            if (layersRemaining <= 2) {
                // Stamped on every shatter that leaves 2 or fewer layers, so each such shatter
                // restarts this timing.
                vis.lastBacklashSec = vis.ageSec;
            }
        } else if (action == 3) {
            // The layer count is copied, but the HP fraction is left as it was. Resetting
            // dissipateAgeSec makes the 0.72 s in updateClocks count from this packet.
            vis.layersRemaining = layersRemaining;
            vis.dissipating = true;
            vis.dissipateAgeSec = 0;
            // 消散时停止音频
            if (vis.soundInstance != null) {
                vis.soundInstance.forceStop();
                // The reference is cleared so clearAll does not stop this sound a second time.
                vis.soundInstance = null;
            }
        }
    }

    // ================================ 帧驱动 ================================

    /** 推进所有盾的动画时钟,并移除已消散完毕的盾. */
    public static void updateClocks(boolean paused) {
        // The entry iterator of a ConcurrentHashMap supports remove and tolerates packet handlers
        // changing the map during the loop.
        Iterator<Map.Entry<UUID, ShieldVisual>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            ShieldVisual v = it.next().getValue();
            v.update(paused);
            // 消散期结束 + 碎片也都飞完了 → 移除 entry
            if (v.dissipating && v.dissipateAgeSec >= 0.72 && v.shards.isEmpty()) {
                // A dissipated shield is kept until its last shards expire, so shards from a final
                // shatter keep animating after the fade.
                it.remove();
            }
        }
    }

    // ================================ Query ================================

    /** 给定玩家是否持有一面尚未消散的盾. */
    public static boolean isHoldingShield(UUID casterId) {
        ShieldVisual v = ACTIVE.get(casterId);
        // A dissipating shield still has a record but counts as not held.
        return v != null && !v.dissipating;
    }

    /**
     * Returns the live record, so callers share the state that update advances. Returns null when
     * the caster has no record.
     */
    @Nullable
    public static ShieldVisual get(UUID casterId) {
        return ACTIVE.get(casterId);
    }

    /**
     * A live view of the map's values, which reflects later additions and removals.
     */
    public static Collection<ShieldVisual> getAll() {
        return ACTIVE.values();
    }

    /** 停止所有音频并清空状态. */
    public static void clearAll() {
        // Sounds are stopped before the records are dropped, since the records hold the only
        // references this class keeps to them.
        for (ShieldVisual v : ACTIVE.values()) {
            if (v.soundInstance != null) v.soundInstance.forceStop();
        }
        ACTIVE.clear();
    }
}
