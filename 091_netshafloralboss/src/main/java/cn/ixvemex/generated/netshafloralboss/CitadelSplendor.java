/*
 * Builds the citadel a few thousand cells per server tick by walking a fixed box with a cursor
 * kept in the realm data: 85 wide centred on x=0, 146 tall from y=64 and 256 long from z=0. The
 * first pass asks ornament for a block at each cell and places it when the cell is free. A second
 * pass, with its own cursor, starts only after the first finishes and the realm is twisted; it
 * revisits every cell to set the twisted flag and add the fissure blocks. ready lets callers poll
 * whether the first pass is complete.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Decorates the Citadel of Splendor in bounded batches driven by persistent
 * cursors. Once the realm is twisted, the same cells are walked again to switch
 * the placed stone to its twisted state.
 */
public final class CitadelSplendor {
    private static final int MIN_Y = 64;
    private static final int HEIGHT = 146;
    private static final int WIDTH = 85;
    private static final int LENGTH = 256;
    /**
     * 146 * 85 * 256 = 3,176,960 cells; each cursor is a flat index in which y varies fastest,
     * then x, then z.
     */
    private static final int TOTAL = HEIGHT * WIDTH * LENGTH;

    static boolean ready(RealmTravel.RealmData data) {
        return data.splendorCursor >= TOTAL;
    }

    static void tick(ServerLevel level, RealmTravel.RealmData data) {
        boolean decorate = !ready(data);
        // Once decorating is finished there is nothing to do unless the realm is twisted and the
        // twist pass has not yet reached the end.
        if (!decorate && (!data.twisted || data.twistCursor >= TOTAL)) return;
        int index = decorate ? data.splendorCursor : data.twistCursor;
        // At most 4096 cells per call, clamped so that the last batch stops exactly at TOTAL.
        int end = Math.min(TOTAL, index + 4096);
        for (; index < end; index++) {
            // Example: index 12411 gives y = 64 + 12411 % 146 = 65, x = 85 % 85 - 42 = -42, z =
            // 12411 / 12410 = 1.
            int y = MIN_Y + index % HEIGHT;
            int x = index / HEIGHT % WIDTH - 42;
            int z = index / (HEIGHT * WIDTH);
            BlockPos pos = new BlockPos(x, y, z);
            BlockState old = level.m_8055_(pos);
            Block chosen = decorate ? ornament(x, y, z) : null;
            int hall = z >= 176 ? 34 : 9;
            int splitY = y - 188;
            // A twisted realm adds a slanted fissure beside each hall wall, in the first two z
            // rows of every 16-block bay, stepping one block inward every three layers: at y 188
            // it sits at |x| = hall+2, and at y 198 at hall-1, where the top block is lumen.
            if (data.twisted && splitY >= 0 && splitY <= 10 && z % 16 <= 1 && Math.abs(x) == hall + 2 - splitY / 3)
                chosen = splitY == 10 ? WarContent.CITADEL_LUMEN.get() : WarContent.CITADEL_THORN.get();
            // Takes the twist-only path in any of these cases: nothing is chosen, the cell holds
            // something other than air or citadel stone, a block entity sits there or directly
            // below, or (at y 164 and lower) any entity overlaps the cell.
            if (chosen == null || !(old.m_60795_() || old.m_60734_() instanceof CitadelStoneBlock)
                    || level.m_7702_(pos) != null || level.m_7702_(pos.m_7495_()) != null
                    || y <= 164 && !level.m_45933_(null, new AABB(pos)).isEmpty()) {
                // Cells that are not placed still have their existing citadel stone flipped to
                // twisted, so the twist pass converts stone even where it chooses nothing; flag 2
                // sends the change to clients without neighbour updates.
                if (!data.twisted || !(old.m_60734_() instanceof CitadelStoneBlock)
                        || old.m_61143_(CitadelStoneBlock.TWISTED)) continue;
                level.m_7731_(pos, old.m_61124_(CitadelStoneBlock.TWISTED, true), 2);
                continue;
            }
            // New stone takes the realm's current twist, so stone placed after twisting needs no
            // later flip.
            BlockState next = chosen.m_49966_()
                    .m_61124_(CitadelStoneBlock.TWISTED, data.twisted);
            // Skipping identical states avoids a redundant block update when a cell already holds
            // the chosen block.
            if (!old.equals(next)) level.m_7731_(pos, next, 2);
        }
        // The stopping index becomes the new cursor, so the next tick resumes exactly where this
        // one ended.
        if (decorate) data.splendorCursor = index;
        else data.twistCursor = index;
        data.m_77762_();
    }

    /**
     * Returns the block for one cell, or null for none; checks run in order and the first match
     * wins. hall is the hall's half-width: 9 before z 176 and 34 from there on.
     */
    private static Block ornament(int x, int y, int z) {
        int ax = Math.abs(x);
        int hall = z >= 176 ? 34 : 9;
        // The y=160 floor inside the walls is slate, with thorn lines down the centre, along ax =
        // hall-4, and across each bay at z%16 == 8.
        if (y == 160 && ax < hall) {
            if (ax == 0 || ax == hall - 4 || z % 16 == 8)
                return WarContent.CITADEL_THORN.get();
            return WarContent.CITADEL_SLATE.get();
        }
        // Nothing but the floor exists below y 156.
        if (y < 156) return null;
        // The wall band is four blocks thick, from hall-1 to hall+2 on each side.
        if (ax >= hall - 1 && ax <= hall + 2) {
            if (y <= 160) return WarContent.CITADEL_SLATE.get();
            // Thorn cornices and ivory columns with slate niches.
            if (y == 177 || y == 186) return WarContent.CITADEL_THORN.get();
            if (ax == hall && y <= 185) {
                // Each column at ax == hall gets a slate niche five blocks long and 11 high, with
                // a lumen block at its centre (y 176, z%16 == 8).
                if (z % 16 >= 6 && z % 16 <= 10 && y >= 171 && y <= 181)
                    return y == 176 && z % 16 == 8
                            ? WarContent.CITADEL_LUMEN.get()
                            : WarContent.CITADEL_SLATE.get();
                return WarContent.CITADEL_IVORY.get();
            }
            // Mullions between the columns.
            if (z % 16 <= 2 && y <= 188)
                return y % 7 == 0 ? WarContent.CITADEL_LUMEN.get() : WarContent.CITADEL_THORN.get();
            if (ax == hall && z % 6 < 3 && y <= 188)
                return WarContent.CITADEL_IVORY.get();
        }
        // Four towers stand on each side at these z values, centred on |x| 13 beside the narrow
        // hall and 37 beside the wide one; the tower at 176 rises to 207, the others to 201.
        for (int tz : new int[] { 16, 96, 176, 248 }) {
            int hx = tz >= 176 ? 37 : 13;
            int wx = Math.abs(ax - hx), wz = Math.abs(z - tz);
            int topY = tz == 176 ? 207 : 201;
            if (wx <= 3 && wz <= 3 && y >= 156 && y <= topY) {
                // Tower bands, walls and tapering spires.
                if (y <= 160 || y == 190 || y == 195)
                    return WarContent.CITADEL_THORN.get();
                if (y <= 194 && (wx == 3 || wz == 3))
                    return y % 8 == 0
                            ? WarContent.CITADEL_THORN.get()
                            : WarContent.CITADEL_IVORY.get();
                // The allowed Manhattan radius shrinks by one every two layers: topY 201 at y 197
                // gives 2. The tip is a single lumen block at topY.
                if (y >= 196 && wx + wz <= Math.max(0, (topY - y) / 2))
                    return y == topY
                            ? WarContent.CITADEL_LUMEN.get()
                            : WarContent.CITADEL_THORN.get();
            }
        }
        // Arch across the hall: thorn bands around a luminous line.
        if (z >= 173 && z <= 177 && ax <= 15 && y >= 181 && y <= 198) {
            // The roof drops one block for every two of ax; at ax 10 it is 192, giving thorn at
            // 192 and 194 around lumen at 193.
            int roof = 197 - ax / 2;
            if (y >= roof && y <= roof + 2)
                return y == roof + 1 ? WarContent.CITADEL_LUMEN.get() : WarContent.CITADEL_THORN.get();
        }
        if (z >= 253 && ax <= 34 && y >= 179 && y <= 199) {
            int dx = x, dy = y - 187, dome = dx * dx + dy * dy;
            // Lumen ring in the x-y plane centred at y 187, with squared radius 49 to 81, so
            // radius between 7 and 9.
            if (dome >= 49 && dome <= 81) return WarContent.CITADEL_LUMEN.get();
            // The end wall is solid up to y 188, with ribs every 8 blocks up to y 196, striped
            // with thorn every sixth layer.
            if (y <= 188 || ax % 8 == 0 && y <= 196)
                return y % 6 == 0 ? WarContent.CITADEL_THORN.get() : WarContent.CITADEL_IVORY.get();
        }
        return null;
    }
}
