// Stand-in for Minecraft's Tag: one value of NBT data, with its type id and binary form.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    /** For contains(key, type): any number tag. */
    int TAG_ANY_NUMERIC = 99;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;

    byte getId();

    /** The tag's payload in NBT's binary form (what NbtIo writes after the type and name). */
    void write(DataOutput output) throws IOException;

    Tag copy();

    /** The value as text (a string tag's own text). */
    default String getAsString() {
        return toString();
    }
}
