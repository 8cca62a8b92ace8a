/*
 * Poses a humanoid model for each call and builds single-face texture boxes for it. apply first
 * sets each non-null part back to a fixed rest position or rotation, then adds walking leg swing
 * and head look. While the entity reports a non-negative cast time, apply layers a raise of the
 * left arm, a lift and forward move of the staff, and a spin of group2 on top. face is used when
 * the model is built: it shifts the requested texture coordinates so that the one face a box emits
 * samples its texture starting at (texU, texV).
 */
package cn.ixvemex.generated.netherarmy;

import java.util.EnumSet;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

final class HeadDominatorPose {
    /**
     * Leg swing amplitude in radians, scaled by limbSwingAmount, so a standing entity with amount
     * 0 keeps its legs straight.
     */
    private static final float WALK_AMPLITUDE = 0.43633232F;
    /**
     * Rest pitch of the left arm; the cast raise subtracts CAST_ARM_ANGLE from it, so at full cast
     * factor the pitch doubles to about -1.745.
     */
    private static final float BASE_LEFT_ARM_ANGLE = -0.87266463F;
    private static final float CAST_ARM_ANGLE = 0.87266463F;
    /**
     * Applied to group2.yRot as radians and scaled by castFactor, so the spin eases out as the
     * cast factor drops to 0.
     */
    private static final float CAST_SPIN_ANGLE = 25.132742F;
    /**
     * Staff offsets in model units at full cast factor; they are subtracted from the staff's rest
     * y and z and shrink back to nothing as castFactor falls.
     */
    private static final float CAST_STAFF_LIFT = 8.75F;
    private static final float CAST_STAFF_FORWARD = 2.0F;

    private HeadDominatorPose() {
    }

    /**
     * The entity must not be null, since castAnimationTime is called on it unconditionally; any
     * ModelPart may be null and is then skipped. headPitch and netHeadYaw arrive in degrees.
     */
    static void apply(
            ModelPart body,
            ModelPart head,
            ModelPart rightLeg,
            ModelPart leftLeg,
            ModelPart rightArm,
            ModelPart leftArm,
            ModelPart staff,
            ModelPart group2,
            HeadDominator entity,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        // The cosine keeps the value within plus or minus WALK_AMPLITUDE times limbSwingAmount;
        // the right leg takes it and the left leg its negative, so the legs move in opposite
        // phase.
        float swing = Mth.cos(limbSwing * 0.6662F) * WALK_AMPLITUDE * limbSwingAmount;

        // Absolute positions are set on every call because the cast block below adjusts with -=;
        // without this reset the offsets would pile up from one call to the next.
        if (body != null) body.setPos(0.0F, 12.0F, 0.0F);
        if (head != null) {
            head.setPos(0.0F, 0.0F, 0.0F);
            // Degrees to radians: for example, a headPitch of 30 gives about 0.524.
            head.xRot = headPitch * ((float) Math.PI / 180.0F);
            head.yRot = netHeadYaw * ((float) Math.PI / 180.0F);
            head.zRot = 0.0F;
        }
        if (rightLeg != null) {
            rightLeg.setPos(1.9F, 12.0F, 0.0F);
            rightLeg.xRot = swing;
        }
        if (leftLeg != null) {
            leftLeg.setPos(-1.9F, 12.0F, 0.0F);
            leftLeg.xRot = -swing;
        }
        if (rightArm != null) {
            rightArm.setPos(5.0F, 2.0F, 0.0F);
            rightArm.xRot = 0.0F;
        }
        if (leftArm != null) {
            leftArm.setPos(-5.0F, 2.0F, 0.0F);
            leftArm.xRot = BASE_LEFT_ARM_ANGLE;
        }
        if (staff != null) staff.setPos(-5.0F, 24.0F, -8.0F);
        // group2 rotation is zeroed for the same reason, since the cast spin is subtracted from it
        // below.
        if (group2 != null) group2.yRot = 0.0F;

        // A negative castTime means no cast is in progress, and the whole cast block is skipped.
        float castTime = entity.castAnimationTime(ageInTicks);
        if (castTime >= 0.0F) {
            // Ramps up over the first unit of cast time, then falls off four times as fast.
            float castFactor = castTime <= 1.0F ? castTime : 1.0F - (castTime - 1.0F) * 4.0F;
            // Worked values: castTime 0.5 gives 0.5, 1.1 gives 0.6 and 1.25 gives 0. Anything past
            // 1.25 goes negative and is ignored here, so the pose sits at rest.
            if (castFactor > 0.0F) {
                if (leftArm != null) leftArm.xRot -= castFactor * CAST_ARM_ANGLE;
                if (staff != null) {
                    staff.y -= castFactor * CAST_STAFF_LIFT;
                    staff.z -= castFactor * CAST_STAFF_FORWARD;
                }
                if (group2 != null) group2.yRot -= castFactor * CAST_SPIN_ANGLE;
            }
        }
    }

    static void face(
            CubeListBuilder builder,
            Direction direction,
            float texU,
            float texV,
            float x,
            float y,
            float z,
            float sizeX,
            float sizeY,
            float sizeZ
    ) {
        // Sizes are truncated to int for the texture offset maths, so a size of 2.5 counts as 2
        // here, while addBox still gets the exact floats.
        int w = (int) sizeX;
        int h = (int) sizeY;
        int d = (int) sizeZ;
        int u;
        int v;
        // Each case subtracts the offset at which that face lies inside a box's texture layout, so
        // the chosen face's region begins at (texU, texV). Example: EAST with texU 20, texV 10 and
        // size 4x6x2 gives u = 20 - 2 - 4 = 14 and v = 10 - 2 = 8.
        switch (direction) {
            case WEST -> {
                u = (int) texU;
                v = (int) (texV - d);
            }
            case NORTH -> {
                u = (int) (texU - d);
                v = (int) (texV - d);
            }
            case EAST -> {
                u = (int) (texU - d - w);
                v = (int) (texV - d);
            }
            case SOUTH -> {
                u = (int) (texU - d - w - d);
                v = (int) (texV - d);
            }
            case UP -> {
                u = (int) (texU - d);
                v = (int) texV;
            }
            // The one direction not listed above, DOWN, shares EAST's u offset but keeps v at
            // texV.
            default -> {
                u = (int) (texU - d - w);
                v = (int) texV;
            }
        }
        // EnumSet.of(direction) makes addBox emit only this face of the box.
        builder.texOffs(u, v).addBox(
                x,
                y,
                z,
                sizeX,
                sizeY,
                sizeZ,
                EnumSet.of(direction)
        );
    }
}
