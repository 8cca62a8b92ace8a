package cn.ixvemex.generated.eabalbrowser.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_327;

/**
 * Pure layout helper that decides whether a set of action chips fits in a given width
 * and places them right-aligned, wrapping onto further rows when needed.
 */
public final class UiLayout {

    /** One clickable action: {@link #label()} is what the chip paints, {@link #action()}
     *  + {@link #arg()} identify what it does. */
    public record Chip(String label, int action, String arg) {}

    /** Pixel box of a placed {@link #chip()}, also usable as its hit-test rectangle. */
    public record Placed(Chip chip, int x, int y, int w, int h) {}

    private UiLayout() {}

    /** Total chip width = painted text + horizontal padding. */
    public static int widthOf(class_327 tr, Chip c, int padX) {
        // Example: label 40 px wide with padX 6 gives a 52 px chip.
        return tr.method_1727(c.label()) + padX * 2;
    }

    /** Sum of all chip widths plus the inter-chip gaps; used for the "does it fit?" test. */
    public static int rowWidth(class_327 tr, List<Chip> chips, int gap, int padX) {
        int w = 0;
        for (int i = 0; i < chips.size(); i++) {
            if (i > 0) w += gap;
            w += widthOf(tr, chips.get(i), padX);
        }
        return w;
    }

    /** Returns true when all chips fit in {@code availW} pixels. */
    public static boolean fits(class_327 tr, List<Chip> chips, int availW, int gap, int padX) {
        // An empty list always fits, whatever availW is, including negative.
        return chips.isEmpty() || rowWidth(tr, chips, gap, padX) <= availW;
    }

    /**
     * Place chips laid out right-aligned to {@code x1}, wrapping onto a new row below when
     * the next chip wouldn't fit. {@code y} is the top of the first row.
     * @param x0     leftmost x the layout must not touch
     * @param x1     rightmost x the layout aligns to
     * @param y      top edge of the first row
     * @param rowH   chip height in pixels
     * @param gap    gap between chips on the same row
     * @param padX   per-chip horizontal padding
     * @param rowGap gap between rows when wrapping
     * @return {@link Result#placed} = chips with their painted bounds; {@link Result#height} = total block height
     */
    public static Result place(class_327 tr, List<Chip> chips, int x0, int x1, int y,
                               int rowH, int gap, int padX, int rowGap) {
        List<Placed> out = new ArrayList<>();
        int rowTop = y;
        int cursor = x1;
        int firstInRow = x1;
        for (Chip c : chips) {
            int w = widthOf(tr, c, padX);
            // Wraps only if the row already holds a chip; a chip wider than x1 - x0 is placed
            // alone and overflows past x0 instead of looping forever.
            if (cursor - w < x0 && cursor < x1) {
                rowTop += rowH + rowGap;
                cursor = x1;
                firstInRow = x1;
            }
            cursor -= w;
            // Tracked per row but never read for the result.
            firstInRow = Math.min(firstInRow, cursor);
            out.add(new Placed(c, cursor, rowTop, w, rowH));
        }
        int rows = 1;
        // Row count comes from the last chip's top: with rowH 12, rowGap 4, a last y of y+32 gives
        // 32/16+1 = 3 rows.
        if (!out.isEmpty()) rows = (out.get(out.size() - 1).y() - y) / (rowH + rowGap) + 1;
        // No chips give height 0; 3 rows of 12 with gap 4 give 44.
        int height = chips.isEmpty() ? 0 : rows * rowH + (rows - 1) * rowGap;
        return new Result(out, height);
    }

    /** Result of {@link #place}. */
    public static final class Result {
        public final List<Placed> placed;
        public final int height;
        Result(List<Placed> placed, int height) { this.placed = placed; this.height = height; }
    }
}
