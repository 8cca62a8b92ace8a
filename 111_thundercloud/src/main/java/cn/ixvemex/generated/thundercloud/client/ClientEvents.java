/*
 * Client-only wiring: renderer and reload-listener registration go on the mod bus, while the
 * render-stage and client-tick handlers go on the Forge event bus.
 */
package cn.ixvemex.generated.thundercloud.client;

import cn.ixvemex.generated.thundercloud.ThunderCloudCoreMod;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;

public final class ClientEvents {

    private ClientEvents() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(ClientEvents::onRegisterRenderers);
        modBus.addListener(ClientEvents::onRegisterReloadListeners);
        MinecraftForge.EVENT_BUS.addListener(StormCloudVisuals::onRenderStage);
        MinecraftForge.EVENT_BUS.addListener(CloudDissipationParticles::onClientTick);
    }

    private static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The cloud entity type gets NoopEntityRenderer as its renderer factory; this needs the
        // registered type, so it relies on ENTITY_TYPES already being filled.
        event.registerEntityRenderer(ThunderCloudCoreMod.THUNDER_CLOUD_CORE.get(), NoopEntityRenderer::new);
    }

    private static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        // The cast selects ResourceManagerReloadListener as the target interface for the method
        // reference, so CloudMaterialAtlas.invalidate runs on each client resource reload.
        event.registerReloadListener((ResourceManagerReloadListener) CloudMaterialAtlas::invalidate);
    }
}
