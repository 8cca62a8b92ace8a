/*
 * Chooses the next boss attack from 28 indexed attacks by a weighted random draw. Each available
 * attack is weighted by its configured weight relative to the strongest, by how well it fits the
 * current situation and, for combos, by whether it follows the previous attack well. The recent
 * list is ordered newest first and supplies cooldowns and repeat penalties. An optional
 * used-in-phase set makes the boss cycle through attacks before repeating.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AdaptiveTactics {
    public record Situation(double distance, double playerAboveBoss, double motion,
                            double closeHabit, double farHabit, double stillHabit,
                            int phase) {}

    private AdaptiveTactics() {}

    /**
     * Returns 1 + reaction * match, so a reaction of 0 makes the situation irrelevant. For
     * example, case 15 when near with reaction 0.5 gives 2.5.
     */
    public static double affinity(int index, Situation s, BattleConfig.Ai ai) {
        boolean near = s.distance() < ai.near();
        boolean far = s.distance() > ai.far();
        boolean above = s.playerAboveBoss() > ai.height();
        boolean below = s.playerAboveBoss() < -ai.height();
        double match = switch (index) {
            case 0 -> below ? 1.1D : 0.5D;
            case 4, 6, 11 -> far ? 1.3D : s.farHabit();
            case 5, 7 -> near ? 1.5D : s.closeHabit();
            case 12, 14 -> s.motion() > 0.10D ? 0.8D : 0.4D;
            case 15 -> near ? 3.0D : 0.05D;
            case 16 -> far ? 3.0D : 0.10D;
            case 17 -> below ? 3.2D : 0.05D;
            case 18 -> above ? 3.2D : 0.05D;
            case 19 -> s.motion() > 0.12D ? 2.7D : 0.15D;
            case 20 -> s.stillHabit() > 0.5D ? 2.5D : 0.15D;
            case 21 -> below ? 3.6D : far ? 1.6D : 0.15D;
            case 22 -> near ? 2.8D : s.stillHabit() > 0.5D ? 1.8D : 0.3D;
            case 23 -> above || below ? 2.0D : s.motion() > 0.12D ? 1.6D : 0.5D;
            case 24 -> far ? 2.5D : s.motion() > 0.15D ? 1.8D : 0.4D;
            case 25 -> near ? 0.5D : 2.0D;
            case 26 -> s.stillHabit() > 0.35D ? 2.2D : 1.2D;
            case 27 -> near ? 2.4D : 0.7D;
            default -> 0.5D;
        };
        return 1D + ai.reaction() * match;
    }

    public static int chooseCombo(BattleConfig cfg, Situation s, List<Integer> recent, double roll) {
        // A fresh set is passed here, so these overloads keep no variety memory between calls.
        return choose(cfg, s, recent, new HashSet<>(), true, roll);
    }

    public static int choose(BattleConfig cfg, Situation s, List<Integer> recent, double roll) {
        return choose(cfg, s, recent, new HashSet<>(), false, roll);
    }

    /**
     * Gives a 2.6× bonus when next is in the follow-up list for previous. A previous of -1 uses
     * the default list.
     */
    public static double comboAffinity(int previous, int next) {
        int[] good = switch (previous) {
            case 1, 3, 7, 8, 10, 12, 13, 20, 22, 25, 26 -> new int[]{2, 4, 6, 11, 16, 17, 18, 19, 21};
            case 2, 4, 5, 6, 9, 11, 16, 17, 18, 19, 21, 24 -> new int[]{0, 1, 7, 8, 10, 12, 13, 14, 15, 20, 22, 23, 25, 26, 27};
            default -> new int[]{0, 2, 5, 6, 9, 14, 15, 23, 24, 25, 26};
        };
        for (int candidate : good) if (candidate == next) return 2.6D;
        return 1D;
    }

    public static int choose(BattleConfig cfg, Situation s, List<Integer> recent,
                             Set<Integer> usedInPhase, boolean combo, double roll) {
        boolean unusedAvailable = false;
        for (int i = 0; i < 28; i++) {
            if (available(cfg, s, i) && !usedInPhase.contains(i)) {
                unusedAvailable = true;
            }
        }
        // Once every available attack has been used, the caller's set is cleared and a new cycle
        // begins.
        if (!unusedAvailable) usedInPhase.clear();

        boolean eligibleUnusedExists = false;
        // Pass 0 skips used attacks only if variety cycling is on and some unused attack is also
        // off cooldown.
        if (cfg.combat.varietyCycle()) {
            for (int i = 0; i < 28; i++) {
                if (available(cfg, s, i) && !usedInPhase.contains(i) && ready(cfg, recent, i)) {
                    eligibleUnusedExists = true;
                }
            }
        }

        double[] weight = new double[28];
        double total = 0D;
        // Starting at 1 means configured weights of 1 or less are not scaled up.
        double strongest = 1D;
        for (int i = 0; i < weight.length; i++) if (available(cfg, s, i)) {
            strongest = Math.max(strongest, cfg.attack(i).weight());
        }
        int previous = recent.isEmpty() ? -1 : recent.get(0);
        // Pass 0 considers only ready attacks. If nothing qualifies, pass 1 takes every available
        // attack but scales each by its recency, so the newest gets 0.05 and the third newest
        // 0.15.
        for (int pass = 0; pass < 2 && total == 0D; pass++) {
            for (int i = 0; i < weight.length; i++) {
                if (!available(cfg, s, i)) continue;
                if (pass == 0 && !(ready(cfg, recent, i) && (!eligibleUnusedExists || !usedInPhase.contains(i)))) continue;
                BattleConfig.Attack attack = cfg.attack(i);
                int repeatIndex = recent.indexOf(i);
                double repeat = repeatIndex < 0 ? 1D : 0.05D * (repeatIndex + 1);
                double value = (attack.weight() / strongest) * affinity(i, s, cfg.ai)
                    * (combo ? comboAffinity(previous, i) : 1D);
                weight[i] = pass == 1 ? value * repeat : value;
                total += weight[i];
            }
        }
        if (total == 0D) return -1;

        // Clamping the roll below 1 keeps pick under total. For example, weights [2, 0, 1] with
        // roll 0.8 give pick 2.4, which falls to 0.4 after index 0 and below zero at index 2.
        double pick = Math.max(0D, Math.min(Math.nextDown(1D), roll)) * total;
        for (int i = 0; i < weight.length; i++) {
            pick -= weight[i];
            if (pick < 0D) return i;
        }
        // If rounding leaves pick non-negative after the loop, the last attack with positive
        // weight is chosen.
        for (int i = weight.length - 1; i >= 0; i--) {
            if (weight[i] > 0D) return i;
        }
        return -1;
    }

    private static boolean available(BattleConfig cfg, Situation s, int index) {
        BattleConfig.Attack attack = cfg.attack(index);
        return attack.enabled() && attack.weight() > 0D && s.phase() >= attack.minPhase();
    }

    /**
     * An attack's position in recent is how many picks ago it was used. It is ready only at
     * max(cooldown, repeatWindow) or later, so cooldown 2 blocks position 1 but allows position 2.
     */
    private static boolean ready(BattleConfig cfg, List<Integer> recent, int index) {
        int age = recent.indexOf(index);
        return age < 0 || age >= Math.max(cfg.attack(index).cooldown(), cfg.ai.repeatWindow());
    }
}
