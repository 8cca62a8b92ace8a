/*
 * Mod entry point. It loads the fuel and smelting config, registers the storage menu type, hooks
 * the fuel commands into command registration, and adds the fuel reload listener for
 * class_3264.field_14190 resources. It also logs a warning when the mod with id "fastfurnace" is
 * loaded. RULES and SMELT are static rule sets shared with other classes; FlamingSmeltCheck reads
 * SMELT.
 */
package cn.ixvemex.generated.flaming;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3264;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FlamingMod implements ModInitializer {
   public static final String MOD_ID = "fl_flaming_remastered";
   public static final FuelRules RULES = new FuelRules();
   public static final SmeltRules SMELT = new SmeltRules();
   private static final Logger LOGGER = LogManager.getLogger("fl_flaming_remastered");
   private static final String FAST_FURNACE_ID = "fastfurnace";

   public void onInitialize() {
      RULES.loadConfig();
      SMELT.loadConfig();
      FlamingMenus.register();
      // The commands are registered again on every command registration event.
      CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
         FuelCommands.register(dispatcher);
      });
      ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(FuelRules.RELOAD_LISTENER);
      warnIfFastFurnacePresent();
   }

   private static void warnIfFastFurnacePresent() {
      // Any Throwable from the loader lookup is swallowed, so the check can never stop
      // initialization.
      try {
         if (FabricLoader.getInstance().isModLoaded("fastfurnace")) {
            LOGGER.warn("检测到 FastFurnace（熔炉性能优化）。本模组已内置同款的\"按炉缓存上次配方\"，建议把 FastFurnace 从 mods 文件夹移除：它会接管主炉头的配方匹配调用点，自定义燃烧配方的时间与经验在主炉头上将不生效（副炉头不受影响）。两者共存不会崩溃，只是多余。");
         }
      } catch (Throwable ignored) {
      }

   }
}
