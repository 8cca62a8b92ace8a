/*
 * Holds the client-side timeline for each player's cinematic in a shared concurrent map keyed by
 * caster UUID, with the same lifecycle as the other cast state. startCast registers a cast, plays
 * its sound and forces third-person view for the local player. Repeated updateClocks calls advance
 * the clocks and expire casts 0.35 s after TOTAL_DURATION_SEC. stopCast and clearAll end casts
 * early, stopping the sound and restoring the saved camera. CastInstance stores the cast's
 * parameters and derives the beam direction and a three-way blend of sword weights from elapsed
 * time.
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

public class ClientRemoteVictoryCinematicState {
    public static final double TOTAL_DURATION_SEC = 46.40;

    private static final Map<UUID, CastInstance> ACTIVE = new ConcurrentHashMap<>();

    /**
     * Camera mode from before the first local cast; null means none is saved, so overlapping local
     * starts keep the earlier value.
     */
    private static CameraType savedCameraType = null;

    public static class CastInstance {
        public final UUID casterId;
        public final Vec3 origin;
        public final float yaw;
        public final float pitch;
        public final double beamLength;
        public final float vfxScale;
        public final float score;
        public final boolean isSword;
        public final boolean destroysOnCast;
        public final String tierName;
        public final boolean isLocalCaster;
        private long lastNanoTime;
        private double elapsedSeconds = 0.0;

        @Nullable
        public RemoteVictoryCinematicSoundInstance soundInstance;

        public CastInstance(UUID casterId, Vec3 origin, float yaw, float pitch,
                            double beamLength, float vfxScale, float score,
                            boolean isSword, boolean destroysOnCast, String tierName,
                            boolean isLocalCaster) {
            this.casterId = casterId;
            this.origin = origin;
            this.yaw = yaw;
            this.pitch = pitch;
            this.beamLength = beamLength;
            this.vfxScale = vfxScale;
            this.score = score;
            this.isSword = isSword;
            this.destroysOnCast = destroysOnCast;
            this.tierName = tierName;
            this.isLocalCaster = isLocalCaster;
            this.lastNanoTime = System.nanoTime();
        }

        /**
         * Adds wall-clock time since the last call only when not paused and only if the gap lies
         * between 0 and 0.5 s. The timestamp is always reset, so pauses and hitches add no time
         * instead of causing a jump.
         */
        public double updateAndGetTime(boolean paused) {
            long now = System.nanoTime();
            if (!paused) {
                double dt = (now - this.lastNanoTime) / 1_000_000_000.0;
                if (dt > 0 && dt < 0.5) {
                    this.elapsedSeconds += dt;
                }
            }
            this.lastNanoTime = now;
            return this.elapsedSeconds;
        }

        public double getElapsedSeconds() {
            return this.elapsedSeconds;
        }

        /**
         * Unit vector from yaw and pitch, with positive pitch pointing downward. Yaw 0 and pitch 0
         * give (0,0,1), and pitch 90 gives (0,-1,0).
         */
        public Vec3 getBeamDirection() {
            float pitchRad = pitch * Mth.DEG_TO_RAD;
            float yawRad = -yaw * Mth.DEG_TO_RAD;
            float cosYaw = Mth.cos(yawRad);
            float sinYaw = Mth.sin(yawRad);
            float cosPitch = Mth.cos(pitchRad);
            float sinPitch = Mth.sin(pitchRad);
            return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch).normalize();
        }

        public Vec3 getHorizontalForward() {
            float yawRad = -yaw * Mth.DEG_TO_RAD;
            return new Vec3(Mth.sin(yawRad), 0, Mth.cos(yawRad)).normalize();
        }

        /**
         * Forward (0,0,1) maps to (-1,0,0).
         */
        public Vec3 getHorizontalRight() {
            Vec3 fwd = getHorizontalForward();
            return new Vec3(-fwd.z, 0, fwd.x).normalize();
        }

        /**
         * Returns three weights that always sum to 1 and crossfade one slot at a time: the first
         * until 20 s, blending to the second by 24.5, the second until 32.2, the third from 33.6,
         * then back to the first over 42.4–45.8. After 45.8 the result stays {1,0,0}. A new array
         * is built on each call.
         */
        public float[] getSwordWeights() {
            double t = this.elapsedSeconds;
            if (t < 20.0) return new float[]{1.0f, 0.0f, 0.0f};
            if (t < 24.5) {
                float u = smoother(t, 20.0, 24.5);
                return new float[]{1.0f - u, u, 0.0f};
            }
            if (t < 32.2) return new float[]{0.0f, 1.0f, 0.0f};
            if (t < 33.6) {
                float u = smoother(t, 32.2, 33.6);
                return new float[]{0.0f, 1.0f - u, u};
            }
            if (t < 42.4) return new float[]{0.0f, 0.0f, 1.0f};
            float u = smoother(t, 42.4, 45.8);
            return new float[]{u, 0.0f, 1.0f - u};
        }
    }

    public static void startCast(UUID casterId, double x, double y, double z,
                                 float yaw, float pitch, double beamLength, float vfxScale,
                                 float score, boolean isSword, boolean destroysOnCast, String tierName) {
        Minecraft mc = Minecraft.getInstance();
        // Stopping first restores the camera before it is saved again, so a restarted local cast
        // saves the player's real mode.
        stopCast(casterId);
        boolean isLocal = mc.player != null && mc.player.getUUID().equals(casterId);
        Vec3 origin = new Vec3(x, y, z);

        CastInstance inst = new CastInstance(casterId, origin, yaw, pitch, beamLength, vfxScale,
                score, isSword, destroysOnCast, tierName, isLocal);
        ACTIVE.put(casterId, inst);

        if (isLocal) {
            if (savedCameraType == null) {
                // Only the first local cast saves the camera; later ones would otherwise capture
                // the forced third-person mode.
                savedCameraType = mc.options.getCameraType();
            }
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        }

        RemoteVictoryCinematicSoundInstance sound = new RemoteVictoryCinematicSoundInstance(casterId, origin, isLocal);
        inst.soundInstance = sound;
        mc.getSoundManager().play(sound);
    }

    /**
     * Does nothing for an unknown caster. The camera is restored only if the removed cast was the
     * local player's.
     */
    public static void stopCast(UUID casterId) {
        Minecraft mc = Minecraft.getInstance();
        CastInstance removed = ACTIVE.remove(casterId);
        if (removed != null) {
            if (removed.soundInstance != null) {
                removed.soundInstance.forceStop();
                mc.getSoundManager().stop(removed.soundInstance);
            }
            if (removed.isLocalCaster && savedCameraType != null) {
                mc.options.setCameraType(savedCameraType);
                savedCameraType = null;
            }
        }
    }

    /**
     * Stops every sound, empties the map and restores any saved camera, whoever owned the cast.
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
        if (savedCameraType != null) {
            mc.options.setCameraType(savedCameraType);
            savedCameraType = null;
        }
    }

    /**
     * Time advances only inside this method. Removing through the iterator works while looping
     * over the concurrent map.
     */
    public static void updateClocks() {
        if (ACTIVE.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        boolean paused = mc.isPaused();

        Iterator<Map.Entry<UUID, CastInstance>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            CastInstance inst = it.next().getValue();
            double t = inst.updateAndGetTime(paused);

            // Going back to first person is overridden on every call while the local cinematic
            // runs.
            if (inst.isLocalCaster && mc.options.getCameraType() == CameraType.FIRST_PERSON) {
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            }

            // Expiry waits 0.35 s past the nominal length, then cleans up exactly as stopCast
            // does.
            if (t >= TOTAL_DURATION_SEC + 0.35) {
                if (inst.soundInstance != null) {
                    inst.soundInstance.forceStop();
                    mc.getSoundManager().stop(inst.soundInstance);
                }
                if (inst.isLocalCaster && savedCameraType != null) {
                    mc.options.setCameraType(savedCameraType);
                    savedCameraType = null;
                }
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

    /**
     * Live map view; it reflects later starts and removals.
     */
    public static Collection<CastInstance> getAllActive() {
        return ACTIVE.values();
    }

    /**
     * Smootherstep ease on t clamped into [start,end]: 0 before start, 1 after end, 0.5 at the
     * midpoint. An empty or inverted range returns 1.
     */
    private static float smoother(double t, double start, double end) {
        if (end <= start) return 1.0f;
        float x = (float) Mth.clamp((t - start) / (end - start), 0.0, 1.0);
        return x * x * x * (x * (x * 6f - 15f) + 10f);
    }
}
