/*
 * Registers client-side rendering on the mod event bus: one layer definition per model and one
 * renderer per entity type.
 */
package cn.ixvemex.generated.modd4d33478.client;

import cn.ixvemex.generated.modd4d33478.GeneratedMod;
import cn.ixvemex.generated.modd4d33478.client.model.FleshMaidenModel;
import cn.ixvemex.generated.modd4d33478.client.model.LickerScytheModel;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client side: the two creatures' model layers and renderers. */
@Mod.EventBusSubscriber(modid = GeneratedMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientRenderers {
    /**
     * Holds only static event handlers and is never instantiated.
     */
    private ClientRenderers() {
    }

    /**
     * Pairs each model's LAYER key with its static createBodyLayer factory, so anything baked from
     * that key gets the part names that factory defines.
     */
    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(FleshMaidenModel.LAYER, FleshMaidenModel::createBodyLayer);
        event.registerLayerDefinition(LickerScytheModel.LAYER, LickerScytheModel::createBodyLayer);
    }

    /**
     * The renderer constructors are passed in as factories. The engine calls them later, when it
     * builds the renderers.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(GeneratedMod.FLESH_MAIDEN.get(), FleshMaidenRenderer::new);
        event.registerEntityRenderer(GeneratedMod.LICKER_SCYTHE.get(), LickerScytheRenderer::new);
    }
}
