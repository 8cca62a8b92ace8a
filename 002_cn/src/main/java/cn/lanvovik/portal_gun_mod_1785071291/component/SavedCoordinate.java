/*
 * Named saved coordinate with a dimension code, which has two serial forms. CODEC maps it to named
 * fields for saving in item components and entity attachments. The stream codecs write the same
 * five values in a fixed binary order for network sync, the same byte layout that
 * PlayerPositionInfo uses.
 */
package cn.lanvovik.portal_gun_mod_1785071291.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record SavedCoordinate(String name, int x, int y, int z, int dimension) {

    /**
     * All five fields are required through fieldOf, so saved data missing any one of them, such as
     * the dimension, fails to decode and gets no default.
     */
    public static final Codec<SavedCoordinate> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.STRING.fieldOf("name").forGetter(SavedCoordinate::name),
                    Codec.INT.fieldOf("x").forGetter(SavedCoordinate::x),
                    Codec.INT.fieldOf("y").forGetter(SavedCoordinate::y),
                    Codec.INT.fieldOf("z").forGetter(SavedCoordinate::z),
                    Codec.INT.fieldOf("dimension").forGetter(SavedCoordinate::dimension)
            ).apply(instance, SavedCoordinate::new)
    );

    public static final net.minecraft.network.codec.StreamCodec<
        net.minecraft.network.RegistryFriendlyByteBuf, SavedCoordinate> STREAM_CODEC =
        net.minecraft.network.codec.StreamCodec.of(
            (buf, coord) -> {
                buf.writeUtf(coord.name());
                buf.writeInt(coord.x());
                buf.writeInt(coord.y());
                buf.writeInt(coord.z());
                buf.writeInt(coord.dimension());
            },
            buf -> new SavedCoordinate(buf.readUtf(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt())
        );

    public static final net.minecraft.network.codec.StreamCodec<
        net.minecraft.network.RegistryFriendlyByteBuf, java.util.List<SavedCoordinate>> LIST_STREAM_CODEC =
        net.minecraft.network.codec.StreamCodec.of(
            (buf, list) -> {
                // The count goes first as a varint so the reader knows how many entries follow; an
                // empty list writes just a single zero byte.
                buf.writeVarInt(list.size());
                for (SavedCoordinate coord : list) {
                    STREAM_CODEC.encode(buf, coord);
                }
            },
            buf -> {
                int size = buf.readVarInt();
                // A count larger than the readable bytes is rejected with a DecoderException,
                // since every entry takes at least one byte.
                if (size < 0 || size > buf.readableBytes()) {
                    throw new io.netty.handler.codec.DecoderException("Invalid list size: " + size);
                }
                java.util.List<SavedCoordinate> list = new java.util.ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(STREAM_CODEC.decode(buf));
                }
                return list;
            }
        );
}
