/*
 * Holds the slot layout and GUI coordinates of the upgraded furnace container, plus the static
 * rules applied to its stacks. Predicates classify stacks (campfire, burnable, bucket) and slots.
 * acceptsInFuelSlot decides whether an insertion is allowed, trimStackLimits enforces one-item
 * limits and drops the surplus at the block, and the advance methods compact a row of slots toward
 * its first index. Nothing is stored here: every method works only on the container and arguments
 * it is given.
 */
package cn.ixvemex.generated.flaming;

import java.util.function.Predicate;

import net.minecraft.class_1263;
import net.minecraft.class_1264;
import net.minecraft.class_1717;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2609;

/**
 * Helpers for the upgraded smelting block's container layout and fuel rules.
 *
 * Container notes:
 * - The base Minecraft furnace has 3 slots: input, fuel, output.
 * - This block keeps those slots in their original indexes and appends a small
 *   extra fuel buffer after them.
 *
 * Fuel rules: the 3-slot fuel bay shifts toward burnable items as it burns,
 * and overflow campfires are ejected as items.
 */
public final class FuelBays {
    private FuelBays() {}

    /**
     * Indexes 0–2 keep the base furnace order, and the two extra fuel slots follow at 3 and 4,
     * giving the 5-slot basic layout.
     */
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_FUEL_LEFT = 1;
    public static final int SLOT_OUTPUT = 2;
    public static final int SLOT_FUEL_MIDDLE = 3;
    public static final int SLOT_FUEL_RIGHT = 4;
    public static final int SLOT_COUNT = 5;

    /**
     * Ordered left to right; advance treats this order as the direction fuel moves, toward index
     * 1.
     */
    public static final int[] FUEL_SLOTS = new int[] {SLOT_FUEL_LEFT, SLOT_FUEL_MIDDLE, SLOT_FUEL_RIGHT};

    // Slot position and frame texture coordinates in the GUI.
    public static final int SLOT_X = 56;
    public static final int SLOT_Y = 53;
    /**
     * The frame sits one pixel up and left of the slot, at (55, 52), the same values as FRAME_U
     * and FRAME_V.
     */
    public static final int FRAME_X = SLOT_X - 1;
    public static final int FRAME_Y = SLOT_Y - 1;
    public static final int FRAME_U = 55;
    public static final int FRAME_V = 52;
    public static final int SLOT_PITCH = 18;

    public static final int BAY_SLOTS = 3;
    /**
     * 16 = indexes 0–6 plus the nine storage slots 7–15 listed in STORAGE_SLOTS.
     */
    public static final int SLOT_COUNT_TRIPLE = 16;
    public static final int SLOT_INPUT_2 = 5;
    public static final int SLOT_INPUT_3 = 6;
    public static final int STORAGE_FIRST = 7;
    public static final int STORAGE_SLOT_COUNT = 9;
    public static final int[] STORAGE_SLOTS = new int[] {7, 8, 9, 10, 11, 12, 13, 14, 15};
    /**
     * Both extra inputs pair with the same storage slot, 7.
     */
    public static final int[][] TRIPLE_PAIRS = new int[][] {{SLOT_INPUT_2, STORAGE_FIRST}, {SLOT_INPUT_3, STORAGE_FIRST}};
    public static final int[] INPUT_SLOTS = new int[] {SLOT_INPUT, SLOT_INPUT_2, SLOT_INPUT_3};

    /**
     * Input slots are 18 pixels apart, matching SLOT_PITCH: 44, 62, 80.
     */
    public static final int TRIPLE_INPUT_X = 44;
    public static final int TRIPLE_INPUT_2_X = 62;
    public static final int TRIPLE_INPUT_3_X = 80;
    public static final int TRIPLE_INPUT_Y = 17;
    public static final int TRIPLE_INPUT_2_Y = 17;
    public static final int TRIPLE_INPUT_3_Y = 17;
    public static final int TRIPLE_FUEL_X = 44;
    public static final int TRIPLE_FUEL_Y = 53;
    public static final int FLAME_X = 62;
    public static final int FLAME_Y = 36;
    public static final int FLAME_SRC_X = 56;
    public static final int FLAME_SRC_Y = 36;
    public static final int OLD_FLAME_OUTLINE_X = 55;
    public static final int OLD_FLAME_OUTLINE_Y = 36;
    public static final int FLAME_WIDTH = 14;
    public static final int FLAME_HEIGHT = 14;
    public static final int FLAME_SPRITE_U = 176;
    public static final int FLAME_SPRITE_BASE_V = 12;

    public static final int ARROW_X = 79;
    public static final int ARROW_Y = 34;
    public static final int ARROW_SPRITE_U = 176;
    public static final int ARROW_SPRITE_V = 14;
    public static final int ARROW_WIDTH = 24;
    public static final int ARROW_HEIGHT = 16;

    public static final int OLD_INPUT_FRAME_X = 55;
    public static final int OLD_INPUT_FRAME_Y = 16;
    public static final int OLD_FUEL_FRAME_X = 55;
    public static final int OLD_FUEL_FRAME_Y = 52;
    public static final int OLD_RESULT_FRAME_X = 115;
    public static final int OLD_RESULT_FRAME_Y = 34;

    public static final int STORAGE_BUTTON_X = 115;
    public static final int STORAGE_BUTTON_Y = 34;
    public static final int CLEAN_PANEL_X = 97;
    public static final int CLEAN_PANEL_Y = 57;
    public static final int FRAME_SRC_X = OLD_INPUT_FRAME_X;
    public static final int FRAME_SRC_Y = OLD_INPUT_FRAME_Y;

    public static final int CAMPFIRE_VIRTUAL_LIT = 20;
    public static final int CAMPFIRE_CYCLE = 5;
    public static final int CAMPFIRE_ACTIVE_TICKS = 2;

    /**
     * Empty stacks are rejected first; otherwise a match against either of the two item types
     * counts.
     */
    public static boolean isCampfire(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        return stack.method_31574(class_1802.field_17346) || stack.method_31574(class_1802.field_23842);
    }

    /**
     * The left fuel slot, index 1, is the base furnace's own slot and so is not counted as extra.
     */
    public static boolean isExtraFuelSlot(int index) {
        return index == SLOT_FUEL_MIDDLE || index == SLOT_FUEL_RIGHT;
    }

    /**
     * Linear scan of the nine storage indexes, equivalent to 7 ≤ slot ≤ 15.
     */
    public static boolean isStorageSlot(int slot) {
        for (int storageSlot : STORAGE_SLOTS) {
            if (storageSlot == slot) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBurnable(class_1799 stack) {
        return !stack.method_7960() && class_2609.method_11195(stack);
    }

    public static boolean isBucket(class_1799 stack) {
        return !stack.method_7960() && stack.method_31574(class_1802.field_8550);
    }

    public static boolean isFuelBaySlotIndex(int index) {
        return index == SLOT_FUEL_LEFT || index == SLOT_FUEL_MIDDLE || index == SLOT_FUEL_RIGHT;
    }

    /**
     * Decides by the slot object's type only, not by its index; null yields false.
     */
    public static boolean isFuelBaySlotObject(class_1735 slot) {
        if (slot == null) {
            return false;
        }
        return slot instanceof class_1717;
    }

    /**
     * Fuel bays accept burnable stacks and single buckets (not onto a slot already holding one).
     * Campfires are rejected, and nothing is accepted while a campfire sits in the left fuel slot.
     */
    public static boolean acceptsInFuelSlot(class_1263 container, int index, class_1799 inserted) {
        // Checks run in this order, so a campfire is refused before the burnable test. A campfire
        // in the left fuel slot blocks insertion at any index, not only at fuel slots.
        if (inserted.method_7960()) {
            return false;
        }
        if (index < 0 || index >= container.method_5439()) {
            return false;
        }
        if (isCampfire(inserted)) {
            return false;
        }
        if (isCampfire(container.method_5438(SLOT_FUEL_LEFT))) {
            return false;
        }
        if (isBurnable(inserted)) {
            return true;
        }
        // A single bucket is accepted only when the target slot holds no bucket; a stack of two or
        // more buckets falls through to false.
        if (isBucket(inserted) && inserted.method_7947() <= 1) {
            return !container.method_5438(index).method_31574(class_1802.field_8550);
        }
        return false;
    }

    /**
     * Keeps buckets and a left-slot campfire at one item and pushes campfires out of non-left
     * fuel slots, dropping the surplus at the block.
     */
    public static boolean trimStackLimits(class_1263 container, int[] bay, class_1937 level, class_2338 pos) {
        // Does nothing and reports false when any argument is null or the level's field_9236 flag
        // is set.
        if (bay == null || level == null || pos == null || level.field_9236) {
            return false;
        }

        boolean changed = false;
        for (int index : bay) {
            if (index < 0 || index >= container.method_5439()) {
                continue;
            }
            class_1799 stack = container.method_5438(index);
            if (stack.method_7960()) {
                continue;
            }

            // For example, three buckets at index 4, or two campfires at index 1, are trimmed to
            // one. Any campfire at index 3 or 4, whatever its count, takes the eject branch and
            // leaves the slot entirely.
            boolean overflowBucket = (isBucket(stack) || (isCampfire(stack) && index == SLOT_FUEL_LEFT)) && stack.method_7947() > 1;
            boolean ejectCampfire = isCampfire(stack) && index != SLOT_FUEL_LEFT;
            if (!overflowBucket && !ejectCampfire) {
                continue;
            }

            if (overflowBucket) {
                // Both pieces are copies: with a count of 3, excess becomes 2 and remaining 1. The
                // slot is replaced before the excess is dropped at the block centre.
                class_1799 excess = stack.method_7972();
                excess.method_7934(1);
                class_1799 remaining = stack.method_7972();
                remaining.method_7939(1);
                container.method_5447(index, remaining);
                class_1264.method_5449(level, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, excess);
            } else {
                // The slot is cleared first, and then the original stack object, no longer held by
                // the container, is dropped whole.
                container.method_5447(index, class_1799.field_8037);
                class_1264.method_5449(level, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, stack);
            }
            changed = true;
        }

        return changed;
    }

    /**
     * Default bay: the left, middle and right fuel slots, with burnable stacks counted as fuel.
     */
    public static boolean advance(class_1263 container) {
        return advance(container, FUEL_SLOTS, FuelBays::isBurnable);
    }

    public static boolean advance(class_1263 container, int[] bay, Predicate<class_1799> isFuel) {
        // Needs at least two indexes, none negative and all inside the container; otherwise
        // nothing moves and false is returned.
        if (bay == null || bay.length < 2) {
            return false;
        }
        int maxIndex = 0;
        for (int index : bay) {
            if (index < 0) {
                return false;
            }
            if (index > maxIndex) {
                maxIndex = index;
            }
        }
        if (container.method_5439() <= maxIndex) {
            return false;
        }

        boolean changed = false;

        // One pass over adjacent pairs, so a stack moves at most one position per call toward the
        // first index. With slots 1, 3, 4 holding empty, empty, coal, the first pair sees two
        // empties and the second pair moves the coal to 3; a later call moves it to 1.
        for (int i = 0; i + 1 < bay.length; i++) {
            int leftIndex = bay[i];
            int rightIndex = bay[i + 1];
            class_1799 left = container.method_5438(leftIndex);
            class_1799 right = container.method_5438(rightIndex);

            // An empty left slot takes whatever the right slot holds, fuel or not.
            if (left.method_7960()) {
                if (!right.method_7960()) {
                    container.method_5447(leftIndex, right);
                    container.method_5447(rightIndex, class_1799.field_8037);
                    changed = true;
                }
                continue;
            }

            // Only a non-fuel left followed by a fuel right is swapped; pairs of two fuels or two
            // non-fuels stay put.
            if (isFuel.test(left) || !isFuel.test(right)) {
                continue;
            }

            container.method_5447(leftIndex, right);
            container.method_5447(rightIndex, left);
            changed = true;
        }

        return changed;
    }

    /**
     * Same single-pass compaction as advance, applied to a row of input slots with smeltable
     * stacks moved forward past non-smeltable ones. A null predicate is rejected here as well.
     */
    public static boolean advanceInputs(class_1263 container, int[] row, Predicate<class_1799> smeltable) {
        if (row == null || row.length < 2 || smeltable == null) {
            return false;
        }
        int maxIndex = 0;
        for (int index : row) {
            if (index < 0) {
                return false;
            }
            if (index > maxIndex) {
                maxIndex = index;
            }
        }
        if (container.method_5439() <= maxIndex) {
            return false;
        }

        boolean changed = false;

        for (int i = 0; i + 1 < row.length; i++) {
            int leftIndex = row[i];
            int rightIndex = row[i + 1];
            class_1799 right = container.method_5438(rightIndex);
            // An empty right slot has nothing to move, so the left slot is not read.
            if (right.method_7960()) {
                continue;
            }

            class_1799 left = container.method_5438(leftIndex);
            if (left.method_7960()) {
                container.method_5447(leftIndex, right);
                container.method_5447(rightIndex, class_1799.field_8037);
                changed = true;
                continue;
            }

            // Swaps only when left is not smeltable and right is. With a row of 0, 5, 6, this
            // shifts a smeltable stack one step toward slot 0 per call.
            if (smeltable.test(left) || !smeltable.test(right)) {
                continue;
            }

            container.method_5447(leftIndex, right);
            container.method_5447(rightIndex, left);
            changed = true;
        }

        return changed;
    }
}
