/*
 * Thresholds grow with the size ordinal. SMALL allows relief 8, step 3 and 2 wet samples; LARGE
 * allows 12, 5 and 4. A site fails on too many wet samples, on any neighbouring pair differing by
 * more than the step, or on a trimmed spread above the relief.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.Arrays;

/** 地形体检只读高度采样，据此接受或拒绝营地候选位置。 */
final class GoblinCampTerrainGate {
    private static final double TRIM = 0.10D;

    private GoblinCampTerrainGate() {}

    static int relief(GoblinCampLayout.Size size) { return 8 + size.ordinal() * 2; }
    static int step(GoblinCampLayout.Size size) { return 3 + size.ordinal(); }
    static int wetLimit(GoblinCampLayout.Size size) { return 2 + size.ordinal(); }

    static boolean accepts(int[] heights, int grid, int wetSamples, GoblinCampLayout.Size size) {
        if (grid < 2 || heights.length != grid * grid || wetSamples > wetLimit(size)) return false;
        int maxStep = step(size);
        for (int i = 0; i < heights.length; i++) {
            // The left neighbour is compared only within a row, and the upper one from the second
            // row on, so each adjacent pair is checked once.
            if (i % grid > 0 && Math.abs(heights[i] - heights[i - 1]) > maxStep) return false;
            if (i >= grid && Math.abs(heights[i] - heights[i - grid]) > maxStep) return false;
        }
        return spread(heights) <= relief(size);
    }

    static int spread(int[] heights) {
        int[] sorted = heights.clone();
        Arrays.sort(sorted);
        // For 81 samples trim is 8, so the spread is sorted[72] - sorted[8].
        int trim = (int) Math.floor(sorted.length * TRIM);
        return sorted[sorted.length - 1 - trim] - sorted[trim];
    }
}
