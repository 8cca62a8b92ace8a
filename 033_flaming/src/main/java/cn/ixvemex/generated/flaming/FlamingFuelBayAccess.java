/*
 * Methods a furnace menu implements to add bay slots and to insert a stack into a slot range,
 * optionally scanning in reverse.
 */
package cn.ixvemex.generated.flaming;

import net.minecraft.class_1735;
import net.minecraft.class_1799;

/** 三熔炉容器上的燃料槽扩展（加槽、分槽入料）。 */
public interface FlamingFuelBayAccess {

    class_1735 flaming$addBaySlot(class_1735 slot);

    boolean flaming$insertIntoSlots(class_1799 stack, int firstSlot, int lastSlot, boolean reverseDirection);
}
