/*
 * Block item for the melon. When the player is sneaking, it skips placing the block and equips one
 * melon in the head slot instead. The head item that was there before goes into the hand if the
 * held stack is now empty. Otherwise it goes into the inventory, or is dropped if that fails.
 * Without sneaking, both use handlers fall back to normal block-item behavior.
 */
package cn.ixvemex.generated.moda119c52d;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2248;

/** Sneak-using the melon wears a single one on the head, handing back
 * whatever was worn there before. */
public class DreamMelonItem extends class_1747 {

    public DreamMelonItem(class_2248 block, class_1792.class_1793 settings) {
        super(block, settings);
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 entity) {
        return 48;
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1657 player = context.method_8036();
        if (player != null && player.method_5715()) {
            // Returning pass places no block, which leaves the sneaking use to method_7836.
            return class_1269.field_5811;
        }
        return super.method_7884(context);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        if (user.method_5715()) {
            class_1799 held = user.method_5998(hand);
            // Both stacks are read before anything changes, so currentHelmet still holds the old
            // head item after the melon is equipped.
            class_1799 currentHelmet = user.method_6118(class_1304.field_6169);

            // Only a single melon goes on the head.
            class_1799 toEquip = held.method_7972();
            toEquip.method_7939(1);
            user.method_5673(class_1304.field_6169, toEquip);

            if (!user.method_31549().field_7477) {
                // Creative players keep their full stack. Example: holding 5 melons while wearing
                // a helmet equips 1 melon, leaves 4 in hand and sends the helmet to the inventory.
                // Holding 1 empties the hand, and the helmet takes its place.
                held.method_7934(1);
            }
            if (!currentHelmet.method_7960()) {
                if (held.method_7960()) {
                    user.method_6122(hand, currentHelmet);
                } else if (!user.method_31548().method_7394(currentHelmet)) {
                    // The inventory could not take the old head item, so it is dropped into the
                    // world.
                    user.method_7328(currentHelmet, false);
                }
            }
            // The hand is read again because it may now hold the old head item instead of the
            // melon stack.
            return class_1271.method_29237(user.method_5998(hand), world.field_9236);
        }
        return super.method_7836(world, user, hand);
    }
}
