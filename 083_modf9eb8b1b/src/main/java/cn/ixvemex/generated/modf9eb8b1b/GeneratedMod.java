/*
 * Mod entry point: NeoForge constructs it with the mod event bus, on which it has ModContent
 * register the mod's content and adds ModNetwork::register as a listener. The static helpers build
 * ids and dotted keys under the fixed MOD_ID namespace.
 */
package cn.ixvemex.generated.modf9eb8b1b;

import cn.ixvemex.generated.modf9eb8b1b.content.ModContent;
import cn.ixvemex.generated.modf9eb8b1b.network.ModNetwork;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

@Mod(GeneratedMod.MOD_ID)
public class GeneratedMod {
    public static final String MOD_ID = "mod_f9eb8b1b";
    public static final Logger LOGGER = LogUtils.getLogger();

    public GeneratedMod(IEventBus modBus, ModContainer container) {
        ModContent.register(modBus);
        // Payload registration listens on the mod bus.
        modBus.addListener(ModNetwork::register);
    }

    /**
     * For example, id("grail") gives mod_f9eb8b1b:grail.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * For example, key("gui.back") gives "mod_f9eb8b1b.gui.back", the same pattern as the screen's
     * translation keys.
     */
    public static String key(String path) {
        return MOD_ID + "." + path;
    }
}
