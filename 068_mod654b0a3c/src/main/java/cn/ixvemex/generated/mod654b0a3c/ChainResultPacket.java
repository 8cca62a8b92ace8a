/*
 * Carries two counts, mined blocks and gained items, from server to client, where handle passes
 * them to the HUD renderer.
 */
package cn.ixvemex.generated.mod654b0a3c;

import cn.ixvemex.generated.mod654b0a3c.client.ChainHudRenderer;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 服务端 → 客户端：一次连锁的结果（挖掉的方块数、获得的物品数），供 HUD 显示。
 */
public class ChainResultPacket implements CustomPacketPayload {

    public static final Type<ChainResultPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(ChainMinerMod.MOD_ID, "chain_result"));

    /**
     * Both counts are encoded as variable-length ints in this order, minedBlocks then gainedItems,
     * and decoding passes them to the constructor in the same order.
     */
    public static final StreamCodec<ByteBuf, ChainResultPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, p -> p.minedBlocks,
            ByteBufCodecs.VAR_INT, p -> p.gainedItems,
            ChainResultPacket::new);

    private final int minedBlocks;
    private final int gainedItems;

    public ChainResultPacket(int minedBlocks, int gainedItems) {
        this.minedBlocks = minedBlocks;
        this.gainedItems = gainedItems;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** 客户端收到：转发给 HUD 显示结果。 */
    public static void handle(ChainResultPacket pkt, IPayloadContext ctx) {
        // The counts are passed on exactly as decoded.
        ChainHudRenderer.showResult(pkt.minedBlocks, pkt.gainedItems);
    }
}
