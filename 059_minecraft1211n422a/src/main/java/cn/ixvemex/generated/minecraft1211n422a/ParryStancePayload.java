/*
 * Server-to-client packet that reports whether a player's parry stance is on or off. send()
 * addresses it to the player and to every client tracking that player, using the player's network
 * entity id. On the client, ClientParryVisuals.acceptStance receives the id and flag on the main
 * thread.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record ParryStancePayload(int entityId, boolean active) implements CustomPacketPayload {
    public static final Type<ParryStancePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dimensional_mana", "parry_stance"));
    /**
     * Wire order is entity id as a varint, then the active flag; the reader follows the same
     * order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ParryStancePayload> STREAM_CODEC = StreamCodec.of((buf, value) -> { buf.writeVarInt(value.entityId); buf.writeBoolean(value.active); }, buf -> new ParryStancePayload(buf.readVarInt(), buf.readBoolean()));
    /**
     * The payload is split into its two fields before the client visuals receive it.
     */
    public static void register(RegisterPayloadHandlersEvent event) { event.registrar("1").playToClient(TYPE, STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> ClientParryVisuals.acceptStance(payload.entityId(), payload.active()))); }
    /**
     * Tracking-and-self includes the player's own client; getId() is the per-session network id,
     * not the UUID.
     */
    public static void send(Player player, boolean active) { PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new ParryStancePayload(player.getId(), active)); }
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
