/*
 * Keeps the client's copy of the appraisal data from each ProAppraisalPayload, plus a rolling
 * history of target ratios and a looping cursor for the scanline graph. update copies every
 * payload field, then either wipes all state when the payload reports not equipped, or restarts
 * the history on a target change and appends one sample for each active update that has a target.
 * tick only advances the cursor. Readers use the static getters; history() hands out the live list
 * itself.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.List;

/** Client state for the pro appraisal overlay. */
public final class ClientProAppraisalState {
    /** Number of history samples kept for the scanline graph. */
    public static final int SCANLINE_SAMPLES = 60;

    private static boolean equipped;
    private static boolean active;
    private static double playerMana;
    private static int entityId = -1;
    private static String targetName = "";
    private static float health;
    private static float maxHealth;
    private static double mana;
    private static double maxMana;
    private static int battleQi;
    private static int maxBattleQi;
    private static double manaRegen;
    private static double battleQiRegen;
    private static List<String> resistances = List.of();
    private static List<String> weaknesses = List.of();
    private static String skillId = "";
    private static int skillTotalTicks;
    private static int skillRemainingTicks;
    /**
     * Each entry holds three ratios in 0..1 (health, mana, battle qi, in that order), oldest
     * first, never more than SCANLINE_SAMPLES entries after update returns.
     */
    private static final List<float[]> HISTORY = new ArrayList<>();
    /**
     * Stays in [0, 1); only tick changes it, and clear leaves it untouched.
     */
    private static float scanlineCursor;

    private ClientProAppraisalState() {
    }

    public static void update(ProAppraisalPayload payload) {
        equipped = payload.equipped();
        active = payload.active();
        playerMana = payload.playerMana();
        health = payload.health();
        maxHealth = payload.maxHealth();
        mana = payload.mana();
        maxMana = payload.maxMana();
        battleQi = payload.battleQi();
        maxBattleQi = payload.maxBattleQi();
        manaRegen = payload.manaRegen();
        battleQiRegen = payload.battleQiRegen();
        resistances = payload.resistances();
        weaknesses = payload.weaknesses();
        skillId = payload.skillId();
        skillTotalTicks = payload.skillTotalTicks();
        skillRemainingTicks = payload.skillRemainingTicks();
        // The wipe also overwrites the fields just copied, so the getters read zero or empty
        // defaults; entityId drops to -1, so the next equipped payload with any other id starts a
        // fresh history.
        if (!equipped) {
            clear();
            return;
        }
        // A new target discards the old target's samples so the graph never mixes two entities.
        if (payload.entityId() != entityId) {
            HISTORY.clear();
            entityId = payload.entityId();
        }
        targetName = payload.targetName();
        // A negative id means no target; inactive updates leave the history frozen but kept.
        if (payload.entityId() >= 0 && payload.active()) {
            HISTORY.add(new float[]{ratio(health, maxHealth), ratio(mana, maxMana), ratio(battleQi, maxBattleQi)});
            // Trims from the front, so the 61st sample evicts the first and the window slides by
            // one.
            while (HISTORY.size() > SCANLINE_SAMPLES) {
                HISTORY.remove(0);
            }
        }
    }

    public static void clear() {
        equipped = false;
        active = false;
        playerMana = 0.0;
        entityId = -1;
        targetName = "";
        health = 0.0F;
        maxHealth = 0.0F;
        mana = 0.0;
        maxMana = 0.0;
        battleQi = 0;
        maxBattleQi = 0;
        manaRegen = 0.0;
        battleQiRegen = 0.0;
        resistances = List.of();
        weaknesses = List.of();
        skillId = "";
        skillTotalTicks = 0;
        skillRemainingTicks = 0;
        HISTORY.clear();
    }

    /** Local animation only; values arrive through update. */
    public static void tick() {
        // At 0.014 per tick a full sweep takes about 72 ticks; subtracting 1 instead of resetting
        // to 0 carries the overshoot, e.g. 1.006 becomes 0.006.
        scanlineCursor += 0.014F;
        if (scanlineCursor >= 1.0F) {
            scanlineCursor -= 1.0F;
        }
    }

    /**
     * A non-positive max yields 0 so missing maxima never divide; otherwise the quotient is
     * clamped, e.g. 30 of 20 gives 1.0 and -5 of 20 gives 0.
     */
    private static float ratio(double current, double max) {
        if (max <= 0.0D) {
            return 0.0F;
        }
        return (float) Math.max(0.0D, Math.min(1.0D, current / max));
    }

    public static boolean equipped() {
        return equipped;
    }

    public static boolean active() {
        return active;
    }

    public static double playerMana() {
        return playerMana;
    }

    public static int entityId() {
        return entityId;
    }

    public static String targetName() {
        return targetName;
    }

    public static float health() {
        return health;
    }

    public static float maxHealth() {
        return maxHealth;
    }

    public static double mana() {
        return mana;
    }

    public static double maxMana() {
        return maxMana;
    }

    public static int battleQi() {
        return battleQi;
    }

    public static int maxBattleQi() {
        return maxBattleQi;
    }

    public static double manaRegen() {
        return manaRegen;
    }

    public static double battleQiRegen() {
        return battleQiRegen;
    }

    public static List<String> resistances() {
        return resistances;
    }

    public static List<String> weaknesses() {
        return weaknesses;
    }

    public static String skillId() {
        return skillId;
    }

    public static int skillTotalTicks() {
        return skillTotalTicks;
    }

    public static int skillRemainingTicks() {
        return skillRemainingTicks;
    }

    /**
     * The list itself, not a copy: later updates and clears change what callers hold.
     */
    public static List<float[]> history() {
        return HISTORY;
    }

    public static float scanlineCursor() {
        return scanlineCursor;
    }
}
