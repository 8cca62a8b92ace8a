/*
 * Carries a target position, a dimension number, a random-mode flag and a portal lifetime in ticks
 * under the update_coords id. STREAM_CODEC writes the fields in a fixed order with no tags or
 * lengths. The decoder therefore depends entirely on reading them back in that same order.
 */
package cn.lanvovik.portal_gun_mod_1785071291.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Payload carrying target coordinates, dimension, random mode and portal lifetime. */
public record UpdateCoordinatesPayload(
        int x, int y, int z,
        int dimension,
        boolean randomMode,
        int lifetimeTicks
) implements CustomPacketPayload {

    public static final Type<UpdateCoordinatesPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "update_coords"));

    /**
     * Each int takes a fixed four bytes via writeInt and the flag takes one, so every payload is
     * exactly 21 bytes: five ints times four plus one.
     */
    public static final StreamCodec<ByteBuf, UpdateCoordinatesPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeInt(payload.x());
                        buf.writeInt(payload.y());
                        buf.writeInt(payload.z());
                        buf.writeInt(payload.dimension());
                        buf.writeBoolean(payload.randomMode());
                        buf.writeInt(payload.lifetimeTicks());
                    },
                    buf -> new UpdateCoordinatesPayload(
                            buf.readInt(), buf.readInt(), buf.readInt(),
                            buf.readInt(),
                            buf.readBoolean(),
                            buf.readInt()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
