/*
 * Decides where barrage openings fall and classifies attack ids. Ring gaps are widened by the
 * encounter's gap scale and swept by its gap sweep per wave, both read from BattleConfig.current.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

final class BarrageCoverage {
    private BarrageCoverage() {}

    static double gapWidth(double configured) {
        return configured * BattleConfig.current.encounter.gapScale();
    }

    static double gapCenter(double initial, int wave) {
        return initial + Math.toRadians(BattleConfig.current.encounter.gapSweep()) * wave;
    }

    static boolean gap(double angle, double initial, int wave, double width) {
        return BattlePatterns.inGap(angle, gapCenter(initial, wave), gapWidth(width));
    }

    static int openLane(int count, int wave) {
        // Open lane cycles around the centre every four waves.
        int offset = switch (Math.floorMod(wave, 4)) {
            case 0 -> -2;
            case 1 -> 1;
            case 2 -> 2;
            default -> -1;
        };
        // Clamping keeps the lane in range, so with count 1 the result is always 0, and with count
        // 5 at wave 0 it is 2 - 2 = 0.
        return Math.max(0, Math.min(count - 1, count / 2 + offset));
    }

    static boolean guided(int attack, int lane) {
        boolean family = switch (attack) {
            case 0, 2, 9, 12, 15, 16, 17, 18, 19, 21, 23 -> true;
            default -> false;
        };
        // Only every third lane of a listed attack is guided, and floorMod keeps negative lanes on
        // the same cycle.
        return family && Math.floorMod(lane, 3) == 0;
    }

    static boolean radial(int attack) {
        return attack == 1 || attack == 3 || attack == 7 || attack == 8 || attack == 10 || attack == 13;
    }

    static double echoAngle(int attack, int echo, int copies, int count) {
        if (!radial(attack) || copies < 3 || count < 2) return 0;
        // Echoes 0, 1 and 2 shift by -1, 0 and +1 times 0.28 of the spacing, so with count 10 each
        // step is about 0.176 radians.
        return (Math.floorMod(echo, 3) - 1) * Math.PI * 2 / count * 0.28;
    }
}
