/*
 * Reads and writes typed values in an item stack's custom-data component. Every read takes a copy
 * of the stored tag, and every write goes through CustomData.update, which changes a copy and sets
 * it back on the stack; that call drops the component once the tag is empty. Callers pair a getter
 * with its putter under the same key.
 */
package cn.ixvemex.generated.wasd323232.item;

import java.util.function.Consumer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * The mod's per-stack values (wand corners and mode, compressor contents, blueprint and sign data),
 * kept in the stack's custom data; a missing key reads as 0, false or "".
 */
public final class ItemData {
    private ItemData() {
    }

    private static CompoundTag tag(ItemStack stack) {
        // A stack without custom data reads from an empty tag. The copy means changes to the
        // returned tag never reach the stack.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static void update(ItemStack stack, Consumer<CompoundTag> change) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, change);
    }

    public static boolean has(ItemStack stack, String key) {
        return tag(stack).contains(key);
    }

    public static void remove(ItemStack stack, String key) {
        // The has check means a missing key causes no write to the stack at all.
        if (has(stack, key)) update(stack, tag -> tag.remove(key));
    }

    public static int getInt(ItemStack stack, String key) {
        // A key holding a non-numeric value also reads as 0 here, as CompoundTag's getters fall
        // back to their default on a type mismatch.
        return tag(stack).getInt(key);
    }

    public static void putInt(ItemStack stack, String key, int value) {
        // Any value already under the key is replaced, whatever its type.
        update(stack, tag -> tag.putInt(key, value));
    }

    public static long getLong(ItemStack stack, String key) {
        return tag(stack).getLong(key);
    }

    public static void putLong(ItemStack stack, String key, long value) {
        update(stack, tag -> tag.putLong(key, value));
    }

    public static String getString(ItemStack stack, String key) {
        return tag(stack).getString(key);
    }

    public static void putString(ItemStack stack, String key, String value) {
        update(stack, tag -> tag.putString(key, value));
    }

    public static boolean getBoolean(ItemStack stack, String key) {
        return tag(stack).getBoolean(key);
    }

    public static void putBoolean(ItemStack stack, String key, boolean value) {
        update(stack, tag -> tag.putBoolean(key, value));
    }
}
