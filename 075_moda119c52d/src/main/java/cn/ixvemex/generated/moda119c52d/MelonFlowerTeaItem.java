/*
 * Item whose use lasts 32 ticks with the drink animation. Its drinking and eating sounds are the
 * same sound event.
 */
package cn.ixvemex.generated.moda119c52d;

import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1839;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

/** Food item that is drunk rather than eaten, using the same sound for
 * drinking and eating. */
public class MelonFlowerTeaItem extends class_1792 {

    /**
     * 32 ticks is 1.6 seconds of use at 20 ticks per second.
     */
    private static final int DRINK_DURATION = 32;

    public MelonFlowerTeaItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 entity) {
        return DRINK_DURATION;
    }

    @Override
    public class_1839 method_7853(class_1799 stack) {
        // This use action picks the drinking animation for the item.
        return class_1839.field_8946;
    }

    @Override
    public class_3414 method_21831() {
        // Both sound methods return this event, so the player hears the same sound whichever one
        // the base class plays.
        return class_3417.field_20613;
    }

    @Override
    public class_3414 method_21830() {
        return class_3417.field_20613;
    }
}
