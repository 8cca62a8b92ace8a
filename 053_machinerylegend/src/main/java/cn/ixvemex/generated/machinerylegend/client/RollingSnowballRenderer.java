/*
 * Draws the rolling snowball as the thrown-item renderer would, but inside a pose scaled uniformly
 * by the entity's growth scale for the current partial tick.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.RollingSnowballEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;

/**
 * The rolling snowball, drawn as its item scaled by how far it has grown.
 */
public class RollingSnowballRenderer extends ThrownItemRenderer<RollingSnowballEntity> {
    public RollingSnowballRenderer(EntityRendererProvider.Context context) {
        super(context, 1.0F, false);
    }

    @Override
    public void render(RollingSnowballEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        // The scale is applied before the inherited render adds its own transforms, so it
        // multiplies the whole drawn item; the push and pop keep it from reaching whatever is
        // drawn next.
        float scale = entity.getGrowthScale(partialTicks);
        poseStack.scale(scale, scale, scale);
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }
}
