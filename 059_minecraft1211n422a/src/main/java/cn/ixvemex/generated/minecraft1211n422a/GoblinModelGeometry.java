/*
 * Builds the model geometry for the three goblin body shapes as one LayerDefinition each, all with
 * a 128x128 texture. create dispatches on the shape to one of three builders that make the same
 * part tree. Head, body, two arms and two legs hang off the root, and helmet, helmet rim, chest
 * and belly plates, leggings and boots hang as zero-pose children of head, body and legs. The
 * builders share no state, so they can be called in any order, and each call returns a new mesh.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public final class GoblinModelGeometry {
    /**
     * The switch expression has no default, so it must name every GoblinShape constant: a new
     * shape without its own case fails to compile. A null shape throws NullPointerException.
     */
    public static LayerDefinition create(GoblinShape shape) {
        return switch (shape) {
            case YOUNG -> createYoung();
            case ADULT -> createAdult();
            case CHIEF -> createChief();
        };
    }

    /**
     * Y grows downward. The young shape puts the head, body and arm pivots at y 8 and the leg
     * pivots at y 16. The 16-tall head box runs from -16 to 0 around its pivot, which is model y
     * -8 to 8, as tall as body and legs together.
     */
    private static LayerDefinition createYoung() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The first box is the skull. The 2x4x4 box from z -9 to -5 sticks out 3 units past the
        // skull's front face at z -6. The last six boxes form a tapering stack of three per side
        // (3x5x2, 2x3x2, 1x1x2), mirrored about x 0. For example, the outermost box spans x
        // -12.4..-11.4 on one side and 11.4..12.4 on the other, and each step moves z by 0.12.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-7.0F, -16.0F, -6.0F, 14.0F, 16.0F, 10.0F)
                .texOffs(28, 28).addBox(-1.0F, -9.0F, -9.0F, 2.0F, 4.0F, 4.0F)
                .texOffs(70, 28).addBox(-10.0F, -13.0F, -1.7F, 3.0F, 5.0F, 2.0F)
                .texOffs(94, 28).addBox(-11.7F, -12.0F, -1.58F, 2.0F, 3.0F, 2.0F)
                .texOffs(114, 28).addBox(-12.4F, -11.0F, -1.46F, 1.0F, 1.0F, 2.0F)
                .texOffs(82, 28).addBox(7.0F, -13.0F, -1.7F, 3.0F, 5.0F, 2.0F)
                .texOffs(104, 28).addBox(9.7F, -12.0F, -1.58F, 2.0F, 3.0F, 2.0F)
                .texOffs(122, 28).addBox(11.4F, -11.0F, -1.46F, 1.0F, 1.0F, 2.0F), PartPose.offset(0, 8, 0));
        // A 9x4x4 box from y 0 to 4 and a wider 11x6x7 box from y 2 to 8. With the pivot at y 8,
        // the body ends at model y 16, exactly where the leg pivots sit.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(42, 28).addBox(-4.5F, 0.0F, -1.8F, 9.0F, 4.0F, 4.0F)
                .texOffs(50, 0).addBox(-5.5F, 2.0F, -3.1F, 11.0F, 6.0F, 7.0F), PartPose.offset(0, 8, 0));
        // Arms get no variable because nothing is attached to them. At pivot x -5.8 the 3-wide box
        // spans -7.3..-4.3, overlapping the body's widest box (x ±5.5) by 1.2.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(0, 28)
                .addBox(-1.5F, 0.0F, -1.5F, 3.0F, 8.0F, 3.0F), PartPose.offset(-5.8F, 8.0F, 0.0F));
        // Leg pivot y 16 plus box height 8 puts the bottom at model y 24, the same bottom all
        // three shapes reach. Changing a leg's height therefore means moving its pivot too.
        PartDefinition right_leg = root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(88, 0).addBox(-1.5F, 0.0F, -1.8F, 3.0F, 8.0F, 4.0F), PartPose.offset(-2.8F, 16.0F, 0.0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(14, 28)
                .addBox(-1.5F, 0.0F, -1.5F, 3.0F, 8.0F, 3.0F), PartPose.offset(5.8F, 8.0F, 0.0F));
        PartDefinition left_leg = root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(104, 0).addBox(-1.5F, 0.0F, -1.8F, 3.0F, 8.0F, 4.0F), PartPose.offset(2.8F, 16.0F, 0.0F));
        // PartPose.ZERO makes each armour piece share its parent's pivot, so its box coordinates
        // are in the parent's space. The helmet is 0.5 wider than the 14x10 skull on each side (x
        // -7.5..7.5, z -6.5..4.5) and spans y -17 to -13, one unit above the skull top at -16.
        head.addOrReplaceChild("helmet", CubeListBuilder.create().texOffs(0, 0).addBox(-7.5F, -17.0F, -6.5F, 15.0F, 4.0F, 11.0F), PartPose.ZERO);
        head.addOrReplaceChild("helmet_rim", CubeListBuilder.create().texOffs(0, 17).addBox(-7.3F, -13.2F, -6.8F, 15.0F, 1.0F, 12.0F), PartPose.ZERO);
        // Each plate is slightly larger than the body box it covers. For example, this one spans x
        // -5..5 against the upper box's -4.5..4.5.
        body.addOrReplaceChild("chest_plate", CubeListBuilder.create().texOffs(96, 17).addBox(-5.0F, -0.2F, -2.35F, 10.0F, 4.0F, 5.0F), PartPose.ZERO);
        body.addOrReplaceChild("belly_plate", CubeListBuilder.create().texOffs(54, 0).addBox(-6.0F, 2.1F, -3.6F, 12.0F, 6.0F, 8.0F), PartPose.ZERO);
        // Leggings span y -0.35 to 4.65 and the boot spans y 5.15 to 8.15, so the boot ends 0.15
        // below the 8-tall leg box. Both are 4 wide against the leg's 3.
        right_leg.addOrReplaceChild("right_leggings", CubeListBuilder.create().texOffs(56, 17).addBox(-2.0F, -0.35F, -2.3F, 4.0F, 5.0F, 5.0F), PartPose.ZERO);
        right_leg.addOrReplaceChild("right_boot", CubeListBuilder.create().texOffs(0, 32).addBox(-2.0F, 5.15F, -2.6F, 4.0F, 3.0F, 5.0F), PartPose.ZERO);
        left_leg.addOrReplaceChild("left_leggings", CubeListBuilder.create().texOffs(76, 17).addBox(-2.0F, -0.35F, -2.3F, 4.0F, 5.0F, 5.0F), PartPose.ZERO);
        left_leg.addOrReplaceChild("left_boot", CubeListBuilder.create().texOffs(20, 32).addBox(-2.0F, 5.15F, -2.6F, 4.0F, 3.0F, 5.0F), PartPose.ZERO);
        // 128x128 is the texture size that the texOffs UV origins are measured against. Each
        // texOffs applies to the boxes added after it, up to the next texOffs.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /**
     * The adult raises the head, body and arm pivots to y 3, lengthens the body to 9 and the arms
     * to 12, and keeps the 8-tall legs at y 16. The body (3 to 16) and legs (16 to 24) still meet
     * and end as in the young shape.
     */
    private static LayerDefinition createAdult() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Unlike the young head, this one adds two mirrored 1x3x1 boxes at x ±2.5..3.5 near the
        // bottom of the skull. They stick out 0.8 in front of its face at z -5.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.5F, -11.0F, -5.0F, 11.0F, 11.0F, 8.0F)
                .texOffs(70, 21).addBox(-1.5F, -7.0F, -8.0F, 3.0F, 4.0F, 4.0F)
                .texOffs(86, 21).addBox(-8.5F, -8.0F, -1.7F, 3.0F, 5.0F, 2.0F)
                .texOffs(110, 21).addBox(-10.2F, -7.0F, -1.58F, 2.0F, 3.0F, 2.0F)
                .texOffs(12, 36).addBox(-10.9F, -6.0F, -1.46F, 1.0F, 1.0F, 2.0F)
                .texOffs(0, 36).addBox(-3.5F, -3.7F, -5.8F, 1.0F, 3.0F, 1.0F)
                .texOffs(98, 21).addBox(5.5F, -8.0F, -1.7F, 3.0F, 5.0F, 2.0F)
                .texOffs(120, 21).addBox(8.2F, -7.0F, -1.58F, 2.0F, 3.0F, 2.0F)
                .texOffs(20, 36).addBox(9.9F, -6.0F, -1.46F, 1.0F, 1.0F, 2.0F)
                .texOffs(6, 36).addBox(2.5F, -3.7F, -5.8F, 1.0F, 3.0F, 1.0F), PartPose.offset(0, 3, 0));
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(68, 0).addBox(-4.5F, 0.0F, -1.8F, 9.0F, 9.0F, 4.0F)
                .texOffs(0, 21).addBox(-5.5F, 7.0F, -3.1F, 11.0F, 6.0F, 7.0F), PartPose.offset(0, 3, 0));
        // With the pivot at y 3 and a 12-tall box, the arm reaches model y 15.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 0)
                .addBox(-1.5F, 0.0F, -1.5F, 3.0F, 12.0F, 3.0F), PartPose.offset(-6.4F, 3.0F, 0.0F));
        PartDefinition right_leg = root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(38, 21).addBox(-1.5F, 0.0F, -1.8F, 3.0F, 8.0F, 4.0F), PartPose.offset(-2.8F, 16.0F, 0.0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(54, 0)
                .addBox(-1.5F, 0.0F, -1.5F, 3.0F, 12.0F, 3.0F), PartPose.offset(6.4F, 3.0F, 0.0F));
        PartDefinition left_leg = root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(54, 21).addBox(-1.5F, 0.0F, -1.8F, 3.0F, 8.0F, 4.0F), PartPose.offset(2.8F, 16.0F, 0.0F));
        head.addOrReplaceChild("helmet", CubeListBuilder.create().texOffs(74, 0).addBox(-6.0F, -12.0F, -5.5F, 12.0F, 3.0F, 9.0F), PartPose.ZERO);
        head.addOrReplaceChild("helmet_rim", CubeListBuilder.create().texOffs(0, 16).addBox(-5.8F, -9.2F, -5.8F, 12.0F, 1.0F, 10.0F), PartPose.ZERO);
        body.addOrReplaceChild("chest_plate", CubeListBuilder.create().texOffs(0, 0).addBox(-5.0F, -0.2F, -2.35F, 10.0F, 9.0F, 5.0F), PartPose.ZERO);
        body.addOrReplaceChild("belly_plate", CubeListBuilder.create().texOffs(32, 0).addBox(-6.0F, 7.1F, -3.6F, 12.0F, 6.0F, 8.0F), PartPose.ZERO);
        right_leg.addOrReplaceChild("right_leggings", CubeListBuilder.create().texOffs(46, 16).addBox(-2.0F, -0.35F, -2.3F, 4.0F, 5.0F, 5.0F), PartPose.ZERO);
        right_leg.addOrReplaceChild("right_boot", CubeListBuilder.create().texOffs(86, 16).addBox(-2.0F, 5.15F, -2.6F, 4.0F, 3.0F, 5.0F), PartPose.ZERO);
        left_leg.addOrReplaceChild("left_leggings", CubeListBuilder.create().texOffs(66, 16).addBox(-2.0F, -0.35F, -2.3F, 4.0F, 5.0F, 5.0F), PartPose.ZERO);
        left_leg.addOrReplaceChild("left_boot", CubeListBuilder.create().texOffs(106, 16).addBox(-2.0F, 5.15F, -2.6F, 4.0F, 3.0F, 5.0F), PartPose.ZERO);
        return LayerDefinition.create(mesh, 128, 128);
    }

    /**
     * The chief makes the limbs 4 wide and moves them outward (arms x ±7.2, legs x ±3.4). It
     * shortens the legs to 7 with pivots at y 17 and extends the belly box to y 14, so the body
     * runs from 3 to 17 and the legs still end at 24.
     */
    private static LayerDefinition createChief() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-6.5F, -11.0F, -6.0F, 13.0F, 11.0F, 10.0F)
                .texOffs(64, 23).addBox(-1.5F, -7.0F, -9.0F, 3.0F, 4.0F, 4.0F)
                .texOffs(80, 23).addBox(-9.5F, -8.0F, -1.7F, 3.0F, 5.0F, 2.0F)
                .texOffs(104, 23).addBox(-11.2F, -7.0F, -1.58F, 2.0F, 3.0F, 2.0F)
                .texOffs(6, 38).addBox(-11.9F, -6.0F, -1.46F, 1.0F, 1.0F, 2.0F)
                .texOffs(124, 23).addBox(-4.0F, -3.7F, -6.8F, 1.0F, 3.0F, 1.0F)
                .texOffs(92, 23).addBox(6.5F, -8.0F, -1.7F, 3.0F, 5.0F, 2.0F)
                .texOffs(114, 23).addBox(9.2F, -7.0F, -1.58F, 2.0F, 3.0F, 2.0F)
                .texOffs(14, 38).addBox(10.9F, -6.0F, -1.46F, 1.0F, 1.0F, 2.0F)
                .texOffs(0, 38).addBox(3.0F, -3.7F, -6.8F, 1.0F, 3.0F, 1.0F), PartPose.offset(0, 3, 0));
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 23).addBox(-4.5F, 0.0F, -1.8F, 9.0F, 9.0F, 4.0F)
                .texOffs(80, 0).addBox(-7.0F, 7.0F, -3.1F, 14.0F, 7.0F, 7.0F), PartPose.offset(0, 3, 0));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(48, 0)
                .addBox(-2.0F, 0.0F, -1.5F, 4.0F, 12.0F, 3.0F), PartPose.offset(-7.2F, 3.0F, 0.0F));
        PartDefinition right_leg = root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(28, 23).addBox(-2.0F, 0.0F, -1.8F, 4.0F, 7.0F, 4.0F), PartPose.offset(-3.4F, 17.0F, 0.0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(64, 0)
                .addBox(-2.0F, 0.0F, -1.5F, 4.0F, 12.0F, 3.0F), PartPose.offset(7.2F, 3.0F, 0.0F));
        PartDefinition left_leg = root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(46, 23).addBox(-2.0F, 0.0F, -1.8F, 4.0F, 7.0F, 4.0F), PartPose.offset(3.4F, 17.0F, 0.0F));
        // The helmet and rim are 14 wide to cover the 13-wide chief skull.
        head.addOrReplaceChild("helmet", CubeListBuilder.create().texOffs(48, 0).addBox(-7.0F, -12.0F, -6.5F, 14.0F, 3.0F, 11.0F), PartPose.ZERO);
        head.addOrReplaceChild("helmet_rim", CubeListBuilder.create().texOffs(32, 17).addBox(-6.8F, -9.2F, -6.8F, 14.0F, 1.0F, 12.0F), PartPose.ZERO);
        body.addOrReplaceChild("chest_plate", CubeListBuilder.create().texOffs(0, 17).addBox(-5.0F, -0.2F, -2.35F, 10.0F, 9.0F, 5.0F), PartPose.ZERO);
        body.addOrReplaceChild("belly_plate", CubeListBuilder.create().texOffs(0, 0).addBox(-7.5F, 7.1F, -3.6F, 15.0F, 7.0F, 8.0F), PartPose.ZERO);
        // The leggings shrink to 4 tall and the boot moves up to y 4.15..7.15 to fit the 7-tall
        // leg, again ending 0.15 below it.
        right_leg.addOrReplaceChild("right_leggings", CubeListBuilder.create().texOffs(86, 17).addBox(-2.5F, -0.35F, -2.3F, 5.0F, 4.0F, 5.0F), PartPose.ZERO);
        right_leg.addOrReplaceChild("right_boot", CubeListBuilder.create().texOffs(0, 33).addBox(-2.5F, 4.15F, -2.6F, 5.0F, 3.0F, 5.0F), PartPose.ZERO);
        left_leg.addOrReplaceChild("left_leggings", CubeListBuilder.create().texOffs(108, 17).addBox(-2.5F, -0.35F, -2.3F, 5.0F, 4.0F, 5.0F), PartPose.ZERO);
        left_leg.addOrReplaceChild("left_boot", CubeListBuilder.create().texOffs(22, 33).addBox(-2.5F, 4.15F, -2.6F, 5.0F, 3.0F, 5.0F), PartPose.ZERO);
        return LayerDefinition.create(mesh, 128, 128);
    }

    private GoblinModelGeometry() {}
}
