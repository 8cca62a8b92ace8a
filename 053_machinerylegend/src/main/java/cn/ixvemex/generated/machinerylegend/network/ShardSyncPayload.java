/*
 * Server-to-client packet that copies a player's shard count and slot capacity into ClientShards.
 * ShardData sends it after each change and every 20 ticks. The values arrive already clamped:
 * slots to 1..5 and count to 0..slots.
 */
package cn.ixvemex.generated.machinerylegend.network;

import cn.ixvemex.generated.machinerylegend.client.ClientShards;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ShardSyncPayload(int count, int slots) implements CustomPacketPayload {
    public static final Type<ShardSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("machinery_legend", "shard_sync"));
    /**
     * The codec writes count, then slots, matching both the record's components and the argument
     * order of ClientShards.set.
     */
    public static final StreamCodec<ByteBuf, ShardSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ShardSyncPayload::count,
            ByteBufCodecs.VAR_INT, ShardSyncPayload::slots,
            ShardSyncPayload::new
    );

    @Override
    public Type<ShardSyncPayload> type() {
        return TYPE;
    }

    public static void handle(ShardSyncPayload payload, IPayloadContext context) {
        // ClientShards is updated on the client main thread through enqueueWork.
        context.enqueueWork(() -> ClientShards.set(payload.count(), payload.slots()));
    }
}
