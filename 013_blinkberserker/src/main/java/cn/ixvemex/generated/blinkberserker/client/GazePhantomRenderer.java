/*
 * Draws a gaze phantom as a tinted, translucent copy of the boss model, posed by its state, then
 * adds see-through glow effects on top. The integer state drives everything: 1 counts as charging,
 * 2 as returning, and 3 to 5 as strike, with 4 alone using an attack pose. Rise eases the first
 * ticks in by lifting and fading the body, and the same value scales the light pillar. The model
 * and pose buffer are shared by every phantom this renderer draws, so each call poses them afresh
 * before rendering.
 */
package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.entity.GazePhantom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * 注视分身渲染：
 *   · 本体模型按色池着色、半透明（出现时上升淡入，返回阶段更淡）
 *   · 蓄力时 breathe 脉动更强；出击状态颜色提亮
 *   · 非出击、非返回时画 SEE_THROUGH 透墙光柱；返回阶段改画光球
 */
public class GazePhantomRenderer extends EntityRenderer<GazePhantom> {

    private final BlinkBerserkerRenderer.BerserkerModel model;
    /**
     * Scratch array that emotionPose fills and applyFrom reads back within the same call; it is
     * reused every frame rather than allocated each time.
     */
    private final float[] poseScratch = new float[21];

    public GazePhantomRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new BlinkBerserkerRenderer.BerserkerModel(context.m_174023_(BlinkBerserkerRenderer.LAYER));
    }

    @Override
    public void m_7392_(GazePhantom entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        float time = entity.f_19797_ + partialTick;
        int state = entity.state();
        boolean charging = state == 1;
        boolean returning = state == 2;
        boolean strike = state == 5 || state == 3 || state == 4;
        // Rise reaches 1 after 5 ticks in strike states and after 10 otherwise. At 5 ticks a
        // non-strike phantom eases 0.5 to 0.5, which gives alpha 0.36 when it is neither charging
        // nor returning.
        float rise = GazeFx.smooth(Mth.m_14036_(time / (strike ? 5.0F : 10.0F), 0.0F, 1.0F));
        float alpha = returning ? 0.42F * rise : (charging ? 0.9F : 0.72F) * rise;

        model.hideWingsForClone();
        // Attack progress is (time mod 8 + 4) / 10, which cycles from 0.4 to 1.2 and is clamped,
        // so it holds at 1 for the last two ticks of each 8-tick cycle.
        if (state == 4) {
            // 攻击状态：按风格摆攻击姿态，进度随时间循环。
            model.applyAttackPose(entity.style(),
                Mth.m_14036_((time % 8.0F + 4.0F) / 10.0F, 0.0F, 1.0F), time);
        } else {
            BlinkBerserkerRenderer.BerserkerModel.emotionPose(entity.pose(), time, poseScratch);
            model.applyFrom(poseScratch);
        }
        float[] tint = GazeFx.tint(entity.pose());
        if (strike) {
            // 出击状态提亮整体色调
            tint = GazeFx.deepen(tint, 1.45F);
        }
        // Charging pulses brightness between 1.05 and 1.45; otherwise it breathes slowly between
        // 0.76 and 1.0.
        float breathe = charging
            ? 1.25F + 0.20F * Mth.m_14031_(time * 0.9F)
            : 0.88F + 0.12F * Mth.m_14031_(time * 0.24F);
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110473_(GazeFx.BOSS_TEXTURE));

        poseStack.m_85836_();
        // At rise 0 the body starts 1.8 blocks low and climbs into place as rise reaches 1.
        poseStack.m_85837_(0.0, (rise - 1.0F) * 1.8, 0.0);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - entityYaw));
        // 模型坐标系翻转到世界坐标，并下移使脚底落在实体位置。
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        poseStack.m_252880_(0.0F, -1.501F, 0.0F);
        // Tint rows exceed 1, so each channel is clamped after breathing; for example, blue 2.20 ×
        // 0.88 still gives 1.
        model.m_7695_(poseStack, consumer, 15728880, OverlayTexture.f_118083_,
            Mth.m_14036_(tint[0] * breathe, 0.0F, 1.0F), Mth.m_14036_(tint[1] * breathe, 0.0F, 1.0F),
            Mth.m_14036_(tint[2] * breathe, 0.0F, 1.0F), alpha);
        poseStack.m_85849_();

        // The camera is taken relative to the interpolated entity position, so pillar quads built
        // in local coordinates face it.
        if (!strike && !returning) {
            VertexConsumer fx = bufferSource.m_6299_(GazeFx.SEE_THROUGH);
            Vec3 cam = f_114476_.f_114358_.m_90583_().m_82492_(
                Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()),
                Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_()));
            poseStack.m_85836_();
            Matrix4f m = poseStack.m_85850_().m_252922_();
            // 竖直光柱：外层压暗宽柱 + 内层主色窄柱，亮度随 rise 与脉冲变化。
            float pulse = (charging ? 0.94F : 0.82F) + (charging ? 0.22F : 0.18F) * Mth.m_14031_(time * (charging ? 0.7F : 0.28F));
            float base = Mth.m_14036_(rise * pulse, 0.0F, 1.0F);
            // The pillar top sways between 2.05 and 2.25, and the inner column stops 0.08 short of
            // it.
            float top = 2.15F + 0.10F * Mth.m_14031_(time * 0.14F);
            GazeFx.fxQuad(fx, m, cam, new Vec3(0.0, 0.05, 0.0), new Vec3(0.0, top, 0.0),
                charging ? 0.86F : 0.58F, GazeFx.dim(tint, 0.40F), (charging ? 0.30F : 0.16F) * base);
            GazeFx.fxQuad(fx, m, cam, new Vec3(0.0, 0.1, 0.0), new Vec3(0.0, top - 0.08F, 0.0),
                charging ? 0.34F : 0.22F, tint, (charging ? 0.50F : 0.26F) * base);
            poseStack.m_85849_();
        }

        // Returning phantoms replace the pillar with an orb at height 1.35 in the unbrightened
        // pose tint, its radius pulsing between 0.24 and 0.36.
        if (returning) {
            // 返回阶段：身体中部一个脉动光球
            VertexConsumer fx = bufferSource.m_6299_(GazeFx.SEE_THROUGH);
            Vec3 cam = f_114476_.f_114358_.m_90583_().m_82492_(
                Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()),
                Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_()));
            poseStack.m_85836_();
            GazeFx.fxOrb(fx, poseStack.m_85850_().m_252922_(), cam, new Vec3(0.0, 1.35, 0.0),
                GazeFx.tint(entity.pose()), 0.30F + 0.06F * Mth.m_14031_(time * 1.2F), 0.9F);
            poseStack.m_85849_();
        }
    }

    @Override
    public ResourceLocation m_5478_(GazePhantom entity) {
        return GazeFx.BOSS_TEXTURE;
    }
}
