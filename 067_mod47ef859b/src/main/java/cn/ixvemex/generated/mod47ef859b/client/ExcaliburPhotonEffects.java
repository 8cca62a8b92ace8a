/*
 * Drives the client-side visuals of the Excalibur charge, windup and beam phases in two layers:
 * Photon particle effects assembled through reflection, and translucent quads drawn in the forward
 * render pass. tick() keeps one Photon runtime per caster and phase in step with the maps exposed
 * by ExcaliburChargeState, creating runtimes for new keys and destroying those whose key has gone;
 * a reflective or linkage failure switches Photon creation off and is logged once. Each runtime is
 * emitted with a proxy effect whose per-frame callback re-anchors its root at the caster's sword
 * or at the beam origin. renderForwardGlsl() reads the same state maps every frame and builds
 * storms, pillars, arcs, torrents and ground blasts from shared line, ring, tube and ellipse
 * primitives, all fed camera-relative positions and a frame normal held in static fields. A
 * camera-angle handler adds shake while the local player's charge completes or their beam is live.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.client.ExcaliburChargeState.Beam;
import cn.ixvemex.generated.mod47ef859b.client.ExcaliburChargeState.Charge;
import cn.ixvemex.generated.mod47ef859b.client.ExcaliburChargeState.Windup;
import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyMaterial;
import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyPreset;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Excalibur's high-volume Photon particles plus its GLSL energy layer. */
@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class ExcaliburPhotonEffects {
    /**
     * Both values are fractions of phase progress (0..1), not ticks: the gold storm erupts once
     * 28% of the charge has passed and the sky pillar starts rising at 55%. They are shared by the
     * Photon layer delays and the forward-path geometry, so changing one shifts both.
     */
    private static final float STORM_ERUPT = 0.28f, PILLAR_RISE = 0.55f;
    /**
     * Height in blocks of the sky pillar above the sword point.
     */
    private static final float PILLAR_HEIGHT = 140f;
    /**
     * Angular segment count for every elliptical cross-section drawn by emitEllipse and
     * emitFlameEllipse; each segment becomes one quad.
     */
    private static final int SEGMENTS = 20;
    /**
     * Equals 1024 / (2π), so multiplying an angle in radians by it gives an index into the
     * 1024-entry trig tables; for example π/2 maps to 256.
     */
    private static final float TRIG_SCALE = 162.97466f;
    /**
     * Lookup tables filled once in the static block; cosf and sinf read them instead of calling
     * Math.cos and Math.sin for every vertex.
     */
    private static final float[] COS = new float[1024];
    private static final float[] SIN = new float[1024];
    static {
        // Entry i holds the value at angle 2π·i/1024, so the tables cover exactly one full turn
        // and wrap by masking the index with 1023.
        for (int i = 0; i < COS.length; i++) {
            double a = (Math.PI * 2.0 * i) / COS.length;
            COS[i] = (float) Math.cos(a);
            SIN[i] = (float) Math.sin(a);
        }
    }

    /**
     * Live Photon runtimes keyed by caster UUID, one map per phase; tick() keeps each key set
     * matched to the corresponding ExcaliburChargeState map. The maps are plain HashMaps and are
     * touched only from tick() and clear().
     */
    private static final Map<UUID, FxRuntime> CHARGE_RUNTIMES = new HashMap<>();
    private static final Map<UUID, FxRuntime> WINDUP_RUNTIMES = new HashMap<>();
    private static final Map<UUID, FxRuntime> BEAM_RUNTIMES = new HashMap<>();
    /**
     * photonAvailable starts true and is only ever set to false here, after which no new runtimes
     * are created until the class is reloaded; failureLogged limits the error log to the first
     * failure.
     */
    private static boolean photonAvailable = true, failureLogged;
    /**
     * Up normal of the current frame, copied from the pose in renderForwardGlsl and written into
     * every vertex; it defaults to (0, 1, 0) until the first forward frame runs.
     */
    private static float frameNx, frameNy = 1f, frameNz;

    private ExcaliburPhotonEffects() {
    }

    /**
     * Called once per client tick. For each phase it first destroys runtimes whose caster left the
     * state map, then creates runtimes for casters that have none, so a caster keeps the same
     * runtime for as long as its state entry exists.
     */
    public static void tick() {
        Minecraft client = Minecraft.getInstance();
        ClientLevel level = client.level;
        // With no level or with Photon turned off through ShaderCompatRenderTypes, every live
        // runtime is destroyed so nothing lingers once effects are disabled.
        if (level == null || ShaderCompatRenderTypes.isPhotonDisabled()) {
            clear();
            return;
        }
        Map<UUID, Charge> charges = ExcaliburChargeState.chargeMap();
        // Removal goes through the iterator so entries can be dropped while the map is being
        // walked without a ConcurrentModificationException.
        Iterator<Map.Entry<UUID, FxRuntime>> chargeIterator = CHARGE_RUNTIMES.entrySet().iterator();
        while (chargeIterator.hasNext()) {
            Map.Entry<UUID, FxRuntime> entry = chargeIterator.next();
            if (!charges.containsKey(entry.getKey())) {
                entry.getValue().destroy();
                chargeIterator.remove();
            }
        }
        // The outer check skips the loop when Photon already failed; the inner one stops it as
        // soon as a creation in this same loop fails.
        if (photonAvailable) for (Map.Entry<UUID, Charge> entry : charges.entrySet()) {
            if (!photonAvailable) break;
            if (CHARGE_RUNTIMES.containsKey(entry.getKey())) continue;
            try {
                CHARGE_RUNTIMES.put(entry.getKey(), createChargeRuntime(level, entry.getKey(), entry.getValue().totalTicks));
            } catch (ReflectiveOperationException | LinkageError error) {
                photonAvailable = false;
                logFailure(error);
            }
        }
        Map<UUID, Windup> windups = ExcaliburChargeState.windupMap();
        Iterator<Map.Entry<UUID, FxRuntime>> windupIterator = WINDUP_RUNTIMES.entrySet().iterator();
        while (windupIterator.hasNext()) {
            Map.Entry<UUID, FxRuntime> entry = windupIterator.next();
            if (!windups.containsKey(entry.getKey())) {
                entry.getValue().destroy();
                windupIterator.remove();
            }
        }
        if (photonAvailable) for (Map.Entry<UUID, Windup> entry : windups.entrySet()) {
            if (!photonAvailable) break;
            if (WINDUP_RUNTIMES.containsKey(entry.getKey())) continue;
            try {
                WINDUP_RUNTIMES.put(entry.getKey(), createWindupRuntime(level, entry.getKey(), entry.getValue().totalTicks));
            } catch (ReflectiveOperationException | LinkageError error) {
                photonAvailable = false;
                logFailure(error);
            }
        }
        Map<UUID, Beam> beams = ExcaliburChargeState.beamMap();
        Iterator<Map.Entry<UUID, FxRuntime>> beamIterator = BEAM_RUNTIMES.entrySet().iterator();
        while (beamIterator.hasNext()) {
            Map.Entry<UUID, FxRuntime> entry = beamIterator.next();
            if (!beams.containsKey(entry.getKey())) {
                entry.getValue().destroy();
                beamIterator.remove();
            }
        }
        // Beam runtimes are created with the whole Beam record, since their layers and anchor
        // depend on its geometry rather than on a tick count.
        if (photonAvailable) {
            for (Map.Entry<UUID, Beam> entry : beams.entrySet()) {
                if (BEAM_RUNTIMES.containsKey(entry.getKey())) continue;
                try {
                    BEAM_RUNTIMES.put(entry.getKey(), createBeamRuntime(level, entry.getKey(), entry.getValue()));
                } catch (ReflectiveOperationException | LinkageError error) {
                    photonAvailable = false;
                    logFailure(error);
                }
            }
        }
    }

    /**
     * Destroys every runtime before clearing its map; destroy() marks the wrapper dead so the
     * proxy removes remaining particle objects on their next tick callback.
     */
    public static void clear() {
        CHARGE_RUNTIMES.values().forEach(FxRuntime::destroy);
        CHARGE_RUNTIMES.clear();
        WINDUP_RUNTIMES.values().forEach(FxRuntime::destroy);
        WINDUP_RUNTIMES.clear();
        BEAM_RUNTIMES.values().forEach(FxRuntime::destroy);
        BEAM_RUNTIMES.clear();
    }

    /**
     * Builds the charge effect: a fresh Photon FX whose main effect's object list gets seven
     * particle layers (blade flame, gold inflow, storm smoke, streamers, rising motes, ground
     * rings and a bloom-free sky pillar), then emits it anchored at the sword.
     */
    private static FxRuntime createChargeRuntime(ClientLevel level, UUID caster, int totalTicks) throws ReflectiveOperationException {
        Object fx = EaPhotonEffects.construct("com.lowdragmc.photon.client.fx.FX");
        Object main = EaPhotonEffects.call(fx, "getMainFX");
        List<Object> objects = objects(main);
        // Layers last at least 40 ticks even for a very short charge, so the effect never
        // collapses to a flash.
        int duration = Math.max(40, totalTicks);
        objects.add(EaPhotonEffects.sparks("excalibur_blade_flame", 0, duration, 30f, 16,
                EaPhotonEffects.sphere(1.6f, 0.85f), 0.75f, 0.14f, 0.42f, 0xFFFFD24A, 0xFFFFF6D0, 7.5f));
        objects.add(goldInflow("excalibur_gold_inflow", 0, duration));
        // Late layers start after a fraction of the duration; with totalTicks 100 the storm smoke
        // and streamers wait 28 ticks, while with totalTicks 20 the duration is 40 and they wait
        // 11.
        objects.add(EaPhotonEffects.smoke("excalibur_gold_storm", (int) (duration * STORM_ERUPT), duration,
                16f, 34, EaPhotonEffects.cylinder(3.2f, 12f, 0.8f),
                0.9f, 1.2f, 3.8f, 0xA0FFB01E, 0x30FFE9A0));
        objects.add(EaPhotonEffects.sparks("excalibur_gold_streamers", (int) (duration * STORM_ERUPT), duration,
                24f, 16, EaPhotonEffects.cylinder(2.6f, 9f, 0.55f), 4.6f, 0.12f, 0.36f,
                0xFFFFC63A, 0xFFFFFFFF, 13f));
        objects.add(EaPhotonEffects.smoke("excalibur_rising_motes", 0, duration, 16f, 34,
                EaPhotonEffects.cylinder(5f, 16f, 0.9f),
                0.5f, 0.1f, 0.3f, 0xFFFFE39A, 0xFFFFF7E4));
        objects.add(EaPhotonEffects.ringPulse("excalibur_ground_rings", 0, duration, 1.3f, 3.4f, 0xD8FFD24A));
        // The pillar delay is taken from totalTicks, not from the clamped duration: totalTicks 100
        // gives a delay of 55 ticks, totalTicks 20 a delay of 11.
        objects.add(EaPhotonEffects.withoutBloom(EaPhotonEffects.sparks("excalibur_sky_pillar",
                (int) (totalTicks * PILLAR_RISE),
                duration, 26f, 26, EaPhotonEffects.cylinder(0.9f, 60f, 0.65f), 5.5f, 0.2f, 0.62f,
                0xFFFFF3C8, 0xFFFFFFFF, 6f)));
        // The FxRuntime records the raw totalTicks, not the 40-tick minimum used for layer
        // lifetimes.
        return emmit(level, fx, main, new FxRuntime(Anchor.SWORD, caster, null, totalTicks));
    }

    /**
     * Builds the windup effect from four layers (a gathering spark sphere, gold inflow, a
     * bloom-free swing trail and ground smoke) anchored at the sword like the charge effect.
     */
    private static FxRuntime createWindupRuntime(ClientLevel level, UUID caster, int totalTicks) throws ReflectiveOperationException {
        Object fx = EaPhotonEffects.construct("com.lowdragmc.photon.client.fx.FX");
        Object main = EaPhotonEffects.call(fx, "getMainFX");
        List<Object> objects = objects(main);
        // Windup layers last at least 10 ticks.
        int duration = Math.max(10, totalTicks);
        // The swing trail starts at 72% of totalTicks; for example totalTicks 50 gives a release
        // delay of 36 ticks.
        int release = (int) (totalTicks * 0.72f);
        objects.add(EaPhotonEffects.sparks("excalibur_windup_gather", 0, duration, 34f, 20,
                EaPhotonEffects.sphere(3.4f, 0.9f), 1.0f, 0.12f, 0.36f, 0xFFFFD24A, 0xFFFFFFFF, 9f));
        objects.add(goldInflow("excalibur_windup_inflow", 0, duration));
        objects.add(EaPhotonEffects.withoutBloom(EaPhotonEffects.sparks("excalibur_swing_trail", release, duration,
                40f, 22, EaPhotonEffects.box(4.5f, 1.4f, 3.2f, 2.2f), 1.6f, 0.10f, 0.30f,
                0xFFFFE9A0, 0xFFFFFFFF, 14f)));
        objects.add(EaPhotonEffects.smoke("excalibur_windup_ground", 0, duration, 14f, 24,
                EaPhotonEffects.cylinder(2.4f, 8f, 0.7f),
                0.6f, 0.10f, 0.32f, 0xFFFFE39A, 0xFFFFF7E4));
        return emmit(level, fx, main, new FxRuntime(Anchor.SWORD, caster, null, duration));
    }

    /**
     * Builds the beam effect: gold and white torrent boxes spanning the beam length, impact debris
     * and rings, and light feathers that start when the beam itself ends, all anchored at the beam
     * origin and rotated along its direction.
     */
    private static FxRuntime createBeamRuntime(ClientLevel level, UUID caster, Beam beam) throws ReflectiveOperationException {
        Object fx = EaPhotonEffects.construct("com.lowdragmc.photon.client.fx.FX");
        Object main = EaPhotonEffects.call(fx, "getMainFX");
        List<Object> objects = objects(main);
        // The effect covers the beam phase plus its aftermath; with beamTicks 40 and
        // aftermathTicks 60 every layer is given 100 ticks.
        int duration = beam.beamTicks + beam.aftermathTicks;
        // Boxes are offset by half the length along the local axis so they extend from the origin
        // to the impact point instead of being centred on the origin.
        float length = (float) beam.impactDistance();
        float torrentWidth = beam.halfWidth * 2.0f;
        float torrentHeight = beam.halfHeight * 2.0f;
        objects.add(EaPhotonEffects.withoutBloom(EaPhotonEffects.sparks("excalibur_torrent_gold", 0, duration, 46f, 24,
                EaPhotonEffects.box(length, torrentWidth, torrentHeight, length * 0.5f),
                1.1f, 0.16f, 0.62f, 0xFFFFC63A, 0xFFFFFFFF, 12f)));
        objects.add(EaPhotonEffects.withoutBloom(EaPhotonEffects.sparks("excalibur_torrent_white", 0, duration, 30f, 16,
                EaPhotonEffects.box(length, torrentWidth * 0.55f, torrentHeight * 0.55f, length * 0.5f),
                2.4f, 0.10f, 0.34f, 0xFFFFFFFF, 0xFFFFF3C0, -9f)));
        objects.add(EaPhotonEffects.withoutBloom(EaPhotonEffects.sparks("excalibur_impact_debris", 0, duration, 24f, 22,
                EaPhotonEffects.sphere(4.5f, 0.9f), 2.0f, 0.14f, 0.50f,
                0xFFFF8A1E, 0xFFFFFFFF, 8f)));
        objects.add(EaPhotonEffects.withoutBloom(EaPhotonEffects.ringPulse("excalibur_impact_rings", 0, duration,
                2.4f, 12f, 0xFFFFF0B0)));
        // Feathers begin at beamTicks and last for the aftermath; Math.max keeps their duration at
        // one tick or more when aftermathTicks is 0.
        objects.add(EaPhotonEffects.sparks("excalibur_light_feathers", beam.beamTicks,
                Math.max(1, duration - beam.beamTicks), 22f, 46,
                EaPhotonEffects.box(length, torrentWidth * 1.4f, 8f, length * 0.5f),
                0.22f, 0.06f, 0.24f, 0xFFFFD98A, 0xFFFFF6DC, 0.4f));
        // The runtime keeps the Beam so its anchor can be read from beam.origin and beam.direction
        // every frame.
        FxRuntime runtime = new FxRuntime(Anchor.BEAM, caster, beam, duration);
        return emmit(level, fx, main, runtime);
    }

    /**
     * Reads the effect's object list through reflection; the returned list is the live one, so
     * objects added to it become part of the effect.
     */
    @SuppressWarnings("unchecked") private static List<Object> objects(Object data) throws ReflectiveOperationException {
        return (List<Object>) EaPhotonEffects.call(data, "objects");
    }

    /**
     * Creates Photon's internal runtime for the FX, records it and its root in the wrapper, then
     * starts emission with the proxy effect. attach() must run before emmit so that frame
     * callbacks and destroy() already see the runtime and root.
     */
    private static FxRuntime emmit(ClientLevel level, Object fx, Object main, FxRuntime runtime) throws ReflectiveOperationException {
        Object photonRuntime = EaPhotonEffects.call(fx, "createInternalRuntime");
        Object root = EaPhotonEffects.call(photonRuntime, "getRoot");
        runtime.attach(photonRuntime, root);
        EaPhotonEffects.call(photonRuntime, "emmit", createEffectProxy(level, runtime, root));
        return runtime;
    }

    /**
     * Shared inflow layer used by both charge and windup: glow particles on a 5.5-radius sphere
     * with a negative start-speed range, an orbital velocity of 9.5 about the Y axis, and
     * positional noise at frequency 2.1.
     */
    private static Object goldInflow(String name, int delay, int duration) throws ReflectiveOperationException {
        Object object = EaPhotonEffects.baseParticle(name, delay, duration, 26f, 20, 0.12f, 0.40f,
                EaPhotonEffects.randomColor(0xFFFFC63A, 0xFFFFFFFF), EaPhotonEffects.GLOW, true);
        Object config = EaPhotonEffects.field(object, "config");
        EaPhotonEffects.configureShape(config, EaPhotonEffects.sphere(5.5f, 0.78f));
        // The start-speed range is entirely negative, so every particle is launched with the
        // reverse of the emitter's direction.
        EaPhotonEffects.call(config, "setStartSpeed", EaPhotonEffects.random(-2.4f, -0.9f));
        Object velocity = EaPhotonEffects.field(config, "velocityOverLifetime");
        EaPhotonEffects.call(velocity, "setEnable", true);
        EaPhotonEffects.call(velocity, "setOrbital", EaPhotonEffects.vectorFunction(0f, 9.5f, 0f));
        Object noise = EaPhotonEffects.field(config, "noise");
        EaPhotonEffects.call(noise, "setEnable", true);
        EaPhotonEffects.call(noise, "setFrequency", 2.1f);
        EaPhotonEffects.call(noise, "setPosition", EaPhotonEffects.vectorFunction(0.22f, 0.30f, 0.22f));
        return object;
    }

    /**
     * Implements Photon's IEffect interface with a dynamic proxy rather than a compiled class.
     * Only the level getter and the two per-object update callbacks carry behaviour; Object
     * methods are answered by identity and every other method gets a neutral default.
     */
    private static Object createEffectProxy(ClientLevel level, FxRuntime runtime, Object root) throws ClassNotFoundException {
        Class<?> type = EaPhotonEffects.type("com.lowdragmc.photon.client.fx.IEffect");
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("getLevel")) return level;
            // On each object tick, a dead runtime asks the object to remove itself, which is how a
            // destroyed runtime's particles are flushed.
            if (name.equals("updateFXObjectTick")) {
                if (runtime.dead) EaPhotonEffects.call(args[0], "remove", true);
                return null;
            }
            if (name.equals("updateFXObjectFrame")) {
                // Only the root object is re-anchored each frame, and only while the runtime is
                // alive; args[1] is the partial tick passed through as a Number.
                if (args[0] == root && !runtime.dead) runtime.anchor(level, ((Number) args[1]).floatValue());
                return null;
            }
            // Identity-based equality and hash keep the proxy usable as a map key or set member.
            if (name.equals("hashCode")) return System.identityHashCode(proxy);
            if (name.equals("equals")) return proxy == args[0];
            if (name.equals("toString")) return "Excalibur Photon effect";
            // A proxy handler that returns null for a primitive return type throws
            // NullPointerException, so boolean, int, float, double and long methods get zero or
            // false; methods returning objects get null.
            Class<?> result = method.getReturnType();
            if (result == boolean.class) return false;
            if (result == int.class) return 0;
            if (result == float.class) return 0f;
            if (result == double.class) return 0d;
            if (result == long.class) return 0L;
            return null;
        });
    }

    /**
     * Logs at most one error for the life of the class, so a failure repeated every tick does not
     * flood the log.
     */
    private static void logFailure(Throwable error) {
        if (!failureLogged) {
            failureLogged = true;
            LogUtils.getLogger().error("Excalibur Photon visual runtime failed", error);
        }
    }

    /**
     * Selects how FxRuntime.anchor positions the root: at the caster's sword point or at the beam
     * origin.
     */
    private enum Anchor { SWORD, BEAM }

    /** Whether a forward-path frame has any Excalibur layer to draw. */
    public static boolean isForwardActive() {
        // True when any caster has a charge, windup or beam entry, whether or not that caster is
        // currently found in the level.
        return !ExcaliburChargeState.chargeMap().isEmpty() || !ExcaliburChargeState.windupMap().isEmpty()
                || !ExcaliburChargeState.beamMap().isEmpty();
    }

    /** GLSL forward-path energy drawn alongside the Photon particles. */
    public static void renderForwardGlsl(RenderLevelStageEvent event, PoseStack pose, Vec3 camera) {
        // Draws the forward-path layer for one frame: a shared batch for charges and windups, then
        // one batch per beam so each beam can set its own direction and dissolve on the energy
        // material first. The material context is opened before drawing and always closed in the
        // finally block.
        Minecraft client = Minecraft.getInstance();
        ClientLevel level = client.level;
        if (level == null) return;
        Map<UUID, Charge> charges = ExcaliburChargeState.chargeMap();
        Map<UUID, Windup> windups = ExcaliburChargeState.windupMap();
        Map<UUID, Beam> beams = ExcaliburChargeState.beamMap();
        if (charges.isEmpty() && windups.isEmpty() && beams.isEmpty()) return;
        // The partial tick is read with the pause-aware flag false, the same value used for all
        // interpolation below.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        MultiBufferSource.BufferSource buffers = ShaderCompatRenderTypes.worldImmediateBufferSource();
        Vector3f up = new Vector3f();
        // The up normal extracted from the pose is stored statically because vertex() stamps it
        // onto every vertex in this frame.
        ShaderCompatRenderTypes.extractUpNormal(pose.last().normal(), up);
        frameNx = up.x;
        frameNy = up.y;
        frameNz = up.z;
        Matrix4f matrix = pose.last().pose();
        // Shader time wraps every 60 seconds: milliseconds modulo 60000 scaled to seconds gives
        // values from 0 to just under 60.
        float timeSec = (System.currentTimeMillis() % 60000L) * 0.001f;
        AnimeEnergyMaterial.beginForwardContext(AnimeEnergyPreset.EXCALIBUR, timeSec, camera,
                new Vec3(0, 1, 0), 0.22f, 0f);
        // The buffer is requested lazily, only once a caster is actually found, so a frame whose
        // casters are all missing opens no buffer.
        RenderType type = ShaderCompatRenderTypes.luminousSolid();
        VertexConsumer consumer = null;
        try {
            for (Map.Entry<UUID, Charge> entry : charges.entrySet()) {
                Player caster = findPlayer(level, entry.getKey());
                if (caster == null) continue;
                if (consumer == null) consumer = buffers.getBuffer(type);
                // Progress is age over totalTicks capped at 1, or 0 when totalTicks is not
                // positive; for example age 30 of 60 gives 0.5.
                float progress = entry.getValue().totalTicks <= 0 ? 0f
                        : Math.min(1f, entry.getValue().age / (float) entry.getValue().totalTicks);
                Vec3 base = caster.getPosition(partial);
                renderGoldStorm(matrix, consumer, camera, base, progress, entry.getValue().age);
                renderSkyPillar(matrix, consumer, camera, base, swordPoint(caster, partial), progress, 1f);
            }
            for (Map.Entry<UUID, Windup> entry : windups.entrySet()) {
                Player caster = findPlayer(level, entry.getKey());
                if (caster == null) continue;
                if (consumer == null) consumer = buffers.getBuffer(type);
                float progress = entry.getValue().totalTicks <= 0 ? 0f
                        : Math.min(1f, entry.getValue().age / (float) entry.getValue().totalTicks);
                Vec3 base = caster.getPosition(partial);
                Vec3 sword = swordPoint(caster, partial);
                // During windup the pillar is drawn at full growth while its scale falls from 1 to
                // 0 as progress smoothsteps upward, so the charge pillar shrinks away as the swing
                // gathers.
                renderSkyPillar(matrix, consumer, camera, base, sword, 1f,
                        1f - ExcaliburPose.smoothstep(progress));
                renderWindupGather(matrix, consumer, camera, base, sword, progress, entry.getValue().age);
                renderSwingArc(matrix, consumer, camera, caster, base, swingProgress(caster), entry.getValue().age);
            }
            // The shared batch is flushed before the beam loop so charge and windup geometry is
            // drawn under the context set by beginForwardContext, not under a beam's updated
            // direction.
            if (consumer != null) {
                buffers.endBatch(type);
                consumer = null;
            }
            for (Map.Entry<UUID, Beam> entry : beams.entrySet()) {
                Beam beam = entry.getValue();
                float age = beam.age + partial;
                float dissolve = 0f;
                // Dissolve starts at 75% of beamTicks and ramps to 1 over 35% of beamTicks (at
                // least one tick); with beamTicks 40 it starts at age 30 and reaches 1 at age 44.
                if (beam.beamTicks > 0 && age > beam.beamTicks * 0.75f) {
                    dissolve = Mth.clamp((age - beam.beamTicks * 0.75f)
                            / Math.max(1f, beam.beamTicks * 0.35f), 0f, 1f);
                }
                Vec3 bDir = beam.impact.subtract(beam.origin);
                // A near-zero origin-to-impact vector would normalize to NaN, so it falls back to
                // +Z.
                if (bDir.lengthSqr() < 1.0E-4) bDir = new Vec3(0, 0, 1);
                else bDir = bDir.normalize();
                // The material context is updated before this beam's buffer is fetched and
                // flushed, so each beam draws with its own direction and dissolve.
                AnimeEnergyMaterial.updateForwardContext(AnimeEnergyPreset.EXCALIBUR,
                        timeSec, bDir, 0.22f, dissolve);
                RenderType bType = ShaderCompatRenderTypes.luminousSolid();
                VertexConsumer bConsumer = buffers.getBuffer(bType);
                renderTorrent(matrix, bConsumer, camera, beam, age);
                renderSectorWings(matrix, bConsumer, camera, beam, age);
                renderGroundBlast(matrix, bConsumer, camera, beam, age);
                buffers.endBatch(bType);
            }
        } finally {
            // Runs even if drawing throws, flushing any open batch and closing the material
            // context so later rendering starts clean.
            buffers.endBatch();
            AnimeEnergyMaterial.endForwardContext();
        }
    }

    /**
     * Draws 18 streamers from orbiting points into the sword, three expanding ground rings, and a
     * glowing shell around the sword. As progress rises the streamer orbit tightens and brightens
     * while the rings spread and dim.
     */
    private static void renderWindupGather(Matrix4f matrix, VertexConsumer consumer,
                                           Vec3 camera, Vec3 base, Vec3 sword, float progress,
                                           int age) {
        int streamerCount = 18;
        for (int i = 0; i < streamerCount; i++) {
            double angle = Math.PI * 2 * i / streamerCount + age * 0.16;
            // The orbit radius shrinks from 4.2 at progress 0 to 1.05 at progress 1; the starting
            // height shrinks by the same factor with a wobble added.
            double radius = 4.2 * (1.0 - progress * 0.75);
            Vec3 outer = sword.add(Math.cos(angle) * radius,
                    2.6 * (1.0 - progress * 0.75) + 0.8 * Math.sin(angle * 1.7),
                    Math.sin(angle) * radius);
            // Streamer alpha runs from 80 at progress 0 to 200 at progress 1.
            line(matrix, consumer, camera, outer, sword, 0.075f,
                    (int) (200 * (0.4f + 0.6f * progress)), 0xFF, 0xEC, 0x9E);
        }
        int rings = 3;
        for (int i = 0; i < rings; i++) {
            // Ring radius grows with progress and is staggered 1.6 blocks per ring; at progress
            // 0.5 the three radii are 4.85, 6.45 and 8.05.
            double radius = 1.6 + 6.5 * progress + i * 1.6;
            int alpha = (int) (90 * (1f - progress * 0.45f));
            ring(matrix, consumer, camera, base.add(0, 0.12, 0), new Vec3(0, 1, 0),
                    radius, 0.22f, new int[] {0xFF, 0xE8, 0xA8}, alpha);
        }
        sphereShell(matrix, consumer, camera, sword, 0.85 + 0.5 * progress, 5, 10,
                new int[] {0xFF, 0xF4, 0xC4}, (int) (120 + 90 * progress));
    }

    /**
     * Draws the sword swing as a 14-segment arc of doubled ribbons (gold outer, white core) in the
     * vertical plane through the caster's horizontal look direction, sweeping from straight
     * overhead forward and down.
     */
    private static void renderSwingArc(Matrix4f matrix, VertexConsumer consumer,
                                       Vec3 camera, Player caster, Vec3 base,
                                       float swing, int age) {
        // Below 2% swing the arc would be too faint and short to matter, so nothing is drawn.
        if (swing <= 0.02f) return;
        Vec3 look = caster.getViewVector(0f);
        // Pitch is flattened out of the look vector; a caster looking straight up or down leaves
        // no horizontal direction, so the arc is skipped.
        look = new Vec3(look.x, 0, look.z);
        if (look.lengthSqr() < 1.0E-4) return;
        look = look.normalize();
        Vec3 center = base.add(0, 1.35, 0);
        double radius = 3.1;
        int segments = 14;
        Vec3 previous = null;
        for (int i = 0; i <= segments; i++) {
            float progress = (float) i / segments;
            // The sweep covers up to 160 degrees scaled by swing; at swing 1 the last point sits
            // 160 degrees from vertical, below and ahead of the centre.
            double angle = Math.toRadians(160.0) * swing * progress;
            Vec3 point = center.add(0, Math.cos(angle) * radius, 0)
                    .add(look.scale(Math.sin(angle) * radius));
            if (previous != null) {
                // Each segment fades toward the end of the arc, and all alphas scale with swing so
                // the arc fades in with the swing weight.
                float fade = 1f - progress * 0.55f;
                line(matrix, consumer, camera, previous, point, 0.20f,
                        (int) (230 * fade * swing), 0xFF, 0xE4, 0x98);
                line(matrix, consumer, camera, previous, point, 0.09f,
                        (int) (200 * fade * swing), 0xFF, 0xFF, 0xFF);
            }
            previous = point;
        }
    }

    /**
     * Draws the charge's gold storm: a swirling stack of tubes, shock rings during eruption, and
     * 16 outward streamers. Three phase curves control it: a build-up before STORM_ERUPT, an
     * eruption over the next 10% of progress, and a settle between 55% and 75%.
     */
    private static void renderGoldStorm(Matrix4f matrix, VertexConsumer consumer,
                                        Vec3 camera, Vec3 base, float progress,
                                        int age) {
        // erupt ramps from 0 at progress 0.28 to 1 at 0.38; settle ramps from 0 at 0.55 to 1 at
        // 0.75.
        float erupt = Mth.clamp((progress - STORM_ERUPT) / 0.10f, 0f, 1f);
        float settle = Mth.clamp((progress - 0.55f) / 0.20f, 0f, 1f);
        // Before the eruption storm climbs to 0.55 (progress 0.14 gives 0.275); after it, it
        // follows erupt and settle trims it to 45%: progress 0.5 gives 1.0, progress 0.75 gives
        // 0.45.
        float storm = (progress < STORM_ERUPT ? progress / STORM_ERUPT * 0.55f : erupt)
                * (1f - 0.55f * settle);
        float alpha = 0.30f + 0.70f * storm;
        int segments = 14;
        // Column height grows with progress and is boosted by half during eruption; at progress 1
        // after eruption it is 35 × 1.5 = 52.5 blocks.
        float height = (9f + 26f * Math.min(1f, progress)) * (1f + 0.5f * erupt);
        for (int i = 0; i < segments; i++) {
            float a = i / (float) segments;
            float b = (i + 1f) / segments;
            // The swirl radius narrows toward the top of the column and widens by up to 60% while
            // erupting.
            float swirl = (2.2f + 5.6f * Math.min(1f, progress)) * (1f - 0.45f * a)
                    * (1f + 0.6f * erupt);
            // Alpha decreases up the column, and segments at 2 or below are skipped because tube
            // would discard them anyway.
            int segmentAlpha = (int) (30 * alpha * (1f - a * 0.7f));
            if (segmentAlpha > 2) tube(matrix, consumer, camera, base.add(0, height * a, 0),
                    base.add(0, height * b, 0), swirl, swirl * 0.86f,
                    ringColor(i, age), segmentAlpha);
        }
        // Shock rings exist only between the start of the eruption and the end of the settle.
        if (erupt > 0 && settle < 1f) {
            // inner runs from 0 at progress 0.28 to 1 at 0.50, pushing the rings outward while
            // their alpha falls to 0.
            float inner = Mth.clamp((progress - STORM_ERUPT) / 0.22f, 0f, 1f);
            for (int i = 0; i < 3; i++) {
                double radius = 3.0 + (24.0 + i * 7.0) * inner;
                int ringAlpha = (int) (150 * erupt * (1f - inner));
                ring(matrix, consumer, camera, base.add(0, 0.35, 0), new Vec3(0, 1, 0),
                        radius, 0.5f, new int[] {0xFF, 0xD6, 0x6E}, ringAlpha);
            }
        }
        int streamerCount = 16;
        for (int i = 0; i < streamerCount; i++) {
            double angle = Math.PI * 2 * i / streamerCount + age * 0.035;
            double radius = 0.55 + 0.35 * Math.sin(age * 0.07 + i);
            Vec3 start = base.add(Math.cos(angle) * 1.6, 1.0, Math.sin(angle) * 1.6);
            // Streamer reach grows with progress and storm intensity; the per-streamer radius
            // oscillates over time, so streamers pulse independently.
            Vec3 end = start.add(Math.cos(angle) * radius * (2.5 + 4.0 * progress + 4.0 * storm),
                    2.0 + (7.0 + 6.0 * erupt) * Math.min(1f, progress),
                    Math.sin(angle) * radius * (2.5 + 4.0 * progress + 4.0 * storm));
            line(matrix, consumer, camera, start, end, 0.085f,
                    (int) (210 * alpha), 0xFF, 0xE2, 0x8C);
        }
    }

    /**
     * Gold tint for storm segment index at the given age; t stays between 0.5 and 1.0, so the
     * colour brightens and dims without changing hue.
     */
    private static int[] ringColor(int index, int age) {
        float t = 0.75f + 0.25f * (float) Math.sin(age * 0.19f + index);
        return new int[] {(int) (0xFF * t), (int) (0xBC * t), (int) (0x3A * t)};
    }

    /**
     * Draws the sky pillar from the sword to PILLAR_HEIGHT above it, with a white core tube and
     * two rings 52 and 58 blocks above the caster's feet. progress drives its rise; scale shrinks
     * it in both size and brightness.
     */
    private static void renderSkyPillar(Matrix4f matrix, VertexConsumer consumer,
                                        Vec3 camera, Vec3 base, Vec3 sword,
                                        float progress, float scale) {
        // The pillar is absent until progress reaches PILLAR_RISE, and once scale drops to 2% it
        // is not drawn.
        if (progress < PILLAR_RISE || scale <= 0.02f) return;
        // Growth smoothsteps over the last 45% of progress, so it reaches full size exactly at
        // progress 1, then is multiplied by scale.
        float growth = ExcaliburPose.smoothstep((progress - PILLAR_RISE)
                / 0.45f) * scale;
        // At growth 1 and scale 1 the radius is 1.2; at scale 0.5 both factors shrink, so the
        // pillar narrows faster than linearly.
        float radius = (0.25f + 0.95f * growth) * (0.35f + 0.65f * scale);
        Vec3 tip = sword.add(0, PILLAR_HEIGHT, 0);
        int segments = 10;
        for (int i = 0; i < segments; i++) {
            float a = i / (float) segments;
            float b = (i + 1f) / segments;
            // Each of the ten segments widens toward the tip, reaching 1.45 times the base radius
            // at the top.
            float ra = radius * (1f + 0.45f * a);
            float rb = radius * (1f + 0.45f * b);
            int alpha = (int) (56 * growth * (1f - a * 0.35f));
            tube(matrix, consumer, camera, lerp(sword, tip, a), lerp(sword, tip, b),
                    ra, rb, new int[] {0xFF, 0xEE, 0xB0}, alpha);
        }
        tube(matrix, consumer, camera, sword, tip, radius * 0.35f, radius * 0.5f,
                new int[] {0xFF, 0xFF, 0xFF}, (int) (120 * growth));
        double clusterY = base.y + 52;
        // The ring cluster spreads from 8 to 42 blocks as growth goes from 0 to 1.
        double clusterRadius = 8 + 34 * growth;
        ring(matrix, consumer, camera, new Vec3(base.x, clusterY, base.z),
                new Vec3(0, 1, 0), clusterRadius, 0.45f, new int[] {0xFF, 0xDC, 0x78},
                (int) (140 * growth));
        ring(matrix, consumer, camera, new Vec3(base.x, clusterY + 6, base.z),
                new Vec3(0, 1, 0), clusterRadius * 0.72, 0.3f,
                new int[] {0xFF, 0xF4, 0xC8}, (int) (105 * growth));
    }

    /**
     * Draws the beam torrent out to an animated length: flame-edged energy layers, gold and pale
     * shells, a white core, four helical strands, radial rays at both ends, side shafts, a launch
     * shell and jittering bolts. All of it fades in over 3 ticks and out over 8 ticks after
     * beamTicks.
     */
    private static void renderTorrent(Matrix4f matrix, VertexConsumer consumer,
                                      Vec3 camera, Beam beam, float age) {
        // Outside [0, beamTicks + 8] the torrent is not drawn at all; the 8 extra ticks are the
        // fade-out window.
        if (age > beam.beamTicks + 8f || age < 0f) return;
        // flare starts at 0.2 and smoothsteps to 1 over the first 6 ticks, widening every layer
        // from a thin start.
        float flare = Mth.clamp(age / 6f, 0f, 1f);
        flare = 0.20f + 0.80f * ExcaliburPose.smoothstep(flare);
        float in = Mth.clamp(age / 3f, 0f, 1f);
        // out stays 1 through beamTicks and then falls linearly to 0 over 8 ticks; opacity is the
        // product of fade-in and fade-out.
        float out = age <= beam.beamTicks ? 1f
                : Mth.clamp((beam.beamTicks + 8f - age) / 8f, 0f, 1f);
        float opacity = in * out;
        float grow = Math.min(1f, age / 10f);
        float fixedFull = (float) beam.impactDistance();
        // The drawn length extends from 35% to 100% of beam.length over 10 ticks but never exceeds
        // the impact distance; with length 60 at age 5 it is 40.5 unless the impact is closer.
        float full = Math.min(fixedFull, (float) (beam.length * (0.35 + 0.65 * grow)));
        Vec3 forward = beam.direction;
        Vec3 side = sideVector(forward);
        // side and vertical together with forward form the frame that every cross-section below is
        // built in.
        Vec3 vertical = side.cross(forward).normalize();
        int energyLayers = 12;
        for (int i = 0; i < energyLayers; i++) {
            float a = i / (float) energyLayers;
            float b = (i + 1f) / energyLayers;
            float as = 0.26f + 0.74f * a;
            float bs = 0.26f + 0.74f * b;
            // Energy layers begin 2 blocks behind the origin and widen from 26% to 100% of 2.6
            // times the half-extents along the beam.
            emitFlameEllipse(matrix, consumer, camera, beam.origin, forward, side,
                    vertical, -2f + a * (full + 2f), -2f + b * (full + 2f),
                    beam.halfWidth * 2.6f * as * flare, beam.halfHeight * 2.6f * as * flare,
                    beam.halfWidth * 2.6f * bs * flare, beam.halfHeight * 2.6f * bs * flare,
                    0xFF, 0xB0, 0x28, (int) (34 * opacity), (int) (34 * opacity), age);
        }
        int layers = 18;
        for (int i = 0; i < layers; i++) {
            float a = i / (float) layers;
            float b = (i + 1f) / layers;
            float width0 = 0.35f + 0.65f * a;
            float width1 = 0.35f + 0.65f * b;
            int alpha0 = (int) (64 * opacity * (1f - a * 0.26f));
            int alpha1 = (int) (64 * opacity * (1f - b * 0.26f));
            // Main shell: 18 slices widening from 35% to 100% of the half-extents, dimming by up
            // to 26% toward the far end.
            emitEllipse(matrix, consumer, camera, beam.origin, forward, side, vertical,
                    a * full, b * full,
                    beam.halfWidth * width0 * flare, beam.halfHeight * width0 * flare,
                    beam.halfWidth * width1 * flare, beam.halfHeight * width1 * flare,
                    0xFF, 0xCE, 0x60, alpha0, alpha1);
        }
        for (int i = 0; i < 10; i++) {
            float a = i / 10f;
            float b = (i + 1f) / 10f;
            float width0 = 0.45f + 0.55f * a;
            float width1 = 0.45f + 0.55f * b;
            emitEllipse(matrix, consumer, camera, beam.origin, forward, side, vertical,
                    a * full, b * full,
                    beam.halfWidth * 0.72f * width0 * flare, beam.halfHeight * 0.72f * width0 * flare,
                    beam.halfWidth * 0.72f * width1 * flare, beam.halfHeight * 0.72f * width1 * flare,
                    0xFF, 0xE4, 0x84, (int) (52 * opacity), (int) (52 * opacity));
        }
        // The white core is the innermost and most opaque layer, at half the beam's half-extents.
        int coreLayers = 9;
        for (int i = 0; i < coreLayers; i++) {
            float a = i / (float) coreLayers;
            float b = (i + 1f) / coreLayers;
            float width0 = 0.30f + 0.50f * a;
            float width1 = 0.30f + 0.50f * b;
            emitEllipse(matrix, consumer, camera, beam.origin, forward, side, vertical,
                    a * full, b * full,
                    beam.halfWidth * 0.50f * width0 * flare, beam.halfHeight * 0.50f * width0 * flare,
                    beam.halfWidth * 0.50f * width1 * flare, beam.halfHeight * 0.50f * width1 * flare,
                    0xFF, 0xFC, 0xE8, (int) (108 * opacity), (int) (108 * opacity));
        }
        for (int strand = 0; strand < 4; strand++) {
            Vec3 previous = null;
            int steps = 30;
            // Even strands twist one way and odd strands the other, 0.42 radians per block, and
            // the phase offset of π/2 per strand spaces them a quarter turn apart.
            double direction = strand % 2 == 0 ? 0.42 : -0.42;
            for (int i = 0; i <= steps; i++) {
                float a = i / (float) steps;
                float distance = a * full;
                double angle = distance * direction + strand * Math.PI * 0.5 + age * 0.28;
                double radius = beam.halfWidth * 0.95 * flare * (0.5 + 0.5 * a);
                Vec3 point = beam.origin.add(forward.scale(distance))
                        .add(side.scale(Math.cos(angle) * radius))
                        .add(vertical.scale(Math.sin(angle) * radius
                                * (beam.halfHeight / (float) beam.halfWidth)));
                if (previous != null) {
                    line(matrix, consumer, camera, previous, point, 0.22f,
                            (int) (245 * opacity * (1f - a * 0.25f)), 0xFF, 0xE0, 0x70);
                    // A thin bright companion line is drawn 0.18 blocks off each strand segment,
                    // offset at a quarter turn from the strand's angle.
                    Vec3 spine = side.scale(Math.sin(angle + Math.PI * 0.5) * 0.18)
                            .add(vertical.scale(Math.cos(angle + Math.PI * 0.5) * 0.18));
                    line(matrix, consumer, camera, previous.add(spine), point.add(spine),
                            0.07f, (int) (220 * opacity * (1f - a * 0.25f)), 0xFF, 0xFC, 0xBE);
                }
                previous = point;
            }
        }
        // Origin rays dim to 30% of their strength over the first 30 ticks.
        float rayFade = 1f - 0.70f * Mth.clamp(age / 30f, 0f, 1f);
        radialRays(matrix, consumer, camera, beam.origin, forward, 20,
                4.5 + 3.5 * flare, 0.17f, (int) (235 * opacity * rayFade), 0xFF, 0xE4, 0x92);
        int shaftCount = 26;
        for (int i = 0; i < shaftCount; i++) {
            float position = (i + 0.5f) / shaftCount;
            // Each shaft advances the angle by 2.399 radians, so consecutive shafts land at
            // scattered angles around the beam rather than in order.
            double angle = i * 2.399 + age * 0.09;
            Vec3 from = beam.origin.add(forward.scale(position * full));
            double length = beam.halfWidth * (1.5 + 1.9 * position) + 2.0;
            Vec3 direction = side.scale(Math.cos(angle))
                    .add(vertical.scale(Math.sin(angle) * (beam.halfHeight / (float) beam.halfWidth)))
                    .normalize();
            line(matrix, consumer, camera, from, from.add(direction.scale(length)),
                    0.13f, (int) (185 * opacity * (1f - position * 0.3f)), 0xFF, 0xD6, 0x70);
        }
        // The impact rays sit at the current drawn length, so they travel outward with the growing
        // beam.
        Vec3 impact = beam.origin.add(forward.scale(full));
        radialRays(matrix, consumer, camera, impact, forward, 26,
                7.0 + 11.0 * flare, 0.19f, (int) (250 * opacity), 0xFF, 0xDC, 0x82);
        // The launch shell fades out over the first 24 ticks.
        float launchFade = 1f - Mth.clamp(age / 24f, 0f, 1f);
        sphereShell(matrix, consumer, camera, beam.origin, 1.8 * flare + 0.5, 5, 12,
                new int[] {0xFF, 0xF0, 0xBE}, (int) (170 * opacity * launchFade));
        int boltCount = 7;
        for (int bolt = 0; bolt < boltCount; bolt++) {
            Vec3 previous = null;
            int steps = 18;
            for (int i = 0; i <= steps; i++) {
                float position = i / (float) steps;
                // Bolt offsets come from sines of age, bolt and step, so the jitter is
                // deterministic for a given age and changes every frame as age advances.
                float seed = (float) Math.sin(age * 0.6f + bolt * 2.4f + i * 1.9f);
                Vec3 point = beam.origin.add(forward.scale(position * full))
                        .add(side.scale(seed * beam.halfWidth * 0.62f * flare))
                        .add(vertical.scale(0.6f * (float) Math.cos(age * 0.5f + bolt + i * 1.3f)
                                * beam.halfHeight * flare));
                if (previous != null) {
                    line(matrix, consumer, camera, previous, point, 0.085f,
                            (int) (230 * opacity), 0xFF, 0xFF, 0xFF);
                }
                previous = point;
            }
        }
    }

    /**
     * Draws rays evenly spaced around center in the plane perpendicular to forward; nothing is
     * drawn at alpha 3 or below.
     */
    private static void radialRays(Matrix4f matrix, VertexConsumer consumer,
                                   Vec3 camera, Vec3 center, Vec3 forward,
                                   int rays, double length, float width, int alpha,
                                   int red, int green, int blue) {
        if (alpha <= 3) return;
        Vec3 side = sideVector(forward);
        Vec3 up = side.cross(forward.normalize()).normalize();
        for (int i = 0; i < rays; i++) {
            double angle = Math.PI * 2 * i / rays;
            Vec3 direction = side.scale(Math.cos(angle)).add(up.scale(Math.sin(angle)))
                    .normalize();
            line(matrix, consumer, camera, center, center.add(direction.scale(length)),
                    width, alpha, red, green, blue);
        }
    }

    /**
     * Draws two mirrored fans of eight rising lines at the beam's foot, doubled with a paler upper
     * line, fading linearly over the first 30 ticks.
     */
    private static void renderSectorWings(Matrix4f matrix, VertexConsumer consumer,
                                          Vec3 camera, Beam beam, float age) {
        if (age > 30f) return;
        float opacity = 1f - Mth.clamp(age / 30f, 0f, 1f);
        if (opacity <= 0.02f) return;
        Vec3 forward = beam.direction;
        Vec3 side = sideVector(forward);
        // The fan origin is snapped to the block floor under the beam origin, 0.15 above it, so
        // the wings sit on the ground.
        Vec3 origin = new Vec3(beam.origin.x, Math.floor(beam.origin.y) + 0.15, beam.origin.z);
        for (int sign = -1; sign <= 1; sign += 2) {
            for (int i = 0; i < 8; i++) {
                double offset = 2.4 + i * 2.4;
                Vec3 root = origin.add(side.scale(sign * 1.5));
                // Line i reaches 3 + 3i blocks ahead, 2.4 + 2.4i to the side and 1.8 + 1.2i
                // upward.
                Vec3 tip = origin.add(forward.scale(3.0 + i * 3.0))
                        .add(side.scale(sign * offset))
                        .add(0, 1.8 + i * 1.2, 0);
                line(matrix, consumer, camera, root, tip, 0.26f,
                        (int) (215 * opacity), 0xFF, 0xCE, 0x6E);
                line(matrix, consumer, camera, root, tip.add(0, 3.4, 0), 0.15f,
                        (int) (170 * opacity), 0xFF, 0xF6, 0xD6);
            }
        }
    }

    /**
     * Draws the impact blast: a flash shell, staggered shock rings, radial rays, a layered flame
     * pillar with three tilted orbiting rings, ground cracks, falling dust and a horizontal band.
     * Every part is scaled by the beam's half-width and timed by age counted from the start of the
     * beam.
     */
    private static void renderGroundBlast(Matrix4f matrix, VertexConsumer consumer,
                                          Vec3 camera, Beam beam, float age) {
        // Outside [20, beamTicks + aftermathTicks + 20] nothing is drawn.
        if (age < 20f || age > beam.beamTicks + beam.aftermathTicks + 20f) return;
        // The blast centres on the impact point, or on the nominal beam end when no impact is
        // recorded.
        Vec3 ground = beam.impact != null ? beam.impact
                : beam.origin.add(beam.direction.scale(beam.length));
        // Scale is halfWidth divided by 5, clamped to 1..2.8; halfWidth 8 gives 1.6 and anything
        // at 5 or below gives 1.
        double scale = Mth.clamp(beam.halfWidth / 5.0, 1.0, 2.8);
        Vec3 axis = beam.direction;
        Vec3 side = sideVector(axis);
        Vec3 around = side.cross(axis).normalize();

        // 湮灭环在命中瞬间扩张，逐圈由近及远。
        // Blast shock rings -- expand in sequence like a real explosion wave.
        float emerge = Mth.clamp((age - 30f) / 18f, 0f, 1f);
        // emerge stays below 0.02 until just after age 30, so nothing appears before then even
        // inside the outer window.
        if (emerge <= 0.02f) return;
        float grow = ExcaliburPose.smoothstep(Mth.clamp((age - 36f) / 74f, 0f, 1f));
        float persist = 1f;
        float fade = Mth.clamp(1f - (age - 170f) / 60f, 0f, 1f);
        // The flash shell fades out between ages 34 and 60.
        float flash = 1f - Mth.clamp((age - 34f) / 26f, 0f, 1f);
        sphereShell(matrix, consumer, camera, ground, (2.0 + 9.0 * emerge) * scale, 6, 14,
                new int[] {0xFF, 0xF6, 0xDC}, (int) (215 * emerge * flash));
        for (int i = 0; i < 6; i++) {
            // Six rings start 7 ticks apart from age 34 and each expands over 70 ticks; ring 2,
            // for example, lives from age 48 to 118.
            float delay = age - 34f - i * 7f;
            if (delay < 0f || delay > 70f) continue;
            float life = delay / 70f;
            // Ring radius smoothsteps from 3 to 49 blocks times scale while its alpha falls
            // linearly to 0.
            double radius = (3.0 + 46.0 * ExcaliburPose.smoothstep(life)) * scale;
            ring(matrix, consumer, camera, ground.add(0, 0.25, 0), new Vec3(0, 1, 0),
                    radius, 0.75f, new int[] {0xFF, 0xE2, 0x96}, (int) (185 * (1f - life)));
        }
        radialRays(matrix, consumer, camera, ground.add(0, 0.4, 0), new Vec3(0, 1, 0), 26,
                (6.0 + 40.0 * emerge) * scale, 0.22f, (int) (210 * emerge), 0xFF, 0xD0, 0x7C);

        // 地表喷发光柱：多层火焰薄片。
        // Ground erupted pillar -- layered flame plates.
        float riseProgress = Mth.clamp((age - 34f) / 46f, 0f, 1f);
        // dissipate holds at 1 until age 60 and then falls to 0 by age 210.
        float dissipate = Mth.clamp(1f - (age - 60f) / 150f, 0f, 1f);
        // The flame pillar rises from 20 to 68 blocks times scale between ages 34 and 80.
        double riseTo = (20.0 + 48.0 * ExcaliburPose.smoothstep(riseProgress)) * scale;
        Vec3 shaftAxis = new Vec3(0, 1, 0);
        Vec3 shaftSide = new Vec3(1, 0, 0);
        Vec3 shaftUp = new Vec3(0, 0, 1);
        // Fourteen flame layers widen from bottom to top and are drawn with a vertical axis; each
        // layer's age is offset so their ripples are out of step.
        for (int layer = 0; layer < 14; layer++) {
            float a = layer / 14f;
            float b = (layer + 1f) / 14f;
            float ri = (1.7f + 4.8f * a) * (0.55f + 0.45f * emerge) * (float) scale;
            float ro = (1.7f + 4.8f * b) * (0.55f + 0.45f * emerge) * (float) scale;
            int alpha0 = (int) (82 * emerge * dissipate * (1f - a * 0.20f));
            int alpha1 = (int) (82 * emerge * dissipate * (1f - b * 0.20f));
            emitFlameEllipse(matrix, consumer, camera, ground, shaftAxis, shaftSide,
                    shaftUp, (float) (riseTo * a), (float) (riseTo * b), ri, ri * 0.90f,
                    ro, ro * 0.90f, 0xFF, 0xB8, 0x34, alpha0, alpha1, age + layer * 1.7f);
        }
        emitEllipse(matrix, consumer, camera, ground, shaftAxis, shaftSide, shaftUp,
                0f, (float) riseTo, 1.0f * (float) scale, 0.80f * (float) scale,
                1.8f * (float) scale, 1.5f * (float) scale, 0xFF, 0xFA, 0xC4,
                (int) (105 * emerge * dissipate), (int) (72 * emerge * dissipate));

        // 三层倾斜战环绕井身。
        // Three tilted battle rings orbit the pillar.
        for (int i = 0; i < 3; i++) {
            float along = (0.30f + i * 0.24f) * (float) riseTo;
            double longitude = age * (0.045 + i * 0.018) + i * 1.8;
            // Each ring's axis is tilted from vertical by 0.34 + 0.09i radians and precesses
            // around Y at its own rate, so the three rings wobble independently.
            Vec3 ringAxis = new Vec3(Math.sin(0.34 + i * 0.09) * Math.cos(longitude),
                    Math.cos(0.34 + i * 0.09),
                    Math.sin(0.34 + i * 0.09) * Math.sin(longitude));
            double radius = (8.0 + i * 4.5 + 6.0 * riseProgress) * scale;
            ring(matrix, consumer, camera, ground.add(0, along, 0), ringAxis,
                    radius, 0.42f + i * 0.10f, new int[] {0xFF, 0xCA, 0x48},
                    (int) (175 * emerge * dissipate * (1f - i * 0.12f)));
            ring(matrix, consumer, camera, ground.add(0, along + 0.35, 0), ringAxis,
                    radius * 0.98, 0.12f, new int[] {0xFF, 0xF7, 0xB2},
                    (int) (150 * emerge * dissipate));
        }

        // 地表裂纹与尘柱。
        // Ground cracks and dust columns.
        int crackCount = 22;
        for (int i = 0; i < crackCount; i++) {
            double angle = Math.PI * 2 * i / crackCount + age * 0.018;
            // Crack length varies per crack by a factor between 0.56 and 1.0 and grows with
            // emerge.
            double length = (8.0 + 34.0 * emerge) * scale
                    * (0.78 + 0.22 * Math.sin(i * 4.7));
            Vec3 start = ground.add(Math.cos(angle) * 1.4 * scale, 0.35,
                    Math.sin(angle) * 1.4 * scale);
            // The midpoint is raised by an amount fixed per crack, giving each crack a bent,
            // lifted profile.
            Vec3 mid = ground.add(Math.cos(angle) * length * 0.52,
                    0.7 + 3.0 * emerge * Math.abs(Math.sin(i * 1.9)),
                    Math.sin(angle) * length * 0.52);
            Vec3 end = ground.add(Math.cos(angle) * length, 0.18,
                    Math.sin(angle) * length);
            int crackAlpha = (int) (205 * emerge * dissipate);
            line(matrix, consumer, camera, start, mid, 0.34f * (float) scale,
                    crackAlpha, 0xFF, 0xBE, 0x36);
            line(matrix, consumer, camera, mid, end, 0.22f * (float) scale,
                    (int) (crackAlpha * 0.72f), 0xFF, 0xE2, 0x78);
            line(matrix, consumer, camera, start, mid, 0.09f * (float) scale,
                    Math.min(255, crackAlpha + 25), 0xFF, 0xFF, 0xE4);
        }
        // Thirty-four short falling streaks in the upper part of the pillar; the modulo terms
        // spread their radii, heights and lengths without random numbers.
        for (int i = 0; i < 34; i++) {
            double angle = i * 2.399 + age * 0.035;
            double radius = (6.0 + (i % 7) * 2.5) * scale;
            double y = riseTo * (0.55 + (i % 9) * 0.055);
            Vec3 from = ground.add(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
            Vec3 to = from.add(Math.cos(angle * 1.7) * 0.8, -3.0 - (i % 4),
                    Math.sin(angle * 1.7) * 0.8);
            line(matrix, consumer, camera, from, to, 0.07f,
                    (int) (150 * emerge * dissipate), 0xFF, 0xE4, 0x78);
        }

        // 近地水平冲击带。
        // Near-ground horizontal impact band.
        line(matrix, consumer, camera, ground.add(-18.0 * scale, 2.0, 0),
                ground.add(18.0 * scale, 2.0, 0), 0.13f,
                (int) (170 * emerge * dissipate), 0xFF, 0xEE, 0xA4);
    }

    /**
     * Emits a tapered elliptical tube section between distances ahead0 and ahead1 along forward,
     * as SEGMENTS quads. Each end has its own side and up half-extents, and alpha blends from
     * innerAlpha at the near ring to outerAlpha at the far ring.
     */
    private static void emitEllipse(Matrix4f matrix, VertexConsumer consumer,
                                     Vec3 camera, Vec3 center, Vec3 forward, Vec3 side,
                                     Vec3 up, float ahead0, float ahead1,
                                     float side0, float up0, float side1, float up1,
                                     int red, int green, int blue, int innerAlpha,
                                     int outerAlpha) {
        // A section is skipped only when both alphas are zero or below; vertex clamps the alphas
        // into 0..255.
        if (innerAlpha <= 0 && outerAlpha <= 0) return;
        for (int i = 0; i < SEGMENTS; i++) {
            float angle0 = i * Mth.TWO_PI / SEGMENTS;
            float angle1 = (i + 1) * Mth.TWO_PI / SEGMENTS;
            float cos0 = cosf(angle0);
            float sin0 = sinf(angle0);
            float cos1 = cosf(angle1);
            float sin1 = sinf(angle1);
            Vec3 p00 = center.add(forward.scale(ahead0)).add(side.scale(cos0 * side0))
                    .add(up.scale(sin0 * up0));
            Vec3 p01 = center.add(forward.scale(ahead0)).add(side.scale(cos1 * side0))
                    .add(up.scale(sin1 * up0));
            Vec3 p10 = center.add(forward.scale(ahead1)).add(side.scale(cos0 * side1))
                    .add(up.scale(sin0 * up1));
            Vec3 p11 = center.add(forward.scale(ahead1)).add(side.scale(cos1 * side1))
                    .add(up.scale(sin1 * up1));
            // Vertices are emitted in quad order near-start, near-end, far-end, far-start, giving
            // each quad a consistent winding around the tube.
            vertex(matrix, consumer, camera, p00, red, green, blue, innerAlpha);
            vertex(matrix, consumer, camera, p01, red, green, blue, innerAlpha);
            vertex(matrix, consumer, camera, p11, red, green, blue, outerAlpha);
            vertex(matrix, consumer, camera, p10, red, green, blue, outerAlpha);
        }
    }

    /**
     * Same as emitEllipse, but each ring vertex is pushed in or out by flameRadius, so the outline
     * ripples with angle, distance and age.
     */
    private static void emitFlameEllipse(Matrix4f matrix, VertexConsumer consumer,
                                         Vec3 camera, Vec3 center, Vec3 forward,
                                         Vec3 side, Vec3 up, float ahead0,
                                         float ahead1, float side0, float up0,
                                         float side1, float up1, int red,
                                         int green, int blue, int innerAlpha,
                                         int outerAlpha, float age) {
        if (innerAlpha <= 0 && outerAlpha <= 0) return;
        for (int i = 0; i < SEGMENTS; i++) {
            float angle0 = i * Mth.TWO_PI / SEGMENTS;
            float angle1 = (i + 1) * Mth.TWO_PI / SEGMENTS;
            float multiplier0 = flameRadius(angle0, ahead0, age);
            float multiplier1 = flameRadius(angle1, ahead1, age);
            float inner0X = cosf(angle0) * multiplier0;
            float inner0Y = sinf(angle0) * multiplier0;
            float inner1X = cosf(angle1) * multiplier1;
            float inner1Y = sinf(angle1) * multiplier1;
            Vec3 p00 = center.add(forward.scale(ahead0)).add(side.scale(inner0X * side0))
                    .add(up.scale(inner0Y * up0));
            Vec3 p01 = center.add(forward.scale(ahead0)).add(side.scale(inner1X * side0))
                    .add(up.scale(inner1Y * up0));
            Vec3 p10 = center.add(forward.scale(ahead1)).add(side.scale(inner0X * side1))
                    .add(up.scale(inner0Y * up1));
            Vec3 p11 = center.add(forward.scale(ahead1)).add(side.scale(inner1X * side1))
                    .add(up.scale(inner1Y * up1));
            vertex(matrix, consumer, camera, p00, red, green, blue, innerAlpha);
            vertex(matrix, consumer, camera, p01, red, green, blue, innerAlpha);
            vertex(matrix, consumer, camera, p11, red, green, blue, outerAlpha);
            vertex(matrix, consumer, camera, p10, red, green, blue, outerAlpha);
        }
    }

    /**
     * Sums three sine ripples of amplitude 0.14, 0.09 and 0.06 at 5, 11 and 17 lobes around the
     * ring, each drifting with age and distance, giving a radius factor between 0.71 and 1.29
     * before the lower bound is applied.
     */
    private static float flameRadius(float angle, float ahead, float age) {
        float ripple = 0.14f * Mth.sin(angle * 5f + age * 0.24f + ahead * 0.18f)
                + 0.09f * Mth.sin(angle * 11f - age * 0.17f + ahead * 0.41f)
                + 0.06f * Mth.sin(angle * 17f + age * 0.39f);
        return Math.max(0.58f, 1f + ripple);
    }

    /**
     * Draws a circular tube from one point to another with a radius that varies linearly between
     * the ends, by building a frame around the axis and calling emitEllipse with equal alpha at
     * both ends.
     */
    private static void tube(Matrix4f matrix, VertexConsumer consumer, Vec3 camera,
                             Vec3 from, Vec3 to, float fromRadius, float toRadius,
                             int[] color, int alpha) {
        if (alpha <= 2) return;
        Vec3 axis = to.subtract(from);
        // A zero-length axis cannot be normalized, so such tubes are skipped.
        if (axis.lengthSqr() < 1.0E-9) return;
        Vec3 forward = axis.normalize();
        Vec3 side = sideVector(forward);
        Vec3 up = side.cross(forward).normalize();
        emitEllipse(matrix, consumer, camera, from, forward, side, up, 0f,
                (float) axis.length(), fromRadius, fromRadius, toRadius, toRadius,
                color[0], color[1], color[2], alpha, alpha);
    }

    /**
     * Draws a flat annulus of the given width around center in the plane perpendicular to axis, as
     * 48 quads whose inner edge has the given alpha and whose outer edge fades to 0.
     */
    private static void ring(Matrix4f matrix, VertexConsumer consumer, Vec3 camera,
                             Vec3 center, Vec3 axis, double radius, float width,
                             int[] color, int alpha) {
        if (alpha <= 2 || radius <= 0.01) return;
        Vec3 normal = axis.normalize();
        Vec3 side = sideVector(normal);
        Vec3 up = side.cross(normal).normalize();
        int segments = 48;
        for (int i = 0; i < segments; i++) {
            float angle0 = i * Mth.TWO_PI / segments;
            float angle1 = (i + 1) * Mth.TWO_PI / segments;
            Vec3 inner0 = center.add(side.scale(cosf(angle0) * radius))
                    .add(up.scale(sinf(angle0) * radius));
            Vec3 inner1 = center.add(side.scale(cosf(angle1) * radius))
                    .add(up.scale(sinf(angle1) * radius));
            Vec3 outer0 = center.add(side.scale(cosf(angle0) * (radius + width)))
                    .add(up.scale(sinf(angle0) * (radius + width)));
            Vec3 outer1 = center.add(side.scale(cosf(angle1) * (radius + width)))
                    .add(up.scale(sinf(angle1) * (radius + width)));
            vertex(matrix, consumer, camera, inner0, color[0], color[1], color[2], alpha);
            vertex(matrix, consumer, camera, inner1, color[0], color[1], color[2], alpha);
            vertex(matrix, consumer, camera, outer1, color[0], color[1], color[2], 0);
            vertex(matrix, consumer, camera, outer0, color[0], color[1], color[2], 0);
        }
    }

    /**
     * Draws a flat horizontal disc as 48 wedges, each emitted as a four-vertex quad that repeats
     * center to close the triangle.
     */
    private static void disc(Matrix4f matrix, VertexConsumer consumer, Vec3 camera,
                             Vec3 center, double radius, int[] color, int alpha) {
        if (alpha <= 2) return;
        int segments = 48;
        for (int i = 0; i < segments; i++) {
            float angle0 = i * Mth.TWO_PI / segments;
            float angle1 = (i + 1) * Mth.TWO_PI / segments;
            Vec3 p0 = center.add(cosf(angle0) * radius, 0, sinf(angle0) * radius);
            Vec3 p1 = center.add(cosf(angle1) * radius, 0, sinf(angle1) * radius);
            vertex(matrix, consumer, camera, center, color[0], color[1], color[2], alpha);
            vertex(matrix, consumer, camera, p0, color[0], color[1], color[2], alpha);
            vertex(matrix, consumer, camera, p1, color[0], color[1], color[2], alpha);
            vertex(matrix, consumer, camera, center, color[0], color[1], color[2], alpha);
        }
    }

    /**
     * Draws a sphere of uniform alpha as quads on a latitude–longitude grid, with latitude
     * measured from the top pole.
     */
    private static void sphereShell(Matrix4f matrix, VertexConsumer consumer, Vec3 camera,
                                    Vec3 center, double radius, int latitudes, int longitudes,
                                    int[] color, int alpha) {
        if (alpha <= 2) return;
        for (int lat = 1; lat < latitudes; lat++) {
            double top = Math.PI * lat / latitudes;
            double bottom = Math.PI * (lat + 1.0) / latitudes;
            for (int lon = 0; lon < longitudes; lon++) {
                double left = Math.PI * 2.0 * lon / longitudes;
                double right = Math.PI * 2.0 * (lon + 1.0) / longitudes;
                Vec3 p00 = sphere(center, radius, top, left);
                Vec3 p01 = sphere(center, radius, top, right);
                Vec3 p11 = sphere(center, radius, bottom, right);
                Vec3 p10 = sphere(center, radius, bottom, left);
                vertex(matrix, consumer, camera, p00, color[0], color[1], color[2], alpha);
                vertex(matrix, consumer, camera, p01, color[0], color[1], color[2], alpha);
                vertex(matrix, consumer, camera, p11, color[0], color[1], color[2], alpha);
                vertex(matrix, consumer, camera, p10, color[0], color[1], color[2], alpha);
            }
        }
    }

    /**
     * Same grid as sphereShell but with separate horizontal and vertical radii; shells with either
     * radius at 0.05 or below are skipped.
     */
    private static void squashedShell(Matrix4f matrix, VertexConsumer consumer, Vec3 camera,
                                      Vec3 center, double radiusX, double radiusY,
                                      int latitudes, int longitudes, int[] color,
                                      int alpha) {
        if (alpha <= 2 || radiusX <= 0.05 || radiusY <= 0.05) return;
        for (int lat = 1; lat < latitudes; lat++) {
            double top = Math.PI * lat / latitudes;
            double bottom = Math.PI * (lat + 1.0) / latitudes;
            for (int lon = 0; lon < longitudes; lon++) {
                double left = Math.PI * 2.0 * lon / longitudes;
                double right = Math.PI * 2.0 * (lon + 1.0) / longitudes;
                Vec3 p00 = squashed(center, radiusX, radiusY, top, left);
                Vec3 p01 = squashed(center, radiusX, radiusY, top, right);
                Vec3 p11 = squashed(center, radiusX, radiusY, bottom, right);
                Vec3 p10 = squashed(center, radiusX, radiusY, bottom, left);
                vertex(matrix, consumer, camera, p00, color[0], color[1], color[2], alpha);
                vertex(matrix, consumer, camera, p01, color[0], color[1], color[2], alpha);
                vertex(matrix, consumer, camera, p11, color[0], color[1], color[2], alpha);
                vertex(matrix, consumer, camera, p10, color[0], color[1], color[2], alpha);
            }
        }
    }

    /**
     * Point on a Y-aligned ellipsoid: pitch is measured from +Y and yaw around Y.
     */
    private static Vec3 squashed(Vec3 center, double radiusX, double radiusY,
                                 double pitch, double yaw) {
        double y = Math.cos(pitch) * radiusY;
        double ring = Math.sin(pitch) * radiusX;
        return center.add(0, y, 0).add(Math.cos(yaw) * ring, 0, Math.sin(yaw) * ring);
    }

    /**
     * Point on a sphere with pitch measured from +Y and yaw around Y.
     */
    private static Vec3 sphere(Vec3 center, double radius, double pitch, double yaw) {
        double y = Math.cos(pitch) * radius;
        double ring = Math.sin(pitch) * radius;
        return center.add(0, y, 0).add(Math.cos(yaw) * ring, 0, Math.sin(yaw) * ring);
    }

    /**
     * Draws a four-pointed star facing the camera: four tapered rays in eight steps along the
     * screen-aligned side and up directions, plus two small bright shells at the centre.
     */
    private static void crossStar(Matrix4f matrix, VertexConsumer consumer,
                                  Vec3 camera, Vec3 center, float size, int[] color,
                                  int alpha) {
        if (alpha <= 2 || size <= 0.2f) return;
        Vec3 normal = camera.subtract(center).normalize();
        Vec3 side = sideVector(normal);
        Vec3 up = side.cross(normal).normalize();
        float base = size * 0.055f;
        int steps = 8;
        for (int ray = 0; ray < 4; ray++) {
            Vec3 axis;
            switch (ray) {
                case 0 -> axis = side;
                case 1 -> axis = side.scale(-1);
                case 2 -> axis = up;
                default -> axis = up.scale(-1);
            }
            Vec3 offsetAxis;
            switch (ray) {
                case 0, 1 -> offsetAxis = up;
                default -> offsetAxis = side;
            }
            for (int i = 0; i < steps; i++) {
                float a = i / (float) steps;
                float b = (i + 1f) / steps;
                // Ray width tapers as (1 − t)^1.7 from 5.5% of size at the centre to 0 at the tip.
                float widthA = base * (float) Math.pow(1.0 - a, 1.7);
                float widthB = base * (float) Math.pow(1.0 - b, 1.7);
                Vec3 leftA = center.add(axis.scale(size * a)).add(offsetAxis.scale(widthA));
                Vec3 rightA = center.add(axis.scale(size * a)).add(offsetAxis.scale(-widthA));
                Vec3 leftB = center.add(axis.scale(size * b)).add(offsetAxis.scale(widthB));
                Vec3 rightB = center.add(axis.scale(size * b)).add(offsetAxis.scale(-widthB));
                vertex(matrix, consumer, camera, leftA, color[0], color[1], color[2], alpha);
                vertex(matrix, consumer, camera, leftB, color[0], color[1], color[2], alpha);
                vertex(matrix, consumer, camera, rightB, color[0], color[1], color[2], alpha);
                vertex(matrix, consumer, camera, rightA, color[0], color[1], color[2], alpha);
            }
        }
        // The outer shell is 10% of size and the inner 4.5%, drawn 15 alpha brighter but capped at
        // 255.
        sphereShell(matrix, consumer, camera, center, size * 0.10, 5, 12,
                new int[] {0xFF, 0xFC, 0xE8}, alpha);
        sphereShell(matrix, consumer, camera, center, size * 0.045, 4, 10,
                new int[] {0xFF, 0xFF, 0xFF}, Math.min(255, alpha + 15));
    }

    /**
     * Draws a ribbon from one point to another that turns to face the camera: its offset is
     * perpendicular to both the line and the direction to the camera. The ribbon spans width on
     * each side, opaque on one edge and transparent on the other.
     */
    private static void line(Matrix4f matrix, VertexConsumer consumer, Vec3 camera,
                             Vec3 from, Vec3 to, float width, int alpha,
                             int red, int green, int blue) {
        if (alpha <= 2) return;
        Vec3 axis = to.subtract(from);
        if (axis.lengthSqr() < 1.0E-9) return;
        Vec3 middle = from.add(to).scale(0.5);
        Vec3 toCamera = camera.subtract(middle);
        // When the camera lies on the line's axis the cross product vanishes, so a fixed
        // perpendicular from sideVector is used instead.
        Vec3 offset = axis.cross(toCamera);
        if (offset.lengthSqr() < 1.0E-9) offset = sideVector(axis.normalize());
        else offset = offset.normalize();
        Vec3 a = from.add(offset.scale(width));
        Vec3 b = from.add(offset.scale(-width));
        Vec3 c = to.add(offset.scale(-width));
        Vec3 d = to.add(offset.scale(width));
        // Alpha is set on the +offset edge and 0 on the −offset edge, so the ribbon fades across
        // its width rather than along its length.
        vertex(matrix, consumer, camera, a, red, green, blue, alpha);
        vertex(matrix, consumer, camera, b, red, green, blue, 0);
        vertex(matrix, consumer, camera, c, red, green, blue, 0);
        vertex(matrix, consumer, camera, d, red, green, blue, alpha);
    }

    /**
     * Writes one vertex relative to the camera, which keeps float coordinates small far from the
     * world origin, with alpha clamped to 0..255 and the frame's up normal.
     */
    private static void vertex(Matrix4f matrix, VertexConsumer consumer, Vec3 camera,
                               Vec3 point, int red, int green, int blue, int alpha) {
        ShaderCompatRenderTypes.emitVertex(consumer, matrix,
                (float) (point.x - camera.x), (float) (point.y - camera.y),
                (float) (point.z - camera.z), red, green, blue,
                Math.max(0, Math.min(255, alpha)), frameNx, frameNy, frameNz);
    }

    /**
     * Linear interpolation; alpha 0 returns from and 1 returns to.
     */
    private static Vec3 lerp(Vec3 from, Vec3 to, float alpha) {
        return from.add(to.subtract(from).scale(alpha));
    }

    /**
     * Table cosine: the offset of 8192 keeps the index positive for angles down to about −50
     * radians, the cast truncates, and the mask wraps it into one turn. For π/2, 1.5708 × 162.97 ≈
     * 256, plus 8192 gives 8448, and 8448 & 1023 = 256.
     */
    private static float cosf(float value) {
        return COS[(int) (value * TRIG_SCALE + 8192f) & 1023];
    }

    /**
     * Table sine, indexed the same way as cosf.
     */
    private static float sinf(float value) {
        return SIN[(int) (value * TRIG_SCALE + 8192f) & 1023];
    }

    /**
     * Returns a unit vector perpendicular to forward, built against world up; when forward is
     * nearly vertical (cross length below 0.1 for a unit forward) world X is used instead.
     */
    private static Vec3 sideVector(Vec3 forward) {
        Vec3 side = forward.cross(new Vec3(0, 1, 0));
        if (side.lengthSqr() < 0.01) side = forward.cross(new Vec3(1, 0, 0));
        return side.normalize();
    }

    /**
     * Linear scan of the level's players; returns null when the caster is not loaded on this
     * client.
     */
    private static Player findPlayer(ClientLevel level, UUID caster) {
        for (Player player : level.players()) {
            if (player.getUUID().equals(caster)) return player;
        }
        return null;
    }

    /**
     * The sword point is 0.7 blocks above the top of the player's bounding box, pushed 0.2 blocks
     * along the interpolated look direction.
     */
    private static Vec3 swordPoint(Player player, float partial) {
        Vec3 look = player.getViewVector(partial).normalize();
        return player.getPosition(partial).add(0, player.getBbHeight() + 0.7, 0)
                .add(look.scale(0.2));
    }

    /**
     * Uses the third entry of ExcaliburPose's state weights as the swing amount.
     */
    private static float swingProgress(Player player) {
        float[] weights = ExcaliburPose.stateWeights(player);
        return weights[2];
    }

    /**
     * Client wrapper around one Photon runtime: stores the anchor mode and its inputs, receives
     * the runtime and root after creation, and carries the dead flag that the proxy reads.
     */
    private static final class FxRuntime {
        private final Anchor anchor;
        private final UUID caster;
        private final Beam beam;
        private final int totalTicks;
        private Object runtime;
        private Object root;
        /**
         * Set by destroy() and read by the proxy callbacks; once true, frame updates stop and
         * ticked objects remove themselves.
         */
        private boolean dead;

        private FxRuntime(Anchor anchor, UUID caster, Beam beam, int totalTicks) {
            this.anchor = anchor;
            this.caster = caster;
            this.beam = beam;
            this.totalTicks = totalTicks;
        }

        private void attach(Object runtime, Object root) {
            this.runtime = runtime;
            this.root = root;
        }

        /**
         * Runs every frame for the root object. Beam runtimes sit at the beam origin, rotated so
         * local +X points along the beam, at unit scale; sword runtimes follow the caster's sword
         * point with identity rotation and a scale taken from charge or windup progress.
         */
        private void anchor(ClientLevel level, float partial) throws ReflectiveOperationException {
            if (anchor == Anchor.BEAM) {
                if (beam == null) return;
                EaPhotonEffects.call(root, "updatePos", beam.origin.toVector3f());
                EaPhotonEffects.call(root, "updateRotation", new Quaternionf().rotationTo(
                        new Vector3f(1f, 0f, 0f), beam.direction.toVector3f()));
                EaPhotonEffects.call(root, "updateScale", new Vector3f(1f, 1f, 1f));
                return;
            }
            Player player = findPlayer(level, caster);
            // When the caster is not loaded the root keeps its last transform for this frame.
            if (player == null) return;
            EaPhotonEffects.call(root, "updatePos", swordPoint(player, partial).toVector3f());
            EaPhotonEffects.call(root, "updateRotation", new Quaternionf());
            float scale;
            if (player != null && ExcaliburChargeState.isCharging(caster)) {
                Charge charge = ExcaliburChargeState.charge(caster);
                float spec = charge == null ? 1f : charge.intensity;
                // While charging, scale grows with charge progress and intensity; progress 0.5 at
                // intensity 1 gives 0.875, and a missing charge record counts as intensity 1.
                scale = (0.55f + 0.65f * ExcaliburChargeState.chargeProgress(caster))
                        * (0.55f + 0.45f * spec);
            } else {
                float progress = ExcaliburChargeState.windupProgress(caster);
                // Outside a charge, scale shrinks from 1.2 toward 0.85 as windup progress reaches
                // 1; negative progress counts as 0.
                scale = 1.20f - 0.35f * Math.max(0f, progress);
            }
            EaPhotonEffects.call(root, "updateScale", new Vector3f(scale));
        }

        /**
         * The dead flag is set before anything else, so even when no runtime was attached or the
         * destroy call fails, the proxy still removes objects on their next tick.
         */
        private void destroy() {
            dead = true;
            if (runtime == null) return;
            try {
                EaPhotonEffects.call(runtime, "destroy", true);
            } catch (ReflectiveOperationException error) {
                logFailure(error);
            }
        }
    }

    /**
     * Adds shake to the camera angles for the local player, using different frequencies for yaw,
     * pitch and roll so the motion does not repeat in lockstep.
     */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft client = Minecraft.getInstance();
        Player player = client.player;
        if (player == null) return;
        float partial = (float) event.getPartialTick();
        float amount = shakeAmount(player, partial);
        if (amount <= 0.001f) return;
        // Time mixes tick count and partial tick so the shake moves smoothly between ticks.
        float time = player.tickCount + partial;
        event.setYaw(event.getYaw() + Mth.sin(time * 2.6f) * amount);
        event.setPitch(event.getPitch() + Mth.cos(time * 3.4f) * amount * 0.72f);
        event.setRoll(event.getRoll() + Mth.sin(time * 1.9f) * amount * 0.5f);
    }

    /**
     * Sums three shake sources for the player: a 0.8 burst decaying over 12 ticks once the charge
     * completes, two half-sine beam jolts, and a constant 0.5 while the beam is live plus 20
     * ticks.
     */
    private static float shakeAmount(Player player, float partial) {
        float shake = 0f;
        Charge charge = ExcaliburChargeState.charge(player.getUUID());
        if (charge != null && charge.complete) {
            // Counts ticks since the charge completed; with totalTicks 60 and age 66 the burst is
            // 0.8 × 0.5 = 0.4.
            float age = charge.age - charge.totalTicks + partial;
            if (age >= 0f && age < 12f) shake += 0.8f * (1f - age / 12f);
        }
        Beam beam = ExcaliburChargeState.beam(player.getUUID());
        if (beam == null) return shake;
        float age = beam.age + partial;
        // The first jolt peaks at 1.2 at age 6 (window −4 to 16); the second peaks at 2.0 at age
        // 54 (window 32 to 76). At age 6 the total is 1.2 + 0.5 = 1.7.
        shake += jolt(age, -4f, 16f) * 1.2f;
        shake += jolt(age, 32f, 76f) * 2.0f;
        if (age >= 0f && age < beam.beamTicks + 20f) shake += 0.5f;
        return shake;
    }

    /**
     * Half-sine pulse that is 0 at and outside the bounds and peaks at 1 midway; with bounds −4
     * and 16, age 1 gives sin(π/4) ≈ 0.71.
     */
    private static float jolt(float age, float from, float to) {
        if (age <= from || age >= to) return 0f;
        float position = (age - from) / (to - from);
        return (float) Math.sin(Math.PI * position);
    }
}
