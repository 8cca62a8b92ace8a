// Stand-in for Minecraft's CompoundTag: named tags, read back by type (a missing or other-typed
// entry reads as 0, false or empty, as in the game).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    /** The tag itself as data (saved data written as a compound). */
    public static final com.mojang.serialization.Codec<CompoundTag> CODEC = new com.mojang.serialization.Codec<>() {
        @Override
        public <T> com.mojang.serialization.DataResult<CompoundTag> parse(com.mojang.serialization.DynamicOps<T> ops, T input) {
            // ops is ignored: parse accepts only an input that is already a CompoundTag, and
            // encodeStart hands the tag back unconverted, where the game's codec converts through
            // the ops.
            return input instanceof CompoundTag tag ? com.mojang.serialization.DataResult.success(tag)
                : com.mojang.serialization.DataResult.error(() -> "Not a compound: " + input);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> com.mojang.serialization.DataResult<T> encodeStart(com.mojang.serialization.DynamicOps<T> ops, CompoundTag value) {
            return com.mojang.serialization.DataResult.success((T) value);
        }
    };

    /** 1.21.5's name for getAllKeys. */
    public Set<String> keySet() {
        return getAllKeys();
    }

    /** 1.21.5: the string under the key, or the fallback when there is none. */
    public String getStringOr(String key, String fallback) {
        // Any entry that is there but is not a string gives "" here, where the game's 1.21.5 form
        // gives the fallback.
        return contains(key) ? getString(key) : fallback;
    }

    /** 1.21.5's form of getInt: empty when absent. */
    public java.util.Optional<Integer> getInt$1_21_5(String key) {
        return get(key) instanceof NumericTag tag ? java.util.Optional.of(tag.getAsInt()) : java.util.Optional.empty();
    }

    /** 1.21.5's form of getIntArray: empty when absent. */
    public java.util.Optional<int[]> getIntArray$1_21_5(String key) {
        return get(key) instanceof IntArrayTag tag ? java.util.Optional.of(tag.getAsIntArray()) : java.util.Optional.empty();
    }

    /** 1.21.5's form of getLongArray: empty when absent. */
    public java.util.Optional<long[]> getLongArray$1_21_5(String key) {
        // An entry of another type gives an empty array here; the game's form gives an empty
        // Optional.
        return contains(key) ? java.util.Optional.of(getLongArray(key)) : java.util.Optional.empty();
    }

    /** 1.21.5's form of getCompound: empty when absent. */
    public java.util.Optional<CompoundTag> getCompound$1_21_5(String key) {
        return get(key) instanceof CompoundTag tag ? java.util.Optional.of(tag) : java.util.Optional.empty();
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public int size() {
        return tags.size();
    }

    public Tag put(String key, Tag tag) {
        // A null tag is stored here; the game refuses null with an exception.
        return tags.put(key, tag);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        // 99 (TAG_ANY_NUMERIC): any of the number tags, byte (1) to double (6)
        return tag != null && (tag.getId() == type || type == Tag.TAG_ANY_NUMERIC && tag.getId() >= 1 && tag.getId() <= 6);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public void putInt(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    public int getInt(String key) {
        return tags.get(key) instanceof NumericTag tag ? tag.getAsInt() : 0;
    }

    public void putFloat(String key, float value) {
        tags.put(key, FloatTag.valueOf(value));
    }

    /** The number under the key as a float; 0 when there is none. */
    public float getFloat(String key) {
        return tags.get(key) instanceof NumericTag tag ? (float) tag.getAsDouble() : 0.0F;
    }

    public void putDouble(String key, double value) {
        tags.put(key, DoubleTag.valueOf(value));
    }

    public double getDouble(String key) {
        return tags.get(key) instanceof NumericTag tag ? tag.getAsDouble() : 0.0;
    }

    public void putLong(String key, long value) {
        tags.put(key, LongTag.valueOf(value));
    }

    public long getLong(String key) {
        return tags.get(key) instanceof NumericTag tag ? tag.getAsLong() : 0L;
    }

    /** The int under the key, or the fallback when none is there (after 1.21.1). */
    public int getIntOr(String key, int fallback) {
        return tags.get(key) instanceof NumericTag tag ? tag.getAsInt() : fallback;
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag tag ? tag.getAsString() : "";
    }

    public void putByte(String key, byte value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public byte getByte(String key) {
        return tags.get(key) instanceof NumericTag tag ? tag.getAsByte() : 0;
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public void putByteArray(String key, byte[] value) {
        tags.put(key, new ByteArrayTag(value));
    }

    public byte[] getByteArray(String key) {
        return tags.get(key) instanceof ByteArrayTag tag ? tag.getAsByteArray() : new byte[0];
    }

    public void putIntArray(String key, int[] value) {
        tags.put(key, new IntArrayTag(value));
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag tag ? tag.getAsIntArray() : new int[0];
    }

    public void putLongArray(String key, long[] value) {
        tags.put(key, new LongArrayTag(value));
    }

    /** The long array under the key; an empty one when there is none. */
    public long[] getLongArray(String key) {
        return tags.get(key) instanceof LongArrayTag tag ? tag.getAsLongArray() : new long[0];
    }

    /** A UUID as an int array of four, as the game stores it. */
    public void putUUID(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof IntArrayTag tag && tag.getAsIntArray().length == 4;
    }

    public UUID getUUID(String key) {
        // Here a missing entry, a tag of another type or a short array fails with a plain runtime
        // exception, and a longer array is read. The game throws IllegalArgumentException for
        // anything but four ints.
        int[] ints = ((IntArrayTag) tags.get(key)).getAsIntArray();
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** The list under the key if its elements are of this type, else an empty list. */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type)) {
            return list;
        }
        return new ListTag();
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            output.writeByte(entry.getValue().getId());
            output.writeUTF(entry.getKey());
            entry.getValue().write(output);
        }
        output.writeByte(0);
    }

    /** Copies the other's entries in, merging compound into compound. */
    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((key, tag) -> {
            if (tag instanceof CompoundTag compound && tags.get(key) instanceof CompoundTag own) {
                own.merge(compound);
            } else {
                tags.put(key, tag.copy());
            }
        });
        return this;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.put(key, tag.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && other.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.toString();
    }

    public void putShort(String key, short value) {
        tags.put(key, ShortTag.valueOf(value));
    }

    /** The type id of the tag under the key; 0 when there is none. */
    public byte getTagType(String key) {
        Tag tag = tags.get(key);
        return tag == null ? 0 : tag.getId();
    }
}
