/*
 * Each client tick, summoning entities that have reached age 64 get a set of Photon particle
 * effects, built through reflection by EaPhotonEffects. Those effects are torn down when the
 * entity is removed or passes age 225. ACTIVE maps entity IDs to SummonVisual objects, which own
 * the Photon runtimes and a dead flag. tick creates and prunes these visuals, and clear destroys
 * them all whenever there is no level or Photon is switched off. Each runtime is emitted with a
 * proxy effect that reports the level, pins the effect root to a point fixed at creation and
 * removes objects once the visual is dead.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.EaSummoningEntity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Spawns Photon effects anchored above each summoning entity on the client. */
public final class EaKeySummonPhotonEffects {
    /**
     * Height in blocks of the effect anchor above the entity's position at the moment its visual
     * is built; it is visible to the rest of the package.
     */
    static final float ORB_LOCAL_Y = 3.0F;
    /**
     * Tick offset, counted from emission, where the hold effects end and the collapse effects
     * begin.
     */
    private static final int HOLD_TICKS = 126;
    private static final int COLLAPSE_TICKS = 151;
    /**
     * Keyed by entity ID, so each summon has at most one visual, and an entity already tracked
     * never gets a second one.
     */
    private static final Map<Integer, SummonVisual> ACTIVE = new HashMap<>();

    private EaKeySummonPhotonEffects() {
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // With no level, or with Photon disabled, every visual is dropped rather than left
        // running.
        if (level == null || ShaderCompatRenderTypes.isPhotonDisabled()) {
            clear();
            return;
        }
        // Once Photon is marked unavailable no new visuals are made, but existing ones still go
        // through the expiry loop below.
        if (EaPhotonEffects.photonAvailable) {
            for (Entity entity : level.entitiesForRendering()) {
                // For an entity tracked from spawn, the effect timeline starts at age 64 and the
                // expiry check ends it 162 ticks later, at age 226.
                if (entity instanceof EaSummoningEntity summon
                        && !ACTIVE.containsKey(summon.getId())
                        && summon.summonAge() >= 64) {
                    try {
                        ACTIVE.put(summon.getId(), new SummonVisual(level, summon));
                    } catch (ReflectiveOperationException | LinkageError exception) {
                        EaPhotonEffects.photonAvailable = false;
                        EaPhotonEffects.logFailure(exception);
                    }
                }
            }
        }
        // Iterator.remove lets expired entries leave the map during iteration without a
        // ConcurrentModificationException.
        Iterator<SummonVisual> iterator = ACTIVE.values().iterator();
        while (iterator.hasNext()) {
            SummonVisual visual = iterator.next();
            if (!visual.tick(level)) {
                visual.destroy();
                iterator.remove();
            }
        }
    }

    public static void clear() {
        ACTIVE.values().forEach(SummonVisual::destroy);
        ACTIVE.clear();
    }

    /**
     * Holds one entity's effects. The anchor is fixed at construction, so the effects stay in
     * place even if the entity moves.
     */
    private static final class SummonVisual {
        private final EaSummoningEntity entity;
        private final Vec3 anchor;
        private final List<Object> runtimes = new ArrayList<>();
        private boolean dead;

        private SummonVisual(ClientLevel level, EaSummoningEntity entity) throws ReflectiveOperationException {
            this.entity = entity;
            this.anchor = entity.position().add(0.0D, EaKeySummonPhotonEffects.ORB_LOCAL_Y, 0.0D);
            createEffects(level);
        }

        /**
         * Returns false once the entity is removed or its summonAge exceeds 225: age 225 keeps the
         * visual and age 226 ends it.
         */
        private boolean tick(ClientLevel level) {
            if (entity.isRemoved()) {
                return false;
            }
            return entity.summonAge() <= 225;
        }

        private void destroy() {
            // dead is set before the runtimes are destroyed, so the proxy's tick hook removes any
            // object it is still asked to update.
            dead = true;
            for (Object runtime : runtimes) {
                // Each runtime is destroyed in its own try, so one reflective failure is logged
                // without stopping the rest.
                try {
                    EaPhotonEffects.call(runtime, "destroy", true);
                } catch (ReflectiveOperationException exception) {
                    EaPhotonEffects.logFailure(exception);
                }
            }
            runtimes.clear();
        }

        /**
         * Four bundles share one anchor, and start values count ticks after emission. The opening
         * rings begin at 0, 4, 8 and 12, hold effects run up to HOLD_TICKS (126), collapse shocks
         * fire at 126, 132 and 138, and the ready burst and ripples come at 147, 151 and 156.
         */
        private void createEffects(ClientLevel level) throws ReflectiveOperationException {
            emitBundle(level, this,
                    withoutBloom(expandingRing("key_ripple_burst_a", 0, 0xFF2A3C, 1.7F, 6.2F, 26)),
                    withoutBloom(expandingRing("key_ripple_burst_b", 4, 0xE0FF1625, 2.4F, 6.6F, 26)),
                    withoutBloom(expandingRing("key_ripple_burst_c", 8, 0xC0FF2A3C, 3.1F, 7.0F, 28)),
                    withoutBloom(expandingRing("key_ripple_burst_d", 12, 0x90FF5A70, 3.8F, 7.4F, 28)),
                    withoutBloom(EaPhotonEffects.sparks("key_ripple_burst_sparks", 0, 6, 26.0F, 20,
                            EaPhotonEffects.sphere(1.6F, 0.85F), 2.6F, 0.10F, 0.26F,
                            0xFFFF0E20, 0xFFFFD78A, 4.5F)));
            emitBundle(level, this,
                    withoutBloom(expandingRingStream("key_ripple_stream", 14, 112, 0.36F,
                            0xB8FF1625, 2.6F, 5.8F, 30)),
                    withoutBloom(EaPhotonEffects.glowCore("key_core_glow", 0, HOLD_TICKS, 6.0F, 14,
                            0.90F, 1.90F, 0xFFFFE7B8, 0xFFFFFFFF)),
                    withoutBloom(EaPhotonEffects.convergence("key_ember_convergence", 6, 120)),
                    withoutBloom(EaPhotonEffects.sparks("key_pillar_slam_sparks", HOLD_TICKS,
                            Math.max(10, 25), 42.0F, 20, EaPhotonEffects.cylinder(1.4F, 95.0F, 0.55F),
                            6.5F, 0.10F, 0.28F, 0xFFFF1436, 0xFFFFD8A8, 9.0F)),
                    withoutBloom(EaPhotonEffects.sparks("key_red_embers", 0, HOLD_TICKS, 6.0F, 24,
                            EaPhotonEffects.sphere(5.6F, 0.55F), 0.50F, 0.08F, 0.20F,
                            0xFFFF0718, 0xFFFFC66A, 3.2F)));
            emitBundle(level, this,
                    withoutBloom(EaPhotonEffects.convergence("key_collapse_embers", HOLD_TICKS, 25)),
                    withoutBloom(EaPhotonEffects.glowCore("key_collapse_core", HOLD_TICKS, 25, 9.0F, 16,
                            1.60F, 3.60F, 0xFFFFF3C0, 0xFFFFFFFF)),
                    withoutBloom(expandingRing("key_collapse_shock_a", HOLD_TICKS, 0xD8FF3A22, 2.2F, 4.6F, 22)),
                    withoutBloom(expandingRing("key_collapse_shock_b", 132, 0xB0FF5A70, 2.8F, 4.9F, 22)),
                    withoutBloom(expandingRing("key_collapse_shock_c", 138, 0x88FF7A90, 3.4F, 5.2F, 24)));
            emitBundle(level, this,
                    withoutBloom(EaPhotonEffects.sparks("key_ready_burst", 147, 10, 30.0F, 24,
                            EaPhotonEffects.sphere(1.3F, 0.90F), 3.4F, 0.12F, 0.30F,
                            0xFFFFD75A, 0xFFFFFFFF, 2.0F)),
                    withoutBloom(EaPhotonEffects.glowCore("key_ready_flash", 147, 12, 18.0F, 16,
                            2.40F, 4.20F, 0xFFFFF0A0, 0xFFFFFFFF)),
                    withoutBloom(expandingRing("key_ready_ripple_a", 151, 0xE0FFE35A, 2.0F, 6.8F, 26)),
                    withoutBloom(expandingRing("key_ready_ripple_b", 156, 0xA0FFF3C0, 2.8F, 7.2F, 26)));
        }
    }

    /**
     * A one-shot ring: the emitter runs for 2 ticks at rate 1.40, and duration becomes each
     * particle's lifetime.
     */
    private static Object expandingRing(String id, int start, int colour, float startSize, float endSize,
            int duration) throws ReflectiveOperationException {
        return ringEmitter(id, start, 2, 1.40F, duration, colour, startSize, endSize);
    }

    /**
     * Continuous variant where duration is how long the emitter runs and lifetime is how long each
     * ring lives. For example, key_ripple_stream emits from tick 14 for 112 ticks, with each ring
     * lasting 30.
     */
    private static Object expandingRingStream(String id, int start, int duration, float rate, int colour,
            float startSize, float endSize, int lifetime) throws ReflectiveOperationException {
        return ringEmitter(id, start, duration, rate, lifetime, colour, startSize, endSize);
    }

    /**
     * Starts from the baseParticle template with startSize as both size bounds. It then sets a DOT
     * emission shape, a constant start speed of 0, a linear size curve from 0.3 to endSize, a
     * four-stop colour gradient and the Horizontal render mode.
     */
    private static Object ringEmitter(String id, int start, int duration, float rate, int lifetime, int colour,
            float startSize, float endSize) throws ReflectiveOperationException {
        Object emitter = EaPhotonEffects.baseParticle(id, start, duration, rate, lifetime, startSize, startSize,
                EaPhotonEffects.color(colour), EaPhotonEffects.PHOTON_RING, true);
        Object config = EaPhotonEffects.field(emitter, "config");
        EaPhotonEffects.configureShape(config,
                new EaPhotonEffects.ShapeSpec(EaPhotonEffects.ShapeKind.DOT, 0.0F, 0.0F,
                        1.0F, 1.0F, 1.0F, 0.0F));
        EaPhotonEffects.call(config, "setStartSpeed", EaPhotonEffects.constant(0.0F));
        EaPhotonEffects.call(EaPhotonEffects.field(config, "sizeOverLifetime"), "setSize",
                EaPhotonEffects.vectorFunction(EaPhotonEffects.linearCurve(0.3F, endSize)));
        EaPhotonEffects.call(EaPhotonEffects.field(config, "colorOverLifetime"), "setColor",
                EaPhotonEffects.gradient(0xFFFFFFFF, 0xC8FFFFFF, 0x4CFFFFFF, 0xFFFFFF));
        EaPhotonEffects.call(EaPhotonEffects.field(config, "renderer"), "setRenderMode",
                EaPhotonEffects.enumValue(
                        "com.lowdragmc.photon.client.gameobject.emitter.data.RendererSetting$Particle$Mode",
                        "Horizontal"));
        return emitter;
    }

    /**
     * Turns off bloom on the emitter's renderer and returns the same emitter, so calls can wrap
     * constructors inline.
     */
    private static Object withoutBloom(Object emitter) throws ReflectiveOperationException {
        Object renderer = EaPhotonEffects.field(EaPhotonEffects.field(emitter, "config"), "renderer");
        EaPhotonEffects.call(renderer, "setBloomEffect", false);
        return emitter;
    }

    /**
     * Each bundle gets its own FX and runtime. Emitters are appended to the main FX's object list
     * before the runtime is created from it. The runtime is recorded on the visual so that destroy
     * can reach it.
     */
    private static void emitBundle(ClientLevel level, SummonVisual visual, Object... emitters)
            throws ReflectiveOperationException {
        Object fx = EaPhotonEffects.construct("com.lowdragmc.photon.client.fx.FX");
        Object data = EaPhotonEffects.call(fx, "getMainFX");
        @SuppressWarnings("unchecked")
        List<Object> objects = (List<Object>) EaPhotonEffects.call(data, "objects");
        for (Object emitter : emitters) {
            objects.add(emitter);
        }
        Object runtime = EaPhotonEffects.call(fx, "createInternalRuntime");
        Object root = EaPhotonEffects.call(runtime, "getRoot");
        EaPhotonEffects.call(runtime, "emmit", staticAnchorEffect(level, visual, root));
        visual.runtimes.add(runtime);
    }

    /**
     * A dynamic proxy stands in for Photon's IEffect interface and dispatches on method name
     * alone.
     */
    private static Object staticAnchorEffect(ClientLevel level, SummonVisual visual, Object root)
            throws ClassNotFoundException {
        Class<?> effectType = EaPhotonEffects.type("com.lowdragmc.photon.client.fx.IEffect");
        return Proxy.newProxyInstance(effectType.getClassLoader(), new Class<?>[] { effectType },
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("getLevel")) {
                        return level;
                    }
                    // Once the visual is dead, each object ticked through this effect is asked to
                    // remove itself.
                    if (name.equals("updateFXObjectTick")) {
                        if (visual.dead) {
                            EaPhotonEffects.call(args[0], "remove", true);
                        }
                        return null;
                    }
                    if (name.equals("updateFXObjectFrame")) {
                        // Only the root is moved to the fixed anchor on each frame update.
                        if (args[0] == root) {
                            EaPhotonEffects.call(root, "updatePos",
                                    visual.anchor.toVector3f());
                        }
                        return null;
                    }
                    // Identity-based hashCode and equals make each proxy a distinct key in
                    // hash-based collections.
                    if (name.equals("hashCode")) {
                        return System.identityHashCode(proxy);
                    }
                    if (name.equals("equals")) {
                        return proxy == args[0];
                    }
                    if (name.equals("toString")) {
                        return "EA key-summon Photon anchored effect";
                    }
                    // Any other IEffect method returns null.
                    return null;
                });
    }
}
