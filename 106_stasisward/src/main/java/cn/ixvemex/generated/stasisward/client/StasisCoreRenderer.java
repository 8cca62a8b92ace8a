/*
 * Entity renderer for the stasis core. It builds vanilla's End Crystal model once and keeps its
 * glass and cube parts, then each frame draws both with the crystal texture. The glass part is
 * drawn large and translucent, and the cube part is drawn smaller and violet, inside one push/pop
 * of the pose.
 */
package cn.ixvemex.generated.stasisward.client;

import cn.ixvemex.generated.stasisward.StasisCoreEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EndCrystalRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Quaternionf;

/**
 * Draws the stasis core as a spinning, tilted glass shell with a smaller violet inner cube,
 * reusing vanilla's End Crystal parts.
 */
public class StasisCoreRenderer extends EntityRenderer<StasisCoreEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/end_crystal/end_crystal.png");
    private final ModelPart glass;
    private final ModelPart inner;

    public StasisCoreRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The layer definition is baked once per renderer; the two parts are looked up by the part
        // names the vanilla crystal model defines.
        ModelPart root = EndCrystalRenderer.m_173971_().m_171564_();
        this.glass = root.m_171324_("glass");
        this.inner = root.m_171324_("cube");
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(StasisCoreEntity entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // The spin angle grows by 3 per tick, and adding partialTick keeps it smooth between
        // ticks.
        float spin = (entity.f_31032_ + partialTick) * 3.0F;
        // r2 is sin(π/4), so (r2, 0, r2) is a unit-length axis lying diagonally in the horizontal
        // plane.
        float r2 = (float) Math.sin(Math.PI / 4.0);
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_234338_(TEXTURE));

        pose.m_85836_();
        pose.m_85841_(0.72F, 0.72F, 0.72F);
        pose.m_252781_(Axis.f_252436_.m_252977_(spin));
        // tilt 60 degrees about the horizontal diagonal axis
        pose.m_252781_(new Quaternionf().setAngleAxis(1.0471976F, r2, 0.0F, r2));
        this.glass.m_104306_(pose, consumer, 0xF000F0, OverlayTexture.f_118083_, 0.82F, 0.88F, 0.95F, 0.85F);
        // inner cube, scaled down and tinted violet
        pose.m_85841_(0.62F, 0.62F, 0.62F);
        pose.m_252781_(new Quaternionf().setAngleAxis(1.0471976F, r2, 0.0F, r2));
        pose.m_252781_(Axis.f_252436_.m_252977_(spin));
        this.inner.m_104306_(pose, consumer, 0xF000F0, OverlayTexture.f_118083_, 0.78F, 0.62F, 1.0F, 1.0F);
        pose.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(StasisCoreEntity entity) {
        return TEXTURE;
    }
}
