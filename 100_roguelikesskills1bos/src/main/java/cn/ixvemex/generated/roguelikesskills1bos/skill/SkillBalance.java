/*
 * Gathers the mod's balance numbers as public static final constants, grouped into the skill-point
 * economy, KP, damage caps, passives, magnet and guard, element reactions, and offers. The class
 * cannot be instantiated and holds no per-player state. Each per-rank table has as many entries as
 * its matching *_RANKS value, and each element table has ELEMENT_RANKS (5) entries.
 */
package cn.ixvemex.generated.roguelikesskills1bos.skill;

/**
 * All balance tunables in one place.
 */
public final class SkillBalance {
    private SkillBalance() {
    }

    // ---- Skill-point economy ----
    public static final int SP_PER_LEVEL_EARLY = 1;
    public static final int SP_LEVEL_CUTOFF = 30;
    public static final int SP_LEVEL_INTERVAL_LATE = 2;

    // ---- KP ----
    public static final int[] SHARD_KP = {3, 5, 8};
    /**
     * The exchange cost of 10 is larger than every single SHARD_KP value (3, 5 and 8).
     */
    public static final int KP_EXCHANGE_COST = 10;
    public static final int KP_CREDIT_PER_LEVEL = 1;
    public static final int KP_BANK_MAX = 60;
    public static final int KP_TIER_2 = 20;
    public static final int KP_TIER_3 = 40;
    public static final int KP_TIER_4 = 100;
    public static final int KP_ELITE_BONUS = 1;
    public static final int REROLL_PER_LEVELS = 5;

    // ---- Damage / defense / mobility math ----
    public static final float ZONE_DMG_CAP = 0.45f;
    public static final double FIXED_ATTACK_CAP = 5.0;
    public static final float TEMP_ZONE_CAP = 1.65f;
    public static final float TEMP_MULT_SAFETY_CAP = 2.0f;
    public static final float DEF_CAP = 0.25f;
    public static final float MIN_DAMAGE = 0.5f;
    public static final double HEALTH_BONUS_CAP = 8.0;
    public static final float SPEED_CAP = 0.25f;
    public static final float CRIT_BASE = 0.05f;
    public static final float CRIT_CAP = 0.12f;
    /**
     * With CRIT_BASE 0.05 and CRIT_CAP 0.12, there is 0.07 of headroom for added crit chance; 1.5
     * times a 4.0 hit gives 6.0.
     */
    public static final float CRIT_MULT = 1.5f;
    public static final float HEAL_PER_KILL = 2.0f;
    /**
     * At 20 ticks per second the 200-tick window lasts 10 seconds, and HEAL_WINDOW_MAX of 6.0
     * equals three HEAL_PER_KILL amounts of 2.0.
     */
    public static final int HEAL_WINDOW_TICKS = 200;
    public static final float HEAL_WINDOW_MAX = 6.0f;

    // ---- Chains, training and passive skills ----
    public static final float CHAIN_ATTACK_STEP = 0.06f;
    public static final float CHAIN_DEFENSE_STEP = 0.05f;
    public static final float CHAIN_SPEED_STEP = 0.04f;
    /**
     * Three step costs that add up to 1 + 2 + 3 = 6.
     */
    public static final int[] CHAIN_COSTS = {1, 2, 3};
    public static final int WEAPON_TRAIN_MAX = 3;
    public static final double WEAPON_TRAIN_VALUE = 1.0;
    public static final int ARMOR_TRAIN_MAX = 3;
    public static final double ARMOR_TRAIN_ARMOR = 1.0;
    public static final double ARMOR_TRAIN_TOUGHNESS = 1.0;
    public static final int VETERAN_MAX = 5;
    /**
     * 0.0005 times 40 experience levels equals the 0.02 rank cap, and VETERAN_MAX of 5 ranks at
     * 0.02 each equals the 0.1 total cap.
     */
    public static final float VETERAN_PER_EXP_LEVEL = 0.0005f;
    public static final float VETERAN_RANK_CAP = 0.02f;
    public static final float VETERAN_TOTAL_CAP = 0.1f;
    /**
     * 6 ranks of 1.0 give 6.0, which is below HEALTH_BONUS_CAP of 8.0.
     */
    public static final int TOUGH_HP_MAX = 6;
    public static final double TOUGH_HP_VALUE = 1.0;
    public static final int FOCUS_MAX = 6;
    public static final float FOCUS_VALUE = 0.005f;
    public static final int WALKER_MAX = 4;
    public static final float WALKER_VALUE = 0.01f;
    public static final int PASSIVE_UNLOCK_COST = 2;
    public static final int[] LIFE_ECHO_RANKS = {5};
    /**
     * Five cooldowns, falling from 20 to 14 ticks, one for each of the 5 LIFE_ECHO_RANKS.
     */
    public static final int[] LIFE_ECHO_COOLDOWN_TICKS = {20, 18, 17, 16, 14};
    public static final int[] STEADY_STANCE_RANKS = {5};
    /**
     * The STEADY_STANCE, LIGHT_STEP and WELL_TRAINED tables each rise by 0.02 per entry, from 0.02
     * to 0.1.
     */
    public static final float[] STEADY_STANCE_REDUCTION = {0.02f, 0.04f, 0.06f, 0.08f, 0.1f};
    public static final int[] LIGHT_STEP_RANKS = {5};
    public static final float[] LIGHT_STEP_SPEED = {0.02f, 0.04f, 0.06f, 0.08f, 0.1f};
    public static final int[] WELL_TRAINED_RANKS = {5};
    public static final float[] WELL_TRAINED_DMG = {0.02f, 0.04f, 0.06f, 0.08f, 0.1f};
    public static final int[] BLOOD_SHIELD_RANKS = {4};
    /**
     * At 20 ticks per second these cooldowns are 15, 12, 9 and 6 seconds.
     */
    public static final int[] BLOOD_SHIELD_COOLDOWN_TICKS = {300, 240, 180, 120};
    public static final float BLOOD_SHIELD_TRIGGER = 0.3f;
    public static final float BLOOD_SHIELD_RATIO = 0.2f;
    public static final int BLOOD_SHIELD_MIN = 4;
    public static final int BLOOD_SHIELD_MAX = 8;
    public static final int[] CRIT_CHAIN_RANKS = {4};
    /**
     * Four bonuses from 0.25 to 0.40 in steps of 0.05, one for each of the 4 CRIT_CHAIN_RANKS.
     */
    public static final float[] CRIT_CHAIN_BONUS = {0.25f, 0.3f, 0.35f, 0.4f};
    public static final float CRIT_CHAIN_RATE_STEP = 0.015f;
    public static final int[] REAPER_RANKS = {4};
    public static final float[] REAPER_BONUS = {0.08f, 0.12f, 0.16f, 0.2f};
    public static final float REAPER_THRESHOLD = 0.25f;
    public static final int RESOLUTE_REVIVE_RANKS = 1;
    /**
     * 2400 ticks is two minutes. This skill has a single rank, so its cooldown is a plain int and
     * not a table.
     */
    public static final int RESOLUTE_REVIVE_COOLDOWN_TICKS = 2400;
    public static final int[] ETERNAL_EMBER_RANKS = {2};
    /**
     * 12000 and 9600 ticks are 10 and 8 minutes.
     */
    public static final int[] ETERNAL_EMBER_COOLDOWN_TICKS = {12000, 9600};
    public static final float ETERNAL_EMBER_HEAL_RATIO = 0.3f;
    public static final float ETERNAL_EMBER_SHIELD = 4.0f;
    public static final int[] REALM_BREAK_RANKS = {2};
    /**
     * Charge times of 400 and 300 ticks are 20 and 15 seconds.
     */
    public static final int[] REALM_BREAK_CHARGE_TICKS = {400, 300};
    public static final float[] REALM_BREAK_BONUS = {0.5f, 0.65f};
    public static final int[] BATTLE_ECHO_RANKS = {2};
    public static final float[] BATTLE_ECHO_CHAIN = {0.05f, 0.1f};
    public static final float BATTLE_ECHO_EXTRA_HEAL = 1.0f;
    /**
     * 60 ticks is 3 seconds.
     */
    public static final int WARM_AFTERGLOW_TICKS = 60;
    public static final float WARM_AFTERGLOW_SPEED = 0.04f;

    // ---- Magnet, XP siphon and guard ----
    public static final double[] MAGNET_RADIUS = {2.5, 3.5, 5.0, 6.5, 8.0};
    public static final double MAGNET_PULL_SPEED = 0.4;
    /**
     * Scanning every 5 ticks gives four scans per second; GUARD_SCAN_TICKS of 4 gives five.
     */
    public static final int MAGNET_SCAN_TICKS = 5;
    public static final float[] XSIPHON_XP_BONUS = {0.2f, 0.35f, 0.5f, 0.7f, 1.0f};
    public static final double[] GUARD_RADIUS = {6.0, 8.0, 10.0, 12.0, 14.0};
    public static final int[] GUARD_ARROWS = {1, 1, 2, 2, 3};
    /**
     * Intervals from 40 down to 12 ticks span 2 seconds down to 0.6 seconds.
     */
    public static final int[] GUARD_INTERVAL_TICKS = {40, 32, 24, 18, 12};
    public static final double[] GUARD_DAMAGE = {2.0, 2.5, 3.0, 3.5, 4.0};
    public static final float GUARD_SPEED = 1.8f;
    public static final float GUARD_SPREAD = 0.25f;
    public static final double GUARD_LIFT = 0.09;
    public static final int GUARD_SCAN_TICKS = 4;

    // ---- Element reactions ----
    public static final int ELEMENT_RANKS = 5;
    /**
     * Wind chance rises by 0.02 per rank, from 0.20 to 0.28; the other element chance tables step
     * the same way from their own starting values.
     */
    public static final float[] WIND_CHANCE = {0.20f, 0.22f, 0.24f, 0.26f, 0.28f};
    public static final float[] WIND_DMG = {1f, 1.25f, 1.5f, 1.75f, 2f};
    public static final double[] WIND_KNOCK = {1.0, 1.1, 1.2, 1.3, 1.5};
    public static final float[] ROCK_CHANCE = {0.10f, 0.12f, 0.14f, 0.16f, 0.18f};
    public static final float[] ROCK_DMG = {3f, 3.75f, 4.5f, 5.25f, 6f};
    /**
     * 40 to 80 ticks is 2 to 4 seconds.
     */
    public static final int[] ROCK_SLOW_TICKS = {40, 40, 60, 60, 80};
    public static final float[] THUNDER_CHANCE = {0.15f, 0.17f, 0.19f, 0.21f, 0.23f};
    public static final float[] THUNDER_DMG = {2f, 2.5f, 3f, 3.5f, 4f};
    public static final int[] THUNDER_CHAIN = {1, 1, 2, 2, 3};
    public static final double THUNDER_RANGE = 6.0;
    public static final float THUNDER_CHAIN_RATIO = 0.5f;
    public static final float[] GRASS_CHANCE = {0.18f, 0.20f, 0.22f, 0.24f, 0.26f};
    public static final float[] GRASS_DMG = {1f, 1.25f, 1.5f, 1.75f, 2f};
    public static final float[] GRASS_HEAL = {1f, 1f, 1.5f, 1.5f, 2f};
    public static final float[] WATER_CHANCE = {0.14f, 0.16f, 0.18f, 0.20f, 0.22f};
    public static final float[] WATER_DMG = {2f, 2.25f, 2.5f, 2.75f, 3f};
    public static final double WATER_SPLASH_RANGE = 3.0;
    public static final float WATER_SPLASH_RATIO = 0.6f;
    public static final float[] FIRE_CHANCE = {0.16f, 0.18f, 0.20f, 0.22f, 0.24f};
    public static final float[] FIRE_DMG = {1.5f, 1.75f, 2f, 2.25f, 2.5f};
    /**
     * The name gives these durations in seconds, while the other durations in this class are in
     * ticks.
     */
    public static final int[] FIRE_BURN_SECS = {2, 3, 4, 5, 6};
    public static final float[] ICE_CHANCE = {0.14f, 0.16f, 0.18f, 0.20f, 0.22f};
    public static final float[] ICE_DMG = {2f, 2.25f, 2.5f, 2.75f, 3f};
    /**
     * 60 to 100 ticks is 3 to 5 seconds.
     */
    public static final int[] ICE_SLOW_TICKS = {60, 70, 80, 90, 100};

    // ---- Gacha pity / rarity ----
    public static final int PITY_RARE_AFTER = 8;
    public static final int PITY_LEGEND_AFTER = 30;
    public static final float RARITY_CHANCE_COMMON = 0.70f;
    /**
     * The common chance of 0.70 and rare chance of 0.25 add up to 0.95, leaving 0.05 not covered
     * by these two constants.
     */
    public static final float RARITY_CHANCE_RARE = 0.25f;
    public static final int AWAKENING_COST_AP = 2;
    public static final int AP_WITHER = 2;
    public static final int AP_DRAGON = 2;
    public static final int AP_RAID = 1;
    public static final int AP_ELDER = 1;
    public static final int END_LEGENDARY_REQUIRED = 2;
    public static final int OFFER_SLOTS = 3;
    public static final int OFFER_QUEUE_MAX = 10;
}
