/*
 * Supplies the nether courier's humanoid model and its layer key; createBodyLayer builds the
 * standard humanoid mesh at base size, with no vertical offset, on a 64 by 64 texture.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;

/** The nether courier: the humanoid cube set. */
public final class NetherCourierModel extends HumanoidModel<NetherCourier> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("netherarmy", "nether_courier"), "main");

    public NetherCourierModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        // CubeDeformation.NONE keeps every cube at base size, unlike the courier's armor layer,
        // which grows each cube by 0.5; the 64x64 size sets the UV scale for the courier texture.
        return LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64);
    }
}
