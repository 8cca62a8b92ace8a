/*
 * Defines the 21-cell wheel: cell 0 is green and cells 1..20 alternate red and black. Colour
 * codes, payout factors and per-cell angles are all derived from the cell index.
 */
package cn.ixvemex.generated.unlockchunk;

/** 幸运轮盘的格子与颜色表。
 *
 * 总格 21：1 个绿（格 0）+ 20 个红/黑交替，每格各占 1/21。
 * 命中红/黑得 2 倍、命中绿得 6 倍。
 * 色用紧凑常量编码（RED/BLACK/GREEN = 0/1/2）。 */
public final class WheelTable {

    public static final int RED = 0;
    public static final int BLACK = 1;
    public static final int GREEN = 2;

    /** 轮盘总格数。 */
    public static final int CELLS = 21;

    /** 单格跨度角（360 / CELLS）。 */
    public static final float DEGREES_PER_CELL = 17.142857F;

    private WheelTable() {
    }

    /** 细分格的颜色：格0 为绿，其余奇数格红、偶数格黑。 */
    public static int colorOf(int cell) {
        int index = Math.floorMod(cell, CELLS);
        if (index == 0) {
            return GREEN;
        }
        // Cells outside 0..20 wrap first; for example, cell 1 is red, 2 is black, 20 is black, and
        // 22 wraps to 1 (red).
        return (index - 1) % 2 == 0 ? RED : BLACK;
    }

    /** 该色的命运加码倍率。 */
    public static int factorFor(int color) {
        // Any colour other than GREEN, including out-of-range values, gets 2.
        return color == GREEN ? 6 : 2;
    }

    /** 格子的旋转角：格序号乘以单格跨度角。 */
    public static float angleOf(int cell) {
        // For example, cell 20 gives about 342.86 degrees, and -1 wraps to cell 20.
        return Math.floorMod(cell, CELLS) * DEGREES_PER_CELL;
    }

    /** 该色的格子个数,由 colorOf 派生。 */
    public static int countOf(int color) {
        int count = 0;
        // Red and black each count 10, and green counts 1.
        for (int i = 0; i < CELLS; i++) {
            if (colorOf(i) == color) {
                count++;
            }
        }
        return count;
    }

    /** 颜色显示名的 lang key 后缀。 */
    public static String nameKey(int color) {
        return switch (color) {
            case RED -> "red";
            case BLACK -> "black";
            // Any unknown code also maps to green.
            default -> "green";
        };
    }
}
