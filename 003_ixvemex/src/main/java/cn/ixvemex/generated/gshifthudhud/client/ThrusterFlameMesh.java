/*
 * Draws a loaded OBJ flame at four nozzle points on a mech rig, aimed and stretched according to
 * whichever movement blend on the entity is strongest. The static get loads the OBJ once, and
 * invalidate resets the cache. Each draw interpolates the entity's blend values into a direction,
 * a strength and a boost flag. It derives a shared radius and length with small time-based
 * wobbles, then for each nozzle maps the anchor through its bone matrix, rotates toward the chosen
 * direction and scales the mesh.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.model.geometry.StandaloneGeometryBakingContext;
import net.neoforged.neoforge.client.model.obj.ObjLoader;
import net.neoforged.neoforge.client.model.obj.ObjModel;
import net.neoforged.neoforge.client.model.renderable.CompositeRenderable;

import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * Renders the thruster flame OBJ at each nozzle, pointed away from the
 * strongest current movement blend and stretched by its strength.
 */
public final class ThrusterFlameMesh {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud",
                    "models/entity/xi_thruster_flame.obj");

    /** Nozzle anchors in bone-local model units. */
    private static final Nozzle[] NOZZLES = {
            new Nozzle("torso", 72F, 720F, -180F, 1.00F),
            new Nozzle("torso", -72F, 720F, -180F, 1.00F),
            new Nozzle("shin_l", 118F, 285F, -118F, 0.82F),
            new Nozzle("shin_r", -118F, 285F, -118F, 0.82F)
    };
    /**
     * Null until a successful load; together with attempted this means a failed load is logged
     * once and not retried until invalidate.
     */
    private static CompositeRenderable model;
    private static boolean attempted;

    /** Clears the shared flame mesh so it is loaded again on the next draw. */
    public static void invalidate() {
        model = null;
        attempted = false;
    }

    private static CompositeRenderable get() {
        if (model == null && !attempted) {
            attempted = true;
            try {
                ObjModel obj = ObjLoader.INSTANCE.loadModel(new ObjModel.ModelSettings(
                        MODEL, false, false, true, true, null));
                // The OBJ must contain exactly one root group named flame; any other layout is
                // rejected and logged, and no flame is drawn.
                if (!obj.getRootComponentNames().equals(Set.of("flame"))) {
                    throw new IllegalArgumentException("尾焰 OBJ 必须只包含 flame 分组："
                            + obj.getRootComponentNames());
                }
                model = obj.bakeRenderable(StandaloneGeometryBakingContext.INSTANCE);
                LOGGER.info("[柯西高达] 已载入用户 pq 喷气 OBJ");
            } catch (Exception exception) {
                LOGGER.error("[柯西高达] 尾焰 OBJ 加载失败", exception);
            }
        }
        return model;
    }

    public static void draw(XiGundamEntity entity, PoseStack stack, MultiBufferSource buffers,
            float partialTick, GundamPose pose, float rigScale) {
        CompositeRenderable flame = get();
        if (flame == null) {
            return;
        }
        FlameState state = state(entity, partialTick);
        // Strengths below 0.025 draw nothing, so idle entities skip the per-nozzle work entirely.
        if (state.strength < 0.025F) {
            return;
        }
        float time = entity.tickCount + partialTick;
        // The pulse swings between 0.88 and 1.0; the entity id shifts its phase, so two entities
        // do not flicker in step.
        float pulse = 0.94F + 0.06F * Mth.sin(time * 1.73F + entity.getId() * 0.41F);
        // Maps strength onto a radius between 0.58 and 1.05; for example, strength 0.5 gives 0.815
        // before the pulse is applied.
        float radial = Mth.lerp(state.strength, 0.58F, 1.05F) * pulse;
        // Length runs from 1.4 up to 8.4 when boosting or 6.4 otherwise, times a wobble between
        // 0.86 and 1.0; at strength 1 while boosting the length is 8.4 times the wobble.
        float length = Mth.lerp(state.strength, 1.4F, state.boost ? 8.4F : 6.4F)
                * (0.93F + 0.07F * Mth.sin(time * 2.31F));
        stack.pushPose();
        // The rig scale is applied outside the nozzle loop, so the bone-space anchors and the
        // flame size are scaled together.
        stack.scale(rigScale, rigScale, rigScale);
        for (int index = 0; index < NOZZLES.length; index++) {
            Nozzle nozzle = NOZZLES[index];
            // Anchors are given in the bone's local units and pass through that bone's current
            // pose matrix, so the flames follow torso and shin movement.
            Vector3f anchor = pose.matrix(nozzle.bone).transformPosition(new Vector3f(nozzle.x,
                    nozzle.y, nozzle.z));
            stack.pushPose();
            stack.translate(anchor.x, anchor.y, anchor.z);
            orient(stack, state.direction);
            // Each nozzle gets its own phase offset of index times 1.7, so the four lengths vary
            // between 0.92 and 1.0 of the shared length at different moments.
            float alternate = 0.96F + 0.04F * Mth.sin(time * 1.91F + index * 1.7F);
            // The y axis takes the length and x and z take the radius. Because the scale comes
            // after the rotation, the stretch runs along the rotated axis.
            stack.scale(radial * nozzle.size, length * alternate, radial * nozzle.size);
            flame.render(stack, buffers, RenderType::entityTranslucentEmissive, 0xF000F0,
                    OverlayTexture.NO_OVERLAY, partialTick, CompositeRenderable.Transforms.EMPTY);
            stack.popPose();
        }
        stack.popPose();
    }

    private static FlameState state(XiGundamEntity entity, float partialTick) {
        float up = Mth.lerp(partialTick, entity.jumpBlendO, entity.jumpBlend);
        float forward = Mth.lerp(partialTick, entity.dashForwardBlendO, entity.dashForwardBlend);
        float backward = Mth.lerp(partialTick, entity.dashBackwardBlendO, entity.dashBackwardBlend);
        float side = Mth.lerp(partialTick, entity.dashSideBlendO, entity.dashSideBlend);
        float boost = Mth.lerp(partialTick, entity.boostBlendO, entity.boostBlend);
        // Boost starts as the baseline with BACK. Each later blend replaces it only if strictly
        // larger, so on a tie the earlier candidate is kept, and any override clears the boost
        // flag.
        float best = boost; Direction direction = Direction.BACK; boolean boosting = boost >= 0.025F;
        if (up > best) { best = up; direction = Direction.DOWN; boosting = false; }
        if (forward > best) { best = forward; direction = Direction.BACK; boosting = false; }
        if (backward > best) { best = backward; direction = Direction.FRONT; boosting = false; }
        // Side blends are signed: the magnitude competes with the others and the sign picks RIGHT
        // for positive and LEFT for negative. For example, side -0.7 against forward 0.5 gives
        // LEFT at strength 0.7.
        if (Math.abs(side) > best) { best = Math.abs(side); direction = side > 0F ? Direction.RIGHT : Direction.LEFT; boosting = false; }
        // The winning blend is clamped to the range 0 to 1, so the lerps in draw never extrapolate
        // past their end values.
        return new FlameState(Mth.clamp(best, 0F, 1F), direction, boosting);
    }

    /**
     * BACK and FRONT are opposite quarter turns about X, LEFT and RIGHT are opposite quarter turns
     * about Z, and DOWN is a half turn about Z.
     */
    private static void orient(PoseStack stack, Direction direction) {
        switch (direction) {
            case DOWN -> stack.mulPose(Axis.ZP.rotationDegrees(180F));
            case BACK -> stack.mulPose(Axis.XP.rotationDegrees(-90F));
            case FRONT -> stack.mulPose(Axis.XP.rotationDegrees(90F));
            case LEFT -> stack.mulPose(Axis.ZP.rotationDegrees(-90F));
            case RIGHT -> stack.mulPose(Axis.ZP.rotationDegrees(90F));
        }
    }

    private enum Direction { DOWN, BACK, FRONT, LEFT, RIGHT }

    private record FlameState(float strength, Direction direction, boolean boost) {}

    /**
     * Position in the named bone's local space, plus a per-nozzle multiplier on the flame radius.
     */
    private record Nozzle(String bone, float x, float y, float z, float size) {}

    private ThrusterFlameMesh() {
    }
}
