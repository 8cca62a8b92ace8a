/*
 * Packet that carries a block position for placing a rake. The handler calls RakeItem.tryPlace for
 * the sending player on the main thread, passing the position exactly as decoded.
 */
package cn.ixvemex.generated.machinerylegend.network;

import cn.ixvemex.generated.machinerylegend.item.RakeItem;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PlaceRakePayload(BlockPos blockPos) implements CustomPacketPayload {
    public static final Type<PlaceRakePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("machinery_legend", "place_rake"));
    /**
     * The record's only state is the position, so the codec has a single field.
     */
    public static final StreamCodec<ByteBuf, PlaceRakePayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, PlaceRakePayload::blockPos,
            PlaceRakePayload::new
    );

    @Override
    public Type<PlaceRakePayload> type() {
        return TYPE;
    }

    public static void handle(PlaceRakePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The pattern match means placement runs only when the sender is a ServerPlayer, which
            // is the case on the server; on any other connection the queued work does nothing.
            if (context.player() instanceof ServerPlayer player) {
                RakeItem.tryPlace(player, payload.blockPos());
            }
        });
    }
}
