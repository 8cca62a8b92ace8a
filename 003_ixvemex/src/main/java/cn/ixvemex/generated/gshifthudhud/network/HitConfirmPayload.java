/*
 * Defines a payload with no fields under the hit_confirm id, so its arrival alone is the signal.
 */
package cn.ixvemex.generated.gshifthudhud.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record HitConfirmPayload() implements CustomPacketPayload {

    public static final Type<HitConfirmPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", "hit_confirm"));

    /**
     * The unit codec writes no body bytes and decodes to this one shared instance. The record has
     * no components, so every instance is equal to it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HitConfirmPayload> STREAM_CODEC =
        StreamCodec.unit(new HitConfirmPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
