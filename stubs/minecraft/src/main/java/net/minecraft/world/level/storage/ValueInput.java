// Stand-in for Minecraft's ValueInput (1.21.6): saved data read back by key, here over the CompoundTag
// that ValueOutput wrote.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public Optional<int[]> getIntArray(String key) {
        return tag.contains(key) ? Optional.of(tag.getIntArray(key)) : Optional.empty();
    }

    public Optional<long[]> getOptionalLongArray(String key) {
        return tag.contains(key) ? Optional.of(tag.getLongArray(key)) : Optional.empty();
    }

    public Optional<String> getString(String key) {
        return tag.contains(key) ? Optional.of(tag.getString(key)) : Optional.empty();
    }

    /** The value under the key, read with the codec (from what ValueOutput.store wrote). */
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag value = tag.get(key);
        if (value == null) {
            return Optional.empty();
        }
        // Numbers reach the codec as a long here; the game parses the tag itself.
        Object raw = value instanceof NumericTag number ? (Object) number.getAsLong()
            : value instanceof StringTag text ? text.getAsString() : value;
        return codec.parse(null, raw).result();
    }
}
