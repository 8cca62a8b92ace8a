/*
 * Server-to-client packet that tells one player's client to show parry feedback: a kind code, a
 * world position and an optional entity id. The send helpers build it, using the player's own
 * position when none is given and -1 when no entity applies. On the client,
 * ClientParryVisuals.accept handles it on the main thread.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record ParryFeedbackPayload(int kind, double x, double y, double z, int entityId) implements CustomPacketPayload {
    /**
     * Kind codes are sent as a plain varint; the reader does not check that the value is one of
     * these four.
     */
    public static final int NORMAL = 0, PERFECT = 1, PROJECTILE = 2, FAIL = 3;
    public static final Type<ParryFeedbackPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dimensional_mana", "parry_feedback"));
    /**
     * Coordinates travel as full doubles, and the fields are written and read in the order kind,
     * x, y, z, entityId.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ParryFeedbackPayload> STREAM_CODEC = StreamCodec.of((buf, value) -> { buf.writeVarInt(value.kind); buf.writeDouble(value.x); buf.writeDouble(value.y); buf.writeDouble(value.z); buf.writeVarInt(value.entityId); }, buf -> new ParryFeedbackPayload(buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readVarInt()));
    /**
     * enqueueWork runs the visuals on the main thread.
     */
    public static void register(RegisterPayloadHandlersEvent event) { event.registrar("1").playToClient(TYPE, STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> ClientParryVisuals.accept(payload))); }
    /**
     * Feedback not tied to an entity uses -1 as its entity id.
     */
    public static void send(ServerPlayer player, int kind, Vec3 at) { send(player, kind, at, -1); }
    /**
     * A flash always has kind PERFECT and names the entity it is attached to.
     */
    public static void sendFlash(ServerPlayer player, Vec3 at, int entityId) { send(player, PERFECT, at, entityId); }
    // Without a position the feedback is placed at the player.
    private static void send(ServerPlayer player, int kind, Vec3 at, int entityId) { PacketDistributor.sendToPlayer(player, new ParryFeedbackPayload(kind, at == null ? player.getX() : at.x, at == null ? player.getY() : at.y, at == null ? player.getZ() : at.z, entityId)); }
    /**
     * Returns the shared TYPE, which tells the network layer which registered codec and handler to
     * use.
     */
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
