/*
 * Carries a player's phone profile (name, nickname and optional PNG avatar bytes) as a custom
 * packet. It writes two length-capped strings, then a varint byte count, then the raw bytes.
 */
package cn.ixvemex.generated.emelectronicsmod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PhoneProfileStatePayload(String name, String nickname, byte[] avatarPng) implements CustomPacketPayload {
    public static final Type<PhoneProfileStatePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "phone_profile_state")
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, PhoneProfileStatePayload> STREAM_CODEC =
            StreamCodec.ofMember(PhoneProfileStatePayload::encode, PhoneProfileStatePayload::decode);

    private void encode(RegistryFriendlyByteBuf buffer) {
        // A null name or nickname is sent as an empty string, so the receiver gets "" rather than
        // null. The cap of 32 matches the read side.
        buffer.writeUtf(name == null ? "" : name, 32);
        buffer.writeUtf(nickname == null ? "" : nickname, 32);
        // A null avatar and an empty one both send a count of 0, and both decode back as null.
        int size = avatarPng == null ? 0 : avatarPng.length;
        buffer.writeVarInt(size);
        if (size > 0) {
            buffer.writeBytes(avatarPng);
        }
    }

    private static PhoneProfileStatePayload decode(RegistryFriendlyByteBuf buffer) {
        String name = buffer.readUtf(32);
        String nickname = buffer.readUtf(32);
        // The count is capped at 1024 * 1024 bytes before the array is allocated. A count of zero
        // or below leaves avatar null.
        int size = Math.min(buffer.readVarInt(), 1024 * 1024);
        byte[] avatar = null;
        if (size > 0) {
            avatar = new byte[size];
            buffer.readBytes(avatar);
        }
        return new PhoneProfileStatePayload(name, nickname, avatar);
    }

    @Override
    public Type<PhoneProfileStatePayload> type() {
        return TYPE;
    }
}
