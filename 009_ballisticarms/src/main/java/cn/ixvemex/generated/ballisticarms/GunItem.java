/*
 * Gives guns their firing, reload and tooltip behavior, with per-item damage, cooldown and
 * explosion settings. A shot starts in one of two ways: the attack hooks call fire directly, or a
 * normal use starts a long item use and method_7840 calls fire when that use ends. fire checks the
 * item cooldown, then the ammo. On the server world it takes one ammo item, casts a ray from the
 * eyes, and then either explodes at the hit point or damages the first living entity in the path.
 * It then wears the stack and plays a sound. The shot cooldown is set on both sides and is what
 * blocks repeat fire.
 */
package cn.ixvemex.generated.ballisticarms;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3966;

public class GunItem extends class_1792 {
    private final float damage;
    private final int cooldown;
    /**
     * Read only when explosive is true.
     */
    private final float explosionRadius;
    private final boolean explosive;

    public GunItem(class_1792.class_1793 settings, float damage, int cooldown, float explosionRadius, boolean explosive) {
        super(settings);
        this.damage = damage;
        this.cooldown = cooldown;
        this.explosionRadius = explosionRadius;
        this.explosive = explosive;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // Sneak-use acts as a reload: short cooldown (unless one still runs) plus a status message.
        if (player.method_5715()) {
            // The check keeps an ongoing longer cooldown from being cut to 12 ticks.
            if (!player.method_7357().method_7904(this)) player.method_7357().method_7906(stack.method_7909(), 12);
            player.method_7353(class_2561.method_43471("message.ballistic_arms.reload"), true);
            return class_1271.method_29237(stack, world.method_8608());
        }
        // While a cooldown runs, use is refused, so no use starts and method_7840 cannot fire.
        if (player.method_7357().method_7904(this)) {
            return class_1271.method_22431(stack);
        }
        // Starting the use is what later leads to method_7840 and a shot.
        player.method_6019(hand);
        return class_1271.method_22428(stack);
    }

    @Override
    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8953;
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        // A use length of 72000 means the use does not run out on its own in practice, so the shot
        // comes when the use is stopped.
        return 72000;
    }

    @Override
    public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        // Only players fire, and the null check guards fire, which needs the hand.
        if (user instanceof class_1657 player && player.method_6058() != null) {
            fire(world, player, player.method_6058());
        }
    }

    public void fire(class_1937 world, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (player.method_7357().method_7904(stack.method_7909())) {
            return;
        }
        // Players for whom method_7337 is true skip the ammo check; the 10-tick cooldown limits
        // how often the no-ammo message repeats.
        if (!player.method_7337() && !hasAmmo(player)) {
            player.method_7353(class_2561.method_43471("message.ballistic_arms.no_ammo"), true);
            player.method_7357().method_7906(stack.method_7909(), 10);
            return;
        }
        // Ammo use, hits, wear and sound happen only when field_9236 is false; the client side
        // still reaches the cooldown below.
        if (!world.field_9236) {
            if (!player.method_7337()) consumeAmmo(player);
            class_243 eye = player.method_5836(1.0F);
            class_243 look = player.method_5828(1.0F);
            // Ray length is 60 blocks for explosive guns and 120 otherwise, cut short by the first
            // block on the way. The same length also sets the search box.
            class_243 end = world.method_17742(new class_3959(eye, eye.method_1019(look.method_1021(explosive ? 60.0D : 120.0D)), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player)).method_17784();
            // The search box is the player's box stretched along the look vector and grown by 1.
            // Only living entities other than the shooter that are still alive match. The distance
            // limit is squared eye-to-end distance, so with a wall 30 blocks away an entity beyond
            // it (limit 900) is not hit.
            class_3966 hit = class_1675.method_18075(player, eye, end, player.method_5829().method_18804(look.method_1021(explosive ? 60.0D : 120.0D)).method_1014(1.0D), entity -> entity instanceof class_1309 && entity != player && entity.method_5805(), eye.method_1025(end));
            if (explosive) {
                // With no entity hit, the blast lands where the ray ended, either on the first
                // block or 60 blocks out in the air.
                class_243 pos = hit == null ? world.method_17742(new class_3959(eye, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player)).method_17784() : hit.method_17784();
                world.method_8437(player, pos.field_1352, pos.field_1351, pos.field_1350, explosionRadius, class_1937.class_7867.field_40890);
            } else if (hit != null && hit.method_17782() instanceof class_1309 living) {
                // Only the first living entity takes damage, from a source tied to the shooter.
                living.method_5643(world.method_48963().method_48802(player), damage);
            }
            // Wear goes to the main-hand slot when the active hand is field_5808 and to the
            // offhand slot otherwise.
            stack.method_7970(1, player, player.method_6058() == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
            // Pitch is 0.7 for explosive guns and 1.5 for the rest.
            world.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15152, class_3419.field_15248, 0.35F, explosive ? 0.7F : 1.5F);
        }
        // For example, an AK47 shot blocks the next shot for 18 ticks.
        player.method_7357().method_7906(stack.method_7909(), cooldown);
    }

    private static boolean hasAmmo(class_1657 player) {
        // True if any inventory stack matches AMMO, whatever its count.
        return player.method_31548().method_55753(stack -> stack.method_31574(GeneratedMod.AMMO));
    }

    private static void consumeAmmo(class_1657 player) {
        // Scans slots in index order and takes one item from the first AMMO stack, so each shot
        // uses exactly one.
        for (int i = 0, size = player.method_31548().method_5439(); i < size; i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(GeneratedMod.AMMO)) {
                stack.method_7934(1);
                return;
            }
        }
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        tooltip.add(class_2561.method_43471("tooltip.ballistic_arms.controls"));
        // Damage and cooldown fill the stats line; the radius line appears only for explosive
        // guns.
        tooltip.add(class_2561.method_43469("tooltip.ballistic_arms.stats", damage, cooldown));
        if (explosive) {
            tooltip.add(class_2561.method_43469("tooltip.ballistic_arms.explosive", explosionRadius));
        }
    }
}
