package cn.ixvemex.generated.netherarmy;

/**
 * The wither hammer soldier's mesh tables, read by {@link WitherHammerSoldierModel}, laid out as the other
 * quad tables. The geometry is art that is not here: the tables are empty and draw nothing.
 */
final class WitherHammerQuads {
    private WitherHammerQuads() {
    }

    /**
     * Each outer array holds one part's faces; with none, the part draws nothing.
     */
    static final float[][] HAMMER = {};
    static final float[][] HEAD = {};
    static final float[][] BODY = {};
    static final float[][] BONE = {};
    static final float[][] BONE2 = {};
    static final float[][] BONE3 = {};
    static final float[][] BONE4 = {};
    static final float[][] BONE5 = {};
    static final float[][] BONE6 = {};
    static final float[][] BONE7 = {};
    static final float[][] BONE8 = {};
}
