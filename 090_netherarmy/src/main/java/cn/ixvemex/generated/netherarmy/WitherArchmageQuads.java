package cn.ixvemex.generated.netherarmy;

/**
 * The wither archmage's mesh tables, read by {@link WitherArchmageModel}: four corners (x, y, z), u0, v0,
 * u1, v1 and the normal per face. The geometry is art that is not here: the tables are empty and draw nothing.
 */
final class WitherArchmageQuads {
    /**
     * Holds constants only and is never instantiated.
     */
    private WitherArchmageQuads() {
    }

    /**
     * Each table lays one part's faces end to end. An empty array gives zero faces, so the part
     * draws nothing but is still valid.
     */
    static final float[] QUADS_HEAD = {};
    static final float[] QUADS_HAT = {};
    static final float[] QUADS_BODY = {};
    static final float[] QUADS_CLOAK = {};
    static final float[] QUADS_ROBE = {};
    static final float[] QUADS_BOOK_ROOT = {};
    static final float[] QUADS_PAGE_LEFT = {};
    static final float[] QUADS_PAGE_RIGHT = {};
    static final float[] QUADS_LEFT_ARM = {};
    static final float[] QUADS_RIGHT_ARM = {};
    static final float[] QUADS_LEFT_SLEEVE = {};
    static final float[] QUADS_RIGHT_SLEEVE = {};
    static final float[] QUADS_LEFT_CUFF = {};
    static final float[] QUADS_RIGHT_CUFF = {};
    static final float[] QUADS_LEFT_LEG = {};
    static final float[] QUADS_RIGHT_LEG = {};
    static final float[] QUADS_LEFT_BOOT_A = {};
    static final float[] QUADS_LEFT_BOOT_B = {};
    static final float[] QUADS_RIGHT_BOOT_A = {};
    static final float[] QUADS_RIGHT_BOOT_B = {};
}
