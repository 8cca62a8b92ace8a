/*
 * Holds the latest mana and battleQi values pushed in a ManaSyncPayload so client code can read
 * them through static getters.
 */
package cn.ixvemex.generated.minecraft1211n422a;

public final class ClientManaState {
    private static double mana;
    /**
     * Defaults of 100 and 1.3 apply until the first sync arrives.
     */
    private static double maxMana = 100.0D;
    private static int battleQi;
    private static int maxBattleQi = 100;
    private static boolean exhausted;
    private static double overchargeSafeRatio = 1.3D;

    /**
     * Overwrites every field with the payload's values as sent, with no clamping or checks between
     * them.
     */
    public static void update(ManaSyncPayload payload) {
        mana = payload.mana();
        maxMana = payload.maxMana();
        battleQi = payload.battleQi();
        maxBattleQi = payload.maxBattleQi();
        exhausted = payload.exhausted();
        overchargeSafeRatio = payload.overchargeSafeRatio();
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

    public static boolean exhausted() {
        return exhausted;
    }

    public static double overchargeSafeRatio() {
        return overchargeSafeRatio;
    }

    private ClientManaState() {
    }
}
