/*
 * Server-to-client channel message carrying channel name, sender name and text, capped at 32, 32
 * and 180 characters and written and read in that order. PhoneChannelNetwork builds it from a
 * cleaned request, sends it to each other online player, and queues it in PhoneChannelClientInbox
 * on arrival.
 */
package cn.ixvemex.generated.emelectronicsmod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PhoneChannelStatePayload(String channel, String sender, String message) implements CustomPacketPayload {
    public static final Type<PhoneChannelStatePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "phone_channel_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PhoneChannelStatePayload> STREAM_CODEC =
        StreamCodec.ofMember(PhoneChannelStatePayload::encode, PhoneChannelStatePayload::decode);

    private void encode(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(this.channel, 32);
        buffer.writeUtf(this.sender, 32);
        // 180 matches the request's message cap, so a relayed message always fits.
        buffer.writeUtf(this.message, 180);
    }

    private static PhoneChannelStatePayload decode(RegistryFriendlyByteBuf buffer) {
        return new PhoneChannelStatePayload(buffer.readUtf(32), buffer.readUtf(32), buffer.readUtf(180));
    }

    @Override
    public Type<PhoneChannelStatePayload> type() {
        return TYPE;
    }
}
