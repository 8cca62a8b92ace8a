/*
 * Forwards client Forge events to the static effect systems: ticking at the end of each client
 * tick, world rendering at the after-particles stage, a GUI overlay after the GUI is drawn, and
 * clearing when the level unloads. Each effect keeps its own state and depends on these handlers
 * to drive it.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.client.fx.BeamRibbonFx;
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

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "swarm_drones", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientFxEvents {
    private ClientFxEvents() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires in two phases, so handling only END ticks each system once per
        // client tick.
        if (event.phase != TickEvent.Phase.END) return;
        BlastFxManager.tick();
        GasCloudFx.tick();
        SentryTracerFx.tick();
        SentryBlastFx.tick();
        BeamRibbonFx.tick();
        NukeCloudFx.tick();
        NukeFlash.tick();
        NukeCasePerformance.tick();
        NukeCaseSfx.tick();
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires for many stages; drawing only at AFTER_PARTICLES gives each effect one
        // pass per frame, after particles are drawn.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        BlastFxManager.render(event.getPoseStack(), event.getCamera());
        SentryTracerFx.render(event.getPoseStack(), event.getCamera(), event.getPartialTick());
        SentryBlastFx.render(event.getPoseStack(), event.getCamera());
        BeamRibbonFx.render(event.getPoseStack(), event.getCamera(), event.getPartialTick());
        NukeCloudFx.render(event.getPoseStack(), event.getCamera(), event.getPartialTick());
        TeamMarkerRenderer.render(event);
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        NukeFlash.render(event.getGuiGraphics());
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Effects are cleared only when m_5776_() is true for the unloading level.
        if (event.getLevel().m_5776_()) {
            BlastFxManager.clear();
            GasCloudFx.clear();
            SentryTracerFx.clear();
            SentryBlastFx.clear();
            BeamRibbonFx.clear();
            NukeCloudFx.clear();
            NukeFlash.clear();
            CameraShake.clear();
            NukeCasePerformance.clear();
        }
    }
}
