/*
 * Client models for the soulsand figurine: one plain humanoid mesh for the body and two inflated
 * copies of it for armor, each under its own layer of the same model id. Both constructors hand
 * the baked root to HumanoidModel, which looks up the humanoid parts in it.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;

/** The soulsand_figurine model and its two armor layers: the humanoid cube set. */
public final class SoulsandFigurineModel extends HumanoidModel<SoulsandFigurine> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("netherarmy", "soulsand_figurine"), "main");
    public static final ModelLayerLocation INNER_ARMOR = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("netherarmy", "soulsand_figurine"), "inner_armor");
    public static final ModelLayerLocation OUTER_ARMOR = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("netherarmy", "soulsand_figurine"), "outer_armor");

    public SoulsandFigurineModel(ModelPart root) {
        super(root);
    }

    /** The armor form; the flag only tells the two bakes apart. */
    public SoulsandFigurineModel(ModelPart root, boolean armor) {
        // The armor flag is not read, so the result matches the one-argument constructor.
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64);
    }

    public static LayerDefinition createInnerArmorLayer() {
        // Cubes grown by 0.5 on each side sit just outside the body, on a 64x32 sheet.
        return LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(0.5F), 0.0F), 64, 32);
    }

    public static LayerDefinition createOuterArmorLayer() {
        // Growing by 1.0 puts this layer outside the inner one.
        return LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(1.0F), 0.0F), 64, 32);
    }
}
