/*
 * Client-only registration of model layers and entity renderers on the mod bus, plus a per-tick
 * game-bus hook that lets a player wearing Guixu ignore slowing blocks. Each public listener hands
 * its work to a private inner method through EventListenerGuard.run, with a label naming the
 * listener, so the inner method runs inside that wrapper under that label.
 */
package com.brisarel;

import cn.ixvemex.generated.mod3fb5e4bf.client.render.GiantScorpionRenderer;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class EternityClientSetup {
    private EternityClientSetup() {}

    @SubscribeEvent
    public static void onRegisterLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        EventListenerGuard.run("EternityClientSetup.onRegisterLayers", () -> onRegisterLayersInner(event));
    }
    private static void onRegisterLayersInner(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(ConvergenceModel.LAYER, ConvergenceModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        EventListenerGuard.run("EternityClientSetup.onRegisterRenderers", () -> onRegisterRenderersInner(event));
    }
    private static void onRegisterRenderersInner(EntityRenderersEvent.RegisterRenderers event) {
        // Each entity type is paired with a renderer constructor that takes the provider context,
        // and the types are fetched from their registry objects when the event fires.
        event.registerEntityRenderer(ModEntities.LIFE_SEVER.get(), LifeSeverRenderer::new);
        event.registerEntityRenderer(ModEntities.ENERGY_ARROW.get(), EnergyArrowRenderer::new);
        event.registerEntityRenderer(ModEntities.CONVERGENCE.get(), ConvergenceRenderer::new);
        event.registerEntityRenderer(ModEntities.GIANT_SCORPION.get(), GiantScorpionRenderer::new);
        // Vanilla arrows get the renderer that can show the rift texture.
        event.registerEntityRenderer(EntityType.f_20548_, EternityArrowRenderer::new);
    }

    /**
     * Client side: at the end of each tick, a player wearing Guixu ignores
     * blocks that would slow them down.
     */
    @Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class ClientSlowdownImmunity {
        private ClientSlowdownImmunity() {}

        @SubscribeEvent
        public static void onClientPlayerTick(TickEvent.PlayerTickEvent event) {
            EventListenerGuard.run("EternityClientSetup.onClientPlayerTick",
                                   () -> onClientPlayerTickInner(event));
        }

        private static void onClientPlayerTickInner(TickEvent.PlayerTickEvent event) {
            // Player tick events fire in both START and END phases; acting only on END runs the
            // check once per tick, after the player's own update.
            if (event.phase != TickEvent.Phase.END) return;
            Player player = event.player;
            // The physical client also hosts the integrated server, whose players raise this event
            // too; the level's client-side flag limits the work to client-side players.
            if (player == null || !player.m_9236_().f_46443_) return;
            if (!GuixuItem.isWearing(player)) return;
            // This runs every tick while Guixu is worn, so the effect lasts only as long as it
            // stays on.
            GuixuItem.ignoreStuckBlocks(player);
        }
    }
}
