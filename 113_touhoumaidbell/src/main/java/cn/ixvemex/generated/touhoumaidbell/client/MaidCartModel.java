/*
 * Builds the static geometry of the single-seat cart. createBodyLayer adds each named box as a
 * direct child of the root with PartPose.ZERO, so all coordinates are in the root's own pixel
 * space. The boxes are packed into a 128×128 texture layout. The renderer bakes this definition
 * under LAYER_LOCATION and passes the baked root to the constructor. setupAnim is empty, so the
 * baked pose never changes.
 */
package cn.ixvemex.generated.touhoumaidbell.client;

import cn.ixvemex.generated.touhoumaidbell.MaidCartEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * 单人女仆马车模型：车床、靠背、两侧与前方栏杆、坐垫、车辕、横木、四个车轮及轮毂和两根车轴，
 * 全部是静态方块，贴图 128×128。
 */
public class MaidCartModel extends HierarchicalModel<MaidCartEntity> {

    /**
     * ClientSetup registers the layer definition under this key and MaidCartRenderer bakes it by
     * the same key, so all three must agree.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("touhou_maid_bell", "maid_cart"), "main");

    private final ModelPart root;

    public MaidCartModel(ModelPart root) {
        this.root = root;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition root = meshdefinition.getRoot();

        // 车身
        root.addOrReplaceChild("bed",
                CubeListBuilder.create().texOffs(0, 0).addBox(-8.0F, 16.0F, -10.0F, 16.0F, 2.0F, 18.0F), PartPose.ZERO);
        // Spans y 7..16, so the backrest stands on top of the bed (bed top at 16), and z 6..8 puts
        // it at the rear edge.
        root.addOrReplaceChild("backrest",
                CubeListBuilder.create().texOffs(25, 21).addBox(-8.0F, 7.0F, 6.0F, 16.0F, 9.0F, 2.0F), PartPose.ZERO);
        // The rails cover x -8..-6.5 and 6.5..8, flush with the bed's sides; they share texOffs
        // (69, 0), so both sample the same texture area.
        root.addOrReplaceChild("rail_l",
                CubeListBuilder.create().texOffs(69, 0).addBox(-8.0F, 11.0F, -9.0F, 1.5F, 5.0F, 15.0F), PartPose.ZERO);
        root.addOrReplaceChild("rail_r",
                CubeListBuilder.create().texOffs(69, 0).addBox(6.5F, 11.0F, -9.0F, 1.5F, 5.0F, 15.0F), PartPose.ZERO);
        // Closes the front at z -10..-8.5, between the rails' inner faces at x ±6.5.
        root.addOrReplaceChild("front_rail",
                CubeListBuilder.create().texOffs(0, 34).addBox(-6.5F, 13.0F, -10.0F, 13.0F, 3.0F, 1.5F), PartPose.ZERO);
        // Spans y 14.5..16, so the cushion's underside rests on the bed top.
        root.addOrReplaceChild("cushion",
                CubeListBuilder.create().texOffs(62, 21).addBox(-5.0F, 14.5F, -2.0F, 10.0F, 1.5F, 8.0F), PartPose.ZERO);

        // 车辕与横木
        root.addOrReplaceChild("shaft_l",
                CubeListBuilder.create().texOffs(0, 21).addBox(-5.0F, 16.5F, -20.0F, 2.0F, 2.0F, 10.0F), PartPose.ZERO);
        root.addOrReplaceChild("shaft_r",
                CubeListBuilder.create().texOffs(0, 21).addBox(3.0F, 16.5F, -20.0F, 2.0F, 2.0F, 10.0F), PartPose.ZERO);
        // Spans x -5..5, which covers both shafts (-5..-3 and 3..5), and sits at their front ends,
        // z -20..-18.5.
        root.addOrReplaceChild("yoke",
                CubeListBuilder.create().texOffs(31, 34).addBox(-5.0F, 16.5F, -20.0F, 10.0F, 2.0F, 1.5F), PartPose.ZERO);

        // 车轮与轮毂
        root.addOrReplaceChild("wheel_fl",
                CubeListBuilder.create().texOffs(104, 0).addBox(-10.0F, 16.0F, -7.0F, 2.0F, 8.0F, 8.0F), PartPose.ZERO);
        // Centred on its wheel: y 19..21 has centre 20, matching the wheel's 16..24, and z -4..-2
        // has centre -3. Across x it sticks 0.4 past the wheel's outer face.
        root.addOrReplaceChild("hub_fl",
                CubeListBuilder.create().texOffs(56, 34).addBox(-10.4F, 19.0F, -4.0F, 2.6F, 2.0F, 2.0F), PartPose.ZERO);
        root.addOrReplaceChild("wheel_fr",
                CubeListBuilder.create().texOffs(104, 0).addBox(8.0F, 16.0F, -7.0F, 2.0F, 8.0F, 8.0F), PartPose.ZERO);
        root.addOrReplaceChild("hub_fr",
                CubeListBuilder.create().texOffs(56, 34).addBox(7.8F, 19.0F, -4.0F, 2.6F, 2.0F, 2.0F), PartPose.ZERO);
        // Rear wheels span z 3..11, centre 7; their hubs at z 6..8 share that centre.
        root.addOrReplaceChild("wheel_bl",
                CubeListBuilder.create().texOffs(104, 0).addBox(-10.0F, 16.0F, 3.0F, 2.0F, 8.0F, 8.0F), PartPose.ZERO);
        root.addOrReplaceChild("hub_bl",
                CubeListBuilder.create().texOffs(56, 34).addBox(-10.4F, 19.0F, 6.0F, 2.6F, 2.0F, 2.0F), PartPose.ZERO);
        root.addOrReplaceChild("wheel_br",
                CubeListBuilder.create().texOffs(104, 0).addBox(8.0F, 16.0F, 3.0F, 2.0F, 8.0F, 8.0F), PartPose.ZERO);
        root.addOrReplaceChild("hub_br",
                CubeListBuilder.create().texOffs(56, 34).addBox(7.8F, 19.0F, 6.0F, 2.6F, 2.0F, 2.0F), PartPose.ZERO);

        // 车轴
        root.addOrReplaceChild("axle_f",
                CubeListBuilder.create().texOffs(67, 34).addBox(-8.0F, 19.5F, -3.5F, 16.0F, 1.0F, 1.0F), PartPose.ZERO);
        root.addOrReplaceChild("axle_b",
                CubeListBuilder.create().texOffs(67, 34).addBox(-8.0F, 19.5F, 6.5F, 16.0F, 1.0F, 1.0F), PartPose.ZERO);
        // The 128×128 size has to match the cart texture the renderer binds.
        return LayerDefinition.create(meshdefinition, 128, 128);
    }

    /**
     * HierarchicalModel renders from this part, and each box hangs directly under it.
     */
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(MaidCartEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // 模型是静态的，没有动画
    }
}
