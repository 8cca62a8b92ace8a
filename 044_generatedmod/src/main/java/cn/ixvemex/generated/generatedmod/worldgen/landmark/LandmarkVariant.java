package cn.ixvemex.generated.generatedmod.worldgen.landmark;

import java.util.Locale;

/**
 * The fixed landmark layouts; each size holds the local coordinates its builder in
 * MedievalLandmarkPiece uses (roof overhangs left out).
 */
public enum LandmarkVariant {
    KNIGHT_TOWN(57, 17, 57),
    GRAND_CATHEDRAL(44, 34, 69),
    VAMPIRE_DOMAIN(45, 22, 45),
    HUNTER_OUTPOST(31, 18, 31),
    ADVENTURER_GUILD(35, 16, 29);

    private final int width;
    private final int height;
    private final int depth;

    LandmarkVariant(int width, int height, int depth) {
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    /**
     * The constant's name in lower case, so byId(v.id()) returns v for every layout; Locale.ROOT
     * keeps the lower-casing the same on every system locale. Renaming a constant changes its id.
     */
    public String id() { return name().toLowerCase(Locale.ROOT); }
    public int width() { return width; }
    public int height() { return height; }
    public int depth() { return depth; }

    /** An unknown id (a layout list of another version) resolves to the first layout. */
    public static LandmarkVariant byId(String id) {
        // A null id matches no layout and also falls back to KNIGHT_TOWN.
        for (LandmarkVariant variant : values()) {
            if (variant.id().equals(id)) return variant;
        }
        return KNIGHT_TOWN;
    }
}
