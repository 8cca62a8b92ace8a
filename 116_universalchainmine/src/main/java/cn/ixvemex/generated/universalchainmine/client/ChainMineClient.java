/*
 * Client entry point. It registers the hold and panel keys, and it routes server config and player
 * settings packets into ChainClientState. It resets that state on disconnect and checks the keys
 * at the end of every client tick. On each tick in a world, a panel key press opens the settings
 * screen if no screen is open. Otherwise the hold key state is compared with the last state sent,
 * and a toggle packet goes out only when the two differ.
 */
package cn.ixvemex.generated.universalchainmine.client;

import cn.ixvemex.generated.universalchainmine.GeneratedMod;
import cn.ixvemex.generated.universalchainmine.ModPackets;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public final class ChainMineClient implements ClientModInitializer {
    /**
     * Registered once, when the class loads, together with the two key mappings below that use it.
     */
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("universal_chain_mine", "main"));

    public static final KeyMapping HOLD_CHAIN = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.universal_chain_mine.hold", InputConstants.Type.KEYSYM,
            InputConstants.KEY_G, CATEGORY));
    public static final KeyMapping OPEN_PANEL = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.universal_chain_mine.panel", InputConstants.Type.KEYSYM,
            InputConstants.KEY_K, CATEGORY));

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(ModPackets.SyncConfigPayload.TYPE, (payload, context) ->
                ChainClientState.applyServerConfig(payload));
        ClientPlayNetworking.registerGlobalReceiver(ModPackets.PlayerSettingsSyncPayload.TYPE, (payload, context) ->
                ChainClientState.applySettings(payload));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ChainClientState.onDisconnect());
        ClientTickEvents.END_CLIENT_TICK.register(ChainMineClient::onClientEndTick);
        GeneratedMod.LOGGER.info("[万能连锁采集] 客户端就绪：按住 G 键连锁采集，K 键打开控制面板。");
    }

    private static void onClientEndTick(Minecraft client) {
        // With no player there is no connection to send to, so keys are not read at all.
        if (client.player == null) {
            return;
        }
        // consumeClick takes one queued press. Returning skips the hold check for this tick, and
        // the next tick sees the open screen.
        if (OPEN_PANEL.consumeClick()) {
            if (client.gui.screen() == null) {
                client.setScreenAndShow(new ChainSettingsScreen());
            }
            return;
        }
        // Any open screen counts as released. Opening the panel while holding the key therefore
        // sends false to the server on the next tick.
        boolean down = client.gui.screen() == null && HOLD_CHAIN.isDown();
        if (down != ChainClientState.holdState) {
            ChainClientState.sendHold(down);
        }
    }
}
