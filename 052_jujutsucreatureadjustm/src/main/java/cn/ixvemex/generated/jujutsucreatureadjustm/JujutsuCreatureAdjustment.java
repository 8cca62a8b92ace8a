/*
 * Mod entry point. The constructor adds a common-setup listener that only logs a hint, then loads
 * the spawn-weight configuration and saves it back straight away.
 */
package cn.ixvemex.generated.jujutsucreatureadjustm;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 进入世界按 I 打开刷怪权重配置面板。
 */
@Mod(JujutsuCreatureAdjustment.MOD_ID)
public final class JujutsuCreatureAdjustment {
    public static final String MOD_ID = "jujutsu_creature_adjustm";
    /**
     * Shared logger; ModEvents writes its debug messages for failed extra spawns here.
     */
    public static final Logger LOGGER = LogManager.getLogger("JujutsuCreatureAdjustment");

    public JujutsuCreatureAdjustment() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(this::onCommonSetup);
        // Load runs before save, so the save writes out the store as it stands after loading.
        SpawnWeightStore.load();
        // 启动时把配置写回一次
        SpawnWeightStore.save();
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("Jujutsu Creature Adjustment 已加载：进入世界后按 I 键打开刷怪权重配置面板");
    }
}
