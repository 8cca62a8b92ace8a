/*
 * Extends class_1735, passing the container, index and x, y to it unchanged. The three overridden
 * checks, method_7682, method_7680 and method_7674, each return false for any argument.
 */
package cn.ixvemex.generated.flaming;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1735;
import net.minecraft.class_1799;

/**
 * 三炉的原结果槽：隐藏、不收也不给物品（产物进储物槽）。
 */
public final class FlamingInactiveSlot extends class_1735 {
    public FlamingInactiveSlot(class_1263 container, int slot, int x, int y) {
        super(container, slot, x, y);
    }

    @Override
    public boolean method_7682() {
        return false;
    }

    @Override
    public boolean method_7680(class_1799 stack) {
        return false;
    }

    @Override
    public boolean method_7674(class_1657 player) {
        return false;
    }
}
