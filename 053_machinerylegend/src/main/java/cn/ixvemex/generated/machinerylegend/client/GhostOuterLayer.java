/*
 * Adds a second ghost model as a render layer over the body. It poses that model with the same
 * animation inputs the body receives and draws it with the same texture and transparency choice
 * that GhostRenderer uses for the body, so the two always switch together.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.GhostEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class GhostOuterLayer extends RenderLayer<GhostEntity, GhostModel> {
    private final GhostOuterModel outerModel;

    public GhostOuterLayer(
            RenderLayerParent<GhostEntity, GhostModel> parent,
            GhostOuterModel outerModel
    ) {
        super(parent);
        this.outerModel = outerModel;
    }

    @Override
    public void render(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            GhostEntity entity,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        if (entity.isInvisible()) {
            // An invisible ghost also hides this layer entirely.
            return;
        }

        // The outer model is posed from the same limb, age and head values so that it moves with
        // the body.
        this.outerModel.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        boolean transparent = entity.isGhostTransparent();
        ResourceLocation texture = transparent ? GhostRenderer.TRANSLUCENT_TEXTURE : GhostRenderer.TEXTURE;
        // Translucent rendering blends the partly transparent texture. The opaque case uses cutout
        // without culling, so pixels with zero alpha are discarded and back faces are still drawn.
        RenderType renderType = transparent
                ? RenderType.entityTranslucent(texture)
                : RenderType.entityCutoutNoCull(texture);
        VertexConsumer consumer = buffer.getBuffer(renderType);
        // NO_OVERLAY keeps the hurt and death tint off this layer, and the opaque white colour
        // leaves the texture untinted.
        this.outerModel.renderToBuffer(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
    }
}
