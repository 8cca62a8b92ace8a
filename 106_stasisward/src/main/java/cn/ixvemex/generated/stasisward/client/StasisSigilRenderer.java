/*
 * Entity renderer that draws a StasisSigilEntity as a flat circle texture via
 * StasisStaffRenderUtil.horizontalPlane, bobbing and rotating over time. It grows in over its
 * first 12 ticks and shrinks out over the 12 ticks before the sigil's endTick. Any other entity
 * type is ignored.
 */
package cn.ixvemex.generated.stasisward.client;

import cn.ixvemex.generated.stasisward.StasisSigilEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public class StasisSigilRenderer extends EntityRenderer<Entity> {
    public StasisSigilRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        // Registered for plain Entity, so any entity that is not a sigil draws nothing.
        if (!(entity instanceof StasisSigilEntity sigil)) {
            return;
        }
        float time = sigil.f_19797_ + partialTick;
        float bob = Mth.m_14031_(time * 0.12F) * 0.06F;
        float opening = Mth.m_14036_(time / 12.0F, 0.0F, 1.0F);
        // opening ramps from 0 to 1 over the first 12 ticks of age, and closing falls from 1 to 0
        // as level game time nears endTick. Six ticks in, reveal is 0.5.
        float closing = Mth.m_14036_((sigil.endTick() - sigil.m_9236_().m_46467_() - partialTick) / 12.0F, 0.0F, 1.0F);
        float reveal = Math.min(opening, closing);
        // Below 0.01 the sigil would be nearly invisible, so the draw is skipped.
        if (reveal <= 0.01F) {
            return;
        }
        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, bob, 0.0D);
        // Reveal scales both the circle's size and its alpha, while the rotation advances 3 per
        // tick.
        StasisStaffRenderUtil.horizontalPlane(poseStack, buffers, StasisStaffRenderUtil.CIRCLE,
                sigil.scale() * reveal, 0.84F, 0.68F, 1.0F, 0.96F * reveal, time * 3.0F);
        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(Entity entity) {
        return StasisStaffRenderUtil.CIRCLE;
    }
}
