/*
 * For a class_3222 user, right-click calls PlateManager.tryRefill. A false result returns
 * method_22431 with the stack untouched. Otherwise method_7934(1) is called on the stack before
 * method_29237 is returned. Any other user gets method_29237 with world.method_8608() and no
 * refill attempt.
 */
package cn.ixvemex.generated.mod28daf3d7;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

/** Right-click on the server adds a cell to the plate (PlateManager.tryRefill) and uses up one plate. */
public final class BulletproofPlateItem extends class_1792 {
    public BulletproofPlateItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (!(user instanceof class_3222 player)) {
            return class_1271.method_29237(stack, world.method_8608());
        }
        if (!PlateManager.tryRefill(player)) {
            return class_1271.method_22431(stack);
        }
        stack.method_7934(1);
        return class_1271.method_29237(stack, false);
    }
}
