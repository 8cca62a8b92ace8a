/*
 * Drives optional Photon particle effects for each Remote Victory cast, keyed by caster UUID, from
 * a per-tick poll of ClientRemoteVictoryCinematicState. Each tick first drops runtimes whose
 * caster is no longer casting, then starts or stops the charge, beam and detonation stages by
 * comparing the cast's elapsed seconds against fixed windows. Each stage builds an FX through
 * EaPhotonEffects reflection, fills it with emitters, and emits it with a dynamic proxy as its
 * effect host. The proxy calls back into an FxHandle so the effect follows the caster, muzzle or
 * impact point each frame. Any reflective or linkage failure turns all new effects off for the
 * session.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import com.mojang.logging.LogUtils;

import java.lang.reflect.InvocationHandler;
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

public final class RemoteVictoryPhotonEffects {
    private static final int LIONHEART_GOLD_BLOOM = 0xFFFFCA36;
    private static final int AMBER_FLAME_BLOOM = 0xFFFF7A18;
    private static final int WHITE_GOLD_BLOOM = 0xFFFFF6CC;
    /**
     * One CastRuntimes per caster UUID; entries are created lazily in tick and removed when the
     * cast ends or clear runs.
     */
    private static final Map<UUID, CastRuntimes> ACTIVE = new HashMap<>();
    /**
     * Once set false it stays false: the field is private, and this class only ever assigns false
     * after construction, so a single failure stops all later effect creation.
     */
    private static boolean photonAvailable = true;
    /**
     * Makes logFailure report only the first failure per session.
     */
    private static boolean failureLogged = false;

    private RemoteVictoryPhotonEffects() {
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // With no level or with Photon turned off for shader compatibility, all live effects are
        // destroyed; photonAvailable is left as is.
        if (level == null || ShaderCompatRenderTypes.isPhotonDisabled()) {
            clear();
            return;
        }

        // Runs before the photonAvailable check so that effects of finished casts are destroyed
        // even after Photon has been disabled; the iterator's remove keeps this safe while
        // iterating.
        Iterator<Map.Entry<UUID, CastRuntimes>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, CastRuntimes> entry = it.next();
            if (!ClientRemoteVictoryCinematicState.isCasting(entry.getKey())) {
                entry.getValue().destroyAll();
                it.remove();
            }
        }

        if (!photonAvailable) {
            return;
        }

        for (ClientRemoteVictoryCinematicState.CastInstance cast : ClientRemoteVictoryCinematicState.getAllActive()) {
            // A failure on an earlier cast in this same loop stops processing of the remaining
            // casts.
            if (!photonAvailable) {
                break;
            }
            CastRuntimes rt = ACTIVE.computeIfAbsent(cast.casterId, id -> new CastRuntimes());
            double t = cast.getElapsedSeconds();
            try {
                // The charge and beam windows overlap between 33.5 and 33.8 s. At t = 34.0 the
                // charge is destroyed and the beam exists, and no detonation has started yet. If
                // the first tick seen is already past 33.8, neither branch fires and the charge is
                // never created.
                if (t >= 0.0 && t < 33.8 && rt.chargeRuntime == null) {
                    rt.chargeRuntime = createChargeRuntime(level, cast);
                } else if (t >= 33.8 && rt.chargeRuntime != null) {
                    rt.chargeRuntime.destroy();
                    rt.chargeRuntime = null;
                }
                if (t >= 33.5 && t < 41.4 && rt.beamRuntime == null) {
                    rt.beamRuntime = createBeamRuntime(level, cast);
                } else if (t >= 41.4 && rt.beamRuntime != null) {
                    rt.beamRuntime.destroy();
                    rt.beamRuntime = null;
                }
                // Detonation has no end time here; it lives until the cast stops casting or clear
                // runs.
                if (t >= 36.3 && rt.detonationRuntime == null) {
                    rt.detonationRuntime = createDetonationRuntime(level, cast);
                }
            } catch (ReflectiveOperationException | LinkageError ex) {
                photonAvailable = false;
                logFailure(ex);
                // Only this caster's runtimes are torn down here; other casters keep theirs until
                // their casts end.
                rt.destroyAll();
            }
        }
    }

    public static void clear() {
        for (CastRuntimes rt : ACTIVE.values()) {
            rt.destroyAll();
        }
        ACTIVE.clear();
    }

    private static FxHandle createChargeRuntime(ClientLevel level, ClientRemoteVictoryCinematicState.CastInstance cast)
            throws ReflectiveOperationException {
        Object fx = EaPhotonEffects.construct("com.lowdragmc.photon.client.fx.FX");
        Object data = EaPhotonEffects.call(fx, "getMainFX");
        List<Object> objects = objects(data);
        // Maps vfxScale onto 0..1. For example, 0.57 gives (0.57 - 0.32) / 0.50 = 0.5, so the
        // motes rate is 28 + 38 * 0.5 = 47. Values at or below 0.32 clamp to 0 and values at or
        // above 0.82 clamp to 1.
        float n = Math.max(0f, Math.min(1f, (cast.vfxScale - 0.32f) / 0.50f));
        objects.add(styledSparks("rv_cin_motes", 0, 670, 28f + 38f * n, 30,
                EaPhotonEffects.cylinder(3.2f + 5.2f * n, 9f + 14f * n, 0.48f),
                1.8f + 2.6f * n, 0.05f, 0.13f + 0.12f * n,
                0xFFFFD844, 0xFFFFFCE6, 6.5f, true, LIONHEART_GOLD_BLOOM));
        objects.add(styledRingPulse("rv_cin_conv_rings", 462, 160, 1.6f,
                5.5f + 11f * n, 0xE8FFEE86, WHITE_GOLD_BLOOM));
        return emit(level, fx, new FxHandle(AnchorMode.CASTER, cast.casterId));
    }

    private static FxHandle createBeamRuntime(ClientLevel level, ClientRemoteVictoryCinematicState.CastInstance cast)
            throws ReflectiveOperationException {
        Object fx = EaPhotonEffects.construct("com.lowdragmc.photon.client.fx.FX");
        Object data = EaPhotonEffects.call(fx, "getMainFX");
        List<Object> objects = objects(data);
        float n = Math.max(0f, Math.min(1f, (cast.vfxScale - 0.32f) / 0.50f));
        float len = (float) cast.beamLength;
        // Shared emitter duration for both beam layers. The two layers spin in opposite directions
        // about the beam axis (13 and -12).
        int dur = 158;
        objects.add(beamStyledSparks("rv_cin_wave_amber", 0, dur, 34f + 48f * n, 22,
                EaPhotonEffects.box(len, 5f + 13f * n, 5f + 13f * n, len * 0.5f),
                2.4f + 1.8f * n, 0.09f, 0.17f + 0.17f * n,
                0xFFFF7A18, 0xFFFFEE88, 13f, false, AMBER_FLAME_BLOOM));
        objects.add(beamStyledSparks("rv_cin_wave_white", 0, dur, 22f + 32f * n, 18,
                EaPhotonEffects.box(len, 3.5f + 9f * n, 3.5f + 9f * n, len * 0.5f),
                3.0f + 2.0f * n, 0.07f, 0.14f + 0.12f * n,
                0xFFFFF8D6, 0xFFFFFFFF, -12f, true, WHITE_GOLD_BLOOM));
        return emit(level, fx, new FxHandle(AnchorMode.BEAM, cast.casterId));
    }

    private static FxHandle createDetonationRuntime(ClientLevel level, ClientRemoteVictoryCinematicState.CastInstance cast)
            throws ReflectiveOperationException {
        Object fx = EaPhotonEffects.construct("com.lowdragmc.photon.client.fx.FX");
        Object data = EaPhotonEffects.call(fx, "getMainFX");
        List<Object> objects = objects(data);
        float n = Math.max(0f, Math.min(1f, (cast.vfxScale - 0.32f) / 0.50f));
        objects.add(styledSparks("rv_cin_colosseum_sparks", 0, 140, 36f + 56f * n, 34,
                EaPhotonEffects.cylinder(8f + 18f * n, 34f + 54f * n, 0.62f),
                5.5f + 5.5f * n, 0.1f, 0.2f + 0.2f * n,
                0xFFFF6E14, 0xFFFFF6C6, 9.5f, true, AMBER_FLAME_BLOOM));
        objects.add(styledRingPulse("rv_cin_impact_rings", 0, 110, 2.2f,
                16f + 32f * n, 0xE8FFE270, WHITE_GOLD_BLOOM));
        // Starts after a delay of 108, near the end of the colosseum sparks' 140 duration, so the
        // afterglow follows the burst.
        objects.add(styledSparks("rv_cin_afterglow_motes", 108, 96, 22f + 22f * n, 50,
                EaPhotonEffects.sphere(9f + 15f * n, 0.9f), 0.55f, 0.07f, 0.20f,
                0xFFFFEC84, 0xFFFFFFFF, 0.6f, true, LIONHEART_GOLD_BLOOM));
        return emit(level, fx, new FxHandle(AnchorMode.IMPACT, cast.casterId));
    }

    /** Glowing sparks with bloom, shrinking over their lifetime and orbiting around the emitter's Y axis. */
    private static Object styledSparks(String name, int delay, int duration, float rate, int lifetime,
                                       EaPhotonEffects.ShapeSpec shape, float speed, float minSize, float maxSize,
                                       int colorA, int colorB, float orbitalSpeed,
                                       boolean bloom, int bloomColor) throws ReflectiveOperationException {
        // Start speed is randomised to 72% to 128% of speed; for example, speed 2.5 gives 1.8 to
        // 3.2.
        Object emitter = EaPhotonEffects.baseParticle(name, delay, duration, rate, lifetime,
                minSize, maxSize, EaPhotonEffects.randomColor(colorA, colorB), EaPhotonEffects.GLOW, bloom);
        applyStyle(emitter, bloom, bloomColor, true);
        Object config = EaPhotonEffects.field(emitter, "config");
        EaPhotonEffects.configureShape(config, shape);
        EaPhotonEffects.call(config, "setStartSpeed", EaPhotonEffects.random(speed * 0.72f, speed * 1.28f));
        Object velocity = EaPhotonEffects.field(config, "velocityOverLifetime");
        EaPhotonEffects.call(velocity, "setEnable", true);
        EaPhotonEffects.call(velocity, "setOrbitalMode", EaPhotonEffects.enumValue(
                "com.lowdragmc.photon.client.gameobject.emitter.data.VelocityOverLifetimeSetting$OrbitalMode",
                "AngularVelocity"));
        EaPhotonEffects.call(velocity, "setOrbital", EaPhotonEffects.vectorFunction(0f, orbitalSpeed, 0f));
        return emitter;
    }

    /** Beam sparks: spin along the beam axis (local X) instead of the emitter's Y axis. */
    private static Object beamStyledSparks(String name, int delay, int duration, float rate, int lifetime,
                                           EaPhotonEffects.ShapeSpec shape, float speed, float minSize, float maxSize,
                                           int colorA, int colorB, float spinSpeed,
                                           boolean bloom, int bloomColor) throws ReflectiveOperationException {
        // Built with zero orbital speed, then the Y-axis orbit is replaced by an X-axis spin. The
        // AngularVelocity orbital mode set by styledSparks still applies.
        Object emitter = styledSparks(name, delay, duration, rate, lifetime, shape, speed, minSize, maxSize,
                colorA, colorB, 0f, bloom, bloomColor);
        Object velocity = EaPhotonEffects.field(EaPhotonEffects.field(emitter, "config"), "velocityOverLifetime");
        EaPhotonEffects.call(velocity, "setOrbital", EaPhotonEffects.vectorFunction(spinSpeed, 0f, 0f));
        return emitter;
    }

    /** Ring pulse with bloom. */
    private static Object styledRingPulse(String name, int delay, int duration, float rate, float size,
                                          int color, int bloomColor) throws ReflectiveOperationException {
        Object emitter = EaPhotonEffects.ringPulse(name, delay, duration, rate, size, color);
        applyStyle(emitter, true, bloomColor, false);
        return emitter;
    }

    /**
     * taperShrink enables a linear size curve from 0.95 down to 0.08 over each particle's
     * lifetime; ring pulses pass false and keep their size.
     */
    private static void applyStyle(Object emitter, boolean bloom, int bloomColor, boolean taperShrink)
            throws ReflectiveOperationException {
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

    @SuppressWarnings("unchecked")
    private static List<Object> objects(Object data) throws ReflectiveOperationException {
        // The create methods add their emitters to the list this returns.
        return (List<Object>) EaPhotonEffects.call(data, "objects");
    }

    private static FxHandle emit(ClientLevel level, Object fx, FxHandle handle) throws ReflectiveOperationException {
        Object internal = EaPhotonEffects.call(fx, "createInternalRuntime");
        Object root = EaPhotonEffects.call(internal, "getRoot");
        // Attached before emission so that updateAnchor already has a root when the first frame
        // callback arrives.
        handle.attach(internal, root);
        EaPhotonEffects.call(internal, "emmit", createEffectProxy(level, handle, root));
        return handle;
    }

    private static Object createEffectProxy(ClientLevel level, FxHandle handle, Object root) throws ClassNotFoundException {
        Class<?> effectType = EaPhotonEffects.type("com.lowdragmc.photon.client.fx.IEffect");
        // Stands in for the effect host Photon calls back into. It supplies the level, culls
        // objects once the handle is dead, and moves only the root object to its anchor each
        // frame.
        InvocationHandler handler = (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("getLevel")) {
                return level;
            }
            if (name.equals("updateFXObjectTick")) {
                // destroy sets dead first, so objects are removed on their next tick even when the
                // runtime's own destroy call failed.
                if (handle.dead) {
                    EaPhotonEffects.call(args[0], "remove", true);
                }
                return null;
            }
            if (name.equals("updateFXObjectFrame")) {
                if (args[0] == root && !handle.dead) {
                    handle.updateAnchor();
                }
                return null;
            }
            if (name.equals("hashCode")) {
                return System.identityHashCode(proxy);
            }
            if (name.equals("equals")) {
                return proxy == args[0];
            }
            if (name.equals("toString")) {
                return "Remote Victory Photon effect";
            }
            // Any other interface method gets a default for its return type: false, zero or null.
            Class<?> rt = method.getReturnType();
            if (rt == boolean.class) return false;
            if (rt == int.class) return 0;
            if (rt == float.class) return 0f;
            if (rt == double.class) return 0.0;
            if (rt == long.class) return 0L;
            return null;
        };
        return Proxy.newProxyInstance(effectType.getClassLoader(), new Class<?>[]{effectType}, handler);
    }

    private static void logFailure(Throwable ex) {
        if (!failureLogged) {
            failureLogged = true;
            // Only the first failure is logged, at info level; later failures are silent.
            LogUtils.getLogger().info("Photon optional FX disabled for Remote Victory: {}", ex.getMessage());
        }
    }

    private enum AnchorMode {
        CASTER,
        BEAM,
        IMPACT
    }

    /**
     * Holds the up-to-three live stages of one cast. A null field means the stage is not running
     * and may be created by tick.
     */
    private static final class CastRuntimes {
        FxHandle chargeRuntime;
        FxHandle beamRuntime;
        FxHandle detonationRuntime;

        /**
         * Nulls each field after destroying it, so a second call does nothing.
         */
        void destroyAll() {
            if (chargeRuntime != null) {
                chargeRuntime.destroy();
                chargeRuntime = null;
            }
            if (beamRuntime != null) {
                beamRuntime.destroy();
                beamRuntime = null;
            }
            if (detonationRuntime != null) {
                detonationRuntime.destroy();
                detonationRuntime = null;
            }
        }
    }

    private static final class FxHandle {
        private final AnchorMode mode;
        private final UUID casterId;
        private Object runtime;
        private Object root;
        private boolean dead;

        private FxHandle(AnchorMode mode, UUID casterId) {
            this.mode = mode;
            this.casterId = casterId;
        }

        private void attach(Object runtime, Object root) {
            this.runtime = runtime;
            this.root = root;
        }

        /**
         * Reads the cast again every frame, so the effect tracks live changes to origin, direction
         * and length. It does nothing once the cast is gone. The muzzle sits 2 blocks along the
         * beam and 1.55 up. For example, with origin (0, 64, 0), direction (1, 0, 0) and length
         * 30, the muzzle is (2, 65.55, 0), the impact point is (32, 65.55, 0), and the IMPACT root
         * goes to (32, 69.55, 0).
         */
        private void updateAnchor() throws ReflectiveOperationException {
            ClientRemoteVictoryCinematicState.CastInstance cast = ClientRemoteVictoryCinematicState.getCast(casterId);
            if (cast == null || root == null) {
                return;
            }
            Vec3 o = cast.origin;
            Vec3 beamDir = cast.getBeamDirection();
            Vec3 muzzle = o.add(beamDir.scale(2.0)).add(0.0, 1.55, 0.0);
            Vec3 impactPos = muzzle.add(beamDir.scale(cast.beamLength));
            switch (mode) {
                case CASTER -> {
                    EaPhotonEffects.call(root, "updatePos", o.add(0.0, 2.0, 0.0).toVector3f());
                    EaPhotonEffects.call(root, "updateRotation", new Quaternionf());
                    EaPhotonEffects.call(root, "updateScale", new Vector3f(1f));
                }
                case BEAM -> {
                    EaPhotonEffects.call(root, "updatePos", muzzle.toVector3f());
                    // Turns local +X onto the beam direction, which is the axis beamStyledSparks
                    // spins its particles around.
                    EaPhotonEffects.call(root, "updateRotation", new Quaternionf().rotationTo(new Vector3f(1f, 0f, 0f), beamDir.toVector3f()));
                    EaPhotonEffects.call(root, "updateScale", new Vector3f(1f));
                }
                case IMPACT -> {
                    EaPhotonEffects.call(root, "updatePos", impactPos.add(0.0, 4.0, 0.0).toVector3f());
                    EaPhotonEffects.call(root, "updateRotation", new Quaternionf());
                    EaPhotonEffects.call(root, "updateScale", new Vector3f(1f));
                }
            }
        }

        private void destroy() {
            dead = true;
            if (runtime != null) {
                try {
                    EaPhotonEffects.call(runtime, "destroy", true);
                } catch (ReflectiveOperationException ex) {
                    logFailure(ex);
                }
            }
        }
    }
}
