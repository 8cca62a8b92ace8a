/*
 * Renders an entity as a single camera-facing square with a texture fixed per subclass, lit at
 * full brightness whatever the surrounding light. render scales by scale(entity), turns the pose
 * to face the camera, emits four vertices, then hands off to the base renderer.
 */
package cn.ixvemex.generated.machinerylegend.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Draws a fireball as one full-bright square facing the camera, textured with
 * textures/entity/&lt;file name&gt; of this mod; subclasses may scale it.
 */
public abstract class AbstractFireballRenderer<T extends Entity> extends EntityRenderer<T> {
    /**
     * Block light and sky light both at 15, packed into the single int the vertex light takes.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    private final ResourceLocation texture;

    protected AbstractFireballRenderer(EntityRendererProvider.Context context, String textureFile) {
        super(context);
        this.texture = ResourceLocation.fromNamespaceAndPath("machinery_legend", "textures/entity/" + textureFile);
    }

    /**
     * Subclasses override this to size the square; 1 keeps it one block wide.
     */
    protected float scale(T entity) {
        return 1.0F;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Pushing and popping the pose keeps the scale and camera turn from reaching super.render.
        poseStack.pushPose();
        float scale = scale(entity);
        poseStack.scale(scale, scale, scale);
        poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
        PoseStack.Pose pose = poseStack.last();
        // With no culling, the square shows from either side.
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(this.texture));
        // The square spans x −0.5 to 0.5 and y −0.25 to 0.75, so it sits mostly above the entity's
        // position; v runs from 1 at the bottom to 0 at the top so the texture stands upright.
        vertex(consumer, pose, -0.5F, -0.25F, 0.0F, 1.0F);
        vertex(consumer, pose, 0.5F, -0.25F, 1.0F, 1.0F);
        vertex(consumer, pose, 0.5F, 0.75F, 1.0F, 0.0F);
        vertex(consumer, pose, -0.5F, 0.75F, 0.0F, 0.0F);
        poseStack.popPose();
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float u, float v) {
        consumer.addVertex(pose, x, y, 0.0F).setColor(255, 255, 255, 255).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return this.texture;
    }
}
