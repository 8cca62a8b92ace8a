/*
 * Draws a placed rake as a single upward-facing square whose side is the entity's bounding-box
 * width, lying just above its feet. It reuses MachineryRenderer.face for the quad and switches to
 * a second texture while the rake reports itself activated.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.RakeEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * The placed rake, drawn as a square of its width lying on the ground; a sprung rake shows its
 * activated texture.
 */
public class RakeRenderer extends EntityRenderer<RakeEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "machinery_legend", "textures/entity/rake.png");
    private static final ResourceLocation ACTIVATED_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "machinery_legend", "textures/entity/rake_activated.png");

    public RakeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(RakeEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The half width gives the corners, so a rake 1.0 wide covers -0.5 to 0.5 on x and z; no
        // rotation is applied, so the square stays aligned to the world axes whatever the yaw.
        float w = entity.getBbWidth() / 2.0F;
        PoseStack.Pose pose = poseStack.last();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity)));
        // The 0.01 lift keeps the square just above the ground under the entity so it does not
        // flicker against it, and the normal 0, 1, 0 lights it as a top face.
        MachineryRenderer.face(consumer, pose, packedLight, -w, 0.01F, w, w, 0.01F, w, w, 0.01F, -w, -w, 0.01F, -w, 0, 1, 0);
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(RakeEntity entity) {
        return entity.isActivated() ? ACTIVATED_TEXTURE : TEXTURE;
    }
}
