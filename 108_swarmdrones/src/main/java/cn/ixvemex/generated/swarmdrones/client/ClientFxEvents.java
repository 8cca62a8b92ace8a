package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.client.fx.BlastFxManager;
import cn.ixvemex.generated.swarmdrones.client.fx.NukeCloudFx;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Drives the custom client effects. Blast data arrives via {@link ClientFxHook};
 * this class ticks the effect managers, renders them into the world at the end of
 * the particle stage (so translucent quads blend over the scene), draws the nuke
 * flash on the GUI, and clears everything when the level unloads.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "swarm_drones", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientFxEvents {

    private ClientFxEvents() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Forge fires client ticks at both START and END; stepping only on END advances every
        // effect exactly once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        BlastFxManager.tick();
        GasCloudFx.tick();
        SentryTracerFx.tick();
        SentryBlastFx.tick();
        NukeCloudFx.tick();
        NukeFlash.tick();
        NukeCasePerformance.tick();
        NukeCaseSfx.tick();
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Drawing after particles lets the translucent blast and cloud quads blend over particles
        // already in the frame; other stages are skipped so nothing draws twice.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        BlastFxManager.render(event.getPoseStack(), event.getCamera());
        SentryTracerFx.render(event.getPoseStack(), event.getCamera());
        SentryBlastFx.render(event.getPoseStack(), event.getCamera());
        NukeCloudFx.render(event.getPoseStack(), event.getCamera());
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // Drawn on the GUI pass after everything else, so the flash covers the HUD too.
        NukeFlash.render(event.getGuiGraphics());
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Unload also fires for server levels in singleplayer; only the client level should wipe
        // the client effect state.
        if (event.getLevel().m_5776_()) {
            BlastFxManager.clear();
            GasCloudFx.clear();
            SentryTracerFx.clear();
            SentryBlastFx.clear();
            NukeCloudFx.clear();
            NukeFlash.clear();
            CameraShake.clear();
            NukeCasePerformance.clear();
        }
    }
}
