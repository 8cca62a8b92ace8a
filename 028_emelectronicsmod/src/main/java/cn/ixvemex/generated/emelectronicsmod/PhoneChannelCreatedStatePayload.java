/*
 * Server-to-client notice that a player announced a channel, carrying the channel name and the
 * creator's profile name, each capped at 32 characters. Both are written and read in the same
 * order, channel first, then creator. When it arrives, PhoneChannelNetwork puts it in
 * PhoneChannelClientInbox for the client to poll.
 */
package cn.ixvemex.generated.emelectronicsmod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PhoneChannelCreatedStatePayload(String channel, String creator) implements CustomPacketPayload {
    public static final Type<PhoneChannelCreatedStatePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "phone_channel_created_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PhoneChannelCreatedStatePayload> STREAM_CODEC =
        StreamCodec.ofMember(PhoneChannelCreatedStatePayload::encode, PhoneChannelCreatedStatePayload::decode);

    private void encode(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(this.channel, 32);
        // Order must stay the same as in decode, since the two strings carry no field tags.
        buffer.writeUtf(this.creator, 32);
    }

    private static PhoneChannelCreatedStatePayload decode(RegistryFriendlyByteBuf buffer) {
        return new PhoneChannelCreatedStatePayload(buffer.readUtf(32), buffer.readUtf(32));
    }

    @Override
    public Type<PhoneChannelCreatedStatePayload> type() {
        return TYPE;
    }
}
