/*
 * A usable item that, on the side where world.method_8608() is false, applies five timed status
 * effects to the user and then takes one from the stack in the hand used. On the other side
 * nothing changes, but both sides return field_5812. Durations are in ticks: 600 for the first
 * effect and 1200 for the other four.
 */
package cn.ixvemex.generated.ultimatedifficulty300.item;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

public class AbyssElixirItem extends class_1792 {
    public AbyssElixirItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (!world.method_8608()) {
            user.method_6092(new class_1293(class_1294.field_5924, 600, 1));
            user.method_6092(new class_1293(class_1294.field_5907, 1200, 0));
            user.method_6092(new class_1293(class_1294.field_5910, 1200, 1));
            user.method_6092(new class_1293(class_1294.field_5918, 1200, 0));
            user.method_6092(new class_1293(class_1294.field_5904, 1200, 0));
            // The stack shrinks only after all five effects are added, so one use costs one item.
            // A stack of one ends up empty.
            stack.method_7934(1);
        }
        return class_1269.field_5812;
    }
}
