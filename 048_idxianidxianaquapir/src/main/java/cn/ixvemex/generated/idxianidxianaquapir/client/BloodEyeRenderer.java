/*
 * After a living entity has rendered, onRenderLiving checks that the client state and the entity
 * qualify, then moves, turns and scales the event's pose stack and writes one textured four-vertex
 * quad through the private vertex helper into the event's buffer source. The class holds only
 * constants, so each call starts from the pose the event supplies.
 */
package cn.ixvemex.generated.idxianidxianaquapir.client;

import cn.ixvemex.generated.idxianidxianaquapir.XianMod;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEffects;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix4f;

/**
 * Draws one eye billboard above living entities while Blood Eye is active.
 */
@OnlyIn(Dist.CLIENT)
public final class BloodEyeRenderer {
    private static final ResourceLocation TEXTURE = XianMod.id("textures/entity/blood_eye.png");
    private static final float EYE_SIZE = 0.75F;
    private static final float HEAD_CLEARANCE = 0.45F;

    @SubscribeEvent
    public void onRenderLiving(RenderLivingEvent.Post<?, ?> event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) return;
        LivingEntity entity = event.getEntity();
        // Skips entities without the BLOOD_EYE effect, and any whose m_6084_() is false or whose
        // m_5833_() is true.
        if (!entity.m_21023_(XianEffects.BLOOD_EYE.get()) || !entity.m_6084_() || entity.m_5833_()) return;

        PoseStack poses = event.getPoseStack();
        poses.m_85836_();
        // The lift is applied first, so the rotation and scale that follow act about the lifted
        // point and the m_20206_() plus HEAD_CLEARANCE offset is not resized.
        poses.m_85837_(0.0D, entity.m_20206_() + HEAD_CLEARANCE, 0.0D);
        poses.m_252781_(minecraft.m_91290_().m_253208_());
        poses.m_85841_(EYE_SIZE, EYE_SIZE, EYE_SIZE);
        Matrix4f matrix = poses.m_85850_().m_252922_();
        VertexConsumer buffer = event.getMultiBufferSource()
                .m_6299_(RenderType.m_110458_(TEXTURE));
        // Corners of a unit square centred on the origin; after scaling by 0.75 it spans 0.375
        // either side, and v is 1 on the lower edge and 0 on the upper so the texture stands
        // upright.
        vertex(buffer, matrix, -0.5F, -0.5F, 0.0F, 1.0F);
        vertex(buffer, matrix, 0.5F, -0.5F, 1.0F, 1.0F);
        vertex(buffer, matrix, 0.5F, 0.5F, 1.0F, 0.0F);
        vertex(buffer, matrix, -0.5F, 0.5F, 0.0F, 0.0F);
        poses.m_85849_();
    }

    private static void vertex(VertexConsumer buffer, Matrix4f matrix, float x, float y, float u, float v) {
        buffer.m_252986_(matrix, x, y, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
    }
}
