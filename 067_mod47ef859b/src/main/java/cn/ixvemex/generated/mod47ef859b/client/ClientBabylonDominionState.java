/*
 * Tracks every active cast on the client in a concurrent map keyed by caster UUID, each with its
 * own pause-aware clock based on System.nanoTime. startCast replaces any existing cast for that
 * caster, starts its sound and, for the local player, switches to the rear third-person camera.
 * updateClocks must be called repeatedly to advance each clock, feed the sound director and expire
 * casts after 18.35 seconds. The camera type in use before a local cast is kept in one static slot
 * and restored when that cast stops, expires or everything is cleared.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.BabylonDominionData;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Babylon Dominion — 客户端过场状态与单调时钟
 */
public final class ClientBabylonDominionState {

    /**
     * Written by startCast and stopCast and iterated by updateClocks and getAllActive. The
     * concurrent map lets iteration continue while entries are removed.
     */
    private static final Map<UUID, CastInstance> ACTIVE = new ConcurrentHashMap<>();

    /**
     * Null means nothing is pending restore. Only a local cast arriving while it is null captures
     * the current type, so a cast started over another never saves the forced third-person view as
     * the one to restore.
     */
    private static CameraType savedCameraType = null;

    public static final class CastInstance {
        public final UUID casterId;
        public final long seed;
        public final Vec3 origin;
        public final Vec3 targetCenter;
        public final float yaw;
        public final float pitch;
        public final boolean isLocalCaster;

        /**
         * Built once in the constructor from the seed, origin, target and yaw. The hit arrays
         * below are indexed in parallel with this list.
         */
        public final List<BabylonDominionData.VaultShot> shots;
        /** 每发弹的命中点：初始为瞄准点，由 ensureImpactResolved 贴地修正。 */
        public final double[] hitX, hitY, hitZ;
        /**
         * Starts as each shot's impactSec. ensureImpactResolved overwrites it for shots that are
         * not close-ups.
         */
        public final float[] hitTimeSec;
        /** 每发弹是否已做过贴地修正。 */
        public final boolean[] hitResolved;

        private long lastNanoTime;
        private double elapsedSeconds = 0.0;

        public CastInstance(UUID casterId, long seed, Vec3 origin, Vec3 targetCenter,
                            float yaw, float pitch, boolean isLocalCaster) {
            this.casterId = casterId;
            this.seed = seed;
            this.origin = origin;
            this.targetCenter = targetCenter;
            this.yaw = yaw;
            this.pitch = pitch;
            this.isLocalCaster = isLocalCaster;

            this.shots = BabylonDominionData.generateVault(seed, origin, targetCenter, yaw);
            int n = shots.size();
            this.hitX = new double[n];
            this.hitY = new double[n];
            this.hitZ = new double[n];
            this.hitTimeSec = new float[n];
            this.hitResolved = new boolean[n];
            for (int i = 0; i < n; i++) {
                BabylonDominionData.VaultShot s = shots.get(i);
                hitX[i] = s.aimPoint().x;
                hitY[i] = s.aimPoint().y;
                hitZ[i] = s.aimPoint().z;
                hitTimeSec[i] = s.impactSec();
            }
            // Stamping the time here makes the first updateAndGetTime measure from construction.
            this.lastNanoTime = System.nanoTime();
        }

        /** 暂停时不推进；单次间隔超过 0.5s 时丢弃该段。 */
        public double updateAndGetTime(boolean paused) {
            long now = System.nanoTime();
            if (!paused) {
                // The timestamp is updated even while paused, so resuming does not add the paused
                // span. A gap of 0.5 s or more, such as a 2 s hitch, is dropped entirely instead
                // of jumping the timeline, and a zero or negative gap adds nothing.
                double dt = (now - lastNanoTime) / 1_000_000_000.0;
                if (dt > 0 && dt < 0.5) {
                    elapsedSeconds += dt;
                }
            }
            lastNanoTime = now;
            return elapsedSeconds;
        }

        public double getElapsedSeconds() {
            return elapsedSeconds;
        }

        public Vec3 getHorizontalForward() {
            return BabylonDominionData.horizontalForward(yaw);
        }

        public Vec3 getHorizontalRight() {
            return BabylonDominionData.horizontalRight(getHorizontalForward());
        }

        /** 施法者的悬浮高度偏移：起浮、悬停微浮、落回。 */
        public double getLevitationOffsetY() {
            double t = elapsedSeconds;
            // env climbs to 1 by 2.35 s, holds until 15.6 s and returns to 0 at 17.75 s. Example:
            // at t = 1.35, rise is 0.5, so the offset is 1.325 plus hover. Because hover scales
            // with env, the caster rests exactly at the origin before rising and after landing.
            double rise = smoother(t, 0.35, 2.35);       // 起浮
            double descend = 1.0 - smoother(t, 15.6, 17.75); // 15.6–17.75s 落回
            double env = rise * descend;
            double hover = Math.sin(t * 2.15) * 0.12 * env; // 悬空微浮
            return 2.65 * env + hover;
        }

        public Vec3 getCasterWorldPos() {
            return origin.add(0.0, getLevitationOffsetY(), 0.0);
        }

        // ---- 弹药运动（发射 portal → 命中点），发射前停在 portal ----

        public Vec3 getShotPosAt(int idx, double t) {
            BabylonDominionData.VaultShot s = shots.get(idx);
            Vec3 p = s.portalPos();
            // The shot waits at its portal until fireSec, rests at the hit point from hitTimeSec
            // on, and moves linearly in between. The 0.05 s floor keeps the divisor away from
            // zero.
            if (t <= s.fireSec()) {
                return p;
            }
            double hitT = hitTimeSec[idx];
            if (t >= hitT) {
                return new Vec3(hitX[idx], hitY[idx], hitZ[idx]);
            }
            double u = Mth.clamp((t - s.fireSec()) / Math.max(0.05, hitT - s.fireSec()), 0.0, 1.0);
            return new Vec3(Mth.lerp(u, p.x, hitX[idx]),
                Mth.lerp(u, p.y, hitY[idx]),
                Mth.lerp(u, p.z, hitZ[idx]));
        }

        /**
         * 将命中点贴地纠正（每发弹只做一次）。
         * 非特写弹沿射线重找落点，并按 portal 到落点的真实距离重算命中时间；
         * 特写弹只把高度贴到地表。
         */
        public void ensureImpactResolved(ClientLevel level, int idx) {
            if (hitResolved[idx]) {
                return;
            }
            // Marked done before any checks, so a null level, an unloaded column or an empty
            // column leaves the aim point and impact time final for this cast.
            hitResolved[idx] = true;
            if (level == null) {
                return;
            }
            BabylonDominionData.VaultShot s = shots.get(idx);
            Vec3 p = s.portalPos();
            Vec3 a = s.aimPoint();
            int bx = Mth.floor(a.x);
            int bz = Mth.floor(a.z);
            if (!level.isLoaded(new BlockPos(bx, level.getMinBuildHeight(), bz))) {
                return;
            }
            // MOTION_BLOCKING_NO_LEAVES gives the y just above the highest motion-blocking
            // non-leaf block, so impacts ignore foliage. A value at or below the minimum build
            // height means the column has no such block.
            int surfY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
            if (surfY <= level.getMinBuildHeight()) {
                return;
            }
            double finalX = a.x;
            double finalY = surfY;
            double finalZ = a.z;
            if (!s.heroCloseUp()) {
                // 沿 portal→瞄准点的射线找到与地表高度相交处，
                // 射线比例钳在 0.35–1.35 之间；落点所在区块已加载时再取一次地表高度。
                double dyRay = a.y - p.y;
                // Rays with 1 block or less of vertical travel skip this, which avoids dividing by
                // a tiny dyRay and leaves X and Z at the aim point. Example: portal y 100, aim y
                // 60 and ground 70 give frac 0.75, so the impact moves three quarters of the way
                // along the ray. The clamp keeps it between 35% and 135% of the portal-to-aim
                // vector.
                if (Math.abs(dyRay) > 1.0) {
                    double frac = Mth.clamp((surfY - p.y) / dyRay, 0.35, 1.35);
                    finalX = p.x + (a.x - p.x) * frac;
                    finalZ = p.z + (a.z - p.z) * frac;
                    int fx = Mth.floor(finalX);
                    int fz = Mth.floor(finalZ);
                    if (level.isLoaded(new BlockPos(fx, level.getMinBuildHeight(), fz))) {
                        int refinedY = level.getHeight(
                            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, fx, fz);
                        if (refinedY > level.getMinBuildHeight()) {
                            finalY = refinedY;
                        }
                    }
                }
                // 以实际落点重算飞行时长
                double speed = s.colossal() ? 94.0 : 124.0;
                double trueDist = p.distanceTo(new Vec3(finalX, finalY, finalZ));
                hitTimeSec[idx] = s.fireSec() + (float) (Math.max(4.0, trueDist) / speed);
            }
            hitX[idx] = finalX;
            hitY[idx] = finalY;
            hitZ[idx] = finalZ;
        }
    }

    private ClientBabylonDominionState() {
    }

    public static void startCast(UUID casterId, long seed,
                                 double ox, double oy, double oz,
                                 double tx, double ty, double tz,
                                 float yaw, float pitch) {
        Minecraft mc = Minecraft.getInstance();
        // If the old instance was local, stopping it first restores the camera and empties the
        // slot, so the save below captures the player's own view again.
        stopCast(casterId); // 同一 caster 重开过场时先清旧实例（关掉旧声）

        // Local status is fixed at this point; with no local player entity, the cast is treated as
        // remote.
        boolean isLocal = mc.player != null && mc.player.getUUID().equals(casterId);
        CastInstance inst = new CastInstance(casterId, seed,
            new Vec3(ox, oy, oz), new Vec3(tx, ty, tz), yaw, pitch, isLocal);
        ACTIVE.put(casterId, inst);

        BabylonDominionSoundDirector.start(casterId, seed);

        if (isLocal) {
            if (mc.options != null) {
                if (savedCameraType == null) {
                    savedCameraType = mc.options.getCameraType();
                }
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            }
        }
    }

    public static void stopCast(UUID casterId) {
        BabylonDominionSoundDirector.stop(casterId);
        CastInstance removed = ACTIVE.remove(casterId);
        if (removed != null && removed.isLocalCaster) {
            restoreCamera();
        }
    }

    public static void clearAll() {
        BabylonDominionSoundDirector.clearAll();
        ACTIVE.clear();
        restoreCamera();
    }

    /**
     * The slot is emptied even when there is nothing to restore, so the next local cast captures a
     * fresh camera type.
     */
    private static void restoreCamera() {
        Minecraft mc = Minecraft.getInstance();
        if (savedCameraType != null && mc.options != null) {
            mc.options.setCameraType(savedCameraType);
        }
        savedCameraType = null;
    }

    public static void updateClocks() {
        Minecraft mc = Minecraft.getInstance();
        boolean paused = mc.isPaused();
        // Expiry is checked after the clock and the sound director update, so the director
        // receives the final time before the sound is stopped. Removal goes through the iterator.
        Iterator<Map.Entry<UUID, CastInstance>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            CastInstance inst = it.next().getValue();
            double t = inst.updateAndGetTime(paused);
            BabylonDominionSoundDirector.update(inst);
            if (t >= 18.35) {
                BabylonDominionSoundDirector.stop(inst.casterId);
                it.remove();
                if (inst.isLocalCaster) {
                    restoreCamera();
                }
            }
        }
    }

    public static boolean isCasting(UUID playerId) {
        return ACTIVE.containsKey(playerId);
    }

    public static boolean isLocalPlayerCasting() {
        return getLocalCast() != null;
    }

    public static CastInstance getCast(UUID playerId) {
        return ACTIVE.get(playerId);
    }

    /**
     * Returns null when no player entity exists or it has no active cast; isLocalPlayerCasting
     * depends on this.
     */
    public static CastInstance getLocalCast() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return null;
        }
        return ACTIVE.get(mc.player.getUUID());
    }

    /**
     * This is the map's live view, so entries can vanish while a caller iterates as updateClocks
     * expires casts.
     */
    public static Collection<CastInstance> getAllActive() {
        return ACTIVE.values();
    }

    /** smootherstep (C2) — 比 smoothstep 更"重" */
    private static double smoother(double t, double a, double b) {
        // An empty or reversed range returns 1 instead of dividing by zero. The polynomial 6x^5 −
        // 15x^4 + 10x^3 gives 0.5 at x = 0.5 and about 0.104 at x = 0.25.
        if (b <= a) return 1.0;
        double x = Mth.clamp((t - a) / (b - a), 0.0, 1.0);
        return x * x * x * (x * (x * 6 - 15) + 10);
    }
}
