/*
 * Holds golem attack tuning read from a Properties file: damage, projectile and selection-weight
 * multipliers for each attack key, a hazard cap, head and fist armour, and contact damage. count
 * scales projectile numbers under the cap, and choose makes a weighted draw among the attacks that
 * GolemRules reports as available. Readers go through the volatile current, which a new parse
 * result replaces as a whole.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

final class GolemAttackConfig {
    record Attack(double damage, double count, double weight) {}
    private final Map<Integer, Attack> attacks = new HashMap<>();
    final int capacity;
    final double headArmor, fistArmor, contactDamage;
    /**
     * Starts from an empty Properties with warnings discarded, so current is never null, and
     * swapping the whole object means readers see either the old or the new config, never a mix.
     */
    static volatile GolemAttackConfig current = parse(new Properties(), ignored -> {});

    private GolemAttackConfig(Properties file, Consumer<String> warnings) {
        for (String key : GolemRules.ATTACK_KEYS) {
            String base = "attack." + key + ".";
            attacks.put(GolemRules.attackId(key), new Attack(
                ConfigFile.number(file, base + "damageMultiplier", 1, 0, Double.MAX_VALUE, warnings),
                ConfigFile.number(file, base + "projectileMultiplier", 1, 0, Double.MAX_VALUE, warnings),
                ConfigFile.number(file, base + "selectionWeight", 1, 0, Double.MAX_VALUE, warnings)));
        }
        capacity = ConfigFile.integer(file, "golemMaxActiveHazards", 192, 16, 4096, warnings);
        headArmor = BossNumbers.scaled(12, ConfigFile.number(file, "golemHeadArmorMultiplier", 1, 0, Double.MAX_VALUE, warnings));
        fistArmor = BossNumbers.scaled(12, ConfigFile.number(file, "golemFistArmorMultiplier", 1, 0, Double.MAX_VALUE, warnings));
        contactDamage = ConfigFile.number(file, "golemContactDamageMultiplier", 1, 0, Double.MAX_VALUE, warnings);
    }
    static GolemAttackConfig parse(Properties file, Consumer<String> warnings) { return new GolemAttackConfig(file, warnings); }
    /**
     * Unknown ids get neutral multipliers and weight 0, so they never win a draw.
     */
    Attack attack(int id) { return attacks.getOrDefault(id, new Attack(1, 1, 0)); }
    /**
     * Example: base 8 with multiplier 1.5 rounds to 12, while base 200 with multiplier 1 and
     * capacity 192 gives 192. The inner min caps huge products before rounding.
     */
    int count(int id, int base) { return (int) Math.min(capacity, Math.round(Math.min(capacity, base * attack(id).count()))); }
    // Weighted pick among available attacks; the preferred one is tripled, the last one used is damped.
    int choose(int phase, int broken, int favorite, int last, double sample) {
        // max starts at 1 so weights below 1 are not scaled up, and dividing by it keeps each roll
        // at most 3.
        double max = 1; for (Attack attack : attacks.values()) max = Math.max(max, attack.weight());
        double total = 0, roll[] = new double[GolemRules.ATTACK_KEYS.length];
        for (int i = 0; i < roll.length; i++) {
            int id = GolemRules.attackId(GolemRules.ATTACK_KEYS[i]);
            if (!GolemRules.available(id, phase, broken, GolemConfig.current)) continue;
            roll[i] = attack(id).weight() / max * (id == favorite ? 3 : 1) * (id == last ? 0.2 : 1);
            total += roll[i];
        }
        // -1 means nothing can be drawn, either because no attack is available or because every
        // available weight is 0.
        if (total <= 0) return -1;
        // Clamping sample below 1 keeps value under total. Example: rolls 1, 3 and 0.2 total 4.2,
        // and sample 0.5 gives 2.1. That stays positive after the first roll and goes negative at
        // the second, so the second attack wins.
        double value = Math.max(0D, Math.min(Math.nextDown(1D), sample)) * total;
        for (int i = 0; i < roll.length; i++) if ((value -= roll[i]) < 0) return GolemRules.attackId(GolemRules.ATTACK_KEYS[i]);
        return -1;
    }
}
