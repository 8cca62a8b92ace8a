package cn.ixvemex.generated.seobj28seseseses.logic;

import java.util.IdentityHashMap;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Detects inventory changes and puts back original stacks where virtual ones leaked in. */
final class VirtualStackLeakGuard {
    static boolean inventoryChanged(List<ItemStack> current, ItemStack[] references,
                                    int[] counts) {
        // Any length mismatch between the list and the stored arrays is reported as a change
        // without comparing slots.
        if (current.size() != references.length || references.length != counts.length) return true;
        for (int i = 0; i < current.size(); i++) {
            ItemStack stack = current.get(i);
            // A slot counts as changed when it holds a different object or the same object with a
            // different count; tag-only edits are not detected.
            if (stack != references[i] || stack.getCount() != counts[i]) return true;
        }
        return false;
    }

    static boolean restoreLeakedReferences(List<ItemStack> target, ItemStack[] references,
                                           IdentityHashMap<ItemStack, Boolean> virtualStacks) {
        boolean restored = false;
        for (int i = 0; i < Math.min(target.size(), references.length); i++) {
            ItemStack current = target.get(i);
            // Only slots whose current stack is a known virtual stack are reverted; any other
            // replacement is left as is.
            if (current != references[i] && virtualStacks.containsKey(current)) {
                target.set(i, references[i]);
                restored = true;
            }
        }
        return restored;
    }

    static ItemStack[] references(List<ItemStack> source) {
        return source.toArray(ItemStack[]::new);
    }

    static int[] counts(List<ItemStack> source) {
        int[] result = new int[source.size()];
        for (int i = 0; i < source.size(); i++) result[i] = source.get(i).getCount();
        return result;
    }

    private VirtualStackLeakGuard() {}
}
