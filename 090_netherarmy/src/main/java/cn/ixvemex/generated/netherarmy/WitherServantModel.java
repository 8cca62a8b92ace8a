/*
 * Defines a small humanoid model for the wither servant: one body layer built face by face, two
 * armor layers inflated by different amounts, and per-frame posing. prepareMobModel chooses arm
 * poses from the held item and use state. setupAnim then runs the humanoid animation and writes
 * fixed small-body pivots back, matching the offsets every layer definition uses, so the two must
 * change together. copyPropertiesTo repeats that restore on targets of this class, and
 * translateToHand briefly shifts an arm so held items are placed at the hand.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.EnumSet;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/**
 * Small humanoid model for the wither servant, with matching inner and outer armor layers.
 */
public class WitherServantModel extends HumanoidModel<WitherServant> {
    /**
     * All three locations share one resource path and differ only in layer name, so each must be
     * paired with its own LayerDefinition when registered.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("netherarmy", "wither_servant"), "main");
    public static final ModelLayerLocation INNER_ARMOR = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("netherarmy", "wither_servant"), "inner_armor");
    public static final ModelLayerLocation OUTER_ARMOR = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("netherarmy", "wither_servant"), "outer_armor");

    public WitherServantModel(ModelPart root) {
        super(root);
    }

    @Override
    public void prepareMobModel(WitherServant entity, float limbSwing, float limbSwingAmount, float partialTick) {
        // Run the base humanoid preparation first, then set weapon/shield arm poses.
        super.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);

        // Both poses are reset every frame because the fields live on the model and would
        // otherwise keep an old pose after the item changes.
        rightArmPose = HumanoidModel.ArmPose.EMPTY;
        leftArmPose = HumanoidModel.ArmPose.EMPTY;
        net.minecraft.world.entity.HumanoidArm mainArm = entity.getMainArm();
        HumanoidModel.ArmPose mainHandPose = mainHandPose(entity);
        // The main-hand pose goes on whichever arm getMainArm reports, so a left-handed servant
        // drawing a bow gets leftArmPose BOW_AND_ARROW and an EMPTY right arm.
        if (mainHandPose != HumanoidModel.ArmPose.EMPTY) {
            if (mainArm == net.minecraft.world.entity.HumanoidArm.RIGHT) {
                rightArmPose = mainHandPose;
            } else {
                leftArmPose = mainHandPose;
            }
        }
        // Blocking only ever sets the arm opposite the main arm, so a weapon pose chosen above is
        // never overwritten: a right-handed servant holding a charged crossbow while blocking gets
        // CROSSBOW_HOLD on the right and BLOCK on the left.
        if (entity.isBlockingShield()) {
            if (mainArm == net.minecraft.world.entity.HumanoidArm.RIGHT) {
                leftArmPose = HumanoidModel.ArmPose.BLOCK;
            } else {
                rightArmPose = HumanoidModel.ArmPose.BLOCK;
            }
        }
    }

    private static HumanoidModel.ArmPose mainHandPose(WitherServant entity) {
        // The active-use animation takes precedence over the fallback pose checks.
        net.minecraft.world.item.ItemStack mainHand = entity.getMainHandItem();
        // Checks run in order and the first match wins, so an active bow or crossbow use decides
        // the pose before any state flag is consulted.
        if (entity.isUsingItem()) {
            net.minecraft.world.item.UseAnim useAnim = mainHand.getUseAnimation();
            if (useAnim == net.minecraft.world.item.UseAnim.BOW) {
                return HumanoidModel.ArmPose.BOW_AND_ARROW;
            }
            if (useAnim == net.minecraft.world.item.UseAnim.CROSSBOW) {
                return net.minecraft.world.item.CrossbowItem.isCharged(mainHand)
                        ? HumanoidModel.ArmPose.CROSSBOW_HOLD
                        : HumanoidModel.ArmPose.CROSSBOW_CHARGE;
            }
        }
        // This catches a charging crossbow even when isUsingItem is false, as long as the main
        // hand really holds a crossbow.
        if (entity.isChargingCrossbow() && mainHand.is(net.minecraft.world.item.Items.CROSSBOW)) {
            return HumanoidModel.ArmPose.CROSSBOW_CHARGE;
        }
        if (mainHand.is(net.minecraft.world.item.Items.CROSSBOW)
                && net.minecraft.world.item.CrossbowItem.isCharged(mainHand)) {
            return HumanoidModel.ArmPose.CROSSBOW_HOLD;
        }
        // A trident only gets the raised throwing pose while the servant is aggressive; otherwise
        // it falls through to the bow flag and finally EMPTY.
        if (mainHand.is(net.minecraft.world.item.Items.TRIDENT) && entity.isAggressive()) {
            return HumanoidModel.ArmPose.THROW_SPEAR;
        }
        if (entity.isHoldingBowForShooting()) {
            return HumanoidModel.ArmPose.BOW_AND_ARROW;
        }
        return HumanoidModel.ArmPose.EMPTY;
    }

    @Override
    public void setupAnim(WitherServant entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // After the humanoid animation, put the small body's pivots back and keep the hat on the head.
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Whatever pivot values the base animation writes, including any crouch offsets, are
        // discarded here, so the small body keeps the same joint positions in every state.
        restoreSmallBodyPivots();
        // The hat copies the head after the restore so it picks up the corrected pivot; copying
        // first would leave it at the base animation's position.
        hat.copyFrom(head);
    }

    /**
     * These values must equal the PartPose offsets in createBodyLayer and createArmorLayer, or the
     * parts jump between their built and animated positions.
     */
    private void restoreSmallBodyPivots() {
        head.y = 6.0F;
        body.y = 6.0F;
        rightArm.y = 7.0F;
        leftArm.y = 7.0F;
        rightLeg.y = 15.0F;
        leftLeg.y = 15.0F;
        rightArm.x = -5.0F;
        leftArm.x = 5.0F;
        rightLeg.x = -1.75F;
        leftLeg.x = 1.75F;
        rightLeg.z = 0.0F;
        leftLeg.z = 0.0F;
    }

    /**
     * The arm pivot is moved two units along x (plus for the right arm, minus for the left) only
     * while its transform is pushed onto the pose stack, then dropped by a sixteenth of a unit.
     */
    public void translateToHand(net.minecraft.world.entity.HumanoidArm arm,
                                com.mojang.blaze3d.vertex.PoseStack poseStack) {
        ModelPart armPart = getArm(arm);
        float handOffsetX = arm == net.minecraft.world.entity.HumanoidArm.RIGHT ? 2.0F : -2.0F;
        armPart.x += handOffsetX;
        armPart.translateAndRotate(poseStack);
        // Undoing the shift right after translateAndRotate keeps the rendered arm unchanged;
        // skipping it would add two units on every call.
        armPart.x -= handOffsetX;
        poseStack.translate(0.0F, -0.0625F, 0.0F);
    }

    @Override
    public void copyPropertiesTo(HumanoidModel<WitherServant> target) {
        super.copyPropertiesTo(target);
        // After the base copy, a target of this class gets the small-body pivots written directly;
        // targets of other classes keep only what the base copy gave them.
        if (target instanceof WitherServantModel servantTarget) {
            servantTarget.restoreSmallBodyPivots();
        }
    }

    /**
     * Each part is assembled from single-face boxes through faces(), with texture coordinates laid
     * out on a 64 by 32 sheet.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The head is 8 cubes on each side; its pivot at y 6 matches restoreSmallBodyPivots.
        root.addOrReplaceChild(
                "head",
                faces(-4.0F, -7.0F, -4.0F, 8.0F, 8.0F, 8.0F,
                        8, 8, // north
                        24, 8, // south
                        0, 8, // east
                        16, 8, // west
                        8, 0, // down
                        16, 0  // up
                ),
                PartPose.offset(0.0F, 6.0F, 0.0F)
        );
        // The hat has no cubes but must exist, because HumanoidModel looks up a child named hat
        // when it is constructed.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild(
                "body",
                faces(-4.0F, 0.0F, -2.0F, 8.0F, 10.0F, 4.0F,
                        20, 21, // north
                        32, 21, // south
                        16, 21, // east
                        28, 21, // west
                        20, 17, // down
                        28, 17  // up
                ),
                PartPose.offset(0.0F, 6.0F, 0.0F)
        );
        // The right arm box runs from x 0 to 2 around a pivot at x -5.
        root.addOrReplaceChild(
                "right_arm",
                faces(0.0F, 0.0F, -1.0F, 2.0F, 9.0F, 2.0F,
                        42, 21, // north
                        46, 21, // south
                        44, 21, // east
                        40, 21, // west
                        42, 19, // down
                        44, 19  // up
                ),
                PartPose.offset(-5.0F, 7.0F, 0.0F)
        );
        // Compared with the right arm, the east and west coordinates are swapped and the box runs
        // from x -2 to 0, mirroring the right arm.
        root.addOrReplaceChild(
                "left_arm",
                faces(-2.0F, 0.0F, -1.0F, 2.0F, 9.0F, 2.0F,
                        42, 21, // north
                        46, 21, // south
                        40, 21, // east
                        44, 21, // west
                        42, 19, // down
                        44, 19  // up
                ),
                PartPose.offset(5.0F, 7.0F, 0.0F)
        );
        root.addOrReplaceChild(
                "right_leg",
                faces(-1.0F, 0.0F, -1.0F, 2.0F, 9.0F, 2.0F,
                        2, 20, // north
                        6, 20, // south
                        4, 20, // east
                        0, 20, // west
                        2, 18, // down
                        4, 18  // up
                ),
                PartPose.offset(-1.75F, 15.0F, 0.0F)
        );
        // The left leg differs from the right only in its pivot and in having its east and west
        // coordinates swapped.
        root.addOrReplaceChild(
                "left_leg",
                faces(-1.0F, 0.0F, -1.0F, 2.0F, 9.0F, 2.0F,
                        2, 20, // north
                        6, 20, // south
                        0, 20, // east
                        4, 20, // west
                        2, 18, // down
                        4, 18  // up
                ),
                PartPose.offset(1.75F, 15.0F, 0.0F)
        );
        // All texture coordinates above must fall within this 64 by 32 size.
        return LayerDefinition.create(mesh, 64, 32);
    }

    public static LayerDefinition createInnerArmorLayer() {
        // Inflating by 0.4 puts the inner armor just outside the body cubes.
        return createArmorLayer(new CubeDeformation(0.4F));
    }

    public static LayerDefinition createOuterArmorLayer() {
        // The larger 0.8 inflation keeps the outer armor clear of the inner armor layer.
        return createArmorLayer(new CubeDeformation(0.8F));
    }

    /**
     * Armor uses ordinary whole boxes with one texture offset each and mirror() on the left limbs,
     * but the same box sizes and pivots as the body layer so armor follows the animated parts.
     */
    private static LayerDefinition createArmorLayer(CubeDeformation deform) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 0)
                        .addBox(-4.0F, -7.0F, -4.0F, 8.0F, 8.0F, 8.0F, deform),
                PartPose.offset(0.0F, 6.0F, 0.0F));
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(16, 16)
                        .addBox(-4.0F, 0.0F, -2.0F, 8.0F, 10.0F, 4.0F, deform),
                PartPose.offset(0.0F, 6.0F, 0.0F));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                        .texOffs(40, 16)
                        .addBox(0.0F, 0.0F, -1.0F, 2.0F, 9.0F, 2.0F, deform),
                PartPose.offset(-5.0F, 7.0F, 0.0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                        .texOffs(40, 16)
                        .mirror()
                        .addBox(-2.0F, 0.0F, -1.0F, 2.0F, 9.0F, 2.0F, deform),
                PartPose.offset(5.0F, 7.0F, 0.0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                        .texOffs(0, 16)
                        .addBox(-1.0F, 0.0F, -1.0F, 2.0F, 9.0F, 2.0F, deform),
                PartPose.offset(-1.75F, 15.0F, 0.0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                        .texOffs(0, 16)
                        .mirror()
                        .addBox(-1.0F, 0.0F, -1.0F, 2.0F, 9.0F, 2.0F, deform),
                PartPose.offset(1.75F, 15.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }

    // Builds a cube face by face, each with its own texture offset.
    private static CubeListBuilder faces(float x, float y, float z,
                                         float w, float h, float d,
                                         int northU, int northV,
                                         int southU, int southV,
                                         int eastU, int eastV,
                                         int westU, int westV,
                                         int downU, int downV,
                                         int upU, int upV) {
        // Each coordinate pair is turned back into the offset of a full box whose given face lands
        // there. For the head, with depth and width 8, north (8, 8) gives texOffs (0, 0), south
        // (24, 8) gives 24 - 16 - 8 = 0, down (8, 0) gives (0, 0) and up (16, 0) gives 16 - 8 - 8
        // = 0. Depth and width are truncated to int, so fractional sizes would shift the offsets.
        int depth = (int) d;
        int width = (int) w;
        CubeListBuilder builder = CubeListBuilder.create();
        face(builder, Direction.NORTH, northU - depth, northV - depth, x, y, z, w, h, d);
        face(builder, Direction.SOUTH, southU - depth * 2 - width, southV - depth, x, y, z, w, h, d);
        face(builder, Direction.WEST, westU, westV - depth, x, y, z, w, h, d);
        face(builder, Direction.EAST, eastU - depth - width, eastV - depth, x, y, z, w, h, d);
        face(builder, Direction.DOWN, downU - depth, downV, x, y, z, w, h, d);
        face(builder, Direction.UP, upU - depth - width, upV, x, y, z, w, h, d);
        return builder;
    }

    private static void face(CubeListBuilder builder, Direction direction,
                             int texU, int texV,
                             float x, float y, float z,
                             float w, float h, float d) {
        // Limiting the box to one direction means the six calls add six boxes of identical size,
        // each drawing only its own face from its own texture offset.
        builder.texOffs(texU, texV).addBox(x, y, z, w, h, d, EnumSet.of(direction));
    }
}
