/*
 * Entity renderer that draws nothing, so seat entities exist in the world without a visible model.
 */
package cn.ixvemex.generated.wasd323232.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class InvisibleSeatRenderer extends EntityRenderer<Entity> {
    public InvisibleSeatRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Empty and without a super call, so this method draws no model and no name tag.
     */
    @Override
    public void render(Entity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
    }

    @Override
    public ResourceLocation getTextureLocation(Entity entity) {
        // A location must be returned, but nothing in render reads it.
        return ResourceLocation.withDefaultNamespace("textures/misc/unknown_server.png");
    }
}
