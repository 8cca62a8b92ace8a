/*
 * Runs the client side of a timed cinematic cast, one per caster UUID, held in a static concurrent
 * map. startCast records the caster's pose and beam length, pushes the local player's camera into
 * third-person back and starts the looping sound. updateClocks must be called repeatedly, because
 * it is the only thing that advances each cast's clock. When a cast's time runs out, updateClocks
 * stops its sound, restores the camera and drops it. Renderers read time-based blend values such
 * as sword weights and glow from each CastInstance. The one saved camera mode is shared by every
 * cast and is restored by stopCast, clearAll or expiry.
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

public class ClientExcaliburCinematicState {

    /**
     * updateClocks removes a cast once its clock reaches this plus 0.35, that is at 44.49 seconds.
     */
    public static final double TOTAL_DURATION_SEC = 44.14;

    /**
     * The pose fields are fixed at creation, while the private clock moves only through
     * updateAndGetTime, so every time-based getter reflects the most recent update.
     */
    public static class CastInstance {
        public final UUID casterId;
        public final Vec3 origin;
        public final float yaw;
        public final float pitch;
        public final double beamLength;
        public final boolean isLocalCaster;

        /**
         * Seeded in the constructor so the first delta is measured from creation.
         */
        private long lastNanoTime;
        private double elapsedSeconds = 0.0;

        @Nullable
        public ExcaliburCinematicSoundInstance soundInstance;

        public CastInstance(UUID casterId, Vec3 origin, float yaw, float pitch,
                            double beamLength, boolean isLocalCaster) {
            this.casterId = casterId;
            this.origin = origin;
            this.yaw = yaw;
            this.pitch = pitch;
            this.beamLength = beamLength;
            this.isLocalCaster = isLocalCaster;
            this.lastNanoTime = System.nanoTime();
        }

        public double updateAndGetTime(boolean isGamePaused) {
            long now = System.nanoTime();
            if (!isGamePaused) {
                double delta = (now - lastNanoTime) / 1_000_000_000.0;
                // Deltas of zero or less, or of 0.5 s or more, add nothing, so one long frame
                // never jumps the cinematic forward.
                if (delta > 0 && delta < 0.5) {
                    elapsedSeconds += delta;
                }
            }
            // The timestamp is refreshed even while paused, so paused time is not counted when
            // play resumes.
            lastNanoTime = now;
            return elapsedSeconds;
        }

        public double getElapsedSeconds() { return elapsedSeconds; }


        /**
         * Yaw is negated before the sine and cosine, and pitch feeds a negative y. With yaw 0 and
         * pitch 0 the result is (0, 0, 1), and a positive pitch tilts the beam downward.
         */
        public Vec3 getBeamDirection() {
            float radPitch = pitch * Mth.DEG_TO_RAD;
            float radYaw = -yaw * Mth.DEG_TO_RAD;
            float cosY = Mth.cos(radYaw), sinY = Mth.sin(radYaw);
            float cosP = Mth.cos(radPitch), sinP = Mth.sin(radPitch);
            return new Vec3(sinY * cosP, -sinP, cosY * cosP).normalize();
        }

        public Vec3 getHorizontalForward() {
            float radYaw = -yaw * Mth.DEG_TO_RAD;
            return new Vec3(Mth.sin(radYaw), 0, Mth.cos(radYaw)).normalize();
        }

        /**
         * Rotates the forward vector a quarter turn in the horizontal plane, so a forward of (0,
         * 0, 1) gives a right of (-1, 0, 0).
         */
        public Vec3 getHorizontalRight() {
            Vec3 fwd = getHorizontalForward();
            return new Vec3(-fwd.z, 0, fwd.x).normalize();
        }


        /**
         * Returns blend weights for three sword states, and in every phase they sum to 1. For
         * example, t = 6.4 gives x = (6.4 - 3.6) / 5.6 = 0.5, which smooths to a = 0.5 and yields
         * {0.5, 0.5, 0}.
         */
        public float[] getSwordWeights() {
            double t = elapsedSeconds;
            if (t < 3.60) {
                return new float[] {1.0f, 0.0f, 0.0f};
            } else if (t < 9.20) {
                float a = smoother(t, 3.60, 9.20);
                return new float[] {1.0f - a, a, 0.0f};
            } else if (t < 17.10) {
                return new float[] {0.0f, 1.0f, 0.0f};
            } else if (t < 18.15) {
                float a = smoother(t, 17.10, 18.15);
                return new float[] {0.0f, 1.0f - a, a};
            } else if (t < 29.80) {
                return new float[] {0.0f, 0.0f, 1.0f};
            } else if (t < 35.40) {
                // This phase stops at 0.85 so that the final phase starts from the same ratio. The
                // final phase then climbs to {1, 0, 0} at 42.6 s and stays there.
                float ratio = smoother(t, 29.80, 35.40) * 0.85f;
                return new float[] {ratio, 0.0f, 1.0f - ratio};
            } else {
                float backProgress = smoother(t, 35.40, 42.60);
                float ratio = 0.85f + backProgress * 0.15f;
                return new float[] {ratio, 0.0f, 1.0f - ratio};
            }
        }

        /**
         * Rises over the first 1.2 s, holds at 1, then fades to 0 between 39.5 s and 43.2 s.
         */
        public float getBladeGlowIntensity() {
            double t = elapsedSeconds;
            float fadeIn = smoother(t, 0.00, 1.20);
            float fadeOut = 1.0f - smoother(t, 39.50, 43.20);
            return fadeIn * fadeOut;
        }
    }

    /**
     * Quintic smootherstep 6x^5 - 15x^4 + 10x^3 of t clamped into the start to end range, with
     * zero slope at both ends. The midpoint gives 0.5, and x = 0.25 gives about 0.104. An empty or
     * reversed range returns 1.
     */
    private static float smoother(double t, double start, double end) {
        if (end <= start) return 1.0f;
        float x = (float) Mth.clamp((t - start) / (end - start), 0.0, 1.0);
        return x * x * x * (x * (x * 6 - 15) + 10);
    }

    /**
     * Keyed by caster UUID, so each caster has at most one cast. The concurrent map lets
     * updateClocks remove entries while iterating.
     */
    private static final Map<UUID, CastInstance> ACTIVE = new ConcurrentHashMap<>();
    /**
     * Holds the camera mode from before the first local cast. Null means nothing is waiting to be
     * restored.
     */
    private static CameraType savedCameraType = null;

    public static void startCast(UUID casterId, double x, double y, double z,
                                 float yaw, float pitch, double beamLength) {
        Minecraft mc = Minecraft.getInstance();
        // Ends any existing cast for this caster first, so a restart restores the camera and stops
        // the old sound before new state is saved.
        stopCast(casterId);

        boolean isLocal = mc.player != null && mc.player.getUUID().equals(casterId);
        Vec3 origin = new Vec3(x, y, z);

        CastInstance inst = new CastInstance(casterId, origin, yaw, pitch, beamLength, isLocal);
        ACTIVE.put(casterId, inst);

        if (isLocal) {
            // Saved only when empty, so a second local cast cannot overwrite the original mode
            // with the forced third-person mode.
            if (savedCameraType == null) savedCameraType = mc.options.getCameraType();
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        }

        ExcaliburCinematicSoundInstance sound =
                new ExcaliburCinematicSoundInstance(casterId, origin, isLocal);
        inst.soundInstance = sound;
        mc.getSoundManager().play(sound);
    }

    /**
     * Does nothing if the caster has no active cast. The camera is restored only when the removed
     * cast belonged to the local player.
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
     * Stops every sound and restores the saved camera whether or not any local cast remains.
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
     * Each cast's clock advances here. Between calls a cast's time and blend values stay frozen.
     */
    public static void updateClocks() {
        if (ACTIVE.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        boolean isPaused = mc.isPaused();

        Iterator<Map.Entry<UUID, CastInstance>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            CastInstance inst = it.next().getValue();
            double t = inst.updateAndGetTime(isPaused);

            // Keeps the local caster out of first person for the whole cast, even if the player
            // switches views.
            if (inst.isLocalCaster && mc.options.getCameraType() == CameraType.FIRST_PERSON) {
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            }

            if (t >= TOTAL_DURATION_SEC + 0.35) {
                if (inst.soundInstance != null) {
                    inst.soundInstance.forceStop();
                    mc.getSoundManager().stop(inst.soundInstance);
                }
                if (inst.isLocalCaster && savedCameraType != null) {
                    mc.options.setCameraType(savedCameraType);
                    savedCameraType = null;
                }
                // Removes through the iterator, which the concurrent map allows during traversal.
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
        return mc.player == null ? null : ACTIVE.get(mc.player.getUUID());
    }

    @Nullable
    public static CastInstance getCast(UUID playerId) {
        return ACTIVE.get(playerId);
    }

    /**
     * Returns the map's live values view, so later casts, stops and expiries show through it.
     */
    public static Collection<CastInstance> getAllActive() {
        return ACTIVE.values();
    }
}
