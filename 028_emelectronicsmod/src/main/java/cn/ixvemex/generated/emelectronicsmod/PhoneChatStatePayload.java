/*
 * Server-to-client direct message carrying the sender's name and the text, capped at 32 and 180
 * characters and encoded in that order. PhoneChatNetwork builds it for a single target and queues
 * it in PhoneChatClientInbox on arrival.
 */
package cn.ixvemex.generated.emelectronicsmod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PhoneChatStatePayload(String sender, String message) implements CustomPacketPayload {
    public static final Type<PhoneChatStatePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "phone_chat_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PhoneChatStatePayload> STREAM_CODEC =
        StreamCodec.ofMember(PhoneChatStatePayload::encode, PhoneChatStatePayload::decode);

    private void encode(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(this.sender, 32);
        // The 180 cap equals the request's cap, and the server rejects longer text, so a forwarded
        // message always encodes.
        buffer.writeUtf(this.message, 180);
    }

    private static PhoneChatStatePayload decode(RegistryFriendlyByteBuf buffer) {
        return new PhoneChatStatePayload(buffer.readUtf(32), buffer.readUtf(180));
    }

    @Override
    public Type<PhoneChatStatePayload> type() {
        return TYPE;
    }
}
