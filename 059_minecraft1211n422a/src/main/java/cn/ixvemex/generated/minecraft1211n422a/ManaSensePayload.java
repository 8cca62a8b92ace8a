/*
 * A server-to-client packet listing ore block positions and mob UUIDs, plus a tick count, for
 * ClientManaSenseState. send builds the payload from unmodifiable copies of the caller's lists and
 * delivers it to one player. The codec writes the ore count and positions, then the mob count and
 * UUIDs, then ticks, and decoding must read in exactly that order. Decoded payloads reach the
 * client state through enqueueWork.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record ManaSensePayload(List<BlockPos> ores, List<UUID> mobs, int ticks)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ManaSensePayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "mana_sense"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ManaSensePayload> STREAM_CODEC = StreamCodec.of(
            (buffer, value) -> {
                // Each list is prefixed by its size so the reader knows where the positions end
                // and the UUIDs begin.
                buffer.writeVarInt(value.ores.size());
                for (BlockPos pos : value.ores) buffer.writeBlockPos(pos);
                buffer.writeVarInt(value.mobs.size());
                for (UUID id : value.mobs) buffer.writeUUID(id);
                buffer.writeVarInt(value.ticks);
            },
            buffer -> {
                int oreCount = buffer.readVarInt();
                List<BlockPos> ores = new ArrayList<>(oreCount);
                for (int i = 0; i < oreCount; i++) ores.add(buffer.readBlockPos());
                int mobCount = buffer.readVarInt();
                List<UUID> mobs = new ArrayList<>(mobCount);
                for (int i = 0; i < mobCount; i++) mobs.add(buffer.readUUID());
                // ticks is read last, matching its place at the end of the encoder.
                return new ManaSensePayload(ores, mobs, buffer.readVarInt());
            });

    public static void register(final RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(TYPE, STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientManaSenseState.accept(payload)));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void send(ServerPlayer player, List<BlockPos> ores,
                            List<UUID> mobs, int ticks) {
        // List.copyOf throws on null elements and gives the payload lists the caller cannot change
        // after sending.
        PacketDistributor.sendToPlayer(player, new ManaSensePayload(List.copyOf(ores),
                List.copyOf(mobs), ticks));
    }
}
