package cn.ixvemex.generated.machinerylegend.client;

/**
 * The client's copy of the player's energy (energy_sync), read by the energy HUD, and the red flash
 * a shortage starts: it lasts the remaining ticks sent, from their arrival.
 */
public final class ClientEnergy {
    /**
     * A tick is taken as 50 ms (20 per second); the flash runs on wall time, so it does not pause
     * with the game.
     */
    private static final long MILLIS_PER_TICK = 50L;
    private static int energy;
    private static long flashUntil;

    private ClientEnergy() {}

    public static void set(int energy, int flashTicks) {
        ClientEnergy.energy = energy;
        // The remaining ticks are sent with every update, so 0 ends a flash.
        flashUntil = System.currentTimeMillis() + flashTicks * MILLIS_PER_TICK;
    }

    public static int get() {
        return energy;
    }

    public static boolean isFlashing() {
        return System.currentTimeMillis() < flashUntil;
    }
}
