/*
 * Tracks client-side timed casts per caster UUID in a static concurrent map, with the same
 * lifecycle as the Excalibur cinematic. startCast saves and forces the local camera, plays a sound
 * and records the caster origin, a fixed target point and the yaw and pitch. updateClocks must run
 * repeatedly to advance each cast's wall-clock timer and to expire it. Expiry stops the sound and
 * restores the camera. CastInstance turns elapsed time into the caster's airborne position, a
 * firing ray toward the target and two blend factors for rendering.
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

public class ClientIshtarVenusState {

    /**
     * A cast expires once its clock reaches this plus 0.35, at 34.51 seconds.
     */
    public static final double TOTAL_DURATION_SEC = 34.16;

    public static class CastInstance {
        public final UUID casterId;
        public final Vec3 origin;
        public final Vec3 targetCenter;
        public final float yaw;
        public final float pitch;
        public final boolean isLocalCaster;

        /**
         * The previous update's nanoTime, set at construction so the first delta measures from
         * creation.
         */
        private long lastNanoTime;
        private double elapsedSeconds = 0.0;

        @Nullable
        public IshtarVenusSoundInstance soundInstance;

        public CastInstance(UUID casterId, Vec3 origin, Vec3 targetCenter, float yaw, float pitch,
                            boolean isLocalCaster) {
            this.casterId = casterId;
            this.origin = origin;
            this.targetCenter = targetCenter;
            this.yaw = yaw;
            this.pitch = pitch;
            this.isLocalCaster = isLocalCaster;
            this.lastNanoTime = System.nanoTime();
        }

        public double updateAndGetTime(boolean isGamePaused) {
            long now = System.nanoTime();
            if (!isGamePaused) {
                double delta = (now - lastNanoTime) / 1_000_000_000.0;
                // Deltas of zero or less, or of 0.5 s or more, are dropped. The timestamp below is
                // still refreshed, so paused time is never counted.
                if (delta > 0 && delta < 0.5) {
                    elapsedSeconds += delta;
                }
            }
            lastNanoTime = now;
            return elapsedSeconds;
        }

        public double getElapsedSeconds() { return elapsedSeconds; }

        public Vec3 getHorizontalForward() {
            float radYaw = -yaw * Mth.DEG_TO_RAD;
            return new Vec3(Mth.sin(radYaw), 0, Mth.cos(radYaw)).normalize();
        }

        /**
         * Quarter-turns forward in the horizontal plane, so a forward of (0, 0, 1) becomes a right
         * of (-1, 0, 0).
         */
        public Vec3 getHorizontalRight() {
            Vec3 fwd = getHorizontalForward();
            return new Vec3(-fwd.z, 0, fwd.x).normalize();
        }

        /**
         * Lifts the caster 28 blocks above origin over the first 2.8 s and lowers them between 32
         * s and 34.05 s. While aloft, a sine bob of amplitude 0.45 and period about 3.5 s is
         * added. Both lift and bob are scaled by rise and hoverBlend, so the position equals
         * origin at the start and again after 34.05 s.
         */
        public Vec3 getCasterWorldPos() {
            double t = elapsedSeconds;
            double rise = smoother(t, 0.00, 2.80);
            double hoverBlend = 1.0 - smoother(t, 32.00, 34.05);
            double wave = Math.sin(t * 1.8) * 0.45 * rise * hoverBlend;
            return new Vec3(origin.x, origin.y + 28.0 * rise * hoverBlend + wave, origin.z);
        }

        /**
         * The shot leaves 1.35 blocks above the current hover position, so it follows the bob.
         */
        public Vec3 getFireOrigin() {
            return getCasterWorldPos().add(0.0, 1.35, 0.0);
        }

        /**
         * Unit vector from the fire origin to the fixed target. If the two are within 0.1 blocks,
         * it falls back to horizontal forward instead of normalizing a near-zero vector.
         */
        public Vec3 getFireDirection() {
            Vec3 dir = targetCenter.subtract(getFireOrigin());
            double len = dir.length();
            return len > 0.1 ? dir.scale(1.0 / len) : getHorizontalForward();
        }

        /**
         * Opens from 0 to 1 between 18.25 s and 19.35 s and closes between 31.2 s and 33.4 s.
         * Before and after that window it is 0.
         */
        public float getMaannaSplitFactor() {
            double t = elapsedSeconds;
            float open = smoother(t, 18.25, 19.35);
            float close = 1.0f - smoother(t, 31.20, 33.40);
            return open * close;
        }

        /**
         * Builds up in two stages, reaching 0.65 by 19.2 s and 1.0 by 23.25 s, then fades out
         * between 28.8 s and 32.8 s. At t = 19.2 it returns 0.65 × 1 = 0.65.
         */
        public float getMaannaChargeGlow() {
            double t = elapsedSeconds;
            float fadeIn = smoother(t, 15.20, 19.20) * 0.65f + smoother(t, 19.20, 23.25) * 0.35f;
            float fadeOut = 1.0f - smoother(t, 28.80, 32.80);
            return Mth.clamp(fadeIn * fadeOut, 0.0f, 1.0f);
        }
    }

    /**
     * Quintic smootherstep of t clamped to the range: 0 at start, 1 at end, 0.5 at the midpoint,
     * with flat ends. An empty or reversed range gives 1.
     */
    private static float smoother(double t, double start, double end) {
        if (end <= start) return 1.0f;
        float x = (float) Mth.clamp((t - start) / (end - start), 0.0, 1.0);
        return x * x * x * (x * (x * 6 - 15) + 10);
    }

    /**
     * At most one cast per caster. The concurrent map allows removal during iteration in
     * updateClocks.
     */
    private static final Map<UUID, CastInstance> ACTIVE = new ConcurrentHashMap<>();
    /**
     * Camera mode from before the local cast, or null when none is pending restore.
     */
    private static CameraType savedCameraType = null;

    public static void startCast(UUID casterId, double x, double y, double z,
                                 double tx, double ty, double tz, float yaw, float pitch) {
        Minecraft mc = Minecraft.getInstance();
        // Clears any previous cast for this caster, so its sound stops and the camera is restored
        // before a new mode is saved.
        stopCast(casterId);

        boolean isLocal = mc.player != null && mc.player.getUUID().equals(casterId);
        Vec3 origin = new Vec3(x, y, z);
        Vec3 target = new Vec3(tx, ty, tz);

        CastInstance inst = new CastInstance(casterId, origin, target, yaw, pitch, isLocal);
        ACTIVE.put(casterId, inst);

        if (isLocal) {
            // Only the first save is kept, so a repeated cast never records the forced
            // third-person mode as the original.
            if (savedCameraType == null) savedCameraType = mc.options.getCameraType();
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        }

        IshtarVenusSoundInstance sound =
                new IshtarVenusSoundInstance(casterId, origin, isLocal);
        inst.soundInstance = sound;
        mc.getSoundManager().play(sound);
    }

    /**
     * A missing caster is a no-op. Only a local caster's removal restores the camera.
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
     * Stops all sounds, empties the map and restores any saved camera.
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
     * Nothing else advances the clocks, so calling this less often slows every time-based getter.
     */
    public static void updateClocks() {
        if (ACTIVE.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        boolean isPaused = mc.isPaused();

        Iterator<Map.Entry<UUID, CastInstance>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            CastInstance inst = it.next().getValue();
            double t = inst.updateAndGetTime(isPaused);

            // Forces the local caster back to third person if they switch to first person
            // mid-cast.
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
                // Iterator removal is permitted on the concurrent map while looping.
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
     * A live view of the map's values that reflects later additions and removals.
     */
    public static Collection<CastInstance> getAllActive() {
        return ACTIVE.values();
    }
}
