/*
 * Item class for the mod's weapon: it fixes attribute modifiers at construction, has a hit hook
 * that shortens both cooldowns, and has triggerSlash, which the attack callback in GeneratedMod
 * calls to fire a wave when ready.
 */
package cn.ixvemex.generated.izanamionehit;

import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_5134;
import net.minecraft.class_9274;
import net.minecraft.class_9285;

public final class IzanamiItem extends class_1792 {
    private static final int SLASH_COOLDOWN = 600;

    public IzanamiItem(class_1792.class_1793 settings) {
        super(settings.method_57348(createAttributes()));
    }

    /**
     * Adds 89 and -2.4 as modifiers with operation class_1322.class_1323.field_6328 to the two
     * attributes, both in slot class_9274.field_49217.
     */
    private static class_9285 createAttributes() {
        class_9285.class_9286 builder = class_9285.method_57480();
        builder.method_57487(
            class_5134.field_23721,
            new class_1322(
                class_2960.method_60655(GeneratedMod.MOD_ID, "izanami_damage"),
                89.0,
                class_1322.class_1323.field_6328
            ),
            class_9274.field_49217
        );
        builder.method_57487(
            class_5134.field_23723,
            new class_1322(
                class_2960.method_60655(GeneratedMod.MOD_ID, "izanami_speed"),
                -2.4,
                class_1322.class_1323.field_6328
            ),
            class_9274.field_49217
        );
        return builder.method_57486();
    }

    @Override
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        // Each hit by a player takes 100 ticks (5 seconds) off both cooldowns; other attackers
        // change nothing.
        if (attacker instanceof class_1657 player) GeneratedMod.reduceCooldowns(player, 100);
        return true;
    }

    public static void triggerSlash(class_1937 world, class_1657 user) {
        // The readiness check comes first, and startSlashCooldown runs after launching, so attacks
        // during the cooldown return here early.
        if (!GeneratedMod.isSlashReady(user)) return;
        GeneratedMod.launchSlash(world, user);
        GeneratedMod.startSlashCooldown(user);
        // Sets the visible item cooldown at once; tickServer then keeps overwriting it from the
        // map.
        user.method_7357().method_7906(GeneratedMod.IZANAMI, SLASH_COOLDOWN);
        GeneratedMod.playSlashSound(world, user);
    }
}
