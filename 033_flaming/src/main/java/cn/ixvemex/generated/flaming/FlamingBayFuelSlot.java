/*
 * Fuel slot for the triple furnace menu that narrows the base fuel checks. A campfire may enter
 * only slot 1, only while that slot is empty, and only one at a time. While slot 1 holds a
 * campfire, the other bay slots refuse new fuel; all other cases fall through to the base class.
 */
package cn.ixvemex.generated.flaming;

import net.minecraft.class_1263;
import net.minecraft.class_1717;
import net.minecraft.class_1720;
import net.minecraft.class_1799;

/**
 * 三熔炉的燃料槽：篝火只允许放入空着的后备煤位 (slot 1)，且一次只放 1 个；
 * 后备煤位被篝火占用时，其它燃料槽不再接收燃料。
 */
public class FlamingBayFuelSlot extends class_1717 {
    /**
     * The container slot index, kept so the rules can tell the reserve slot 1 apart from the other
     * bays.
     */
    private final int bayIndex;

    public FlamingBayFuelSlot(class_1720 menu, class_1263 container, int slot, int x, int y) {
        super(menu, container, slot, x, y);
        this.bayIndex = slot;
    }

    @Override
    public boolean method_7680(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        if (FuelBays.isCampfire(stack)) {
            // 篝火只能放进空的后备煤位
            return this.bayIndex == 1 && this.method_7677().method_7960();
        }
        // 后备煤被篝火占用时，新的普通燃料不进前/中煤
        if (this.bayIndex != 1
                && FuelBays.isCampfire(this.field_7871.method_5438(1))) {
            return false;
        }
        return super.method_7680(stack);
    }

    @Override
    public int method_7676(class_1799 stack) {
        if (FuelBays.isCampfire(stack)) {
            return 1;
        }
        return super.method_7676(stack);
    }
}
