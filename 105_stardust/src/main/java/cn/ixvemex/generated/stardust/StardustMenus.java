/*
 * Registers the two menu types under the "stardust" namespace, each built by IForgeMenuType.create
 * from its menu class's fromNetwork method.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class StardustMenus {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "stardust");

    /**
     * fromNetwork is passed as the factory, so the menu class must supply it with the signature
     * IForgeMenuType.create expects.
     */
    public static final RegistryObject<MenuType<StarEnergyFurnaceMenu>> STAR_ENERGY_FURNACE = MENUS.register("star_energy_furnace", () -> IForgeMenuType.create(StarEnergyFurnaceMenu::fromNetwork));
    public static final RegistryObject<MenuType<StarInfusionTableMenu>> STAR_INFUSION_TABLE = MENUS.register("star_infusion_table", () -> IForgeMenuType.create(StarInfusionTableMenu::fromNetwork));

    private StardustMenus() {}
}
