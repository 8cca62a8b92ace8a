/*
 * Renders, as a layer on a Warden-model boss renderer, an expanding double sphere driven by the
 * boss's burst-shock countdown. The remaining count and partial tick give a progress t from 0 to
 * 1, which sets radius, fade, spin and vertical squash, and then both shells are drawn with
 * ShieldBubbleLayer's texture and sphere helper.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.MoonRainbowWarden;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.WardenModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

/**
 * 爆发瞬间的冲击波：Boss 身体中心涨开一枚彩虹球——先小后超大、快张慢收。
 *
 * <p>靠 {@link MoonRainbowWarden#getBurstShock()} 拿爆发剩余进度，本地纯渲染。
 */
public class BurstShockwaveLayer<T extends MoonRainbowWarden, M extends WardenModel<T>>
        extends RenderLayer<T, M> {

    // 冲击波持续 tick（burstShock 倒计数）
    private static final int BURST_ECHO = 16;

    public BurstShockwaveLayer(final RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(final PoseStack poseStack, final MultiBufferSource buffer, final int packedLight,
            final T entity, final float limbSwing, final float limbSwingAmount, final float partialTick,
            final float ageInTicks, final float netHeadYaw, final float headPitch) {
        // 只在爆发剩余 1~BURST_ECHO tick 内渲染，隐形时不渲染
        int remaining = entity.getBurstShock();
        if (remaining <= 0 || remaining > BURST_ECHO || entity.m_20145_()) {
            return;
        }

        // 进度 t：0 → 1，随 burstShock 倒计数推进
        float t = 1.0F - (remaining - partialTick) / (float) BURST_ECHO;
        // easeOutQuad：一开始猛涨，越到中后段越收着
        float ease = 1.0F - (1.0F - t) * (1.0F - t);

        // 半径 1.2 → 12.7，alpha 0.85 → 0
        float radius = 1.2F + ease * 11.5F;
        // Example: at t 0.5, ease is 0.75, so radius is 9.825 and alpha is 0.2125.
        float alpha = 0.85F * (1.0F - t) * (1.0F - t);
        // (1-t)² falls below 0.0118 near t 0.89, so the last moments are skipped.
        if (alpha <= 0.01F) {
            return;
        }

        // The push/pop pair keeps the lift, spin and squash from leaking into later layers.
        poseStack.m_85836_();
        // Centred at 45% of the entity's height.
        poseStack.m_252880_(0.0F, entity.m_20206_() * 0.45F, 0.0F);
        // 绕竖轴随进度转动
        poseStack.m_252781_(Axis.f_252436_.m_252961_(t * 3.0F));
        // 随扩张逐渐压扁竖向
        poseStack.m_85841_(1.0F, 0.72F + 0.28F * (1.0F - ease), 1.0F);

        // One buffer of the translucent shield texture serves both shells.
        VertexConsumer vc = buffer.m_6299_(RenderType.m_234338_(ShieldBubbleLayer.SHIELD_TEX));
        int overlay = LivingEntityRenderer.m_115338_(entity, 0.0F);
        // 双层：外层半径 radius、内层收 55%——像两层球皮同时张开，立体感比单球强
        ShieldBubbleLayer.drawSphere(poseStack, vc, packedLight, overlay, radius, alpha);
        // The inner shell is 55% of the size at 80% of the alpha.
        ShieldBubbleLayer.drawSphere(poseStack, vc, packedLight, overlay, radius * 0.55F, alpha * 0.8F);
        poseStack.m_85849_();
    }
}
