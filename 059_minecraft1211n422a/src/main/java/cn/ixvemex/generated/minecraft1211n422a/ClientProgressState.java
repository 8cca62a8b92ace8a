/*
 * Holds the client's copy of magic progression, replaced as a whole by update from a
 * ProgressSyncPayload and read through static getters. Until the first update, fields keep their
 * starting values: 64 required experience, six skill points, affinity 1 and concentration 10.
 */
package cn.ixvemex.generated.minecraft1211n422a;

public final class ClientProgressState {
    private static int magicLevel;
    private static long magicExperience;
    private static int requiredExperience = 64;
    private static int skillPoints = 6;
    private static int spentSkillPoints;
    private static int[] skills = new int[MagicProgression.Skill.values().length];
    private static double affinity = 1D;
    private static double concentration = 10D;
    private static int dailyGrowths;
    public static void update(ProgressSyncPayload payload) {
        magicLevel = payload.magicLevel();
        magicExperience = payload.magicExperience();
        requiredExperience = payload.requiredExperience();
        skillPoints = payload.skillPoints();
        spentSkillPoints = payload.spentSkillPoints();
        // The clone keeps this copy independent of the payload's array, and the stored length
        // follows the payload rather than the Skill enum.
        skills = payload.skillLevels().clone();
        affinity = payload.affinity();
        concentration = payload.concentration();
        dailyGrowths = payload.dailyGrowths();
    }

    public static int magicLevel() {
        return magicLevel;
    }

    public static long magicExperience() {
        return magicExperience;
    }

    public static int requiredExperience() {
        return requiredExperience;
    }

    public static int skillPoints() {
        return skillPoints;
    }

    public static int spentSkillPoints() {
        return spentSkillPoints;
    }

    public static int skill(MagicProgression.Skill skill) {
        // An ordinal past the synced array reads as level 0. For example, with a three-entry
        // payload the fourth skill returns 0 instead of throwing.
        return skill.ordinal() < skills.length ? skills[skill.ordinal()] : 0;
    }

    public static double affinity() {
        return affinity;
    }

    public static double concentration() {
        return concentration;
    }

    public static int dailyGrowths() {
        return dailyGrowths;
    }

    private ClientProgressState() {
    }
}
