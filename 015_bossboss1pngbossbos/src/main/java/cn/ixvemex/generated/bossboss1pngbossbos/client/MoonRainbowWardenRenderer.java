/*
 * Renders MoonRainbowWarden with a warden-shaped model chosen by phase: from phase 2 on it uses
 * Phase2Model, that model's texture and full-bright light, otherwise Phase1Model. Setup scales the
 * body by the entity's render scale and by a squash-and-stretch bulge during the transition, and
 * adds a small sine shake while tremor is active. A shield bubble layer and a burst shockwave
 * layer are attached and draw through whichever model is current.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.MoonRainbowWarden;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.WardenModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class MoonRainbowWardenRenderer extends MobRenderer<MoonRainbowWarden, WardenModel<MoonRainbowWarden>> {
    private static final ResourceLocation BASE_P1 = new ResourceLocation("boss_boss_1_png_boss_bos", "textures/entity/moon_rainbow_warden.png");
    private static final ResourceLocation BASE_P2 = new ResourceLocation("boss_boss_1_png_boss_bos", "textures/entity/moon_rainbow_warden_p2.png");
    private static final ResourceLocation EMISSIVE_P1 = new ResourceLocation("boss_boss_1_png_boss_bos", "textures/entity/moon_rainbow_warden_emissive.png");
    private static final ResourceLocation EMISSIVE_P2 = new ResourceLocation("boss_boss_1_png_boss_bos", "textures/entity/moon_rainbow_warden_emissive_p2.png");
    private static final ResourceLocation HEART_P1 = new ResourceLocation("boss_boss_1_png_boss_bos", "textures/entity/moon_rainbow_warden_heart.png");
    private static final ResourceLocation HEART_P2 = new ResourceLocation("boss_boss_1_png_boss_bos", "textures/entity/moon_rainbow_warden_heart_p2.png");
    private static final ResourceLocation PULSE_1_P1 = new ResourceLocation("boss_boss_1_png_boss_bos", "textures/entity/moon_rainbow_warden_pulsating_1.png");
    private static final ResourceLocation PULSE_1_P2 = new ResourceLocation("boss_boss_1_png_boss_bos", "textures/entity/moon_rainbow_warden_pulsating_1_p2.png");
    private static final ResourceLocation PULSE_2_P1 = new ResourceLocation("boss_boss_1_png_boss_bos", "textures/entity/moon_rainbow_warden_pulsating_2.png");
    private static final ResourceLocation PULSE_2_P2 = new ResourceLocation("boss_boss_1_png_boss_bos", "textures/entity/moon_rainbow_warden_pulsating_2_p2.png");

    public MoonRainbowWardenRenderer(EntityRendererProvider.Context context) {
        // The vanilla warden model baked here serves only until the first render swaps in a phase
        // model; 0.9 is the shadow radius.
        super(context, new WardenModel<>(context.m_174023_(ModelLayers.f_233548_)), 0.9F);
        this.m_115326_(new ShieldBubbleLayer<>(this));
        this.m_115326_(new BurstShockwaveLayer<>(this));
    }

    /**
     * Created once per renderer; because they are assigned to the model field they must be
     * WardenModel subtypes.
     */
    private final Phase1Model firstModel = new Phase1Model();
    private final Phase2Model secondModel = new Phase2Model();

    @Override
    public void m_7392_(MoonRainbowWarden entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffer, int light) {
        // The model is swapped before the parent render so the body and every layer draw with the
        // current phase's model.
        this.f_115290_ = entity.getPhase() >= 2 ? secondModel : firstModel;
        super.m_7392_(entity, yaw, partial, pose, buffer, entity.getPhase() >= 2 ? 15728880 : light);
    }

    @Override
    public ResourceLocation m_5478_(MoonRainbowWarden entity) {
        // Kept in step with the model choice above, so each phase model gets its own texture.
        return entity.getPhase() >= 2 ? Phase2Model.TEXTURE : Phase1Model.TEXTURE;
    }

    @Override
    protected void m_7546_(MoonRainbowWarden entity, PoseStack poseStack, float partialTick) {
        float progress = entity.getTransitionProgress(partialTick);
        float scale = entity.getRenderScale(partialTick);
        // The bulge peaks mid-transition and vanishes at both ends: progress 0 or 1 gives 1, while
        // progress 0.5 gives 1 + 0.07 × 0.25 × 4 = 1.07, so width grows by 7% and height shrinks
        // to 0.93.
        float widen = 1.0F + 0.07F * progress * (1.0F - progress) * 4.0F;
        poseStack.m_85841_(scale * widen, scale * (2.0F - widen), scale * widen);
    }

    @Override
    protected void m_7523_(MoonRainbowWarden entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        // Calling the parent first keeps the normal body rotation, and the shake is stacked on top
        // of it.
        super.m_7523_(entity, poseStack, ageInTicks, rotationYaw, partialTick);
        float tremor = entity.getTremor(partialTick);
        // Below 0.02 the shake is skipped. Above it, two sines at different rates (ageInTicks ×
        // 3.23 and × 4.42) rock the body about two axes with amplitudes 1.8 × tremor and 1.3 ×
        // tremor, so the motion has no simple rhythm.
        if (tremor > 0.02F) {
            float t = ageInTicks * 1.7F;
            poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(t * 1.9F) * 1.8F * tremor));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14031_(t * 2.6F) * 1.3F * tremor));
        }
    }

    /**
     * This and the helpers below pick the _p2 resource once phase reaches 2, the same threshold
     * the model and texture choice use.
     */
    private ResourceLocation baseTex(MoonRainbowWarden entity) {
        return entity.getPhase() >= 2 ? BASE_P2 : BASE_P1;
    }

    private ResourceLocation emissiveTex(MoonRainbowWarden entity) {
        return entity.getPhase() >= 2 ? EMISSIVE_P2 : EMISSIVE_P1;
    }

    private ResourceLocation heartTex(MoonRainbowWarden entity) {
        return entity.getPhase() >= 2 ? HEART_P2 : HEART_P1;
    }

    private ResourceLocation pulse1Tex(MoonRainbowWarden entity) {
        return entity.getPhase() >= 2 ? PULSE_1_P2 : PULSE_1_P1;
    }

    private ResourceLocation pulse2Tex(MoonRainbowWarden entity) {
        return entity.getPhase() >= 2 ? PULSE_2_P2 : PULSE_2_P1;
    }
}
