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

    /** A string as its UTF-8 length (a VarInt) and bytes. */
    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    /**
     * No limit here; the game's one-argument writeUtf caps the text at 32767 characters.
     */
    public FriendlyByteBuf writeUtf(String text) {
        byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /** With a limit on the characters, as the 1.20 codecs write. */
    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new RuntimeException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        return writeUtf(text);
    }

    public String readUtf(int maxLength) {
        String text = readUtf();
        if (text.length() > maxLength) {
            throw new RuntimeException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    /**
     * No limit here; the game's readUtf() reads with a cap of 32767 characters.
     */
    public String readUtf() {
        byte[] bytes = new byte[readVarInt()];
        readBytes(bytes);
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    public FriendlyByteBuf writeUUID(java.util.UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public java.util.UUID readUUID() {
        return new java.util.UUID(readLong(), readLong());
    }

    /** A resource location as its text. */
    public FriendlyByteBuf writeResourceLocation(net.minecraft.resources.ResourceLocation id) {
        return writeUtf(id.toString());
    }

    public net.minecraft.resources.ResourceLocation readResourceLocation() {
        return new net.minecraft.resources.ResourceLocation(readUtf());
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

    /** A long in 7-bit groups, low first, the high bit set while more follow. */
    public FriendlyByteBuf writeVarLong(long value) {
        while ((value & -128L) != 0L) {
            writeByte((int) (value & 127L) | 128);
            value >>>= 7;
        }
        writeByte((int) value);
        return this;
    }

    public long readVarLong() {
        long value = 0L;
        for (int shift = 0; ; shift += 7) {
            byte next = readByte();
            value |= (long) (next & 127) << shift;
            if ((next & 128) == 0) {
                return value;
            }
            if (shift >= 63) {
                throw new RuntimeException("VarLong too big");
            }
        }
    }

    /** A component as the text it reads (the game sends it as JSON; styles and keys are not kept here). */
    public FriendlyByteBuf writeComponent(net.minecraft.network.chat.Component component) {
        return writeUtf(component.getString(), 262144);
    }

    public net.minecraft.network.chat.Component readComponent() {
        return net.minecraft.network.chat.Component.literal(readUtf(262144));
    }

    public FriendlyByteBuf writeVarIntArray(int[] values) {
        writeVarInt(values.length);
        for (int value : values) {
            writeVarInt(value);
        }
        return this;
    }

    public int[] readVarIntArray() {
        int[] values = new int[readVarInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = readVarInt();
        }
        return values;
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

    /** A compound tag as binary NBT (a lone end tag for none). */
    public FriendlyByteBuf writeNbt(net.minecraft.nbt.CompoundTag tag) {
        if (tag == null) {
            writeByte(0);
            return this;
        }
        try {
            net.minecraft.nbt.NbtIo.write(tag, new io.netty.buffer.ByteBufOutputStream(this));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return this;
    }

    public net.minecraft.nbt.CompoundTag readNbt() {
        int start = readerIndex();
        if (readByte() == 0) {
            return null;
        }
        readerIndex(start);
        try {
            // No size limit here; the game's readNbt stops NBT past 2097152 bytes.
            return net.minecraft.nbt.NbtIo.read(new io.netty.buffer.ByteBufInputStream(this));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Forge's form: limitedTag sends the item's share tag (the stand-in's items share their whole tag). */
    public FriendlyByteBuf writeItemStack(net.minecraft.world.item.ItemStack stack, boolean limitedTag) {
        return writeItem(stack);
    }

    /** A byte array: its length (VarInt), then its bytes. */
    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public byte[] readByteArray() {
        // The length is not checked against the readable bytes here, as the game's readByteArray
        // does.
        byte[] bytes = new byte[readVarInt()];
        readBytes(bytes);
        return bytes;
    }

    /** A stack: whether there is one, then its item (by id; the game sends the registry's number), count and tag. */
    public FriendlyByteBuf writeItem(net.minecraft.world.item.ItemStack stack) {
        writeBoolean(!stack.isEmpty());
        if (!stack.isEmpty()) {
            writeResourceLocation(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()));
            writeByte(stack.getCount());
            writeNbt(stack.getTag());
        }
        return this;
    }

    public net.minecraft.world.item.ItemStack readItem() {
        if (!readBoolean()) {
            return net.minecraft.world.item.ItemStack.EMPTY;
        }
        net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(
            net.minecraft.core.registries.BuiltInRegistries.ITEM.get(readResourceLocation()), readByte());
        stack.setTag(readNbt());
        return stack;
    }

    public FriendlyByteBuf writeLongArray(long[] values) {
        writeVarInt(values.length);
        for (long v : values) writeLong(v);
        return this;
    }

    public long[] readLongArray() {
        long[] values = new long[readVarInt()];
        for (int i = 0; i < values.length; i++) values[i] = readLong();
        return values;
    }

    /** The set as a bit field of one bit per constant of the enum (in ordinal order). */
    public <E extends Enum<E>> void writeEnumSet(java.util.EnumSet<E> set, Class<E> type) {
        E[] constants = type.getEnumConstants();
        java.util.BitSet bits = new java.util.BitSet(constants.length);
        for (E constant : set) {
            bits.set(constant.ordinal());
        }
        byte[] bytes = java.util.Arrays.copyOf(bits.toByteArray(), -Math.floorDiv(-constants.length, 8));
        writeBytes(bytes);
    }

    public <E extends Enum<E>> java.util.EnumSet<E> readEnumSet(Class<E> type) {
        E[] constants = type.getEnumConstants();
        byte[] bytes = new byte[-Math.floorDiv(-constants.length, 8)];
        readBytes(bytes);
        java.util.BitSet bits = java.util.BitSet.valueOf(bytes);
        java.util.EnumSet<E> set = java.util.EnumSet.noneOf(type);
        for (int i = 0; i < constants.length; i++) {
            if (bits.get(i)) {
                set.add(constants[i]);
            }
        }
        return set;
    }

    /** A profile's properties: their count, then name, value and an optional signature each. */
    public void writeGameProfileProperties(com.mojang.authlib.properties.PropertyMap properties) {
        writeVarInt(properties.size());
        for (com.mojang.authlib.properties.Property property : properties.values()) {
            writeUtf(property.name());
            writeUtf(property.value());
            writeBoolean(property.signature() != null);
            if (property.signature() != null) {
                writeUtf(property.signature());
            }
        }
    }

    public com.mojang.authlib.properties.PropertyMap readGameProfileProperties() {
        com.mojang.authlib.properties.PropertyMap properties = new com.mojang.authlib.properties.PropertyMap();
        int count = readVarInt();
        for (int i = 0; i < count; i++) {
            String name = readUtf();
            String value = readUtf();
            String signature = readBoolean() ? readUtf() : null;
            properties.put(name, new com.mojang.authlib.properties.Property(name, value, signature));
        }
        return properties;
    }
}
