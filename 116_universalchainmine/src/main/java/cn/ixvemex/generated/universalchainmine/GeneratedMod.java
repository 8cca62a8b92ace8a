package cn.ixvemex.generated.universalchainmine;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Server entry: registers the payload types, then the chain mining handlers and command. */
public final class GeneratedMod implements ModInitializer {
    public static final String MOD_ID = "universal_chain_mine";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Payload types first: ChainManager.init() adds receivers for the two client-to-server ones.
        PayloadTypeRegistry.playC2S().register(ModPackets.ToggleChainPayload.TYPE, ModPackets.ToggleChainPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ModPackets.PlayerSettingsPayload.TYPE, ModPackets.PlayerSettingsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ModPackets.SyncConfigPayload.TYPE, ModPackets.SyncConfigPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ModPackets.PlayerSettingsSyncPayload.TYPE, ModPackets.PlayerSettingsSyncPayload.CODEC);
        ChainManager.init();
        LOGGER.info("[万能连锁采集] 服务端就绪");
    }
}
