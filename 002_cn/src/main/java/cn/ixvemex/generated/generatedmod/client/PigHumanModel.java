/*
 * Pig-human model: the stock humanoid parts baked from the layer at generated_mod:pig_human, main,
 * with no changes to their geometry or animation.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.PigHumanEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;

/** Pig human body: the plain humanoid model on a 64x64 texture. */
public final class PigHumanModel extends HumanoidModel<PigHumanEntity> {
    /**
     * The layer registration and the renderer must use this same location to pair the model with
     * createBodyLayer.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("generated_mod", "pig_human"), "main");

    public PigHumanModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        // Uses no cube inflation and no y offset. The 64x64 size must match the texture the
        // renderer binds.
        return LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64);
    }
}
