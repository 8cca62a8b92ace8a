package cn.ixvemex.generated.swarmdrones.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side point store. Holds the authoritative total pushed by the server
 * and a smoothed display value the HUD animates toward — so the counter scrolls
 * and a delta visibly "pays" into it instead of snapping.
 *
 * <p>Only the display eases; {@link #target} is always the exact authoritative total.</p>
 */
@OnlyIn(Dist.CLIENT)
public final class ClientPoints {

    private ClientPoints() {}

    private static int target;          // authoritative total
    private static float shown;         // smoothed value the HUD draws
    private static int delta;           // last server-reported change (signed)
    private static int deltaLife;       // ticks the "+N" delta stays visible
    private static int popLife;         // ticks the counter overshoot-pop lasts

    private static final int DELTA_TICKS = 42;
    private static final int POP_TICKS = 10;

    /** Receives the new total and its change. */
    public static void update(int total, int change) {
        if (change != 0) {
            delta = change;
            deltaLife = DELTA_TICKS;
            popLife = POP_TICKS;
        }
        // When target is 0 this sync is taken as the first one, and shown jumps straight to the
        // total. A real total of 0 followed by a gain is also jumped, not scrolled.
        if (target == 0 && total > 0) {
            shown = total; // first sync — don't scroll from 0
        }
        target = total;
    }

    /** Per-client-tick: ease the display toward the authoritative total. */
    public static void tick() {
        float diff = target - shown;
        // Snapping below 0.6 stops the easing from creeping forever and lets displayValue land on
        // the exact total.
        if (Math.abs(diff) < 0.6f) {
            shown = target;
        } else {
            // Closes 34% of the gap each tick; from 0 to 100 the shown value goes 34, then 56.4,
            // then about 71.
            shown += diff * 0.34f;
        }
        if (deltaLife > 0) {
            deltaLife--;
        }
        if (popLife > 0) {
            popLife--;
        }
    }

    public static int target() {
        return target;
    }

    public static int displayValue() {
        return Math.round(shown);
    }

    public static int delta() {
        return delta;
    }

    public static float deltaProgress() {
        return deltaLife / (float) DELTA_TICKS;
    }

    public static boolean hasDelta() {
        return deltaLife > 0;
    }

    public static float popAmount() {
        if (popLife <= 0) {
            return 0f;
        }
        float p = popLife / (float) POP_TICKS;
        // Sine over the remaining life gives a pop that rises and falls back to 0; at half life it
        // peaks at 0.18.
        return (float) Math.sin(p * Math.PI) * 0.18f;
    }
}
