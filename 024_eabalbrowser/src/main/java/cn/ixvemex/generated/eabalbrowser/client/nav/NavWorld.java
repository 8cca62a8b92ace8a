package cn.ixvemex.generated.eabalbrowser.client.nav;

/**
 * World view used by the planner/follower.
 *
 * All "is this block loaded" semantics live behind {@link #loaded(int, int)}.
 */
public interface NavWorld {

    /** Whether the column containing this block coordinate is loaded. */
    boolean loaded(int bx, int bz);

    /** Solid collision at a full block coordinate (y is the absolute world y). */
    boolean solid(int bx, int y, int bz);

    /** True when the cell hosts an elevator block. */
    boolean elevatorAt(int bx, int y, int bz);

    /** Lowest usable y. */
    int minY();

    /** Highest usable y. */
    int maxY();

    /**
     * Kind of a door-ish cell (0 = not a door).
     */
    default int openableKind(int bx, int y, int bz) { return 0; }

    /**
     * Whether the block at this position supports a standing player.
     */
    default boolean supportAt(int bx, int y, int bz) { return solid(bx, y, bz); }

    /**
     * Whether the cell and the one above are within the y range and free of
     * solids. Independent of {@link #loaded(int, int)}.
     */
    default boolean passable(int bx, int y, int bz) {
        // Needs room for two blocks (feet and head), so y must leave y + 1 within maxY.
        if (y < minY() || y + 1 > maxY()) return false;
        return !solid(bx, y, bz) && !solid(bx, y + 1, bz);
    }

    /**
     * True when a player can stand with feet at (bx, y, bz): this cell is
     * loaded, the floor is a supporting block or an elevator, and the cell
     * plus the one above are free of solids.
     */
    default boolean standable(int bx, int y, int bz) {
        if (!loaded(bx, bz)) return false;
        if (!passable(bx, y, bz)) return false;
        // The floor is checked at y - 1 and may be an elevator even when it is not solid support.
        return supportAt(bx, y - 1, bz) || elevatorAt(bx, y - 1, bz);
    }

    /** True when the cell is standable on top of an elevator (ride source). */
    default boolean elevatorCell(int bx, int y, int bz) {
        if (!standable(bx, y, bz)) return false;
        return elevatorAt(bx, y - 1, bz);
    }
}
