/*
 * Computes how strongly the client view is dimmed while the local player charges divine descent.
 * The value rises with charge time toward 0.72, and stays at 0 while DivineDescentSync.skyVisible
 * is true or no charge is recorded.
 */
package cn.ixvemex.generated.eschatondragon;

public final class DivineDescentDim {
    private static final float MAX_DIM = 0.72F;
    private static final float RAMP_SECONDS = 3.5F;

    private DivineDescentDim() {
    }

    public static float amount() {
        if (DivineDescentSync.skyVisible()) {
            return 0.0F;
        }

        long now = System.currentTimeMillis();
        float millis = DivineDescentCastState.localChargeMillis(now);

        if (millis < 0) {
            return 0.0F;
        }

        float seconds = millis / 1000.0F;
        // Exponential approach: after 3.5 s the value is 0.72 × (1 − e^-1) ≈ 0.455.
        return MAX_DIM * (1.0F - (float) Math.exp(-seconds / RAMP_SECONDS));
    }
}
