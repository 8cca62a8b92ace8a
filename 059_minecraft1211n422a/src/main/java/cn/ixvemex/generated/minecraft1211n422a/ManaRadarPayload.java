/*
 * A server-to-client packet carrying entity ids to highlight, each with an RGB color and a
 * vulnerable flag, plus a tick count. The codec writes the list size, then each target's three
 * fields, then ticks, and reads them back in the same order. register binds the codec and passes
 * each decoded payload to ClientManaRadarState as enqueued client work.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record ManaRadarPayload(List<ManaRadarPayload.Target> targets, int ticks) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ManaRadarPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "mana_radar"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ManaRadarPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeVarInt(payload.targets().size());
                for (Target target : payload.targets()) {
                    buffer.writeVarInt(target.entityId());
                    // Only the low 24 RGB bits are sent, so any alpha in color is dropped and the
                    // VarInt stays non-negative.
                    buffer.writeVarInt(target.color() & 0xFFFFFF);
                    buffer.writeBoolean(target.vulnerable());
                }
                buffer.writeVarInt(payload.ticks());
            },
            buffer -> {
                int size = buffer.readVarInt();
                List<Target> targets = new ArrayList<>(size);
                for (int index = 0; index < size; index++) {
                    targets.add(new Target(buffer.readVarInt(),
                            0xFF000000 | buffer.readVarInt(), buffer.readBoolean()));
                }
                return new ManaRadarPayload(targets, buffer.readVarInt());
            });

    public static void register(final RegisterPayloadHandlersEvent event) {
        // The version string "1" and playToClient mean the payload is only accepted from server to
        // client.
        event.registrar("1").playToClient(TYPE, STREAM_CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> ClientManaRadarState.accept(payload)));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public record Target(int entityId, int color, boolean vulnerable) {
    }
}
