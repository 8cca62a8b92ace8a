/*
 * Computes where each named logical bone of a Xi Gundam entity sits, in scaled model space, for
 * the current tick. Both JSON resources are loaded once when the class initialises. If either load
 * fails, RIG is null or BINDINGS is empty, and sample then returns an empty map. For each bone,
 * sample blends the stand, jump, flight and boost angles by the entity's movement state, then adds
 * walk-cycle and action offsets. It then chains the rotation onto the parent's matrix around a
 * pivot from the variant's bind pose. This works only because loadRig rejects any bone listed
 * before its parent.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import cn.ixvemex.generated.gshifthudhud.entity.PenelopeEntity;
import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.slf4j.Logger;

public final class GundamHitboxRig {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String RESOURCE = "/assets/g_shift_hud_hud/models/entity/xi_rig.json";
    private static final String BINDINGS_RESOURCE = "/assets/g_shift_hud_hud/models/entity/gundam_hitbox_bindings.json";
    private static final Rig RIG = loadRig();
    private static final Map<String, BindPose> BINDINGS = loadBindings();

    private GundamHitboxRig() {}

    public static Map<String, Vec3> sample(XiGundamEntity entity) {
        Map<String, Vec3> result = new LinkedHashMap<>();
        // The rig failed to load, so there is nothing to sample.
        if (RIG == null || RIG.bones == null) return result;
        BindPose bind = BINDINGS.get(bindingKey(entity));
        // A non-positive bind height is rejected here because the scale below divides by it.
        if (bind == null || bind.nodes == null || bind.modelHeight <= 0.0F) return result;
        // Each state becomes a 0 or 1 weight for the lerps; jump counts only on the ground with
        // maneuver 1.
        float flight = entity.isFlying() ? 1.0F : 0.0F;
        float boost = entity.isBoosting() ? 1.0F : 0.0F;
        float jump = !entity.isFlying() && entity.getManeuver() == 1 ? 1.0F : 0.0F;
        float walk = walkingAmount(entity);
        // The cycle advances 0.32 rad per tick, so one full stride takes about 19.6 ticks.
        float phase = entity.tickCount * 0.32F;
        // Converts bind-pose units to target units; for example, a target height of 4 and a model
        // height of 32 give 0.125.
        float scale = RIG.targetHeight / bind.modelHeight;
        Map<String, Matrix4f> matrices = new LinkedHashMap<>();
        for (Bone bone : RIG.bones) {
            float[] rotation = rotation(bone, flight, boost, jump);
            // Right-side bones run half a cycle behind, so left and right limbs swing in
            // opposition.
            float sidePhase = bone.name.endsWith("_r") ? Mth.PI : 0.0F;
            float stride = Mth.sin(phase + sidePhase) * walk;
            // The knee bends only while the cosine is positive, which is half of each side's
            // cycle.
            float knee = Math.max(0.0F, Mth.cos(phase + sidePhase)) * walk;
            if (bone.name.startsWith("thigh_")) rotation[0] -= 15.0F * stride;
            if (bone.name.startsWith("shin_")) rotation[0] += 26.0F * knee;
            // The foot cancels the thigh's swing and the shin's bend so it stays roughly level;
            // with walk 1 and sine 1, the thigh gets -15 and the foot +15.
            if (bone.name.startsWith("foot_")) rotation[0] += 15.0F * stride - 26.0F * knee;
            if (bone.name.startsWith("arm_")) rotation[1] += (bone.name.endsWith("_l") ? 1.0F : -1.0F) * 4.0F * stride;
            applyActionPose(entity, bone.name, rotation);
            // A root bone, or a bone whose parent was skipped for a missing bind node, starts from
            // the identity matrix.
            Matrix4f parent = matrices.get(bone.parent);
            // Copying the parent's matrix keeps this bone's rotation from leaking into its
            // siblings.
            Matrix4f matrix = parent == null ? new Matrix4f() : new Matrix4f(parent);
            BindNode node = bind.nodes.get(bone.name);
            // The bone is left out of the result, and this warning repeats on every sample call.
            if (node == null || node.pivot == null || node.pivot.length != 3) {
                LOGGER.warn("[机体碰撞箱] {} 缺少逻辑骨骼 {} 的绑定节点", bindingKey(entity), bone.name);
                continue;
            }
            float[] pivot = node.pivot;
            // Rotates about the pivot: move it to the origin, apply X, then Y, then Z, and move it
            // back.
            matrix.translate(pivot[0], pivot[1], pivot[2])
                    .rotateZ(rotation[2] * Mth.DEG_TO_RAD)
                    .rotateY(rotation[1] * Mth.DEG_TO_RAD)
                    .rotateX(rotation[0] * Mth.DEG_TO_RAD)
                    .translate(-pivot[0], -pivot[1], -pivot[2]);
            matrices.put(bone.name, matrix);
            // The bone's own rotation leaves its pivot fixed, so only its ancestors move this
            // point.
            Vector3f point = matrix.transformPosition(new Vector3f(pivot[0], pivot[1], pivot[2]));
            result.put(bone.name, new Vec3(point.x * scale, point.y * scale, point.z * scale));
        }
        return result;
    }

    /**
     * Blends stand with jump, and flight with boost, then blends the grounded and airborne results
     * by the smoothed flight progress; indices 0 to 2 are the X, Y and Z degrees.
     */
    private static float[] rotation(Bone bone, float flight, float boost, float jump) {
        // Because sample passes flight as exactly 0 or 1, every phase gives 0 or 1 here; the
        // staggered offsets matter only for values in between.
        float progress = phaseProgress(flight, bone.phase);
        float[] result = new float[3];
        for (int axis = 0; axis < 3; axis++) {
            float grounded = Mth.lerp(jump, bone.stand[axis], bone.jump[axis]);
            float airborne = Mth.lerp(boost, bone.flight[axis], bone.boost[axis]);
            result[axis] = Mth.lerp(progress, grounded, airborne);
        }
        return result;
    }

    /**
     * Blocking wins over melee, and melee wins over aiming, because each of the first two returns
     * early.
     */
    private static void applyActionPose(XiGundamEntity entity, String name, float[] rotation) {
        boolean left = name.endsWith("_l");
        // Left bones use -1, so the roll offsets mirror across the body.
        float side = left ? -1.0F : 1.0F;
        if (entity.isBlocking() && (name.startsWith("arm_") || name.startsWith("forearm_"))) {
            rotation[0] -= name.startsWith("arm_") ? 54.0F : 32.0F;
            rotation[2] += side * (name.startsWith("arm_") ? 24.0F : 16.0F);
            return;
        }
        if (entity.isMeleeAttacking() && (name.startsWith("arm_") || name.startsWith("forearm_"))) {
            float progress = entity.meleeProgress(1.0F);
            float swing = Mth.sin(progress * Mth.PI);
            // The right arm always swings, but the left arm joins only for progress between 0.30
            // and 0.75 outside the sky animation.
            if (!left || (!entity.isMeleeSkyAnimation() && progress >= 0.30F && progress <= 0.75F)) {
                // The swing peaks at progress 0.5 with a value of 1, giving -10 degrees on X and
                // side times 58 degrees on Z; at 0 it gives -64 and side times 20.
                rotation[0] += -64.0F + 54.0F * swing;
                rotation[2] += side * (20.0F + 38.0F * swing);
            }
            return;
        }
        // The condition is not-left, so bones without an _l suffix take the aiming pose.
        if (!left && (entity.isRifleAiming() || entity.isFullBursting())
                && (name.startsWith("arm_") || name.startsWith("forearm_"))) {
            rotation[0] -= name.startsWith("arm_") ? 58.0F : 22.0F;
            rotation[2] += 12.0F;
        }
    }

    private static float walkingAmount(XiGundamEntity entity) {
        // Returns 0 while flying, during any maneuver, or off the ground.
        if (entity.isFlying() || entity.getManeuver() != 0 || !entity.onGround()) return 0.0F;
        Vec3 movement = entity.getDeltaMovement();
        // Speed is normalised by 1.60 and clamped, so a horizontal speed of 0.4 gives 0.25 and any
        // speed of 1.6 or more gives 1.
        return (float) Mth.clamp(movement.horizontalDistance() / Math.max(0.01D, 1.60D), 0.0D, 1.0D);
    }

    private static float phaseProgress(float flight, String phase) {
        // A missing phase falls back to the body timing, which is plain flight.
        float raw = switch (phase == null ? "body" : phase) {
            case "wings" -> flight / 0.70F;
            case "arms" -> (flight - 0.15F) / 0.75F;
            case "legs" -> (flight - 0.30F) / 0.70F;
            default -> flight;
        };
        float value = Mth.clamp(raw, 0.0F, 1.0F);
        // smoothstep 缓动
        return value * value * (3.0F - 2.0F * value);
    }

    private static String bindingKey(XiGundamEntity entity) {
        // A Penelope entity picks one of two bind poses from isOdysseus; every other entity uses
        // xi.
        if (entity instanceof PenelopeEntity penelope) return penelope.isOdysseus() ? "odysseus" : "penelope";
        return "xi";
    }

    private static Rig loadRig() {
        try (InputStream stream = GundamHitboxRig.class.getResourceAsStream(RESOURCE)) {
            if (stream == null) throw new IllegalStateException("找不到 " + RESOURCE);
            Rig rig = new Gson().fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), Rig.class);
            // Any exception, including these validation ones, is caught below and turns into a
            // null rig.
            if (rig == null || rig.modelHeight <= 0.0F || rig.targetHeight <= 0.0F || rig.bones == null) {
                throw new IllegalArgumentException("骨骼配置缺少必要字段");
            }
            // Tracks the names seen so far, so a parent has to appear earlier in the array;
            // duplicate names are not rejected.
            Map<String, Bone> ordered = new LinkedHashMap<>();
            for (Bone bone : rig.bones) {
                if (bone == null || bone.name == null || bone.pivot == null || bone.pivot.length != 3
                        || bone.stand == null || bone.stand.length != 3
                        || bone.jump == null || bone.jump.length != 3
                        || bone.flight == null || bone.flight.length != 3
                        || bone.boost == null || bone.boost.length != 3
                        || (bone.parent != null && !ordered.containsKey(bone.parent))) {
                    throw new IllegalArgumentException("骨骼节点无效：" + (bone == null ? "null" : bone.name));
                }
                ordered.put(bone.name, bone);
            }
            // Returns the original array order, the same order sample relies on for parents.
            return rig;
        } catch (Exception exception) {
            LOGGER.error("[机体碰撞箱] 无法载入骨骼节点配置", exception);
            return null;
        }
    }

    private static Map<String, BindPose> loadBindings() {
        try (InputStream stream = GundamHitboxRig.class.getResourceAsStream(BINDINGS_RESOURCE)) {
            if (stream == null) throw new IllegalStateException("找不到 " + BINDINGS_RESOURCE);
            Type type = new TypeToken<Map<String, BindPose>>() {}.getType();
            Map<String, BindPose> bindings = new Gson().fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), type);
            // All three variant keys must exist with a positive height; extra keys are allowed,
            // and single nodes are checked later in sample.
            for (String key : new String[] {"xi", "penelope", "odysseus"}) {
                BindPose pose = bindings == null ? null : bindings.get(key);
                if (pose == null || pose.modelHeight <= 0.0F || pose.nodes == null)
                    throw new IllegalArgumentException("缺少绑定姿态：" + key);
            }
            return bindings;
        } catch (Exception exception) {
            LOGGER.error("[机体碰撞箱] 无法载入 GLB 骨骼绑定表", exception);
            // An empty map makes every lookup miss, so sample returns nothing.
            return Map.of();
        }
    }

    /**
     * Gson fills these fields by reflection from the rig JSON.
     */
    private static final class Rig {
        float modelHeight;
        float targetHeight;
        Bone[] bones;
    }

    private static final class BindPose {
        float modelHeight;
        Map<String, BindNode> nodes;
    }

    private static final class BindNode {
        String source;
        float[] pivot;
    }

    /**
     * The pose arrays each hold three angles in degrees, and phase selects the flight timing
     * group.
     */
    private static final class Bone {
        String name;
        String parent;
        float[] pivot;
        float[] stand;
        float[] jump;
        float[] flight;
        float[] boost;
        String phase;
    }
}
