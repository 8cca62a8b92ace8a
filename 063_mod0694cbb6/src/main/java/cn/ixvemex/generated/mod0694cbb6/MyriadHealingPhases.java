/*
 * Tracks healing phases as bit flags, of which only HALF_HEALTH is ever set by crossedPhases. A
 * newly crossed phase yields a 300-tick duration, and restorePhases rebuilds the flags from saved
 * data.
 */
package cn.ixvemex.generated.mod0694cbb6;

public final class MyriadHealingPhases {
    /**
     * Bit 1 is set when health falls to half; bit 2 is only read when older saves are restored.
     */
    public static final int HALF_HEALTH = 1;
    public static final int LEGACY_QUARTER_HEALTH = 1 << 1;
    public static final int DURATION_TICKS = 300;
    public static final int HALF_HEAL_INTERVAL_TICKS = 10;
    public static final int PERMANENT_HEAL_INTERVAL_TICKS = 20;
    public static final int PERMANENT_EFFECT_TICKS = 100;
    public static final int PERMANENT_RESISTANCE_LEVEL = 3;
    public static final float HALF_TRIGGER_RATIO = 0.5F;
    public static final float HALF_HEAL_RATIO = 0.15F;
    public static final float PERMANENT_HEAL_RATIO = 0.03F;

    /**
     * Bits are only ever added, never cleared. Example: health 40 of 100 gives ratio 0.4, which
     * sets HALF_HEALTH.
     */
    public static int crossedPhases(float health, float maxHealth, int triggered) {
        if (!Float.isFinite(health) || !Float.isFinite(maxHealth) || maxHealth <= 0F || health <= 0F) return triggered;
        float ratio = health / maxHealth;
        if (ratio <= HALF_TRIGGER_RATIO) triggered |= HALF_HEALTH;
        return triggered;
    }

    public static int duration(int newlyCrossed) {
        return (newlyCrossed & HALF_HEALTH) != 0 ? DURATION_TICKS : 0;
    }

    public static int healInterval(int activePhases) {
        // The argument is ignored, so every phase set gets the same interval.
        return HALF_HEAL_INTERVAL_TICKS;
    }

    public static float healRatio(int activePhases) {
        // The argument is ignored, so the ratio is always 0.15.
        return HALF_HEAL_RATIO;
    }

    public static int restorePhases(int saveVersion, int savedPhases, int savedTime) {
        // Saves of version 99 become HALF_HEALTH if they hold any phase bit or a positive timer.
        if (saveVersion == 99) return savedPhases == 0 && savedTime <= 0 ? 0 : HALF_HEALTH;
        int restored = savedPhases & HALF_HEALTH;
        // Other versions keep only the half bit. A positive timer with neither bit set becomes
        // HALF_HEALTH, while a save with only bit 2 and a timer restores to 0.
        if (savedTime > 0 && restored == 0 && (savedPhases & LEGACY_QUARTER_HEALTH) == 0) restored = HALF_HEALTH;
        return restored;
    }

    public static boolean active(int remaining) { return remaining > 0; }

    private MyriadHealingPhases() {}
}
