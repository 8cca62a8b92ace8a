/*
 * Carries one boolean lying flag under the sync_surgery_lying id, sent as a single byte.
 */
package cn.lanvovik.portal_gun_mod_1785071291.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Updates the surgery lying flag.
 */
public record SyncSurgeryLyingPayload(boolean lying) implements CustomPacketPayload {

    public static final Type<SyncSurgeryLyingPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "sync_surgery_lying"));

    /**
     * BOOL writes the flag as one byte, and the composite codec rebuilds the record from that
     * single field on decode.
     */
    public static final StreamCodec<ByteBuf, SyncSurgeryLyingPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, SyncSurgeryLyingPayload::lying,
                    SyncSurgeryLyingPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
