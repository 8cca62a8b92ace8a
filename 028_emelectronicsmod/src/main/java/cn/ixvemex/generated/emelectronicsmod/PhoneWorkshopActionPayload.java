/*
 * Client-to-server workshop request made of an action word plus an app name and description. Each
 * is written as a length-capped UTF string in a fixed order that decode reads back.
 */
package cn.ixvemex.generated.emelectronicsmod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PhoneWorkshopActionPayload(String action, String name, String description) implements CustomPacketPayload {
    public static final Type<PhoneWorkshopActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "phone_workshop_action")
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, PhoneWorkshopActionPayload> STREAM_CODEC =
            StreamCodec.ofMember(PhoneWorkshopActionPayload::encode, PhoneWorkshopActionPayload::decode);

    private void encode(RegistryFriendlyByteBuf buffer) {
        // All three fields must be non-null. The caps of 16, 32 and 120 match decode, and the
        // server later trims the name to 24 and the description to 90 code points.
        buffer.writeUtf(action, 16);
        buffer.writeUtf(name, 32);
        buffer.writeUtf(description, 120);
    }

    private static PhoneWorkshopActionPayload decode(RegistryFriendlyByteBuf buffer) {
        return new PhoneWorkshopActionPayload(buffer.readUtf(16), buffer.readUtf(32), buffer.readUtf(120));
    }

    @Override
    public Type<PhoneWorkshopActionPayload> type() {
        return TYPE;
    }
}
