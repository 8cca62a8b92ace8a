/*
 * Draws the world-space visuals of DaoCombatClient, DaoHaloClient and SlashOneClient in two
 * stages. At AFTER_PARTICLES it copies the camera and matrices into a pending Frame, but only when
 * at least one of them reports visuals. At AFTER_LEVEL it consumes that frame and draws everything
 * into one shared buffer source using the captured matrices. It then restores the render state it
 * changed. The client tick discards a frame captured for a level that is no longer loaded.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se", value = Dist.CLIENT)
public final class DaoWorldRenderClient {
    /**
     * One shared buffer source backed by a single 1,048,576-byte builder, used by every renderer
     * in this class.
     */
    private static final MultiBufferSource.BufferSource BUFFERS =
            MultiBufferSource.m_109898_(new BufferBuilder(1_048_576));
    /**
     * Set only at AFTER_PARTICLES and cleared at AFTER_LEVEL or by the tick check, so a frame
     * lives for at most one render pass.
     */
    private static Frame pending;

    /**
     * Matrices are stored as new Matrix4f copies, so later pose-stack changes in the same pass
     * cannot alter the captured values.
     */
    private record Frame(ClientLevel level, int renderTick, float partial, Vec3 camera,
                         Matrix4f view, Matrix4f modelView, Matrix4f projection, VertexSorting sorting) {}

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            // Reset first so that, when nothing has visuals this pass, a frame from an earlier
            // pass is not drawn.
            pending = null;
            // Capture the camera state here; drawing happens later at AFTER_LEVEL.
            if (mc.f_91073_!= null && (DaoCombatClient.hasVisuals()
                    | DaoHaloClient.hasVisuals()
                    | SlashOneClient.hasVisuals())) {
                pending = new Frame(mc.f_91073_, event.getRenderTick(), event.getPartialTick(),
                        event.getCamera().m_90583_(),
                        new Matrix4f(event.getPoseStack().m_85850_().m_252922_()),
                        new Matrix4f(RenderSystem.getModelViewMatrix()),
                        new Matrix4f(event.getProjectionMatrix()),
                        RenderSystem.getVertexSorting());
            }
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        // Consume the captured frame so it is never reused on a later render pass.
        Frame frame = pending;
        pending = null;
        // Draws only when the frame came from this same level and render tick; a skipped
        // AFTER_PARTICLES stage leaves nothing stale to draw.
        if (frame == null || frame.level() != mc.f_91073_ || frame.renderTick() != event.getRenderTick()) return;

        Matrix4f previousProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting previousSorting = RenderSystem.getVertexSorting();
        // Cloned so the saved colour stays fixed after setShaderColor below.
        float[] previousColor = RenderSystem.getShaderColor().clone();
        PoseStack modelView = RenderSystem.getModelViewStack$1_20();
        // Pushed here and popped in the outer finally, so every exit path restores the model-view
        // stack.
        modelView.m_85836_();
        try {
            mc.m_91385_().m_83947_(false);
            modelView.m_166856_();
            modelView.m_252931_(frame.modelView());
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(frame.projection(), frame.sorting());
            // Resets the tint to opaque white so a colour left by earlier rendering does not tint
            // these visuals.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            // DaoCombatClient and DaoHaloClient share one HALO consumer, while SlashOneClient
            // receives the whole buffer source to choose its own types.
            VertexConsumer out = BUFFERS.m_6299_(AvatarRenderBuffers.HALO);
            try {
                DaoCombatClient.renderWorld(out, frame.view(), frame.camera(), frame.partial());
                PoseStack poses = new PoseStack();
                poses.m_252931_(frame.view());
                DaoHaloClient.renderWorld(out, poses, frame.camera(), frame.partial());
                SlashOneClient.render(BUFFERS, frame.view(), frame.camera(), frame.partial());
            } finally {
                // Runs even when a renderer throws, so buffered geometry is handled within this
                // frame.
                BUFFERS.m_109911_();
            }
        } finally {
            // Restores the model-view stack, projection, sorting and shader colour saved above, so
            // rendering after this stage sees the state it expects.
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(previousProjection, previousSorting);
            RenderSystem.setShaderColor(previousColor[0], previousColor[1], previousColor[2], previousColor[3]);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Drop a frame captured for a level that is no longer the current one.
        if (event.phase == TickEvent.Phase.END && pending != null
                && pending.level() != Minecraft.m_91087_().f_91073_) pending = null;
    }

    private DaoWorldRenderClient() {
    }
}
