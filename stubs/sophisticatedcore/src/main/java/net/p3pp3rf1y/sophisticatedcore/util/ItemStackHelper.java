// Stand-in for Sophisticated Core's ItemStackHelper: stack comparisons.
package net.p3pp3rf1y.sophisticatedcore.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class ItemStackHelper {
    private ItemStackHelper() {
    }

    /** Whether the tags are equal once the damage entry is left out of both. */
    public static boolean areItemStackTagsEqualIgnoreDurability(ItemStack stackA, ItemStack stackB) {
        return java.util.Objects.equals(withoutDamage(stackA), withoutDamage(stackB));
    }

    private static CompoundTag withoutDamage(ItemStack stack) {
        if (!stack.hasTag()) {
            return null;
        }
        CompoundTag tag = stack.getTag().copy();
        tag.remove("Damage");
        return tag.isEmpty() ? null : tag;
    }
}
