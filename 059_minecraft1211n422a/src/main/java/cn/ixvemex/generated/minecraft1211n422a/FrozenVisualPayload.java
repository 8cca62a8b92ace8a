/*
 * Defines a server-to-client packet that tells clients to show a frozen effect on an entity for a
 * number of ticks. send addresses the players tracking the entity, plus the entity itself when it
 * is a player. On arrival, the handler defers ClientFrozenVisuals.accept to the client's main
 * thread.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record FrozenVisualPayload(int entityId, int ticks) implements CustomPacketPayload {
    public static final Type<FrozenVisualPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "frozen_visual"));
    /**
     * Writes entityId and then ticks as VarInts, and the reader must take them back in the same
     * order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FrozenVisualPayload> STREAM_CODEC =
            StreamCodec.of((buffer, value) -> { buffer.writeVarInt(value.entityId()); buffer.writeVarInt(value.ticks()); },
                    buffer -> new FrozenVisualPayload(buffer.readVarInt(), buffer.readVarInt()));
    public static void register(RegisterPayloadHandlersEvent event) {
        // Registers the payload under channel version "1" and for the client side only.
        event.registrar("1").playToClient(TYPE, STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientFrozenVisuals.accept(payload)));
    }
    public static void send(LivingEntity entity, int ticks) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, new FrozenVisualPayload(entity.getId(), ticks));
    }
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
