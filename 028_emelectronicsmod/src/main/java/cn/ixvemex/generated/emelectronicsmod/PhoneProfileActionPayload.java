/*
 * Carries a phone profile update, made of a nickname and optional PNG avatar bytes, as a custom
 * network packet. STREAM_CODEC calls encode and decode, which must read fields in the same order
 * they are written. Null fields are sent as empty values, so a null nickname arrives as an empty
 * string.
 */
package cn.ixvemex.generated.emelectronicsmod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PhoneProfileActionPayload(String nickname, byte[] avatarPng) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PhoneProfileActionPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "phone_profile_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PhoneProfileActionPayload> STREAM_CODEC =
            StreamCodec.ofMember(PhoneProfileActionPayload::encode, PhoneProfileActionPayload::decode);

    private void encode(RegistryFriendlyByteBuf buffer) {
        // The 32-character limit must match the readUtf limit in decode.
        buffer.writeUtf(nickname == null ? "" : nickname, 32);
        // A null avatar and an empty array both send length 0, and both decode as null.
        int length = avatarPng == null ? 0 : avatarPng.length;
        buffer.writeVarInt(length);
        if (length > 0) {
            buffer.writeBytes(avatarPng);
        }
    }

    private static PhoneProfileActionPayload decode(RegistryFriendlyByteBuf buffer) {
        String nickname = buffer.readUtf(32);
        int length = buffer.readVarInt();
        byte[] avatar = null;
        if (length > 0) {
            // The length is checked before allocating, so a stated length of 1,000,000 with 10
            // bytes left fails here instead of allocating a large array.
            if (length > buffer.readableBytes()) {
                throw new IndexOutOfBoundsException("Avatar length " + length + " exceeds readable bytes " + buffer.readableBytes());
            }
            avatar = new byte[length];
            buffer.readBytes(avatar);
        }
        return new PhoneProfileActionPayload(nickname, avatar);
    }

    @Override
    public CustomPacketPayload.Type<PhoneProfileActionPayload> type() {
        return TYPE;
    }
}
