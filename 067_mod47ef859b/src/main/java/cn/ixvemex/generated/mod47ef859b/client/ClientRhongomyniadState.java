/*
 * Runs each caster's timed cast on the client, in a concurrent map keyed by caster UUID. Each cast
 * has a pause-aware clock, a beam direction fixed from its starting yaw and pitch, and a looping
 * sound. startCast replaces any cast for the same caster. For the local player it saves the
 * current camera mode once in shared static state and forces the third-person-back view. stopCast,
 * clearAll and the timeout in updateClocks each stop the sound and restore that saved mode.
 * updateClocks must run every frame: it advances the clocks, keeps the local caster out of first
 * person, and removes casts once their clock reaches 59.42 s.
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
 * Rhongomyniad —— 客户端状态.
 *
 * <p>管理每个施法者的演出: 计时、本地施法者的第三人称视角切换与恢复、循环音频.
 *
 * <p>音频由 RhongomyniadSoundInstance 持有; 结束时 {@link #stopCast(UUID)} 停止.
 */
public class ClientRhongomyniadState {

        /**
         * 全局动画总时长秒数.
         */
        public static final double TOTAL_DURATION_SEC = 59.07;

        /** 施法者 UUID → 施法实例. */
        private static final Map<UUID, CastInstance> ACTIVE = new ConcurrentHashMap<>();

        /** 本地施法者开始施法前的相机视角, 结束时恢复. */
        private static CameraType savedCameraType = null;

        /** 单次施法实例. */
        public static class CastInstance {
                /**
                 * Every pose field is fixed at start, so the beam does not follow the caster's
                 * later movement.
                 */
                public final UUID casterId;
                /** 施法起点(世界坐标). */
                public final Vec3 origin;
                /** 施法者开始时的水平角. */
                public final float yaw;
                /** 施法者开始时的俯仰角. */
                public final float pitch;
                /** 光束长度 (格), 由服务端给出. */
                public final double beamLength;
                /** true = 施法者是本地玩家; 只有本地施法者切换相机. */
                public final boolean isLocalCaster;
                /** 上一帧的 System.nanoTime, 用于计算增量. */
                private long lastNanoTime;
                /** 累计演出时间 (秒). */
                private double elapsedSeconds = 0.0;
                /** 循环音频实例. */
                @Nullable
                public RhongomyniadSoundInstance soundInstance;

                public CastInstance(UUID casterId, Vec3 origin, float yaw, float pitch, double beamLength,
                                boolean isLocalCaster) {
                        this.casterId = casterId;
                        this.origin = origin;
                        this.yaw = yaw;
                        this.pitch = pitch;
                        this.beamLength = beamLength;
                        this.isLocalCaster = isLocalCaster;
                        // Seeding with the current time makes the first update measure from
                        // creation.
                        this.lastNanoTime = System.nanoTime();
                }

                /**
                 * 计算自上次调用以来的时间, 累加到 elapsedSeconds 上.
                 * @param paused true = 游戏暂停, 不累加时间.
                 * @return 已累计的时间 (秒).
                 */
                public double updateAndGetTime(boolean paused) {
                        long now = System.nanoTime();
                        // lastNanoTime is refreshed even while paused, so resuming does not add
                        // the paused span. A gap of 0.5 s or more is dropped entirely, not
                        // clamped, so a hitch freezes the cast for that frame.
                        if (!paused) {
                                double dt = (now - lastNanoTime) / 1_000_000_000.0;
                                // 忽略异常的时间间隔 (非正或 ≥ 0.5 秒)
                                if (dt > 0.0 && dt < 0.5) {
                                        elapsedSeconds += dt;
                                }
                        }
                        lastNanoTime = now;
                        return elapsedSeconds;
                }

                /**
                 * @return 已累计的演出时间 (秒).
                 */
                public double getElapsedSeconds() {
                        // Reads the clock without advancing it. Only updateAndGetTime moves it.
                        return elapsedSeconds;
                }

                /**
                 * @return 光束方向 (单位向量). Minecraft pitch 正数 = 朝下, 所以 y 分量取 -sin(pitch).
                 */
                public Vec3 getBeamDirection() {
                        // Minecraft: yaw=0 面向 +Z; pitch 正数 = 朝下
                        float pitchRad = pitch * 0.017453292F;
                        // 0.017453292 converts degrees to radians. With yaw negated, yaw 0 and
                        // pitch 0 give (0, 0, 1), yaw 90 gives (-1, 0, 0), and pitch 90 gives (0,
                        // -1, 0), straight down.
                        float yawRad = -yaw * 0.017453292F;
                        float cosYaw = Mth.cos(yawRad);
                        float sinYaw = Mth.sin(yawRad);
                        float cosPitch = Mth.cos(pitchRad);
                        float sinPitch = Mth.sin(pitchRad);
                        // The vector is already unit length up to float rounding, which normalize
                        // removes.
                        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch).normalize();
                }

                /**
                 * @return 施法者正前方的水平方向 (单位向量, 忽略 pitch).
                 */
                public Vec3 getHorizontalForward() {
                        // Minecraft: yaw=0 面向 +Z ... sin 取 X, cos 取 Z
                        float yawRad = -yaw * 0.017453292F;
                        // The same yaw mapping as the beam direction with pitch dropped, so it
                        // stays level even if the caster looked up or down.
                        return new Vec3(Mth.sin(yawRad), 0.0, Mth.cos(yawRad)).normalize();
                }

                /**
                 * @return forward 在水平面内旋转 90° 得到的侧向方向 (单位向量).
                 */
                public Vec3 getHorizontalRight() {
                        Vec3 fwd = getHorizontalForward();
                        // (x, z) becomes (-z, x), a 90° turn in the XZ plane. At yaw 0, forward
                        // (0, 0, 1) gives (-1, 0, 0).
                        return new Vec3(-fwd.z, 0.0, fwd.x).normalize();
                }
        }

        // ================================ 事件 ================================

        /**
         * 由网络包处理调用, 开始一次新的施法.
         */
        public static void startCast(UUID casterId, double x, double y, double z, float yaw, float pitch,
                        double beamLength) {
                // stopCast runs first, so a repeated start stops the earlier sound and restores
                // the saved camera. The mode saved below is then the restored one, not the forced
                // third-person view.
                Minecraft mc = Minecraft.getInstance();
                // 若该玩家已在施法, 先停止旧实例
                stopCast(casterId);

                boolean isLocal = mc.player != null && mc.player.getUUID().equals(casterId);
                Vec3 origin = new Vec3(x, y, z);
                CastInstance inst = new CastInstance(casterId, origin, yaw, pitch, beamLength, isLocal);
                ACTIVE.put(casterId, inst);

                if (isLocal) {
                        // 本地施法者切到第三人称背后视角, 保存原视角
                        if (savedCameraType == null) {
                                // Saved only while nothing is saved, so an earlier saved mode is
                                // kept instead of being replaced by a forced view.
                                savedCameraType = mc.options.getCameraType();
                        }
                        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                }

                // The sound gets the start position and the local flag, and is attached to the
                // cast so every stopping path can reach it.
                RhongomyniadSoundInstance sound = new RhongomyniadSoundInstance(casterId, origin, isLocal);
                inst.soundInstance = sound;
                mc.getSoundManager().play(sound);
        }

        /**
         * 在网络包接收处理器中调用, 明确停止一次施法.
         */
        public static void stopCast(UUID casterId) {
                Minecraft mc = Minecraft.getInstance();
                // Nothing happens for a caster with no cast.
                CastInstance removed = ACTIVE.remove(casterId);
                if (removed != null) {
                        if (removed.soundInstance != null) {
                                // The sound gets its own forceStop and is also stopped through the
                                // sound manager.
                                removed.soundInstance.forceStop();
                                mc.getSoundManager().stop(removed.soundInstance);
                        }
                        // Only a local caster's cast restores the camera. The saved mode is
                        // cleared so a later restore cannot apply it again.
                        if (removed.isLocalCaster && savedCameraType != null) {
                                mc.options.setCameraType(savedCameraType);
                                savedCameraType = null;
                        }
                }
        }

        /**
         * 停止所有音频, 清空全部实例并恢复相机.
         */
        public static void clearAll() {
                Minecraft mc = Minecraft.getInstance();
                for (CastInstance inst : ACTIVE.values()) {
                        if (inst.soundInstance != null) {
                                inst.soundInstance.forceStop();
                                mc.getSoundManager().stop(inst.soundInstance);
                        }
                }
                ACTIVE.clear();
                // The camera is restored whenever a mode was saved, even if no remaining cast
                // belonged to the local player.
                if (savedCameraType != null) {
                        mc.options.setCameraType(savedCameraType);
                        savedCameraType = null;
                }
        }

        // ================================ 每帧驱动 ================================

        /**
         * 每帧推进所有实例的 elapsedSeconds; 超过 TOTAL_DURATION_SEC 0.35 秒后移除实例.
         */
        public static void updateClocks() {
                // Returns before any Minecraft lookups when no cast is active.
                if (ACTIVE.isEmpty())
                        return;
                Minecraft mc = Minecraft.getInstance();
                // Read once per frame, so every cast sees the same paused state.
                boolean paused = mc.isPaused();
                var it = ACTIVE.entrySet().iterator();
                while (it.hasNext()) {
                        CastInstance inst = it.next().getValue();
                        double t = inst.updateAndGetTime(paused);
                        // 施法期间本地施法者始终保持第三人称视角
                        if (inst.isLocalCaster && mc.options.getCameraType() == CameraType.FIRST_PERSON) {
                                // If the player switches back to first person during their own
                                // cast, the next frame forces third-person-back again.
                                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                        }
                        // 总时长后再留 0.35 秒余量
                        if (t >= 59.42) {
                                // Reached when t ≥ 59.42, which equals TOTAL_DURATION_SEC (59.07)
                                // + 0.35. The cutoff is a literal, so changing the constant alone
                                // does not move it.
                                if (inst.soundInstance != null) {
                                        inst.soundInstance.forceStop();
                                        mc.getSoundManager().stop(inst.soundInstance);
                                }
                                if (inst.isLocalCaster && savedCameraType != null) {
                                        mc.options.setCameraType(savedCameraType);
                                        savedCameraType = null;
                                }
                                // Removal goes through the iterator, which the concurrent map
                                // allows in the middle of the loop.
                                it.remove();
                        }
                }
        }

        // ================================ 查询 ================================

        /**
         * @return 给定玩家是否正在施法.
         */
        public static boolean isCasting(UUID playerId) {
                return ACTIVE.containsKey(playerId);
        }

        /**
         * @return 本地玩家是否正在施法.
         */
        public static boolean isLocalPlayerCasting() {
                Minecraft mc = Minecraft.getInstance();
                // False when the player entity is not yet set, as well as when the player is not
                // casting.
                return mc.player != null && ACTIVE.containsKey(mc.player.getUUID());
        }

        /**
         * 返回本地玩家当前的施法实例; 不在施法中时返回 null.
         */
        @Nullable
        public static CastInstance getLocalCast() {
                Minecraft mc = Minecraft.getInstance();
                // Null before the local player exists, not only when no cast is running.
                if (mc.player == null)
                        return null;
                return ACTIVE.get(mc.player.getUUID());
        }

        @Nullable
        public static CastInstance getCast(UUID playerId) {
                return ACTIVE.get(playerId);
        }

        public static Collection<CastInstance> getAllActive() {
                // A live view of the map's values.
                return ACTIVE.values();
        }
}
