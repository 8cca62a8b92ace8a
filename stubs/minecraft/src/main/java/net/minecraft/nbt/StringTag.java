// Stand-in for Minecraft's StringTag: a text.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) {
        this.data = data;
    }

    public static StringTag valueOf(String data) {
        return new StringTag(data);
    }

    public String getAsString() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeUTF(data);
    }

    @Override
    public StringTag copy() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag other && other.data.equals(data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        // Quotes are added but nothing inside is escaped, unlike the game, which escapes quotes
        // and backslashes in this text.
        return '"' + data + '"';
    }
}
