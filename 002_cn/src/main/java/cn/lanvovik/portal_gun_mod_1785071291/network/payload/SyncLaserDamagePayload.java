/*
 * Carries a single int damage value under the sync_laser_damage id, sent as a fixed-width integer.
 */
package cn.lanvovik.portal_gun_mod_1785071291.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Updates the cached laser damage value.
 */
public record SyncLaserDamagePayload(int damage) implements CustomPacketPayload {

    public static final Type<SyncLaserDamagePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "sync_laser_damage"));

    /**
     * writeInt always uses four big-endian bytes, unlike the VarInt fields in other payloads, so 7
     * goes out as 00 00 00 07 and a negative value costs the same four bytes.
     */
    public static final StreamCodec<ByteBuf, SyncLaserDamagePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeInt(p.damage()),
                    buf -> new SyncLaserDamagePayload(buf.readInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
