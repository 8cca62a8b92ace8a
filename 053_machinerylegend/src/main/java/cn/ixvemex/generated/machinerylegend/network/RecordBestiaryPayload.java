/*
 * Packet that names an entity by its integer id so it can be recorded against the sending player's
 * bestiary. The handler passes the raw id to BestiaryItem.recordTarget on the main thread; only
 * the id travels, with no entity data.
 */
package cn.ixvemex.generated.machinerylegend.network;

import cn.ixvemex.generated.machinerylegend.item.BestiaryItem;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RecordBestiaryPayload(int entityId) implements CustomPacketPayload {
    public static final Type<RecordBestiaryPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("machinery_legend", "record_bestiary"));
    /**
     * The runtime entity id is encoded as a VAR_INT.
     */
    public static final StreamCodec<ByteBuf, RecordBestiaryPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RecordBestiaryPayload::entityId,
            RecordBestiaryPayload::new
    );

    @Override
    public Type<RecordBestiaryPayload> type() {
        return TYPE;
    }

    public static void handle(RecordBestiaryPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Recording happens only when the sender resolves to a ServerPlayer; otherwise the
            // queued work does nothing.
            if (context.player() instanceof ServerPlayer player) {
                BestiaryItem.recordTarget(player, payload.entityId());
            }
        });
    }
}
