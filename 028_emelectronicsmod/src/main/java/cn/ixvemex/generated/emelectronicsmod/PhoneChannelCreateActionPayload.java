/*
 * Carries a client's request to announce a new channel, holding only the channel name capped at 32
 * characters on both encode and decode. PhoneChannelNetwork cleans the name on the server and
 * relays a created-state notice to the other online players.
 */
package cn.ixvemex.generated.emelectronicsmod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PhoneChannelCreateActionPayload(String channel) implements CustomPacketPayload {
    public static final Type<PhoneChannelCreateActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "phone_channel_create_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PhoneChannelCreateActionPayload> STREAM_CODEC =
        StreamCodec.ofMember(PhoneChannelCreateActionPayload::encode, PhoneChannelCreateActionPayload::decode);

    private void encode(RegistryFriendlyByteBuf buffer) {
        // The cap must match the 32 in decode and in the server's clean call, or valid names would
        // be rejected or cut.
        buffer.writeUtf(this.channel, 32);
    }

    private static PhoneChannelCreateActionPayload decode(RegistryFriendlyByteBuf buffer) {
        return new PhoneChannelCreateActionPayload(buffer.readUtf(32));
    }

    @Override
    public Type<PhoneChannelCreateActionPayload> type() {
        return TYPE;
    }
}
