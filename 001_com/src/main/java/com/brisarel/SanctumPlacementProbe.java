/*
 * Forwards baseY calls to SanctumPlacement, passing all four arguments unchanged and returning its
 * result.
 */
package com.brisarel;

import cn.ixvemex.generated.modd7d28d98.SanctumPlacement;

/**
 * Public wrapper around {@link SanctumPlacement#baseY}.
 */
public final class SanctumPlacementProbe {
    public static int baseY(int habitat, int[] ground, int sea, int minY) {
        return SanctumPlacement.baseY(habitat, ground, sea, minY);
    }
    /**
     * The private constructor stops instances from being made.
     */
    private SanctumPlacementProbe() {}
}
