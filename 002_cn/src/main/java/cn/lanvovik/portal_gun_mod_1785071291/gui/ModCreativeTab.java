/*
 * Registers one creative-mode tab under the mod's namespace that lists the mod's weapons,
 * materials, fluids, surgery blocks and implant in a fixed order. The tab is built lazily from a
 * supplier, so it only exists once CREATIVE_TABS has been registered on the mod event bus.
 */
package cn.lanvovik.portal_gun_mod_1785071291.gui;

import cn.lanvovik.portal_gun_mod_1785071291.block.ModBlocks;
import cn.lanvovik.portal_gun_mod_1785071291.item.ModItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTab {
	public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS=
			DeferredRegister.create(Registries.CREATIVE_MODE_TAB,"portal_gun_mod_1785071291");

	/**
	 * The icon is a supplier, so the portal gun item is looked up when the tab is drawn rather
	 * than while classes load. withTabsBefore(COMBAT) places this tab after the vanilla combat
	 * tab.
	 */
	public static final DeferredHolder<CreativeModeTab,CreativeModeTab> PORTAL_GUN_TAB=
		CREATIVE_TABS.register("portal_gun_tab",()->
			CreativeModeTab.builder()
				.title(Component.translatable("itemGroup.portal_gun_mod_1785071291"))
				.withTabsBefore(CreativeModeTabs.COMBAT)
				.icon(()->ModItems.PORTAL_GUN.get().getDefaultInstance())
				.displayItems((parameters,output)->{
					// These accept calls set the display order inside the tab, and blocks go in
					// through their item form. An item left out of this list is absent from the
					// tab even though it is registered.
					output.accept(ModItems.PORTAL_GUN.get());
					output.accept(ModItems.PORTAL_GUN_PRIME.get());
					output.accept(ModItems.PORTAL_GUN_EVIL_MORTY.get());
					output.accept(ModItems.PORTAL_GUN_JR.get());
					output.accept(ModItems.LASER_GUN.get());
					output.accept(ModItems.PLASMA_PISTOL.get());
					output.accept(ModItems.BATTERY.get());
					output.accept(ModItems.TELEPORT_BALL.get());
					output.accept(ModItems.PERMANGANIC_ANHYDRIDE.get());
					output.accept(ModItems.ENDER_POWDER.get());
					output.accept(ModItems.TELEPORT_FLUID.get());
					output.accept(ModItems.GOLDEN_TELEPORT_FLUID.get());
					output.accept(ModItems.LAUNCH_STABILIZER.get());
					output.accept(ModItems.BLOOD_WATER.get());
					output.accept(ModBlocks.SUB_AETHER_JAMMER.get());
					output.accept(ModBlocks.SURGERY_TABLE.get());
					output.accept(ModItems.SURGERY_BASE.get());
					output.accept(ModItems.ENERGY_SHIELD_IMPLANT.get());
				})
				.build()
		);
}
