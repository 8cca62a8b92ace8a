// Stand-in for Minecraft's NbtIo: reads and writes a compound tag as gzipped binary NBT, the
// format of the game's .dat files (for the tag types that the stand-in has).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static void writeCompressed(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(file.toPath()))))) {
            out.writeByte(tag.getId());
            out.writeUTF("");
            tag.write(out);
        }
    }

    /** 1.20.2's stream form: the tag gzipped onto the stream (left open for the caller to close). */
    public static void writeCompressed(CompoundTag tag, java.io.OutputStream stream) throws IOException {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)));
        out.writeByte(tag.getId());
        out.writeUTF("");
        tag.write(out);
        out.flush();
        out.close();
    }

    /** 1.20.2's stream form, with the accounter that caps its size (the stand-in reads any size). */
    public static CompoundTag readCompressed(java.io.InputStream stream, NbtAccounter accounter) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)));
        if (in.readByte() != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a named compound tag");
        }
        in.readUTF();
        return (CompoundTag) read(Tag.TAG_COMPOUND, in);
    }

    public static CompoundTag readCompressed(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file.toPath()))))) {
            if (in.readByte() != Tag.TAG_COMPOUND) {
                throw new IOException("Root tag must be a named compound tag");
            }
            in.readUTF();
            return (CompoundTag) read(Tag.TAG_COMPOUND, in);
        }
    }

    /** A compound tag, uncompressed, as the network sends it. */
    public static void write(CompoundTag tag, java.io.DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        out.writeUTF("");
        tag.write(out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        if (in.readByte() != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a named compound tag");
        }
        in.readUTF();
        return (CompoundTag) read(Tag.TAG_COMPOUND, in);
    }

    /**
     * Tags are read recursively with no limit on how deep they nest, unlike the game, which throws
     * once lists and compounds nest more than 512 deep.
     */
    private static Tag read(byte type, DataInput in) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(in.readByte());
            case 2:
                return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT:
                return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT:
                return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE:
                return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING:
                return StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE_ARRAY:
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return new ByteArrayTag(bytes);
            case Tag.TAG_INT_ARRAY:
                int[] ints = new int[in.readInt()];
                for (int i = 0; i < ints.length; i++) {
                    ints[i] = in.readInt();
                }
                return new IntArrayTag(ints);
            case Tag.TAG_LONG_ARRAY:
                long[] longs = new long[in.readInt()];
                for (int i = 0; i < longs.length; i++) {
                    longs[i] = in.readLong();
                }
                return new LongArrayTag(longs);
            case Tag.TAG_LIST:
                byte elementType = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    list.add(read(elementType, in));
                }
                return list;
            case Tag.TAG_COMPOUND:
                CompoundTag compound = new CompoundTag();
                for (byte entryType = in.readByte(); entryType != 0; entryType = in.readByte()) {
                    String name = in.readUTF();
                    compound.put(name, read(entryType, in));
                }
                return compound;
            default:
                throw new IOException("The stand-in reads no NBT tags of type " + type);
        }
    }

    /** 1.20's stream form. */
    public static CompoundTag readCompressed(java.io.InputStream stream) throws IOException {
        return readCompressed(stream, null);
    }

    /** An uncompressed compound tag from the file. */
    public static CompoundTag read(File file) throws IOException {
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file.toPath())))) {
            return read(in);
        }
    }

    /** An uncompressed compound tag into the file. */
    public static void write(CompoundTag tag, File file) throws IOException {
        try (java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.BufferedOutputStream(Files.newOutputStream(file.toPath())))) {
            write(tag, out);
        }
    }
}
