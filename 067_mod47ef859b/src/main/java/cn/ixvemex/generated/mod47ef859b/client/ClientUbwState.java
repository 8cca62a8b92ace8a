/*
 * Runs each caster's domain show on the client, in a concurrent map keyed by caster UUID. Each
 * record holds a pause-aware clock, a deterministic field of 360 planted swords around the origin,
 * collapse-fade state and a looping sound. startCast replaces any cast for the caster. For the
 * local player it saves the camera mode once in shared static state and forces the
 * third-person-back view. updateClocks must run each frame: it restores the camera when the 39.6 s
 * cutscene ends. It removes a record after a collapse, begun by beginCollapse, has run 2.15 s, or
 * once its clock reaches 88.6 s.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * 无限剑制(Unlimited Blade Works) —— 客户端状态.
 *
 * <p>管理每个施法者的领域演出: 39.6 秒序章 (本地施法者使用第三人称视角), 35.07 秒起固有结界可见, 倒塌淡出后移除.
 *
 * <p>音频由 {@link UbwSoundInstance} 持有; 结束时 {@link #stopCast(UUID)} 停止.
 */
public final class ClientUbwState {

        /** 序章动画总时长秒数. */
        public static final double CUTSCENE_DURATION_SEC = 39.6;
        /** 无限剑制开始可见的时间点. */
        public static final double WORLD_SWAP_SEC = 35.07;
        /** 无限剑制完全显现的时间点. */
        public static final double WORLD_REVEAL_SEC = 35.8;
        /** 倒塌淡出持续时间(秒). */
        public static final double COLLAPSE_DURATION_SEC = 2.0;

        /** 施法者 UUID → 领域实例. */
        private static final Map<UUID, DomainInstance> ACTIVE = new ConcurrentHashMap<>();

        /** 本地施法者开始施法前的相机视角, 恢复时使用. */
        private static net.minecraft.client.CameraType savedCameraType = null;

        /** 剑丘中插在地上的一把剑. */
        public record PlantedSword(double x, double y, double z, float yawDeg, float pitchDeg, float rollDeg, int variant,
                        float scale) {}

        /** 单次无限剑制施法实例. */
        public static final class DomainInstance {
                public final UUID casterId;
                public final Vec3 origin;
                public final float yaw;
                public final float pitch;
                public final boolean isLocalCaster;
                /**
                 * lastNanoTime and elapsedSeconds make up the clock that updateAndGetTime
                 * advances.
                 */
                private long lastNanoTime;
                private double elapsedSeconds = 0.0;
                /**
                 * Set by beginCollapse. collapseSeconds then grows on the same accepted frame
                 * steps as the main clock.
                 */
                public boolean collapsing = false;
                public double collapseSeconds = 0.0;
                /**
                 * Set once this cast has given the camera back, so neither the cutscene end nor
                 * stopCast restores it a second time.
                 */
                public boolean cameraRestored = false;
                /**
                 * A capacity of 370 exceeds the 360 swords generated, so the list never resizes
                 * while it fills.
                 */
                public final List<PlantedSword> plantedSwords = new ArrayList<>(370);
                @Nullable public UbwSoundInstance soundInstance;
                /**
                 * The level may be null, in which case every sword keeps the origin's height.
                 */
                public DomainInstance(UUID casterId, Vec3 origin, float yaw, float pitch,
                                boolean isLocalCaster, @Nullable Level level) {
                        this.casterId = casterId;
                        this.origin = origin;
                        this.yaw = yaw;
                        this.pitch = pitch;
                        this.isLocalCaster = isLocalCaster;
                        this.lastNanoTime = System.nanoTime();
                        generateHillOfSwords(level);
                }

                /** 以施法位置为种子生成剑丘: 前 220 把散布在近处, 其余作为远处的剪影. */
                private void generateHillOfSwords(@Nullable Level level) {
                        // The seed mixes the bits of origin x and z with a constant, so the same
                        // cast position gives the same layout on every client. The y coordinate is
                        // not part of the seed.
                        Random rng = new Random(Double.doubleToLongBits(origin.x) ^ Double.doubleToLongBits(origin.z) ^ 0x554257L);
                        final int total = 360;
                        for (int i = 0; i < total; i++) {
                                // Indices 0..219 are the 220 near swords, and 220..359 are the 140
                                // distant ones.
                                boolean horizonSilhouette = i >= 220;
                                // Each index turns by 2.3999632 radians (about 137.5°), spreading
                                // successive swords around the circle, plus a jitter of up to
                                // ±0.11 radians.
                                double ang = i * 2.3999632d + (rng.nextDouble() - 0.5d) * 0.22d;
                                // Near swords lie 4.2..39.2 blocks out, and raising a uniform draw
                                // to the power 0.72 skews them outward. Distant swords lie 38..66
                                // blocks out.
                                double dist = horizonSilhouette
                                                ? 38.0d + rng.nextDouble() * 28.0d
                                                : 4.2d + Math.pow(rng.nextDouble(), 0.72d) * 35.0d;
                                double sx = origin.x + Math.cos(ang) * dist;
                                double sz = origin.z + Math.sin(ang) * dist;
                                double sy = origin.y;
                                if (level != null) {
                                        int h = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(sx), Mth.floor(sz));
                                        // The surface height is used only within 28 blocks of the
                                        // origin's y. For example, origin y 64 accepts heights
                                        // 36..92. Otherwise the sword stays at origin height, so a
                                        // far cliff or pit does not move it.
                                        if (Math.abs(h - origin.y) <= 28.0d) sy = h;
                                }
                                float yDeg = rng.nextFloat() * 360.0f;
                                // Pitch and roll span ±17° for near swords and ±22° for distant
                                // ones.
                                float pDeg = (rng.nextFloat() - 0.5f) * (horizonSilhouette ? 44.0f : 34.0f);
                                float rDeg = (rng.nextFloat() - 0.5f) * (horizonSilhouette ? 44.0f : 34.0f);
                                // variant is 0..7.
                                int variant = rng.nextInt(8);
                                // Scale is 0.94..1.50 for near swords and 1.32..2.14 for distant
                                // ones.
                                float scale = horizonSilhouette ? 1.32f + rng.nextFloat() * 0.82f : 0.94f + rng.nextFloat() * 0.56f;
                                // Each sword sits 0.24 below the chosen height.
                                plantedSwords.add(new PlantedSword(sx, sy - 0.24d, sz, yDeg, pDeg, rDeg, variant, scale));
                        }
                }

                /** 累积动画时钟(秒). 暂停游戏时不积累. */
                public double updateAndGetTime(boolean paused) {
                        long now = System.nanoTime();
                        // Paused time and gaps of 0.5 s or more are dropped, and lastNanoTime is
                        // refreshed regardless, so neither counts later.
                        if (!paused) {
                                double dt = (now - lastNanoTime) / 1_000_000_000.0;
                                if (dt > 0.0 && dt < 0.5) {
                                        elapsedSeconds += dt;
                                        if (collapsing) {
                                                collapseSeconds += dt;
                                        }
                                }
                        }
                        lastNanoTime = now;
                        return elapsedSeconds;
                }

                public double getElapsedSeconds() {
                        return elapsedSeconds;
                }

                /** 是否处于序章阶段 (未倒塌且不足 39.6 秒). */
                public boolean isInCutscene() {
                        // Collapsing ends the cutscene phase at once, even before 39.6 s.
                        return !collapsing && elapsedSeconds < CUTSCENE_DURATION_SEC;
                }

                /** 无限剑制是否可见 —— 从 35.07 秒起. */
                public boolean isRealityMarbleVisible() {
                        // Depends only on the clock, so it stays true during the collapse.
                        return elapsedSeconds >= WORLD_SWAP_SEC;
                }

                /** 淡出中的透明度 (1 → 0). 未淡出时返回 1. */
                public float getCollapseFade() {
                        if (!collapsing) return 1.0f;
                        // Example: 0.5 s into the collapse, p = 0.25 and the fade is 0.75. From 2
                        // s on, the fade stays at 0.
                        float p = Mth.clamp((float) (collapseSeconds / COLLAPSE_DURATION_SEC), 0.0f, 1.0f);
                        return 1.0f - p;
                }

                public Vec3 getHorizontalForward() {
                        // yaw 0 gives (0, 0, 1), and yaw 90 gives (-1, 0, 0).
                        float yawRad = -yaw * 0.017453292F;
                        return new Vec3(Mth.sin(yawRad), 0.0, Mth.cos(yawRad)).normalize();
                }

                public Vec3 getHorizontalRight() {
                        Vec3 f = getHorizontalForward();
                        // (x, z) becomes (-z, x), a 90° turn in the XZ plane.
                        return new Vec3(-f.z, 0.0, f.x).normalize();
                }
        }

        private ClientUbwState() {}

        // ================================ 事件 ================================

        public static void startCast(UUID casterId, double ox, double oy, double oz,
                        float yaw, float pitch) {
                Minecraft mc = Minecraft.getInstance();
                // Stopping first restores the camera for a repeated cast, so the mode saved next
                // is the restored one, not the forced view.
                stopCast(casterId);
                boolean isLocal = mc.player != null && mc.player.getUUID().equals(casterId);
                DomainInstance inst = new DomainInstance(casterId, new Vec3(ox, oy, oz),
                                yaw, pitch, isLocal, mc.level);
                ACTIVE.put(casterId, inst);
                // 本地施法者切到第三人称背后视角, 保存原视角
                if (isLocal && mc.options != null) {
                        // Saved only while nothing is saved, so an earlier saved mode is kept.
                        if (savedCameraType == null) savedCameraType = mc.options.getCameraType();
                        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                }
                // 启动循环音频
                UbwSoundInstance snd = new UbwSoundInstance(casterId, inst.origin, isLocal);
                // The sound is attached to the record so stopCast, clearAll and updateClocks can
                // stop it.
                inst.soundInstance = snd;
                mc.getSoundManager().play(snd);
        }

        public static void beginCollapse(UUID casterId) {
                DomainInstance inst = ACTIVE.get(casterId);
                if (inst != null) {
                        // Does nothing for an unknown caster. Calling it again restarts the fade
                        // from 0.
                        inst.collapsing = true;
                        inst.collapseSeconds = 0.0;
                }
        }

        public static void stopCast(UUID casterId) {
                DomainInstance inst = ACTIVE.remove(casterId);
                // An unknown caster is ignored.
                if (inst == null) return;
                if (inst.soundInstance != null) {
                        inst.soundInstance.forceStop();
                        inst.soundInstance = null;
                }
                // Only a local cast that has not already given the camera back restores it here.
                if (inst.isLocalCaster && !inst.cameraRestored) {
                        restoreCamera();
                }
        }

        public static void clearAll() {
                for (DomainInstance inst : ACTIVE.values()) {
                        if (inst.soundInstance != null) inst.soundInstance.forceStop();
                }
                ACTIVE.clear();
                // Called unconditionally. When nothing was saved, it only clears the saved mode.
                restoreCamera();
        }

        private static void restoreCamera() {
                Minecraft mc = Minecraft.getInstance();
                if (savedCameraType != null && mc.options != null) {
                        mc.options.setCameraType(savedCameraType);
                }
                // Cleared even when options is null, so the next start saves afresh.
                savedCameraType = null;
        }

        /** 每帧推进所有实例的时钟, 并恢复相机 / 移除结束的实例. */
        public static void updateClocks() {
                Minecraft mc = Minecraft.getInstance();
                boolean paused = mc.isPaused();
                var it = ACTIVE.entrySet().iterator();
                while (it.hasNext()) {
                        DomainInstance inst = it.next().getValue();
                        double t = inst.updateAndGetTime(paused);
                        // 序章结束后恢复本地施法者的相机
                        if (inst.isLocalCaster && !inst.cameraRestored && t >= CUTSCENE_DURATION_SEC) {
                                // At 39.6 s the local caster gets their view back while the domain
                                // keeps rendering. The flag stops this from running again on later
                                // frames.
                                inst.cameraRestored = true;
                                restoreCamera();
                        }
                        // 倒塌淡出完成, 或总时长超过 88.6 秒时移除
                        if (inst.collapsing && inst.collapseSeconds >= COLLAPSE_DURATION_SEC + 0.15 || t >= 88.6) {
                                // && binds tighter than ||, so removal happens either after a
                                // collapse has run 2.15 s or, even without a collapse, once the
                                // clock reaches 88.6 s.
                                if (inst.soundInstance != null) {
                                        inst.soundInstance.forceStop();
                                }
                                // Read before removal, so the camera is restored only if the
                                // cutscene end had not already done it.
                                boolean needRestore = inst.isLocalCaster && !inst.cameraRestored;
                                it.remove();
                                if (needRestore) restoreCamera();
                        }
                }
        }

        // ================================ 查询 ================================

        public static boolean isCastingCutscene(UUID playerId) {
                DomainInstance d = ACTIVE.get(playerId);
                // False after 39.6 s or once collapsing, even though the domain still exists.
                return d != null && d.isInCutscene();
        }

        /**
         * Returns the instance only during its cutscene phase. Otherwise it returns null.
         */
        @Nullable
        public static DomainInstance getCutsceneInstance(UUID playerId) {
                DomainInstance d = ACTIVE.get(playerId);
                return (d != null && d.isInCutscene()) ? d : null;
        }

        @Nullable
        public static DomainInstance getLocalCutscene() {
                Minecraft mc = Minecraft.getInstance();
                // Null when the local player entity is not yet set.
                return mc.player != null ? getCutsceneInstance(mc.player.getUUID()) : null;
        }

        public static boolean isLocalPlayerInCutscene() {
                return getLocalCutscene() != null;
        }

        /** 返回与给定位置最近 (距离 < 120 格) 的活动无限剑制实例; 没有则 null. */
        @Nullable
        public static DomainInstance getNearestActiveDomain(Vec3 pos) {
                DomainInstance best = null;
                // Starting the bound at 120² means only domains strictly closer than 120 blocks
                // qualify. Squared distances avoid square roots. On equal distances, the first one
                // met in map order is kept.
                double bestDistSq = 120.0 * 120.0;
                for (DomainInstance d : ACTIVE.values()) {
                        double ds = d.origin.distanceToSqr(pos);
                        if (ds < bestDistSq) {
                                bestDistSq = ds;
                                best = d;
                        }
                }
                return best;
        }

        public static Collection<DomainInstance> getAllActive() {
                // A live view of the map's values.
                return ACTIVE.values();
        }
}
