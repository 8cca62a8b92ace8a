/*
 * Poses the Hacker model each frame. It clears earlier rotations, aims the head, and holds both
 * arms forward. While the computer is in use it adds an alternating typing motion; otherwise it
 * swings the legs with walking speed.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Applies the Hacker's head, arm and leg pose to the model root.
 */
final class HackerPose {
    private HackerPose() {
    }

    static void apply(
            final ModelPart root,
            final Hacker entity,
            final float limbSwing,
            final float limbSwingAmount,
            final float ageInTicks,
            final float netHeadYaw,
            final float headPitch) {
        root.getAllParts().forEach(ModelPart::resetPose);
        final ModelPart head = root.getChild("head");
        head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD;

        float rightOffset = 0.0F;
        float leftOffset = 0.0F;
        if (entity.isUsingComputer()) {
            final float cycle = entity.computerAnimationTime(ageInTicks);
            rightOffset = tap(cycle, true);
            leftOffset = tap(cycle, false);
        }
        final ModelPart rightArm = root.getChild("right_arm");
        final ModelPart leftArm = root.getChild("left_arm");
        rightArm.xRot = (-60.0F - rightOffset) * Mth.DEG_TO_RAD;
        rightArm.yRot = 7.5F * Mth.DEG_TO_RAD;
        leftArm.xRot = (-60.0F - leftOffset) * Mth.DEG_TO_RAD;
        leftArm.yRot = -7.5F * Mth.DEG_TO_RAD;

        // Legs swing up to 25 degrees, opposite each other, and reach full amplitude once
        // limbSwingAmount is 1/3 or more. During computer use they stay at rest.
        if (!entity.isUsingComputer() && limbSwingAmount > 0.01F) {
            final float amount = 25.0F * Mth.cos(limbSwing * 0.6662F) * Mth.clamp(limbSwingAmount * 3.0F, 0.0F, 1.0F);
            root.getChild("right_leg").xRot = amount * Mth.DEG_TO_RAD;
            root.getChild("left_leg").xRot = -amount * Mth.DEG_TO_RAD;
        }
    }

    /**
     * Returns a triangle wave with period 0.5 that peaks at 12.5 degrees. The right arm lags by
     * 0.25, so at cycle 0.25 the left arm is at 12.5 and the right at 0, and at cycle 0.5 the
     * reverse. A negative cycle gives no lift.
     */
    private static float tap(final float cycle, final boolean right) {
        if (cycle < 0.0F) {
            return 0.0F;
        }
        final float phase = cycle - (right ? 0.25F : 0.0F);
        if (phase < 0.0F) {
            return 0.0F;
        }
        final float local = phase % 0.5F;
        return local < 0.25F ? 12.5F * local * 4.0F : 12.5F * (0.5F - local) * 4.0F;
    }
}
