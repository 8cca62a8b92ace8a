/*
 * Decides whether secondary attacks run alongside a primary attack, which ones, and when. Track
 * holds timing in ticks: age counts from the end of windup, firing is true on each interval
 * boundary within the duration, and locking is true a capped lead before each of those. choose
 * gates on config, phase and a random roll, then draws one or two extras by weight, each starting
 * one stagger later than the last.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.DoubleSupplier;

/** Bounded concurrent attack composition and legality. */
public final class ConcurrentPlan {
    private ConcurrentPlan() {}

    public record Track(
            int skill, int start, int windup, int duration,
            int interval, int copies) {
        /**
         * Example: start 10 and windup 6 put age 0 at tick 16.
         */
        public int age(int tick) {
            return tick - start - windup;
        }

        public boolean firing(int tick) {
            int age = age(tick);
            // With interval 8 and duration 30, the track fires at ages 0, 8, 16 and 24.
            return age >= 0 && age < duration && age % interval == 0;
        }

        public boolean locking(int tick, int lock) {
            // Adding the lead, capped by windup and interval−1, makes this true that many ticks
            // before each firing tick, and interval 1 gives no lead.
            int age = age(tick) + Math.min(windup, Math.min(interval - 1, lock));
            return age >= 0 && age < duration && age % interval == 0;
        }
    }

    public static boolean primaryAllowed(int skill) {
        // Allows ids 0 to 23 except 22 and any dash skill.
        return skill >= 0 && skill < 24 && skill != 22 && !BattlePatterns.dash(skill);
    }

    /** Skills that may run alongside a primary attack. */
    public static boolean secondaryAllowed(int skill) {
        return skill == 12 || (skill >= 15 && skill <= 21) || skill == 23;
    }

    public static double chance(BattleConfig cfg, int phase) {
        // The base chance grows per phase above 1 and is capped at 1: base 0.2 and bonus 0.1 give
        // 0.4 at phase 3.
        return Math.min(1, cfg.combat.concurrentChance()
                + (phase - 1) * cfg.combat.concurrentPhaseBonus());
    }

    public static List<Track> choose(
            BattleConfig cfg, int primary, AdaptiveTactics.Situation situation,
            List<Integer> recent, boolean weakened, DoubleSupplier random) {
        CombatConfig c = cfg.combat;
        int phase = situation.phase();
        // Random is only drawn when every earlier check passes, so the number of draws per call
        // depends on them.
        if (weakened || !cfg.ai.combos() || !c.concurrent() || c.concurrentMax() < 2
                || phase < c.comboMinPhase() || !primaryAllowed(primary)
                || !cfg.attack(primary).enabled() || cfg.attack(primary).count() == 0
                || random.getAsDouble() >= chance(cfg, phase)) return List.of();
        int extras = 1;
        // A second extra needs phase 3, a cap of at least 3 and a second roll.
        if (phase >= 3 && c.concurrentMax() >= 3
                && random.getAsDouble() < c.thirdChance()) extras = 2;
        List<Track> result = new ArrayList<>();
        Set<Integer> used = new HashSet<>();
        used.add(primary);
        for (int index = 0; index < extras; index++) {
            // Extra 0 starts one stagger into the primary and extra 1 starts two.
            int start = c.stagger() * (index + 1);
            // A candidate needs enough of the primary left to fit its windup, one interval and 12
            // ticks.
            int remaining = cfg.attack(primary).duration() - start;
            double[] weights = new double[28];
            double total = 0;
            // Starting at 1 scales weights by the largest secondary weight and never divides by
            // less than 1.
            double maximum = 1;
            for (int id = 0; id < weights.length; id++) {
                if (secondaryAllowed(id)) maximum = Math.max(maximum, cfg.attack(id).weight());
            }
            for (int id = 0; id < weights.length; id++) {
                BattleConfig.Attack a = cfg.attack(id);
                // The position in recent is read as how many attacks ago the skill ran, and it
                // blocks reuse within the larger of its cooldown and the repeat window.
                int age = recent.indexOf(id);
                if (!secondaryAllowed(id) || used.contains(id) || !a.enabled()
                        || a.count() == 0 || a.weight() <= 0 || phase < a.minPhase()
                        || remaining < cfg.windup(id, phase)
                                + cfg.interval(id, phase) + 12
                        || age >= 0 && age < Math.max(a.cooldown(), cfg.ai.repeatWindow())
                        || field(id) && (field(primary) || used.stream().anyMatch(ConcurrentPlan::field))) continue;
                weights[id] = a.weight() / maximum
                        * AdaptiveTactics.affinity(id, situation, cfg.ai)
                        * AdaptiveTactics.comboAffinity(primary, id);
                total += weights[id];
            }
            // With nothing eligible, fewer extras are returned.
            if (total == 0) break;
            // Clamping below 1 keeps the roll under the total, and chosen keeps the last positive
            // id if rounding leaves roll at or above 0.
            double roll = Math.max(0, Math.min(Math.nextDown(1.0), random.getAsDouble())) * total;
            int chosen = -1;
            for (int id = 0; id < weights.length; id++) {
                if (weights[id] <= 0) continue;
                chosen = id;
                roll -= weights[id];
                if (roll < 0) break;
            }
            if (chosen < 0) break;
            used.add(chosen);
            int windup = cfg.windup(chosen, phase);
            // The duration is trimmed so the track ends by the time the primary does.
            int duration = Math.min(cfg.attack(chosen).duration(), remaining - windup);
            // Copies are scaled by density and never drop below 1.
            result.add(new Track(chosen, start, windup, duration,
                    cfg.interval(chosen, phase),
                    Math.max(1, (int) Math.round(cfg.copies(chosen, phase) * c.concurrentDensity()))));
        }
        return List.copyOf(result);
    }

    /**
     * Lists the skill ids treated as fields by the exclusion rule in choose.
     */
    private static boolean field(int id) {
        return switch (id) {
            case 1, 3, 7, 8, 10, 12, 13, 20, 23 -> true;
            default -> false;
        };
    }
}
