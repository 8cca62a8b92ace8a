/*
 * Runs the client-side Photon particle effects for every active Rhongomyniad cast, reaching Photon
 * only through the reflective helpers in EaPhotonEffects. tick is called repeatedly: it first
 * destroys effects of casters that are no longer casting, then creates or destroys each phase's
 * effect for every active cast according to its elapsed seconds. Each create method builds an FX,
 * fills its main object list with emitters from the gold helper methods, and emits it with a proxy
 * IEffect whose per-frame callback moves the effect root to its anchor through
 * FxHandle.updateAnchor. All state is static, and the first reflective or linkage failure stops
 * all further effect creation and is logged once.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class RhongomyniadPhotonEffects {
    /**
     * Packed ARGB ints passed as bloomColor to most emitters; PALE_GOLD_BLOOM is the second bloom
     * colour used.
     */
    private static final int HOLY_GOLD_BLOOM = 0xFFFFDA52;
    private static final int PALE_GOLD_BLOOM = 0xFFFFF0A8;
    /**
     * One CastRuntimes per caster UUID, created lazily in tick and removed once that caster stops
     * casting or clear runs.
     */
    private static final Map<UUID, CastRuntimes> ACTIVE = new HashMap<>();
    /**
     * Set to false on the first creation failure and never set back to true in this class, so from
     * then on tick only prunes and destroys.
     */
    private static boolean photonAvailable = true;
    /**
     * Makes logFailure write at most one log line, however many failures follow.
     */
    private static boolean failureLogged;

    private RhongomyniadPhotonEffects() {}

    /**
     * Expected to run repeatedly; the time windows below only switch effects on or off when tick
     * observes them. Beam and impact have no end time here, so they last until the caster leaves
     * the casting set or clear runs.
     */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // With no level loaded, or Photon turned off by the shader-compat check, every live effect
        // is torn down rather than left running.
        if (level == null || ShaderCompatRenderTypes.isPhotonDisabled()) {
            clear();
            return;
        }

        // An explicit iterator is used so entries can be removed during traversal; removing
        // through the map itself would throw ConcurrentModificationException.
        Iterator<Map.Entry<UUID, CastRuntimes>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, CastRuntimes> entry = it.next();
            if (!ClientRhongomyniadState.isCasting(entry.getKey())) {
                entry.getValue().destroyAll();
                it.remove();
            }
        }

        // Pruning above runs even after a failure, so handles created before Photon was disabled
        // are still destroyed when their casts end.
        if (!photonAvailable) return;

        for (ClientRhongomyniadState.CastInstance cast : ClientRhongomyniadState.getAllActive()) {
            // A failure for an earlier cast in this same loop flips the flag, so the remaining
            // casts are skipped at once.
            if (!photonAvailable) break;
            CastRuntimes rt = ACTIVE.computeIfAbsent(cast.casterId, id -> new CastRuntimes());
            // Elapsed seconds of the cast; every phase window below is tested against this one
            // value.
            double t = cast.getElapsedSeconds();
            try {
                // Chant (0 – 27.2s, overlaps the vortex for its last 0.4s)
                if (t >= 0.0 && t < 27.2 && rt.chantRuntime == null) {
                    // The null check makes each phase create at most one runtime per cast. Windows
                    // overlap on purpose: at t = 27.0 the chant (until 27.2) and the vortex (from
                    // 26.8) both exist.
                    rt.chantRuntime = createChantRuntime(level, cast);
                } else if (t >= 27.2 && rt.chantRuntime != null) {
                    // Once t reaches 27.2 the chant is destroyed and nulled; since its window only
                    // starts at 0, it is not recreated for this cast.
                    rt.chantRuntime.destroy();
                    rt.chantRuntime = null;
                }

                // Vortex (26.8 – 38.2s)
                if (t >= 26.8 && t < 38.2 && rt.vortexRuntime == null) {
                    rt.vortexRuntime = createVortexRuntime(level, cast);
                } else if (t >= 38.2 && rt.vortexRuntime != null) {
                    rt.vortexRuntime.destroy();
                    rt.vortexRuntime = null;
                }

                // Lance collar and tip together (37.6 – 51.55s)
                if (t >= 37.6 && t < 51.55) {
                    // Collar and tip share one window and are created in the same tick, so their
                    // anchors animate in step.
                    if (rt.lanceCollarRuntime == null) rt.lanceCollarRuntime = createLanceCollarRuntime(level, cast);
                    if (rt.lanceTipRuntime == null) rt.lanceTipRuntime = createLanceTipRuntime(level, cast);
                } else {
                    // This branch covers both t before 37.6 and t from 51.55 on; the beam starts
                    // at 51.45, so the lance and the beam overlap for 0.1 s.
                    if (rt.lanceCollarRuntime != null) { rt.lanceCollarRuntime.destroy(); rt.lanceCollarRuntime = null; }
                    if (rt.lanceTipRuntime != null) { rt.lanceTipRuntime.destroy(); rt.lanceTipRuntime = null; }
                }

                // Beam from 51.45s onward
                if (t >= 51.45 && rt.beamRuntime == null) rt.beamRuntime = createBeamRuntime(level, cast);

                // Impact burst from 56.6s onward
                if (t >= 56.6 && rt.impactRuntime == null) rt.impactRuntime = createImpactRuntime(level, cast);
            } catch (ReflectiveOperationException | LinkageError ex) {
                // Disables Photon for every cast, but only this cast's runtimes are destroyed
                // here; those of other casters stay in ACTIVE until their casts end or clear runs.
                photonAvailable = false;
                logFailure(ex);
                rt.destroyAll();
            }
        }
    }

    /**
     * Destroys every cast's handles and empties the map; tick calls it when the level is gone or
     * Photon is disabled.
     */
    public static void clear() {
        for (CastRuntimes rt : ACTIVE.values()) rt.destroyAll();
        ACTIVE.clear();
    }

    // ── Chant ────────────────────────────────────────────────────────────────

    private static FxHandle createChantRuntime(ClientLevel level, ClientRhongomyniadState.CastInstance cast)
            throws ReflectiveOperationException {
        // The FX type is loaded by name so this class works without a compile-time dependency on
        // Photon.
        Object fx = EaPhotonEffects.construct("com.lowdragmc.photon.client.fx.FX");
        Object data = EaPhotonEffects.call(fx, "getMainFX");
        // Emitters added to this list become part of the main FX that emit later instantiates.
        List<Object> objects = objects(data);

        // Orbiting holy gold cube sparks — fireflies
        objects.add(goldSparks(
                "rhongo_chant_fireflies", 96, 220, 22.0F, 34,
                EaPhotonEffects.cylinder(4.5F, 5.5F, 0.85F),
                0.55F, 0.05F, 0.16F,
                0xFFFFDF60, 0xFFFFFCF0, 2.2F, true,
                HOLY_GOLD_BLOOM));
        // Bright cube-face pinpoint lights
        objects.add(goldCore(
                "rhongo_cube_pinpoint", 300, 240, 10.0F, 12, 0.35F, 0.68F,
                0xFFFFFFFF, 0xFFFFDF60, PALE_GOLD_BLOOM));
        // Rising sky sparks — pale above
        objects.add(goldSparks(
                "rhongo_sky_sparks", 322, 64, 28.0F, 22,
                EaPhotonEffects.cylinder(0.85F, 110.0F, 0.55F),
                7.5F, 0.08F, 0.22F,
                0xFFFFF6D0, 0xFFFFFFFF, 7.0F, false,
                PALE_GOLD_BLOOM));
        // Sky rings
        objects.add(goldRingPulse(
                "rhongo_sky_rings", 322, 54, 1.8F, 8.0F,
                0xD8FFE678, HOLY_GOLD_BLOOM));
        // Continuous inward holy gold spiral
        objects.add(goldInflow(
                "rhongo_grave_inflow", 440, 105, 5.8F, 11.0F, 0.05F, 0.16F));

        // CASTER_CUBE keeps the whole group 2.65 blocks above the cast origin, with no rotation
        // and unit scale.
        return emit(level, fx, new FxHandle(AnchorMode.CASTER_CUBE, cast.casterId));
    }

    // ── Vortex ───────────────────────────────────────────────────────────────

    private static FxHandle createVortexRuntime(ClientLevel level, ClientRhongomyniadState.CastInstance cast)
            throws ReflectiveOperationException {
        Object fx = EaPhotonEffects.construct("com.lowdragmc.photon.client.fx.FX");
        Object data = EaPhotonEffects.call(fx, "getMainFX");
        List<Object> objects = objects(data);

        // Spiralling vortex sparks around the caster base
        objects.add(goldSparks(
                "rhongo_vortex_sparks", 0, 214, 30.0F, 22,
                EaPhotonEffects.cylinder(5.4F, 9.0F, 0.30F),
                3.6F, 0.07F, 0.20F,
                0xFFFFDC55, 0xFFFFFFFF, 15.0F, true,
                HOLY_GOLD_BLOOM));
        // Holy gold particles pulled inward
        objects.add(goldInflow(
                "rhongo_vortex_inflow", 0, 210, 8.5F, 13.0F, 0.06F, 0.17F));
        // Expanding rings
        objects.add(goldRingPulse(
                "rhongo_vortex_rings", 0, 200, 1.4F, 13.5F, 0xD0FFE066, HOLY_GOLD_BLOOM));
        // Unseal flash near the end of the vortex
        objects.add(goldCore(
                "rhongo_unseal_flash", 204, 22, 18.0F, 10, 1.8F, 3.6F,
                0xFFFFFFFF, 0xFFFFE478, PALE_GOLD_BLOOM));

        // CASTER_BASE anchors 0.4 blocks above the origin; the nonzero delays inside this group do
        // not apply here, only the flash starts late (204 ticks).
        return emit(level, fx, new FxHandle(AnchorMode.CASTER_BASE, cast.casterId));
    }

    // ── Lance collar ─────────────────────────────────────────────────────────

    private static FxHandle createLanceCollarRuntime(ClientLevel level, ClientRhongomyniadState.CastInstance cast)
            throws ReflectiveOperationException {
        Object fx = EaPhotonEffects.construct("com.lowdragmc.photon.client.fx.FX");
        Object data = EaPhotonEffects.call(fx, "getMainFX");
        List<Object> objects = objects(data);

        // 280-tick emitters
        int dur = 280;
        // White-hot holy gold collar sparkles
        objects.add(goldSparks(
                "rhongo_collar_sparkles", 0, dur, 24.0F, 18,
                EaPhotonEffects.circle(3.8F, 0.14F), 0.9F, 0.07F, 0.20F,
                0xFFFFE066, 0xFFFFFFFF, 10.0F, true, HOLY_GOLD_BLOOM));
        // Glowing white-gold collar core
        objects.add(goldCore(
                "rhongo_collar_core", 0, dur, 10.0F, 12, 0.85F, 1.55F,
                0xFFFFFFFF, 0xFFFFDF60, PALE_GOLD_BLOOM));

        // The collar group's position, rotation and scale follow the lance animation computed in
        // updateAnchor.
        return emit(level, fx, new FxHandle(AnchorMode.LANCE_COLLAR, cast.casterId));
    }

    // ── Lance tip ────────────────────────────────────────────────────────────

    private static FxHandle createLanceTipRuntime(ClientLevel level, ClientRhongomyniadState.CastInstance cast)
            throws ReflectiveOperationException {
        Object fx = EaPhotonEffects.construct("com.lowdragmc.photon.client.fx.FX");
        Object data = EaPhotonEffects.call(fx, "getMainFX");
        List<Object> objects = objects(data);

        // 280-tick emitters, anchored up to 40.6 blocks out along the lance
        int dur = 280;
        // Holy gold star — white-hot apex burning at the lance tip
        objects.add(goldCore(
                "rhongo_tip_starlight", 0, dur, 12.0F, 12, 1.35F, 2.65F,
                0xFFFFFFFF, 0xFFFFEE96, PALE_GOLD_BLOOM));
        // Orbiting holy gold star flecks
        objects.add(goldSparks(
                "rhongo_tip_sparks", 0, dur, 22.0F, 20,
                EaPhotonEffects.sphere(1.6F, 0.50F), 1.8F, 0.07F, 0.22F,
                0xFFFFE472, 0xFFFFFFFF, 8.0F, true, HOLY_GOLD_BLOOM));
        // Brief overdrive burst with inward speed
        objects.add(goldSparks(
                "rhongo_tip_overdrive", 228, 52, 42.0F, 14,
                EaPhotonEffects.sphere(3.2F, 0.80F), -3.2F, 0.08F, 0.24F,
                0xFFFFFFFF, 0xFFFFDC4A, 16.0F, true, PALE_GOLD_BLOOM));

        // The tip is anchored at the far end of the growing lance; the overdrive burst starts 228
        // ticks in and lasts 52, ending at the 280-tick duration.
        return emit(level, fx, new FxHandle(AnchorMode.LANCE_TIP, cast.casterId));
    }

    // ── Beam ─────────────────────────────────────────────────────────────────

    private static FxHandle createBeamRuntime(ClientLevel level, ClientRhongomyniadState.CastInstance cast)
            throws ReflectiveOperationException {
        Object fx = EaPhotonEffects.construct("com.lowdragmc.photon.client.fx.FX");
        Object data = EaPhotonEffects.call(fx, "getMainFX");
        List<Object> objects = objects(data);

        // 152-tick beam emitters; emission length capped at 175 blocks
        int dur = 152;
        // Caps the emitter length only: a beamLength of 300 gives 175, while 120 stays 120; both
        // boxes below use this same len.
        float len = (float) Math.min(cast.beamLength, 175.0);
        // Primary gold-shifted embers along beam column
        objects.add(beamGoldSparks(
                "rhongo_beam_embers", 0, dur, 56.0F, 18,
                EaPhotonEffects.box(len, 20.0F, 20.0F, len * 0.5F), 2.2F, 0.10F, 0.30F,
                0xFFFFDC55, 0xFFFFFFFF, 14.0F, false, HOLY_GOLD_BLOOM));
        // White-gold drift sparks, reverse orbital
        objects.add(beamGoldSparks(
                "rhongo_beam_core_sparks", 0, dur, 34.0F, 14,
                EaPhotonEffects.box(len, 10.0F, 10.0F, len * 0.5F), 2.8F, 0.08F, 0.22F,
                0xFFFFFFFF, 0xFFFFF4C0, -12.0F, false, PALE_GOLD_BLOOM));
        // Holy gold muzzle bloom — immediate strong flash
        objects.add(goldCore(
                "rhongo_muzzle_bloom", 0, 90, 14.0F, 12, 2.2F, 4.2F,
                0xFFFFFFFF, 0xFFFFE066, PALE_GOLD_BLOOM));

        // The BEAM anchor rotates local +X onto the beam direction, so emitters laid along X
        // follow the beam.
        return emit(level, fx, new FxHandle(AnchorMode.BEAM, cast.casterId));
    }

    // ── Impact ───────────────────────────────────────────────────────────────

    private static FxHandle createImpactRuntime(ClientLevel level, ClientRhongomyniadState.CastInstance cast)
            throws ReflectiveOperationException {
        Object fx = EaPhotonEffects.construct("com.lowdragmc.photon.client.fx.FX");
        Object data = EaPhotonEffects.call(fx, "getMainFX");
        List<Object> objects = objects(data);

        // Only the feather drift uses dur; the embers run 55 ticks and the rings 48, so the
        // feathers (delay 18) outlast the burst.
        int dur = 85;
        // Dense holy gold detonation embers
        objects.add(goldSparks(
                "rhongo_impact_embers", 0, 55, 52.0F, 28,
                EaPhotonEffects.sphere(22.0F, 0.90F), 9.0F, 0.14F, 0.42F,
                0xFFFFD84A, 0xFFFFFFFF, 5.0F, true, HOLY_GOLD_BLOOM));
        // Expanding shock rings
        objects.add(goldRingPulse(
                "rhongo_impact_rings", 0, 48, 2.2F, 44.0F, 0xE8FFF2B0, HOLY_GOLD_BLOOM));
        // Slow holy gold drift after the burst
        objects.add(goldSparks(
                "rhongo_impact_feathers", 18, dur, 26.0F, 52,
                EaPhotonEffects.sphere(34.0F, 0.95F), 0.30F, 0.07F, 0.22F,
                0xFFFFE47A, 0xFFFFFAF0, 0.5F, true, PALE_GOLD_BLOOM));

        // Positioned at the uncapped beamLength along the beam direction, 2 blocks up, as computed
        // in updateAnchor.
        return emit(level, fx, new FxHandle(AnchorMode.IMPACT_CRATER, cast.casterId));
    }

    // ── Particle helpers ─────────────────────────────────────────────────────

    private static Object goldSparks(String name, int delay, int duration, float rate,
            int lifetime, EaPhotonEffects.ShapeSpec shape, float speed, float minSize, float maxSize,
            int colorA, int colorB, float orbitalSpeed, boolean bloom, int bloomColor)
            throws ReflectiveOperationException {
        // Shared spark emitter: a glow particle coloured randomly between colorA and colorB, then
        // given the gold renderer style, shape, speed, orbital spin and noise.
        Object emitter = EaPhotonEffects.baseParticle(name, delay, duration, rate, lifetime,
                minSize, maxSize, EaPhotonEffects.randomColor(colorA, colorB),
                EaPhotonEffects.GLOW, bloom);
        // taperShrink true makes these sparks shrink over their lifetime.
        applyHolyGoldStyle(emitter, bloom, bloomColor, true);
        Object config = EaPhotonEffects.field(emitter, "config");
        EaPhotonEffects.configureShape(config, shape);
        // Start speed varies ±28% around speed; for 0.55 that is 0.396 to 0.704. A negative speed,
        // as in the tip overdrive (-3.2), flips the direction of emission.
        EaPhotonEffects.call(config, "setStartSpeed", EaPhotonEffects.random(speed * 0.72F, speed * 1.28F));
        Object velocity = EaPhotonEffects.field(config, "velocityOverLifetime");
        EaPhotonEffects.call(velocity, "setEnable", true);
        EaPhotonEffects.call(velocity, "setOrbitalMode", EaPhotonEffects.enumValue(
                "com.lowdragmc.photon.client.gameobject.emitter.data.VelocityOverLifetimeSetting$OrbitalMode",
                "AngularVelocity"));
        // Orbital spin goes on the Y component only, so the particles circle the vertical axis of
        // the anchor's local frame; a negative value reverses the spin.
        EaPhotonEffects.call(velocity, "setOrbital", EaPhotonEffects.vectorFunction(0.0F, orbitalSpeed, 0.0F));
        Object noise = EaPhotonEffects.field(config, "noise");
        EaPhotonEffects.call(noise, "setEnable", true);
        EaPhotonEffects.call(noise, "setFrequency", 1.8F);
        // Small positional noise, larger on Y (0.18) than on X and Z (0.12), adds jitter to the
        // otherwise regular orbit.
        EaPhotonEffects.call(noise, "setPosition", EaPhotonEffects.vectorFunction(0.12F, 0.18F, 0.12F));
        return emitter;
    }

    private static Object beamGoldSparks(String name, int delay, int duration, float rate,
            int lifetime, EaPhotonEffects.ShapeSpec shape, float speed, float minSize, float maxSize,
            int colorA, int colorB, float orbitalSpeed, boolean bloom, int bloomColor)
            throws ReflectiveOperationException {
        // Built with zero Y orbital so only the X-axis spin set below takes effect.
        Object emitter = goldSparks(name, delay, duration, rate, lifetime, shape, speed, minSize, maxSize,
                colorA, colorB, 0.0F, bloom, bloomColor);
        Object config = EaPhotonEffects.field(emitter, "config");
        Object velocity = EaPhotonEffects.field(config, "velocityOverLifetime");
        // Overwrites the orbital vector to spin about local X, which the beam anchor aligns with
        // the beam, so these sparks swirl around the beam axis.
        EaPhotonEffects.call(velocity, "setOrbital", EaPhotonEffects.vectorFunction(orbitalSpeed, 0.0F, 0.0F));
        return emitter;
    }

    /**
     * Core glow emitters always get bloom but no size taper, so they keep their size until they
     * die.
     */
    private static Object goldCore(String name, int delay, int duration, float rate, int lifetime,
            float minSize, float maxSize, int colorA, int colorB, int bloomColor)
            throws ReflectiveOperationException {
        Object emitter = EaPhotonEffects.glowCore(name, delay, duration, rate, lifetime,
                minSize, maxSize, colorA, colorB);
        applyHolyGoldStyle(emitter, true, bloomColor, false);
        return emitter;
    }

    /**
     * Ring pulses likewise always bloom and do not taper.
     */
    private static Object goldRingPulse(String name, int delay, int duration, float rate,
            float size, int color, int bloomColor) throws ReflectiveOperationException {
        Object emitter = EaPhotonEffects.ringPulse(name, delay, duration, rate, size, color);
        applyHolyGoldStyle(emitter, true, bloomColor, false);
        return emitter;
    }

    /**
     * Inflow uses a fixed rate of 26, a lifetime of 22, a gold-to-white colour range and
     * HOLY_GOLD_BLOOM; only the radius, spin and sizes vary per call.
     */
    private static Object goldInflow(String name, int delay, int duration, float radius,
            float orbital, float minSize, float maxSize) throws ReflectiveOperationException {
        Object emitter = EaPhotonEffects.baseParticle(name, delay, duration, 26.0F, 22,
                minSize, maxSize, EaPhotonEffects.randomColor(0xFFFFDA52, 0xFFFFFFFF),
                EaPhotonEffects.GLOW, true);
        applyHolyGoldStyle(emitter, true, HOLY_GOLD_BLOOM, true);
        Object config = EaPhotonEffects.field(emitter, "config");
        EaPhotonEffects.configureShape(config, EaPhotonEffects.sphere(radius, 0.78F));
        // The negative start-speed range -2.8 to -1.0 draws particles toward the centre of the
        // 0.78 sphere shape.
        EaPhotonEffects.call(config, "setStartSpeed", EaPhotonEffects.random(-2.8F, -1.0F));
        Object velocity = EaPhotonEffects.field(config, "velocityOverLifetime");
        EaPhotonEffects.call(velocity, "setEnable", true);
        EaPhotonEffects.call(velocity, "setOrbital", EaPhotonEffects.vectorFunction(0.0F, orbital, 0.0F));
        Object noise = EaPhotonEffects.field(config, "noise");
        EaPhotonEffects.call(noise, "setEnable", true);
        // Slightly stronger noise than goldSparks (frequency 2.0 against 1.8, larger offsets).
        EaPhotonEffects.call(noise, "setFrequency", 2.0F);
        EaPhotonEffects.call(noise, "setPosition", EaPhotonEffects.vectorFunction(0.18F, 0.24F, 0.18F));
        return emitter;
    }

    // ── Utility ──────────────────────────────────────────────────────────────

    private static void applyHolyGoldStyle(Object emitter, boolean bloom, int bloomColor,
            boolean taperShrink) throws ReflectiveOperationException {
        // Shared renderer styling; every emitter helper in this class passes through it.
        Object config = EaPhotonEffects.field(emitter, "config");
        Object renderer = EaPhotonEffects.field(config, "renderer");
        EaPhotonEffects.call(renderer, "setBloomEffect", bloom);
        EaPhotonEffects.call(renderer, "setBloomColor", bloomColor);
        if (taperShrink) {
            // With taperShrink the size curve runs linearly from 0.95 at birth to 0.08 at death.
            Object sizeLife = EaPhotonEffects.field(config, "sizeOverLifetime");
            EaPhotonEffects.call(sizeLife, "setEnable", true);
            EaPhotonEffects.call(sizeLife, "setSize", EaPhotonEffects.vectorFunction(
                    EaPhotonEffects.linearCurve(0.95F, 0.08F)));
        }
    }

    /**
     * Unchecked cast of the reflective result; callers add their emitters directly to the returned
     * list.
     */
    private static List<Object> objects(Object data) throws ReflectiveOperationException {
        @SuppressWarnings("unchecked")
        List<Object> objects = (List<Object>) EaPhotonEffects.call(data, "objects");
        return objects;
    }

    /**
     * Order matters: attach runs before emmit so the handle already knows its root and runtime
     * when the first proxy callback arrives, and destroy can later reach the runtime.
     */
    private static FxHandle emit(ClientLevel level, Object fx, FxHandle handle)
            throws ReflectiveOperationException {
        Object internal = EaPhotonEffects.call(fx, "createInternalRuntime");
        Object root = EaPhotonEffects.call(internal, "getRoot");
        handle.attach(internal, root);
        // The proxy is the IEffect that supplies the level and receives per-tick and per-frame
        // callbacks for this runtime.
        EaPhotonEffects.call(internal, "emmit", createEffectProxy(level, handle, root));
        return handle;
    }

    private static Object createEffectProxy(ClientLevel level, FxHandle handle, Object root)
            throws ClassNotFoundException {
        Class<?> effectType = EaPhotonEffects.type("com.lowdragmc.photon.client.fx.IEffect");
        // A dynamic proxy implements the Photon interface without linking against it at compile
        // time.
        return Proxy.newProxyInstance(effectType.getClassLoader(), new Class<?>[]{effectType}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("getLevel")) return level;
            if (name.equals("updateFXObjectTick")) {
                // After the handle is destroyed, each object reported by the tick callback is
                // asked to remove itself, so leftover particles are cleared.
                if (handle.dead) EaPhotonEffects.call(args[0], "remove", true);
                return null;
            }
            if (name.equals("updateFXObjectFrame")) {
                // Only the root callback moves the anchor, so the position is computed once per
                // frame, not once for every child object.
                if (args[0] == root && !handle.dead) handle.updateAnchor();
                return null;
            }
            // Object methods get identity semantics so the proxy behaves correctly as a map key or
            // in comparisons.
            if (name.equals("hashCode")) return System.identityHashCode(proxy);
            if (name.equals("equals")) return proxy == args[0];
            if (name.equals("toString")) return "Rhongomyniad Photon effect";
            // Every other method returns a type default; returning null for a primitive return
            // type would make the proxy throw NullPointerException on unboxing.
            Class<?> rt = method.getReturnType();
            if (rt == boolean.class) return false;
            if (rt == int.class) return 0;
            if (rt == float.class) return 0.0F;
            if (rt == double.class) return 0.0D;
            if (rt == long.class) return 0L;
            return null;
        });
    }

    /**
     * Logs at info level once; later failures, including those from FxHandle.destroy, are silently
     * dropped.
     */
    private static void logFailure(Throwable ex) {
        if (!failureLogged) {
            failureLogged = true;
            LogUtils.getLogger().info("Photon optional FX disabled for Rhongomyniad: {}", ex.getMessage());
        }
    }

    /**
     * Smoothstep of t over [start, end]: 0 at or before start, 1 at or after end. With 37.6 to
     * 38.65, t = 38.125 gives x = 0.5 and the result 0.5, and t = 37.95 gives x ≈ 0.333 and the
     * result ≈ 0.259.
     */
    private static double smooth(double t, double start, double end) {
        double x = Mth.clamp((t - start) / (end - start), 0.0, 1.0);
        return x * x * (3.0 - 2.0 * x);
    }

    // ── Inner types ──────────────────────────────────────────────────────────

    private enum AnchorMode { CASTER_CUBE, CASTER_BASE, LANCE_COLLAR, LANCE_TIP, BEAM, IMPACT_CRATER }

    /**
     * Holds at most one handle per phase for a single caster; tick creates and nulls these slots
     * as windows open and close.
     */
    private static final class CastRuntimes {
        FxHandle chantRuntime;
        FxHandle vortexRuntime;
        FxHandle lanceCollarRuntime;
        FxHandle lanceTipRuntime;
        FxHandle beamRuntime;
        FxHandle impactRuntime;

        /**
         * Destroys and nulls every slot, so calling it twice is harmless.
         */
        void destroyAll() {
            if (chantRuntime != null) { chantRuntime.destroy(); chantRuntime = null; }
            if (vortexRuntime != null) { vortexRuntime.destroy(); vortexRuntime = null; }
            if (lanceCollarRuntime != null) { lanceCollarRuntime.destroy(); lanceCollarRuntime = null; }
            if (lanceTipRuntime != null) { lanceTipRuntime.destroy(); lanceTipRuntime = null; }
            if (beamRuntime != null) { beamRuntime.destroy(); beamRuntime = null; }
            if (impactRuntime != null) { impactRuntime.destroy(); impactRuntime = null; }
        }
    }

    /**
     * Links one emitted runtime to its anchor rule and caster; the proxy reads dead and calls
     * updateAnchor, and tick or CastRuntimes call destroy.
     */
    private static final class FxHandle {
        private final AnchorMode mode;
        private final UUID casterId;
        private Object runtime;
        private Object root;
        /**
         * Set by destroy and checked by the proxy, which then removes objects and stops anchor
         * updates.
         */
        private boolean dead;

        private FxHandle(AnchorMode mode, UUID casterId) {
            this.mode = mode;
            this.casterId = casterId;
        }

        private void attach(Object runtime, Object root) { this.runtime = runtime; this.root = root; }

        /**
         * Runs for each frame of the root; it does nothing if the cast has vanished from
         * ClientRhongomyniadState or attach has not yet run.
         */
        private void updateAnchor() throws ReflectiveOperationException {
            ClientRhongomyniadState.CastInstance cast = ClientRhongomyniadState.getCast(casterId);
            if (cast == null || root == null) return;
            double t = cast.getElapsedSeconds();
            Vec3 o = cast.origin, fwd = cast.getHorizontalForward(), right = cast.getHorizontalRight();
            Vec3 beamDir = cast.getBeamDirection();

            switch (mode) {
                case CASTER_CUBE -> {
                    // The cube anchor is a fixed offset from the origin; rotation and scale are
                    // reset every frame.
                    EaPhotonEffects.call(root, "updatePos", o.add(0, 2.65, 0).toVector3f());
                    EaPhotonEffects.call(root, "updateRotation", new Quaternionf());
                    EaPhotonEffects.call(root, "updateScale", new Vector3f(1.0F));
                }
                case CASTER_BASE -> {
                    EaPhotonEffects.call(root, "updatePos", o.add(0, 0.4, 0).toVector3f());
                    EaPhotonEffects.call(root, "updateRotation", new Quaternionf());
                    EaPhotonEffects.call(root, "updateScale", new Vector3f(1.0F));
                }
                case LANCE_COLLAR, LANCE_TIP -> {
                    // grow rises from 0 to 1 between 37.6 and 38.65 s, extending the lance and
                    // scaling its effects up.
                    double grow = smooth(t, 37.6, 38.65);
                    // aimBlend moves the lance from the raised sky-and-back pose to the beam
                    // direction between 48.2 and 50.0 s.
                    double aimBlend = smooth(t, 48.2, 50.0);
                    // Upward and backward sky direction, held until aiming starts (t < 48.2)
                    Vec3 skyBackDir = fwd.scale(-0.56).add(0.0, 0.83, 0.0).normalize();
                    // Blend to beam direction during aiming phase (48.2 → 50.0)
                    Vec3 lanceDir = skyBackDir.lerp(beamDir, aimBlend).normalize();
                    // Hand grip: offset to the side, lowering from 2.25 to 1.55 while aiming
                    Vec3 handGrip = o.add(right.scale(-0.42)).add(0.0, Mth.lerp(aimBlend, 2.25, 1.55), 0.0);
                    // Pull back (49.6–50.45) then thrust forward (50.55–51.45)
                    double drawback = -1.6 * smooth(t, 49.6, 50.45);
                    // Combined offset along the lance: 0 before 49.6 s, -1.6 (pulled back) by
                    // 50.45 s, and -1.6 + 3.2 = +1.6 (thrust forward) from 51.45 s.
                    double thrust = 3.2 * smooth(t, 50.55, 51.45);
                    // With forward (0,0,1) and aimBlend 0, skyBackDir normalises to about (0,
                    // 0.829, -0.559), and the grip sits 2.25 blocks up and 0.42 to the left,
                    // lowering to 1.55 once aimed.
                    Vec3 gripPos = handGrip.add(lanceDir.scale(drawback + thrust));
                    if (mode == AnchorMode.LANCE_COLLAR) {
                        // The collar sits 2.6 × grow along the lance from the grip, so it slides
                        // out from the hand while the lance grows.
                        Vec3 collarPos = gripPos.add(lanceDir.scale(2.6 * grow));
                        EaPhotonEffects.call(root, "updatePos", collarPos.toVector3f());
                        // Rotates local +Y onto the lance direction so the collar ring lies across
                        // the shaft.
                        EaPhotonEffects.call(root, "updateRotation", new Quaternionf()
                                .rotationTo(new Vector3f(0F, 1F, 0F), lanceDir.toVector3f()));
                    } else {
                        // At full growth the tip is 40.6 blocks beyond the grip; its rotation
                        // stays unrotated because its shapes are spherical.
                        Vec3 tipPos = gripPos.add(lanceDir.scale(40.6 * grow));
                        EaPhotonEffects.call(root, "updatePos", tipPos.toVector3f());
                        EaPhotonEffects.call(root, "updateRotation", new Quaternionf());
                    }
                    // Scale never falls below 0.15, so at t = 37.6, where grow is 0, the effects
                    // still render small instead of collapsing to nothing.
                    EaPhotonEffects.call(root, "updateScale", new Vector3f((float) Math.max(0.15, grow)));
                }
                case BEAM -> {
                    // The muzzle sits 2 blocks along the beam direction and 1.5 blocks up from the
                    // origin.
                    Vec3 muzzle = o.add(beamDir.scale(2.0)).add(0.0, 1.5, 0.0);
                    EaPhotonEffects.call(root, "updatePos", muzzle.toVector3f());
                    EaPhotonEffects.call(root, "updateRotation", new Quaternionf()
                            .rotationTo(new Vector3f(1F, 0F, 0F), beamDir.toVector3f()));
                    EaPhotonEffects.call(root, "updateScale", new Vector3f(1.0F));
                }
                case IMPACT_CRATER -> {
                    // Uses the uncapped beamLength, so the impact can lie beyond the 175-block
                    // limit applied to the beam emitters.
                    double impactDist = cast.beamLength;
                    Vec3 impactPos = o.add(beamDir.scale(impactDist)).add(0.0, 2.0, 0.0);
                    EaPhotonEffects.call(root, "updatePos", impactPos.toVector3f());
                    EaPhotonEffects.call(root, "updateRotation", new Quaternionf());
                    EaPhotonEffects.call(root, "updateScale", new Vector3f(1.0F));
                }
            }
        }

        /**
         * The dead flag is set before the runtime is destroyed, so the proxy stops moving the
         * anchor even if the destroy call fails.
         */
        private void destroy() {
            dead = true;
            if (runtime != null) {
                // A failure here is only logged, not rethrown, so destroyAll still reaches the
                // remaining slots.
                try { EaPhotonEffects.call(runtime, "destroy", true); }
                catch (ReflectiveOperationException ex) { logFailure(ex); }
            }
        }
    }
}
