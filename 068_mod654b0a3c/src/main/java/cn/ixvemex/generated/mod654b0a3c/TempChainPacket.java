/*
 * Client-to-server payload carrying one boolean that asks to turn temporary chaining on or off.
 * The server handler passes the value to ChainState.setTemp, but forces it to false while the
 * TEMP_CHAIN config is off.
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
 * C2S 临时连锁同步包。
 *
 * 服务端收到后写入 ChainState.setTemp; 仅当包内为 true 且配置允许临时连锁时才生效。
 */
public class TempChainPacket implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<TempChainPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(
                    "better_chain_destruction_north_grass", "temp_chain"));

    /**
     * Encodes only the active flag as a single boolean and rebuilds the packet through the
     * constructor.
     */
    public static final StreamCodec<ByteBuf, TempChainPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, p -> p.active,
            TempChainPacket::new);

    private final boolean active;

    public TempChainPacket(boolean active) {
        this.active = active;
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TempChainPacket pkt, IPayloadContext ctx) {
        // Ignored unless the context's player is a server player.
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // A request to turn it off always passes through; a request to turn it on passes only
        // while TEMP_CHAIN is enabled.
        boolean accept = pkt.active && VeinConfig.TEMP_CHAIN.get();
        ChainState.setTemp(player, accept);
    }
}
