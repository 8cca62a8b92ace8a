// Stand-in for Minecraft's FriendlyByteBuf: a netty buffer with the game's own encodings. Reads
// and writes go through to the wrapped buffer (netty's own derived-buffer class does the
// delegation that the game's class writes out by hand).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    /** An int in one to five bytes, seven bits a byte, low bits first. */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    /** A resource location as its text: a VarInt length, then UTF-8 bytes. */
    public FriendlyByteBuf writeResourceLocation(net.minecraft.resources.ResourceLocation id) {
        byte[] bytes = id.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public net.minecraft.resources.ResourceLocation readResourceLocation() {
        byte[] bytes = new byte[readVarInt()];
        readBytes(bytes);
        return new net.minecraft.resources.ResourceLocation(new String(bytes, java.nio.charset.StandardCharsets.UTF_8));
    }

    /** A block position as three ints (vanilla packs it into one long). */
    public FriendlyByteBuf writeBlockPos(net.minecraft.core.BlockPos pos) {
        writeInt(pos.getX());
        writeInt(pos.getY());
        writeInt(pos.getZ());
        return this;
    }

    public net.minecraft.core.BlockPos readBlockPos() {
        return new net.minecraft.core.BlockPos(readInt(), readInt(), readInt());
    }

    public int readVarInt() {
        int value = 0;
        int shift = 0;
        byte read;
        do {
            read = readByte();
            value |= (read & 127) << shift;
            shift += 7;
            if (shift > 35) {
                throw new RuntimeException("VarInt too big");
            }
        } while ((read & 128) != 0);
        return value;
    }
}
