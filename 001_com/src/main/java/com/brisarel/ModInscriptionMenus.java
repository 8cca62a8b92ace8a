/*
 * Registers one menu type, scar_inscription_table, whose factory is the ScarInscriptionMenu
 * constructor; like the other deferred registers, it holds entries only after MENUS is registered
 * on the mod bus.
 */
package com.brisarel;

import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Menu types for the scar inscription table. */
public final class ModInscriptionMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "eternity");

	public static final RegistryObject<MenuType<ScarInscriptionMenu>> TABLE =
			MENUS.register("scar_inscription_table",
                    () -> new MenuType<>(ScarInscriptionMenu::new, FeatureFlags.f_244332_));

    private ModInscriptionMenus() {
    }
}
