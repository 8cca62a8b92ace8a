/*
 * Builds the layer for a crown that is worn as head armor. createBodyLayer takes the standard
 * humanoid mesh and replaces every body part with an empty one, then hangs a tree of crown cubes
 * under "head" so the crown moves with the head. The result is a 64×64-textured LayerDefinition.
 * Once that layer is baked, its root ModelPart goes to the constructor, which hands it straight to
 * HumanoidModel.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.WitherSkeleton;

public final class MesmerizerCrownArmorModel extends HumanoidModel<WitherSkeleton> {
    /**
     * Key that identifies this layer. Whatever registers createBodyLayer and bakes the ModelPart
     * passed to the constructor must use this same location.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("netherarmy", "mesmerizer_crown_armor"), "main");

    /**
     * HumanoidModel looks up the children head, hat, body, right_arm, left_arm, right_leg and
     * left_leg in root, so all seven must exist even when they are empty.
     */
    public MesmerizerCrownArmorModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = HumanoidModel.createMesh(CubeDeformation.NONE, 0.0f);
        PartDefinition def = mesh.getRoot();
        // Each standard part is replaced with an empty cube list at a zero pose. The names stay
        // resolvable for HumanoidModel, but the default humanoid boxes from createMesh are
        // dropped, so only the crown renders.
        def.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        def.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        def.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO);
        def.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.ZERO);
        def.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.ZERO);
        def.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.ZERO);
        def.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.ZERO);

        PartDefinition head = def.getChild("head");
        // The crown pivot sits 8 units up, level with the top face of the 8-unit-tall head box.
        // Every offset below is measured from there, with negative y going further up.
        PartDefinition crown = head.addOrReplaceChild("crown", CubeListBuilder.create(), PartPose.offset(0.0f, -8.0f, 0.0f));
        // The four base strips form a ring just outside the head. With x from -4.6 to 4.6, the
        // ring is 0.6 wider than the head's ±4 on each side. The strips are 1.5 tall, so the ring
        // runs from y -1.5 to 0.
        crown.addOrReplaceChild("base_front", CubeListBuilder.create().texOffs(32, 0).addBox(-4.6f, -1.5f, -4.6f, 9.2f, 1.5f, 1.35f), PartPose.ZERO);
        crown.addOrReplaceChild("base_back", CubeListBuilder.create().texOffs(0, 0).addBox(-3.6f, -1.5f, 3.25f, 7.2f, 1.5f, 1.35f), PartPose.ZERO);
        crown.addOrReplaceChild("base_left", CubeListBuilder.create().texOffs(16, 0).addBox(-4.6f, -1.5f, -4.25f, 1.35f, 1.5f, 9.0f), PartPose.ZERO);
        crown.addOrReplaceChild("base_right", CubeListBuilder.create().texOffs(16, 0).addBox(3.25f, -1.5f, -4.25f, 1.35f, 1.5f, 8.5f), PartPose.ZERO);
        // The corner posts are 1.25-thick boxes centred on their pivots at (±4.975, ±4.975), so
        // each one rotates about its own axis. Pitch and yaw are mirrored by sign: front posts
        // pitch +30° and back posts pitch -30°, while the yaw flips between ±45° on each side.
        crown.addOrReplaceChild("front_left", CubeListBuilder.create().texOffs(32, 0).addBox(-0.625f, -3.0f, -0.625f, 1.25f, 4.5f, 1.25f), PartPose.offsetAndRotation(-4.975f, -2.9f, -4.975f, (float) Math.toRadians(30.0), (float) Math.toRadians(45.0), 0.0f));
        crown.addOrReplaceChild("front_right", CubeListBuilder.create().texOffs(32, 0).addBox(-0.625f, -3.0f, -0.625f, 1.25f, 4.5f, 1.25f), PartPose.offsetAndRotation(4.975f, -2.9f, -4.975f, (float) Math.toRadians(30.0), (float) Math.toRadians(-45.0), 0.0f));
        crown.addOrReplaceChild("back_left", CubeListBuilder.create().texOffs(0, 0).addBox(-0.625f, -3.0f, -0.625f, 1.25f, 4.5f, 1.25f), PartPose.offsetAndRotation(-4.975f, -2.9f, 4.975f, (float) Math.toRadians(-30.0), (float) Math.toRadians(-45.0), 0.0f));
        crown.addOrReplaceChild("back_right", CubeListBuilder.create().texOffs(0, 0).addBox(-0.625f, -3.0f, -0.625f, 1.25f, 4.5f, 1.25f), PartPose.offsetAndRotation(4.975f, -2.9f, 4.975f, (float) Math.toRadians(-30.0), (float) Math.toRadians(45.0), 0.0f));
        // Each beam box spans ±4.10002 in y around its pivot, so the 30° pitch and roll turn it
        // about its midpoint rather than about one end.
        crown.addOrReplaceChild("front_left_beam", CubeListBuilder.create().texOffs(32, 0).addBox(-0.68f, -4.10002f, -0.68f, 1.36f, 8.20004f, 1.36f), PartPose.offsetAndRotation(-4.49f, -8.1f, -4.49f, (float) Math.toRadians(-30.0), 0.0f, (float) Math.toRadians(30.0)));
        crown.addOrReplaceChild("front_right_beam", CubeListBuilder.create().texOffs(32, 0).addBox(-0.68f, -4.10002f, -0.68f, 1.36f, 8.20004f, 1.36f), PartPose.offsetAndRotation(4.49f, -8.1f, -4.49f, (float) Math.toRadians(-30.0), 0.0f, (float) Math.toRadians(-30.0)));
        crown.addOrReplaceChild("back_left_beam", CubeListBuilder.create().texOffs(0, 0).addBox(-0.68f, -4.10002f, -0.68f, 1.36f, 8.20004f, 1.36f), PartPose.offsetAndRotation(-4.49f, -8.1f, 4.49f, (float) Math.toRadians(30.0), 0.0f, (float) Math.toRadians(30.0)));
        crown.addOrReplaceChild("back_right_beam", CubeListBuilder.create().texOffs(0, 0).addBox(-0.68f, -4.10002f, -0.68f, 1.36f, 8.20005f, 1.36f), PartPose.offsetAndRotation(4.71429f, -7.91084f, 4.05001f, (float) Math.toRadians(30.0), 0.0f, (float) Math.toRadians(-30.0)));
        // The apex sits about 11 to 12 units above the crown origin. A narrow 2.1-wide plate spans
        // y -11.9 to -11.0, and the wide 4.1-wide plate below covers y -11.5 to -11.0.
        crown.addOrReplaceChild("apex_mount", CubeListBuilder.create().texOffs(16, 0).addBox(-1.05f, -11.9f, -1.05f, 2.1f, 0.9f, 2.1f), PartPose.ZERO);
        // The stem rises from y -11.75 to -14.75 above the apex mount. The three crest arms below
        // are pivoted near its top and turned 90°, -90° and 180° about z.
        crown.addOrReplaceChild("crest_stem", CubeListBuilder.create().texOffs(32, 0).addBox(-0.25f, -14.75f, -0.35f, 0.5f, 3.0f, 0.5f), PartPose.ZERO);
        crown.addOrReplaceChild("crest_left_lower", CubeListBuilder.create().texOffs(32, 0).addBox(-0.5f, 0.4f, -0.42f, 0.5f, 3.0f, 0.5f), PartPose.offsetAndRotation(0.0f, -14.9f, 0.0f, 0.0f, 0.0f, (float) Math.toRadians(90.0)));
        crown.addOrReplaceChild("crest_right_upper", CubeListBuilder.create().texOffs(16, 0).addBox(-0.5f, 0.4f, -0.42f, 0.5f, 3.0f, 0.5f), PartPose.offsetAndRotation(0.0f, -15.4f, 0.0f, 0.0f, 0.0f, (float) Math.toRadians(-90.0)));
        crown.addOrReplaceChild("crest_bottom_right", CubeListBuilder.create().texOffs(16, 0).addBox(-0.5f, 0.0f, -0.42f, 0.5f, 3.4f, 0.5f), PartPose.offsetAndRotation(-0.25f, -15.1f, 0.0f, 0.0f, 0.0f, (float) Math.toRadians(180.0)));
        crown.addOrReplaceChild("apex_mount_wide", CubeListBuilder.create().texOffs(16, 0).addBox(-2.05f, -11.5f, -2.05f, 4.1f, 0.5f, 4.1f), PartPose.ZERO);
        // The jewel is a 1-unit cube covering z -0.82 to 0.18, plus a 0.01-deep plate at z -0.83
        // to -0.82 that sits just in front of its face. The plate samples the texture at u=56
        // instead of 48, so the front shows its own image over the cube.
        crown.addOrReplaceChild("jewel", CubeListBuilder.create()
                .texOffs(48, 0).addBox(-0.5f, -15.5f, -0.82f, 1.0f, 1.0f, 1.0f)
                .texOffs(56, 0).addBox(-0.5f, -15.5f, -0.83f, 1.0f, 1.0f, 0.01f),
                PartPose.ZERO);

        // The texture size must match the atlas the armor texture uses. Every texOffs above (u up
        // to 56, v 0) falls inside this 64×64 area.
        return LayerDefinition.create(mesh, 64, 64);
    }
}
