/*
 * Exposes the protected addSlot and moveItemStackTo of every menu through FlamingFuelBayAccess, so
 * the furnace menu mixin can cast itself to that interface and call them.
 */
package cn.ixvemex.generated.flaming.mixin;

import cn.ixvemex.generated.flaming.FlamingFuelBayAccess;

import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** {@code addSlot} / {@code moveItemStackTo} 访问器：通过接口暴露给其他 mixin 使用。 */
@Mixin(class_1703.class)
public abstract class ScreenHandlerFuelBayAccessMixin implements FlamingFuelBayAccess {

    /**
     * Returns the added slot; the caller reads its field_7874 to record the menu id.
     */
    @Override
    @Invoker("addSlot")
    public abstract class_1735 flaming$addBaySlot(class_1735 slot);

    /**
     * endIndex is exclusive, and fromEnd false fills from startIndex upward.
     */
    @Override
    @Invoker("moveItemStackTo")
    public abstract boolean flaming$insertIntoSlots(class_1799 stack, int startIndex,
                                                    int endIndex, boolean fromEnd);
}
