/*
 * Keeps the client's copy of the server's chain-mining limits and the player's own chain settings
 * in mutable static fields. A server config packet always overwrites the server fields. Until the
 * player's settings have been synced, it also seeds the local settings from those server defaults.
 * A player settings packet marks them synced and overwrites them, with the block count clamped to
 * the server cap. Each setter changes one local field and at once sends the full settings to the
 * server. A disconnect clears the synced flag and the hold state, so the next server's config
 * seeds them again.
 */
package cn.ixvemex.generated.universalchainmine.client;

import cn.ixvemex.generated.universalchainmine.ChainConfig;
import cn.ixvemex.generated.universalchainmine.ModPackets;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** Client-side state mirrored from the server (the server is authoritative). */
public final class ChainClientState {
    // Server limits (authoritative)
    public static boolean serverEnabled = true;
    public static int serverMaxBlocks = 256;
    public static int serverRadius = 32;
    public static int serverBlocksPerTick = 2;
    public static boolean serverSound = true;
    public static boolean defaultTreeMode = true;
    public static boolean defaultGatherDrops = false;
    public static ChainConfig.DurabilityMode serverDurabilityMode = ChainConfig.DurabilityMode.PER_BLOCK;
    public static boolean serverDurabilityReport = true;

    // Local player settings (clamped to server limits)
    public static int maxBlocks = 64;
    public static boolean treeMode = true;
    public static boolean gatherDrops = false;
    public static ChainConfig.DurabilityMode durabilityMode = ChainConfig.DurabilityMode.PER_BLOCK;
    public static boolean durabilityReport = true;

    public static boolean settingsSynced = false;
    /**
     * Read each tick by the key handler so that a toggle packet goes out only when the key state
     * changes.
     */
    public static boolean holdState = false; // last hold state sent to the server

    private ChainClientState() {}

    public static void applyServerConfig(ModPackets.SyncConfigPayload p) {
        serverEnabled = p.enabled();
        // Bounded to 1..256 whatever the server sends: a cap of 1000 becomes 256, and 0 or a
        // negative cap becomes 1.
        serverMaxBlocks = Math.max(1, Math.min(p.maxBlocksCap(), 256));
        serverRadius = p.radius();
        serverBlocksPerTick = p.blocksPerTick();
        serverSound = p.soundFeedback();
        defaultTreeMode = p.treeMode();
        defaultGatherDrops = p.gatherDrops();
        serverDurabilityMode = ChainConfig.DurabilityMode.fromId(p.durabilityMode());
        serverDurabilityReport = p.durabilityReport();
        // Once the player's own settings have arrived, a later config leaves them untouched,
        // including maxBlocks.
        if (!settingsSynced) {
            // This only lowers the value: a local 64 with a server cap of 20 becomes 20, while a
            // cap of 256 leaves 64.
            maxBlocks = Math.min(maxBlocks, serverMaxBlocks);
            treeMode = defaultTreeMode;
            gatherDrops = defaultGatherDrops;
            durabilityMode = serverDurabilityMode;
            durabilityReport = serverDurabilityReport;
        }
    }

    public static void applySettings(ModPackets.PlayerSettingsSyncPayload p) {
        settingsSynced = true;
        // A received 300 with a cap of 256 is stored as 256, and 0 as 1. Nothing is sent back
        // here.
        maxBlocks = Math.max(1, Math.min(p.maxBlocks(), serverMaxBlocks));
        treeMode = p.treeMode();
        gatherDrops = p.gatherDrops();
        durabilityMode = ChainConfig.DurabilityMode.fromId(p.durabilityMode());
        durabilityReport = p.durabilityReport();
    }

    public static void setDurabilityReport(boolean value) {
        durabilityReport = value;
        sendSettings();
    }

    public static void onDisconnect() {
        holdState = false;
        settingsSynced = false;
    }

    public static int cap() {
        // serverMaxBlocks is already at least 1 from its initial value and from applyServerConfig,
        // so the max is only a floor guard.
        return Math.max(1, serverMaxBlocks);
    }

    public static void setMaxBlocks(int value) {
        // The -50 button at 30 gives -20, which is stored as 1. The +50 button at 240 with a cap
        // of 256 gives 256.
        maxBlocks = Math.max(1, Math.min(value, cap()));
        sendSettings();
    }

    public static void setTreeMode(boolean value) {
        treeMode = value;
        sendSettings();
    }

    public static void setGatherDrops(boolean value) {
        gatherDrops = value;
        sendSettings();
    }

    public static void cycleDurabilityMode() {
        durabilityMode = durabilityMode.next();
        sendSettings();
    }

    private static void sendSettings() {
        // Every setter resends all five settings, not only the one that changed.
        ClientPlayNetworking.send(new ModPackets.PlayerSettingsPayload(maxBlocks, treeMode, gatherDrops, durabilityMode.id(), durabilityReport));
    }

    /** Records the hold state and sends it to the server. */
    public static void sendHold(boolean held) {
        // The state is recorded before sending, so the tick handler's next comparison already sees
        // the new value.
        holdState = held;
        ClientPlayNetworking.send(new ModPackets.ToggleChainPayload(held));
    }
}
