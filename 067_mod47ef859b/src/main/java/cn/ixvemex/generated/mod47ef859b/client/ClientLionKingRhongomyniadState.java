/*
 * Keeps the client-side timeline for each player's running cast, keyed by caster UUID in a shared
 * concurrent map, and turns elapsed seconds into animation values for rendering. startCast
 * registers an instance, starts its sound and, for the local player, saves the camera mode and
 * forces third-person back view. updateClocks must be called repeatedly, since time only advances
 * inside it; it also drops casts 0.35 s after TOTAL_DURATION_SEC. stopCast and clearAll end casts
 * early, and every removal path stops the sound and restores the saved camera. The CastInstance
 * curve getters all read the elapsed time and shape it with smoother.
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

public class ClientLionKingRhongomyniadState {
    public static final double TOTAL_DURATION_SEC = 36.88;

    private static final Map<UUID, CastInstance> ACTIVE = new ConcurrentHashMap<>();

    /**
     * Camera mode from before the first local cast; null means nothing is saved, so a second local
     * start keeps the earlier value instead of saving the forced third-person mode.
     */
    private static CameraType savedCameraType = null;

    public static class CastInstance {
        public final UUID casterId;
        public final Vec3 origin;
        public final Vec3 targetCenter;
        public final float yaw;
        public final float pitch;
        public final boolean isLocalCaster;
        private long lastNanoTime;
        private double elapsedSeconds = 0.0;

        @Nullable
        public LionKingRhongomyniadSoundInstance soundInstance;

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

        /**
         * Adds real wall-clock time since the previous call, but only while not paused and only if
         * the gap lies between 0 and 0.5 s. For example, calls 16 ms apart add 0.016 s each, while
         * a 0.8 s hitch adds nothing. lastNanoTime is reset on every call, so paused time and long
         * gaps are dropped rather than carried into the next call.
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
         * Yaw is negated before sin/cos, so yaw 0 gives (0,0,1) and yaw 90 gives (-1,0,0).
         */
        public Vec3 getHorizontalForward() {
            float yawRad = -yaw * Mth.DEG_TO_RAD;
            return new Vec3(Mth.sin(yawRad), 0, Mth.cos(yawRad)).normalize();
        }

        /**
         * Rotates forward 90 degrees about Y in the horizontal plane: forward (0,0,1) gives
         * (-1,0,0).
         */
        public Vec3 getHorizontalRight() {
            Vec3 fwd = getHorizontalForward();
            return new Vec3(-fwd.z, 0, fwd.x).normalize();
        }

        /**
         * Rises over 0.30–5.20 s and sinks over 32.60–35.80 s. The product envelope scales both
         * the 2.85 block lift and a 0.14 sine bob, so the offset is 0 at the start and after 35.80
         * s.
         */
        public double getLevitationOffsetY() {
            double t = this.elapsedSeconds;
            double rise = smoother(t, 0.30, 5.20);
            double descend = 1.0 - smoother(t, 32.60, 35.80);
            double env = rise * descend;
            double floatWave = Math.sin(t * 1.95) * 0.14 * env;
            return 2.85 * env + floatWave;
        }

        public Vec3 getCasterWorldPos() {
            return origin.add(0, getLevitationOffsetY(), 0);
        }

        /**
         * Piecewise timeline: 0 until 6.40 s, eases to 0.84 by 10.60, holds, eases to 1.0 over
         * 17.80–21.80, holds, then drops to 0.16 by 33.84. The three short steps that follow
         * subtract 0.05, 0.05 and 0.06, reaching exactly 0 at 34.42; max guards against float
         * rounding going below 0.
         */
        public float getShellOpenFactor() {
            double t = this.elapsedSeconds;
            if (t < 6.40) return 0f;
            if (t < 10.60) return 0.84f * smoother(t, 6.40, 10.60);
            if (t < 17.80) return 0.84f;
            if (t < 21.80) return Mth.lerp(smoother(t, 17.80, 21.80), 0.84f, 1.0f);
            if (t < 31.40) return 1.0f;
            if (t < 33.84) return Mth.lerp(smoother(t, 31.40, 33.84), 1.0f, 0.16f);

            if (t < 34.42) {
                float s1 = smoother(t, 33.84, 33.94);
                float s2 = smoother(t, 34.10, 34.20);
                float s3 = smoother(t, 34.34, 34.42);
                return Math.max(0.0f, 0.16f - 0.05f * s1 - 0.05f * s2 - 0.06f * s3);
            }
            return 0f;
        }

        /**
         * Staggered version of the shell curve. Tier 0 opens over 6.40–8.25 s, tier 1 over
         * 7.35–9.43 and tier 2 over 8.30–10.61. Each tier then closes to 0 in a 0.12 s window
         * around its lock time: 33.86 for tier 2, 34.12 for tier 1, and 34.36 for any other value.
         * These lock times match the clicks in getLockFlashIntensity.
         */
        public float getTierOpenFactor(int tier) {
            double t = this.elapsedSeconds;
            double openStart = 6.40 + tier * 0.95;
            double openEnd = 8.25 + tier * 1.18;
            double lockClick = tier == 2 ? 33.86 : tier == 1 ? 34.12 : 34.36;

            if (t < openStart) return 0f;
            if (t < openEnd) return 0.84f * smoother(t, openStart, openEnd);
            if (t < 17.80) return 0.84f;
            if (t < 21.80) return Mth.lerp(smoother(t, 17.80, 21.80), 0.84f, 1.0f);
            if (t < 31.40) return 1.0f;
            if (t < lockClick - 0.04) return Mth.lerp(smoother(t, 31.40, lockClick - 0.04), 1.0f, 0.18f);
            if (t < lockClick + 0.08) return Mth.lerp(smoother(t, lockClick - 0.04, lockClick + 0.08), 0.18f, 0.0f);
            return 0f;
        }

        public float getCoreGlowIntensity() {
            double t = this.elapsedSeconds;
            // The 0.65 and 0.35 weights sum to 1, so the glow reaches full brightness at 18.20 s
            // and fades out over 30.80–34.45.
            float rise = smoother(t, 0.40, 6.80) * 0.65f + smoother(t, 6.80, 18.20) * 0.35f;
            float decay = 1.0f - smoother(t, 30.80, 34.45);
            return Mth.clamp(rise * decay, 0f, 1f);
        }

        /**
         * Each lock click flashes at its strength and decays as exp(-10.5·dt) for 0.32 s, where it
         * has fallen to about 3.5% of its strength. Overlapping flashes take the maximum, not the
         * sum.
         */
        public float getLockFlashIntensity() {
            double t = this.elapsedSeconds;
            float flash = 0f;
            double[] clicks = {33.86, 34.12, 34.36};
            float[] strengths = {0.55f, 0.65f, 1.0f};
            for (int i = 0; i < clicks.length; i++) {
                double dt = t - clicks[i];
                if (dt >= 0.0 && dt < 0.32) {
                    flash = Math.max(flash, strengths[i] * (float) Math.exp(-dt * 10.5));
                }
            }
            return flash;
        }
    }

    public static void startCast(UUID casterId, double x, double y, double z,
                                 double tx, double ty, double tz, float yaw, float pitch) {
        Minecraft mc = Minecraft.getInstance();
        // Ends any earlier cast for this caster first, so its sound stops and the camera is
        // restored before the current mode is saved again.
        stopCast(casterId);
        boolean isLocal = mc.player != null && mc.player.getUUID().equals(casterId);
        Vec3 origin = new Vec3(x, y, z);
        Vec3 target = new Vec3(tx, ty, tz);

        CastInstance inst = new CastInstance(casterId, origin, target, yaw, pitch, isLocal);
        ACTIVE.put(casterId, inst);

        if (isLocal) {
            if (savedCameraType == null) {
                // Captures the player's own camera mode, so stopCast or expiry can restore it
                // later.
                savedCameraType = mc.options.getCameraType();
            }
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        }

        LionKingRhongomyniadSoundInstance sound = new LionKingRhongomyniadSoundInstance(casterId, origin, isLocal);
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
     * Restores the saved camera even if no local cast is active.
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
     * Drives every active clock; casts do not progress between calls. The iterator of the
     * concurrent map supports remove during the loop.
     */
    public static void updateClocks() {
        if (ACTIVE.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        boolean paused = mc.isPaused();

        Iterator<Map.Entry<UUID, CastInstance>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            CastInstance inst = it.next().getValue();
            double t = inst.updateAndGetTime(paused);

            // Switching back to first person is undone on every call while the local cast runs.
            if (inst.isLocalCaster && mc.options.getCameraType() == CameraType.FIRST_PERSON) {
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            }

            // Keeps the instance for 0.35 s past the nominal length before stopping its sound and
            // removing it.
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
     * Live view of the map, so later starts and removals show through it.
     */
    public static Collection<CastInstance> getAllActive() {
        return ACTIVE.values();
    }

    /**
     * Quintic smootherstep 6x⁵−15x⁴+10x³ on t clamped into [start,end]: 0 before start, 1 after
     * end, 0.5 at the midpoint, with flat slope at both ends. An empty or inverted range returns
     * 1.
     */
    private static float smoother(double t, double start, double end) {
        if (end <= start) return 1.0f;
        float x = (float) Mth.clamp((t - start) / (end - start), 0.0, 1.0);
        return x * x * x * (x * (x * 6f - 15f) + 10f);
    }
}
