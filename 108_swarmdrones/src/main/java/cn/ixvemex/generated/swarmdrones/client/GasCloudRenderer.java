/*
 * Renderer for the gas cloud entity that draws no geometry and only supplies an empty texture
 * path.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.entity.GasCloudEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class GasCloudRenderer extends EntityRenderer<GasCloudEntity> {
    public GasCloudRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public ResourceLocation m_5478_(GasCloudEntity entity) {
        return ResourceLocation.parse("textures/entity/empty.png");
    }

    /**
     * The override doesn't call the superclass, so none of the base renderer's drawing runs for
     * this entity either.
     */
    @Override
    public void m_7392_(GasCloudEntity entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // 本体不渲染任何几何。
    }
}
