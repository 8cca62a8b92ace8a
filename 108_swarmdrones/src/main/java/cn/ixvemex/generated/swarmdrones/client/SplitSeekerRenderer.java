/*
 * Renders split seeker entities by drawing nothing: the render method is empty and the shadow
 * radius is zeroed.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.entity.SplitSeekerEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * 分裂追踪星的渲染器：实体本身不可见，不绘制任何内容，也没有影子。
 */
public class SplitSeekerRenderer extends EntityRenderer<SplitSeekerEntity> {

    public SplitSeekerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Zeroing this field in the constructor is what removes the shadow.
        this.f_114477_ = 0f;
    }

    @Override
    public ResourceLocation m_5478_(SplitSeekerEntity entity) {
        // Returns a fixed path that nothing here binds, since no geometry is drawn.
        return ResourceLocation.parse("textures/entity/empty.png");
    }

    @Override
    public void m_7392_(SplitSeekerEntity entity, float entityYaw, float partialTicks,
                        PoseStack pose, MultiBufferSource buffer, int packedLight) {
    }
}
