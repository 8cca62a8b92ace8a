package cn.ixvemex.generated.netherarmy;

import net.minecraft.client.model.SkeletonModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.WitherSkeleton;

/** The bedserker model: the skeleton's cube set (its own shape is art that is not here). */
public final class BedserkerModel extends SkeletonModel<WitherSkeleton> {
    /**
     * The layer key for this model, "netherarmy:bedserker" with layer "main". Registering and
     * baking both read this one constant, so they always agree.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("netherarmy", "bedserker"), "main");

    public BedserkerModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        // Returns the vanilla skeleton mesh unchanged, so part names and texture size are the
        // skeleton's.
        return SkeletonModel.createBodyLayer();
    }
}
