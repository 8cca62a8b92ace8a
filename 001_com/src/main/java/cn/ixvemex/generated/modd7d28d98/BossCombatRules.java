/*
 * Holds fixed timing, range and damage tables for boss attacks, looked up by animation name and
 * species number. crossesHit marks the single tick span that first reaches an attack's hit frame.
 */
package cn.ixvemex.generated.modd7d28d98;

public final class BossCombatRules {
    public static final int ATTACK_HIT = 24;
    public static final int SPECIAL_HIT = 42;
    public static final int ATTACK_LENGTH = 48;
    public static final int SPECIAL_LENGTH = 72;
    public static final int DEATH_LENGTH = 80;

    private BossCombatRules() {
    }

    public static boolean isAttack(String animation) {
        return "attack".equals(animation) || "special".equals(animation);
    }

    public static int hitTick(String animation) {
        return "special".equals(animation) ? SPECIAL_HIT : ATTACK_HIT;
    }

    /**
     * Any name other than death or special, including null, gets the 48-tick attack length.
     */
    public static int duration(String animation) {
        if ("death".equals(animation)) return DEATH_LENGTH;
        return "special".equals(animation) ? SPECIAL_LENGTH : ATTACK_LENGTH;
    }

    /**
     * For attack, ticks 23→24 or 20→30 fire, while 24→25 does not, so the hit lands once even if
     * ticks are skipped.
     */
    public static boolean crossesHit(String animation, long previous, long current) {
        return isAttack(animation)
            && previous < hitTick(animation)
            && current >= hitTick(animation);
    }

    /**
     * Any species other than 0 or 1 uses the default row.
     */
    public static double range(int species, boolean special) {
        return switch (species) {
            case 0 -> special ? 18.0 : 13.0;
            case 1 -> special ? 19.0 : 11.0;
            default -> special ? 18.0 : 11.0;
        };
    }

    public static float damage(int species, boolean special, boolean enraged) {
        float base = switch (species) {
            case 0 -> special ? 16.0F : 10.0F;
            case 1 -> special ? 18.0F : 12.0F;
            default -> special ? 20.0F : 14.0F;
        };
        // For example, species 1 special is 18, and enraged it becomes 21.6.
        return base * (enraged ? 1.20F : 1.0F);
    }

    public static boolean insideHorizontal(double dx, double dz, double radius) {
        // Comparing squared values avoids a square root, and height is ignored.
        return dx * dx + dz * dz <= radius * radius;
    }
}
