/*
 * Carries a server-to-client snapshot of resonance core state: a charge value, an element string,
 * a resonance tick count and two flags (ready, equipped). STREAM_CODEC writes the five fields in a
 * fixed order and reads them back in that same order. register binds the type and codec to a
 * client-bound handler that queues ClientResonanceCoreState.update on the client's main thread
 * instead of running it on the network thread.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ResonanceCoreSyncPayload(double charge, String element, int resonanceTicks, boolean ready,
                                       boolean equipped) implements CustomPacketPayload {

    public static final Type<ResonanceCoreSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "resonance_core_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ResonanceCoreSyncPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        // The read lambda below must consume fields in exactly this order.
                        // Swapping the two boolean writes would still decode, but ready and
                        // equipped would silently trade values.
                        buf.writeDouble(payload.charge);
                        // The 32-character limit applies both when writing and when reading, so
                        // both sides must keep the same bound.
                        buf.writeUtf(payload.element, 32);
                        // A VarInt uses fewer bytes for small tick counts than a fixed int.
                        buf.writeVarInt(payload.resonanceTicks);
                        buf.writeBoolean(payload.ready);
                        buf.writeBoolean(payload.equipped);
                    },
                    buf -> new ResonanceCoreSyncPayload(buf.readDouble(), buf.readUtf(32), buf.readVarInt(),
                            buf.readBoolean(), buf.readBoolean()));

    public static void register(RegisterPayloadHandlersEvent event) {
        // Client and server must register under the same version string "1".
        event.registrar("1").playToClient(TYPE, STREAM_CODEC, (ResonanceCoreSyncPayload payload, IPayloadContext context) -> context.enqueueWork(
                () -> ClientResonanceCoreState.update(payload)));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
