/*
 * Draws a DeathModelEntity by passing its rebuilt source entity to that entity's own renderer, so
 * the model looks like the original entity and not like a texture of its own.
 */
package cn.ixvemex.generated.originfallcataclysm.client;

import cn.ixvemex.generated.originfallcataclysm.DeathModelEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class DeathModelRenderer extends EntityRenderer<DeathModelEntity> {

    public DeathModelRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public ResourceLocation m_5478_(DeathModelEntity entity) {
        return ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    }

    @Override
    public void m_7392_(DeathModelEntity entity, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        LivingEntity source = entity.getRenderEntity();
        // Nothing is drawn until getRenderEntity can rebuild a living entity from the source data.
        if (source == null) return;

        // Draws the source entity slightly raised and rotated 90 degrees
        EntityRenderer<? super LivingEntity> renderer =
                Minecraft.m_91087_().m_91290_().m_114382_(source);
        // The push and pop pair keeps the offset and rotation from reaching anything rendered
        // after this entity.
        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, 0.08D, 0.0D);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        renderer.m_7392_(source, yaw, partialTick, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }
}
