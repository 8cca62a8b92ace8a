/*
 * Tracks the damage already accepted within one game tick and clamps each new request to a share
 * of maximum health, which depends on the phase.
 */
package cn.ixvemex.generated.mod92f92620;

public final class TickDamageBudget {
    private long tick;
    private boolean initialized;
    private double spent;

    public float take(long gameTime, float requested, float maximumHealth, int phase, float health) {
        // The first call, or any new game time, resets spent.
        if (!initialized || tick != gameTime) {
            initialized = true;
            tick = gameTime;
            spent = 0D;
        }
        if (!(requested > 0F) || !Float.isFinite(maximumHealth) || maximumHealth <= 0F
            || !Float.isFinite(health) || health <= 0F) return 0F;
        // For example, a maximum health of 500 in phase 2 gives a cap of 10, so requests of 6 and
        // then 7 in the same tick return 6 and then 4.
        float cap = maximumHealth * (phase == 2 ? 0.02F : 0.05F);
        double remaining = Math.max(0D, cap - spent);
        double allowed = Math.min(Math.min((double) requested, (double) health), remaining);
        float accepted = (float) allowed;
        // Rounding to float must never exceed the remaining allowance.
        if (accepted > allowed) accepted = Math.nextDown(accepted);
        spent += accepted;
        return accepted;
    }
}
