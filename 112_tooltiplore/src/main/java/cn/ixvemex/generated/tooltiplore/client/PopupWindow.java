package cn.ixvemex.generated.tooltiplore.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_327;
import net.minecraft.class_437;
import net.minecraft.class_8828;

/**
 * A pop-up panel. Content = wrapped text segments laid out once at build
 * time; the panel position is stored separately in (x, y).
 */
public final class PopupWindow {
    /**
     * MAX_W is not enforced inside this class; the layout width comes from each builder's maxW
     * argument.
     */
    public static final int PAD_X = 4, PAD_Y = 4, LINE_H = 10, MIN_W = 80, MAX_W = 230;

    /**
     * Double coordinates let the panel move smoothly; drawing rounds them to pixels.
     */
    public double x, y;        // panel top-left in GUI coords
    public int w, h;           // panel size
    /**
     * Set only by fromAdvancement; it stays 0 for other panel kinds.
     */
    public int minH;           // minimum height (covers the icon area)
    public boolean sticky;
    public class_437 owner;
    public class_1799 icon;

    /** A drawn text segment with its panel-local position and link word. */
    public static final class Seg {
        public final String text; public final int color;
        public final String word; // null when not a link
        public int x, y, w;   // panel-local
        Seg(String text, int color, String word) { this.text = text; this.color = color; this.word = word; }
    }

    /**
     * Not read in the shown code.
     */
    public int accent = 0xFFFFFF;
    public int progressPct = -1;
    public final List<Seg> segs = new ArrayList<>();

    /**
     * Build from tooltip text lines (each = one row). Each line is rebuilt from
     * its styled components so per-component colours are kept. An optional
     * grey hint follows after a small gap.
     */
    public static PopupWindow fromTooltip(List<class_2561> lines, class_327 tr, String hint, int maxW) {
        Layout lo = new Layout(tr, maxW);
        for (class_2561 t : lines) {
            lo.startLine();
            // An empty root style is the starting point, so only each component's own style
            // applies.
            lo.appendStyled(t, class_2583.field_24360, 0xFFFFFF);
            lo.endLine();
        }
        if (hint != null && !hint.isEmpty()) {
            lo.gap(2);
            lo.startLine();
            lo.raw(hint, 0x808080, false);   // grey hint
            lo.endLine();
        }
        return lo.finish();
    }

    /** Build an entry panel: the coloured word, then the body lines with links. */
    public static PopupWindow fromEntry(String word, List<String> defLines, class_327 tr, int wordColor, int maxW) {
        Layout lo = new Layout(tr, maxW);
        lo.startLine();
        // Alpha is masked off because segment colours are stored as RGB.
        lo.raw(word, wordColor & 0xFFFFFF, false);
        lo.endLine();
        for (String dl : defLines) {
            lo.startLine();
            lo.raw(dl, 0xFFFFFF, true);
            lo.endLine();
        }
        return lo.finish();
    }

    /**
     * Build an advancement panel: title and description through the styled
     * text pipeline, a progress line, then a separate hint after a small gap,
     * all laid out beside a reserved icon area.
     */
    public static PopupWindow fromAdvancement(class_2561 title, class_2561 desc, String progress, String hint,
                                              class_327 tr, int maxW, int iconW, int iconH,
                                              int fallbackTitleColor, int fallbackDescColor, int hintColor) {
        Layout lo = new Layout(tr, maxW);
        // Rows next to the icon are indented; an empty description adds no row.
        lo.reserveIcon(iconW, iconH);
        // An empty title or description adds no row at all, rather than a blank one.
        if (title != null && !title.getString().isEmpty()) {
            lo.startLine();
            lo.appendStyled(title, class_2583.field_24360, fallbackTitleColor);
            lo.endLine();
        }
        if (desc != null && !desc.getString().isEmpty()) {
            lo.startLine();
            lo.appendStyled(desc, class_2583.field_24360, fallbackDescColor);
            lo.endLine();
        }
        if (progress != null && !progress.isEmpty()) {
            lo.startLine();
            // Single colour; do not emit clickable words here.
            lo.write(progress, hintColor, null);
            lo.endLine();
        }
        if (hint != null && !hint.isEmpty()) {
            lo.gap(2);
            lo.startLine();
            lo.raw(hint, hintColor, false); // raw so § codes style the hint too
            lo.endLine();
        }
        PopupWindow pw = lo.finish();
        // The minimum height comes from iconW, not iconH, so it assumes a square icon.
        pw.minH = iconW + 8;
        pw.h = Math.max(pw.h, pw.minH);
        return pw;
    }

    /** Layout cursor used by every popup builder; one instance per build call. */
    private static final class Layout {
        private final PopupWindow pw = new PopupWindow();
        private final class_327 tr;
        private final int limit;
        private final int spaceW;
        private int x = PAD_X;
        private int y = PAD_Y;
        private int bottom = PAD_Y;
        private boolean pendingSpace;
        // Icon wrap: rows above `iconUntilY` (panel-local) start after `iconW`.
        private int iconW, iconUntilY;

        Layout(class_327 tr, int maxW) {
            this.tr = tr;
            // For example, maxW 230 gives a text width of 222 px. Very small maxW values are
            // floored to 16.
            this.limit = Math.max(16, maxW - 2 * PAD_X);
            this.spaceW = tr.method_1727(" ");
        }

        void reserveIcon(int w, int h) {
            iconW = Math.max(0, w);
            iconUntilY = PAD_Y + Math.max(0, h);
            // Only indents when nothing has been written on the current row yet.
            if (x <= PAD_X) x = PAD_X + iconW;
        }

        private int x0() {
            return y < iconUntilY ? PAD_X + iconW : PAD_X;
        }

        PopupWindow finish() {
            pw.h = bottom + PAD_Y;
            // Width is the right edge of the rightmost segment plus right padding, so a panel with
            // no segments ends up PAD_X wide.
            for (Seg s : pw.segs) pw.w = Math.max(pw.w, s.x + s.w);
            pw.w += PAD_X;
            return pw;
        }

        /**
         * Only breaks when the row already has content, so consecutive startLine calls do not add
         * blank rows.
         */
        void startLine() { if (x > x0()) endLine(); }

        void endLine() {
            pendingSpace = false;
            bottom = Math.max(bottom, y + LINE_H);
            y += LINE_H;
            x = x0();
        }

        /** Advance by {@code px} (a sub-row gap, not a text row) and reset to the line start. */
        void gap(int px) {
            pendingSpace = false;
            // The current row still counts toward the height even though y advances by less than a
            // full row.
            bottom = Math.max(bottom, y + LINE_H);
            y += px;
            x = x0();
        }

        void atom(String word, int color, String linkWord) {
            final int w = tr.method_1727(word);
            if (w <= 0) return;
            // A pending space is dropped if the word wraps to a new row.
            final int lead = pendingSpace ? spaceW : 0;
            final int cap = PAD_X + limit;
            // Wrapping is skipped at row start, so an oversized word is split here instead of
            // looping.
            if (x + lead + w > cap && x > x0()) {
                endLineSoft();
            } else {
                x += lead;
                pendingSpace = false;
            }
            // At least 8 px is assumed, so a row that is nearly full still takes a fragment.
            int remaining = Math.max(8, cap - x);
            if (w <= remaining) { place(word, color, linkWord, w); return; }
            // Word wider than the row: split it character by character across rows.
            int seg = 0, acc = 0, cs = remaining;
            for (int i = 0; i < word.length(); i++) {
                int cw = tr.method_1727(word.substring(i, i + 1));
                // acc > 0 guarantees at least one character per row, even if that character is
                // wider than the row.
                if (acc + cw > cs && acc > 0) {
                    place(word.substring(seg, i), color, linkWord, acc);
                    endLineSoft();
                    seg = i;
                    acc = 0;
                    cs = Math.max(8, cap - x);
                }
                acc += cw;
            }
            if (seg < word.length()) place(word.substring(seg), color, linkWord, acc);
        }

        /**
         * Same as endLine, but kept separate for wraps caused inside a word.
         */
        private void endLineSoft() {
            pendingSpace = false;
            bottom = Math.max(bottom, y + LINE_H);
            y += LINE_H;
            x = x0();
        }

        private void place(String s, int color, String word, int w) {
            Seg sg = new Seg(s, color, word);
            sg.x = x;
            sg.y = y;
            sg.w = w;
            pw.segs.add(sg);
            x += w;
            bottom = Math.max(bottom, y + LINE_H);
        }

        void write(String text, int color, String linkWord) {
            if (text.isEmpty()) return;
            if (linkWord != null) { atom(text, color, linkWord); return; }
            int i = 0;
            while (i < text.length()) {
                // Runs of spaces collapse into a single pending space; a leading space also sets
                // one.
                int sp = text.indexOf(' ', i);
                if (sp < 0) { atom(text.substring(i), color, null); return; }
                if (sp > i) atom(text.substring(i, sp), color, null);
                pendingSpace = true;
                i = sp + 1;
            }
        }

        /** A plain line honoring inline section-code colours (§c…): split on the
         *  codes and use each colour for its chunk; the word matcher runs on
         *  every chunk when enabled. A formatting code without a colour keeps
         *  the current colour. */
        void raw(String line, int base, boolean matchWords) {
            int color = base;
            int i = 0;
            StringBuilder buf = new StringBuilder();
            while (i < line.length()) {
                char c = line.charAt(i);
                // A § at the very end of the line, or followed by a non-code character, is kept as
                // literal text.
                if (c == '\u00a7' && i + 1 < line.length()) {
                    class_124 f = class_124.method_544(line.charAt(i + 1));
                    if (f != null) {
                        emit(buf.toString(), color, matchWords);
                        buf.setLength(0);
                        // Only colour codes change the colour; the code itself is consumed either
                        // way.
                        if (f.method_532() != null) color = f.method_532();
                        i += 2;
                        continue;
                    }
                }
                buf.append(c);
                i++;
            }
            emit(buf.toString(), color, matchWords);
        }

        private void emit(String chunk, int color, boolean matchWords) {
            if (chunk.isEmpty()) return;
            if (!matchWords) { write(chunk, color, null); return; }
            int pos = 0;
            // Assumes matches are sorted and non-overlapping; each matched word becomes a single
            // unbreakable link atom.
            for (EntryRegistry.Match k : EntryRegistry.findMatches(chunk)) {
                write(chunk.substring(pos, k.start()), color, null);
                write(k.word(), color, k.word());
                pos = k.end();
            }
            write(chunk.substring(pos), color, null);
        }

        /** Lay out a text component from its styled parts: literal content is
         *  written in its own effective colour and siblings are walked with the
         *  inherited style. Other content types fall back to the flattened
         *  string in the component's colour. */
        void appendStyled(class_2561 c, class_2583 inherited, int fallbackColor) {
            class_2583 own = c.method_10866().method_27702(inherited);
            // Literal content is written before its siblings, which inherit this component's
            // merged style.
            if (c.method_10851() instanceof class_8828 tc) {
                if (!tc.comp_737().isEmpty())
                    raw(tc.comp_737(), colorOf(own, fallbackColor), true);
                for (class_2561 s : c.method_10855()) appendStyled(s, own, fallbackColor);
            } else {
                String t = c.getString();
                if (!t.isEmpty())
                    raw(t, colorOf(own, fallbackColor), true);
            }
        }
    }

    private static int colorOf(class_2583 s, int fallback) {
        return (s != null && s.method_10973() != null) ? s.method_10973().method_27716() : fallback;
    }

    public boolean contains(double mx, double my) {
        // Hit area matches the 3 px border drawn around the panel.
        final double pad = 3.0;
        return mx >= x - pad && mx <= x + w + pad && my >= y - pad && my <= y + h + pad;
    }

    /** Link hit-test with half-open bounds; returns the link segment under the point, or null. */
    public Seg segAt(double mx, double my) {
        for (Seg s : segs)
            if (s.word != null && mx >= x + s.x && mx < x + s.x + s.w
                    && my >= y + s.y && my < y + s.y + LINE_H) return s;
        return null;
    }
}
