/*
 * Forge entry point for the maid_better_gap mod. The constructor wires everything onto the mod
 * event bus before loading continues: the COMMON config file, the item registry, the creative-tab
 * listener and the common-setup listener. When common setup fires, network initialisation and a
 * dependency log are queued as deferred work. The network init is queued ahead of the log.
 */
package cn.ixvemex.generated.maidbettergap;

import cn.ixvemex.generated.maidbettergap.network.ModNetwork;

import com.mojang.logging.LogUtils;

import java.util.Optional;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod("maid_better_gap")
public final class GeneratedMod {

    public static final String MOD_ID = "maid_better_gap";
    public static final Logger LOGGER = LogUtils.getLogger();

    public GeneratedMod() {
        // One bus reference is shared by every registration below. The items must be attached
        // here, during construction, so the registry events reach them.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // 配置：SPEC 由 MaidGapConfig 定义，此处登记 COMMON 配置
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, MaidGapConfig.SPEC, "maid_gap_enhanced-common.toml");

        ModItems.register(modBus);
        modBus.addListener(ModItems::onBuildContents);
        modBus.addListener(this::commonSetup);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        event.enqueueWork(ModNetwork::init);
        event.enqueueWork(GeneratedMod::logDependencies);
    }

    private static void logDependencies() {
        ModList modList = ModList.get();
        // Returns quietly if the mod list is unavailable, so setup never fails over a log line.
        if (modList == null) return;
        Optional<? extends ModContainer> tlm = modList.getModContainerById("touhou_little_maid");
        // Only informational: either branch logs at INFO, and neither changes behaviour.
        if (tlm.isEmpty()) {
            LOGGER.info("[{}] 未检测到车万女仆：终端与女仆饰品功能不可用，其余功能正常", MOD_ID);
        } else {
            LOGGER.info("[{}] 已对接车万女仆 {}（mods.toml 里声明 [1.0,)）",
                    MOD_ID, tlm.get().getModInfo().getVersion());
        }
    }
}
