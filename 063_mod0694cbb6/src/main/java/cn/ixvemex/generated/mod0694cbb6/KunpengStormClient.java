/*
 * Draws a glowing six-armed spiral vortex behind nearby kunpeng entities after particles render,
 * when the particle option is on. One shared buffer gathers position-colour quads for up to eight
 * entities and uploads them in one draw. Blending, culling, depth writes and the shader are
 * switched for that draw and restored in a finally block, including the shader that was active
 * before.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se", value = Dist.CLIENT)
public final class KunpengStormClient {
    /**
     * The worst case is 8 entities × 6 arms × 40 segments × 4 vertices = 7680 vertices, or 122,880
     * bytes at 16 bytes each, under the 1<<18 capacity.
     */
    private static final BufferBuilder BUFFER = new BufferBuilder(1 << 18);

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Returns before any render state is touched, so these exits need no cleanup.
        if (level == null || e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || !AddonConfig.get().particles()) {
            return;
        }
        Vec3 camera = e.getCamera().m_90583_();
        PoseStack pose = e.getPoseStack();
        ShaderInstance shader = RenderSystem.getShader();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // With culling off the quads show from both sides; with depth writes off the translucent
        // trail does not hide what is drawn after it.
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172811_);
        try {
            BUFFER.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            int budget = 0;
            for (Entity entity : level.m_104735_()) {
                // Only kunpeng entities within 256 blocks are drawn (65536 is 256 squared). The
                // budget grows only once both earlier checks pass, so it caps eligible entities at
                // eight per frame.
                if (!(entity instanceof KunpengEntity flight)
                        || flight.m_20238_(camera) >= 65536 || budget++ >= 8) {
                    continue;
                }
                float partial = e.getPartialTick();
                double time = flight.f_19797_ + partial;
                pose.m_85836_();
                try {
                    // Interpolates between the previous and current position and subtracts the
                    // camera, so the vertices are placed relative to the camera.
                    pose.m_85837_(Mth.m_14139_(partial, flight.f_19854_, flight.m_20185_()) - camera.f_82479_,
                            Mth.m_14139_(partial, flight.f_19855_, flight.m_20186_()) - camera.f_82480_ - 0.35,
                            Mth.m_14139_(partial, flight.f_19856_, flight.m_20189_()) - camera.f_82481_);
                    pose.m_252781_(Axis.f_252436_.m_252977_(180 - flight.m_146908_()));
                    pose.m_252781_(Axis.f_252529_.m_252977_(flight.m_146909_()));
                    Matrix4f m = pose.m_85850_().m_252922_();
                    for (int arm = 0; arm < 6; arm++) {
                        for (int i = 0; i < 40; i++) {
                            double u = i / 40.0, v = (i + 1) / 40.0;
                            // Arms sit π/3 apart. Along an arm the angle advances 8 radians and
                            // the radius grows from 2 to 6 while z runs from -2 to 20. Subtracting
                            // time·0.24 spins the vortex 0.24 radians per tick.
                            double a = arm * Math.PI / 3 + u * 8 - time * 0.24;
                            double b = arm * Math.PI / 3 + v * 8 - time * 0.24;
                            double ra = 2 + u * 4, rb = 2 + v * 4;
                            // Opacity fades from 0.55 at the head to about 0.014 on the last
                            // segment. The outer edge, 0.05 radians further round, gets 30% of
                            // that, so the ribbon feathers.
                            float alpha = (float) (0.55 * (1 - u));
                            point(m, Math.cos(a) * ra, Math.sin(a) * ra, u * 22 - 2, alpha);
                            point(m, Math.cos(b) * rb, Math.sin(b) * rb, v * 22 - 2, alpha);
                            point(m, Math.cos(b + 0.05) * rb, Math.sin(b + 0.05) * rb, v * 22 - 2,
                                    alpha * 0.3F);
                            point(m, Math.cos(a + 0.05) * ra, Math.sin(a + 0.05) * ra, u * 22 - 2,
                                    alpha * 0.3F);
                        }
                    }
                } finally { pose.m_85849_(); }
            }
            BufferUploader.m_231202_(BUFFER.m_231175_());
        } finally {
            if (BUFFER.m_85732_()) { BUFFER.m_85730_(); }
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
            RenderSystem.setShader(() -> shader);
        }
    }

    private static void point(Matrix4f m, double x, double y, double z, float a) {
        BUFFER.m_252986_(m, (float) x, (float) y, (float) z).m_85950_(0.12F, 0.85F, 1.0F, a).m_5752_();
    }

    private KunpengStormClient() { }
}
