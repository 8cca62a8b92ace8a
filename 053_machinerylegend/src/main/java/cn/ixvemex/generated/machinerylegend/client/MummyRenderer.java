/*
 * Draws the mummy with the vanilla ZombieModel baked from the mod's own mummy layer. It swaps to a
 * weak texture once health is 10 or lower.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.MummyEntity;

import net.minecraft.client.model.ZombieModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class MummyRenderer extends MobRenderer<MummyEntity, ZombieModel<MummyEntity>> {
    public static final ModelLayerLocation MODEL_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("machinery_legend", "mummy"), "main");
    private static final ResourceLocation TEXTURE_NORMAL = ResourceLocation.fromNamespaceAndPath(
            "machinery_legend", "textures/entity/mummy.png");
    private static final ResourceLocation TEXTURE_WEAK = ResourceLocation.fromNamespaceAndPath(
            "machinery_legend", "textures/entity/mummy_weak.png");

    public MummyRenderer(EntityRendererProvider.Context context) {
        // 0.5F is the shadow radius.
        super(context, new ZombieModel<>(context.bakeLayer(MODEL_LAYER)), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(MummyEntity entity) {
        // The bound includes 10: at exactly 10.0 health the weak texture shows, and at 10.5 the
        // normal one.
        return entity.getHealth() <= 10.0F ? TEXTURE_WEAK : TEXTURE_NORMAL;
    }
}
