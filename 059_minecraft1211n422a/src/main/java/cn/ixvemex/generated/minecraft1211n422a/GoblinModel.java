/*
 * Animates and draws a goblin entity model from a baked part tree whose rest poses are captured
 * once at construction. Each frame setupAnim reloads those poses, then layers a walk cycle, head
 * look, idle body sway and shape-specific tweaks, followed by held-item, skill and attack-swing
 * poses, so later steps override or add to earlier ones. Armor children start hidden so the
 * whole-tree render skips them, and renderArmorPart draws one piece at a time. translateToHand
 * places held items at the current arm transform.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;

public final class GoblinModel extends EntityModel<Goblin> implements ArmedModel {
    /**
     * Converts degrees to radians, since the head yaw and pitch arguments arrive in degrees.
     */
    private static final float DEG = (float)Math.PI / 180.0F;

    public final ModelPart root;
    public final ModelPart head;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    /**
     * Armor pieces are children of head, body and legs, so they inherit those parts' animated
     * transforms.
     */
    public final ModelPart helmet;
    public final ModelPart helmetRim;
    public final ModelPart chestPlate;
    public final ModelPart bellyPlate;
    public final ModelPart rightLeggings;
    public final ModelPart leftLeggings;
    public final ModelPart rightBoot;
    public final ModelPart leftBoot;

    /**
     * Rest poses are reloaded every frame because several steps below use += and would otherwise
     * accumulate across frames.
     */
    private final PartPose headPose;
    private final PartPose bodyPose;
    private final PartPose rightArmPose;
    private final PartPose leftArmPose;
    private final PartPose rightLegPose;
    private final PartPose leftLegPose;

    /**
     * The part tree must contain every named child looked up here.
     */
    public GoblinModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
        this.helmet = head.getChild("helmet");
        this.helmetRim = head.getChild("helmet_rim");
        this.chestPlate = body.getChild("chest_plate");
        this.bellyPlate = body.getChild("belly_plate");
        this.rightLeggings = rightLeg.getChild("right_leggings");
        this.leftLeggings = leftLeg.getChild("left_leggings");
        this.rightBoot = rightLeg.getChild("right_boot");
        this.leftBoot = leftLeg.getChild("left_boot");
        // Poses must be stored before any animation touches the parts, or the captured rest pose
        // would be wrong.
        this.headPose = head.storePose();
        this.bodyPose = body.storePose();
        this.rightArmPose = rightArm.storePose();
        this.leftArmPose = leftArm.storePose();
        this.rightLegPose = rightLeg.storePose();
        this.leftLegPose = leftLeg.storePose();
        this.setArmorVisible(false);
    }

    private void setArmorVisible(boolean visible) {
        this.helmet.visible = visible;
        this.helmetRim.visible = visible;
        this.chestPlate.visible = visible;
        this.bellyPlate.visible = visible;
        this.rightLeggings.visible = visible;
        this.leftLeggings.visible = visible;
        this.rightBoot.visible = visible;
        this.leftBoot.visible = visible;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, int color) {
        this.root.render(poseStack, consumer, packedLight, packedOverlay, color);
    }

    @Override
    public void translateToHand(HumanoidArm arm, PoseStack poseStack) {
        // Applies root then arm transforms, then nudges one pixel (1/16 block) outward on the
        // arm's side, vertically -3/16 if the head rest y exceeds 5 else +1/16, and 1/32 along z.
        ModelPart handArm = arm == HumanoidArm.RIGHT ? this.rightArm : this.leftArm;
        this.root.translateAndRotate(poseStack);
        handArm.translateAndRotate(poseStack);
        poseStack.translate(arm == HumanoidArm.RIGHT ? 0.0625D : -0.0625D, (this.headPose.y > 5.0F ? -3.0D : 1.0D) / 16.0D, -0.03125D);
    }

    @Override
    public void setupAnim(Goblin entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        this.head.loadPose(this.headPose);
        this.body.loadPose(this.bodyPose);
        this.rightArm.loadPose(this.rightArmPose);
        this.leftArm.loadPose(this.leftArmPose);
        this.rightLeg.loadPose(this.rightLegPose);
        this.leftLeg.loadPose(this.leftLegPose);

        // Legs swing in opposition and each arm counters its leg at 70%; with limbSwing 0 and
        // limbSwingAmount 1, step is 1.3, right leg 1.3 rad, right arm -0.91 rad, and a standing
        // goblin (amount 0) gets 0.
        float step = Mth.cos(limbSwing * 0.7F) * 1.3F * limbSwingAmount;
        this.rightLeg.xRot = step;
        this.leftLeg.xRot = -step;
        this.rightArm.xRot = -step * 0.7F;
        this.leftArm.xRot = step * 0.7F;
        // Small fixed outward splay, mirrored per side.
        this.rightArm.zRot = 0.06F;
        this.leftArm.zRot = -0.06F;

        this.head.yRot = netHeadYaw * DEG;
        this.head.xRot = headPitch * DEG;
        // Idle sway keeps the body pitched between 0.03 and 0.07 rad.
        this.body.xRot = 0.05F + Mth.sin(ageInTicks * 0.12F) * 0.02F;
        if (entity.variant().shape() == GoblinShape.CHIEF) {
            this.body.xRot += 0.10F;
            this.head.xRot += 0.08F;
        } else if (entity.variant().shape() == GoblinShape.YOUNG) {
            this.head.zRot = Mth.sin(ageInTicks * 0.22F) * 0.08F;
        }

        // Order matters: the held pose reads the walk-swung arm xRot, skill poses overwrite arms,
        // and the swing builds on the result.
        applyHeldPose(entity, ageInTicks);
        applySkillPose(entity, ageInTicks);
        applyAttackSwing(entity);
    }

    private void applyHeldPose(Goblin entity, float ageInTicks) {
        ItemStack main = entity.getMainHandItem();
        ItemStack off = entity.getOffhandItem();
        boolean bow = main.getItem() instanceof BowItem;
        boolean rightHanded = entity.getMainArm() == HumanoidArm.RIGHT;
        ModelPart mainArm = rightHanded ? this.rightArm : this.leftArm;
        ModelPart offArm = rightHanded ? this.leftArm : this.rightArm;
        // Mirrors yaw and roll offsets for left-handed goblins.
        float sign = rightHanded ? 1.0F : -1.0F;
        if (bow && entity.isUsingItem()) {
            mainArm.yRot = -0.10F * sign + this.head.yRot;
            offArm.yRot = 0.50F * sign + this.head.yRot;
            // -π/2 lifts both arms level, then the head pitch and yaw are added so the bow follows
            // the gaze.
            mainArm.xRot = -1.5707964F + this.head.xRot;
            offArm.xRot = -1.5707964F + this.head.xRot;
            mainArm.zRot = 0.0F;
            offArm.zRot = 0.0F;
        } else {
            // Walk swing is captured before overwriting, then damped to 55% on the main arm and
            // 45% on the offhand.
            float mainSwing = mainArm.xRot;
            float offSwing = offArm.xRot;
            boolean fighting = entity.isAggressive();
            // Breathing of ±0.025 rad, applied in opposite phase to the two arms.
            float breathe = Mth.sin(ageInTicks * 0.09F) * 0.025F;
            if (!main.isEmpty()) {
                // For an aggressive goblin holding a non-bow item with mainSwing 0.4 and breathe
                // 0, xRot is -0.52 + 0.22 = -0.30; an empty hand keeps the plain walk swing.
                mainArm.xRot = (bow ? -0.10F : fighting ? -0.52F : -0.14F) + mainSwing * 0.55F + breathe;
                mainArm.yRot = -0.03F * sign;
                mainArm.zRot = 0.09F * sign;
            }
            if (!off.isEmpty()) {
                offArm.xRot = (fighting ? -0.65F : -0.16F) + offSwing * 0.45F - breathe;
                offArm.yRot = 0.06F * sign;
                offArm.zRot = -0.13F * sign;
            }
            // Casting overrides both arms regardless of handedness, after the held-item pose.
            if (entity.variant() == GoblinVariant.SHAMAN && entity.isCasting()) {
                float wave = Mth.sin(ageInTicks * 0.35F);
                this.rightArm.xRot = -1.25F + wave * 0.12F;
                this.leftArm.xRot = -1.15F - wave * 0.10F;
                this.rightArm.zRot = 0.18F;
                this.leftArm.zRot = -0.18F;
            }
        }
    }

    private void applySkillPose(Goblin entity, float ageInTicks) {
        // The animation id picks a full-body pose; ids without a case leave earlier poses
        // untouched.
        int ticks = entity.animationTicks();
        switch (entity.animation()) {
            case 1 -> {
                // Progress is 0 at 40 or more ticks and 1 at 0 ticks; burst peaks at 1 when ticks
                // is 20 and is near 0 at both ends.
                float progress = 1.0F - Math.min(1.0F, ticks / 40.0F);
                float burst = Mth.sin(progress * (float)Math.PI);
                this.head.xRot = -0.18F - burst * 0.22F;
                this.head.zRot = 0.0F;
                this.body.xRot = -0.12F - burst * 0.10F;
                this.rightArm.xRot = -2.15F;
                this.leftArm.xRot = -2.15F;
                this.rightArm.zRot = 0.95F + burst * 0.20F;
                this.leftArm.zRot = -0.95F - burst * 0.20F;
                this.rightArm.yRot = 0.0F;
                this.leftArm.yRot = 0.0F;
            }
            case 2 -> {
                // Fixed pose with no timing: both arms high, both legs forward, head and body
                // tilted back.
                this.rightArm.xRot = -2.45F;
                this.leftArm.xRot = -2.45F;
                this.rightArm.zRot = 0.45F;
                this.leftArm.zRot = -0.45F;
                this.rightLeg.xRot = 0.85F;
                this.leftLeg.xRot = 0.85F;
                this.body.xRot = -0.22F;
                this.head.xRot = -0.25F;
            }
            case 3 -> {
                // Fixed pose: both arms at +1.05 rad, body and head pitched the opposite way from
                // case 2, legs split.
                this.rightArm.xRot = 1.05F;
                this.leftArm.xRot = 1.05F;
                this.rightArm.zRot = 0.22F;
                this.leftArm.zRot = -0.22F;
                this.body.xRot = 0.38F;
                this.head.xRot = 0.30F;
                this.rightLeg.xRot = -0.28F;
                this.leftLeg.xRot = 0.28F;
            }
            case 4 -> {
                // Over 80 ticks the tremble speeds up and grows: at progress 0 frequency 1.2 and
                // amplitude 0.03, at progress 1 frequency 2.8 and amplitude 0.08.
                float progress = 1.0F - Math.min(1.0F, ticks / 80.0F);
                float tremble = Mth.sin(ageInTicks * (1.2F + progress * 1.6F)) * (0.03F + progress * 0.05F);
                boolean right = entity.getMainArm() == HumanoidArm.RIGHT;
                ModelPart weapon = right ? this.rightArm : this.leftArm;
                ModelPart support = right ? this.leftArm : this.rightArm;
                float sign = right ? 1.0F : -1.0F;
                weapon.xRot = -2.55F + tremble;
                weapon.zRot = (0.30F + tremble * 0.5F) * sign;
                weapon.yRot = -0.25F * sign;
                support.xRot = -0.55F;
                support.zRot = -0.45F * sign;
                this.body.xRot = -0.10F - progress * 0.08F;
                this.head.xRot = -0.18F;
            }
            default -> {
            }
        }
    }

    /**
     * Keyframe times as fractions of attackTime; must be ascending and match the value array
     * length.
     */
    private static final float[] SWING_TIMES = {0.0F, 0.30F, 0.46F, 1.0F};

    private void applyAttackSwing(Goblin entity) {
        // Swings only while attackTime is positive and no skill, cast or item use is active, so
        // those poses are not disturbed.
        if (this.attackTime <= 0.0F || entity.animation() != 0 || entity.isCasting() || entity.isUsingItem()) return;
        boolean right = entity.getMainArm() == HumanoidArm.RIGHT;
        ModelPart arm = right ? this.rightArm : this.leftArm;
        ModelPart offArm = right ? this.leftArm : this.rightArm;
        float sign = right ? 1.0F : -1.0F;
        float f = this.attackTime;
        float lift = entity.variant().shape() == GoblinShape.CHIEF ? 1.55F : 1.35F;
        // Keys run rest, raised by lift, down to 82% of rest, back to rest; with rest -0.3 and
        // lift 1.35, raised is -1.65 and down is -0.246.
        float rest = arm.xRot;
        float raised = rest - lift;
        float down = rest * 0.82F;
        float swing = keyframe(f, SWING_TIMES, new float[]{rest, raised, down, rest});
        // Bell curve that is 0 at both ends and 1 at mid-swing, scaling the twist added to the
        // offhand, body and head.
        float raise = Mth.sin(f * (float)Math.PI);
        arm.xRot = swing;
        arm.zRot += -0.28F * raise * sign;
        arm.yRot += -0.10F * raise * sign;
        offArm.xRot += 0.32F * raise;
        offArm.zRot += 0.18F * raise * sign;
        this.body.yRot += -0.16F * raise * sign;
        this.body.xRot += 0.10F * raise;
        this.head.xRot += 0.08F * raise;
    }

    /**
     * Finds the first segment whose end time is at least progress and smoothsteps within it;
     * progress 0.38 with SWING_TIMES gives t 0.5, landing midway between the second and third
     * values. Progress past the last time returns the last value.
     */
    private static float keyframe(float progress, float[] times, float[] values) {
        for (int i = 1; i < times.length; i++) {
            if (progress <= times[i]) {
                float t = (progress - times[i - 1]) / (times[i] - times[i - 1]);
                t = t * t * (3.0F - 2.0F * t);
                return values[i - 1] + (values[i] - values[i - 1]) * t;
            }
        }
        return values[values.length - 1];
    }

    /**
     * Draws one armor piece in its parent's current transform; push and pop leave the stack
     * unchanged, and visibility is reset so the whole-tree render keeps skipping the piece.
     */
    void renderArmorPart(ModelPart parent, ModelPart piece, PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        parent.translateAndRotate(poseStack);
        piece.visible = true;
        piece.render(poseStack, consumer, packedLight, packedOverlay);
        piece.visible = false;
        poseStack.popPose();
    }
}
