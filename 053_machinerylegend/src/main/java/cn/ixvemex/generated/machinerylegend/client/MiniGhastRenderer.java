/*
 * Renders the mini ghast with a MiniGhastModel baked from MODEL_LAYER. It shows the shooting
 * texture while the entity reports it is charging and shrinks the model evenly to 95%.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.MiniGhastEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class MiniGhastRenderer extends MobRenderer<MiniGhastEntity, MiniGhastModel> {
    /**
     * The constructor bakes its model from this location, so a layer definition has to be
     * registered under it.
     */
    public static final ModelLayerLocation MODEL_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("machinery_legend", "mini_ghast"), "main");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "machinery_legend", "textures/entity/mini_ghast.png");
    private static final ResourceLocation SHOOTING_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "machinery_legend", "textures/entity/mini_ghast_shooting.png");
    private static final float MODEL_SCALE = 0.95F;

    public MiniGhastRenderer(EntityRendererProvider.Context context) {
        // 0.5F is the shadow radius passed to MobRenderer.
        super(context, new MiniGhastModel(context.bakeLayer(MODEL_LAYER)), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(MiniGhastEntity entity) {
        // The texture is chosen fresh for each frame from the entity's state, so the renderer
        // keeps no per-entity data.
        return entity.isCharging() ? SHOOTING_TEXTURE : TEXTURE;
    }

    @Override
    protected void scale(MiniGhastEntity entity, PoseStack poseStack, float partialTickTime) {
        // Called by the living-entity renderer before the model is drawn, shrinking it on all
        // three axes.
        poseStack.scale(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
    }
}
