/*
 * Food item that first runs the normal eating result, then gives the player a status effect at
 * amplifier 1 for 45 seconds. The tooltip shows the same effect and duration.
 */
package cn.ixvemex.generated.moda119c52d;

import java.util.List;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

public class MelonFlowerPieItem extends class_1792 {

    /**
     * 900 ticks, or 45 seconds. It is shared with the tooltip, so changing it updates both.
     */
    private static final int DURATION_TICKS = 45 * 20;

    public MelonFlowerPieItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        class_1799 result = super.method_7861(stack, world, user);
        // The effect is given only on the server and only when the user is a player.
        if (!world.field_9236 && user instanceof class_1657 player) {
            // Amplifier 1 is level II. The effect is not ambient, shows no particles and shows its
            // icon.
            player.method_6092(new class_1293(class_1294.field_5910, DURATION_TICKS, 1, false, false, true));
        }
        return result;
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // These arguments must match the effect given in method_7861, or the tooltip will not
        // describe it correctly.
        FoodEffectTooltip.addEffect(tooltip, class_1294.field_5910, DURATION_TICKS, 1);
        super.method_7851(stack, context, tooltip, type);
    }
}
