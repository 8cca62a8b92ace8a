/*
 * Tracks client-side animation state for timed casts, holding one CastInstance per caster UUID in
 * a concurrent map. startCast replaces any earlier instance for that caster, starts a sound, and
 * for the local player saves the current camera type and switches to third-person back view.
 * stopCast, clearAll and updateClocks are the paths that stop sounds and restore the saved camera.
 * updateClocks must be called repeatedly to advance each instance's clock, and it drops instances
 * once they pass TOTAL_DURATION_SEC plus 0.15 s. Each CastInstance derives bow, palm and
 * projectile positions from its fixed origin, target and yaw, and from its elapsed time measured
 * against the phase constants.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only holder; the private constructor blocks instances, and all state lives in static
 * fields.
 */
public final class ClientCaladbolgState {

    /** 总时长（秒） */
    public static final double TOTAL_DURATION_SEC = 23.0;

    /** 各阶段时间点（秒） */
    public static final double RELEASE_SEC  = 12.62;
    /**
     * Flight progress runs from RELEASE_SEC to IMPACT_SEC, a span of 2.23 s.
     */
    public static final double IMPACT_SEC   = 14.85;
    public static final double FLASH_SEC    = 15.65;
    public static final double DETONATION_SEC = 16.01;

    // ── 单次施法实例 ─────────────────────────────────────────────────────────

    /**
     * 单次施法实例：施法者位置、目标中心、初始朝向与动画时钟。
     */
    public static final class CastInstance {
        /**
         * Every field except the clock and sound handle is fixed at construction, so the geometry
         * depends only on time.
         */
        public final UUID    casterId;
        public final Vec3    origin;       // 施法者 world position (feet)
        public final Vec3    targetCenter; // 目标中心（固定）
        public final float   yaw;
        public final float   pitch;
        public final boolean isLocalCaster;
        /**
         * Refreshed on every update, even while paused, so the paused span is never counted once
         * the game resumes.
         */
        private long   lastNanoTime;
        private double elapsedSeconds = 0.0;

        /** 持有音效实例引用，用于 cleanup 时主动停止 */
        @Nullable public CaladbolgSoundInstance soundInstance;

        public CastInstance(UUID casterId, Vec3 origin, Vec3 targetCenter,
                            float yaw, float pitch, boolean isLocalCaster) {
            this.casterId     = casterId;
            this.origin       = origin;
            this.targetCenter = targetCenter;
            this.yaw          = yaw;
            this.pitch        = pitch;
            this.isLocalCaster = isLocalCaster;
            this.lastNanoTime  = System.nanoTime();
        }

        /** 更新时钟；暂停时不推进。 */
        public double updateAndGetTime(boolean paused) {
            long now = System.nanoTime();
            if (!paused) {
                double dt = (now - lastNanoTime) / 1_000_000_000.0;
                // Deltas of 0.5 s or more, or non-positive ones, are dropped rather than clamped.
                // A 0.8 s stall therefore adds nothing to the clock.
                if (dt > 0 && dt < 0.5) elapsedSeconds += dt;
            }
            lastNanoTime = now;
            return elapsedSeconds;
        }

        public double getElapsedSeconds() { return elapsedSeconds; }

        // ── 几何辅助 ─────────────────────────────────────────────────────────

        /** 施法者水平朝向（基于初始 yaw，不跟随后续旋转） */
        public Vec3 getHorizontalForward() {
            // Yaw is negated so that yaw 0 gives (0,0,1) and yaw 90 gives sin(-90°)=-1, cos=0,
            // which is (-1,0,0).
            float yr = -yaw * Mth.DEG_TO_RAD;
            return new Vec3(Mth.sin(yr), 0, Mth.cos(yr)).normalize();
        }

        /** 水平右方 */
        public Vec3 getHorizontalRight() {
            Vec3 fwd = getHorizontalForward();
            // Rotates forward by 90° in the XZ plane. For example, forward (0,0,1) gives right
            // (-1,0,0).
            return new Vec3(-fwd.z, 0, fwd.x).normalize();
        }

        /**
         * 弓心位置：从施法者左肩出发，沿水平朝向前移（水平分量按射击线仰角缩放），
         * 稍向右偏，并按射击线仰角上下偏移。
         */
        public Vec3 getBowOrigin() {
            // origin is the feet position, so 1.375 lifts the base point to roughly eye height.
            Vec3 eyePos     = origin.add(0, 1.375, 0);
            Vec3 fwd        = getHorizontalForward();
            Vec3 right      = getHorizontalRight();
            double forwardOffset = 0.618;
            Vec3 lShoulderPos = eyePos
                    .add(fwd.scale(0.237))
                    .add(right.scale(-0.203));
            Vec3 toTarget = targetCenter.subtract(lShoulderPos);
            // Falls back to the horizontal forward when the target is within 0.2 blocks of the
            // shoulder (squared length 0.04), where normalizing would be unstable.
            Vec3 realDir  = toTarget.lengthSqr() > 0.04 ? toTarget.normalize() : fwd;
            // 上下偏移限位 ±0.78，避免水平分量趋近于零
            double elevY    = Mth.clamp(realDir.y, -0.78, 0.78);
            // horizLen is the cosine of the clamped elevation. At elevY 0.78 it is
            // sqrt(1-0.6084)≈0.626, which gives a forward push of 0.618×0.626≈0.387 and a rise of
            // 0.625×0.78≈0.49.
            double horizLen = Math.sqrt(Math.max(0.05, 1.0 - elevY * elevY));
            return lShoulderPos
                    .add(fwd.scale(forwardOffset * horizLen))
                    .add(right.scale(0.112))
                    .add(0.0, 0.625 * elevY, 0.0);
        }

        /** 施法时右掌位置。 */
        public Vec3 getRightPalmOrigin() {
            Vec3 eyePos = origin.add(0, 1.18, 0);
            Vec3 fwd    = getHorizontalForward();
            Vec3 right  = getHorizontalRight();
            return eyePos
                    .add(fwd.scale(0.640))
                    .add(right.scale(0.240));
        }

        /** 射击方向（从弓心指向目标中心）。 */
        public Vec3 getFireDirection() {
            // Recomputes the bow origin on each call. Closer than 0.1 blocks to the target, it
            // returns the horizontal forward instead of a near-zero vector.
            Vec3 d = targetCenter.subtract(getBowOrigin());
            double len = d.length();
            return len > 0.1 ? d.scale(1.0 / len) : getHorizontalForward();
        }

        /**
         * 箭矢轨迹进度（0=弓发射点，1=命中目标中心），在释放与命中时间点之间线性变化。
         */
        public double getFlightProgress() {
            double elapsed = elapsedSeconds;
            // Example: at elapsed 13.735 s, raw = 1.115/2.23 = 0.5. Before release the value
            // clamps to 0, and after impact it clamps to 1.
            double raw = (elapsed - RELEASE_SEC) / (IMPACT_SEC - RELEASE_SEC);
            return Mth.clamp(raw, 0.0, 1.0);
        }

        /** 箭矢当前世界坐标：从弓心按缓动曲线插值到目标中心。 */
        public Vec3 getProjectilePos() {
            double u = getFlightProgress();
            // 二次缓动：起步较慢，接近命中时加速
            double ease = 0.25 * u + 0.75 * u * u;
            return getBowOrigin().lerp(targetCenter, ease);
        }
    }

    // ── 静态状态 ─────────────────────────────────────────────────────────────

    private static final Map<UUID, CastInstance> ACTIVE_INSTANCES = new ConcurrentHashMap<>();

    /** 本地玩家施法期间保存的原始视角 */
    private static CameraType savedCameraType = null;

    private ClientCaladbolgState() {}

    // ── API ──────────────────────────────────────────────────────────────────

    public static void startCast(UUID casterId,
                                 double ox, double oy, double oz,
                                 double tx, double ty, double tz,
                                 float yaw, float pitch) {
        Minecraft mc = Minecraft.getInstance();

        // 如果已有实例，先清理
        stopCast(casterId);

        // False when there is no client player yet, so such a cast gets neither a camera change
        // nor local sound handling.
        boolean isLocal = mc.player != null && mc.player.getUUID().equals(casterId);

        CastInstance inst = new CastInstance(
                casterId,
                new Vec3(ox, oy, oz),
                new Vec3(tx, ty, tz),
                yaw, pitch,
                isLocal
        );

        ACTIVE_INSTANCES.put(casterId, inst);

        // 本地玩家：切换第三人称
        if (isLocal && mc.options != null) {
            // Keeps an already held saved view, so the view restored later is the one from before
            // any cast switched it.
            if (savedCameraType == null) {
                savedCameraType = mc.options.getCameraType();
            }
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        }

        // 播放施法音效
        CaladbolgSoundInstance snd = new CaladbolgSoundInstance(casterId, inst.origin, isLocal);
        inst.soundInstance = snd;
        // The handle is kept on the instance so the stop paths can force-stop this exact sound.
        mc.getSoundManager().play(snd);
    }

    public static void stopCast(UUID casterId) {
        // Removing first makes the call a no-op for unknown casters and stops two callers from
        // cleaning up the same instance.
        CastInstance inst = ACTIVE_INSTANCES.remove(casterId);
        if (inst == null) return;
        if (inst.soundInstance != null) {
            inst.soundInstance.forceStop();
            inst.soundInstance = null;
        }
        // Only the local caster's instance owns the camera, so stopping a remote cast leaves the
        // view alone.
        if (inst.isLocalCaster) {
            restoreCamera();
        }
    }

    public static void clearAll() {
        // Stops every sound before the map is cleared, then restores the camera unconditionally;
        // restoreCamera does nothing when no view is saved.
        for (CastInstance inst : ACTIVE_INSTANCES.values()) {
            if (inst.soundInstance != null) inst.soundInstance.forceStop();
        }
        ACTIVE_INSTANCES.clear();
        restoreCamera();
    }

    private static void restoreCamera() {
        Minecraft mc = Minecraft.getInstance();
        if (savedCameraType != null && mc.options != null) {
            mc.options.setCameraType(savedCameraType);
        }
        // Cleared even when options is null, so that saved view is discarded rather than restored
        // later.
        savedCameraType = null;
    }

    /** 更新所有实例的时钟并清理过期实例。 */
    public static void updateClocks() {
        Minecraft mc = Minecraft.getInstance();
        boolean paused = mc.isPaused();
        // The ConcurrentHashMap iterator tolerates concurrent changes and supports it.remove
        // during the loop.
        Iterator<Map.Entry<UUID, CastInstance>> it = ACTIVE_INSTANCES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, CastInstance> e = it.next();
            CastInstance inst = e.getValue();
            double t = inst.updateAndGetTime(paused);

            // The 0.15 s grace means a cast is removed once its clock reaches 23.15 s.
            if (t >= TOTAL_DURATION_SEC + 0.15) {
                if (inst.soundInstance != null) inst.soundInstance.forceStop();
                boolean local = inst.isLocalCaster;
                it.remove();
                // The camera is restored after removal, and only for the local caster.
                if (local) restoreCamera();
            }
        }
    }

    public static boolean isCasting(UUID playerId) {
        return ACTIVE_INSTANCES.containsKey(playerId);
    }

    @Nullable
    public static CastInstance getCast(UUID playerId) {
        return ACTIVE_INSTANCES.get(playerId);
    }

    @Nullable
    public static CastInstance getLocalCast() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null ? ACTIVE_INSTANCES.get(mc.player.getUUID()) : null;
    }

    public static boolean isLocalPlayerCasting() {
        return getLocalCast() != null;
    }

    public static Collection<CastInstance> getAllActive() {
        // Returns the map's live values view, so it reflects later starts and removals.
        return ACTIVE_INSTANCES.values();
    }

}
