/*
 * Converts a skill's animation keyframes into server tick lengths and back. The windup scales down
 * the start section, the active section keeps its length, and the recovery is clamped, with phase
 * two running faster. duration gives the total number of ticks, and visualTime maps elapsed ticks
 * onto animation time, capped at END.
 */
package cn.ixvemex.generated.bboss9;

/** Skill timing: windup, active and recovery lengths, and their mapping onto animation time. */
public final class CombatTimeline {
    /**
     * Indexed by skill 1 to 15, with slot 0 unused; any skill outside 1 to 15 gives 0, or the
     * input unchanged in visualTime.
     */
    private static final int[] START = {
            0, 60, 40, 50, 50, 60, 50, 45, 65, 110, 60, 65, 55, 55, 45, 90
    };
    private static final int[] LAST = {
            0, 114, 136, 170, 110, 145, 148, 153, 135, 110, 135, 135, 155, 175, 120, 170
    };
    private static final int[] END = {
            0, 130, 150, 180, 125, 160, 170, 160, 160, 180, 170, 170, 180, 190, 180, 210
    };

    private CombatTimeline() {
    }

    public static int windup(final int skill, final int phase) {
        if (skill <= 0 || skill >= START.length) return 0;
        final float multiplier = phase == 2 ? 0.60F : 0.70F;
        // For skill 1 this is 60 × 0.7 = 42 in phase one and 36 in phase two; it never drops below
        // 22.
        return Math.max(22, Math.round(START[skill] * multiplier));
    }

    public static int duration(final int skill, final int phase) {
        if (skill <= 0 || skill >= START.length) return 0;
        return windup(skill, phase) + LAST[skill] - START[skill] + recovery(skill, phase);
    }

    private static int recovery(final int skill, final int phase) {
        // Half the animation's tail, rounded up, kept between 5 and 16, or 12 in phase two; skill
        // 1 gives (130 − 114 + 1) / 2 = 8.
        return Math.max(5, Math.min(phase == 2 ? 12 : 16, (END[skill] - LAST[skill] + 1) / 2));
    }

    /**
     * For skill 1 in phase one, elapsed 21 maps to 30, 50 maps to 68, and 100 maps to 114 + 4 × 16
     * / 8 = 122.
     */
    public static float visualTime(final int skill, final int phase, final float elapsed) {
        if (skill <= 0 || skill >= START.length) return elapsed;
        final int suppliedWindup = windup(skill, phase);
        final int suppliedActiveEnd = suppliedWindup + LAST[skill] - START[skill];
        if (elapsed < suppliedWindup) {
            return START[skill] * Math.max(0.0F, elapsed) / suppliedWindup;
        }
        if (elapsed <= suppliedActiveEnd) {
            return START[skill] + elapsed - suppliedWindup;
        }
        final float recoveryDivisor = recovery(skill, phase);
        final float recoveryProgress = (elapsed - suppliedActiveEnd) * (END[skill] - LAST[skill]) / recoveryDivisor;
        return Math.min(END[skill], LAST[skill] + recoveryProgress);
    }

    public static int visualDuration(final int skill) {
        return skill <= 0 || skill >= END.length ? 0 : END[skill];
    }
}
