/*
 * Builds a helmet mesh with a 32 by 32 texture under the humanoid head. The default head and hat
 * are emptied and replaced by a four-box band and three four-segment spikes on the front, left and
 * right. Each spike steps outward as it rises, so it leans away from the head rather than standing
 * upright. LAYER pairs netherarmy:berserker_helmet with layer name main.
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

public final class BerserkerHelmetModel extends HumanoidModel<LivingEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("netherarmy", "berserker_helmet"), "main");
    public BerserkerHelmetModel(ModelPart part) { super(part); }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F);
        PartDefinition root = mesh.getRoot();
        // Emptying head and hat means only the band and spikes give the head its shape. getChild
        // must follow the replacement so the additions attach to the emptied head.
        root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        PartDefinition head = root.getChild("head");
        // The band spans y -7.8 to -5.5. Front and back are 1.05 deep at z -5.2 to -4.15 and 4.15
        // to 5.2, and the sides fill z -4.15 to 4.15, so the corners meet without overlap.
        head.addOrReplaceChild("band_back", CubeListBuilder.create().texOffs(0, 4).addBox(-5.2F, -7.8F, 4.15F, 10.4F, 2.3F, 1.05F), PartPose.ZERO);
        head.addOrReplaceChild("band_front", CubeListBuilder.create().texOffs(0, 8).addBox(-5.2F, -7.8F, -5.2F, 10.4F, 2.3F, 1.05F), PartPose.ZERO);
        head.addOrReplaceChild("band_left", CubeListBuilder.create().texOffs(12, 0).addBox(-5.2F, -7.8F, -4.15F, 1.05F, 2.3F, 8.3F), PartPose.ZERO);
        head.addOrReplaceChild("band_right", CubeListBuilder.create().texOffs(16, 0).addBox(4.15F, -7.8F, -4.15F, 1.05F, 2.3F, 8.3F), PartPose.ZERO);
        // The front base spans z -6.4 to -5.15, overlapping the band's front face at -5.2 by 0.05.
        // Its y range of -8.5 to -6.6 overlaps the band top at -7.8. Each higher segment starts
        // further out: -6.75, -7.05, then -7.3.
        head.addOrReplaceChild("spike_front_base", CubeListBuilder.create().texOffs(0, 12).addBox(-1.35F, -8.5F, -6.4F, 2.7F, 1.9F, 1.25F), PartPose.ZERO);
        head.addOrReplaceChild("spike_front_mid", CubeListBuilder.create().texOffs(4, 12).addBox(-1.05F, -10.0F, -6.75F, 2.1F, 1.9F, 1.2F), PartPose.ZERO);
        head.addOrReplaceChild("spike_front_upper", CubeListBuilder.create().texOffs(7, 12).addBox(-0.75F, -11.5F, -7.05F, 1.5F, 1.7F, 1.1F), PartPose.ZERO);
        // The tip reaches y -12.9 with a 0.84 by 0.8 footprint, the smallest box of the spike.
        head.addOrReplaceChild("spike_front_tip", CubeListBuilder.create().texOffs(10, 12).addBox(-0.42F, -12.9F, -7.3F, 0.84F, 1.4F, 0.8F), PartPose.ZERO);
        // The left spike repeats the front layout along x. Its base spans x -6.4 to -5.15, and the
        // segments step out to -6.75, -7.05 and -7.3.
        head.addOrReplaceChild("spike_left_base", CubeListBuilder.create().texOffs(0, 20).addBox(-6.4F, -8.5F, -1.35F, 1.25F, 1.9F, 2.7F), PartPose.ZERO);
        head.addOrReplaceChild("spike_left_mid", CubeListBuilder.create().texOffs(4, 20).addBox(-6.75F, -10.0F, -1.05F, 1.2F, 1.9F, 2.1F), PartPose.ZERO);
        head.addOrReplaceChild("spike_left_upper", CubeListBuilder.create().texOffs(7, 20).addBox(-7.05F, -11.5F, -0.75F, 1.1F, 1.7F, 1.5F), PartPose.ZERO);
        head.addOrReplaceChild("spike_left_tip", CubeListBuilder.create().texOffs(10, 20).addBox(-7.3F, -12.9F, -0.42F, 0.8F, 1.4F, 0.84F), PartPose.ZERO);
        // The right spike mirrors the left exactly. Its base spans 5.15 to 6.4 against the left's
        // -6.4 to -5.15, and its tip spans 6.5 to 7.3 against the left's -7.3 to -6.5.
        head.addOrReplaceChild("spike_right_base", CubeListBuilder.create().texOffs(12, 12).addBox(5.15F, -8.5F, -1.35F, 1.25F, 1.9F, 2.7F), PartPose.ZERO);
        head.addOrReplaceChild("spike_right_mid", CubeListBuilder.create().texOffs(16, 12).addBox(5.55F, -10.0F, -1.05F, 1.2F, 1.9F, 2.1F), PartPose.ZERO);
        head.addOrReplaceChild("spike_right_upper", CubeListBuilder.create().texOffs(19, 12).addBox(5.95F, -11.5F, -0.75F, 1.1F, 1.7F, 1.5F), PartPose.ZERO);
        head.addOrReplaceChild("spike_right_tip", CubeListBuilder.create().texOffs(22, 12).addBox(6.5F, -12.9F, -0.42F, 0.8F, 1.4F, 0.84F), PartPose.ZERO);
        // The 32 by 32 texture size must cover every texOffs used above, up to (22, 12) for the
        // right tip.
        return LayerDefinition.create(mesh, 32, 32);
    }
}
