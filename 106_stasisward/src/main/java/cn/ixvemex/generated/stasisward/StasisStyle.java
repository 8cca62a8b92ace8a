package cn.ixvemex.generated.stasisward;

/** Maps a style to its block id, tint color and name key; only the crystal style exists. */
public final class StasisStyle {
    public static final int CRYSTAL = 1;
    public static final String CRYSTAL_ID = "stasis_emitter_crystal";
    private static final float[] PURPLE = {0.62F, 0.40F, 0.95F};

    private StasisStyle() {}

    /**
     * Every style id, color and name key resolves to the crystal entry regardless of the argument.
     */
    public static String id(int style) {
        return CRYSTAL_ID;
    }

    /**
     * The same array is returned to every caller, so writing to it changes the color for all of
     * them.
     */
    public static float[] color(int style) {
        return PURPLE;
    }

    public static String nameKey(int style) {
        return "block.stasis_ward.stasis_emitter_crystal";
    }
}
