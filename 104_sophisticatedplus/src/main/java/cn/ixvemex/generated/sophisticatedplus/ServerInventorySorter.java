package cn.ixvemex.generated.sophisticatedplus;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-side applicator for a rearrangement {@code plan}: a sequence of
 * {@code int[]{targetSlot, sourceSlot, count, itemId}} applied through the handler's raw
 * {@code getStackInSlot/setStackInSlot}, looked up reflectively. The wire carries {@code itemId}
 * (registry int), not a live ItemStack; it is resolved to the expected {@link Item} server-side.
 * The whole plan is validated before any mutation, and {@code noSortSlots} are never touched.
 */
public final class ServerInventorySorter {

    private ServerInventorySorter() {
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("sophisticated_plus/server-sort");

    private static final int MAX_SLOTS = 8192;
    private static final int MAX_ENTRIES = 4096;

    /**
     * Reflectively obtains {@code handler.getSlots()}, validates the whole {@code plan} before any
     * mutation, then applies it. Every source must be fully consumed and every occupied sortable slot
     * must be a source. All-or-nothing. Returns true on apply, false on any invalid entry or error.
     */
    public static boolean applyPlan(Object handler, Set<Integer> noSortSlots, List<int[]> plan) {
        try {
            Method getSlots = handler.getClass().getMethod("getSlots");
            Object slotsObj = getSlots.invoke(handler);
            int numSlots = (Integer) slotsObj;
            // A handler reporting zero slots, or more than MAX_SLOTS, is refused before any
            // per-slot array is sized from it; a null or empty plan is rejected rather than
            // treated as a no-op.
            if (numSlots <= 0 || numSlots > MAX_SLOTS || plan == null || plan.isEmpty()) {
                return false;
            }
            if (plan.size() > MAX_ENTRIES) {
                return false;
            }
            Method getStackInSlot = handler.getClass().getMethod("getStackInSlot", int.class);
            Method setStackInSlot = handler.getClass().getMethod("setStackInSlot", int.class, ItemStack.class);

            // ---- PHASE 1: VALIDATE EVERYTHING first (no mutation yet). ----
            ItemStack[] planned = new ItemStack[numSlots];
            boolean[] targeted = new boolean[numSlots];
            ItemStack[] originals = new ItemStack[numSlots];
            int[] remaining = new int[numSlots]; // count still left to pull from each source slot

            // Every check below returns before the first setStackInSlot, so a rejected plan leaves
            // the inventory exactly as it was.
            for (int[] entry : plan) {
                if (entry == null || entry.length != 4) {
                    return false;
                }
                int t = entry[0];
                int s = entry[1];
                int count = entry[2];
                int itemId = entry[3];
                if (t < 0 || t >= numSlots || s < 0 || s >= numSlots) {
                    return false;
                }
                if (!CreativeSortMessage.validCount(count)) {
                    return false;
                }
                if (noSortSlots != null && (noSortSlots.contains(t) || noSortSlots.contains(s))) {
                    return false;
                }
                // Marking the target here means two entries aimed at one slot fail on the second,
                // whatever their sources.
                if (targeted[t]) {
                    return false; // a target may receive only one planned entry
                }
                targeted[t] = true;
                // Snapshot + item-match check the source once per slot so we can validate its pull sum.
                if (originals[s] == null) {
                    Object sObj = getStackInSlot.invoke(handler, s);
                    if (!(sObj instanceof ItemStack stack) || stack.m_41619_()) {
                        return false;
                    }
                    // Derive the expected source item type server-side from the itemId. It must
                    // resolve and match the source slot's live item; otherwise reject the whole batch.
                    Item expected = BuiltInRegistries.f_257033_.m_7942_(itemId);
                    if (expected == null || stack.m_41720_() != expected) {
                        return false;
                    }
                    originals[s] = stack.m_41777_();
                    remaining[s] = stack.m_41613_();
                }
                // Example: a source holding 64 split as 40 and 24 passes, but 40 and 30 fails on
                // the second entry because only 24 is left.
                if (count > remaining[s]) {
                    return false; // more pulled from a source than it holds
                }
                // Reserve the pull and build the target's planned stack.
                planned[t] = originals[s].m_255036_(count);
                remaining[s] -= count;
            }

            // Every source must be fully consumed, and a sortable slot must be occupied exactly
            // when it was used as a source.
            for (int i = 0; i < numSlots; i++) {
                if (noSortSlots != null && noSortSlots.contains(i)) {
                    continue; // pinned slot: left untouched
                }
                // This reads the live slot again, so a slot filled after the snapshot but never
                // named as a source fails the occupancy check.
                Object i0 = getStackInSlot.invoke(handler, i);
                boolean isOccupied = (i0 instanceof ItemStack stk) && !stk.m_41619_();
                if (remaining[i] != 0) {
                    return false; // source must be fully consumed
                }
                // An occupied slot absent from the plan would be overwritten in phase 2 and its
                // items lost; an empty slot named as a source already failed earlier.
                if (isOccupied != (originals[i] != null)) {
                    return false; // every occupied slot must be a source
                }
            }

            // ---- PHASE 2: APPLY (mutation last). Only slots that were a source or a target are written.
            int written = 0;
            for (int i = 0; i < numSlots; i++) {
                if (noSortSlots != null && noSortSlots.contains(i)) {
                    continue;
                }
                // Slots that were neither source nor target are skipped, so untouched stacks are
                // never rewritten.
                if (originals[i] == null && planned[i] == null) {
                    continue;
                }
                ItemStack f = planned[i];
                // A source that received nothing is cleared with the empty stack; its items now
                // live in the targets planned from it.
                setStackInSlot.invoke(handler, i, f == null ? ItemStack.f_41583_ : f);
                written++;
            }
            // Reflectively call saveInventory() if the handler has it.
            try {
                Method saveInventory = handler.getClass().getMethod("saveInventory");
                saveInventory.invoke(handler);
            } catch (NoSuchMethodException ignored) {
                // not present on this handler
            }
            LOGGER.debug("服务端应用排序计划成功：slots={}, written={}", numSlots, written);
            return true;
        } catch (Throwable t) {
            LOGGER.error("服务端应用排序计划失败", t);
            return false;
        }
    }
}
