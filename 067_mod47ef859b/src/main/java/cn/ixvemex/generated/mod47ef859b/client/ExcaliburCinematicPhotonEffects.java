/*
 * Runs up to four Photon particle layers for each active Excalibur cast on the client, and reaches
 * every Photon class through reflection via EaPhotonEffects. Each tick, tick() first destroys the
 * runtimes of casts that are no longer casting. It then compares each remaining cast's elapsed
 * seconds with each layer's window, creating that layer's runtime on entry and destroying it on
 * exit. A layer is one FX whose emitters are built by the styled* helpers and then emitted with an
 * IEffect proxy; the proxy moves the FX root to the layer's anchor every frame and removes objects
 * once the FxHandle is dead. Shared state is the static ACTIVE map plus the photonAvailable and
 * failureLogged flags.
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

/**
 * 王之歧谷 · 4 层 Photon 粒子动画, 每层独立相位时间轴。
 *
 * 相位:
 *   Phase 1 起手蓄力 [0, 18.2)      锚点 = 施法者上方, starlight + crown bursts + pillar rings
 *   Phase 2 裂谷主体 [18.0, 27.4)   锚点 = 剑口, 沿光束方向铺开 beamLength 格
 *   Phase 3 终幕劈落 [19.2, 28.6)   锚点 = 劈中点, crater burst + tornado + shockwave rings
 *   Phase 4 破空裁决 [31.6, ...)    锚点 = 劈中点正上方 72 格, Crimson Scripture + Star Tribunal
 *
 * 所有 Photon API 均通过反射调用 (可选依赖)。
 */
public final class ExcaliburCinematicPhotonEffects {
    /**
     * ARGB ints handed to the renderer's setBloomColor through applyStyle; the other colour
     * literals below are particle colours, not bloom.
     */
    private static final int GOLD_BLOOM = 0xFFFFDC52;
    private static final int WHITE_GOLD_BLOOM = 0xFFFFF8D6;
    private static final int CRIMSON_BLOOM = 0xFFFF2436;
    private static final int ROSE_PINK_BLOOM = 0xFFFFA8CC;

    /** 活跃施法状态 (每施法者 1 套 4 层效果 runtime) */
    private static final Map<UUID, CastRuntimes> ACTIVE = new HashMap<>();

    /**
     * Starts true and turns false on the first ReflectiveOperationException or LinkageError in
     * tick; nothing in this class sets it back, and clear() leaves it as it is.
     */
    private static boolean photonAvailable = true;
    /**
     * Keeps logFailure to a single info line, whether the failure came from building a layer or
     * from FxHandle.destroy.
     */
    private static boolean failureLogged = false;

    private ExcaliburCinematicPhotonEffects() {
    }

    /**
     * With no client level, or with Photon switched off through ShaderCompatRenderTypes, every
     * runtime is torn down and nothing is built. Windows overlap on purpose: at t = 18.1 the
     * charge layer is still alive (below 18.2) and the beam layer has just been created (18.0 or
     * more).
     */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || ShaderCompatRenderTypes.isPhotonDisabled()) {
            clear();
            return;
        }
        // 清理已结束的 cast
        Iterator<Map.Entry<UUID, CastRuntimes>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, CastRuntimes> entry = it.next();
            if (!ClientExcaliburCinematicState.isCasting(entry.getKey())) {
                entry.getValue().destroyAll();
                // Removing through the iterator, not through ACTIVE.remove, avoids a
                // ConcurrentModificationException while the map is being walked.
                it.remove();
            }
        }
        // Pruning above still runs when Photon is unavailable, so ended casts release their
        // handles even though no new layers are built.
        if (!photonAvailable) return;
        for (ClientExcaliburCinematicState.CastInstance cast : ClientExcaliburCinematicState.getAllActive()) {
            // A failure on an earlier cast in this same loop stops the remaining casts at once.
            if (!photonAvailable) break;
            // Keyed by caster UUID, so a caster has at most one CastRuntimes holding one handle
            // per layer.
            CastRuntimes rt = ACTIVE.computeIfAbsent(cast.casterId, id -> new CastRuntimes());
            double t = cast.getElapsedSeconds();
            try {
                // Layer 1: 起手蓄力, 时长 18.2s
                if (t >= 0 && t < 18.2) {
                    // The null check builds a layer only once per window; later ticks inside the
                    // window reuse the same handle.
                    if (rt.chargeRuntime == null) {
                        rt.chargeRuntime = createChargeRuntime(level, cast);
                    }
                } else if (t >= 18.2 && rt.chargeRuntime != null) {
                    // Destruction waits for t to reach the window's end, so a t below a window's
                    // start leaves an existing runtime untouched.
                    rt.chargeRuntime.destroy();
                    rt.chargeRuntime = null;
                }
                // Layer 2: 裂谷主体, [18.0, 27.4]
                if (t >= 18.0 && t < 27.4) {
                    if (rt.beamRuntime == null) {
                        rt.beamRuntime = createBeamRuntime(level, cast);
                    }
                } else if (t >= 27.4 && rt.beamRuntime != null) {
                    rt.beamRuntime.destroy();
                    rt.beamRuntime = null;
                }
                // Layer 3: 终幕劈落, [19.2, 28.6]
                if (t >= 19.2 && t < 28.6) {
                    if (rt.craterRuntime == null) {
                        rt.craterRuntime = createCraterRuntime(level, cast);
                    }
                } else if (t >= 28.6 && rt.craterRuntime != null) {
                    rt.craterRuntime.destroy();
                    rt.craterRuntime = null;
                }
                // Layer 4: 破空裁决, t >= 31.6
                if (t >= 31.6) {
                    if (rt.zenithRuntime == null) {
                        rt.zenithRuntime = createZenithRuntime(level, cast);
                    }
                }
                // 注意: zenithRuntime 不按时间销毁, 随施法结束一并清理
            } catch (ReflectiveOperationException | LinkageError ex) {
                // The layers of the failing cast are torn down here; other casts' runtimes stay in
                // ACTIVE until their cast ends or clear() runs.
                photonAvailable = false;
                logFailure(ex);
                rt.destroyAll();
            }
        }
    }

    /**
     * Destroys every handle, then empties the map; photonAvailable keeps its value, so effects
     * turned off by a failure stay off.
     */
    public static void clear() {
        for (CastRuntimes rt : ACTIVE.values()) rt.destroyAll();
        ACTIVE.clear();
    }

    // ══════════════════════════════════════════════════════════════════
    //  LAYER 1 · 起手蓄力 (CASTER 锚, 施法者上方)
    // ══════════════════════════════════════════════════════════════════
    private static FxHandle createChargeRuntime(ClientLevel level, ClientExcaliburCinematicState.CastInstance cast)
            throws ReflectiveOperationException {
        // Every create* method follows the same order: new FX, fetch its main FX data, append
        // emitters to that data's objects list, and only then emit with an anchored handle.
        Object fx = EaPhotonEffects.construct("com.lowdragmc.photon.client.fx.FX");
        Object data = EaPhotonEffects.call(fx, "getMainFX");
        List<Object> objects = objects(data);
        // 1. 星光 sparks, 圆柱形发射
        objects.add(styledSparks("ex_cin_starlight", 0, 360,
                42.0F, 30,
                EaPhotonEffects.cylinder(5.5F, 16.0F, 0.35F),
                2.4F, 0.06F, 0.20F,
                0xFFFFE466, 0xFFFFFFFF, 6.5F, true, GOLD_BLOOM));
        // 2. V 字爆裂 crown
        objects.add(styledSparks("ex_cin_v_burst", 78, 86,
                86.0F, 24,
                EaPhotonEffects.cylinder(10.0F, 24.0F, 0.50F),
                7.2F, 0.10F, 0.34F,
                0xFFFFCC30, 0xFFFFFCE6, 14.0F, true, WHITE_GOLD_BLOOM));
        // 3. 剑柱环形脉冲
        objects.add(styledRingPulse("ex_cin_pillar_rings", 186, 174,
                1.8F, 14.0F,
                0xE0FFEC82, GOLD_BLOOM));
        // The CASTER anchor pins the root 2.2 blocks above the cast origin with no rotation.
        return emit(level, fx, new FxHandle(AnchorMode.CASTER, cast.casterId));
    }

    // ══════════════════════════════════════════════════════════════════
    //  LAYER 2 · 裂谷主体 (BEAM 锚, 沙海沿光束方向铺开)
    // ══════════════════════════════════════════════════════════════════
    private static FxHandle createBeamRuntime(ClientLevel level, ClientExcaliburCinematicState.CastInstance cast)
            throws ReflectiveOperationException {
        Object fx = EaPhotonEffects.construct("com.lowdragmc.photon.client.fx.FX");
        Object data = EaPhotonEffects.call(fx, "getMainFX");
        List<Object> objects = objects(data);
        // One duration shared by both river emitters, so they start and stop together.
        int dur = 186;
        // updateAnchor rotates local +X onto the beam direction, so X-axis quantities here run
        // along the beam; the box gets the length and half of it, for example 40 and 20 for a
        // 40-block beam.
        float len = (float) cast.beamLength;
        objects.add(beamStyledSparks("ex_cin_river_gold", 0, dur,
                86.0F, 22,
                EaPhotonEffects.box(len, 24.0F, 24.0F, len * 0.5F),
                3.4F, 0.12F, 0.34F,
                0xFFFFDA48, 0xFFFFFFFF, 16.0F, false, GOLD_BLOOM));
        // The core's orbital speed of -14 is the opposite sign of the gold river's 16, so the two
        // spin in opposite directions around the beam axis.
        objects.add(beamStyledSparks("ex_cin_river_core", 0, dur,
                52.0F, 16,
                EaPhotonEffects.box(len, 16.0F, 16.0F, len * 0.5F),
                4.0F, 0.10F, 0.26F,
                0xFFFFFFEA, 0xFFFFF09A, -14.0F, true, WHITE_GOLD_BLOOM));
        return emit(level, fx, new FxHandle(AnchorMode.BEAM, cast.casterId));
    }

    // ══════════════════════════════════════════════════════════════════
    //  LAYER 3 · 终幕劈落 (GROUND_IMPACT 锚, 劈中点)
    // ══════════════════════════════════════════════════════════════════
    private static FxHandle createCraterRuntime(ClientLevel level, ClientExcaliburCinematicState.CastInstance cast)
            throws ReflectiveOperationException {
        Object fx = EaPhotonEffects.construct("com.lowdragmc.photon.client.fx.FX");
        Object data = EaPhotonEffects.call(fx, "getMainFX");
        List<Object> objects = objects(data);
        // Starts at delay 0; the tornado and the ring pulse below wait 36 and 28 respectively, and
        // the whole layer sits 4 blocks above the impact point.
        objects.add(styledSparks("ex_cin_crater_burst", 0, 178,
                86.0F, 30,
                EaPhotonEffects.sphere(28.0F, 0.88F),
                12.5F, 0.16F, 0.46F,
                0xFFFFDC4A, 0xFFFFFFFF, 8.5F, true, WHITE_GOLD_BLOOM));
        objects.add(styledSparks("ex_cin_hsr_tornado", 36, 146,
                94.0F, 34,
                EaPhotonEffects.cylinder(34.0F, 92.0F, 0.68F),
                10.5F, 0.14F, 0.42F,
                0xFFFFB822, 0xFFFFFCE0, 14.0F, true, GOLD_BLOOM));
        objects.add(styledRingPulse("ex_cin_crater_rings", 28, 146,
                3.0F, 62.0F,
                0xECFFEA80, GOLD_BLOOM));
        return emit(level, fx, new FxHandle(AnchorMode.GROUND_IMPACT, cast.casterId));
    }

    // ══════════════════════════════════════════════════════════════════
    //  LAYER 4 · 破空裁决 (SKY_ZENITH 锚, 劈中点正上方 72 格)
    // ══════════════════════════════════════════════════════════════════
    private static FxHandle createZenithRuntime(ClientLevel level, ClientExcaliburCinematicState.CastInstance cast)
            throws ReflectiveOperationException {
        // The three emitters start at delays 0, 36 and 68. Because tick never destroys this layer
        // by time, its runtime lasts until the cast ends or clear() runs, even after the emitters
        // finish.
        Object fx = EaPhotonEffects.construct("com.lowdragmc.photon.client.fx.FX");
        Object data = EaPhotonEffects.call(fx, "getMainFX");
        List<Object> objects = objects(data);
        // Crimson Scripture: 球形向内收缩
        objects.add(styledSparks("ex_cin_zenith_crimson", 0, 44,
                56.0F, 22,
                EaPhotonEffects.sphere(16.0F, 0.85F),
                -4.5F, 0.12F, 0.32F,
                0xFFFF2436, 0xFFFFE478, 14.0F, true, CRIMSON_BLOOM));
        // Omega Star Tribunal: 环形冲击波
        objects.add(styledRingPulse("ex_cin_zenith_sonic", 36, 72,
                2.8F, 64.0F,
                0xF0FFFFFF, WHITE_GOLD_BLOOM));
        // 散落星点 (作为裁决余波残留)
        objects.add(styledSparks("ex_cin_zenith_stars", 68, 172,
                42.0F, 58,
                EaPhotonEffects.sphere(46.0F, 0.94F),
                0.55F, 0.10F, 0.28F,
                0xFFFFEC88, 0xFFFFB2D0, 0.7F, true, ROSE_PINK_BLOOM));
        return emit(level, fx, new FxHandle(AnchorMode.SKY_ZENITH, cast.casterId));
    }

    // ══════════════════════════════════════════════════════════════════
    //  HELPERS · emitter 构造封装
    // ══════════════════════════════════════════════════════════════════
    /** 火花 emitter: 形状 + 初速 + 绕 Y 轴轨道 + 噪声, 并套用样式 */
    private static Object styledSparks(String name, int delay, int duration, float rate, int lifetime,
                                       EaPhotonEffects.ShapeSpec shape,
                                       float speed, float minSize, float maxSize,
                                       int colorA, int colorB,
                                       float orbitalSpeed,
                                       boolean bloom, int bloomColor) throws ReflectiveOperationException {
        // The base particle gets a random colour between colorA and colorB and the GLOW setting;
        // applyStyle then adds bloom and shrinking over each particle's lifetime.
        Object emitter = EaPhotonEffects.baseParticle(name, delay, duration, rate, lifetime,
                minSize, maxSize, EaPhotonEffects.randomColor(colorA, colorB),
                EaPhotonEffects.GLOW, bloom);
        applyStyle(emitter, bloom, bloomColor, true);
        Object config = EaPhotonEffects.field(emitter, "config");
        EaPhotonEffects.configureShape(config, shape);
        // Start speed is drawn from ±28% around speed: 10 gives 7.2 to 12.8, and a negative speed
        // such as -4.5 gives -3.24 to -5.76, which moves the particles the other way.
        EaPhotonEffects.call(config, "setStartSpeed", EaPhotonEffects.random(speed * 0.72F, speed * 1.28F));
        Object velocity = EaPhotonEffects.field(config, "velocityOverLifetime");
        EaPhotonEffects.call(velocity, "setEnable", true);
        // Angular-velocity orbiting about the Y axis at orbitalSpeed; beamStyledSparks replaces
        // this vector with an X-axis one.
        EaPhotonEffects.call(velocity, "setOrbitalMode", EaPhotonEffects.enumValue(
                "com.lowdragmc.photon.client.gameobject.emitter.data.VelocityOverLifetimeSetting$OrbitalMode",
                "AngularVelocity"));
        EaPhotonEffects.call(velocity, "setOrbital", EaPhotonEffects.vectorFunction(0.0F, orbitalSpeed, 0.0F));
        // Every spark emitter gets the same noise, frequency 1.7 with small positional jitter, so
        // streams wobble rather than travel in straight lines.
        Object noise = EaPhotonEffects.field(config, "noise");
        EaPhotonEffects.call(noise, "setEnable", true);
        EaPhotonEffects.call(noise, "setFrequency", 1.7F);
        EaPhotonEffects.call(noise, "setPosition", EaPhotonEffects.vectorFunction(0.14F, 0.20F, 0.14F));
        return emitter;
    }

    /** BEAM 版 styledSparks: 轨道改为绕 X 轴旋转 */
    private static Object beamStyledSparks(String name, int delay, int duration, float rate, int lifetime,
                                           EaPhotonEffects.ShapeSpec shape,
                                           float speed, float minSize, float maxSize,
                                           int colorA, int colorB,
                                           float orbitalSpeed,
                                           boolean bloom, int bloomColor) throws ReflectiveOperationException {
        // Built with an orbital speed of 0 so that the X-axis vector set next is the only orbit;
        // everything else matches styledSparks.
        Object emitter = styledSparks(name, delay, duration, rate, lifetime, shape, speed, minSize, maxSize,
                colorA, colorB, 0.0F, bloom, bloomColor);
        // 重新取 velocityOverLifetime 改成绕 X 轴转
        Object velocity = EaPhotonEffects.field(EaPhotonEffects.field(emitter, "config"), "velocityOverLifetime");
        EaPhotonEffects.call(velocity, "setOrbital", EaPhotonEffects.vectorFunction(orbitalSpeed, 0.0F, 0.0F));
        return emitter;
    }

    private static Object styledRingPulse(String name, int delay, int duration, float rate,
                                          float size, int color, int bloomColor)
            throws ReflectiveOperationException {
        // Rings always get bloom but no taper, so they keep whatever size behaviour ringPulse
        // gives them.
        Object emitter = EaPhotonEffects.ringPulse(name, delay, duration, rate, size, color);
        applyStyle(emitter, true, bloomColor, false);
        return emitter;
    }

    /** 统一应用 bloom + 可选随寿命渐小. */
    private static void applyStyle(Object emitter, boolean bloom, int bloomColor, boolean taperShrink)
            throws ReflectiveOperationException {
        Object config = EaPhotonEffects.field(emitter, "config");
        Object renderer = EaPhotonEffects.field(config, "renderer");
        EaPhotonEffects.call(renderer, "setBloomEffect", bloom);
        EaPhotonEffects.call(renderer, "setBloomColor", bloomColor);
        // The taper is a linear size curve from 0.95 down to 0.08 across each particle's lifetime.
        if (taperShrink) {
            Object sizeLife = EaPhotonEffects.field(config, "sizeOverLifetime");
            EaPhotonEffects.call(sizeLife, "setEnable", true);
            EaPhotonEffects.call(sizeLife, "setSize", EaPhotonEffects.vectorFunction(
                    EaPhotonEffects.linearCurve(0.95F, 0.08F)));
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> objects(Object data) throws ReflectiveOperationException {
        return (List<Object>) EaPhotonEffects.call(data, "objects");
    }

    /**
     * The root is attached to the handle before emmit is called, so the proxy's first frame
     * callback can already find it and move it to the anchor.
     */
    private static FxHandle emit(ClientLevel level, Object fx, FxHandle handle) throws ReflectiveOperationException {
        Object internal = EaPhotonEffects.call(fx, "createInternalRuntime");
        Object root = EaPhotonEffects.call(internal, "getRoot");
        handle.attach(internal, root);
        EaPhotonEffects.call(internal, "emmit", createEffectProxy(level, handle, root));
        return handle;
    }

    /** 共享 IEffect proxy, 每帧 pin 对应锚点位置 */
    private static Object createEffectProxy(ClientLevel level, FxHandle handle, Object root)
            throws ClassNotFoundException {
        // The proxy dispatches on method name alone; any IEffect method not matched below falls
        // through to a default return value.
        Class<?> effectType = EaPhotonEffects.type("com.lowdragmc.photon.client.fx.IEffect");
        return Proxy.newProxyInstance(effectType.getClassLoader(), new Class[]{effectType},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("getLevel")) return level;
                    if (name.equals("updateFXObjectTick")) {
                        // Once the handle is dead, each FX object passed to the tick callback is
                        // removed, so leftover objects go away even when the reflective destroy
                        // failed.
                        if (handle.dead) EaPhotonEffects.call(args[0], "remove", true);
                        return null;
                    }
                    if (name.equals("updateFXObjectFrame")) {
                        // Only the root's frame callback moves the anchor; frame calls for other
                        // objects do nothing.
                        if (args[0] == root && !handle.dead) handle.updateAnchor();
                        return null;
                    }
                    // Object methods are answered by identity, so each proxy hashes and compares
                    // only as itself.
                    if (name.equals("hashCode")) return System.identityHashCode(proxy);
                    if (name.equals("equals")) return proxy == args[0];
                    if (name.equals("toString")) return "Excalibur Photon effect";
                    // Unmatched methods get false, zero or null according to their return type,
                    // which avoids a NullPointerException on unboxing primitive results.
                    Class<?> rt = method.getReturnType();
                    if (rt == boolean.class) return false;
                    if (rt == int.class) return 0;
                    if (rt == float.class) return 0.0F;
                    if (rt == double.class) return 0.0D;
                    if (rt == long.class) return 0L;
                    return null;
                });
    }

    private static void logFailure(Throwable ex) {
        if (!failureLogged) {
            failureLogged = true;
            LogUtils.getLogger().info("Photon optional FX disabled for Excalibur: {}", ex.getMessage());
        }
    }

    /**
     * One slot per layer; destroyAll nulls each slot after destroying it, so calling it again does
     * nothing and tick can rebuild a layer later.
     */
    private static final class CastRuntimes {
        FxHandle chargeRuntime;
        FxHandle beamRuntime;
        FxHandle craterRuntime;
        FxHandle zenithRuntime;

        void destroyAll() {
            if (chargeRuntime != null) { chargeRuntime.destroy(); chargeRuntime = null; }
            if (beamRuntime != null) { beamRuntime.destroy(); beamRuntime = null; }
            if (craterRuntime != null) { craterRuntime.destroy(); craterRuntime = null; }
            if (zenithRuntime != null) { zenithRuntime.destroy(); zenithRuntime = null; }
        }
    }

    private enum AnchorMode { CASTER, BEAM, GROUND_IMPACT, SKY_ZENITH }

    /**
     * Ties one emitted FX to a caster and an anchor mode; dead is set by destroy and read by the
     * effect proxy.
     */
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
         * Reads the cast again on every frame, so the anchor follows the cast's current origin and
         * direction; with no cast the root keeps its last position. Example: origin (0,64,0),
         * direction (1,0,0), length 40 gives muzzle (2.2,65.55,0) and impact (42.2,65.55,0), so
         * GROUND_IMPACT sits at (42.2,69.55,0) and SKY_ZENITH at (42.2,137.55,0).
         */
        private void updateAnchor() throws ReflectiveOperationException {
            ClientExcaliburCinematicState.CastInstance cast = ClientExcaliburCinematicState.getCast(casterId);
            if (cast == null || root == null) return;
            Vec3 o = cast.origin;
            Vec3 beamDir = cast.getBeamDirection();
            Vec3 muzzle = o.add(beamDir.scale(2.2)).add(0.0, 1.55, 0.0);
            Vec3 impactPos = muzzle.add(beamDir.scale(cast.beamLength));
            switch (mode) {
                case CASTER -> {
                    EaPhotonEffects.call(root, "updatePos", o.add(0.0, 2.2, 0.0).toVector3f());
                    // Rotation and scale are written again on every frame, not only position, so
                    // the root always has identity rotation and unit scale.
                    EaPhotonEffects.call(root, "updateRotation", new Quaternionf());
                    EaPhotonEffects.call(root, "updateScale", new Vector3f(1.0F));
                }
                case BEAM -> {
                    EaPhotonEffects.call(root, "updatePos", muzzle.toVector3f());
                    // rotationTo maps local +X onto the beam direction, so the X-axis orbit from
                    // beamStyledSparks spins around the beam itself.
                    EaPhotonEffects.call(root, "updateRotation", new Quaternionf()
                            .rotationTo(new Vector3f(1.0F, 0.0F, 0.0F), beamDir.toVector3f()));
                    EaPhotonEffects.call(root, "updateScale", new Vector3f(1.0F));
                }
                case GROUND_IMPACT -> {
                    EaPhotonEffects.call(root, "updatePos", impactPos.add(0.0, 4.0, 0.0).toVector3f());
                    EaPhotonEffects.call(root, "updateRotation", new Quaternionf());
                    EaPhotonEffects.call(root, "updateScale", new Vector3f(1.0F));
                }
                case SKY_ZENITH -> {
                    // 劈中点正上方 72 格
                    EaPhotonEffects.call(root, "updatePos", impactPos.add(0.0, 72.0, 0.0).toVector3f());
                    EaPhotonEffects.call(root, "updateRotation", new Quaternionf());
                    EaPhotonEffects.call(root, "updateScale", new Vector3f(1.0F));
                }
            }
        }

        /**
         * dead is set before the reflective destroy, so the proxy still removes objects if that
         * call throws; that error is only logged, does not reach tick, and leaves photonAvailable
         * unchanged.
         */
        private void destroy() {
            dead = true;
            if (runtime != null) {
                try { EaPhotonEffects.call(runtime, "destroy", true); }
                catch (ReflectiveOperationException ex) { logFailure(ex); }
            }
        }
    }
}
