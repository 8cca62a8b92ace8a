/*
 * Tracks hit streaks to build damage-resistance layers and returns a damage multiplier from hit.
 * After 140 ticks of continuous hitting, one layer is gained every 40 ticks, up to 10. A gap
 * longer than 40 ticks ends the streak, and layers then decay one per 60 ticks. snapshot and
 * restore round-trip the five fields.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

public final class AdaptationState {
    private static final long HIT_WINDOW_TICKS = 40L;
    private static final long FIRST_GROWTH_DELAY_TICKS = 140L;
    private static final long LAYER_GROWTH_TICKS = 40L;
    private static final long LAYER_DECAY_TICKS = 60L;
    private static final int MAX_LAYERS = 10;
    private static final float PER_LAYER_CUT = 0.1F;
    private static final float MAX_ADAPTATION_HEALTH_CUT = 0.95F;

    private long firstHit = -1L;
    private long lastHit = -1L;
    private long nextDecay = -1L;
    private int layers;
    private int earnedInStreak;

    public void tick(long now) {
        // Nothing changes before the first hit or while the last hit is within the 40-tick window.
        if (lastHit < 0L || now - lastHit <= HIT_WINDOW_TICKS) return;
        firstHit = -1L;
        earnedInStreak = 0;
        // The first decay lands 101 ticks after the last hit (40+1+60).
        if (nextDecay < 0L) nextDecay = lastHit + HIT_WINDOW_TICKS + 1L + LAYER_DECAY_TICKS;
        if (now >= nextDecay) {
            // Catches up on missed ticks, e.g. now = nextDecay+130 loses 1+130/60 = 3 layers and
            // advances nextDecay by 180.
            long layersLost = 1L + (now - nextDecay) / LAYER_DECAY_TICKS;
            layers = (int) Math.max(0L, layers - layersLost);
            nextDecay += layersLost * LAYER_DECAY_TICKS;
        }
    }

    public float hit(long now) {
        tick(now);
        if (firstHit < 0L) {
            firstHit = now;
            earnedInStreak = 0;
        }
        // Layers owed for the streak so far, e.g. 220 ticks in gives (220-140)/40 = 2, and before
        // 140 ticks the result clamps to 0.
        int earnedLayers = (int) Math.max(0L, (now - firstHit - FIRST_GROWTH_DELAY_TICKS) / LAYER_GROWTH_TICKS);
        // Only layers earned since the previous hit are added, so repeated hits never
        // double-count.
        layers = Math.min(MAX_LAYERS, layers + Math.max(0, earnedLayers - earnedInStreak));
        earnedInStreak = earnedLayers;
        lastHit = now;
        nextDecay = -1L;
        // 3 layers give 0.7, and 10 layers hit the 0.95 cap and give 0.05.
        return 1.0F - Math.min(MAX_ADAPTATION_HEALTH_CUT, layers * PER_LAYER_CUT);
    }

    public int layers() {
        return layers;
    }

    public long[] snapshot() {
        return new long[] {firstHit, lastHit, nextDecay, layers, earnedInStreak};
    }

    public void restore(long[] state, long now) {
        // A state array of the wrong length is ignored and the current fields stay as they are.
        if (state.length != 5) return;
        firstHit = state[0];
        lastHit = state[1];
        nextDecay = state[2];
        layers = (int) Math.max(0L, Math.min(MAX_LAYERS, state[3]));
        earnedInStreak = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, state[4]));
        // A last hit later than now is treated as a streak that just ended, with the first decay
        // 60 ticks away.
        if (lastHit > now) {
            firstHit = -1L;
            lastHit = now - HIT_WINDOW_TICKS - 1L;
            nextDecay = now + LAYER_DECAY_TICKS;
        }
        tick(now);
    }
}
