/*
 * Wraps one entity id as a custom payload under the friendly_tag id. A composite codec writes it
 * as a single VarInt, reads it back through entityId() and rebuilds the record with its canonical
 * constructor.
 */
package cn.ixvemex.generated.gshifthudhud.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FriendlyTagPayload(int entityId) implements CustomPacketPayload {

    public static final Type<FriendlyTagPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", "friendly_tag"));

    /**
     * Ids from 0 to 127 take one byte, and negative ids take five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FriendlyTagPayload> STREAM_CODEC =
        StreamCodec.composite(ByteBufCodecs.VAR_INT, FriendlyTagPayload::entityId, FriendlyTagPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
