/*
 * Carries a reaction's id, colour and display position from the server to clients. send takes the
 * target's head height and sends to every player tracking the target, and to the target itself if
 * it is a player. On the client, register queues each received payload onto the main thread, where
 * it goes to ClientReactionText.accept.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * x, y and z are world coordinates at the top of the target's bounding box at the moment of
 * sending.
 */
public record ReactionVisualPayload(int entityId, String reactionId, int color, double x, double y, double z)
        implements CustomPacketPayload {
    public static final Type<ReactionVisualPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "reaction_visual"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ReactionVisualPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeVarInt(payload.entityId);
                // Read and write both cap the id at 24 characters. The longest current id,
                // "electro_charged", has 15.
                buffer.writeUtf(payload.reactionId, 24);
                // The colour is sent as a full int, so the alpha byte of the ARGB value survives.
                buffer.writeInt(payload.color);
                buffer.writeDouble(payload.x);
                buffer.writeDouble(payload.y);
                buffer.writeDouble(payload.z);
            },
            buffer -> new ReactionVisualPayload(buffer.readVarInt(), buffer.readUtf(24), buffer.readInt(),
                    buffer.readDouble(), buffer.readDouble(), buffer.readDouble()));

    public static void register(RegisterPayloadHandlersEvent event) {
        // The registrar version string "2" must match on both sides for the channel to be
        // accepted.
        event.registrar("2").playToClient(TYPE, STREAM_CODEC,
                (ReactionVisualPayload payload, IPayloadContext context) ->
                        context.enqueueWork(() -> ClientReactionText.accept(payload)));
    }

    public static void send(LivingEntity target, Reaction reaction) {
        // Adding getBbHeight to the feet position places the text at the top of the entity rather
        // than at its feet.
        Vec3 head = target.position().add(0.0D, target.getBbHeight(), 0.0D);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(target, new ReactionVisualPayload(target.getId(),
                reaction.id(), reaction.color(), head.x, head.y, head.z));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
