/*
 * Mod entry point. Its constructor runs once at load, attaching the entity, effect, item and sound
 * registers to the mod event bus and registering the common config file ratplague-common.toml.
 */
package cn.ixvemex.generated.mod99696844;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(PlagueMod.MOD_ID)
public final class PlagueMod {

    public static final String MOD_ID = "mod_99696844";
    public static final Logger LOGGER = LogManager.getLogger("RatPlague");

    public PlagueMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModEffects.EFFECTS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, PlagueConfig.SPEC, "ratplague-common.toml");
        // The empty init call makes Java load PlagueGameRules, and that class's static initialiser
        // registers the plague rule.
        PlagueGameRules.init();
    }
}
