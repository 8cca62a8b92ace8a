package cn.ixvemex.generated.slashbladecasket;

import cn.ixvemex.generated.slashbladecasket.menu.CabinetMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(
            Registries.MENU, "slashblade_casket");

    /**
     * A menu type with no extra open data; enabled under the default feature flags.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CabinetMenu>> CABINET = MENUS.register("cabinet",
            () -> new MenuType<>(CabinetMenu::new, FeatureFlags.DEFAULT_FLAGS));

    private ModMenus() {
    }
}
