/*
 * Defines an empty custom packet that asks for a warrior soul toggle; it carries no fields. Its
 * unit codec writes no bytes and always decodes to the same shared instance.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Empty payload requesting a warrior soul toggle. */
public record WarriorSoulTogglePayload() implements CustomPacketPayload {
    /**
     * Registry id that the payload is matched by on the network.
     */
    public static final Type<WarriorSoulTogglePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "warrior_soul_toggle"));
    public static final StreamCodec<RegistryFriendlyByteBuf, WarriorSoulTogglePayload> STREAM_CODEC =
            StreamCodec.unit(new WarriorSoulTogglePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
