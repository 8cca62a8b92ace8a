/*
 * Stores the latest ResonanceCoreSyncPayload values in static fields for client reads. clear
 * restores zero, empty and false defaults.
 */
package cn.ixvemex.generated.minecraft1211n422a;

public final class ClientResonanceCoreState {
    private static double charge;
    private static String element = "";
    private static int resonanceTicks;
    private static boolean ready;
    private static boolean equipped;
    public static void update(ResonanceCoreSyncPayload payload) {
        charge = payload.charge();
        // A null element is stored as an empty string, so element() never returns null.
        element = payload.element() == null ? "" : payload.element();
        resonanceTicks = payload.resonanceTicks();
        ready = payload.ready();
        equipped = payload.equipped();
    }

    public static void clear() {
        charge = 0;
        element = "";
        resonanceTicks = 0;
        ready = false;
        equipped = false;
    }

    public static double charge() {
        return charge;
    }

    public static String element() {
        return element;
    }

    public static int resonanceTicks() {
        return resonanceTicks;
    }

    public static boolean ready() {
        return ready;
    }

    public static boolean equipped() {
        return equipped;
    }

    public static double ratio() {
        // Treats 100 as full charge and clamps the result, so 150 gives 1 and -5 gives 0.
        return Math.max(0D, Math.min(1D, charge / 100D));
    }

    private ClientResonanceCoreState() {
    }
}
