// Stand-in for Minecraft's CustomData: a stack's free-form tag component, copied in and out.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    /** Sets the stack's custom data of that type to a copy of the tag (none when the tag is empty). */
    public static void set(net.minecraft.core.component.DataComponentType<CustomData> type, net.minecraft.world.item.ItemStack stack, CompoundTag tag) {
        if (tag.isEmpty()) {
            stack.remove(type);
        } else {
            stack.set(type, of(tag.copy()));
        }
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    /** Changes the stack's custom data by the step, on a copy of its tag (part 081). */
    public static void update(net.minecraft.core.component.DataComponentType<CustomData> type, net.minecraft.world.item.ItemStack stack, java.util.function.Consumer<CompoundTag> updater) {
        CompoundTag copy = stack.getOrDefault(type, EMPTY).copyTag();
        updater.accept(copy);
        stack.set(type, copy.isEmpty() ? null : new CustomData(copy));
    }

    public boolean contains(String key) {
        return tag.contains(key);
    }

    /** The tag itself, not a copy: read only (part 099). */
    public CompoundTag getUnsafe() {
        return tag;
    }
}
