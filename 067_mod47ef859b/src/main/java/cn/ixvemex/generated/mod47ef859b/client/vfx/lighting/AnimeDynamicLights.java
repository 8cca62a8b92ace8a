/*
 * Keeps two pools of VFX lights: short flashes in a bounded list that fade with age, and keyed
 * lights that hold a constant intensity until their TTL runs out, with a re-put of the same key
 * restarting them. Both pools share one lock (the TRANSIENT list's monitor), the anyActive flag
 * and an axis-aligned box covering every light's range. Ages advance by wall-clock delta from both
 * the render-side forEachActiveLight and the client tick. Lights go to a visitor for dynamic
 * lighting, or become a 0-15 block-light boost when Photon2 dynamic lighting is not running.
 * Logging out clears everything.
 */
package cn.ixvemex.generated.mod47ef859b.client.vfx.lighting;

import cn.ixvemex.generated.mod47ef859b.client.vfx.compat.Photon2Bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Anime ability lighting: transient timeline flashes plus keyed lights for mounted / emitted VFX.
 */
@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT)
public final class AnimeDynamicLights {

    /**
     * Receives one light per call: position, colour, current intensity, range, source radius,
     * shadow flag and volumetric strength.
     */
    @FunctionalInterface
    public interface LightVisitor {
        void accept(double x, double y, double z, float r, float g, float b, float intensity, float range, float sourceRadius, boolean castShadows, float volumetric);
    }

    private static final int MAX_TRANSIENT_LIGHTS = 48;
    private static final int MAX_KEYED_LIGHTS = 64;

    /**
     * Its monitor also guards KEYED, the bounds and every LightEntry field.
     */
    private static final List<LightEntry> TRANSIENT = new ArrayList<>(MAX_TRANSIENT_LIGHTS);
    private static final Map<String, LightEntry> KEYED = new HashMap<>(MAX_KEYED_LIGHTS);
    /**
     * Volatile so hasActiveLights and the fast paths can read it without taking the lock.
     */
    private static volatile boolean anyActive;
    /**
     * Zero means no frame has been timed yet, so the next step uses a 0.016 s delta.
     */
    private static long lastFrameNanos;
    /**
     * The six bounds fields are the union of the cubes x±range, y±range and z±range over all
     * lights; they let the block-light query reject far blocks without locking.
     */
    private static double boundsMinX;
    private static double boundsMinY;
    private static double boundsMinZ;
    private static double boundsMaxX;
    private static double boundsMaxY;
    private static double boundsMaxZ;

    private AnimeDynamicLights() {
    }

    public static void flash(Vec3 pos, float r, float g, float b, float intensity, float range, float durationSeconds, float volumetric, boolean castShadows) {
        if (pos == null || intensity <= 0.01f || range <= 0.5f) {
            return;
        }
        Photon2Bridge.ensureLightProviderRegistered();
        synchronized (TRANSIENT) {
            // When the list is full, the oldest flash is evicted first.
            if (TRANSIENT.size() >= MAX_TRANSIENT_LIGHTS) {
                TRANSIENT.remove(0);
            }
            LightEntry e = new LightEntry();
            e.x = pos.x;
            e.y = pos.y;
            e.z = pos.z;
            e.r = r;
            e.g = g;
            e.b = b;
            e.baseIntensity = intensity;
            e.range = Mth.clamp(range, 1f, 64f);
            // For range 20 the source radius is 1.6, capped at 2.5.
            e.sourceRadius = Math.min(2.5f, range * 0.08f);
            e.castShadows = castShadows;
            e.volumetric = Mth.clamp(volumetric, 0f, 3f);
            e.ageSeconds = 0f;
            e.durationSeconds = Math.max(0.05f, durationSeconds);
            e.decayWithAge = true;
            e.pulseFlicker = false;
            TRANSIENT.add(e);
            anyActive = true;
            // Recomputed over every light so that the new flash's cube is included.
            recomputeBoundsLocked();
        }
    }

    public static void flash(Vec3 pos, float r, float g, float b, float intensity, float range, float durationSeconds) {
        flash(pos, r, g, b, intensity, range, durationSeconds, 0.45f, false);
    }

    /**
     * Persistent keyed light for mounted VFX tracks or multi-node beams. Putting the same key again resets its age.
     */
    public static void putLight(String key, Vec3 pos, float r, float g, float b, float intensity, float range, float volumetric, boolean castShadows, float ttlSeconds, boolean flicker) {
        if (key == null || pos == null || intensity <= 0.01f) {
            return;
        }
        Photon2Bridge.ensureLightProviderRegistered();
        synchronized (TRANSIENT) {
            LightEntry e = KEYED.get(key);
            // A new key is silently dropped once 64 keys exist, while an existing key is always
            // refreshed.
            if (e == null) {
                if (KEYED.size() >= MAX_KEYED_LIGHTS) {
                    return;
                }
                e = new LightEntry();
                KEYED.put(key, e);
            }
            // Clears any earlier entity attachment, so a re-put key becomes a fixed-position
            // light.
            e.attachedEntity = null;
            e.x = pos.x;
            e.y = pos.y;
            e.z = pos.z;
            e.r = r;
            e.g = g;
            e.b = b;
            e.baseIntensity = intensity;
            e.range = Mth.clamp(range, 1f, 64f);
            e.sourceRadius = Math.min(3f, range * 0.10f);
            e.castShadows = castShadows;
            e.volumetric = Mth.clamp(volumetric, 0f, 3f);
            e.ageSeconds = 0f;
            e.durationSeconds = Math.max(0.06f, ttlSeconds);
            // Keyed lights keep full intensity (apart from flicker) until age reaches the TTL,
            // then are removed.
            e.decayWithAge = false;
            e.pulseFlicker = flicker;
            anyActive = true;
            recomputeBoundsLocked();
        }
    }

    public static void attachEntity(String key, Entity entity, Vec3 localOffset, float r, float g, float b, float intensity, float range, float volumetric, float ttlSeconds) {
        if (key == null || entity == null || entity.isRemoved()) {
            return;
        }
        Photon2Bridge.ensureLightProviderRegistered();
        synchronized (TRANSIENT) {
            LightEntry e = KEYED.get(key);
            if (e == null) {
                if (KEYED.size() >= MAX_KEYED_LIGHTS) {
                    return;
                }
                e = new LightEntry();
                KEYED.put(key, e);
            }
            e.attachedEntity = entity;
            e.offsetX = localOffset != null ? localOffset.x : 0.0;
            e.offsetY = localOffset != null ? localOffset.y : 0.0;
            e.offsetZ = localOffset != null ? localOffset.z : 0.0;
            // The position is seeded now so the bounds cover the light before the first advance
            // moves it.
            e.x = entity.getX() + e.offsetX;
            e.y = entity.getY() + e.offsetY;
            e.z = entity.getZ() + e.offsetZ;
            e.r = r;
            e.g = g;
            e.b = b;
            e.baseIntensity = intensity;
            e.range = Mth.clamp(range, 1f, 64f);
            e.sourceRadius = Math.min(2f, range * 0.08f);
            e.castShadows = false;
            e.volumetric = Mth.clamp(volumetric, 0f, 3f);
            e.ageSeconds = 0f;
            e.durationSeconds = Math.max(0.08f, ttlSeconds);
            e.decayWithAge = false;
            e.pulseFlicker = false;
            anyActive = true;
            recomputeBoundsLocked();
        }
    }

    /**
     * Beam / streak emission: keyed light rows along a segment (caps dynamic-light count via {@link #MAX_KEYED_LIGHTS}).
     */
    public static void emitBeamChain(String keyPrefix, Vec3 start, Vec3 end, int nodes, float r, float g, float b, float intensity, float range, float volumetric, float ttlSeconds) {
        // Nodes are clamped to 1-10 and spread evenly: 4 nodes sit at t = 0, 1/3, 2/3 and 1, and a
        // single node sits at the midpoint. Keys from an earlier, longer chain that are not reused
        // stay lit until their TTL ends.
        int count = Mth.clamp(nodes, 1, 10);
        for (int i = 0; i < count; i++) {
            float t = count == 1 ? 0.5f : (float) i / (count - 1);
            Vec3 p = start.lerp(end, t);
            // Every node flickers, casts no shadow and counts toward the 64-key cap.
            putLight(keyPrefix + "#" + i, p, r, g, b, intensity, range, volumetric, false, ttlSeconds, true);
        }
    }

    public static void removeLight(String key) {
        synchronized (TRANSIENT) {
            if (KEYED.remove(key) != null) {
                anyActive = !TRANSIENT.isEmpty() || !KEYED.isEmpty();
                if (anyActive) {
                    recomputeBoundsLocked();
                }
            }
        }
    }

    public static void clearAll() {
        synchronized (TRANSIENT) {
            TRANSIENT.clear();
            KEYED.clear();
            // The bounds are left stale, but anyActive being false keeps them from being read.
            anyActive = false;
        }
    }

    public static boolean hasActiveLights() {
        return anyActive;
    }

    /**
     * True when lights are active but Photon2 dynamic lighting is not running.
     */
    public static boolean shouldUseFallbackBlockLight() {
        return anyActive && !Photon2Bridge.isDynamicLightingActive();
    }

    /**
     * Block-light boost (0-15) at the given block from the currently active lights.
     */
    public static int computeFallbackBlockLightBoost(BlockPos pos) {
        if (!anyActive) {
            return 0;
        }
        // Light is measured at the block's centre.
        double px = pos.getX() + 0.5;
        double py = pos.getY() + 0.5;
        double pz = pos.getZ() + 0.5;
        if (px < boundsMinX || px > boundsMaxX || py < boundsMinY || py > boundsMaxY || pz < boundsMinZ || pz > boundsMaxZ) {
            return 0;
        }
        float best = 0f;
        synchronized (TRANSIENT) {
            for (int i = 0, n = TRANSIENT.size(); i < n; i++) {
                best = Math.max(best, evaluateBlockBoost(TRANSIENT.get(i), px, py, pz));
                // Stops early once the maximum possible value is reached.
                if (best >= 15f) {
                    return 15;
                }
            }
            for (LightEntry e : KEYED.values()) {
                best = Math.max(best, evaluateBlockBoost(e, px, py, pz));
                if (best >= 15f) {
                    return 15;
                }
            }
        }
        return Mth.clamp(Math.round(best), 0, 15);
    }

    private static float evaluateBlockBoost(LightEntry e, double px, double py, double pz) {
        double dx = px - e.x;
        double dy = py - e.y;
        double dz = pz - e.z;
        // Compares squared distances so out-of-range lights skip the square root.
        double rSq = (double) e.range * e.range;
        double dSq = dx * dx + dy * dy + dz * dz;
        if (dSq >= rSq) {
            return 0f;
        }
        float dist = (float) Math.sqrt(dSq);
        float att = 1f - dist / e.range;
        // Power saturates at intensity ≈ 2.86. For example, range 10, distance 5 and intensity 2
        // give attenuation 0.5, power 0.7 and 15 × 0.25 × 0.7 = 2.625, which rounds to 3.
        float power = Mth.clamp(e.currentIntensity() * 0.35f, 0.2f, 1f);
        return 15f * att * att * power;
    }

    public static void forEachActiveLight(LightVisitor visitor, float partialTick) {
        if (!anyActive) {
            return;
        }
        // Ages are stepped first, so lights that expire in this step are removed before they are
        // visited.
        stepWallClock();
        synchronized (TRANSIENT) {
            for (int i = 0, n = TRANSIENT.size(); i < n; i++) {
                emitEntry(TRANSIENT.get(i), visitor, partialTick);
            }
            for (LightEntry e : KEYED.values()) {
                emitEntry(e, visitor, partialTick);
            }
        }
    }

    private static void emitEntry(LightEntry e, LightVisitor visitor, float partialTick) {
        float intensity = e.currentIntensity();
        if (intensity <= 0.01f) {
            return;
        }
        visitor.accept(e.resolveX(partialTick), e.resolveY(partialTick), e.resolveZ(partialTick),
            e.r, e.g, e.b, intensity, e.range, e.sourceRadius, e.castShadows, e.volumetric);
    }

    private static void stepWallClock() {
        long now = System.nanoTime();
        // Deltas are clamped to 0-0.1 s, so a 0.5 s stall ages lights by only 0.1 s. Because the
        // tick and render paths share lastFrameNanos, each call adds only the time elapsed since
        // either path last ran.
        float dt = lastFrameNanos == 0L ? 0.016f : Mth.clamp((now - lastFrameNanos) / 1_000_000_000f, 0f, 0.1f);
        lastFrameNanos = now;
        if (dt <= 0f) {
            return;
        }
        advance(dt);
    }

    private static void advance(float dt) {
        synchronized (TRANSIENT) {
            // anyActive is checked again under the lock, since it may have changed after the
            // unlocked check.
            if (!anyActive) {
                return;
            }
            boolean changed = false;
            Iterator<LightEntry> it = TRANSIENT.iterator();
            while (it.hasNext()) {
                LightEntry e = it.next();
                e.ageSeconds += dt;
                if (e.ageSeconds >= e.durationSeconds) {
                    it.remove();
                    changed = true;
                }
            }
            Iterator<Map.Entry<String, LightEntry>> kit = KEYED.entrySet().iterator();
            while (kit.hasNext()) {
                LightEntry e = kit.next().getValue();
                e.ageSeconds += dt;
                if (e.attachedEntity != null) {
                    // A light whose entity was removed is dropped at once; otherwise it follows
                    // the entity.
                    if (e.attachedEntity.isRemoved()) {
                        kit.remove();
                        changed = true;
                        continue;
                    }
                    e.x = e.attachedEntity.getX() + e.offsetX;
                    e.y = e.attachedEntity.getY() + e.offsetY;
                    e.z = e.attachedEntity.getZ() + e.offsetZ;
                }
                if (e.ageSeconds >= e.durationSeconds) {
                    kit.remove();
                    changed = true;
                }
            }
            anyActive = !TRANSIENT.isEmpty() || !KEYED.isEmpty();
            // Keyed lights may have moved with their entities, so the bounds are recomputed
            // whenever any keyed light exists.
            if (anyActive && (changed || !KEYED.isEmpty())) {
                recomputeBoundsLocked();
            }
        }
    }

    private static void recomputeBoundsLocked() {
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;
        for (int i = 0, n = TRANSIENT.size(); i < n; i++) {
            LightEntry e = TRANSIENT.get(i);
            minX = Math.min(minX, e.x - e.range);
            minY = Math.min(minY, e.y - e.range);
            minZ = Math.min(minZ, e.z - e.range);
            maxX = Math.max(maxX, e.x + e.range);
            maxY = Math.max(maxY, e.y + e.range);
            maxZ = Math.max(maxZ, e.z + e.range);
        }
        for (LightEntry e : KEYED.values()) {
            minX = Math.min(minX, e.x - e.range);
            minY = Math.min(minY, e.y - e.range);
            minZ = Math.min(minZ, e.z - e.range);
            maxX = Math.max(maxX, e.x + e.range);
            maxY = Math.max(maxY, e.y + e.range);
            maxZ = Math.max(maxZ, e.z + e.range);
        }
        boundsMinX = minX;
        boundsMinY = minY;
        boundsMinZ = minZ;
        boundsMaxX = maxX;
        boundsMaxY = maxY;
        boundsMaxZ = maxZ;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Keeps ages advancing even when no frame is emitting lights.
        if (anyActive) {
            stepWallClock();
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clearAll();
        // Reset so the first step after the next login uses the default delta.
        lastFrameNanos = 0L;
    }

    private static final class LightEntry {
        double x;
        double y;
        double z;
        @Nullable
        Entity attachedEntity;
        double offsetX;
        double offsetY;
        double offsetZ;
        float r;
        float g;
        float b;
        float baseIntensity;
        float range;
        float sourceRadius;
        boolean castShadows;
        float volumetric;
        float ageSeconds;
        float durationSeconds;
        boolean decayWithAge;
        boolean pulseFlicker;

        double resolveX(float partialTick) {
            Entity e = attachedEntity;
            // Interpolates between the entity's previous and current positions using partialTick,
            // so attached lights move smoothly between ticks.
            if (e != null && !e.isRemoved()) {
                return Mth.lerp(partialTick, e.xo, e.getX()) + offsetX;
            }
            return x;
        }

        double resolveY(float partialTick) {
            Entity e = attachedEntity;
            if (e != null && !e.isRemoved()) {
                return Mth.lerp(partialTick, e.yo, e.getY()) + offsetY;
            }
            return y;
        }

        double resolveZ(float partialTick) {
            Entity e = attachedEntity;
            if (e != null && !e.isRemoved()) {
                return Mth.lerp(partialTick, e.zo, e.getZ()) + offsetZ;
            }
            return z;
        }

        float currentIntensity() {
            float env = 1f;
            if (decayWithAge && durationSeconds > 0.0001f) {
                // Flashes fade quadratically: age 0.1 of 0.2 s leaves 0.5, giving an envelope of
                // 0.25.
                float rem = Mth.clamp(1f - ageSeconds / durationSeconds, 0f, 1f);
                env = rem * rem;
            }
            if (pulseFlicker) {
                // Scales intensity between 0.76 and 1.0 at about 7.3 Hz, since Mth.sin takes
                // radians.
                float flick = 0.88f + 0.12f * Mth.sin(ageSeconds * 46f);
                env *= flick;
            }
            return baseIntensity * env;
        }
    }
}
