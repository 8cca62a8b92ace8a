/*
 * Client-only registration on the mod bus, plus a per-frame world render hook. Setup binds the two
 * menu types to their screens, then particle providers and block-entity and entity renderers are
 * registered. The nested LevelStage, subscribed on the Forge bus, draws emitter apexes, wards and
 * staff beams after weather in one shared buffer pass. It saves the fog and model-view state
 * before that pass and restores them afterwards.
 */
package cn.ixvemex.generated.stasisward.client;

import cn.ixvemex.generated.stasisward.GeneratedMod;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "stasis_ward", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModClient {

    private ModClient() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the screen bindings to the main thread, because client setup handlers
        // can run in parallel.
        event.enqueueWork(() -> {
            MenuScreens.m_96206_(
                    GeneratedMod.STASIS_CONSOLE.get(),
                    (menu, inventory, title) -> new StasisConsoleScreen(menu, inventory, title));
            MenuScreens.m_96206_(
                    GeneratedMod.STAFF_PEDESTAL_MENU.get(),
                    (menu, inventory, title) -> new StaffPedestalScreen(menu, inventory, title));
        });
    }

    @SubscribeEvent
    public static void registerParticles(RegisterParticleProvidersEvent event) {
        // Each factory receives the sprite set loaded for its particle type.
        event.registerSpriteSet(GeneratedMod.STASIS_RUNE.get(), StasisRuneParticle.Factory::new);
        event.registerSpriteSet(GeneratedMod.WARD_RIPPLE.get(), WardRippleParticle.Factory::new);
    }

    // 实体/方块实体渲染器必须走 MOD 总线注册
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(GeneratedMod.STASIS_EMITTER_BE.get(), StasisEmitterRenderer::new);
        event.registerBlockEntityRenderer(GeneratedMod.STASIS_PEDESTAL_BE.get(), StasisPedestalRenderer::new);
        event.registerBlockEntityRenderer(GeneratedMod.STAFF_PEDESTAL_BE.get(), StaffPedestalRenderer::new);
        event.registerEntityRenderer(GeneratedMod.STASIS_CORE.get(), StasisCoreRenderer::new);
        event.registerEntityRenderer(GeneratedMod.STASIS_WARD.get(), StasisWardRenderer::new);
        event.registerEntityRenderer(GeneratedMod.STASIS_SIGIL.get(), StasisSigilRenderer::new);
    }

    // 在天气渲染之后统一绘制发射器顶端、罩体与法杖光束，结束后恢复渲染状态。
    @Mod.EventBusSubscriber(modid = "stasis_ward", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class LevelStage {

        private LevelStage() {
        }

        @SubscribeEvent
        public static void onRenderLevel(RenderLevelStageEvent event) {
            // The event fires once per stage every frame, so filtering to one stage keeps the pass
            // from being drawn repeatedly.
            if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
                return;
            }
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null || mc.f_91063_ == null) {
                return;
            }
            // All three renderers share one buffer source, which is flushed once after them.
            MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
            float fogStart = RenderSystem.getShaderFogStart();
            float fogEnd = RenderSystem.getShaderFogEnd();
            PoseStack modelView = RenderSystem.getModelViewStack();
            // The model-view stack is pushed before the try and popped in finally, so it stays
            // balanced even if a renderer throws. The pushed entry is modified by m_166856_ and
            // then uploaded.
            modelView.m_85836_();
            modelView.m_166856_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.enableDepthTest();
            // Depth testing stays on while depth writes are off, so these draws are occluded by
            // the world but leave the depth buffer unchanged.
            RenderSystem.depthMask(false);
            // 绘制期间关闭雾效，结束后恢复原雾参数
            FogRenderer.m_109017_();
            try {
                StasisEmitterRenderer.flushApexAfterWeather(
                        event.getPoseStack(), buffers, event.getPartialTick(), event.getCamera().m_90583_());
                StasisWardRenderer.flushAfterWeather(
                        event.getPoseStack(), buffers, event.getPartialTick(), event.getCamera().m_90583_());
                StasisStaffBeamRenderer.render(
                        event.getPoseStack(), buffers, event.getPartialTick(), event.getCamera().m_90583_());
                // The buffers are flushed inside the try, so the draws happen under the fog and
                // matrix state set above and before finally restores it.
                buffers.m_109911_();
            } finally {
                // Restores the fog range saved before m_109017_ and re-enables depth writes for
                // later passes.
                RenderSystem.setShaderFogStart(fogStart);
                RenderSystem.setShaderFogEnd(fogEnd);
                RenderSystem.depthMask(true);
                RenderSystem.enableDepthTest();
                modelView.m_85849_();
                RenderSystem.applyModelViewMatrix();
            }
        }
    }
}
