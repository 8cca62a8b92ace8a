/*
 * Gives each caster with a Gate of Babylon session a set of Photon particle effects, all built
 * through the reflective helpers in EaPhotonEffects. tick() makes one Visual per session whose
 * caster is loaded and drops Visuals whose session or caster is gone. A new Visual emits gold
 * motes at once, then adds a flash and drifting sparks the first time its session reaches phase 2.
 * Each emitted runtime is driven by a proxy IEffect that moves the root behind the caster every
 * frame and removes its objects once the Visual is dead. Any reflective or linkage failure sets
 * photonAvailable to false, which stops new Visuals.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.GateOfBabylonData;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** 王之财宝展开与齐射阶段的 Photon 粒子；Photon 被禁用时跳过并清理。 */
public final class GateOfBabylonPhotonEffects {
    /** 无 session 时锚点的高度偏移。 */
    private static final float ANCHOR_Y = 1.7F;
    /**
     * Tick count passed to the gold mote emitter in the open bundle.
     */
    private static final int HOLD_TICKS = 900;

    /**
     * One Visual per caster UUID, entries being created in tick().
     */
    private static final Map<UUID, Visual> ACTIVE = new HashMap<>();

    private GateOfBabylonPhotonEffects() {
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // Without a level, or with Photon disabled, every runtime is destroyed.
        if (level == null || ShaderCompatRenderTypes.isPhotonDisabled()) {
            clear();
            return;
        }
        // New Visuals are only made while Photon is available; existing ones keep being ticked and
        // pruned below.
        if (EaPhotonEffects.photonAvailable) {
            for (GateOfBabylonClientState.Session session : GateOfBabylonClientState.sessions()) {
                if (!ACTIVE.containsKey(session.casterId)) {
                    Player caster = level.getPlayerByUUID(session.casterId);
                    // No entry is stored, so creation is tried again next tick once the caster is
                    // loaded.
                    if (caster == null) {
                        continue;
                    }
                    try {
                        ACTIVE.put(session.casterId, new Visual(level, session.casterId, caster, session));
                    } catch (ReflectiveOperationException | LinkageError exception) {
                        EaPhotonEffects.photonAvailable = false;
                        EaPhotonEffects.logFailure(exception);
                    }
                }
            }
        }
        Iterator<Visual> iterator = ACTIVE.values().iterator();
        while (iterator.hasNext()) {
            Visual visual = iterator.next();
            // A Visual reports false when its session ended or its caster is no longer in the
            // level; it is destroyed before removal.
            if (!visual.tick(level)) {
                visual.destroy();
                iterator.remove();
            }
        }
    }

    public static void clear() {
        ACTIVE.values().forEach(Visual::destroy);
        ACTIVE.clear();
    }

    private static final class Visual {
        private final ClientLevel level;
        private final UUID casterId;
        private final List<Object> runtimes = new ArrayList<>();
        /**
         * fireStarted ensures the fire bundle is made at most once; dead is read by the
         * anchored-effect proxy.
         */
        private boolean fireStarted;
        private boolean dead;

        private Visual(ClientLevel level, UUID casterId, Player caster, GateOfBabylonClientState.Session session)
                throws ReflectiveOperationException {
            this.level = level;
            this.casterId = casterId;
            createOpenBundle(level, session);
        }

        private boolean tick(ClientLevel current) {
            GateOfBabylonClientState.Session session = GateOfBabylonClientState.get(casterId);
            if (session == null || level.getPlayerByUUID(casterId) == null) {
                return false;
            }
            if (session.phase == 2 && !fireStarted) {
                // The flag is set before the attempt, so a failed fire bundle is not retried.
                fireStarted = true;
                try {
                    createFireBundle(level, session);
                } catch (ReflectiveOperationException | LinkageError exception) {
                    EaPhotonEffects.photonAvailable = false;
                    EaPhotonEffects.logFailure(exception);
                }
            }
            return true;
        }

        private void destroy() {
            // Set first so that each proxy removes its objects on its next tick update, even if a
            // runtime's destroy call below fails.
            dead = true;
            for (Object runtime : runtimes) {
                try {
                    EaPhotonEffects.call(runtime, "destroy", true);
                } catch (ReflectiveOperationException exception) {
                    EaPhotonEffects.logFailure(exception);
                }
            }
            runtimes.clear();
        }

        private void createOpenBundle(ClientLevel level, GateOfBabylonClientState.Session session)
                throws ReflectiveOperationException {
            float halfWidth = GateOfBabylonData.boundsHalfWidth(session.portals);
            float halfHeight = GateOfBabylonData.boundsHalfHeight(session.portals);
            // The radius follows the wall bounds and is clamped to 3.2–14; half-sizes 5 and 3 give
            // 5 × 0.72 = 3.6.
            float cloudRadius = Mth.clamp(Math.max(halfWidth, halfHeight) * 0.72F, 3.2F, 14.0F);
            // 发射率随数量增长，但限定在固定区间内。
            float moteRate = Mth.clamp(8.0F + (float) Math.sqrt(Math.max(1, session.count)) * 1.15F,
                10.0F, 22.0F);
            Object motes = dim(EaPhotonEffects.sparks(
                "gob_gold_motes",
                0,
                HOLD_TICKS,
                moteRate,
                26,
                EaPhotonEffects.cylinder(cloudRadius, 5.5F, 1.0F),
                0.06F,
                0.04F,
                0.10F,
                0xFFFFC24A,
                0xFFFFF3C0,
                0.0F
            ), 0x74FFF4D2, 0x44FFEDB4, 0x14FFE29A, 0x00FFD890);
            emitBundle(level, this, withoutBloom(motes));
        }

        private void createFireBundle(ClientLevel level, GateOfBabylonClientState.Session session)
                throws ReflectiveOperationException {
            // Drift sparks run for the volley window plus 36 extra ticks.
            int window = session.volley.window() + 26 + 10;
            Object flash = dim(EaPhotonEffects.sparks(
                "gob_volley_flash",
                0,
                8,
                20.0F,
                10,
                EaPhotonEffects.sphere(3.6F, 0.9F),
                0.95F,
                0.08F,
                0.22F,
                0xFFFFD75A,
                0xFFFFE9A6,
                0.0F
            ), 0xA0FFFFDC, 0x58FFF2B0, 0x18FFE28E, 0x00FFD07A);
            Object storm = dim(EaPhotonEffects.sparks(
                "gob_volley_drift",
                0,
                window,
                16.0F,
                18,
                EaPhotonEffects.cylinder(6.8F, 2.4F, 0.95F),
                0.55F,
                0.04F,
                0.11F,
                0xFFFFCF62,
                0xFFFFF2C4,
                0.0F
            ), 0x78FFF2C4, 0x40FFE6A6, 0x12FFD886, 0x00FFC86A);
            emitBundle(level, this, withoutBloom(flash), withoutBloom(storm));
        }
    }

    /** 覆写粒子的生命周期色阶。 */
    private static Object dim(Object emitter, int... colors) throws ReflectiveOperationException {
        Object colorLife = EaPhotonEffects.field(
            EaPhotonEffects.field(emitter, "config"), "colorOverLifetime");
        EaPhotonEffects.call(colorLife, "setColor", EaPhotonEffects.gradient(colors));
        return emitter;
    }

    private static Object withoutBloom(Object emitter) throws ReflectiveOperationException {
        Object renderer = EaPhotonEffects.field(
            EaPhotonEffects.field(emitter, "config"), "renderer");
        EaPhotonEffects.call(renderer, "setBloomEffect", false);
        return emitter;
    }

    /**
     * Logs a failure and returns the emitter with bloom unchanged, so one emitter cannot stop the
     * bundle.
     */
    private static Object withoutBloomSafely(Object emitter) {
        try {
            return withoutBloom(emitter);
        } catch (ReflectiveOperationException exception) {
            EaPhotonEffects.logFailure(exception);
            return emitter;
        }
    }

    /**
     * Builds a fresh FX, adds the emitters to its main object list, creates and emits its runtime
     * through the anchored effect, and stores the runtime on the Visual so destroy() can end it.
     */
    private static void emitBundle(ClientLevel level, Visual visual, Object... emitters)
            throws ReflectiveOperationException {
        Object fx = EaPhotonEffects.construct("com.lowdragmc.photon.client.fx.FX");
        Object data = EaPhotonEffects.call(fx, "getMainFX");
        List<Object> objects = (List<Object>) EaPhotonEffects.call(data, "objects");
        for (Object emitter : emitters) {
            objects.add(withoutBloomSafely(emitter));
        }
        Object runtime = EaPhotonEffects.call(fx, "createInternalRuntime");
        Object root = EaPhotonEffects.call(runtime, "getRoot");
        EaPhotonEffects.call(runtime, "emmit", anchoredEffect(level, visual, root));
        visual.runtimes.add(runtime);
    }

    /**
     * A dynamic proxy implements IEffect. It gives back the level and removes objects once the
     * Visual is dead. It moves only the root object on frame updates and uses identity for equals
     * and hashCode. Any other method returns null.
     */
    private static Object anchoredEffect(ClientLevel level, Visual visual, Object root)
            throws ClassNotFoundException {
        Class<?> effectType = EaPhotonEffects.type("com.lowdragmc.photon.client.fx.IEffect");
        return Proxy.newProxyInstance(effectType.getClassLoader(), new Class[]{effectType}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("getLevel")) {
                return level;
            }
            if (name.equals("updateFXObjectTick")) {
                if (visual.dead) {
                    EaPhotonEffects.call(args[0], "remove", true);
                }
                return null;
            }
            if (name.equals("updateFXObjectFrame")) {
                if (args[0] == root) {
                    updateAnchor(level, visual, root, ((Number) args[1]).floatValue());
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
                return "Gate of Babylon Photon anchored effect";
            }
            return null;
        });
    }

    private static void updateAnchor(ClientLevel level, Visual visual, Object root, float partialTicks)
            throws ReflectiveOperationException {
        // If the caster is not loaded this frame, the root keeps its last transform.
        Player caster = level.getPlayerByUUID(visual.casterId);
        if (caster == null) {
            return;
        }
        float yaw = Mth.rotLerp(partialTicks, caster.yRotO, caster.getYRot());
        Vec3 facing = GateOfBabylonData.facing(yaw);
        // 锚点在门墙中心高度，位于术者朝向的反方向一段距离处。
        GateOfBabylonClientState.Session session = GateOfBabylonClientState.get(visual.casterId);
        float anchorY = session == null ? ANCHOR_Y : GateOfBabylonData.wallCenterHeight(session.count);
        // Positions the root 2.45 blocks behind the interpolated facing, at the wall's centre
        // height, or 1.7 when the session is gone.
        Vec3 position = caster.getPosition(partialTicks)
            .add(0.0, anchorY, 0.0)
            .subtract(facing.scale(2.45F));
        EaPhotonEffects.call(root, "updatePos", position.toVector3f());
        EaPhotonEffects.call(root, "updateRotation", wallBasis(facing));
        EaPhotonEffects.call(root, "updateScale", new Vector3f(1F, 1F, 1F));
    }

    /**
     * Matrix3f takes its arguments column by column, so local X maps to right, Y to facing and Z
     * to up. setFromNormalized needs orthonormal columns, which hold when facing is a horizontal
     * unit vector.
     */
    private static Quaternionf wallBasis(Vec3 facing) {
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 right = facing.cross(up).normalize();
        Matrix3f matrix = new Matrix3f(
            (float) right.x, (float) right.y, (float) right.z,
            (float) facing.x, (float) facing.y, (float) facing.z,
            (float) up.x, (float) up.y, (float) up.z
        );
        return new Quaternionf().setFromNormalized(matrix);
    }
}
