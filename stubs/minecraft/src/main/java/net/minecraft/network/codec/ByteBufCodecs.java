// Stand-in for Minecraft's ByteBufCodecs (1.21): stream codecs of plain values.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Double> DOUBLE = new StreamCodec<>() {
        @Override
        public Double decode(ByteBuf buffer) {
            return buffer.readDouble();
        }

        @Override
        public void encode(ByteBuf buffer, Double value) {
            buffer.writeDouble(value);
        }
    };

    StreamCodec<ByteBuf, Byte> BYTE = new StreamCodec<>() {
        @Override
        public Byte decode(ByteBuf buffer) {
            return buffer.readByte();
        }

        @Override
        public void encode(ByteBuf buffer, Byte value) {
            buffer.writeByte(value);
        }
    };

    StreamCodec<ByteBuf, Float> FLOAT = new StreamCodec<>() {
        @Override
        public Float decode(ByteBuf buffer) {
            return buffer.readFloat();
        }

        @Override
        public void encode(ByteBuf buffer, Float value) {
            buffer.writeFloat(value);
        }
    };

    /** A vector as three floats. */
    StreamCodec<ByteBuf, org.joml.Vector3f> VECTOR3F = new StreamCodec<>() {
        @Override
        public org.joml.Vector3f decode(ByteBuf buffer) {
            return new org.joml.Vector3f(buffer.readFloat(), buffer.readFloat(), buffer.readFloat());
        }

        @Override
        public void encode(ByteBuf buffer, org.joml.Vector3f value) {
            buffer.writeFloat(value.x());
            buffer.writeFloat(value.y());
            buffer.writeFloat(value.z());
        }
    };

    /** A string of at most maxLength characters, as FriendlyByteBuf writes one. */
    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return new StreamCodec<>() {
            @Override
            public String decode(ByteBuf buffer) {
                // The declared byte count is not checked against the UTF-8 size that maxLength
                // allows, and a negative count is not rejected, before the array is allocated;
                // Minecraft's codec checks both and throws DecoderException, where this stub
                // throws IllegalStateException or IllegalArgumentException.
                byte[] bytes = new byte[VAR_INT.decode(buffer)];
                buffer.readBytes(bytes);
                String text = new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
                if (text.length() > maxLength) {
                    throw new IllegalStateException("The received string is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
                }
                return text;
            }

            @Override
            public void encode(ByteBuf buffer, String value) {
                if (value.length() > maxLength) {
                    throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
                }
                byte[] bytes = value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
                VAR_INT.encode(buffer, bytes.length);
                buffer.writeBytes(bytes);
            }
        };
    }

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

    /** An int in four bytes, high byte first. */
    StreamCodec<ByteBuf, Integer> INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buffer) {
            return buffer.readInt();
        }

        @Override
        public void encode(ByteBuf buffer, Integer value) {
            buffer.writeInt(value);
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

    /** A string in UTF-8 after its byte count as a var-int. */
    StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override
        public String decode(ByteBuf buffer) {
            // Takes strings of any length, unlike Minecraft's STRING_UTF8, which is
            // stringUtf8(32767).
            byte[] bytes = new byte[VAR_INT.decode(buffer)];
            buffer.readBytes(bytes);
            return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
        }

        @Override
        public void encode(ByteBuf buffer, String value) {
            byte[] bytes = value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            VAR_INT.encode(buffer, bytes.length);
            buffer.writeBytes(bytes);
        }
    };

    /** A compound tag, uncompressed, as NbtIo writes it. */
    StreamCodec<ByteBuf, net.minecraft.nbt.CompoundTag> COMPOUND_TAG = new StreamCodec<>() {
        @Override
        public net.minecraft.nbt.CompoundTag decode(ByteBuf buffer) {
            try {
                // Reads the tag with no size quota, while Minecraft's codec limits how much NBT
                // one tag may take.
                return net.minecraft.nbt.NbtIo.read(new io.netty.buffer.ByteBufInputStream(buffer));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }

        @Override
        public void encode(ByteBuf buffer, net.minecraft.nbt.CompoundTag value) {
            try {
                net.minecraft.nbt.NbtIo.write(value, new io.netty.buffer.ByteBufOutputStream(buffer));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
    };

    /** A list: its size as a var-int, then each element. */
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, java.util.List<V>> list() {
        return codec -> new StreamCodec<>() {
            @Override
            public java.util.List<V> decode(B buffer) {
                int size = VAR_INT.decode(buffer);
                // The declared size is allocated at once, and a negative one makes the ArrayList
                // constructor throw; Minecraft caps the initial capacity and checks the count
                // against a maximum.
                java.util.List<V> list = new java.util.ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(codec.decode(buffer));
                }
                return list;
            }

            @Override
            public void encode(B buffer, java.util.List<V> value) {
                VAR_INT.encode(buffer, value.size());
                for (V element : value) {
                    codec.encode(buffer, element);
                }
            }
        };
    }

    /** A long in one to ten bytes, seven bits a byte, low bits first. */
    StreamCodec<ByteBuf, Long> VAR_LONG = new StreamCodec<>() {
        @Override
        public Long decode(ByteBuf buffer) {
            long value = 0;
            int shift = 0;
            byte read;
            do {
                // This loop has no byte limit and reads on while the continuation bit is set,
                // while Minecraft's VarLong throws after ten bytes.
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

    /** 1.21's: a value on the network in its codec's data form (JSON text here; a stand-in codec that does not write fails to send). */
    static <T> StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, T> fromCodecWithRegistries(com.mojang.serialization.Codec<T> codec) {
        // The buffer's registries go unused here; Minecraft writes the value through
        // registry-aware NBT ops, not as a JSON string.
        return StreamCodec.of(
                (buffer, value) -> buffer.writeUtf(codec.encodeStart(com.mojang.serialization.JsonOps.INSTANCE, value).getOrThrow().toString()),
                buffer -> codec.parse(com.mojang.serialization.JsonOps.INSTANCE, com.google.gson.JsonParser.parseString(buffer.readUtf())).getOrThrow());
    }
}
