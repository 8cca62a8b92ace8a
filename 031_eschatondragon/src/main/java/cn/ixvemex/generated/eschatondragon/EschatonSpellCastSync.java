/*
 * Keeps the latest abyssal bubble cast state in static volatile fields so writes are visible
 * across threads. apply stores the values clamped to zero or above and pushes the cooldown
 * display, tick counts the remaining time down, and reset zeroes everything and clears that
 * display. active, secondsLeft and progress are all derived from these fields, so the countdown
 * only moves as often as tick is called.
 */
package cn.ixvemex.generated.eschatondragon;

public final class EschatonSpellCastSync {
    private static volatile int remainingTicks;
    private static volatile int totalTicks;
    private static volatile boolean cooldown;
    private static volatile int targetEntityId;

    private EschatonSpellCastSync() {
    }

    public static void apply(int remaining, int total, boolean isCooldown, int targetId) {
        remainingTicks = Math.max(0, remaining);
        totalTicks = Math.max(0, total);
        cooldown = isCooldown;
        targetEntityId = Math.max(0, targetId);

        // 同步冷却显示；非冷却状态上报剩余 0。
        EschatonCooldowns.report(
            "eschaton_dragon.wheel.spell.abyssal_bubble",
            isCooldown ? remainingTicks : 0,
            totalTicks
        );
    }

    public static void reset() {
        remainingTicks = 0;
        totalTicks = 0;
        cooldown = false;
        targetEntityId = 0;
        EschatonCooldowns.clear("eschaton_dragon.wheel.spell.abyssal_bubble");
    }

    public static void tick() {
        if (remainingTicks > 0) {
            remainingTicks--;
        }
    }

    public static boolean active() {
        // Both counts must be positive, so a total of 0 means nothing is shown even while ticks
        // remain.
        return remainingTicks > 0 && totalTicks > 0;
    }

    public static boolean cooldown() {
        return cooldown;
    }

    public static int targetEntityId() {
        return targetEntityId;
    }

    public static float secondsLeft() {
        // Uses 20 ticks per second, e.g. 30 remaining ticks give 1.5.
        return remainingTicks / 20.0F;
    }

    public static float progress() {
        if (totalTicks <= 0) {
            return 0.0F;
        }

        // Fraction elapsed, e.g. total 100 with 25 remaining gives 0.75; the clamp covers a
        // remaining count larger than the total.
        return Math.min(1.0F, Math.max(0.0F, (float) (totalTicks - remainingTicks) / totalTicks));
    }
}
