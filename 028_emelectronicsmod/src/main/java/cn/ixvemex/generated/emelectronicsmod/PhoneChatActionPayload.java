/*
 * Client request to send a direct message to one player by name, with the target capped at 32
 * characters and the message at 180. Both are encoded and decoded in that order. PhoneChatNetwork
 * resolves the name on the server and forwards the text.
 */
package cn.ixvemex.generated.emelectronicsmod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PhoneChatActionPayload(String target, String message) implements CustomPacketPayload {
    public static final Type<PhoneChatActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "phone_chat_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PhoneChatActionPayload> STREAM_CODEC =
        StreamCodec.ofMember(PhoneChatActionPayload::encode, PhoneChatActionPayload::decode);

    private void encode(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(this.target, 32);
        buffer.writeUtf(this.message, 180);
    }

    private static PhoneChatActionPayload decode(RegistryFriendlyByteBuf buffer) {
        return new PhoneChatActionPayload(buffer.readUtf(32), buffer.readUtf(180));
    }

    @Override
    public Type<PhoneChatActionPayload> type() {
        return TYPE;
    }
}
