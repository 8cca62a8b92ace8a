/*
 * Defines an empty payload under the toggle_uc_visor id, so receiving it is the whole message.
 */
package cn.ixvemex.generated.gshifthudhud.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ToggleUcVisorPayload() implements CustomPacketPayload {

    public static final Type<ToggleUcVisorPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", "toggle_uc_visor"));

    /**
     * The unit codec writes no body bytes and decodes to this one instance, which equals every
     * other instance of the record because it has no fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleUcVisorPayload> STREAM_CODEC =
        StreamCodec.unit(new ToggleUcVisorPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
