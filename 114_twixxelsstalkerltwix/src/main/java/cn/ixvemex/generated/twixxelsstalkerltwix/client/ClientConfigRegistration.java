package cn.ixvemex.generated.twixxelsstalkerltwix.client;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;

/** Client only: offers {@link StalkerConfigScreen} as the mod's config screen in the mods list. */
public final class ClientConfigRegistration {

    private ClientConfigRegistration() {
    }

    /**
     * The mods list calls the factory with the screen to return to when the config screen closes.
     */
    public static void register() {
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new StalkerConfigScreen(parent)));
    }
}
