/*
 * Carries two flags, cancel and lockFriendlyMobs, under the lock_key id.
 */
package cn.ixvemex.generated.gshifthudhud.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record LockKeyPayload(boolean cancel, boolean lockFriendlyMobs) implements CustomPacketPayload {

    public static final Type<LockKeyPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", "lock_key"));

    /**
     * Each boolean takes one byte, and they go in component order with cancel first. Swapping
     * these two codec lines would swap the flags on the receiving side.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LockKeyPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.BOOL, LockKeyPayload::cancel,
            ByteBufCodecs.BOOL, LockKeyPayload::lockFriendlyMobs,
            LockKeyPayload::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
