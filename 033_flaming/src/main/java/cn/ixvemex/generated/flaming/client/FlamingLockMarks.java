package cn.ixvemex.generated.flaming.client;

import cn.ixvemex.generated.flaming.FuelBays;

import net.minecraft.class_1263;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_332;

/**
 * Barrier icons drawn over locked fuel bay slots on the client.
 */
public final class FlamingLockMarks {
    private FlamingLockMarks() {}

    /**
     * A fresh stack on every call, so the caller can never mutate a shared icon instance.
     */
    private static class_1799 barrier() {
        return new class_1799(class_1802.field_8077);
    }

    /** The barrier icon at ({@code slotX}, {@code slotY}), absolute screen coordinates. */
    public static void drawBarrier(class_332 graphics, int slotX, int slotY) {
        graphics.method_51427(barrier(), slotX, slotY);
    }

    /**
     * Draws a barrier over each enabled, empty bay slot in the index range
     * {@code firstBaySlot}..{@code lastBaySlot} while the bay is locked.
     * Slot coordinates are offset by {@code left} and {@code top}.
     */
    public static void drawLockBarriers(class_332 graphics, class_1703 menu,
            int left, int top, class_1263 bay, int firstBaySlot, int lastBaySlot) {
        // Any failure skips the icons for this frame instead of breaking the screen render.
        try {
            if (graphics == null || menu == null || bay == null) {
                return;
            }
            // the bay counts as locked while slot 1 holds a campfire
            if (bay.method_5439() <= 1 || !FuelBays.isCampfire(bay.method_5438(1))) {
                return;
            }
            for (class_1735 slot : menu.field_7761) {
                // Menus also hold player inventory slots; only slots backed by this bay instance
                // are marked, compared by identity.
                if (slot == null || slot.field_7871 != bay) {
                    continue;
                }
                // The index inside the bay, not the menu slot number, is what the range bounds are
                // tested against.
                int baySlot = slot.method_34266();
                if (baySlot < firstBaySlot || baySlot > lastBaySlot) {
                    continue;
                }
                // Disabled slots and slots already holding an item get no barrier.
                if (slot.method_7682() && !slot.method_7681()) {
                    drawBarrier(graphics, left + slot.field_7873, top + slot.field_7872);
                }
            }
        } catch (Throwable ignored) {
            // rendering failures just skip the barrier icons
        }
    }
}
