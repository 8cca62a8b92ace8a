/*
 * Client-only hooks on the mod event bus: the layer handler registers the rat model layer built by
 * RatModel.createBodyLayer, and the renderer handler binds the rat and flea entity types to their
 * renderer constructors.
 */
package cn.ixvemex.generated.mod99696844.client;

import cn.ixvemex.generated.mod99696844.ModEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "mod_99696844", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PlagueClient {
    private PlagueClient() {}

    @SubscribeEvent
    public static void onRegisterLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(RatModel.LAYER_LOCATION, RatModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // RatRenderer's constructor bakes RatModel.LAYER_LOCATION, so it depends on the layer
        // registered in onRegisterLayers.
        event.registerEntityRenderer(ModEntities.RAT.get(), RatRenderer::new);
        event.registerEntityRenderer(ModEntities.FLEA.get(), FleaRenderer::new);
    }
}
