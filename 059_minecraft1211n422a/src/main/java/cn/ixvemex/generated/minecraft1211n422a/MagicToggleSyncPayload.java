/*
 * Carries one player's cast count and orb toggle from the server to that player's client. send
 * reads both values from the server-side player and delivers a single packet to that player. The
 * handler registered in register then pushes the pair into ClientMagicToggleState, so the client
 * copy changes only when send is called.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record MagicToggleSyncPayload(int casts, boolean orbEnabled)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<MagicToggleSyncPayload> TYPE =
            new CustomPacketPayload.Type(
                    ResourceLocation.fromNamespaceAndPath("dimensional_mana", "magic_toggle_sync"));
    /**
     * The fields go on the wire as a varint and then a boolean, and the reader takes them in that
     * same order; reordering only one side would misread the bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MagicToggleSyncPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeVarInt(payload.casts());
                        buf.writeBoolean(payload.orbEnabled());
                    },
                    buf -> new MagicToggleSyncPayload(buf.readVarInt(), buf.readBoolean()));

    public static void register(RegisterPayloadHandlersEvent event) {
        // The client callback defers the update with enqueueWork, so ClientMagicToggleState is
        // written on the client's main thread and not from the network handler.
        event.registrar("1")
                .playToClient(TYPE, STREAM_CODEC,
                        (MagicToggleSyncPayload payload, IPayloadContext context) -> context.enqueueWork(() ->
                                ClientMagicToggleState.update(payload.casts(), payload.orbEnabled())));
    }

    public static void send(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new MagicToggleSyncPayload(
                CastingGloveItem.castCount(player), MagicEquipment.orbEnabled(player)));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
