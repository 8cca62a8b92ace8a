/*
 * After each living entity renders, draws a flat textured quad over any entity that
 * NightmareClient reports as possessed. The quad is turned about the vertical axis to face the
 * camera and placed at about 62% of the entity's height. The render handler builds the transform
 * on the event's pose stack and hands one matrix to quad. quad then emits four corners through
 * vertex, each with full white colour, the same light value and a normal along +z.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss", value = Dist.CLIENT)
public final class PossessedEyesClient {
    private static final ResourceLocation EYES = new ResourceLocation("netsha_floral_boss", "textures/entity/possessed_eyes.png");

    @SubscribeEvent
    public static void render(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity entity = event.getEntity();
        // Non-possessed entities return before the pose stack is touched, so the push below is
        // only reached on the path that also pops at the end.
        if (!NightmareClient.isPossessed(entity.m_19879_())) {
            return;
        }

        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // Only the horizontal offset from the entity to the camera is used, so the quad turns
        // about the vertical axis and never tilts up or down.
        double dx = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_().f_82479_ - entity.m_20185_();
        double dz = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_().f_82481_ - entity.m_20189_();
        // Yaw from the entity toward the camera in degrees, so local +z points at the viewer.
        // Camera due +x (dx=1, dz=0) gives 90.
        float yaw = (float)(Math.atan2(dx, dz) * 180.0 / Math.PI);
        // The entity-yaw terms of the two rotations cancel, so the net rotation is just yaw.
        pose.m_252781_(Axis.f_252436_.m_252977_(-entity.m_146908_()));
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw + entity.m_146908_()));
        // Moves up by 0.62 of the height and out by 0.52 of the width along local +z, which after
        // the rotation points at the camera.
        pose.m_252880_(0.0F, entity.m_20206_() * 0.62F, entity.m_20205_() * 0.52F);
        // Scale is 0.22 of the width, clamped to 0.06..0.34. A width of 0.6 gives 0.132, so the
        // 16-unit quad is about 2.1 wide; a width of 2.0 gives 0.44, clamped to 0.34.
        float scale = Math.max(0.06F, Math.min(0.34F, entity.m_20205_() * 0.22F));
        pose.m_85841_(scale, scale, scale);

        VertexConsumer out = event.getMultiBufferSource().m_6299_(RenderType.m_110488_(EYES));
        Matrix4f m = pose.m_85850_().m_252922_();
        quad(out, m, -8.0F, -3.0F, 8.0F, 3.0F);
        pose.m_85849_();
    }

    /**
     * Corners go top-left, top-right, bottom-right, bottom-left, with u and v spanning the whole
     * texture from 0 to 1.
     */
    private static void quad(VertexConsumer out, Matrix4f m, float left, float top, float right, float bottom) {
        vertex(out, m, left, top, 0.0F, 0.0F, 0.0F);
        vertex(out, m, right, top, 0.0F, 1.0F, 0.0F);
        vertex(out, m, right, bottom, 0.0F, 1.0F, 1.0F);
        vertex(out, m, left, bottom, 0.0F, 0.0F, 1.0F);
    }

    private static void vertex(VertexConsumer out, Matrix4f m, float x, float y, float z, float u, float v) {
        out.m_252986_(m, x, y, z).m_6122_(255, 255, 255, 255).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
    }

    private PossessedEyesClient() {}
}
