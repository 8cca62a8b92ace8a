/*
 * Wires the portal gun content into the mod event bus. Each deferred register and the attachments
 * are registered in the constructor, which must run while the bus still accepts registrations. On
 * the client only, it also adds the setup listener and registers the portal gun's client item
 * extensions.
 */
package cn.lanvovik.portal_gun_mod_1785071291;

import cn.lanvovik.portal_gun_mod_1785071291.block.ModBlocks;
import cn.lanvovik.portal_gun_mod_1785071291.client.ModClientEvents;
import cn.lanvovik.portal_gun_mod_1785071291.component.ModAttachments;
import cn.lanvovik.portal_gun_mod_1785071291.component.ModDataComponents;
import cn.lanvovik.portal_gun_mod_1785071291.entity.ModEntities;
import cn.lanvovik.portal_gun_mod_1785071291.gui.ModCreativeTab;
import cn.lanvovik.portal_gun_mod_1785071291.item.ModItems;
import cn.lanvovik.portal_gun_mod_1785071291.sound.ModSounds;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * Start of the portal gun package, constructed by GeneratedMod with the mod event bus: registers
 * its items, blocks, entities, sounds, tab, data components and attachments; on the client, the
 * setup listener.
 */
public class PortalGunMod {
	public static final String MOD_ID = "portal_gun_mod_1785071291";

	public PortalGunMod(IEventBus modEventBus) {
		// Touching ModBlocks first loads that class, whose static fields add their block items to
		// ModItems.ITEMS; this has to happen before ITEMS is registered on the next line.
		ModBlocks.BLOCKS.register(modEventBus);
		ModItems.ITEMS.register(modEventBus);
		ModEntities.ENTITY_TYPES.register(modEventBus);
		ModSounds.SOUND_EVENTS.register(modEventBus);
		ModCreativeTab.CREATIVE_TABS.register(modEventBus);
		ModDataComponents.DATA_COMPONENTS.register(modEventBus);
		ModAttachments.register(modEventBus);
		// The dist check keeps the client listeners from being added on a dedicated server.
		if (FMLEnvironment.dist.isClient()) {
			modEventBus.addListener(ModClientEvents::onClientSetup);
			// The portal gun item passes its extensions to the callback, which registers them
			// against that same item.
			modEventBus.addListener((RegisterClientExtensionsEvent event) -> ModItems.PORTAL_GUN.get()
					.initializeClientExtensions(extensions -> event.registerItem(extensions, ModItems.PORTAL_GUN.get())));
		}
	}
}
