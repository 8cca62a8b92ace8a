package cn.ixvemex.generated.netherarmy;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;


/** The hacker_clothes layer: the humanoid cube set, slightly inflated (its own shape is art that is not here). */
public final class HackerClothesModel extends HumanoidModel<Hacker> {
    /**
     * The layer key, "netherarmy:hacker_clothes" with layer "main".
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("netherarmy", "hacker_clothes"), "main");

    public HackerClothesModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        // Inflated by 0.5 pixels per side so the clothes sit over the body model rather than
        // inside it.
        return LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(0.5F), 0.0F), 64, 64);
    }

    /** The goggles' glass: drawn translucent over the clothes, with the same texture. */
    public void renderGlass(PoseStack poseStack, MultiBufferSource buffer, ResourceLocation texture, int packedLight, int packedOverlay) {
        // Only the head part goes through the translucent buffer. The goggle glass must therefore
        // lie in the head's texture area, with alpha where it should show through.
        this.head.render(poseStack, buffer.getBuffer(RenderType.entityTranslucent(texture)), packedLight, packedOverlay);
    }
}
