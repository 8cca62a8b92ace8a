/*
 * Draws the hazard as a camera-facing billboard of the black-hole texture: a larger, fainter
 * emissive glow quad and a smaller, more opaque sprite quad, both scaled by a slow pulse. Nothing
 * is drawn unless EschatonRenderSettings reports fancy mode for BLACK_HOLE and ModConfig's render
 * mode is not LENS.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class EschatonHazardRenderer extends EntityRenderer<EschatonHazardEntity> {
    private static final ResourceLocation SPRITE_LOCATION = ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "textures/entity/black_hole.png");
    private static final RenderType SPRITE_TYPE = RenderType.entityTranslucent(SPRITE_LOCATION);
    private static final RenderType GLOW_TYPE = RenderType.entityTranslucentEmissive(SPRITE_LOCATION);

    public EschatonHazardRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No shadow is drawn under the hazard.
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(EschatonHazardEntity entity, float yaw, float partialTick, PoseStack stack, MultiBufferSource buffers, int light) {
        if (!EschatonRenderSettings.isFancy(EschatonRenderSettings.Effect.BLACK_HOLE)) {
            return;
        }
        if (ModConfig.getRenderMode() == ModConfig.RenderMode.LENS) {
            return;
        }
        renderSprite(entity, partialTick, stack, buffers, light);
    }

    private void renderSprite(EschatonHazardEntity entity, float partialTick, PoseStack stack, MultiBufferSource buffers, int light) {
        // Pulse swings between 0.96 and 1.04, with a period of about 63 ticks because the sine
        // argument grows by 0.1 per tick.
        float pulse = 1.0F + 0.04F * (float) Math.sin((entity.tickCount + partialTick) * 0.1F);
        stack.pushPose();
        stack.translate(0.0, 0.8, 0.0);
        // Rotating by the camera orientation makes the quads always face the viewer.
        stack.mulPose(this.entityRenderDispatcher.cameraOrientation());
        // Glow is 1.25 times the sprite size at alpha 130 of 255, offset -0.02 in depth so the
        // quads do not share a plane; the sprite uses alpha 220.
        drawQuad(stack, buffers.getBuffer(GLOW_TYPE), light, 1.25F * pulse, -0.02F, 130);
        drawQuad(stack, buffers.getBuffer(SPRITE_TYPE), light, pulse, 0.0F, 220);
        stack.popPose();
    }

    /**
     * Quad spans minus size to size around the origin, with v flipped so the texture's top sits at
     * the top edge.
     */
    private void drawQuad(PoseStack stack, VertexConsumer v, int light, float size, float z, int alpha) {
        v.addVertex(stack.last(), -size, -size, z).setColor(255, 255, 255, alpha).setUv(0.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 0.0F, 1.0F);
        v.addVertex(stack.last(), size, -size, z).setColor(255, 255, 255, alpha).setUv(1.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 0.0F, 1.0F);
        v.addVertex(stack.last(), size, size, z).setColor(255, 255, 255, alpha).setUv(1.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 0.0F, 1.0F);
        v.addVertex(stack.last(), -size, size, z).setColor(255, 255, 255, alpha).setUv(0.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 0.0F, 1.0F);
    }

    @Override
    public ResourceLocation getTextureLocation(EschatonHazardEntity entity) {
        return SPRITE_LOCATION;
    }
}
