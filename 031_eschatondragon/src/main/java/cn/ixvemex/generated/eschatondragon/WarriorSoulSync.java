/*
 * Keeps a client-side copy of the warrior soul state and turns each incoming snapshot into
 * cooldown-wheel reports. apply stores the flags and cooldown values as given, but converts the
 * last stand, doom and duel durations into absolute game-time deadlines. The remaining-time
 * getters subtract the current game time from those deadlines, so the values count down without
 * further updates. Logging out calls reset, which restores the defaults and clears the three wheel
 * entries.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

@EventBusSubscriber(modid = "eschaton_dragon", value = Dist.CLIENT)
public final class WarriorSoulSync {
    private static volatile boolean active;

    /**
     * Defaults to true, and reset restores true, so a fresh session starts in attack form.
     */
    private static volatile boolean attackForm = true;

    private static volatile int cooldownRemaining;

    private static volatile int cooldownTotal;

    private static volatile boolean cooldown;

    /**
     * Absolute game tick at which last stand ends; 0 means no timer is running.
     */
    private static volatile long lastStandUntil;

    private static volatile long doomUntil;

    private static volatile long duelUntil;

    private WarriorSoulSync() {
    }

    static void apply(
            boolean isActive,
            boolean isAttackForm,
            int remaining,
            int total,
            boolean onCooldown,
            int lastStand,
            int doom,
            int duel,
            int duelCooldown) {
        active = isActive;
        attackForm = isAttackForm;
        cooldownRemaining = remaining;
        cooldownTotal = total;
        cooldown = onCooldown;
        // Durations arrive as relative ticks and are stored as deadlines: with now=1000 and
        // lastStand=60 the deadline is 1060, and at tick 1030 lastStandRemaining returns 30.
        long now = gameTime();
        lastStandUntil = lastStand > 0 ? now + lastStand : 0L;
        doomUntil = doom > 0 ? now + doom : 0L;
        duelUntil = duel > 0 ? now + duel : 0L;
        // Shadow and last stand share one cooldown, and it is reported as 0 unless the soul is
        // active and on cooldown.
        EschatonCooldowns.report(
                "eschaton_dragon.wheel.spell.warrior_shadow", isActive && onCooldown ? remaining : 0, total);
        EschatonCooldowns.report(
                "eschaton_dragon.wheel.spell.warrior_last_stand", isActive && onCooldown ? remaining : 0, total);
        // Duel has its own cooldown, reported against a fixed total of 1200 ticks.
        EschatonCooldowns.report("eschaton_dragon.wheel.spell.warrior_duel", isActive ? duelCooldown : 0, 1200);
    }

    static void reset() {
        active = false;
        attackForm = true;
        cooldownRemaining = 0;
        cooldownTotal = 0;
        cooldown = false;
        lastStandUntil = 0L;
        doomUntil = 0L;
        duelUntil = 0L;
        EschatonCooldowns.clear("eschaton_dragon.wheel.spell.warrior_shadow");
        EschatonCooldowns.clear("eschaton_dragon.wheel.spell.warrior_last_stand");
        EschatonCooldowns.clear("eschaton_dragon.wheel.spell.warrior_duel");
    }

    private static long gameTime() {
        Minecraft minecraft = Minecraft.getInstance();
        // With no level loaded the time is 0, so a deadline set then is measured from tick 0.
        return minecraft.level == null ? 0L : minecraft.level.getGameTime();
    }

    private static int remaining(long until) {
        if (until <= 0L) {
            return 0;
        }
        // After the deadline passes the difference goes negative and is clamped to 0.
        return (int) Math.max(0L, until - gameTime());
    }

    public static boolean active() {
        return active;
    }

    public static boolean attackForm() {
        return attackForm;
    }

    public static int cooldownRemaining() {
        return cooldownRemaining;
    }

    public static int cooldownTotal() {
        return cooldownTotal;
    }

    public static boolean cooldown() {
        return cooldown;
    }

    public static int lastStandRemaining() {
        return remaining(lastStandUntil);
    }

    public static int doomRemaining() {
        return remaining(doomUntil);
    }

    public static int duelRemaining() {
        return remaining(duelUntil);
    }

    /**
     * Clearing on logout stops state from one server showing up on the next.
     */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }
}
