// Stand-in for Minecraft's ValueOutput (1.21.6): saved data written by key, here into a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public class ValueOutput {
    private final CompoundTag tag;

    public ValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    public void putIntArray(String key, int[] value) {
        tag.putIntArray(key, value);
    }

    public void putLongArray(String key, long[] value) {
        tag.putLongArray(key, value);
    }

    public void putString(String key, String value) {
        tag.putString(key, value);
    }

    /** The value written with the codec under the key. */
    public <T> void store(String key, Codec<T> codec, T value) {
        Object data = codec.encodeStart(null, value).result().orElseThrow();
        if (data instanceof Tag t) {
            tag.put(key, t);
        } else if (data instanceof Number n) {
            // Any number becomes a long tag here; the game keeps its type.
            tag.putLong(key, n.longValue());
        } else {
            tag.putString(key, String.valueOf(data));
        }
    }
}
