/*
 * Runs the client side of a 41.6 s cinematic cast per caster UUID: a pause-aware clock, a sound,
 * the local player's camera, and the EaSwordSpinState phase timeline plus EaSwordClientEvents
 * shake. startCast clears any prior instance, registers the new one, and begins either a local or
 * a remote spin timeline with the same millisecond marks. updateClocks advances every clock,
 * forces the local caster back to third-person whenever first-person is selected, and once 41.95 s
 * is reached it tears down spin, sound, shake and camera and removes the instance. stopCast and
 * clearAll perform the same teardown on demand.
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
 * 客户端演出施法状态：动画时钟、视角切换与音效。
 */
public class ClientEaCinematicState {

    /**
     * Equals the last mark, 41600 ms, passed to EaSwordSpinState in startCast.
     */
    public static final double TOTAL_DURATION_SEC = 41.60;

    public static class CastInstance {
        public final UUID      casterId;
        public final Vec3      origin;       // 施法时玩家位置
        public final float     yaw;
        public final float     pitch;
        public final double    beamLength;
        public final boolean   isLocalCaster;
        private long  lastNanoTime;
        private double elapsedSeconds = 0.0;

        @Nullable
        public EaCinematicSoundInstance soundInstance;

        public CastInstance(UUID casterId, Vec3 origin, float yaw, float pitch, double beamLength, boolean isLocalCaster) {
            this.casterId      = casterId;
            this.origin        = origin;
            this.yaw           = yaw;
            this.pitch         = pitch;
            this.beamLength    = beamLength;
            this.isLocalCaster = isLocalCaster;
            this.lastNanoTime  = System.nanoTime();
        }

        /** 更新时钟：暂停时不推进 elapsedSeconds，但每帧保持 lastNanoTime 同步，避免恢复瞬间巨大 dt */
        public double updateAndGetTime(boolean paused) {
            long now = System.nanoTime();
            if (!paused) {
                double dt = (now - lastNanoTime) / 1_000_000_000.0;
                // Deltas of 0.5 s or more are discarded whole, so a long frame hitch does not jump
                // the animation.
                if (dt > 0 && dt < 0.5) elapsedSeconds += dt;
            }
            lastNanoTime = now;
            return elapsedSeconds;
        }

        public double getElapsedSeconds() { return elapsedSeconds; }

        /**
         * 光束方向：由施法时的 yaw/pitch 计算的视线方向。
         */
        public Vec3 getBeamDirection() {
            // Positive pitch points downward. Yaw 0 with pitch 0 gives (0,0,1), and pitch 90 gives
            // (0,-1,0).
            float pr = pitch * Mth.DEG_TO_RAD;
            float yr = -yaw * Mth.DEG_TO_RAD;
            float cyaw = Mth.cos(yr), syaw = Mth.sin(yr);
            float cpit = Mth.cos(pr), spit = Mth.sin(pr);
            return new Vec3(syaw * cpit, -spit, cyaw * cpit).normalize();
        }

        /**
         * 施法者水平朝向（yaw 投影到 XZ 平面）。
         */
        public Vec3 getHorizontalForward() {
            float yr = -yaw * Mth.DEG_TO_RAD;
            return new Vec3(Mth.sin(yr), 0, Mth.cos(yr)).normalize();
        }

        /** 水平右方（朝向右旋 90°） */
        public Vec3 getHorizontalRight() {
            Vec3 f = getHorizontalForward();
            // For example, forward (0,0,1) yields right (-1,0,0).
            return new Vec3(-f.z, 0, f.x).normalize();
        }
    }

    /**
     * At most one instance per caster UUID; startCast overwrites the entry after stopping the old
     * one.
     */
    private static final Map<UUID, CastInstance> ACTIVE = new ConcurrentHashMap<>();
    private static CameraType savedCameraType = null;

    public static void startCast(UUID casterId, double x, double y, double z,
                                 float yaw, float pitch, double beamLength) {
        Minecraft mc = Minecraft.getInstance();
        // Stopping first also ends the old spin timeline and, for the local player, the shake and
        // camera override.
        stopCast(casterId);
        boolean isLocal = mc.player != null && mc.player.getUUID().equals(casterId);

        Vec3 absPos = new Vec3(x, y, z);
        CastInstance inst = new CastInstance(casterId, absPos, yaw, pitch, beamLength, isLocal);
        ACTIVE.put(casterId, inst);

        if (isLocal) {
            // The view is saved only when none is held, so a chain of casts still restores the
            // view from before the first one.
            if (savedCameraType == null) savedCameraType = mc.options.getCameraType();
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            // The five millisecond marks are shared with the remote branch below, so local and
            // remote timelines run on the same schedule.
            EaSwordSpinState.beginCast(
                    6800L,
                    23600L,
                    26500L,
                    40200L,
                    41600L
            );
        } else {
            EaSwordSpinState.beginRemoteCast(
                    casterId,
                    6800L,
                    23600L,
                    26500L,
                    40200L,
                    41600L
            );
        }

        // 创建并注册音效实例
        EaCinematicSoundInstance sound = new EaCinematicSoundInstance(casterId, absPos, isLocal);
        inst.soundInstance = sound;
        mc.getSoundManager().play(sound);
    }

    public static void stopCast(UUID casterId) {
        Minecraft mc = Minecraft.getInstance();
        CastInstance removed = ACTIVE.remove(casterId);
        // Called even when no instance was removed, so a leftover spin timeline for this caster is
        // also ended.
        EaSwordSpinState.stopCast(casterId);
        if (removed != null) {
            // 立刻停止音效
            if (removed.soundInstance != null) {
                removed.soundInstance.forceStop();
                // Both force-stops the sound and tells the sound manager to stop it.
                mc.getSoundManager().stop(removed.soundInstance);
            }
            if (removed.isLocalCaster) {
                EaSwordClientEvents.stopShake(); // 停止镜头震动
                if (savedCameraType != null) {
                    mc.options.setCameraType(savedCameraType);
                    savedCameraType = null;
                }
            }
        }
    }

    public static void clearAll() {
        Minecraft mc = Minecraft.getInstance();
        for (CastInstance inst : ACTIVE.values()) {
            if (inst.soundInstance != null) {
                inst.soundInstance.forceStop();
                mc.getSoundManager().stop(inst.soundInstance);
            }
        }
        ACTIVE.clear();
        // Resets the whole spin state and stops shake regardless of which casts were active.
        EaSwordSpinState.reset();
        EaSwordClientEvents.stopShake();
        if (savedCameraType != null) {
            mc.options.setCameraType(savedCameraType);
            savedCameraType = null;
        }
    }

    public static void updateClocks() {
        // Skips the Minecraft lookup and iteration when nothing is active.
        if (ACTIVE.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        boolean paused = mc.isPaused();
        Iterator<Map.Entry<UUID, CastInstance>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            CastInstance inst = it.next().getValue();
            double t = inst.updateAndGetTime(paused);

            // Runs on every update while the local cast lives, undoing a switch to first-person.
            // The saved view is untouched and is still what gets restored.
            if (inst.isLocalCaster && mc.options.getCameraType() == CameraType.FIRST_PERSON) {
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            }
            // The 0.35 s grace puts removal at 41.95 s of elapsed time.
            if (t >= TOTAL_DURATION_SEC + 0.35) {
                EaSwordSpinState.stopCast(inst.casterId);
                if (inst.soundInstance != null) {
                    inst.soundInstance.forceStop();
                    mc.getSoundManager().stop(inst.soundInstance);
                }
                if (inst.isLocalCaster) {
                    EaSwordClientEvents.stopShake();
                    if (savedCameraType != null) {
                        mc.options.setCameraType(savedCameraType);
                        savedCameraType = null;
                    }
                }
                // Removed last, after spin, sound, shake and camera have been cleaned up.
                it.remove();
            }
        }
    }

    public static boolean isCasting(UUID playerId) {
        return ACTIVE.containsKey(playerId);
    }

    public static boolean isLocalPlayerCasting() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && ACTIVE.containsKey(mc.player.getUUID());
    }

    @Nullable
    public static CastInstance getLocalCast() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return null;
        return ACTIVE.get(mc.player.getUUID());
    }

    @Nullable
    public static CastInstance getCast(UUID playerId) {
        return ACTIVE.get(playerId);
    }

    public static Collection<CastInstance> getAllActive() {
        // Live values view of the map; it reflects later changes.
        return ACTIVE.values();
    }
}
