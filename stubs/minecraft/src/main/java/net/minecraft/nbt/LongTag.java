// Stand-in for Minecraft's LongTag: a long.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) {
        this.data = data;
    }

    /**
     * Makes a new tag on every call, while the game caches small values, so compare these tags
     * with equals, not ==.
     */
    public static LongTag valueOf(long data) {
        return new LongTag(data);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeLong(data);
    }

    @Override
    public LongTag copy() {
        return this;
    }

    @Override
    public int getAsInt() {
        return (int) data;
    }

    @Override
    public long getAsLong() {
        return data;
    }

    @Override
    public byte getAsByte() {
        return (byte) data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongTag other && other.data == data;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(data);
    }

    @Override
    public String toString() {
        return data + "L";
    }
}
