// Stand-in for Minecraft's ByteBufCodecs (1.21): stream codecs of plain values.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

public interface ByteBufCodecs {
    /** A boolean in one byte. */
    StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override
        public Boolean decode(ByteBuf buffer) {
            return buffer.readBoolean();
        }

        @Override
        public void encode(ByteBuf buffer, Boolean value) {
            buffer.writeBoolean(value);
        }
    };

    /** An int in one to five bytes, seven bits a byte, low bits first (as FriendlyByteBuf's var-int). */
    StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buffer) {
            int value = 0;
            int shift = 0;
            byte read;
            do {
                read = buffer.readByte();
                value |= (read & 127) << shift;
                shift += 7;
                if (shift > 35) {
                    throw new RuntimeException("VarInt too big");
                }
            } while ((read & 128) != 0);
            return value;
        }

        @Override
        public void encode(ByteBuf buffer, Integer value) {
            int rest = value;
            while ((rest & -128) != 0) {
                buffer.writeByte(rest & 127 | 128);
                rest >>>= 7;
            }
            buffer.writeByte(rest);
        }
    };

    /** A long in one to ten bytes, seven bits a byte, low bits first. */
    StreamCodec<ByteBuf, Long> VAR_LONG = new StreamCodec<>() {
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
            long rest = value;
            while ((rest & -128L) != 0L) {
                buffer.writeByte((int) (rest & 127L) | 128);
                rest >>>= 7;
            }
            buffer.writeByte((int) rest);
        }
    };
}
