/*
 * Renders the powered cart with the vanilla furnace minecart model, shadow radius 0.45, squashed
 * to 77.5% of its height.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.PoweredCartEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MinecartRenderer;

public final class PoweredCartRenderer extends MinecartRenderer<PoweredCartEntity> {
    public PoweredCartRenderer(EntityRendererProvider.Context context) {
        super(context, ModelLayers.FURNACE_MINECART);
        this.shadowRadius = 0.45F;
    }

    @Override
    public void render(PoweredCartEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // 纵向压扁车体
        poseStack.pushPose();
        // The scale is applied before the superclass adds its own transforms, so its vertical
        // offsets are compressed as well.
        poseStack.scale(1.0F, 0.775F, 1.0F);
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        poseStack.popPose();
    }
}
