/*
 * Strengthens each class_1528 entity when it loads on the server and gives it a periodic damage
 * aura. enhance() raises the base max health to 500, adds attack and speed modifiers, and sets an
 * always-visible colored name. It also tags the entity the first time, so the full heal happens
 * only once. The world-tick handler, throttled by AURA_TIMER to an 80-tick interval, deals 10
 * damage and a knockback to each living player within 4 blocks of a living wither.
 */
package cn.ixvemex.generated.ultimatedifficulty300.boss;

import cn.ixvemex.generated.ultimatedifficulty300.AbyssTrialMod;
import cn.ixvemex.generated.ultimatedifficulty300.util.AttributeUtil;
import cn.ixvemex.generated.ultimatedifficulty300.util.WorldTick;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1322;
import net.minecraft.class_1528;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;

public final class WitherOverlord {
    public static final double HEALTH = 500.0D;
    public static final double ATTACK_BONUS = 1.1D;
    public static final double SPEED_BONUS = 0.4D;
    public static final float RESISTANCE_MULTIPLIER = 0.8F;
    public static final float SKULL_DAMAGE_MULTIPLIER = 1.8F;
    public static final float WITHER_DURATION_MULTIPLIER = 2.2F;

    /**
     * The fixed modifier ids keep the attack and speed modifiers identifiable each time enhance()
     * runs.
     */
    private static final class_2960 ATTACK_MODIFIER = AbyssTrialMod.id("abyss_wither_attack");
    private static final class_2960 SPEED_MODIFIER = AbyssTrialMod.id("abyss_wither_speed");
    /**
     * A scoreboard tag stored on the entity, so the record of the first heal survives saving and
     * reloading.
     */
    private static final String TAG = "abyss_wither_overlord";

    private static final int AURA_INTERVAL = 80;
    private static final double AURA_RANGE = 4.0D;
    private static final float AURA_DAMAGE = 10.0F;
    private static final WorldTick AURA_TIMER = new WorldTick();

    private WitherOverlord() {
    }

    public static void register() {
        // ENTITY_LOAD fires for new spawns and for withers loaded from saved chunks, so enhance()
        // runs on every load and has to tolerate being repeated.
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (entity instanceof class_1528 wither) {
                enhance(wither);
            }
        });
        ServerTickEvents.END_WORLD_TICK.register(WitherOverlord::tick);
    }

    private static void enhance(class_1528 wither) {
        AttributeUtil.setBase(wither, class_5134.field_23716, HEALTH);
        // The attack and speed modifiers use different operations (field_6330 and field_6331), so
        // 1.1 and 0.4 are not on the same scale.
        AttributeUtil.addModifier(wither, class_5134.field_23721, ATTACK_MODIFIER,
            ATTACK_BONUS, class_1322.class_1323.field_6330);
        AttributeUtil.addModifier(wither, class_5134.field_23719, SPEED_MODIFIER,
            SPEED_BONUS, class_1322.class_1323.field_6331);

        wither.method_5665(class_2561.method_43470("Extreme Wither").method_27692(class_124.field_1064));
        wither.method_5880(true);
        // Fill health only on the first enhancement, so reloads don't heal the boss
        if (!wither.method_5752().contains(TAG)) {
            wither.method_5780(TAG);
            // Max health is read after setBase, so the first fill uses the raised maximum.
            wither.method_6033(wither.method_6063());
        }
    }

    private static void tick(class_3218 world) {
        if (!AURA_TIMER.every(world, AURA_INTERVAL)) {
            return;
        }

        // Each firing scans every loaded entity in the world, so the cost grows with the total
        // entity count rather than the number of withers.
        for (class_1297 entity : world.method_27909()) {
            if (entity instanceof class_1528 wither && wither.method_5805()) {
                // The squared comparison turns AURA_RANGE 4.0 into 16.0. A player 3 blocks away
                // (9.0) is hit; one 5 blocks away (25.0) is not.
                for (class_3222 player : world.method_18766(p -> p.method_5805()
                    && p.method_5858(wither) <= AURA_RANGE * AURA_RANGE)) {
                    player.method_64397(
                        world,
                        world.method_48963().method_48815(wither, wither),
                        AURA_DAMAGE
                    );
                    // The strength is 1.2, and the direction arguments are the x and z offsets
                    // from the player to the wither.
                    player.method_6005(
                        1.2D,
                        wither.method_23317() - player.method_23317(),
                        wither.method_23321() - player.method_23321()
                    );
                }
            }
        }
    }
}
