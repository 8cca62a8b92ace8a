/*
 * Input slot that accepts a non-empty stack only if a recipe of the slot's type exists for it in
 * the reachable world. The world comes from the furnace block entity when the container is one,
 * otherwise from the client world cached each tick. With no world at all, any non-empty stack is
 * allowed.
 */
package cn.ixvemex.generated.flaming;

import net.minecraft.class_1263;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2609;
import net.minecraft.class_3956;

/**
 * 输入槽：只收当前炉型可熔炼的物品。
 * 取不到世界时不做限制。
 */
public final class FlamingInputSlot extends class_1735 {
    private final class_3956<?> recipeType;

    public FlamingInputSlot(class_1263 container, int slot, int x, int y, class_3956<?> recipeType) {
        super(container, slot, x, y);
        this.recipeType = recipeType;
    }

    @Override
    public boolean method_7680(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        class_1937 level = this.resolveLevel();
        if (level == null) {
            return true;
        }
        return FlamingFurnaceLogic.isSmeltable(level, this.recipeType, stack);
    }

    private class_1937 resolveLevel() {
        if (this.field_7871 instanceof class_2609 furnace) {
            return furnace.method_10997();
        }
        return FlamingClientHooks.clientLevel();
    }
}
