/*
 * Server-to-client packet holding the whole workshop app list as one pre-encoded string, written
 * and read with the same 8192 cap.
 */
package cn.ixvemex.generated.emelectronicsmod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The string comes from PhoneWorkshopNetwork, with entries separated by | and fields by ~. An
 * empty list encodes as an empty string.
 */
public record PhoneWorkshopStatePayload(String encodedApps) implements CustomPacketPayload {
    public static final Type<PhoneWorkshopStatePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "phone_workshop_state")
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, PhoneWorkshopStatePayload> STREAM_CODEC =
            StreamCodec.ofMember(PhoneWorkshopStatePayload::encode, PhoneWorkshopStatePayload::decode);

    private void encode(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(encodedApps, 8192);
    }

    private static PhoneWorkshopStatePayload decode(RegistryFriendlyByteBuf buffer) {
        return new PhoneWorkshopStatePayload(buffer.readUtf(8192));
    }

    @Override
    public Type<PhoneWorkshopStatePayload> type() {
        return TYPE;
    }
}
