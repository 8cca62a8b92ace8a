package cn.ixvemex.generated.modd4d33478.entity;

import cn.ixvemex.generated.modd4d33478.compat.TfthCompat;

/**
 * Single source of truth for spending / refunding Flesh Points across the TFTH compat
 * boundary. A <em>personal</em> Flesh Point pool on the maiden sits beside the global
 * TFTH biomass.
 *
 * <p><b>Source tracking.</b> {@link #spend} returns which pool paid so a refund can undo
 * the exact deduction. Callers who only want a boolean "did it succeed" use
 * {@link #spendBoolean}.
 */
public final class FleshPoints {
    public static final int SOURCE_GLOBAL = 1;
    public static final int SOURCE_PERSONAL = 2;
    /** No spend happened; neither pool could pay. */
    public static final int SOURCE_NONE = 0;

    private FleshPoints() {}

    /** Would {@link #spend} likely succeed right now? Does NOT mutate pools. */
    public static boolean canAfford(FleshMaidenEntity maiden, int cost) {
        if (cost <= 0) return true;
        // Only counts biomass when the pools are mutable; otherwise it falls back to the maiden's
        // personal pool alone.
        if (TfthCompat.isPresent() && TfthCompat.pointsMutable()
                && TfthCompat.biomassPoints() >= cost) return true;
        return maiden.peekFleshPoints() >= cost;
    }

    /**
     * Attempts to deduct {@code cost} Flesh Points. Global biomass is tried first when TFTH
     * is present; the maiden's personal pool is the fallback. Returns {@link #SOURCE_GLOBAL}
     * / {@link #SOURCE_PERSONAL} on success, {@link #SOURCE_NONE} on failure.
     */
    public static int spend(FleshMaidenEntity maiden, int cost) {
        // A zero or negative cost reports the global source; refund() ignores such costs, so
        // nothing is credited back.
        if (cost <= 0) return SOURCE_GLOBAL;
        // Global biomass is tried first whenever TFTH is present; unlike canAfford this does not
        // check pointsMutable.
        if (TfthCompat.isPresent() && TfthCompat.trySpendPoints(cost)) return SOURCE_GLOBAL;
        return maiden.spendFleshPoints(cost) ? SOURCE_PERSONAL : SOURCE_NONE;
    }

    /** {@code true} when a deduction succeeded (either pool); convenience wrapper. */
    public static boolean spendBoolean(FleshMaidenEntity maiden, int cost) {
        return spend(maiden, cost) != SOURCE_NONE;
    }

    /** Refund {@code cost} to whichever pool sourced the deduction. */
    public static void refund(FleshMaidenEntity maiden, int cost, int source) {
        if (cost <= 0) return;
        if (source == SOURCE_GLOBAL) {
            // Refunding relies on the caller passing the same source spend() returned, or points
            // go to the wrong pool.
            TfthCompat.refundPoints(cost);
        } else if (source == SOURCE_PERSONAL) {
            maiden.creditFleshPoints(cost);
        }
        // SOURCE_NONE → nothing deducted, nothing to refund.
    }

    /** Convenience — earn personal Flesh Points. */
    public static void credit(FleshMaidenEntity maiden, int amount) {
        if (amount > 0) maiden.creditFleshPoints(amount);
    }
}
