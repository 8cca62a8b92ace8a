/*
 * Carries a client's request to post a message on a named channel to the server as two
 * length-capped UTF strings. The codec writes channel then message and reads them back in the same
 * order with the same caps, so encode and decode must change together. PhoneChannelNetwork handles
 * it on the server.
 */
package cn.ixvemex.generated.emelectronicsmod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PhoneChannelActionPayload(String channel, String message) implements CustomPacketPayload {
    public static final Type<PhoneChannelActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "phone_channel_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PhoneChannelActionPayload> STREAM_CODEC =
        StreamCodec.ofMember(PhoneChannelActionPayload::encode, PhoneChannelActionPayload::decode);

    private void encode(RegistryFriendlyByteBuf buffer) {
        // writeUtf throws when a string exceeds its cap, and readUtf rejects longer input, so
        // callers must keep the channel within 32 characters and the message within 180.
        buffer.writeUtf(this.channel, 32);
        buffer.writeUtf(this.message, 180);
    }

    private static PhoneChannelActionPayload decode(RegistryFriendlyByteBuf buffer) {
        return new PhoneChannelActionPayload(buffer.readUtf(32), buffer.readUtf(180));
    }

    @Override
    public Type<PhoneChannelActionPayload> type() {
        return TYPE;
    }
}
