/*
 * Renders vampire girls with a fixed texture, an optional uniform size scale and a style-specific
 * model. While a quote is active, it turns the name tag into an enlarged speech bubble. The entity
 * supplies a quote line id and a sequence number. bubbleLive starts a timer the first time a new
 * sequence is seen, and both the name-visibility check and the tag drawing consult it. The bubble
 * shows until the timer runs out or the line id returns to 0.
 */
package cn.ixvemex.generated.blinkberserker.vampire.client;

import cn.ixvemex.generated.blinkberserker.vampire.entity.AbstractVampireGirl;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class VampireGirlRenderer extends MobRenderer<AbstractVampireGirl, VampireGirlModel> {
    /** 气泡缩放倍数。 */
    private static final float BUBBLE_SCALE = 2.0F;
    /** 气泡显示时长（毫秒）。 */
    private static final long BUBBLE_MS = 2800L;

    private final ResourceLocation texture;
    private final float scale;
    private final VampireGirlModel.Style style;

    /** 客户端按实体记录气泡计时：[台词序号, 到期时间]。 */
    private final Map<AbstractVampireGirl, long[]> bubbleTimers = new WeakHashMap<>();

    public VampireGirlRenderer(EntityRendererProvider.Context ctx, ResourceLocation texture, float scale,
                               VampireGirlModel.Style style) {
        super(ctx, new VampireGirlModel(style), 0.5F);
        this.texture = texture;
        this.scale = scale;
        this.style = style;
    }

    @Override
    protected void m_7546_(AbstractVampireGirl entity, PoseStack poseStack, float partialTick) {
        // Skipping a scale of exactly 1 avoids a needless matrix change.
        if (scale != 1.0F) {
            poseStack.m_85841_(scale, scale, scale);
        }
    }

    @Override
    public ResourceLocation m_5478_(AbstractVampireGirl entity) {
        return texture;
    }

    /** 该气泡是否仍应显示（含首次见到新台词序号的计时起点）。 */
    private boolean bubbleLive(AbstractVampireGirl entity) {
        long[] st = bubbleTimers.computeIfAbsent(entity, e -> new long[]{-1L, 0L});
        int seq = entity.quoteSeq();
        int lineId = entity.quoteLineId();
        long now = System.currentTimeMillis();
        // Only a changed sequence resets the deadline, so repeated calls in the same or later
        // frames do not extend it. Example: sequence 5 first seen at 1000 ms sets the expiry to
        // 3800 ms, and the bubble stays live while now < 3800.
        if (lineId != 0 && st[0] != seq) {
            st[0] = seq;
            st[1] = now + BUBBLE_MS;
        }
        return lineId != 0 && st[1] > now;
    }

    @Override
    protected boolean m_6512_(AbstractVampireGirl entity) {
        // 气泡可见期间：按距离与视角关系自行判定是否显示标签。
        if (!bubbleLive(entity)) {
            return super.m_6512_(entity);
        }
        // 超过 64 格不显示
        double distSq = this.f_114476_.m_114471_(entity);
        // Compared against the squared distance to avoid a square root; 64 blocks squared is 4096.
        if (distSq >= 64.0 * 64.0) {
            return false;
        }
        Minecraft mc = Minecraft.m_91087_();
        return !entity.m_20177_(mc.f_91074_) && entity != mc.m_91288_() && !entity.m_20160_();
    }

    @Override
    protected void m_7649_(AbstractVampireGirl entity, Component displayName, PoseStack poseStack,
                           MultiBufferSource bufferSource, int packedLight) {
        // A live bubble still falls back to the normal name tag when this style has no text for
        // the line.
        Component quote = bubbleLive(entity) ? VampireGirlQuotes.text(this.style, entity.quoteLineId()) : null;
        if (quote == null) {
            super.m_7649_(entity, displayName, poseStack, bufferSource, packedLight);
            return;
        }
        float h = entity.m_278726_();
        poseStack.m_85836_();
        // 放大 2 倍后标签内部的抬升量也随之翻倍；先下移补偿，使气泡落在 h+0.2 的高度。
        poseStack.m_85837_(0.0, h + 0.2F - 2.0F * h, 0.0);
        poseStack.m_85841_(BUBBLE_SCALE, BUBBLE_SCALE, BUBBLE_SCALE);
        super.m_7649_(entity, quote, poseStack, bufferSource, packedLight);
        // Popping restores the pose pushed above, so the bubble scale does not leak into later
        // rendering.
        poseStack.m_85849_();
    }
}
