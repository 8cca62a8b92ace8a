/*
 * Renders the gargoyle mob with a model baked from MODEL_LAYER and a shadow radius of 0.5. It
 * picks one of three textures from the entity's damage stage, and it draws nothing once the entity
 * is no longer alive or has started its death animation.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.GargoyleEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class GargoyleRenderer extends MobRenderer<GargoyleEntity, GargoyleModel> {
    /**
     * bakeLayer in the constructor can only find this model if a layer definition is registered
     * under this location.
     */
    public static final ModelLayerLocation MODEL_LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("machinery_legend", "gargoyle"), "main");

    private static final ResourceLocation TEXTURE_INTACT =
            ResourceLocation.fromNamespaceAndPath("machinery_legend", "textures/entity/gargoyle.png");
    private static final ResourceLocation TEXTURE_DAMAGED =
            ResourceLocation.fromNamespaceAndPath("machinery_legend", "textures/entity/gargoyle_damaged.png");
    private static final ResourceLocation TEXTURE_BROKEN =
            ResourceLocation.fromNamespaceAndPath("machinery_legend", "textures/entity/gargoyle_broken.png");

    public GargoyleRenderer(EntityRendererProvider.Context context) {
        super(context, new GargoyleModel(context.bakeLayer(MODEL_LAYER)), 0.5F);
    }

    @Override
    public void render(GargoyleEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Nothing is drawn once the gargoyle is dead or dying.
        if (!entity.isAlive() || entity.deathTime > 0) return;
        // Only living, non-dying gargoyles reach the normal mob rendering.
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(GargoyleEntity entity) {
        // Stage 1 uses the damaged texture and stage 2 the broken one. Any other value, including
        // 0 or an out-of-range stage, falls back to the intact texture.
        return switch (entity.getDamageStage()) {
            case 1 -> TEXTURE_DAMAGED;
            case 2 -> TEXTURE_BROKEN;
            default -> TEXTURE_INTACT;
        };
    }
}
