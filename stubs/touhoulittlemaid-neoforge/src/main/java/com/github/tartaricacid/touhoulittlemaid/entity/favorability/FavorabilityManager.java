// Stand-in for Touhou Little Maid's FavorabilityManager: a maid's favorability points and the level
// they reach (the stand-in's thresholds: 64 points level 1, 192 level 2, 384 level 3).
package com.github.tartaricacid.touhoulittlemaid.entity.favorability;

public class FavorabilityManager {
    private static final int[] LEVEL_POINTS = {64, 192, 384};
    private int favorability;

    public int getFavorability() {
        return favorability;
    }

    public void setFavorability(int favorability) {
        this.favorability = Math.max(0, favorability);
    }

    public int getLevel() {
        int level = 0;
        while (level < LEVEL_POINTS.length && favorability >= LEVEL_POINTS[level]) {
            level++;
        }
        return level;
    }
}
