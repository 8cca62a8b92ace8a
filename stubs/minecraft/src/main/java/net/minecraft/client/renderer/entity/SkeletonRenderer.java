// Stand-in for Minecraft's SkeletonRenderer: skeletons drawn with the skeleton model and their armour layers.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.SkeletonModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.AbstractSkeleton;

public class SkeletonRenderer<T extends AbstractSkeleton> extends HumanoidMobRenderer<T, SkeletonModel<T>> {
    private static final ResourceLocation SKELETON_LOCATION = ResourceLocation.withDefaultNamespace("textures/entity/skeleton/skeleton.png");

    public SkeletonRenderer(EntityRendererProvider.Context context) {
        this(context, ModelLayers.SKELETON, ModelLayers.SKELETON_INNER_ARMOR, ModelLayers.SKELETON_OUTER_ARMOR);
    }

    public SkeletonRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer, ModelLayerLocation innerArmor, ModelLayerLocation outerArmor) {
        this(context, innerArmor, outerArmor, new SkeletonModel<>(context.bakeLayer(layer)));
    }

    /**
     * Both armour layers are ignored and no armour layer is added, where Minecraft's bakes them
     * into one.
     */
    protected SkeletonRenderer(EntityRendererProvider.Context context, ModelLayerLocation innerArmor, ModelLayerLocation outerArmor, SkeletonModel<T> model) {
        super(context, model, 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return SKELETON_LOCATION;
    }
}
