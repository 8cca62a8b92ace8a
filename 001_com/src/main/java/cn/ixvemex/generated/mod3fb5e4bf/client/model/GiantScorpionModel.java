/*
 * Builds and animates a scorpion-shaped model. createBodyLayer and addLeg describe a part tree: a
 * body, a head with two jaws, two claw arms with hands and fingers, a four-segment tail ending in
 * a stinger, and eight three-segment legs. The constructor builds that tree, fetches named parts
 * into fields and arrays, and sets their starting rotations. Each frame, m_6973_ reads tick
 * counters from the entity and passes them to animatePose, which prepares every part and then runs
 * exactly one of death, harden, sting or clawSlam, or else blends idle with walk. m_7695_ then
 * hands the root to m_104306_ under MODEL_SCALE.
 */
package cn.ixvemex.generated.mod3fb5e4bf.client.model;

import cn.ixvemex.generated.mod3fb5e4bf.animation.ScorpionAnimationState;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * The type parameter named GiantScorpion is bounded by both LivingEntity and
 * ScorpionAnimationState, so any entity passed to m_6973_ supplies the sting, claw-slam and harden
 * counters as well as the LivingEntity fields read there.
 */
public final class GiantScorpionModel<GiantScorpion extends LivingEntity & ScorpionAnimationState> extends EntityModel<GiantScorpion> {
    /**
     * One factor applied to all three axes in m_7695_; at 1.6, every box comes out 60% larger than
     * the sizes given in createBodyLayer.
     */
    public static final float MODEL_SCALE = 1.6f;

    /**
     * The hips, knees and feet arrays hold the left legs at indices 0 to 3 and the right legs at 4
     * to 7. walk and death compare the index with this value to pick side +1 or -1, and walk also
     * derives each leg's stepping pair from it.
     */
    private static final int LEGS_PER_SIDE = 4;

    /**
     * The angle constants are in degrees and pass through radians before use. Negative ones such
     * as CLAW_PULL_ANGLE and DEATH_HIP_ANGLE reverse the direction of the motion they feed.
     */
    private static final float IDLE_TAIL_ANGLE = 4.0f;
    private static final float CLAW_IDLE_ANGLE = 6.0f;
    private static final float WALK_HIP_ANGLE = 14.0f;
    private static final float WALK_KNEE_ANGLE = 10.0f;
    private static final float WALK_FOOT_ANGLE = 8.0f;
    private static final float WALK_TAIL_ANGLE = 6.0f;
    /**
     * This is not an angle: it is added unconverted to body.f_104201_ in walk, subtracted at full
     * pulse in harden, and added to tail1.f_104201_ in death, so changing it affects all three.
     */
    private static final float BODY_BOB = 0.5f;
    private static final float STING_FIRST_ANGLE = 10.0f;
    private static final float STING_LAST_ANGLE = 25.0f;
    /**
     * Negative, so during the strike each tail segment moves from its positive curl past 0 to -20
     * degrees before the retract brings it back toward 0.
     */
    private static final float STING_STRIKE_ANGLE = -20.0f;
    private static final float CLAW_PULL_ANGLE = -25.0f;
    private static final float CLAW_SWING_ANGLE = 40.0f;
    /**
     * clawSlam uses this value twice: as the 4-degree body pitch at full impact and as the 4-tick
     * delay of clawLArm behind clawRArm. Editing it changes both.
     */
    private static final float CLAW_BODY_PITCH = 4.0f;
    private static final float DEATH_HIP_ANGLE = -30.0f;
    private static final float DEATH_KNEE_ANGLE = 25.0f;
    private static final float DEATH_SINK = 6.0f;
    private static final float DEATH_CLAW_OPEN_ANGLE = 24.0f;
    private static final float DEATH_CLAW_LOOSE_ANGLE = 10.0f;
    private static final float DEATH_ARM_DROP = 20.0f;

    public static final String TEXTURE = "eternity:textures/entity/giant_scorpion.png";

    public final ModelPart root;
    public final ModelPart body;
    public final ModelPart head;
    public final ModelPart jawL;
    public final ModelPart jawR;
    public final ModelPart clawLArm;
    public final ModelPart clawLHand;
    public final ModelPart clawRArm;
    public final ModelPart clawRHand;
    public final ModelPart tail1;
    public final ModelPart tail2;
    public final ModelPart tail3;
    public final ModelPart tail4;
    public final ModelPart stinger;

    public final ModelPart legL1Hip;
    public final ModelPart legL1Knee;
    public final ModelPart legL1Foot;
    public final ModelPart legL2Hip;
    public final ModelPart legL2Knee;
    public final ModelPart legL2Foot;
    public final ModelPart legL3Hip;
    public final ModelPart legL3Knee;
    public final ModelPart legL3Foot;
    public final ModelPart legL4Hip;
    public final ModelPart legL4Knee;
    public final ModelPart legL4Foot;
    public final ModelPart legR1Hip;
    public final ModelPart legR1Knee;
    public final ModelPart legR1Foot;
    public final ModelPart legR2Hip;
    public final ModelPart legR2Knee;
    public final ModelPart legR2Foot;
    public final ModelPart legR3Hip;
    public final ModelPart legR3Knee;
    public final ModelPart legR3Foot;
    public final ModelPart legR4Hip;
    public final ModelPart legR4Knee;
    public final ModelPart legR4Foot;

    /**
     * Filled from root.m_171331_() in the constructor; animatePose walks this array each frame
     * before any motion helper runs.
     */
    private final ModelPart[] allParts;
    /**
     * These are parallel arrays: index i in hips, knees and feet refers to the same leg, so walk
     * and death move a leg's three segments with one side and phase value.
     */
    private final ModelPart[] hips;
    private final ModelPart[] knees;
    private final ModelPart[] feet;
    /**
     * Ordered from the body outward. sting uses the index to grade curl and delay, so reordering
     * changes the wave.
     */
    private final ModelPart[] tail;

    /**
     * openClaws turns these two parts in mirrored directions.
     */
    public final ModelPart clawLMovingFinger;
    public final ModelPart clawRMovingFinger;

    /**
     * Each lookup uses the exact string passed to m_171599_ in createBodyLayer or addLeg and
     * follows the same parent chain. Renaming or re-parenting a part there must be matched here.
     */
    public GiantScorpionModel() {
        root = createBodyLayer().m_171564_();
        body = root.m_171324_("body");
        head = body.m_171324_("head");
        jawL = head.m_171324_("jawL");
        jawR = head.m_171324_("jawR");
        clawLArm = body.m_171324_("clawLArm");
        clawLHand = clawLArm.m_171324_("clawLHand");
        clawRArm = body.m_171324_("clawRArm");
        clawRHand = clawRArm.m_171324_("clawRHand");
        tail1 = body.m_171324_("tail1");
        tail2 = tail1.m_171324_("tail2");
        tail3 = tail2.m_171324_("tail3");
        tail4 = tail3.m_171324_("tail4");
        stinger = tail4.m_171324_("stinger");
        // Holds only tail1 to tail4. stinger stays outside it, so sting bends just the four
        // segments, while death sets stinger separately.
        tail = new ModelPart[] {tail1, tail2, tail3, tail4};

        legL1Hip = body.m_171324_("legL1Hip");
        legL1Knee = legL1Hip.m_171324_("legL1Knee");
        legL1Foot = legL1Knee.m_171324_("legL1Foot");
        legL2Hip = body.m_171324_("legL2Hip");
        legL2Knee = legL2Hip.m_171324_("legL2Knee");
        legL2Foot = legL2Knee.m_171324_("legL2Foot");
        legL3Hip = body.m_171324_("legL3Hip");
        legL3Knee = legL3Hip.m_171324_("legL3Knee");
        legL3Foot = legL3Knee.m_171324_("legL3Foot");
        legL4Hip = body.m_171324_("legL4Hip");
        legL4Knee = legL4Hip.m_171324_("legL4Knee");
        legL4Foot = legL4Knee.m_171324_("legL4Foot");
        legR1Hip = body.m_171324_("legR1Hip");
        legR1Knee = legR1Hip.m_171324_("legR1Knee");
        legR1Foot = legR1Knee.m_171324_("legR1Foot");
        legR2Hip = body.m_171324_("legR2Hip");
        legR2Knee = legR2Hip.m_171324_("legR2Knee");
        legR2Foot = legR2Knee.m_171324_("legR2Foot");
        legR3Hip = body.m_171324_("legR3Hip");
        legR3Knee = legR3Hip.m_171324_("legR3Knee");
        legR3Foot = legR3Knee.m_171324_("legR3Foot");
        legR4Hip = body.m_171324_("legR4Hip");
        legR4Knee = legR4Hip.m_171324_("legR4Knee");
        legR4Foot = legR4Knee.m_171324_("legR4Foot");

        // Left legs 1 to 4 come first, then right legs 1 to 4; see LEGS_PER_SIDE for why this
        // order matters.
        hips = new ModelPart[] {legL1Hip, legL2Hip, legL3Hip, legL4Hip, legR1Hip, legR2Hip, legR3Hip, legR4Hip};
        knees = new ModelPart[] {legL1Knee, legL2Knee, legL3Knee, legL4Knee, legR1Knee, legR2Knee, legR3Knee, legR4Knee};
        feet = new ModelPart[] {legL1Foot, legL2Foot, legL3Foot, legL4Foot, legR1Foot, legR2Foot, legR3Foot, legR4Foot};

        this.root.f_104201_ = 24.0F;
        // The claw arms get ±0.279253 (16 degrees) and the hands ±0.139626 (8 degrees), with the
        // left and right signs mirrored.
        this.clawLArm.m_171327_(0.000000F, -0.279253F, 0.000000F);
        this.clawLHand.m_171327_(0.000000F, 0.139626F, 0.000000F);
        this.clawRArm.m_171327_(0.000000F, 0.279253F, 0.000000F);
        this.clawRHand.m_171327_(0.000000F, -0.139626F, 0.000000F);
        // In degrees, the first arguments along the chain are 60, 25, 40 and 45, with 35 more at
        // the stinger, for 205 in total from tail1 to stinger.
        this.tail1.m_171327_(1.047198F, 0.000000F, 0.000000F);
        this.tail2.m_171327_(0.436332F, 0.000000F, 0.000000F);
        this.tail3.m_171327_(0.698132F, 0.000000F, 0.000000F);
        this.tail4.m_171327_(0.785398F, 0.000000F, 0.000000F);
        this.stinger.m_171327_(0.610865F, 0.000000F, 0.000000F);
        // Each right leg repeats its left partner with the second and third arguments negated.
        // Legs 3 and 4 reuse the magnitudes of legs 2 and 1 with the first two arguments negated,
        // so the splay is symmetric both side to side and front to back. Knees and feet carry only
        // a third argument.
        this.legL1Hip.m_171327_(-0.122891F, 0.419740F, -0.294283F);
        this.legL1Knee.m_171327_(0.000000F, 0.000000F, 0.729888F);
        this.legL1Foot.m_171327_(0.000000F, 0.000000F, 1.108983F);
        this.legR1Hip.m_171327_(-0.122891F, -0.419740F, 0.294283F);
        this.legR1Knee.m_171327_(0.000000F, 0.000000F, -0.729888F);
        this.legR1Foot.m_171327_(0.000000F, 0.000000F, -1.108983F);
        this.legL2Hip.m_171327_(-0.061854F, 0.144481F, -0.406229F);
        this.legL2Knee.m_171327_(0.000000F, 0.000000F, 1.032499F);
        this.legL2Foot.m_171327_(0.000000F, 0.000000F, 0.940048F);
        this.legR2Hip.m_171327_(-0.061854F, -0.144481F, 0.406229F);
        this.legR2Knee.m_171327_(0.000000F, 0.000000F, -1.032499F);
        this.legR2Foot.m_171327_(0.000000F, 0.000000F, -0.940048F);
        this.legL3Hip.m_171327_(0.061854F, -0.144481F, -0.406229F);
        this.legL3Knee.m_171327_(0.000000F, 0.000000F, 1.032499F);
        this.legL3Foot.m_171327_(0.000000F, 0.000000F, 0.940048F);
        this.legR3Hip.m_171327_(0.061854F, 0.144481F, 0.406229F);
        this.legR3Knee.m_171327_(0.000000F, 0.000000F, -1.032499F);
        this.legR3Foot.m_171327_(0.000000F, 0.000000F, -0.940048F);
        this.legL4Hip.m_171327_(0.122891F, -0.419740F, -0.294283F);
        this.legL4Knee.m_171327_(0.000000F, 0.000000F, 0.729888F);
        this.legL4Foot.m_171327_(0.000000F, 0.000000F, 1.108983F);
        this.legR4Hip.m_171327_(0.122891F, 0.419740F, 0.294283F);
        this.legR4Knee.m_171327_(0.000000F, 0.000000F, -0.729888F);
        this.legR4Foot.m_171327_(0.000000F, 0.000000F, -1.108983F);
        // Runs after every m_171327_ call and the root assignment above, so the value each part
        // takes from m_171308_ and hands to m_233560_ includes them. animatePose calls m_233569_
        // on these same parts every frame.
        this.allParts = this.root.m_171331_().toArray(ModelPart[]::new);
        for (ModelPart part : this.allParts) {
            part.m_233560_(part.m_171308_());
        }
        this.clawLMovingFinger = this.clawLHand.m_171324_("clawLMovingFinger");
        this.clawRMovingFinger = this.clawRHand.m_171324_("clawRMovingFinger");
    }

    /**
     * The constructor calls this, so each model instance builds its own tree from this one
     * description. The names given to m_171599_ are the keys the constructor looks up.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();

        // The first body box is 8 by 6 by 28 starting at z = -14, so it spans z -14 to 14. The
        // head pivot at z -16 and the tail1 pivot at z 16 sit just beyond its ends.
        PartDefinition body = partdefinition.m_171599_("body", CubeListBuilder.m_171558_()
            .m_171514_(0, 0).m_171481_(-4.000000F, -6.000000F, -14.000000F, 8.000000F, 6.000000F, 28.000000F)
            .m_171514_(74, 0).m_171481_(-5.000000F, -8.000000F, -15.000000F, 10.000000F, 5.000000F, 8.000000F)
            .m_171514_(112, 0).m_171481_(-6.000000F, -8.500000F, -6.500000F, 12.000000F, 6.000000F, 9.000000F)
            .m_171514_(156, 0).m_171481_(-5.000000F, -8.000000F, 3.000000F, 10.000000F, 5.000000F, 7.000000F)
            .m_171514_(192, 0).m_171481_(-3.500000F, -7.000000F, 10.500000F, 7.000000F, 4.000000F, 5.000000F)
            .m_171514_(218, 0).m_171481_(-3.500000F, -10.000000F, -13.500000F, 7.000000F, 2.000000F, 6.000000F)
            .m_171514_(0, 36).m_171481_(-4.000000F, -10.500000F, -5.000000F, 8.000000F, 2.000000F, 6.000000F)
            .m_171514_(30, 36).m_171481_(-3.000000F, -10.000000F, 4.000000F, 6.000000F, 2.000000F, 5.000000F),
            PartPose.m_171419_(0.000000F, -6.000000F, 0.000000F));

        // The six shell plates come in left/right pairs. Each right plate mirrors its partner by
        // negating the x offset and the last two pose angles, and by placing its box on the
        // negative-x side of its pivot.
        body.m_171599_("shellLFront", CubeListBuilder.m_171558_()
            .m_171514_(54, 36).m_171481_(0.000000F, -1.500000F, -4.000000F, 4.000000F, 3.000000F, 8.000000F),
            PartPose.m_171423_(4.500000F, -6.800000F, -11.000000F, 0.000000F, -0.120000F, 0.550000F));

        body.m_171599_("shellRFront", CubeListBuilder.m_171558_()
            .m_171514_(80, 36).m_171481_(-4.000000F, -1.500000F, -4.000000F, 4.000000F, 3.000000F, 8.000000F),
            PartPose.m_171423_(-4.500000F, -6.800000F, -11.000000F, 0.000000F, 0.120000F, -0.550000F));

        body.m_171599_("shellLMiddle", CubeListBuilder.m_171558_()
            .m_171514_(106, 36).m_171481_(0.000000F, -1.500000F, -4.500000F, 4.000000F, 3.000000F, 9.000000F),
            PartPose.m_171423_(5.500000F, -7.000000F, -2.000000F, 0.000000F, 0.000000F, 0.600000F));

        body.m_171599_("shellRMiddle", CubeListBuilder.m_171558_()
            .m_171514_(134, 36).m_171481_(-4.000000F, -1.500000F, -4.500000F, 4.000000F, 3.000000F, 9.000000F),
            PartPose.m_171423_(-5.500000F, -7.000000F, -2.000000F, 0.000000F, 0.000000F, -0.600000F));

        body.m_171599_("shellLRear", CubeListBuilder.m_171558_()
            .m_171514_(162, 36).m_171481_(0.000000F, -1.500000F, -3.500000F, 3.000000F, 3.000000F, 7.000000F),
            PartPose.m_171423_(4.500000F, -6.500000F, 7.000000F, 0.000000F, 0.180000F, 0.600000F));

        body.m_171599_("shellRRear", CubeListBuilder.m_171558_()
            .m_171514_(184, 36).m_171481_(-3.000000F, -1.500000F, -3.500000F, 3.000000F, 3.000000F, 7.000000F),
            PartPose.m_171423_(-4.500000F, -6.500000F, 7.000000F, 0.000000F, -0.180000F, -0.600000F));

        PartDefinition head = body.m_171599_("head", CubeListBuilder.m_171558_()
            .m_171514_(206, 36).m_171481_(-4.000000F, -4.000000F, 0.000000F, 8.000000F, 8.000000F, 10.000000F),
            PartPose.m_171419_(0.000000F, -7.000000F, -16.000000F));

        // The jaws are mirror placements at x 2.5 and -2.5 with identical boxes.
        head.m_171599_("jawL", CubeListBuilder.m_171558_()
            .m_171514_(0, 56).m_171481_(-1.500000F, -1.500000F, -4.000000F, 3.000000F, 3.000000F, 4.000000F),
            PartPose.m_171419_(2.500000F, 2.000000F, 0.000000F));

        head.m_171599_("jawR", CubeListBuilder.m_171558_()
            .m_171514_(16, 56).m_171481_(-1.500000F, -1.500000F, -4.000000F, 3.000000F, 3.000000F, 4.000000F),
            PartPose.m_171419_(-2.500000F, 2.000000F, 0.000000F));

        // The arm box runs 9 units toward negative z, and the hand is pivoted at z -9, the arm's
        // far end. Anything added to clawLArm therefore carries the hand and both fingers with it.
        PartDefinition clawLArm = body.m_171599_("clawLArm", CubeListBuilder.m_171558_()
            .m_171514_(32, 56).m_171481_(-2.000000F, -2.000000F, -9.000000F, 4.000000F, 4.000000F, 9.000000F),
            PartPose.m_171419_(5.000000F, -5.000000F, -11.000000F));

        PartDefinition clawLHand = clawLArm.m_171599_("clawLHand", CubeListBuilder.m_171558_()
            .m_171514_(60, 56).m_171481_(-3.500000F, -2.500000F, -6.000000F, 7.000000F, 5.000000F, 6.000000F)
            .m_171514_(88, 56).m_171481_(-2.500000F, -3.500000F, -5.000000F, 5.000000F, 2.000000F, 4.000000F),
            PartPose.m_171419_(0.000000F, 0.000000F, -9.000000F));

        clawLHand.m_171599_("clawLFixedFinger", CubeListBuilder.m_171558_()
            .m_171514_(108, 56).m_171481_(0.000000F, -2.000000F, -6.000000F, 3.000000F, 4.000000F, 7.000000F)
            .m_171514_(130, 56).m_171481_(-1.000000F, -1.500000F, -9.000000F, 3.000000F, 3.000000F, 4.000000F)
            .m_171514_(146, 56).m_171481_(-2.000000F, -1.000000F, -11.000000F, 2.000000F, 2.000000F, 3.000000F),
            PartPose.m_171423_(2.000000F, 0.000000F, -5.000000F, 0.000000F, -0.174533F, 0.000000F));

        // Only the moving finger is stored and turned by openClaws. Its pose already holds
        // 0.261799 (15 degrees) in the fifth argument, while the fixed finger holds 0.174533 (10
        // degrees) of the opposite sign.
        clawLHand.m_171599_("clawLMovingFinger", CubeListBuilder.m_171558_()
            .m_171514_(158, 56).m_171481_(-3.000000F, -2.000000F, -5.000000F, 3.000000F, 4.000000F, 6.000000F)
            .m_171514_(178, 56).m_171481_(-2.000000F, -1.500000F, -8.000000F, 3.000000F, 3.000000F, 4.000000F)
            .m_171514_(194, 56).m_171481_(0.000000F, -1.000000F, -10.000000F, 2.000000F, 2.000000F, 3.000000F),
            PartPose.m_171423_(-2.000000F, 0.000000F, -5.000000F, 0.000000F, 0.261799F, 0.000000F));

        PartDefinition clawRArm = body.m_171599_("clawRArm", CubeListBuilder.m_171558_()
            .m_171514_(206, 56).m_171481_(-2.000000F, -2.000000F, -9.000000F, 4.000000F, 4.000000F, 9.000000F),
            PartPose.m_171419_(-5.000000F, -5.000000F, -11.000000F));

        PartDefinition clawRHand = clawRArm.m_171599_("clawRHand", CubeListBuilder.m_171558_()
            .m_171514_(0, 71).m_171481_(-3.500000F, -2.500000F, -6.000000F, 7.000000F, 5.000000F, 6.000000F)
            .m_171514_(28, 71).m_171481_(-2.500000F, -3.500000F, -5.000000F, 5.000000F, 2.000000F, 4.000000F),
            PartPose.m_171419_(0.000000F, 0.000000F, -9.000000F));

        clawRHand.m_171599_("clawRFixedFinger", CubeListBuilder.m_171558_()
            .m_171514_(48, 71).m_171481_(-3.000000F, -2.000000F, -6.000000F, 3.000000F, 4.000000F, 7.000000F)
            .m_171514_(70, 71).m_171481_(-2.000000F, -1.500000F, -9.000000F, 3.000000F, 3.000000F, 4.000000F)
            .m_171514_(86, 71).m_171481_(0.000000F, -1.000000F, -11.000000F, 2.000000F, 2.000000F, 3.000000F),
            PartPose.m_171423_(-2.000000F, 0.000000F, -5.000000F, 0.000000F, 0.174533F, 0.000000F));

        clawRHand.m_171599_("clawRMovingFinger", CubeListBuilder.m_171558_()
            .m_171514_(98, 71).m_171481_(0.000000F, -2.000000F, -5.000000F, 3.000000F, 4.000000F, 6.000000F)
            .m_171514_(118, 71).m_171481_(-1.000000F, -1.500000F, -8.000000F, 3.000000F, 3.000000F, 4.000000F)
            .m_171514_(134, 71).m_171481_(-2.000000F, -1.000000F, -10.000000F, 2.000000F, 2.000000F, 3.000000F),
            PartPose.m_171423_(2.000000F, 0.000000F, -5.000000F, 0.000000F, -0.261799F, 0.000000F));

        // Each tail segment's pivot z equals the previous segment's box depth (13, 12, 10, 8), so
        // every segment hinges at the far end of the one before.
        PartDefinition tail1 = body.m_171599_("tail1", CubeListBuilder.m_171558_()
            .m_171514_(146, 71).m_171481_(-3.500000F, -3.500000F, 0.000000F, 7.000000F, 7.000000F, 13.000000F),
            PartPose.m_171419_(0.000000F, -4.000000F, 16.000000F));

        PartDefinition tail2 = tail1.m_171599_("tail2", CubeListBuilder.m_171558_()
            .m_171514_(188, 71).m_171481_(-3.000000F, -3.000000F, 0.000000F, 6.000000F, 6.000000F, 12.000000F),
            PartPose.m_171419_(0.000000F, 0.000000F, 13.000000F));

        PartDefinition tail3 = tail2.m_171599_("tail3", CubeListBuilder.m_171558_()
            .m_171514_(226, 71).m_171481_(-2.500000F, -2.500000F, 0.000000F, 5.000000F, 5.000000F, 10.000000F),
            PartPose.m_171419_(0.000000F, 0.000000F, 12.000000F));

        PartDefinition tail4 = tail3.m_171599_("tail4", CubeListBuilder.m_171558_()
            .m_171514_(0, 93).m_171481_(-2.000000F, -2.000000F, 0.000000F, 4.000000F, 4.000000F, 8.000000F),
            PartPose.m_171419_(0.000000F, 0.000000F, 10.000000F));

        PartDefinition stinger = tail4.m_171599_("stinger", CubeListBuilder.m_171558_()
            .m_171514_(26, 93).m_171481_(-2.500000F, -2.500000F, 0.000000F, 5.000000F, 5.000000F, 5.000000F)
            .m_171514_(48, 93).m_171481_(-2.000000F, -3.000000F, 1.000000F, 4.000000F, 6.000000F, 3.000000F),
            PartPose.m_171419_(0.000000F, 0.000000F, 8.000000F));

        // stingerNeedle and stingerTip are not kept in fields, so the motion code reaches them
        // only through stinger.
        stinger.m_171599_("stingerNeedle", CubeListBuilder.m_171558_()
            .m_171514_(64, 93).m_171481_(-1.500000F, -1.500000F, 0.000000F, 3.000000F, 3.000000F, 4.000000F)
            .m_171514_(80, 93).m_171481_(-1.000000F, -1.000000F, 3.000000F, 2.000000F, 2.000000F, 4.000000F),
            PartPose.m_171423_(0.000000F, 0.000000F, 4.000000F, 0.349066F, 0.000000F, 0.000000F));

        stinger.m_171599_("stingerTip", CubeListBuilder.m_171558_()
            .m_171514_(94, 93).m_171481_(-0.500000F, -0.500000F, 0.000000F, 1.000000F, 1.000000F, 4.000000F),
            PartPose.m_171423_(0.000000F, -2.223000F, 10.108000F, 0.610865F, 0.000000F, 0.000000F));

        // The legs sit in left/right pairs at z -11, -4, 4 and 11 and share the same three texture
        // offsets.
        addLeg(body, "legL1", 1.0f, -11.0f, 106, 93, 130, 93, 150, 93);
        addLeg(body, "legR1", -1.0f, -11.0f, 106, 93, 130, 93, 150, 93);
        addLeg(body, "legL2", 1.0f, -4.0f, 106, 93, 130, 93, 150, 93);
        addLeg(body, "legR2", -1.0f, -4.0f, 106, 93, 130, 93, 150, 93);
        addLeg(body, "legL3", 1.0f, 4.0f, 106, 93, 130, 93, 150, 93);
        addLeg(body, "legR3", -1.0f, 4.0f, 106, 93, 130, 93, 150, 93);
        addLeg(body, "legL4", 1.0f, 11.0f, 106, 93, 130, 93, 150, 93);
        addLeg(body, "legR4", -1.0f, 11.0f, 106, 93, 130, 93, 150, 93);

        return LayerDefinition.m_171565_(meshdefinition, 256, 256);
    }

    /**
     * side is +1 or -1. A left box starts at 0 and extends along +x; a right box starts at minus
     * its length. Each child pivot sits at side times the parent's length (hip 8, knee 7), so the
     * segments chain end to end outward. Example: side -1 gives a hip box from x -8 to 0 pivoted
     * at x -6 on the body. The knee is pivoted 8 further out and the foot 7 beyond that.
     */
    private static void addLeg(PartDefinition body, String prefix, float side, float zCenter, int hipU, int hipV, int kneeU, int kneeV, int footU, int footV) {
        PartDefinition hip = body.m_171599_(prefix + "Hip", CubeListBuilder.m_171558_()
            .m_171514_(hipU, hipV).m_171481_(side > 0 ? 0f : -8f, -1.5f, -1.5f, 8f, 3f, 3f),
            PartPose.m_171419_(side * 6f, -4f, zCenter));
        PartDefinition knee = hip.m_171599_(prefix + "Knee", CubeListBuilder.m_171558_()
            .m_171514_(kneeU, kneeV).m_171481_(side > 0 ? 0f : -7f, -1f, -1f, 7f, 2f, 2f),
            PartPose.m_171419_(side * 8f, 0f, 0f));
        knee.m_171599_(prefix + "Foot", CubeListBuilder.m_171558_()
            .m_171514_(footU, footV).m_171481_(side > 0 ? 0f : -9f, -1f, -1f, 9f, 2f, 2f),
            PartPose.m_171419_(side * 7f, 0f, 0f));
    }

    @Override
    public void m_6973_(GiantScorpion entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // The frame fraction is ageInTicks minus entity.f_19797_, bounded to 0..1. Example: 120.35
        // and 120 give 0.35.
        float partialTick = Mth.m_14036_(ageInTicks - entity.f_19797_, 0f, 1f);
        this.animatePose(
            limbSwing,
            limbSwingAmount,
            ageInTicks,
            partialTick,
            ((ScorpionAnimationState) entity).getStingTicks(),
            ((ScorpionAnimationState) entity).getClawSlamTicks(),
            ((ScorpionAnimationState) entity).getHardenTicks(),
            entity.f_20919_
        );
    }

    /**
     * Public so the pose can be driven from raw values. Every part first goes through m_233569_,
     * gets its f_233555_, f_233554_ and f_233553_ set to 1 and f_104207_ set to true. The helpers
     * below then mostly add to or subtract from part fields rather than set them.
     */
    public void animatePose(float limbSwing, float limbSwingAmount, float ageInTicks, float partialTick, int stingTicks, int clawSlamTicks, int hardenTicks, int deathTime) {
        for (ModelPart part : this.allParts) {
            part.m_233569_();
            part.f_233555_ = 1.0f;
            part.f_233554_ = 1.0f;
            part.f_233553_ = 1.0f;
            part.f_104207_ = true;
        }

        float partial = Mth.m_14036_(partialTick, 0f, 1f);
        // Only one branch runs. A positive deathTime overrides all others, followed by
        // hardenTicks, stingTicks and clawSlamTicks. idle and walk run only when all four are zero
        // or below.
        if (deathTime > 0) {
            death(deathTime + partial);
        } else if (hardenTicks > 0) {
            // elapsed reaches time 0 only when the counter equals the duration passed here.
            // Example: hardenTicks 78 with partial 0.5 gives 80 - 78 + 0.5 = 2.5.
            harden(elapsed(hardenTicks, 80, partial));
        } else if (stingTicks > 0) {
            // 27 is where the sting timeline ends: 16 + 3 + 8.
            sting(elapsed(stingTicks, 27, partial));
        } else if (clawSlamTicks > 0) {
            // 19 is the 15-tick clawAngle curve plus the 4-tick delay of clawLArm.
            clawSlam(elapsed(clawSlamTicks, 19, partial));
        } else {
            // idle and walk split one weight. A limbSwingAmount of 0.25 gives a walk strength of
            // 0.25 and an idle weight of 0.75; at 1 or above, idle's weight is 0.
            float speed = Mth.m_14036_(limbSwingAmount, 0f, 1f);
            idle(ageInTicks, 1f - speed);
            walk(limbSwing, speed);
        }
    }

    /**
     * The tail term's m_14031_ argument advances by 2π every 40 ticks and the claw term's every
     * 10, so the claw term cycles four times per tail cycle. weight scales both.
     */
    private void idle(float age, float weight) {
        this.tail1.f_104204_ += radians(IDLE_TAIL_ANGLE) * Mth.m_14031_(age * ((float) Math.PI * 2f) / 40f) * weight;
        openClaws(CLAW_IDLE_ANGLE * Mth.m_14031_(age * ((float) Math.PI * 2f) / 10f) * weight);
    }

    private void walk(float swing, float strength) {
        for (int i = 0; i < this.hips.length; i++) {
            float side = i < LEGS_PER_SIDE ? 1f : -1f;
            // pair alternates along each side and is reversed between sides. Indices 0 to 7 give
            // 0,1,0,1,1,0,1,0, so L1, L3, R2 and R4 share a phase and the other four are offset by
            // π.
            float pair = (i % LEGS_PER_SIDE + i / LEGS_PER_SIDE) % 2;
            float phase = swing + pair * (float) Math.PI;
            float wave = Mth.m_14031_(phase) * strength;
            // side flips the sign for right legs, so one wave value moves mirrored legs in
            // mirrored directions.
            this.hips[i].f_104204_ += side * radians(WALK_HIP_ANGLE) * wave;
            this.knees[i].f_104205_ -= side * radians(WALK_KNEE_ANGLE) * wave;
            this.feet[i].f_104205_ += side * radians(WALK_FOOT_ANGLE) * wave;
        }
        // This term takes twice the swing, so it completes two cycles for each leg cycle.
        this.body.f_104201_ += BODY_BOB * Mth.m_14031_(swing * 2f) * strength;
        this.tail1.f_104204_ += radians(WALK_TAIL_ANGLE) * Mth.m_14031_(swing) * strength;
    }

    /**
     * Time runs from 0 to 27. Segments lift over 0 to 10, hold their curl until 16, strike over 16
     * to 19 and retract over 19 to 27. hold and lift are used as end times, not lengths.
     */
    private void sting(float time) {
        float lift = 10f;
        float hold = 16f;
        float strike = 3f;
        float retract = 8f;
        float strikeStart = hold;
        float retractStart = strikeStart + strike;

        for (int i = 0; i < this.tail.length; i++) {
            float angle;
            // The index fractions 0, 1/3, 2/3 and 1 go to m_14179_ with ends 10 and 25, grading
            // curl from the base segment to tail4.
            float curl = Mth.m_14179_((float) i / (this.tail.length - 1), STING_FIRST_ANGLE, STING_LAST_ANGLE);
            // Each segment starts lifting 1.6 ticks after the one before, and all share the end at
            // time 10. tail4's delay is 4.8, so its lift spans 5.2 ticks, and at time 7.4 its
            // fraction is (7.4 - 4.8) / 5.2 = 0.5.
            float delay = i * 1.5999999f;

            if (time < lift) {
                angle = Mth.m_14179_(progress(time, delay, lift - delay), 0f, curl);
            } else if (time < strikeStart) {
                angle = curl;
            } else if (time < retractStart) {
                angle = Mth.m_14179_(progress(time, strikeStart, strike), curl, STING_STRIKE_ANGLE);
            } else {
                angle = Mth.m_14179_(progress(time, retractStart, retract), STING_STRIKE_ANGLE, 0f);
            }

            this.tail[i].f_104203_ -= radians(angle);
        }
    }

    /**
     * clawRArm follows clawAngle from time 0 and clawLArm follows the same curve 4 ticks later.
     * The body pitch uses the larger of the two impacts, not their sum, so the overlapping windows
     * (5 to 15 and 9 to 19) never pitch the body past CLAW_BODY_PITCH.
     */
    private void clawSlam(float time) {
        float rightStart = CLAW_BODY_PITCH;
        this.clawRArm.f_104203_ += radians(clawAngle(time));
        this.clawLArm.f_104203_ += radians(clawAngle(time - rightStart));
        float rightImpact = clawImpact(time);
        float leftImpact = clawImpact(time - rightStart);
        float impact = rightImpact > leftImpact ? rightImpact : leftImpact;
        this.body.f_104203_ -= radians(CLAW_BODY_PITCH) * impact;
    }

    /**
     * The result is 0 at time 0 and below, and from 15 on (charge * 3 equals 5 + 3 + 7). It moves
     * toward -25 degrees over 0 to 5, from -25 toward 40 over 5 to 8, and from 40 toward 0 over 8
     * to 15. Example: time 6.5 gives a strike fraction of (6.5 - 5) / 3 = 0.5.
     */
    private static float clawAngle(float time) {
        float charge = 5f;
        float strike = 3f;
        float recover = 7f;
        if (time <= 0f || time >= charge * 3f) {
            return 0f;
        }
        if (time < charge) {
            return Mth.m_14179_(progress(time, 0f, charge), 0f, CLAW_PULL_ANGLE);
        }
        if (time < charge + strike) {
            return Mth.m_14179_(progress(time, charge, strike), CLAW_PULL_ANGLE, CLAW_SWING_ANGLE);
        }
        return Mth.m_14179_(progress(time, charge + strike, recover), CLAW_SWING_ANGLE, 0f);
    }

    /**
     * The impact is 0 during the charge and from 15 on. Over 5 to 8 it is the raw fraction (time
     * 6.5 gives 0.5); over 8 to 15 that fraction goes to m_14179_ with ends 1 and 0.
     */
    private static float clawImpact(float time) {
        float charge = 5f;
        float strike = 3f;
        float recover = 7f;
        if (time < charge || time >= charge * 3f) {
            return 0f;
        }
        if (time < charge + strike) {
            return progress(time, charge, strike);
        }
        return Mth.m_14179_(progress(time, charge + strike, recover), 1f, 0f);
    }

    /**
     * The pulse fraction rises over 0 to 5, then goes to m_14179_ with ends 1 and 0 over 5 to 10.
     * Past 10, the fraction stays bounded at 1, so the value is held for the rest of the 80 ticks.
     */
    private void harden(float time) {
        float half = 5.0f;
        float pulse = time < half ? progress(time, 0f, half) : Mth.m_14179_(progress(time, half, half), 1f, 0f);
        this.body.f_104201_ -= BODY_BOB * pulse;
    }

    /**
     * time is deathTime plus the frame fraction and has no upper bound. change rises over 0 to 10,
     * stays at full from 10 to 14 because its fraction is bounded at 1, and then goes to m_14179_
     * with ends 1 and 0 over 14 to 20.
     */
    private void death(float time) {
        float settle = 10f;
        float fade = 6f;
        float change = time < 14f ? progress(time, 0f, settle) : Mth.m_14179_(progress(time, 14f, fade), 1f, 0f);

        for (int i = 0; i < this.hips.length; i++) {
            float side = i < LEGS_PER_SIDE ? 1f : -1f;
            this.hips[i].f_104205_ += side * radians(DEATH_HIP_ANGLE) * change;
            this.knees[i].f_104205_ += side * radians(DEATH_KNEE_ANGLE) * change;
        }

        this.body.f_104201_ += DEATH_SINK * change;
        this.tail1.f_104201_ += BODY_BOB * change;
        for (ModelPart tailPart : this.tail) {
            // These are assigned rather than added: change selects a value between the
            // m_233566_().f_171408_ angle and 0, replacing whatever the preparation loop left on
            // f_104203_.
            tailPart.f_104203_ = Mth.m_14179_(change, tailPart.m_233566_().f_171408_, 0f);
        }
        this.stinger.f_104203_ = Mth.m_14179_(change, this.stinger.m_233566_().f_171408_, 0f);

        float open = 4f;
        float loosen = 6f;
        // The claw opens toward 24 degrees over 0 to 4, then moves toward 10 over 4 to 10. At time
        // 2 the opening fraction is 0.5.
        float claw = time < open
            ? Mth.m_14179_(progress(time, 0f, open), 0f, DEATH_CLAW_OPEN_ANGLE)
            : Mth.m_14179_(progress(time, open, loosen), DEATH_CLAW_OPEN_ANGLE, DEATH_CLAW_LOOSE_ANGLE);
        // clawChange follows the same 14-to-20 window as change but stays at 1 before 14, so the
        // claw motion of the first 10 ticks is not scaled down.
        float clawChange = time < 14f ? 1f : Mth.m_14179_(progress(time, 14f, fade), 1f, 0f);
        openClaws(claw * clawChange);
        this.clawLArm.f_104203_ += radians(DEATH_ARM_DROP) * change;
        this.clawRArm.f_104203_ += radians(DEATH_ARM_DROP) * change;
    }

    /**
     * The left finger gets +degrees and the right gets -degrees, matching their mirrored poses, so
     * one value drives both symmetrically.
     */
    private void openClaws(float degrees) {
        this.clawLMovingFinger.f_104204_ += radians(degrees);
        this.clawRMovingFinger.f_104204_ -= radians(degrees);
    }

    /**
     * Converts a counter that counts down from duration into time since the start, plus the frame
     * fraction, bounded to 0..duration. Example: remaining 20 of 27 with partial 0.5 gives 7.5. A
     * remaining value above duration produces a negative sum that is bounded to 0.
     */
    private static float elapsed(int remaining, int duration, float partial) {
        return Mth.m_14036_(duration - remaining + partial, 0f, duration);
    }

    /**
     * Returns the fraction of the way through the span starting at start, bounded to 0..1.
     * Example: time 7, start 5 and duration 3 give 0.667. duration must be nonzero. Callers pass
     * positive constants or, in sting, lift - delay, whose smallest value is 5.2 with four tail
     * segments.
     */
    private static float progress(float time, float start, float duration) {
        return Mth.m_14036_((time - start) / duration, 0f, 1f);
    }

    /**
     * Example: WALK_HIP_ANGLE 14 becomes about 0.2443.
     */
    private static float radians(float degrees) {
        return degrees * ((float) Math.PI / 180f);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // m_85836_ and m_85849_ bracket these changes. The m_252880_ offsets of +1.5 and -1.5 on y
        // around m_85841_ make MODEL_SCALE act about the point 1.5 along y rather than about the
        // stack's origin.
        poseStack.m_85836_();
        poseStack.m_252880_(0f, 1.5f, 0f);
        poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
        poseStack.m_252880_(0f, -1.5f, 0f);
        this.root.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        poseStack.m_85849_();
    }
}
