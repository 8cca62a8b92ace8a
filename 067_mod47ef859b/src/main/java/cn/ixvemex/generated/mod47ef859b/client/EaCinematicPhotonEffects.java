/*
 * Runs optional Photon particle effects for cinematic casts on the client, one step per call to
 * tick. tick first destroys the runtimes of casters that ClientEaCinematicState no longer reports
 * as casting. It then opens and closes four effect phases for each active cast by elapsed seconds,
 * keeping them per caster in ACTIVE. Each create method builds a Photon FX reflectively through
 * EaPhotonEffects and adds emitters from the styled helpers; emit then starts it with a proxy
 * IEffect that moves the root through FxHandle.updateAnchor each frame. The first reflective or
 * linkage failure turns photonAvailable off, and nothing here turns it back on.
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
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class EaCinematicPhotonEffects {

    /**
     * ARGB bloom tints, passed as bloomColor through the styled helpers to applyStyle.
     */
    private static final int CRIMSON_BLOOM = 0xFFFF2432;
    private static final int GOLD_BLOOM = 0xFFFFD848;
    private static final int CYAN_BLOOM = 0xFF70F0FF;
    /**
     * Caster UUID to that caster's phase handles; entries are added lazily in tick and removed
     * when the cast ends or in clear.
     */
    private static final Map<UUID, CastRuntimes> ACTIVE = new HashMap<>();
    /**
     * Once false, tick stops creating runtimes but still prunes finished casts.
     */
    private static boolean photonAvailable = true;
    /**
     * Makes logFailure write only the first failure, because a failure could otherwise repeat on
     * later calls.
     */
    private static boolean failureLogged = false;

    private EaCinematicPhotonEffects() {
    }

    /**
     * Pruning runs before creation, so a caster whose cast ended loses all its handles before any
     * new phase is considered.
     */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // With no level, or Photon turned off by shader compatibility, every handle is destroyed
        // and the map is emptied on each call.
        if (level == null || ShaderCompatRenderTypes.isPhotonDisabled()) { clear(); return; }
        // An explicit iterator lets entries be removed during the loop without a
        // ConcurrentModificationException.
        for (Iterator<Map.Entry<UUID, CastRuntimes>> it = ACTIVE.entrySet().iterator(); it.hasNext(); ) {
            var entry = it.next();
            if (!ClientEaCinematicState.isCasting(entry.getKey())) {
                entry.getValue().destroyAll();
                it.remove();
            }
        }
        if (!photonAvailable) return;
        for (ClientEaCinematicState.CastInstance cast : ClientEaCinematicState.getAllActive()) {
            // A failure for one cast sets the flag, so the casts after it are skipped in the same
            // pass.
            if (!photonAvailable) break;
            CastRuntimes rt = ACTIVE.computeIfAbsent(cast.casterId, id -> new CastRuntimes());
            // Windows in seconds are charge [0, 22.5), orb [24.8, 26.8), beam [26.5, 38.4) and
            // impact from 37.8 with no end. For example, at t = 26.6 both orb and beam exist, and
            // at t = 38.0 both beam and impact exist.
            double t = cast.getElapsedSeconds();
            try {
                // The null check creates each phase at most once per window. A phase is created
                // only if some call sees t inside its window, and t below 0 creates nothing.
                if (t >= 0.00 && t < 22.50 && rt.chargeRuntime == null) rt.chargeRuntime = createChargeRuntime(level, cast);
                else if (t >= 22.50 && rt.chargeRuntime != null) { rt.chargeRuntime.destroy(); rt.chargeRuntime = null; }
                if (t >= 24.80 && t < 26.80 && rt.orbRuntime == null) rt.orbRuntime = createOrbRuntime(level, cast);
                else if (t >= 26.80 && rt.orbRuntime != null) { rt.orbRuntime.destroy(); rt.orbRuntime = null; }
                if (t >= 26.50 && t < 38.40 && rt.beamRuntime == null) rt.beamRuntime = createBeamRuntime(level, cast);
                else if (t >= 38.40 && rt.beamRuntime != null) { rt.beamRuntime.destroy(); rt.beamRuntime = null; }
                // Impact has no closing branch; it lives until the cast is pruned or clear runs.
                if (t >= 37.80 && rt.impactRuntime == null) rt.impactRuntime = createImpactRuntime(level, cast);
            } catch (ReflectiveOperationException | LinkageError ex) {
                photonAvailable = false;
                logFailure(ex);
                // Only the failing caster's handles are destroyed here; other casters keep theirs
                // until pruned or cleared.
                rt.destroyAll();
            }
        }
    }

    /**
     * Does not reset photonAvailable, so effects stay off after a failure even across clears.
     */
    public static void clear() {
        for (CastRuntimes rt : ACTIVE.values()) rt.destroyAll();
        ACTIVE.clear();
    }

    private static FxHandle createChargeRuntime(ClientLevel level, ClientEaCinematicState.CastInstance cast) throws ReflectiveOperationException {
        Object fx = EaPhotonEffects.construct("com.lowdragmc.photon.client.fx.FX");
        Object data = EaPhotonEffects.call(fx, "getMainFX");
        List<Object> objects = objects(data);
        // Argument order is name, delay, duration, rate, lifetime, shape, speed, min and max size,
        // two colors, orbital speed, bloom flag and bloom color. The gold aura orbits at +12 and
        // the red hurricane at -17, so they spin in opposite directions.
        objects.add(styledSparks("ea_cin_aura_gold", 0, 316, 26.0f, 26, EaPhotonEffects.cylinder(4.6f, 7.2f, 0.4f), 2.4f, 0.05f, 0.16f, 0XFFFFD448, 0XFFFFFBE2, 12.0f, true, GOLD_BLOOM));
        objects.add(styledSparks("ea_cin_hurricane_red", 136, 300, 40.0f, 22, EaPhotonEffects.cylinder(6.8f, 10.2f, 0.35f), 4.2f, 0.07f, 0.22f, 0XFFFF1828, 0XFFFF8844, -17.0f, true, CRIMSON_BLOOM));
        objects.add(styledRingPulse("ea_cin_charge_rings", 136, 280, 1.5f, 12.0f, 0XD8FF2434, CRIMSON_BLOOM));
        objects.add(styledCore("ea_cin_singularity_core", 330, 114, 14.0f, 12, 0.95f, 1.85f, 0XFFFFFFFF, 0XFFFF3828, CRIMSON_BLOOM));
        // The whole charge effect is anchored in CASTER_RAISED mode.
        return emit(level, fx, new FxHandle(AnchorMode.CASTER_RAISED, cast.casterId));
    }

    private static FxHandle createOrbRuntime(ClientLevel level, ClientEaCinematicState.CastInstance cast) throws ReflectiveOperationException {
        Object fx = EaPhotonEffects.construct("com.lowdragmc.photon.client.fx.FX");
        Object data = EaPhotonEffects.call(fx, "getMainFX");
        List<Object> objects = objects(data);
        objects.add(styledCore("ea_cin_cross_orb_core", 0, 42, 14.0f, 10, 1.2f, 2.4f, 0xFFFFF6C8, 0xFFFF5018, GOLD_BLOOM));
        // A negative speed gives a negative start speed range: -4.2 becomes -3.024 to -5.376.
        objects.add(styledSparks("ea_cin_cross_orb_inflow", 0, 42, 42.0f, 14, EaPhotonEffects.sphere(5.5f, 0.72f), -4.2f, 0.07f, 0.18f, 0XFFFF2420, 0XFFFFE058, 20.0f, true, CRIMSON_BLOOM));
        return emit(level, fx, new FxHandle(AnchorMode.CROSS_ORB, cast.casterId));
    }

    private static FxHandle createBeamRuntime(ClientLevel level, ClientEaCinematicState.CastInstance cast) throws ReflectiveOperationException {
        Object fx = EaPhotonEffects.construct("com.lowdragmc.photon.client.fx.FX");
        Object data = EaPhotonEffects.call(fx, "getMainFX");
        List<Object> objects = objects(data);
        int dur = 236;
        // Emitter volume length is capped at 210; for example, a beamLength of 300 gives len =
        // 210, with the fourth box argument being half of that, 105.
        float len = (float) Math.min(cast.beamLength, 210);
        objects.add(beamStyledSparks("ea_cin_spiral_crimson", 0, dur, 68.0f, 20, EaPhotonEffects.box(len, 24.0f, 24.0f, len * 0.5f), 2.8f, 0.12f, 0.34f, 0XFFFF1824, 0XFFFF8824, 18.0f, false, CRIMSON_BLOOM));
        objects.add(beamStyledSparks("ea_cin_spiral_gold", 0, dur, 48.0f, 16, EaPhotonEffects.box(len, 16.0f, 16.0f, len * 0.5f), 3.2f, 0.10f, 0.26f, 0XFFFFDC54, 0XFFFFFFFF, -16.0f, false, GOLD_BLOOM));
        // Delay 24 plus duration 212 (236 - 24) adds up to the same 236 as the two spiral
        // emitters.
        objects.add(beamStyledSparks("ea_cin_spatial_cyan", 24, dur - 24, 22.0f, 12, EaPhotonEffects.box(len, 20.0f, 20.0f, len * 0.5f), 3.8f, 0.09f, 0.25f, 0XFF78F4FF, 0XFFFFFFFF, 12.0f, true, CYAN_BLOOM));
        return emit(level, fx, new FxHandle(AnchorMode.BEAM, cast.casterId));
    }

    private static FxHandle createImpactRuntime(ClientLevel level, ClientEaCinematicState.CastInstance cast) throws ReflectiveOperationException {
        Object fx = EaPhotonEffects.construct("com.lowdragmc.photon.client.fx.FX");
        Object data = EaPhotonEffects.call(fx, "getMainFX");
        List<Object> objects = objects(data);
        objects.add(styledSparks("ea_cin_impact_embers", 0, 64, 62.0f, 32, EaPhotonEffects.sphere(26.0f, 0.9f), 10.5f, 0.16f, 0.44f, 0XFFFF2420, 0XFFFFE066, 7.5f, true, CRIMSON_BLOOM));
        objects.add(styledRingPulse("ea_cin_impact_rings", 0, 56, 2.4f, 48.0f, 0XF0FFDF66, GOLD_BLOOM));
        objects.add(styledSparks("ea_cin_aftermath_cinders", 20, 90, 28.0f, 56, EaPhotonEffects.sphere(38.0f, 0.95f), 0.35f, 0.08f, 0.22f, 0XFFFF4828, 0XFFFFE680, 0.8f, true, GOLD_BLOOM));
        // Anchored at the crater; the cinders use delay 20 and the lifetime 56, the longest in
        // this effect.
        return emit(level, fx, new FxHandle(AnchorMode.IMPACT_CRATER, cast.casterId));
    }

    /**
     * Builds a glow particle with a random color between colorA and colorB, applies bloom and the
     * shrink taper, then the shape, start speed, orbital velocity and position noise, all through
     * reflected config objects.
     */
    private static Object styledSparks(String name, int delay, int duration, float rate, int lifetime, EaPhotonEffects.ShapeSpec shape, float speed, float minSize, float maxSize, int colorA, int colorB, float orbitalSpeed, boolean bloom, int bloomColor) throws ReflectiveOperationException {
        Object emitter = EaPhotonEffects.baseParticle(name, delay, duration, rate, lifetime, minSize, maxSize, EaPhotonEffects.randomColor(colorA, colorB), EaPhotonEffects.GLOW, bloom);
        applyStyle(emitter, bloom, bloomColor, true);
        Object config = EaPhotonEffects.field(emitter, "config");
        EaPhotonEffects.configureShape(config, shape);
        // Start speed is a random range of ±28% around speed; for example, 2.4 gives 1.728 to
        // 3.072.
        EaPhotonEffects.call(config, "setStartSpeed", EaPhotonEffects.random(speed * 0.72f, speed * 1.28f));
        Object velocity = EaPhotonEffects.field(config, "velocityOverLifetime");
        EaPhotonEffects.call(velocity, "setEnable", true);
        EaPhotonEffects.call(velocity, "setOrbitalMode", EaPhotonEffects.enumValue("com.lowdragmc.photon.client.gameobject.emitter.data.VelocityOverLifetimeSetting$OrbitalMode", "AngularVelocity"));
        // Only the second vector component is set, so the orbit turns around the Y axis.
        EaPhotonEffects.call(velocity, "setOrbital", EaPhotonEffects.vectorFunction(0.0f, orbitalSpeed, 0.0f));
        Object noise = EaPhotonEffects.field(config, "noise");
        EaPhotonEffects.call(noise, "setEnable", true);
        EaPhotonEffects.call(noise, "setFrequency", 1.9f);
        // Noise is always on with frequency 1.9 and a small position amplitude, whatever arguments
        // are passed.
        EaPhotonEffects.call(noise, "setPosition", EaPhotonEffects.vectorFunction(0.14f, 0.2f, 0.14f));
        return emitter;
    }

    /**
     * Reuses styledSparks with a zero orbital and then replaces it with an X-axis orbit. X is the
     * local axis that updateAnchor turns onto the beam direction in BEAM mode.
     */
    private static Object beamStyledSparks(String name, int delay, int duration, float rate, int lifetime, EaPhotonEffects.ShapeSpec shape, float speed, float minSize, float maxSize, int colorA, int colorB, float orbitalSpeed, boolean bloom, int bloomColor) throws ReflectiveOperationException {
        Object emitter = styledSparks(name, delay, duration, rate, lifetime, shape, speed, minSize, maxSize, colorA, colorB, 0.0f, bloom, bloomColor);
        Object velocity = EaPhotonEffects.field(EaPhotonEffects.field(emitter, "config"), "velocityOverLifetime");
        EaPhotonEffects.call(velocity, "setOrbital", EaPhotonEffects.vectorFunction(orbitalSpeed, 0.0f, 0.0f));
        return emitter;
    }

    /**
     * Cores always bloom and get no size taper.
     */
    private static Object styledCore(String name, int delay, int duration, float rate, int lifetime, float minSize, float maxSize, int colorA, int colorB, int bloomColor) throws ReflectiveOperationException {
        Object emitter = EaPhotonEffects.glowCore(name, delay, duration, rate, lifetime, minSize, maxSize, colorA, colorB);
        applyStyle(emitter, true, bloomColor, false);
        return emitter;
    }

    /**
     * Ring pulses always bloom and get no size taper.
     */
    private static Object styledRingPulse(String name, int delay, int duration, float rate, float size, int color, int bloomColor) throws ReflectiveOperationException {
        Object emitter = EaPhotonEffects.ringPulse(name, delay, duration, rate, size, color);
        applyStyle(emitter, true, bloomColor, false);
        return emitter;
    }

    /**
     * taperShrink turns on size over lifetime with a linear curve from 0.95 down to 0.08; only
     * styledSparks passes true.
     */
    private static void applyStyle(Object emitter, boolean bloom, int bloomColor, boolean taperShrink) throws ReflectiveOperationException {
        Object config = EaPhotonEffects.field(emitter, "config");
        Object renderer = EaPhotonEffects.field(config, "renderer");
        EaPhotonEffects.call(renderer, "setBloomEffect", bloom);
        EaPhotonEffects.call(renderer, "setBloomColor", bloomColor);
        if (taperShrink) {
            Object sizeLife = EaPhotonEffects.field(config, "sizeOverLifetime");
            EaPhotonEffects.call(sizeLife, "setEnable", true);
            EaPhotonEffects.call(sizeLife, "setSize", EaPhotonEffects.vectorFunction(EaPhotonEffects.linearCurve(0.95f, 0.08f)));
        }
    }

    /**
     * The unchecked cast assumes Photon's objects() returns the live list, because the create
     * methods add emitters to it directly.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> objects(Object data) throws ReflectiveOperationException {
        return (List<Object>) EaPhotonEffects.call(data, "objects");
    }

    /**
     * The handle gets the runtime and root before emmit starts, so proxy callbacks can already
     * match the root and destroy works. The method name string must match Photon's spelling
     * exactly.
     */
    private static FxHandle emit(ClientLevel level, Object fx, FxHandle handle) throws ReflectiveOperationException {
        Object internal = EaPhotonEffects.call(fx, "createInternalRuntime");
        Object root = EaPhotonEffects.call(internal, "getRoot");
        handle.attach(internal, root);
        EaPhotonEffects.call(internal, "emmit", createEffectProxy(level, handle, root));
        return handle;
    }

    // Photon's IEffect is implemented through a dynamic proxy so Photon stays an optional dependency.
    private static Object createEffectProxy(ClientLevel level, FxHandle handle, Object root) throws ClassNotFoundException {
        // Each proxy callback reads the handle's state. A dead handle makes each ticked object
        // remove itself, and a frame update on the root moves the root to the current anchor.
        Class<?> effectType = EaPhotonEffects.type("com.lowdragmc.photon.client.fx.IEffect");
        return Proxy.newProxyInstance(effectType.getClassLoader(), new Class<?>[]{effectType}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("getLevel")) return level;
            if (name.equals("updateFXObjectTick")) { if (handle.dead) EaPhotonEffects.call(args[0], "remove", true); return null; }
            // Only the root's frame callback moves the anchor, so the position is set once per
            // frame rather than once per child object.
            if (name.equals("updateFXObjectFrame")) { if (args[0] == root && !handle.dead) handle.updateAnchor(); return null; }
            // Identity hashCode and equals keep the proxy usable in hash collections without going
            // back into the handler.
            if (name.equals("hashCode")) return System.identityHashCode(proxy);
            if (name.equals("equals")) return proxy == args[0];
            if (name.equals("toString")) return "Enuma Elish Photon effect";
            // Other methods return zero, false or null by return type, since returning null for a
            // primitive return type would fail on unboxing.
            Class<?> rt = method.getReturnType();
            if (rt == boolean.class) return false;
            if (rt == int.class) return 0;
            if (rt == float.class) return 0.0f;
            if (rt == double.class) return 0.0d;
            if (rt == long.class) return 0L;
            return null;
        });
    }

    private static void logFailure(Throwable ex) {
        if (!failureLogged) {
            failureLogged = true;
            // Logs at info level with only the exception message, not the stack trace.
            LogUtils.getLogger().info("Photon optional FX disabled for Enuma Elish: {}", ex.getMessage());
        }
    }

    /**
     * One mode per create method; updateAnchor switches on it to place the root.
     */
    private enum AnchorMode { CASTER_RAISED, CROSS_ORB, BEAM, IMPACT_CRATER }

    /**
     * One slot per phase; destroyAll nulls each slot, so calling it again does nothing.
     */
    private static final class CastRuntimes {
        FxHandle chargeRuntime;
        FxHandle orbRuntime;
        FxHandle beamRuntime;
        FxHandle impactRuntime;
        void destroyAll() {
            if (chargeRuntime != null) { chargeRuntime.destroy(); chargeRuntime = null; }
            if (orbRuntime != null) { orbRuntime.destroy(); orbRuntime = null; }
            if (beamRuntime != null) { beamRuntime.destroy(); beamRuntime = null; }
            if (impactRuntime != null) { impactRuntime.destroy(); impactRuntime = null; }
        }
    }

    /**
     * Links one Photon runtime to its anchor mode and caster; the dead flag is read by the effect
     * proxy.
     */
    private static final class FxHandle {
        private final AnchorMode mode;
        private final java.util.UUID casterId;
        private Object runtime;
        private Object root;
        private boolean dead;
        private FxHandle(AnchorMode mode, java.util.UUID casterId) { this.mode = mode; this.casterId = casterId; }
        private void attach(Object runtime, Object root) { this.runtime = runtime; this.root = root; }
        private void updateAnchor() throws ReflectiveOperationException {
            ClientEaCinematicState.CastInstance cast = ClientEaCinematicState.getCast(casterId);
            // If the cast has ended or nothing is attached, the root keeps its last position.
            if (cast == null || root == null) return;
            Vec3 o = cast.origin;
            Vec3 beamDir = cast.getBeamDirection();
            Vec3 right = cast.getHorizontalRight();
            switch (mode) {
                case CASTER_RAISED -> {
                    // The aura sits 1.5 above the origin and rises to 5.8 from 15.8 seconds on,
                    // shifted 0.35 to the left.
                    double y = cast.getElapsedSeconds() >= 15.80 ? 5.8 : 1.5;
                    EaPhotonEffects.call(root, "updatePos", o.add(right.scale(-0.35)).add(0, y, 0).toVector3f());
                    EaPhotonEffects.call(root, "updateRotation", new Quaternionf());
                    EaPhotonEffects.call(root, "updateScale", new Vector3f(1.0f));
                }
                case CROSS_ORB -> {
                    // The orb sits 12.2 along the beam direction and 2.6 up.
                    EaPhotonEffects.call(root, "updatePos", o.add(beamDir.scale(12.2)).add(0, 2.6, 0).toVector3f());
                    EaPhotonEffects.call(root, "updateRotation", new Quaternionf());
                    EaPhotonEffects.call(root, "updateScale", new Vector3f(1.0f));
                }
                case BEAM -> {
                    Vec3 muzzle = o.add(beamDir.scale(3.8)).add(0, 1.55, 0);
                    EaPhotonEffects.call(root, "updatePos", muzzle.toVector3f());
                    // rotationTo maps local +X onto the beam direction, which is the axis the beam
                    // boxes are laid along.
                    EaPhotonEffects.call(root, "updateRotation", new Quaternionf().rotationTo(new Vector3f(1, 0, 0), beamDir.toVector3f()));
                    EaPhotonEffects.call(root, "updateScale", new Vector3f(1.0f));
                }
                case IMPACT_CRATER -> {
                    double impactDist = cast.beamLength;
                    // Uses the uncapped beamLength, so the crater is placed at the full distance
                    // even when the beam emitters stop at 210.
                    Vec3 impactPos = o.add(beamDir.scale(impactDist)).add(0, 3.0, 0);
                    EaPhotonEffects.call(root, "updatePos", impactPos.toVector3f());
                    EaPhotonEffects.call(root, "updateRotation", new Quaternionf());
                    EaPhotonEffects.call(root, "updateScale", new Vector3f(1.0f));
                }
            }
        }
        private void destroy() {
            // dead is set before the runtime call, so the proxy still removes objects on later
            // ticks even if destroy throws or no runtime is attached.
            dead = true;
            if (runtime != null) {
                try { EaPhotonEffects.call(runtime, "destroy", true); }
                catch (ReflectiveOperationException ex) { EaCinematicPhotonEffects.logFailure(ex); }
            }
        }
    }
}
