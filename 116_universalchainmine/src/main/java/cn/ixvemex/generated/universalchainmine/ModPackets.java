/*
 * Declares the four custom payloads of the chain-mining feature and two server helpers that fill
 * and send the server-to-client ones. Each payload is a record with its own TYPE id and a
 * StreamCodec. sendConfig copies a ChainConfig into a SyncConfigPayload, and sendPlayerSettings
 * copies one player's ChainManager settings into a PlayerSettingsSyncPayload. Each codec writes
 * the fields in record order and reads them back in the same order, so the writer and reader of a
 * codec must change together. The durability mode crosses the wire only as its int id.
 */
package cn.ixvemex.generated.universalchainmine;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** The mod's payloads: key state and panel settings to the server; limits and settings to the client. */
public final class ModPackets {
    /** The most blocks a player may set on the panel. */
    public static final int MAX_BLOCKS_CAP = 256;

    /**
     * Only static members and nested records live here, so the class is never instantiated.
     */
    private ModPackets() {}

    /**
     * Prefixes the path with the mod id, so "toggle_chain" gives the id MOD_ID:toggle_chain. Each
     * payload passes its own path, so no two types share an id.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> payloadType(String path) {
        return new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(GeneratedMod.MOD_ID, path));
    }

    /**
     * Fills the record's nine fields in constructor order. maxBlocksCap is always MAX_BLOCKS_CAP
     * rather than a config value, and the durability mode is reduced to its int id before sending.
     */
    public static void sendConfig(ServerPlayer player, ChainConfig config) {
        ServerPlayNetworking.send(player, new SyncConfigPayload(config.enabled, MAX_BLOCKS_CAP, config.radius,
                config.blocksPerTick, config.soundFeedback, config.treeMode, config.gatherDrops,
                config.durabilityMode.id(), config.durabilityReport));
    }

    /**
     * Works like sendConfig but for one player's saved panel values, and also turns the durability
     * mode into its id.
     */
    public static void sendPlayerSettings(ServerPlayer player, ChainManager.PlayerSettings s) {
        ServerPlayNetworking.send(player, new PlayerSettingsSyncPayload(s.maxBlocks(), s.treeMode(), s.gatherDrops(),
                s.durabilityMode().id(), s.durabilityReport()));
    }

    /** Client to server: the chain key is held (true) or released (false). */
    public record ToggleChainPayload(boolean active) implements CustomPacketPayload {
        public static final Type<ToggleChainPayload> TYPE = payloadType("toggle_chain");
        /**
         * A single boolean is the whole wire format: the writer and the reader each handle exactly
         * one one-byte value.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleChainPayload> CODEC = CustomPacketPayload.codec(
                (p, buf) -> buf.writeBoolean(p.active), buf -> new ToggleChainPayload(buf.readBoolean()));

        @Override
        public Type<ToggleChainPayload> type() {
            return TYPE;
        }
    }

    /** Client to server: the player's panel settings, all of them. */
    public record PlayerSettingsPayload(int maxBlocks, boolean treeMode, boolean gatherDrops, int durabilityMode,
                                        boolean durabilityReport) implements CustomPacketPayload {
        public static final Type<PlayerSettingsPayload> TYPE = payloadType("player_settings");
        public static final StreamCodec<RegistryFriendlyByteBuf, PlayerSettingsPayload> CODEC = CustomPacketPayload.codec(
                (p, buf) -> {
                    // The write order here must match the read order in the decoder below.
                    // Swapping two booleans would not fail; it would silently mix treeMode and
                    // gatherDrops. Ints go as VarInts, so a small value such as a maxBlocks of 64
                    // takes one byte.
                    buf.writeVarInt(p.maxBlocks);
                    buf.writeBoolean(p.treeMode);
                    buf.writeBoolean(p.gatherDrops);
                    buf.writeVarInt(p.durabilityMode);
                    buf.writeBoolean(p.durabilityReport);
                },
                buf -> new PlayerSettingsPayload(buf.readVarInt(), buf.readBoolean(), buf.readBoolean(), buf.readVarInt(), buf.readBoolean()));

        @Override
        public Type<PlayerSettingsPayload> type() {
            return TYPE;
        }
    }

    /** Server to client: the server's limits and the defaults of the player settings. */
    public record SyncConfigPayload(boolean enabled, int maxBlocksCap, int radius, int blocksPerTick, boolean soundFeedback,
                                    boolean treeMode, boolean gatherDrops, int durabilityMode,
                                    boolean durabilityReport) implements CustomPacketPayload {
        public static final Type<SyncConfigPayload> TYPE = payloadType("sync_config");
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncConfigPayload> CODEC = CustomPacketPayload.codec(
                (p, buf) -> {
                    // The decoder reads these nine fields back in this exact order. The four ints
                    // use VarInt encoding, so each value under 128 costs one byte.
                    buf.writeBoolean(p.enabled);
                    buf.writeVarInt(p.maxBlocksCap);
                    buf.writeVarInt(p.radius);
                    buf.writeVarInt(p.blocksPerTick);
                    buf.writeBoolean(p.soundFeedback);
                    buf.writeBoolean(p.treeMode);
                    buf.writeBoolean(p.gatherDrops);
                    buf.writeVarInt(p.durabilityMode);
                    buf.writeBoolean(p.durabilityReport);
                },
                buf -> new SyncConfigPayload(buf.readBoolean(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                        buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readVarInt(), buf.readBoolean()));

        @Override
        public Type<SyncConfigPayload> type() {
            return TYPE;
        }
    }

    /** Server to client: the player's saved settings. */
    public record PlayerSettingsSyncPayload(int maxBlocks, boolean treeMode, boolean gatherDrops, int durabilityMode,
                                            boolean durabilityReport) implements CustomPacketPayload {
        public static final Type<PlayerSettingsSyncPayload> TYPE = payloadType("player_settings_sync");
        public static final StreamCodec<RegistryFriendlyByteBuf, PlayerSettingsSyncPayload> CODEC = CustomPacketPayload.codec(
                (p, buf) -> {
                    // Uses the same byte layout as PlayerSettingsPayload; only the distinct TYPE
                    // id tells the two directions apart.
                    buf.writeVarInt(p.maxBlocks);
                    buf.writeBoolean(p.treeMode);
                    buf.writeBoolean(p.gatherDrops);
                    buf.writeVarInt(p.durabilityMode);
                    buf.writeBoolean(p.durabilityReport);
                },
                buf -> new PlayerSettingsSyncPayload(buf.readVarInt(), buf.readBoolean(), buf.readBoolean(), buf.readVarInt(), buf.readBoolean()));

        @Override
        public Type<PlayerSettingsSyncPayload> type() {
            return TYPE;
        }
    }
}
