/*
 * Draws a goblin with the model, scale and texture of one GoblinVariant that is fixed when the
 * renderer is built. The constructor bakes the model layer of the variant's shape into a
 * GoblinModel. It then adds an armour layer and a held-item layer, which draw after the body in
 * that order.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public final class GoblinRenderer extends MobRenderer<Goblin, GoblinModel> {
    private final GoblinVariant variant;

    public GoblinRenderer(EntityRendererProvider.Context context, GoblinVariant variant) {
        super(context, new GoblinModel(context.bakeLayer(variant.shape().layer())), 0.4F);
        this.variant = variant;
        // Replaces the 0.4 shadow radius passed to super.
        shadowRadius = 0.35F;
        addLayer(new GoblinArmorLayer(this));
        addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    @Override
    protected void scale(Goblin entity, PoseStack poseStack, float partialTick) {
        // The same uniform scale applies to every goblin this renderer draws, whatever the entity.
        float scale = variant.scale();
        poseStack.scale(scale, scale, scale);
    }

    @Override
    public ResourceLocation getTextureLocation(Goblin entity) {
        return variant.texture();
    }
}
