/*
 * Pure combat math for the golem boss: integer state codes, a key-to-state lookup, checks that
 * decide whether an attack may run, and the attack picker. The other static helpers turn an
 * attack's age in ticks into eased reach, extension or angle values, and derive counts, spacings,
 * delays and hit tests from phase, intensity and aggression. Nothing is stored. Every method
 * depends only on its arguments, except available, which also reads GolemCombatConfig.current.
 * Fist breakage is a two-bit mask, so 3 means both fists are broken.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.Arrays;

/** Stateless golem combat rules. */
final class GolemRules {
    static final int IDLE = 0, WAKE = 1, PUNCH = 2, LEAP = 3, FIRE = 4, LASER = 5,
            TRANSITION = 6, RECOVER = 7, DEATH = 8, GEYSER = 9, BOULDER = 10, RAIN = 11,
            SOUL = 12, GRASP = 13, RELAY = 14, ANCHOR = 15, PINCER = 16, PISTON = 17,
            TRIAD = 18, ROTARY = 19, VAULT = 20;
    /**
     * Keys match the state list in attackId by position, so both orders must stay in step; for
     * example index 4, "geyser", maps to GEYSER (9).
     */
    static final String[] ATTACK_KEYS = { "punch", "leap", "fire", "laser", "geyser",
            "boulder", "amber_rain", "soul_return", "cursed_grasp", "cross_relay",
            "anchor_array", "pincer_crush", "piston_barrage", "temple_triad", "rotary_arms",
            "vault_crusher" };

    static int attackId(String key) {
        int index = Arrays.asList(ATTACK_KEYS).indexOf(key);
        // An unknown or null key is absent from the list, so indexOf gives -1 and -1 is returned
        // before any array indexing.
        return index < 0 ? -1 : new int[] { PUNCH, LEAP, FIRE, LASER, GEYSER, BOULDER,
                RAIN, SOUL, GRASP, RELAY, ANCHOR, PINCER, PISTON, TRIAD, ROTARY, VAULT }[index];
    }

    static boolean isAttack(int state) {
        return state >= PUNCH && state <= LASER || state >= GEYSER && state <= VAULT;
    }

    static boolean fistAttack(int state) {
        return state == PUNCH || state == RELAY;
    }

    static boolean moduleAttack(int state) {
        return state == RELAY || state == ANCHOR || state == PINCER || state == PISTON
                || state == TRIAD || state == ROTARY || state == VAULT;
    }

    static boolean needsFists(int state) {
        return fistAttack(state) || moduleAttack(state);
    }

    /**
     * Rejects non-attacks, fist attacks once both fists are broken, and every module combo when
     * combos are off; only then does the per-attack switch apply.
     */
    static boolean available(int state, int phase, int broken, GolemConfig config) {
        if (!isAttack(state) || needsFists(state) && broken == 3
                || moduleAttack(state) && !config.combos()) return false;
        return switch (state) {
            case RELAY -> config.moduleRelay();
            case ANCHOR -> config.anchorArray();
            case PINCER -> config.pincer();
            case PISTON -> config.piston();
            case TRIAD -> phase == 2 && config.triad();
            // Rotary and vault read the global combat config, not the passed one.
            case ROTARY -> GolemCombatConfig.current.spin();
            case VAULT -> GolemCombatConfig.current.vault();
            case LASER -> config.lasers();
            case FIRE -> config.fireballs();
            case GEYSER -> config.geysers();
            case BOULDER -> config.boulders();
            case RAIN -> config.stoneRain();
            case SOUL -> config.soulVolley();
            case GRASP -> config.grasp();
            default -> true;
        };
    }

    /**
     * Stays 0 until age 8, then eases to 1 by age 20.
     */
    static double pincerSweep(double age) {
        return ease((age - 8) / 12);
    }

    static double pincerReach(double age) {
        // Goes out over 8 ticks, holds until 24 and is back to 0 by 36; piston and triad follow
        // the same shape with their own spans.
        return age < 8 ? ease(age / 8) : age < 24 ? 1 : 1 - ease((age - 24) / 12);
    }

    static double pistonReach(double age) {
        return age < 6 ? ease(age / 6) : age < 12 ? 1 : 1 - ease((age - 12) / 12);
    }

    static double triadReach(double age) {
        return age < 10 ? ease(age / 10) : age < 44 ? 1 : 1 - ease((age - 44) / 12);
    }

    static int recovery(int base, int aggression, int phase) {
        // Aggression is clamped to 0..3 and each level cuts 3 ticks, phase 2 cuts 2 more, with a
        // floor of 6: base 20, aggression 3, phase 2 gives 9.
        return Math.max(6, base - Math.max(0, Math.min(3, aggression)) * 3 - (phase == 2 ? 2 : 0));
    }

    static int scaledTicks(int base, double tempo, int minimum) {
        // Rounds rather than truncates: 20 ticks at tempo 0.84 is 16.8, so 17.
        return Math.max(minimum, (int) Math.round(base * tempo));
    }

    static int idleDelay(int aggression) {
        return Math.max(1, 6 - Math.max(0, Math.min(3, aggression)) * 2);
    }

    static int rainInterval(int aggression) {
        return 19 - Math.max(0, Math.min(3, aggression)) * 2;
    }

    static double rainOffset(int index, int count) {
        // Centres the items on 0 at 2.8 spacing: count 3 gives -2.8, 0, 2.8.
        return (index - (count - 1) / 2.0) * 2.8;
    }

    static double rainHeight(double height, double age) {
        return rainHeight(height, age, 0.72);
    }

    static double rainHeight(double height, double age, double speed) {
        return Math.max(0.0, height - Math.max(0.0, age) * speed);
    }

    /** No vertical acceleration for the first eight ticks. */
    static double soulGravity(int age, boolean returning) {
        return age < 8 ? 0.0 : returning ? 0.014 : -0.024;
    }

    static double soulLaunchY(double distance, double height, double speed, boolean returning) {
        double ticks = Math.max(5.0, Math.min(42.0, distance / Math.max(0.2, speed)));
        // Only ticks after the first eight accelerate, so n = ticks - 8 adds a*n(n+1)/2 of drift,
        // which is removed before dividing by ticks.
        double curved = Math.max(0.0, ticks - 8.0);
        double acceleration = returning ? 0.014 : -0.024;
        // Distance 20, speed 1, height 2, not returning: ticks 20, n 12, drift -1.872, so
        // (2+1.872)/20 = 0.194, inside the ±1.1 clamp.
        return Math.max(-1.1, Math.min(1.1, (height - acceleration * curved * (curved + 1.0) / 2.0)
                / ticks));
    }

    static int fastCount(int slowCount) {
        // Slow 5 gives 2, slow 9 gives 4 capped at 3, and slow 1 gives 0 raised to 1.
        return Math.max(1, Math.min(3, (slowCount - 1) / 2));
    }

    static boolean mayChain(boolean enabled, boolean isolated, int depth, int limit) {
        // Depth counts from 0, so a limit of 3 lets depths 0 and 1 chain.
        return enabled && !isolated && depth < limit - 1;
    }

    static int supportFist(int broken, int serial) {
        // Serial parity picks the preferred fist, the other is tried if it is broken, and -1 means
        // both are broken; broken 1 with serial 4 returns 1.
        int side = serial & 1;
        if ((broken & 1 << side) != 0) side = 1 - side;
        return (broken & 1 << side) == 0 ? side : -1;
    }

    static double speedFactor(boolean fast) {
        return fast ? 1.42 : 0.84;
    }

    static int fistDelay(int state, int side) {
        return side == 0 ? 0 : state == RELAY ? 18 : 9;
    }

    static double fistExtension(double age, int windup) {
        double t = age - windup;
        // During windup the fist draws back to -0.14, then reaches 1.0 in 6 ticks, holds 2 and
        // retracts over 10.
        if (t < 0) return -0.14 * ease(age / windup);
        if (t < 6) return -0.14 + 1.14 * ease(t / 6);
        if (t < 8) return 1.0;
        return 1.0 - ease((t - 8) / 10);
    }

    static double anchorExtension(double age, int windup) {
        double t = age - windup;
        if (t < 0) return -0.1 * ease(age / windup);
        if (t < 8) return -0.1 + 1.1 * ease(t / 8);
        if (t < 24) return 1.0;
        return 1.0 - ease((t - 24) / 10);
    }

    static int choose(int phase, int broken, double distance, double still, double high,
                      int last, int serial, boolean adaptive) {
        // Phase 1 cycles 15 attacks; any other phase uses 18 entries, with RAIN and SOUL appearing
        // twice.
        int[] cycle = phase == 1
                ? new int[] { PUNCH, LEAP, RAIN, RELAY, ROTARY, SOUL, ANCHOR, PINCER,
                VAULT, FIRE, PISTON, GRASP, GEYSER, BOULDER, LASER }
                : new int[] { RELAY, RAIN, GRASP, LEAP, ROTARY, SOUL, ANCHOR, LASER,
                PINCER, VAULT, GEYSER, TRIAD, PUNCH, PISTON, RAIN, BOULDER, FIRE, SOUL };
        // floorMod keeps a negative serial in range; phase 1 with serial 17 gives index 2, RAIN.
        int next = cycle[Math.floorMod(serial, cycle.length)];
        // Reacts on every third serial, or always while distance exceeds 32; laser beats leap, and
        // neither is forced right after itself.
        boolean react = adaptive && (serial % 3 == 0 || distance > 32);
        if (react && last != LASER && high > 20) next = LASER;
        else if (react && last != LEAP && (distance > 16 || still > 45)) next = LEAP;
        // With both fists broken, any fist or module pick falls back to FIRE.
        if (needsFists(next) && broken == 3) next = FIRE;
        // A repeat becomes FIRE, or LEAP if FIRE would repeat; availability is not rechecked.
        if (next == last) {
            next = next == FIRE ? LEAP : FIRE;
        }
        return next;
    }

    static int geyserCount(int phase, int intensity) {
        return 3 + phase + Math.max(1, Math.min(3, intensity));
    }

    static int boulderCount(int intensity) {
        return 1 + 2 * Math.max(1, Math.min(3, intensity));
    }

    static int fireCount(int phase, int intensity) {
        // Phase 1 with intensity 1 gives 3; phase 2 with intensity 3 gives 9.
        return (phase == 2 ? 3 : 1) + 2 * Math.max(1, Math.min(3, intensity));
    }

    static double boulderLane(int index, int count) {
        return (index - (count - 1) / 2.0) * 3.5;
    }

    static boolean columnHits(double dx, double dz, double playerWidth,
                              double feet, double top, double floor,
                              double radius, double height) {
        // The player is a square footprint; these are the gaps from the column axis to its nearest
        // edge, so dx 1.5 with width 0.6 gives 1.2.
        double nearestX = Math.max(0, Math.abs(dx) - playerWidth / 2);
        double nearestZ = Math.max(0, Math.abs(dz) - playerWidth / 2);
        return nearestX * nearestX + nearestZ * nearestZ < radius * radius
                && top > floor && feet < floor + height;
    }

    static double ease(double t) {
        t = Math.max(0, Math.min(1, t));
        return t * t * (3 - 2 * t);
    }

    static double rotaryExtension(double age) {
        return age < 8 ? ease(age / 8) : age < 44 ? 1 : 1 - ease((age - 44) / 10);
    }

    static double rotaryAngle(double age, double degrees) {
        // Turning starts at age 8 and stops after 36 ticks, so 10 degrees per tick ends at 360.
        return Math.max(0, Math.min(36, age - 8)) * degrees;
    }

    static double leapHorizontalFactor(double height) {
        return leapHorizontalFactor(height, 0.95);
    }

    /** Simulates gravity and drag until the jump falls back to the given height; returns the summed horizontal drag. */
    static double leapHorizontalFactor(double height, double velocity) {
        // factor sums drag^t, the horizontal distance per unit of starting horizontal speed.
        double y = 0, vy = velocity, factor = 0, drag = 1;
        for (int t = 0; t < 70; t++) {
            vy -= 0.08;
            y += vy;
            factor += drag;
            drag *= 0.98;
            vy *= 0.98;
            // The t > 3 guard forces at least five ticks, and the 70-tick cap bounds the loop.
            if (t > 3 && vy < 0 && y <= height) break;
        }
        return factor;
    }

    /** Adds the bonus for each player beyond the first, counting at most eight players. */
    static double multiplayer(int players, double bonus) {
        // With a bonus of 0.25, 3 players give 1.5, 0 or 1 player give 1, and 12 count as 8.
        return 1 + (Math.max(0, Math.min(8, players) - 1)) * bonus;
    }

    static boolean waveHits(double previous, double radius, double distance,
                            double feet, double floor) {
        // Covers the band from the previous radius to the current one, widened by 0.65 each way (3
        // to 4 covers 2.35 to 4.65), with the feet near the floor.
        return distance >= previous - 0.65 && distance <= radius + 0.65 && feet >= floor - 0.6 && feet < floor + 0.65;
    }
}
