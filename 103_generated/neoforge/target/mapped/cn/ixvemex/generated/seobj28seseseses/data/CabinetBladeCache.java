package cn.ixvemex.generated.seobj28seseseses.data;

import java.util.Objects;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/** Rebuilds cached blade stacks only when their stored data changes. */
public final class CabinetBladeCache {
    /**
     * Keys treated as noise in combat mode: a blade whose tags differ only in these keys, at any
     * compound depth, is not rebuilt.
     */
    private static final Set<String> VOLATILE = Set.of(
            "killCount", "KillCount", "Damage", "damage", "lastActionTime",
            "TargetEntity", "currentCombo", "_onClick", "proudSoul");

    private final int limit;
    private final boolean combat;
    private CompoundTag[] snapshots = new CompoundTag[0];
    /**
     * blades and snapshots are always replaced together, so their lengths match.
     */
    private NonNullList<ItemStack> blades = NonNullList.create();
    private int revision;

    public CabinetBladeCache(int limit, boolean combat) { this.limit = limit; this.combat = combat; }

    public NonNullList<ItemStack> read(ItemStack cabinet) {
        // limit caps the slots even when the tier offers more, such as 64 at the top tier.
        int slots = Math.min(limit, CabinetData.slotCount(CabinetData.tier(cabinet)));
        if (blades.size() != slots) {
            blades = NonNullList.withSize(slots, ItemStack.EMPTY);
            snapshots = new CompoundTag[slots];
            // revision grows on every resize or slot change, so callers can detect change by
            // comparing ints.
            revision++;
        }
        CompoundTag[] current = new CompoundTag[slots];
        for (Tag raw : CabinetData.bladeTags(cabinet)) {
            CompoundTag tag = (CompoundTag) raw;
            // Slot is read as an unsigned byte, 0 to 255; entries at or past the slot count are
            // dropped, and a later duplicate slot overwrites an earlier one.
            int slot = tag.getByte("Slot") & 0xFF;
            if (slot < slots) current[slot] = tag;
        }
        for (int slot = 0; slot < slots; slot++) {
            CompoundTag tag = current[slot];
            if (same(tag, snapshots[slot])) continue;
            // The snapshot and the stack each get their own copy, so later edits to the cabinet
            // tag cannot alter either.
            snapshots[slot] = tag == null ? null : tag.copy();
            blades.set(slot, tag == null ? ItemStack.EMPTY : ItemStack.of(tag.copy()));
            revision++;
        }
        return blades;
    }

    private boolean same(CompoundTag left, CompoundTag right) {
        // Equal only if both are null; a present versus absent slot always counts as a change.
        if (left == null || right == null) return left == right;
        if (!combat) return left.equals(right);
        for (String key : left.getAllKeys()) {
            if (VOLATILE.contains(key)) continue;
            Tag leftValue = left.get(key);
            Tag rightValue = right.get(key);
            if (leftValue instanceof CompoundTag leftCompound
                    && rightValue instanceof CompoundTag rightCompound) {
                if (!same(leftCompound, rightCompound)) return false;
            } else if (!Objects.equals(leftValue, rightValue)) {
                return false;
            }
        }
        // Catches non-volatile keys present only on the right, which the first loop never visits.
        for (String key : right.getAllKeys()) {
            if (!VOLATILE.contains(key) && !left.contains(key)) return false;
        }
        return true;
    }

    public int revision() { return revision; }
    public void clear() {
        // No-op when already empty, so revision is not bumped needlessly.
        if (snapshots.length == 0 && blades.isEmpty()) return;
        snapshots = new CompoundTag[0]; blades = NonNullList.create(); revision++;
    }
}
