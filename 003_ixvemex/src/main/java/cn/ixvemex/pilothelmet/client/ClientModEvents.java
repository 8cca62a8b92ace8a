/*
 * Handles client-only mod-bus setup: registers the visor key mapping, attaches the client item
 * extensions to the helmet item, and adds a helmet render layer to each player skin renderer.
 */
package cn.ixvemex.pilothelmet.client;

import cn.ixvemex.pilothelmet.ModItems;
import cn.ixvemex.pilothelmet.PilotHelmet;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/** MOD-bus client event handlers. */
@EventBusSubscriber(modid = PilotHelmet.MOD_ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {

    /**
     * Static-only class; never instantiated.
     */
    private ClientModEvents() {
    }

    /** Registers the visor toggle key binding (client-only). */
    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        // Key mappings must be registered during this event to appear in the controls screen.
        ModKeyBindings.register(event);
    }

    /**
     * Attaches the 3D helmet renderer to {@link cn.ixvemex.pilothelmet.ModItems#TACTICAL_HELMET}.
     */
    @SubscribeEvent
    public static void onRegisterExtensions(RegisterClientExtensionsEvent event) {
        // Calls TACTICAL_HELMET.get() directly, so this depends on the item register having
        // already been populated when this event fires.
        event.registerItem(new HelmetClientExtensions(), ModItems.TACTICAL_HELMET.get());
    }

    /** Adds the helmet layer to the player renderer of every skin model. */
    @SubscribeEvent
    public static void onAddPlayerLayers(EntityRenderersEvent.AddLayers event) {
        // Each skin model has its own renderer, so the layer is added to each one.
        for (PlayerSkin.Model model : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(model);
            // A skin model can have no renderer, in which case it is skipped.
            if (renderer != null) {
                // Each renderer gets its own layer instance, built around that renderer.
                renderer.addLayer(new PlayerHelmetLayer(renderer));
            }
        }
    }
}
