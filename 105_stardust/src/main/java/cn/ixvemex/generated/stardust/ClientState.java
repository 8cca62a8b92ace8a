/*
 * Holds the client's copy of the player's stardust data in static fields. accept replaces the
 * fields wholesale from a sync message, and clear restores the defaults. The arrays always keep
 * lengths of 22 and 4, whatever lengths the message carries.
 */
package cn.ixvemex.generated.stardust;

public final class ClientState {
    public static boolean mage;
    /**
     * These initial values match those set by clear, so a fresh state and a cleared state look the
     * same.
     */
    public static int level = 1;
    public static int xp;
    public static int points;
    public static int dust;
    public static int maxDust = 10;
    public static int[] learned = new int[22];
    public static int[] mastered = new int[22];
    public static int[] proficiency = new int[22];
    public static int[] equipped = new int[4];
    public static int[] cooldowns = new int[22];
    public static long chargeStart;
    public static int chargeSkill;
    public static boolean shiftActive;
    public static boolean combatMode;

    private ClientState() {
    }

    public static void clear() {
        mage = false;
        level = 1;
        xp = 0;
        points = 0;
        dust = 0;
        maxDust = 10;
        learned = new int[22];
        mastered = new int[22];
        proficiency = new int[22];
        equipped = new int[4];
        cooldowns = new int[22];
        chargeStart = 0L;
        chargeSkill = 0;
        shiftActive = false;
        combatMode = false;
    }

    public static void accept(Network.SyncMessage message) {
        mage = message.mage();
        level = message.level();
        xp = message.xp();
        points = message.points();
        dust = message.dust();
        maxDust = message.maxDust();
        learned = copy(message.learned(), 22);
        mastered = copy(message.mastered(), 22);
        proficiency = copy(message.proficiency(), 22);
        equipped = copy(message.equipped(), 4);
        cooldowns = copy(message.cooldowns(), 22);
        chargeStart = message.chargeStart();
        chargeSkill = message.chargeSkill();
        shiftActive = message.shiftActive();
        // Losing mage status also turns off both client-side modes; combatMode is otherwise kept,
        // because accept never reads it from the message.
        if (!mage) {
            combatMode = false;
            shiftActive = false;
        }
    }

    // Copies into a fixed-size array, truncating or zero-padding as needed
    private static int[] copy(int[] input, int length) {
        int[] output = new int[length];
        // Example: a 20-entry input gets two trailing zeros and a 25-entry input loses its last
        // three, so index lookups up to 21 always stay in range.
        System.arraycopy(input, 0, output, 0, Math.min(length, input.length));
        return output;
    }
}
