package cn.ixvemex.generated.mod654b0a3c.client;

import cn.ixvemex.generated.mod654b0a3c.BgSettings;
import cn.ixvemex.generated.mod654b0a3c.ConfigData;
import cn.ixvemex.generated.mod654b0a3c.UiSettings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * Single source of truth for the configuration UI layout.  Every control is a
 * measurable rect so the screens agree on geometry, snapping and overlap rules.
 *
 * <p>Rects are in raw screen pixels; width/height come from {@link #rect}.
 * All controls are uniform 18-px tall.
 */
public final class UiElements {

    private UiElements() {}

    /** Fixed panel (window) width. */
    public static final int PANEL = 300;

    public enum Kind { TOGGLE, ENTRY, RANGE }

    /** Plain, immutable element definition (geometry separated from ConfigData). */
    public static final class Def {
        public final String id;
        public final String key;       // lang key
        public final Kind kind;
        public final boolean important;
        public final int baseW;
        public final int baseH = 18;
        // default classic-mode position relative to the panel left (no defX)
        public final int defRelX;
        public final int defY;

        Def(String id, String key, Kind kind, boolean important, int baseW,
            int defRelX, int defY) {
            this.id = id; this.key = key; this.kind = kind; this.important = important;
            this.baseW = baseW; this.defRelX = defRelX; this.defY = defY;
        }
    }

    /** Ordered definitions; the index also selects the wide-mode slot. */
    public static final List<Def> ALL = List.of(
            new Def("enable", "gui.chainminer.enable", Kind.TOGGLE, true, 96, 0, 16),
            new Def("no_dura", "gui.chainminer.no_durability", Kind.TOGGLE, false, 96, 102, 16),
            new Def("warn_tool", "gui.chainminer.warn_tool", Kind.TOGGLE, false, 96, 204, 16),
            new Def("temp_chain", "gui.chainminer.temp_chain", Kind.TOGGLE, true, 96, 0, 40),
            new Def("idle_warn", "gui.chainminer.idle_warn", Kind.TOGGLE, false, 96, 102, 40),
            new Def("direct_inv", "gui.chainminer.direct_inventory", Kind.TOGGLE, false, 96, 204, 40),
            // whitelist first, then the global all-blocks switch
            new Def("whitelist", "gui.chainminer.whitelist", Kind.TOGGLE, true, 120, 0, 64),
            new Def("all_blocks", "gui.chainminer.all_blocks", Kind.TOGGLE, true, 120, 0, 88),
            // one row: X | Z | Y | Max
            new Def("range_x", "gui.chainminer.range_x", Kind.RANGE, true, 60, 0, 112),
            new Def("range_z", "gui.chainminer.range_z", Kind.RANGE, true, 60, 76, 112),
            new Def("range_y", "gui.chainminer.range_y", Kind.RANGE, true, 60, 152, 112),
            new Def("range_max", "gui.chainminer.max", Kind.RANGE, true, 60, 228, 112),
            new Def("rainbow", "gui.chainminer.rainbow_outline", Kind.TOGGLE, false, 96, 0, 136),
            new Def("outline_entry", "gui.chainminer.outline_entry", Kind.ENTRY, true, 96, 102, 136),
            new Def("ui_entry", "gui.chainminer.ui_entry", Kind.ENTRY, true, 96, 204, 136),
            new Def("bg_entry", "gui.chainminer.bg_entry", Kind.ENTRY, true, 96, 0, 160),
            new Def("plant_entry", "gui.chainminer.plant_entry", Kind.ENTRY, true, 96, 102, 160),
            new Def("area_entry", "gui.chainminer.area_entry", Kind.ENTRY, true, 96, 204, 160));

    /** Vertical band used by wide mode. */
    private static final int WIDE_TOP = 18;
    private static final int WIDE_BOTTOM = 178;

    public static Def byId(String id) {
        // This is a linear scan over 18 entries. It returns null for an unknown id, so callers
        // must check for null.
        for (Def d : ALL) if (d.id.equals(id)) return d;
        return null;
    }

    /** The central reserved region (for obstacle avoidance). */
    public static int[] reservedRect(int screenW) {
        int l = (screenW - PANEL) / 2;
        // The reserved band starts at the wide band's bottom (y 178). It is the panel width plus 6
        // px on each side and 150 px tall, in the same {x, y, w, h} form that overlaps expects.
        return new int[] {l - 6, WIDE_BOTTOM, PANEL + 12, 150};
    }

    /**
     * Editor rect (top-left, w, h) for an element in the given mode, derived fresh
     * from config: classic uses the default panel-relative slot, wide uses its slot,
     * free uses the clamped stored position; size scale always applies.
     */
    public static int[] rect(Def d, UiSettings ui, int mode, int screenW, int screenH) {
        // The position in ALL picks the wide slot, so reordering ALL moves elements in wide mode.
        // A Def that is not in ALL gives -1 here.
        int s = ALL.indexOf(d);
        int[] base;
        if (mode == 1) {
            base = wideSlot(s, d, screenW);      // full natural size, may shrink below
        } else {
            int l = (screenW - PANEL) / 2;
            base = new int[] {l + d.defRelX, d.defY, d.baseW, d.baseH};
        }
        int x = base[0], y = base[1], w = base[2], h = base[3];
        if (mode == 2) {
            int ux = ui.xOf(d.id), uy = ui.yOf(d.id);
            // A negative stored coordinate means no stored free position, so the element keeps its
            // default classic slot.
            if (ux >= 0 && uy >= 0) { x = ux; y = uy; }
        }
        float scale = UiSettings.scale(ui.sizeOf(d.id));
        // In wide mode the slot width caps the scaled width, so a scale can shrink a button but
        // never push it wider than its cell. Other modes are limited only by the 24 px minimum.
        int maxW = mode == 1 ? Math.max(24, base[2]) : Integer.MAX_VALUE;
        // Width follows the scale but never drops below a minimum usable button
        // width; height likewise keeps a minimum click target.
        w = Math.min(maxW, Math.max(24, Math.round(d.baseW * scale)));
        h = Math.max(12, Math.round(d.baseH * scale));
        // Keep the anchor reachable on screen.
        x = clampForEditor(x, w, screenW);
        y = clampForEditor(y, h, screenH, 16);
        return new int[] {x, y, w, h};
    }

    /** Keep an element's anchor x with at least 32 px visible on screen. */
    public static int clampForEditor(int x, int w, int screenW) {
        // The anchor may sit left of the screen by up to w - 32, so 32 px stay visible. The outer
        // max keeps hi >= lo when the screen is narrower than 32 + (32 - w).
        return clamp(x, 32 - w, Math.max(32 - w, screenW - 32));
    }

    /** Keep an element's anchor y with at least 32 px visible below the top margin. */
    public static int clampForEditor(int y, int h, int screenH, int top) {
        // The lower bound is the top margin, not a visibility offset, so an element can never
        // start above it; screenH - 32 leaves 32 px below the anchor.
        return clamp(y, top, Math.max(top, screenH - 32));
    }

    /** A compact, centered WIDE slot: fill the band without the 300px panel width. */
    public static int[] wideSlot(int index, Def d, int screenW) {
        int cols = 6;
        // Each column gets a sixth of the screen but at least 40 px, so on narrow screens the six
        // columns can run past the right edge; for example, screenW 200 gives cellW 40 and a total
        // width of 240.
        int cellW = Math.max(40, screenW / cols);
        int col = index % cols;
        int row = index / cols;
        int rows = (ALL.size() + cols - 1) / cols;   // 18 -> 3 rows
        // Spread the rows over the available height, within fixed bounds.
        int room = 170 - d.baseH - WIDE_TOP;
        // With 18 definitions and 6 columns there are 3 rows, so room = 170 - 18 - 18 = 134 and
        // rowH = min(52, max(24, 134 / 2 = 67)) = 52; rows therefore start at y 18, 70 and 122.
        // The rows <= 1 guard avoids dividing by zero.
        int rowH = rows <= 1 ? d.baseH : Math.min(52, Math.max(24, room / (rows - 1)));
        int top = WIDE_TOP + row * rowH;
        // The 8 px taken off the cell keeps a gap between neighbours, and the width is centred in
        // the cell below. A 96 px toggle in a 40 px cell shrinks to 32.
        int w = Math.min(d.baseW, cellW - 8);
        int x = col * cellW + (cellW - w) / 2;
        return new int[] {x, top, w, d.baseH};
    }

    public static boolean overlaps(int[] a, int[] b, int pad) {
        // Rects are {x, y, w, h}. The strict comparisons mean rects that only touch do not
        // overlap. Pad is taken off the left/top edge of each side, which widens the test by pad
        // in both directions.
        return a[0] - pad < b[0] + b[2] && b[0] - pad < a[0] + a[2]
            && a[1] - pad < b[1] + b[3] && b[1] - pad < a[1] + a[3];
    }

    /** True if {@code cand} (top-left) intersects the reserved band or any other element. */
    public static boolean collides(String id, int[] cand, List<int[]> others, int[] reserved) {
        // The reserved band is checked first, so a candidate inside it is rejected whatever the
        // other elements are.
        if (overlaps(cand, reserved, 2)) return true;
        for (int[] o : others) if (overlaps(cand, o, 2)) return true;
        return false;
    }

    /** All current element rects in a mode, skipping {@code exceptId} (for collision). */
    public static List<int[]> otherRects(UiSettings ui, int mode, int screenW, int screenH, String exceptId) {
        List<int[]> out = new ArrayList<>();
        for (Def d : ALL) {
            if (d.id.equals(exceptId)) continue;
            // Rects come from rect, so they carry the same scaling and clamping the editor shows,
            // and collision checks agree with what is drawn.
            out.add(rect(d, ui, mode, screenW, screenH));
        }
        return out;
    }

    /** Re-grid wide slots into a draft's element coords. */
    public static void snapWide(UiSettings draft, int screenW, int screenH) {
        // Every element in the draft is overwritten with its unscaled slot position; screenH does
        // not affect the result.
        for (int i = 0; i < ALL.size(); i++) {
            Def d = ALL.get(i);
            int[] slot = wideSlot(i, d, screenW);
            UiSettings.El e = draft.el(d.id);
            // Only the position is written; each element's stored size stays as it is.
            e.x = slot[0]; e.y = slot[1];
        }
    }

    // ---------------- widget construction helpers ----------------

    public static Component onOff(boolean v) {
        return Component.translatable(v ? "gui.chainminer.on" : "gui.chainminer.off")
            .withStyle(v ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    /** Current boolean value of a toggle element ({@code false} for non-toggles). */
    public static boolean getter(ConfigData d, String id) {
        switch (id) {
            case "enable": return d.enable;
            case "no_dura": return d.noDurability;
            case "warn_tool": return d.warnTool;
            case "temp_chain": return d.tempChain;
            case "idle_warn": return d.idleWarn;
            case "direct_inv": return d.directInventory;
            case "whitelist": return d.whitelistOn;
            case "all_blocks": return d.allBlocks;
            case "rainbow": return d.rainbowOutline;
            // Ids here must match the Def ids in ALL; any other id, including a range or entry id,
            // reads as false.
            default: return false;
        }
    }

    /** Writes a toggle element's value ({@code no-op} for non-toggles). */
    public static void setter(ConfigData d, String id, boolean v) {
        switch (id) {
            case "enable": d.enable = v; break;
            case "no_dura": d.noDurability = v; break;
            case "warn_tool": d.warnTool = v; break;
            case "temp_chain": d.tempChain = v; break;
            case "idle_warn": d.idleWarn = v; break;
            case "direct_inv": d.directInventory = v; break;
            case "whitelist": d.whitelistOn = v; break;
            case "all_blocks": d.allBlocks = v; break;
            case "rainbow": d.rainbowOutline = v; break;
            // Unknown ids are ignored on purpose, so the same call path works for every element
            // kind.
            default: break;
        }
    }

    /** Button label for an element. */
    public static Component message(Def d, ConfigData data) {
        switch (d.kind) {
            case TOGGLE: return Component.translatable(d.key, onOff(getter(data, d.id)));
            case ENTRY: return entryMessage(d.id, data);
            // RANGE elements show only their translated name, with no value argument.
            default: return Component.translatable(d.key);
        }
    }

    public static Component entryMessage(String id, ConfigData data) {
        switch (id) {
            case "outline_entry":
                return Component.translatable("gui.chainminer.outline_entry", data.outlineThickness);
            case "ui_entry": {
                // The UI and background settings are loaded on every call here rather than read
                // from the passed ConfigData.
                UiSettings ui = UiSettings.load();
                return Component.translatable("gui.chainminer.ui_entry",
                    Component.translatable(UiSettings.modeKey(ui.mode)));
            }
            case "bg_entry": {
                BgSettings bg = BgSettings.load();
                String k;
                if (!bg.presetOn) k = "gui.chainminer.bg_short_off";
                else switch (bg.mode) {
                    case 1: k = "gui.chainminer.bg_short_rainbow"; break;
                    case 3: k = "gui.chainminer.bg_short_image"; break;
                    case 2: k = "gui.chainminer.bg_short_color"; break;
                    // Any mode other than 1, 2 or 3 falls back to the transparent label.
                    default: k = "gui.chainminer.bg_short_transparent"; break;
                }
                return Component.translatable("gui.chainminer.bg_entry", Component.translatable(k));
            }
            case "plant_entry":
                return Component.translatable("gui.chainminer.plant_entry", onOff(data.plantEnable));
            case "area_entry":
                return Component.translatable("gui.chainminer.area_entry", onOff(data.areaEnable));
            default:
                // An unknown id falls back to the raw id as literal text.
                return Component.literal(id);
        }
    }

    /** A readable name width: enough for short labels, never bigger than the rect. */
    public static int labelWidth(Font font, Def d, int rectW) {
        int lw = Math.max(24, font.width(Component.translatable(d.key)) + 2);
        // The label is at least 24 px wide but never wider than the rect minus 16 px, with a floor
        // of 10 px. A 20 px rect therefore still gives a 10 px label.
        return Math.min(lw, Math.max(10, rectW - 16));
    }

    private static int clamp(int v, int lo, int hi) {
        // If the bounds are inverted, lo wins, so the minimum visible margin takes priority over
        // the far edge.
        if (hi < lo) return lo;
        return Math.max(lo, Math.min(hi, v));
    }
}
