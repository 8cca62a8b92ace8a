// Stand-in for Minecraft's ByteBufCodecs: the stream codecs of plain values.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

public final class ByteBufCodecs {
    /** A long in one to ten bytes, seven bits a byte, low bits first. */
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = new StreamCodec<>() {
        @Override
        public Long decode(ByteBuf buffer) {
            long value = 0;
            int shift = 0;
            byte read;
            do {
                read = buffer.readByte();
                value |= (long) (read & 127) << shift;
                shift += 7;
            } while ((read & 128) != 0);
            return value;
        }

        @Override
        public void encode(ByteBuf buffer, Long value) {
            long v = value;
            while ((v & -128L) != 0L) {
                buffer.writeByte((int) (v & 127L) | 128);
                v >>>= 7;
            }
            buffer.writeByte((int) v);
        }
    };

    private ByteBufCodecs() {
    }
}
