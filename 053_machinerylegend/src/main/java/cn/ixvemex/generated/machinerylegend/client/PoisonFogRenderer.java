/*
 * Gives the poison fog entity a renderer that draws nothing at all, with a fixed texture returned
 * only to satisfy the abstract method.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.PoisonFogEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * 毒雾实体本身什么都不画。
 */
public final class PoisonFogRenderer extends EntityRenderer<PoisonFogEntity> {
    /** 只为满足抽象方法，从不用于绘制 */
    private static final ResourceLocation PLACEHOLDER = ResourceLocation.withDefaultNamespace("textures/misc/white.png");

    public PoisonFogRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(PoisonFogEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {}

    @Override
    public ResourceLocation getTextureLocation(PoisonFogEntity entity) {
        return PLACEHOLDER;
    }
}
