/*
 * Wires the wings into player rendering on the mod bus. It registers the wing model's layer
 * definition so the model can be baked, then adds a ZechengWingsLayer to the renderer of each
 * player skin.
 */
package cn.ixvemex.generated.blinkberserker.client;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Registers the model and attaches one wing layer to every player skin. */
@Mod.EventBusSubscriber(modid = "blink_berserker", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ZechengWingsLayers {
    private ZechengWingsLayers() {
    }

    @SubscribeEvent
    public static void onRegisterLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Must be registered here, or the layer constructor's lookup of ZechengWingsModel.LAYER
        // finds nothing to bake.
        event.registerLayerDefinition(ZechengWingsModel.LAYER, ZechengWingsModel::createLayer);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        for (String skin : event.getSkins()) {
            LivingEntityRenderer renderer = event.getSkin(skin);
            // Only renderers that are PlayerRenderer get the layer; any other skin renderer is
            // left as it is.
            if (renderer instanceof PlayerRenderer playerRenderer) {
                playerRenderer.m_115326_(new ZechengWingsLayer(playerRenderer, event.getEntityModels()));
            }
        }
    }
}
