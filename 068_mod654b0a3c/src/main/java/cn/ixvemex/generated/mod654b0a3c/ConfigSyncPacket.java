/*
 * Carries the whole config as one JSON string in both directions through a single codec. A client
 * packet is applied only for a player with permission level 2, and ChainState hears only of a real
 * change to ENABLE. A server packet is applied on the main thread and then resets ModNetwork's
 * sent cache.
 */
package cn.ixvemex.generated.mod654b0a3c;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 客户端与服务端之间同步配置，以 JSON 字符串传输。
 */
public class ConfigSyncPacket implements CustomPacketPayload {

    public static final Type<ConfigSyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("better_chain_destruction_north_grass", "config_sync"));

    // JSON 传输，最大 1MB。
    private static final int MAX_JSON = 1048576;
    /**
     * Strings longer than MAX_JSON fail to encode or decode instead of being cut short.
     */
    public static final StreamCodec<ByteBuf, ConfigSyncPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.stringUtf8(MAX_JSON), p -> p.json, ConfigSyncPacket::new);

    private final String json;

    public ConfigSyncPacket(String json) { this.json = json; }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handleFromClient(ConfigSyncPacket pkt, IPayloadContext ctx) {
        // Packets with no server-side player are dropped silently.
        if (!(ctx.player() instanceof ServerPlayer sender)) return;
        if (!sender.hasPermissions(2)) return;
        // Reading ENABLE before applying catches real changes; resending the same value fires
        // neither callback.
        boolean wasOn = VeinConfig.ENABLE.get();
        ConfigData.fromJson(pkt.json).applyToConfig();
        boolean nowOn = VeinConfig.ENABLE.get();
        if (!wasOn && nowOn) ChainState.onEnableTurnedOn(sender.server);
        else if (wasOn && !nowOn) ChainState.onEnableTurnedOff();
    }

    public static void handleFromServer(ConfigSyncPacket pkt, IPayloadContext ctx) {
        // enqueueWork moves the apply off the network thread onto the main thread.
        ctx.enqueueWork(() -> {
            ConfigData.fromJson(pkt.json).applyToConfig();
            ModNetwork.resetSentCache();
        });
    }
}
