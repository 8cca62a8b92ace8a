/*
 * Bit flags for further halo kinds and layout helpers. bloodCenter never returns less than 1.52,
 * and depth gives each kind's z offset.
 */
package cn.ixvemex.generated.mod0694cbb6;

public final class DaoHaloLayout {
    public static final int HUNYUAN = 16, NINEFOLD = 32, RIVEN = 64, BLOOD = 128, ALL = 255;
    public static final float BLOOD_SCALE = .82f;

    public static double bloodCenter(double height) { return Math.max(1.52, height * .86); }

    // Depth offset for one halo kind, pushed further back by the other active layers.
    public static double depth(int masks, int mask) {
        // Bits 1, 2 or 8 add .65; for example, masks BLOOD|1 gives BLOOD a depth of -1.29.
        double legacy = (masks & 11) != 0 ? .65 : 0;
        if (mask == BLOOD) return -.64 - legacy;
        if ((masks & BLOOD) != 0) legacy += .65;
        if (mask == RIVEN) return -.78 - legacy;
        if (mask == NINEFOLD) return -1.60 - legacy - ((masks & RIVEN) != 0 ? .55 : 0);
        return -2.20 - legacy - ((masks & RIVEN) != 0 ? .45 : 0) - ((masks & NINEFOLD) != 0 ? .65 : 0);
    }

    private DaoHaloLayout() {}
}
