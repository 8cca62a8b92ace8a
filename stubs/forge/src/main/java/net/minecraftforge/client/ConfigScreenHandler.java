// Stand-in for Forge's ConfigScreenHandler: the config screen a mod offers in the mods list.
package net.minecraftforge.client;

import java.util.Optional;
import java.util.function.BiFunction;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.fml.IExtensionPoint;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

public final class ConfigScreenHandler {
    private ConfigScreenHandler() {
    }

    /** The mod's factory of its config screen over a parent screen, as it registered it. */
    public static Optional<BiFunction<Minecraft, Screen, Screen>> getScreenFactoryFor(IModInfo selectedMod) {
        return ModList.get().getModContainerById(selectedMod.getModId())
            .flatMap(mod -> mod.getCustomExtension(ConfigScreenFactory.class).map(ConfigScreenFactory::screenFunction));
    }

    public record ConfigScreenFactory(BiFunction<Minecraft, Screen, Screen> screenFunction) implements IExtensionPoint<ConfigScreenFactory> {
        /** The form that takes only the parent screen. */
        public ConfigScreenFactory(java.util.function.Function<Screen, Screen> screenFunction) {
            this((minecraft, parent) -> screenFunction.apply(parent));
        }
    }
}
