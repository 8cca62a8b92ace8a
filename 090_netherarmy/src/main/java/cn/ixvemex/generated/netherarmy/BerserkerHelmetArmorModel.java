/*
 * Builds a helmet mesh with a 32 by 32 texture, attached under the humanoid head. The default head
 * and hat parts are replaced with empty ones, then a four-box band and three spikes are added as
 * children of head. Because every addition hangs under head, the band and spikes follow whatever
 * pose the humanoid model gives the head. LAYER pairs netherarmy:berserker_helmet_armor with layer
 * name main.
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
import net.minecraft.world.entity.LivingEntity;

public final class BerserkerHelmetArmorModel extends HumanoidModel<LivingEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("netherarmy", "berserker_helmet_armor"), "main");
    public BerserkerHelmetArmorModel(ModelPart part) { super(part); }

    public static LayerDefinition createBodyLayer() {
        // Starts from the standard humanoid mesh with no inflation and no y offset, so the body,
        // arm and leg parts keep their default boxes.
        MeshDefinition mesh = HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F);
        PartDefinition root = mesh.getRoot();
        // Replacing head and hat with empty cube lists removes the default head box, so only the
        // parts added below give the helmet its shape. The replacement must come before getChild
        // so the band attaches to the new empty head.
        root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        PartDefinition head = root.getChild("head");
        // Band boxes run from y -7.7 to -5.4 (top plus height 2.3); a more negative y sits higher
        // in model space. Front and back are 1.05 deep at z -5.2 to -4.15 and 4.15 to 5.2, and the
        // sides span z -4.15 to 4.15, so the four pieces meet at the corners without overlap.
        head.addOrReplaceChild("band_back", CubeListBuilder.create().texOffs(0, 4).addBox(-5.2F, -7.7F, 4.15F, 10.4F, 2.3F, 1.05F), PartPose.ZERO);
        head.addOrReplaceChild("band_front", CubeListBuilder.create().texOffs(0, 8).addBox(-5.2F, -7.7F, -5.2F, 10.4F, 2.3F, 1.05F), PartPose.ZERO);
        head.addOrReplaceChild("band_left", CubeListBuilder.create().texOffs(12, 0).addBox(-5.2F, -7.7F, -4.15F, 1.05F, 2.3F, 8.3F), PartPose.ZERO);
        head.addOrReplaceChild("band_right", CubeListBuilder.create().texOffs(16, 0).addBox(4.15F, -7.7F, -4.15F, 1.05F, 2.3F, 8.3F), PartPose.ZERO);
        // Each spike stacks narrowing boxes upward. The base spans y -8.6 to -6.7, overlapping the
        // band top at -7.7, so it sits on the band. Widths shrink from 2.7 to 2.1, 1.5 and 0.84,
        // and the tip reaches y -13.1.
        head.addOrReplaceChild("spike_front_base", CubeListBuilder.create().texOffs(0, 12).addBox(-1.35F, -8.6F, -5.4F, 2.7F, 1.9F, 1.25F), PartPose.ZERO);
        head.addOrReplaceChild("spike_front_mid", CubeListBuilder.create().texOffs(4, 12).addBox(-1.05F, -10.1F, -5.75F, 2.1F, 1.9F, 1.2F), PartPose.ZERO);
        head.addOrReplaceChild("spike_front_upper", CubeListBuilder.create().texOffs(7, 12).addBox(-0.75F, -11.4F, -6.05F, 1.5F, 1.7F, 1.1F), PartPose.ZERO);
        // upper2 reuses texture offset (7, 12), so it shows the same texture region as upper. It
        // sits one unit higher and moves back toward the head, from z -6.05 to -5.5.
        head.addOrReplaceChild("spike_front_upper2", CubeListBuilder.create().texOffs(7, 12).addBox(-0.75F, -12.4F, -5.5F, 1.5F, 1.7F, 1.1F), PartPose.ZERO);
        head.addOrReplaceChild("spike_front_tip", CubeListBuilder.create().texOffs(10, 12).addBox(-0.42F, -13.1F, -5.3F, 0.84F, 1.4F, 0.8F), PartPose.ZERO);
        // The left spike follows the same layout along x. Its base spans x -6.0 to -4.75,
        // overlapping the band's left side at -5.2 to -4.15.
        head.addOrReplaceChild("spike_left_base", CubeListBuilder.create().texOffs(0, 20).addBox(-6.0F, -8.6F, -1.35F, 1.25F, 1.9F, 2.7F), PartPose.ZERO);
        head.addOrReplaceChild("spike_left_mid", CubeListBuilder.create().texOffs(4, 20).addBox(-6.35F, -10.1F, -1.05F, 1.2F, 1.9F, 2.1F), PartPose.ZERO);
        head.addOrReplaceChild("spike_left_upper", CubeListBuilder.create().texOffs(7, 20).addBox(-6.65F, -11.4F, -0.75F, 1.1F, 1.7F, 1.5F), PartPose.ZERO);
        head.addOrReplaceChild("spike_left_upper2", CubeListBuilder.create().texOffs(7, 20).addBox(-6.1F, -12.4F, -0.75F, 1.1F, 1.7F, 1.5F), PartPose.ZERO);
        head.addOrReplaceChild("spike_left_tip", CubeListBuilder.create().texOffs(10, 20).addBox(-5.9F, -13.1F, -0.42F, 0.8F, 1.4F, 0.84F), PartPose.ZERO);
        // The right spike uses texture offsets from (12, 12) upward. Its base spans x 4.5 to 5.75
        // against the band's right side at 4.15 to 5.2, and its tip spans 4.85 to 5.65.
        head.addOrReplaceChild("spike_right_base", CubeListBuilder.create().texOffs(12, 12).addBox(4.5F, -8.6F, -1.35F, 1.25F, 1.9F, 2.7F), PartPose.ZERO);
        head.addOrReplaceChild("spike_right_mid", CubeListBuilder.create().texOffs(16, 12).addBox(4.9F, -10.1F, -1.05F, 1.2F, 1.9F, 2.1F), PartPose.ZERO);
        head.addOrReplaceChild("spike_right_upper", CubeListBuilder.create().texOffs(19, 12).addBox(5.3F, -11.4F, -0.75F, 1.1F, 1.7F, 1.5F), PartPose.ZERO);
        head.addOrReplaceChild("spike_right_upper2", CubeListBuilder.create().texOffs(19, 12).addBox(4.85F, -12.4F, -0.75F, 1.1F, 1.7F, 1.5F), PartPose.ZERO);
        head.addOrReplaceChild("spike_right_tip", CubeListBuilder.create().texOffs(22, 12).addBox(4.85F, -13.1F, -0.42F, 0.8F, 1.4F, 0.84F), PartPose.ZERO);
        // The texture is declared 32 by 32, so every texOffs above must fit that sheet, up to (22,
        // 12) for the right tip.
        return LayerDefinition.create(mesh, 32, 32);
    }
}
