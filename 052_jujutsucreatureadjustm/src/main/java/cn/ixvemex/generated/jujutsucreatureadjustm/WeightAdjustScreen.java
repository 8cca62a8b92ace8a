/*
 * Client-side screen that lists each creature returned by SpawnDataStore.collectCreatures with its
 * default and current spawn weight, and lets the player raise, lower, stop or reset a creature,
 * open its rule editor, and set global options: a percentage slider, the underground mode and Y
 * level, a distance cull and a nearby cap. computeLayout sizes a virtual panel from the window and
 * a scale factor; rendering and every mouse handler divide coordinates by that same factor, so
 * drawing and hit-testing agree. allViews is loaded from SpawnDataStore and filtered into visible
 * by the filter cycle and the search text. Each frame draws one page of rows and records the
 * per-row mini buttons in lastButtons, which the next click is tested against. Edits go through
 * SpawnWeightStore and then reload allViews, while the static last* fields carry filter, step,
 * search and page over to the next instance of the screen.
 */
package cn.ixvemex.generated.jujutsucreatureadjustm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

public final class WeightAdjustScreen extends Screen {
    /**
     * ARGB colours shared by the panel frame, column headers, row markers and mini buttons.
     */
    private static final int COLOR_BG_TOP = 0xF22A1244;
    private static final int COLOR_BG_BOTTOM = 0xF6140B1F;
    private static final int COLOR_BORDER = 0xFF4E2A7A;
    private static final int COLOR_ACCENT = 0xFFB366F2;
    private static final int COLOR_TEXT = 0xFFEADFFF;
    private static final int COLOR_MUTED = 0xFF8E83A6;
    private static final int COLOR_CURRENT = 0xFF6BE3C8;
    private static final int COLOR_WARN = 0xFFFF7B7B;
    private static final int COLOR_UP = 0xFF9BE86B;
    private static final int COLOR_ROW_BG = 0x22FFFFFF;

    /**
     * Negative action codes kept in MiniBtn.action and dispatched by onMiniClick; they only need
     * to be distinct from one another.
     */
    private static final int STEP_MINUS = -1;
    private static final int STEP_PLUS = -2;
    private static final int ACTION_STOP = -3;
    private static final int ACTION_RESET = -4;
    private static final int ACTION_RULE = -5;

    /**
     * Static, so closing and reopening the screen in the same session restores the last filter,
     * step, search text and page; each change handler writes to them.
     */
    private static String lastFilter = "all";
    private static String lastStep = "1";
    private static String lastSearch = "";
    private static int lastPage = 0;

    /**
     * Ratio between real and virtual coordinates, clamped by computeLayout to 0.55..1.2; every
     * stored layout value below is in virtual pixels.
     */
    private float uiScale = 1f;
    private int panelW;
    private int panelH;
    private int panelX;
    private int panelY;

    /**
     * Row metrics measured from panelY; listTop is where the first row starts and footerH is the
     * space reserved for the bottom buttons.
     */
    private int rowsPerPage;
    private int rowH;
    private int listTop;
    private int footerH;

    /**
     * Column and mini-button x offsets relative to panelX, filled in by computeLayout from the
     * right edge toward the left.
     */
    private int colName;
    private int colDef;
    private int colCur;
    private int colCurW;
    private int colPct;
    private int btnMinus;
    private int btnPlus;
    private int btnStop;
    private int btnRule;
    private int btnReset;
    private int btnW;

    /**
     * allViews is the full loaded list; visible is the filtered subset and is replaced as a whole
     * by recomputeVisible, never edited in place.
     */
    private final List<SpawnDataStore.CreatureView> allViews = new ArrayList<>();
    private List<SpawnDataStore.CreatureView> visible = new ArrayList<>();

    private EditBox searchBox;
    private YEditBox yBox;
    private GlobalSlider globalSlider;
    /**
     * weightInput and editingId are set together by beginWeightInput and cleared together by
     * removeInputWidget; a non-null weightInput means an inline weight editor is open for the
     * creature with that id.
     */
    private EditBox weightInput;
    private String editingId;

    /**
     * Instance state starts from the static values, so a reopened screen shows the same page,
     * filter, step and search.
     */
    private int page = lastPage;
    private String filter = lastFilter;
    private double step = parseStep(lastStep);
    private String filterText = lastSearch.toLowerCase(Locale.ROOT);

    public WeightAdjustScreen() {
        super(Component.m_237115_("screen.jujutsu_creature_adjustm.title"));
    }

    /**
     * Builds translation keys; k is used for screen labels and gk for tooltip lines.
     */
    private static String k(String suffix) {
        return "screen.jujutsu_creature_adjustm." + suffix;
    }

    private static String gk(String suffix) {
        return "gui.jujutsu_creature_adjustm." + suffix;
    }

    /**
     * Falls back to 1.0 for unparsable or non-positive text, so step is always positive: "0.25"
     * gives 0.25, "abc" or "-5" gives 1.0.
     */
    private static double parseStep(String s) {
        try {
            double d = Double.parseDouble(s);
            return d <= 0 ? 1.0 : d;
        } catch (NumberFormatException e) {
            return 1.0;
        }
    }

    /**
     * Scale is the smaller of width/620 and height/420, clamped to 0.55..1.2. For a 1240 by 840
     * area the ratio is 2, clamped to 1.2, giving a virtual 1033 by 700, a 680 by 500 panel, rowH
     * 24, 346 list pixels and 14 rows per page.
     */
    private void computeLayout() {
        uiScale = Math.max(0.55f, Math.min(1.2f, Math.min(f_96543_ / 620f, f_96544_ / 420f)));
        int virtualW = Math.max(1, (int) (f_96543_ / uiScale));
        int virtualH = Math.max(1, (int) (f_96544_ / uiScale));

        // The panel aims for 88% by 90% of the virtual area, bounded to 520..680 wide and 320..500
        // tall, but never closer than 6 pixels to each edge; it is then centred.
        panelW = Math.min(virtualW - 12, Math.max(520, Math.min(680, (int) (virtualW * 0.88))));
        panelH = Math.min(virtualH - 12, Math.max(320, Math.min(500, (int) (virtualH * 0.90))));
        panelX = (virtualW - panelW) / 2;
        panelY = (virtualH - panelH) / 2;

        rowH = panelH >= 340 ? 24 : 22;
        footerH = panelH >= 300 ? 46 : 38;
        listTop = panelH >= 300 ? 108 : 96;
        int available = panelH - listTop - footerH;
        // available / rowH is how many rows fit, kept between 4 and 14; in the 346-pixel example
        // that is 346 / 24 = 14.
        rowsPerPage = Math.max(4, Math.min(14, available / rowH));

        // Buttons are placed right to left with a 4-pixel gap. With a 680-wide panel and btnW 20:
        // reset 648, rule 624, stop 600, plus 576, minus 552, then percent 506, current 448 and
        // default 386.
        int rightPad = 12;
        btnW = panelW >= 540 ? 20 : 18;
        int gap = 4;
        btnReset = panelW - rightPad - btnW;
        btnRule = btnReset - btnW - gap;
        btnStop = btnRule - btnW - gap;
        btnPlus = btnStop - btnW - gap;
        btnMinus = btnPlus - btnW - gap;
        colPct = btnMinus - 46;
        colCurW = 50;
        colCur = colPct - colCurW - 8;
        colDef = colCur - 62;
        colName = 12;
        // Keeps at least 130 pixels for the name column when the panel is too narrow for the
        // right-hand columns.
        if (colDef < colName + 140) colDef = colName + 130;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Layout must be computed before any widget is created, since every position below is
        // derived from panelX, panelY and panelW.
        computeLayout();
        int x = panelX;
        int y = panelY;
        int w = panelW;

        // The slider takes the width left after the reset button and the status text, but never
        // less than 180.
        int sliderW = Math.max(180, w - 230);
        globalSlider = new GlobalSlider(x + 12, y + 20, sliderW);
        m_142416_(globalSlider);
        m_142416_(Button.m_253074_(Component.m_237115_(k("global.reset")), b -> resetGlobal())
                .m_252987_(x + 16 + sliderW, y + 20, 72, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_(k("global.reset.tip"))))
                .m_253136_());

        int row2 = y + 46;
        // Each option cycle writes straight to SpawnWeightStore when its value changes; no
        // separate apply step exists.
        m_142416_(CycleButton.m_168894_((SpawnWeightStore.UndergroundMode mode) ->
                        Component.m_237115_(k("underground.mode." + mode.name().toLowerCase(Locale.ROOT))))
                .m_232502_(List.of(SpawnWeightStore.UndergroundMode.OFF,
                        SpawnWeightStore.UndergroundMode.JUJUTSU,
                        SpawnWeightStore.UndergroundMode.ALL))
                .m_168948_(SpawnWeightStore.getUndergroundMode())
                .m_168929_()
                .m_168936_(x + 78, row2, 56, 18, Component.m_237119_(),
                        (btn, value) -> SpawnWeightStore.setUndergroundMode(value)));
        yBox = new YEditBox(x + 168, row2 + 1, 40);
        m_142416_(yBox);

        m_142416_(CycleButton.m_168894_((String value) -> Component.m_237115_(k("fps." + value)))
                .m_232502_(List.of("on", "off"))
                .m_168948_(SpawnWeightStore.isFpsCull() ? "on" : "off")
                .m_168929_()
                .m_168936_(x + 258, row2, 40, 18, Component.m_237119_(),
                        (btn, value) -> SpawnWeightStore.setFpsCull("on".equals(value))));
        m_142416_(CycleButton.m_168894_((Integer dist) -> Component.m_237110_(k("fps.dist.value"), dist))
                .m_232502_(List.of(32, 48, 64, 96))
                .m_168948_(nearest(SpawnWeightStore.fpsCullDistance(), 32, 48, 64, 96))
                .m_168929_()
                .m_168936_(x + 302, row2, 60, 18, Component.m_237119_(),
                        (btn, value) -> SpawnWeightStore.setFpsCullDistance(value)));

        m_142416_(CycleButton.m_168894_((Integer cap) -> cap <= 0
                        ? Component.m_237115_(k("cap.off"))
                        : Component.m_237110_(k("cap.value"), cap))
                .m_232502_(List.of(0, 16, 32, 48))
                .m_168948_(nearest(SpawnWeightStore.nearbyCap(), 0, 16, 32, 48))
                .m_168929_()
                .m_168936_(x + 366, row2, 78, 18, Component.m_237119_(),
                        (btn, value) -> SpawnWeightStore.setNearbyCap(value)));

        int row3 = y + 70;
        int searchW = Math.max(140, w - 280);
        searchBox = new EditBox(f_96547_, x + 12, row3, searchW, 18, Component.m_237115_(k("search.hint")));
        searchBox.m_257771_(Component.m_237115_(k("search.hint")));
        searchBox.m_94199_(48);
        searchBox.m_94144_(lastSearch);
        // Editing the search text resets the page to 0, because the old page may no longer exist
        // in the new result list.
        searchBox.m_94151_(text -> {
            filterText = text.toLowerCase(Locale.ROOT);
            lastSearch = text;
            page = 0;
            lastPage = 0;
            recomputeVisible();
        });
        m_142416_(searchBox);

        // The initial value is lastStep, which only ever holds one of these four strings, and the
        // responder updates both step and lastStep.
        m_142416_(CycleButton.m_168894_((String value) -> Component.m_237113_("\u00b1" + value))
                .m_232502_(List.of("0.25", "1", "5", "10"))
                .m_168948_(lastStep)
                .m_168936_(x + 16 + searchW, row3 - 1, 64, 20, Component.m_237115_(k("step.name")),
                        (btn, raw) -> {
                            String val = raw;
                            step = parseStep(val);
                            lastStep = val;
                        }));

        // Changing the filter also resets the page and rebuilds visible at once.
        m_142416_(CycleButton.m_168894_((String value) -> Component.m_237115_(filterLabelKey(value)))
                .m_232502_(List.of("all", "modded", "vanilla", "changed", "stopped", "ruled"))
                .m_168948_(lastFilter)
                .m_168936_(x + 84 + searchW, row3 - 1, Math.max(90, w - searchW - 100), 20,
                        Component.m_237115_(k("filter.name")), (btn, raw) -> {
                            String val = raw;
                            filter = val;
                            lastFilter = val;
                            page = 0;
                            lastPage = 0;
                            recomputeVisible();
                        }));

        // Footer row starts 4 pixels below the top of the reserved footer area.
        int fy = y + panelH - footerH + 4;
        m_142416_(Button.m_253074_(Component.m_237115_(k("rescan")), b -> rescan())
                .m_252987_(x + 12, fy, 72, 18)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_(k("rescan.tip"))))
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_(k("restore.all")), b -> restoreAll())
                .m_252987_(x + 88, fy, 76, 18)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_(k("restore.all.tip"))))
                .m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> turnPage(-1))
                .m_252987_(x + w - 168, fy, 22, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> turnPage(1))
                .m_252987_(x + w - 112, fy, 22, 18).m_253136_());
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_())
                .m_252987_(x + w - 76, fy, 64, 18).m_253136_());

        // Data is loaded last because recomputeVisible clamps the page using rowsPerPage, which
        // computeLayout has just set.
        refreshData();
        m_264313_(searchBox);
        playUi(SoundEvents.f_11713_);
    }

    /**
     * Returns the option closest to value; on a tie the earlier option wins because only a
     * strictly smaller distance replaces it. For 40 with 32, 48, 64, 96 the result is 32.
     */
    private static int nearest(int value, int... options) {
        int best = options[0];
        int dist = Math.abs(value - best);
        for (int o : options) {
            int d = Math.abs(value - o);
            if (d < dist) {
                best = o;
                dist = d;
            }
        }
        return best;
    }

    /**
     * Maps a filter value to its label key; any unknown value gets the "all" label.
     */
    private static String filterLabelKey(String f) {
        return switch (f) {
            case "modded" -> k("filter.modded");
            case "vanilla" -> k("filter.vanilla");
            case "changed" -> k("filter.changed");
            case "stopped" -> k("filter.stopped");
            case "ruled" -> k("filter.ruled");
            default -> k("filter.all");
        };
    }

    /**
     * allViews stays empty when there is no client or level, which leaves visible empty and shows
     * the empty-list message.
     */
    private void refreshData() {
        allViews.clear();
        if (f_96541_ != null && f_96541_.f_91073_ != null) {
            allViews.addAll(SpawnDataStore.collectCreatures(f_96541_.f_91073_.m_9598_()));
        }
        recomputeVisible();
    }

    /**
     * Keeps the current page when possible and clamps it otherwise. With 30 matches and 14 rows,
     * maxPage is (30 - 1) / 14 = 2; with no matches, (0 - 1) / 14 is 0 in integer division, so
     * page 0.
     */
    private void recomputeVisible() {
        List<SpawnDataStore.CreatureView> out = new ArrayList<>();
        for (SpawnDataStore.CreatureView v : allViews) {
            if (matches(v)) {
                out.add(v);
            }
        }
        visible = out;
        int maxPage = Math.max(0, (out.size() - 1) / Math.max(1, rowsPerPage));
        if (page > maxPage) {
            page = maxPage;
        }
        lastPage = page;
    }

    /**
     * The category filter is applied first and returns false on a mismatch; surviving views then
     * have to match the search text in id, name, namespace or mod name.
     */
    private boolean matches(SpawnDataStore.CreatureView v) {
        switch (filter) {
            case "modded" -> { if (v.vanilla) return false; }
            case "vanilla" -> { if (!v.vanilla) return false; }
            case "changed" -> { if (!v.changed()) return false; }
            // A creature counts as stopped only when it is changed and its current weight is below
            // 0.05, the same test used by the status line, row colours and stop button.
            case "stopped" -> { if (!(v.changed() && Math.abs(v.current()) < 0.05)) return false; }
            case "ruled" -> { if (!v.hasRule) return false; }
            default -> { }
        }
        // An empty search matches every view that passed the category filter.
        if (filterText.isEmpty()) {
            return true;
        }
        return v.id.toLowerCase(Locale.ROOT).contains(filterText)
                || v.name.toLowerCase(Locale.ROOT).contains(filterText)
                || v.namespace.toLowerCase(Locale.ROOT).contains(filterText)
                || v.mod.toLowerCase(Locale.ROOT).contains(filterText);
    }

    @Override
    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        // Everything after the pose push is drawn in virtual coordinates, so the mouse position is
        // divided by the same uiScale to match.
        m_280273_(gui);
        gui.m_280168_().m_85836_();
        gui.m_280168_().m_85841_(uiScale, uiScale, 1.0f);
        mouseX = (int) (mouseX / uiScale);
        mouseY = (int) (mouseY / uiScale);
        int x = panelX;
        int y = panelY;
        int w = panelW;
        int h = panelH;
        gui.m_280024_(x, y, x + w, y + h, COLOR_BG_TOP, COLOR_BG_BOTTOM);
        gui.m_280509_(x, y, x + w, y + 2, COLOR_ACCENT);
        gui.m_280509_(x, y + h - 1, x + w, y + h, COLOR_BORDER);
        gui.m_280509_(x, y, x + 1, y + h, COLOR_BORDER);
        gui.m_280509_(x + w - 1, y, x + w, y + h, COLOR_BORDER);

        gui.m_280653_(f_96547_, f_96539_, x + w / 2, y + 6, COLOR_ACCENT);

        gui.m_280430_(f_96547_, Component.m_237115_(k("underground.label")), x + 12, y + 51, COLOR_MUTED);
        gui.m_280430_(f_96547_, Component.m_237115_(k("underground.y.label")), x + 138, y + 51, COLOR_MUTED);
        gui.m_280430_(f_96547_, Component.m_237115_(k("fps.label")), x + 214, y + 51, COLOR_MUTED);

        // Counts cover allViews, not visible, so the status line stays the same whatever filter or
        // search is active.
        int changed = 0;
        int stopped = 0;
        int ruled = 0;
        for (SpawnDataStore.CreatureView v : allViews) {
            if (v.changed()) {
                changed++;
                if (Math.abs(v.current()) < 0.05) {
                    stopped++;
                }
            }
            if (v.hasRule) {
                ruled++;
            }
        }
        String status = Component.m_237110_(k("status"), changed, stopped, ruled).getString();
        // Status text is right-aligned 12 pixels from the panel edge, but never starts left of the
        // left margin on a narrow panel.
        int statusX = x + w - 12 - f_96547_.m_92895_(status);
        gui.m_280488_(f_96547_, status, Math.max(x + 12, statusX), y + 7, COLOR_MUTED);

        // Standard widgets are drawn with the virtual mouse position, matching how clicks are
        // scaled in m_6375_.
        super.m_88315_(gui, mouseX, mouseY, partialTick);

        // drawMiniButton refills lastButtons for every row drawn, so the list must be emptied
        // first or clicks would hit buttons from earlier frames.
        lastButtons.clear();
        // The page is clamped again here because visible may have shrunk since the page was last
        // set.
        int maxPage = Math.max(0, (visible.size() - 1) / Math.max(1, rowsPerPage));
        if (page > maxPage) {
            page = maxPage;
        }
        int start = page * rowsPerPage;
        int listY = y + listTop;

        gui.m_280430_(f_96547_, Component.m_237115_(k("col.name")), x + colName, listY - 12, COLOR_MUTED);
        gui.m_280430_(f_96547_, Component.m_237115_(k("col.default")), x + colDef + 4, listY - 12, COLOR_MUTED);
        gui.m_280430_(f_96547_, Component.m_237115_(k("col.current")), x + colCur + 6, listY - 12, COLOR_CURRENT);
        gui.m_280430_(f_96547_, Component.m_237115_(k("col.pct")), x + colPct, listY - 12, COLOR_MUTED);

        if (visible.isEmpty()) {
            gui.m_280653_(f_96547_, Component.m_237115_(k("empty")), x + w / 2, listY + 60, COLOR_MUTED);
        }

        SpawnDataStore.CreatureView hovered = null;
        // Draws at most rowsPerPage rows starting at page * rowsPerPage and stops early on the
        // last, shorter page.
        for (int i = 0; i < rowsPerPage; i++) {
            int idx = start + i;
            if (idx >= visible.size()) {
                break;
            }
            SpawnDataStore.CreatureView v = visible.get(idx);
            int ry = listY + i * rowH;
            boolean hover = mouseY >= ry && mouseY < ry + rowH && mouseX >= x + 4 && mouseX <= x + w - 4;
            if (hover) {
                gui.m_280509_(x + 4, ry, x + w - 4, ry + rowH, COLOR_ROW_BG);
                hovered = v;
            }
            renderRow(gui, v, x, ry, mouseX, mouseY);
        }

        gui.m_280653_(f_96547_, Component.m_237110_(k("page"), page + 1, maxPage + 1),
                x + w - 135, y + h - footerH + 8, COLOR_TEXT);
        gui.m_280653_(f_96547_, Component.m_237115_(k("hint.bottom")),
                x + w / 2, y + h - 16, COLOR_MUTED);

        // Row tooltips are suppressed while the inline weight editor is open so they do not cover
        // it.
        if (hovered != null && weightInput == null) {
            renderRowTooltip(gui, hovered, mouseX, mouseY);
        }
        gui.m_280168_().m_85849_();
    }

    /**
     * Builds the tooltip line by line; the category, changed, stopped, rule and custom-spawn lines
     * appear only when their conditions hold.
     */
    private void renderRowTooltip(GuiGraphics gui, SpawnDataStore.CreatureView v, int mouseX, int mouseY) {
        List<FormattedCharSequence> tips = new ArrayList<>();
        tips.add(Component.m_237113_(v.id).m_130940_(ChatFormatting.GRAY).m_7532_());
        tips.add(Component.m_237110_(gk("tooltip.mod"), v.mod).m_7532_());
        if (!v.categories.isEmpty()) {
            tips.add(Component.m_237110_(gk("tooltip.categories"), v.categories).m_7532_());
        }
        tips.add(Component.m_237110_(gk("tooltip.biomes"), v.biomeCount).m_7532_());
        tips.add(Component.m_237110_(gk("tooltip.howto"), v.defaultText(), v.currentText()).m_7532_());
        if (v.changed()) {
            tips.add(Component.m_237110_(gk("tooltip.changed"), v.defaultText()).m_7532_());
            tips.add(Component.m_237110_(gk("tooltip.rate"), v.percentOfDefault()).m_7532_());
        }
        if (v.changed() && Math.abs(v.current()) < 0.05) {
            tips.add(Component.m_237115_(gk("tooltip.stopped")).m_7532_());
        }
        if (v.hasRule) {
            // The rule line summarises the stored rule with RuleEditScreen.summarize, reading it
            // again from SpawnWeightStore by id.
            tips.add(Component.m_237110_(gk("tooltip.rule"),
                    RuleEditScreen.summarize(SpawnWeightStore.getRule(v.id))).m_7532_());
        } else {
            tips.add(Component.m_237115_(gk("tooltip.rule.none")).m_7532_());
        }
        if (v.customSpawn) {
            tips.add(Component.m_237115_(gk("tooltip.custom")).m_7532_());
        }
        tips.add(Component.m_237115_(gk("tooltip.save")).m_7532_());
        tips.add(Component.m_237115_(gk("tooltip.hint")).m_7532_());
        gui.m_280245_(f_96547_, tips, mouseX, mouseY);
    }

    private void renderRow(GuiGraphics gui, SpawnDataStore.CreatureView v, int x, int ry, int mouseX, int mouseY) {
        // Centres 9-pixel text in the row: with rowH 24 the text starts 7 pixels down.
        int baseY = ry + (rowH - 9) / 2;

        // The left marker strip shows a warning colour when the creature is stopped, the current
        // colour when it is otherwise changed, and the accent colour when it only has a rule.
        if (v.changed()) {
            int c = Math.abs(v.current()) < 0.05 ? COLOR_WARN : COLOR_CURRENT;
            gui.m_280509_(x + 4, ry + 3, x + 7, ry + rowH - 3, c);
        } else if (v.hasRule) {
            gui.m_280509_(x + 4, ry + 3, x + 7, ry + rowH - 3, COLOR_ACCENT);
        }

        // Prefix glyph marks vanilla, custom-spawn and other entries; its width is measured so the
        // name starts right after it.
        String dot = v.vanilla ? "\u00b7 " : (v.customSpawn ? "\u25b2 " : "\u25c6 ");
        int dotColor = v.vanilla ? COLOR_MUTED : COLOR_ACCENT;
        gui.m_280488_(f_96547_, dot, x + colName, baseY, dotColor);
        String name = v.name;
        // The name may use the space up to the default column less 18 pixels, but at least 80;
        // longer names are cut by truncate with room left for the prefix.
        int nameMax = Math.max(80, colDef - colName - 18);
        if (f_96547_.m_92895_(dot + name) > nameMax) {
            name = truncate(name, nameMax - f_96547_.m_92895_(dot));
        }
        int nameColor = v.present ? COLOR_TEXT : COLOR_MUTED;
        if (v.hasRule && !v.changed()) {
            nameColor = COLOR_ACCENT;
        }
        gui.m_280488_(f_96547_, name, x + colName + f_96547_.m_92895_(dot), baseY, nameColor);

        gui.m_280488_(f_96547_, v.defaultText(), x + colDef + 8, baseY, COLOR_MUTED);

        // The current value is not drawn for the row being edited, since the inline EditBox sits
        // in that spot.
        if (editingId == null || !editingId.equals(v.id)) {
            String curStr = v.currentText();
            double cur = v.current();
            int curColor = Math.abs(cur) < 0.05 && v.changed() ? COLOR_WARN : (v.changed() ? COLOR_CURRENT : COLOR_TEXT);
            gui.m_280488_(f_96547_, curStr, x + colCur + (colCurW - f_96547_.m_92895_(curStr)) / 2, baseY, curColor);
            // Hovering the current-value cell draws a one-pixel outline, showing that clicking
            // there opens the inline editor in handleRowClick.
            boolean hoverInput = mouseX >= x + colCur && mouseX <= x + colCur + colCurW && mouseY >= ry + 3 && mouseY < ry + rowH - 3;
            if (hoverInput) {
                int bx = x + colCur;
                gui.m_280509_(bx, ry + 3, bx + colCurW, ry + 4, COLOR_BORDER);
                gui.m_280509_(bx, ry + rowH - 4, bx + colCurW, ry + rowH - 3, COLOR_BORDER);
                gui.m_280509_(bx, ry + 3, bx + 1, ry + rowH - 3, COLOR_BORDER);
                gui.m_280509_(bx + colCurW - 1, ry + 3, bx + colCurW, ry + rowH - 3, COLOR_BORDER);
            }
        }

        // Percentage of default is shown only for changed creatures; 0% uses the warning colour
        // and above 100% the increase colour.
        if (v.changed()) {
            int pct = v.percentOfDefault();
            int color = pct == 0 ? COLOR_WARN : (pct > 100 ? COLOR_UP : COLOR_MUTED);
            gui.m_280488_(f_96547_, pct + "%", x + colPct + 2, baseY, color);
        }

        // Mini buttons are 16 tall and centred in the row. Plus is disabled at 1000 or above, stop
        // is disabled once the creature is already stopped, and reset is enabled only when there
        // is an override or a rule.
        int btnY = ry + (rowH - 16) / 2;
        drawMiniButton(gui, "-", x + btnMinus, btnY, v, STEP_MINUS, true, mouseX, mouseY);
        drawMiniButton(gui, "+", x + btnPlus, btnY, v, STEP_PLUS, v.current() < 1000.0, mouseX, mouseY);
        drawMiniButton(gui, "\u00d7", x + btnStop, btnY, v, ACTION_STOP,
                !v.changed() || !(Math.abs(v.current()) < 0.05), mouseX, mouseY);
        drawMiniButton(gui, "C", x + btnRule, btnY, v, ACTION_RULE, true, mouseX, mouseY, v.hasRule);
        drawMiniButton(gui, "R", x + btnReset, btnY, v, ACTION_RESET, v.changed() || v.hasRule, mouseX, mouseY);
    }

    /**
     * Overload for buttons without the flagged look.
     */
    private void drawMiniButton(GuiGraphics gui, String text, int bx, int by, SpawnDataStore.CreatureView v,
                                int action, boolean enabled, int mouseX, int mouseY) {
        drawMiniButton(gui, text, bx, by, v, action, enabled, mouseX, mouseY, false);
    }

    /**
     * Draws one mini button and registers its rectangle, creature id and action in lastButtons. A
     * flagged button gets a brighter fill and the increase colour for its text, while a disabled
     * one never shows hover.
     */
    private void drawMiniButton(GuiGraphics gui, String text, int bx, int by, SpawnDataStore.CreatureView v,
                                int action, boolean enabled, int mouseX, int mouseY, boolean flagged) {
        int bw = btnW;
        int bh = 16;
        boolean hover = enabled && mouseX >= bx && mouseX <= bx + bw && mouseY >= by && mouseY <= by + bh;
        int bg;
        if (!enabled) {
            bg = 0xFF241633;
        } else if (flagged) {
            bg = hover ? 0xFF7A3FA8 : 0xFF5E2D8C;
        } else {
            bg = hover ? 0xFF5E2D8C : 0xFF3A1E5C;
        }
        gui.m_280509_(bx, by, bx + bw, by + bh, bg);
        gui.m_280509_(bx, by, bx + bw, by + 1, hover && enabled ? COLOR_ACCENT : COLOR_BORDER);
        gui.m_280509_(bx, by + bh - 1, bx + bw, by + bh, COLOR_BORDER);
        int fg = enabled ? (flagged ? COLOR_UP : COLOR_TEXT) : 0xFF6F6090;
        gui.m_280488_(f_96547_, text, bx + (bw - f_96547_.m_92895_(text)) / 2, by + (bh - 9) / 2, fg);
        // The button is recorded even when disabled, so handleRowClick still routes clicks on it
        // to onMiniClick.
        lastButtons.add(new MiniBtn(bx, by, bw, bh, v.id, action));
    }

    /**
     * Rectangles of the mini buttons drawn in the most recent frame, in virtual coordinates;
     * handleRowClick tests clicks against them.
     */
    private final List<MiniBtn> lastButtons = new ArrayList<>();

    /**
     * Finds the visible row under a virtual point, using the same x margins and row geometry as
     * the render loop; returns null outside the list.
     */
    private SpawnDataStore.CreatureView rowAt(double mx, double my) {
        int x = panelX;
        int y = panelY;
        if (mx < x + 4 || mx > x + panelW - 4) {
            return null;
        }
        int start = page * rowsPerPage;
        for (int i = 0; i < rowsPerPage; i++) {
            int idx = start + i;
            if (idx >= visible.size()) {
                break;
            }
            int ry = y + listTop + i * rowH;
            if (my >= ry && my < ry + rowH) {
                return visible.get(idx);
            }
        }
        return null;
    }

    private void onMiniClick(MiniBtn b) {
        // The creature is looked up again by id because afterEdit rebuilds allViews, so view
        // objects from an earlier frame may be stale.
        SpawnDataStore.CreatureView v = findView(b.id);
        if (v == null) {
            return;
        }
        double cur = v.current();
        switch (b.action) {
            case STEP_MINUS, STEP_PLUS -> {
                // When m_96638_() reports true, the step is multiplied by ten: with a step of 5
                // one click moves by 50.
                int multiplier = m_96638_() ? 10 : 1;
                double delta = (b.action == STEP_PLUS) ? step : -step;
                delta *= multiplier;
                // The step is applied through stepUp or stepDown and then clamped by
                // SpawnWeightStore.clamp. For example, minus on 3 with step 5 gives 0.75 instead
                // of a negative weight.
                double target = (delta > 0 ? stepUp(cur, delta) : stepDown(cur, -delta));
                target = SpawnWeightStore.clamp(target);
                // If clamping or the step rules leave the value unchanged, only a click sound
                // plays and nothing is stored.
                if (Math.abs(target - cur) < 0.001) {
                    playUi(SoundEvents.f_12490_);
                    return;
                }
                // When the new value lands within 0.05 of the default and defMin equals defMax,
                // the override is removed instead of being stored, so the creature counts as
                // unchanged again.
                if (Math.abs(target - v.defaultBase()) < 0.05 && v.defMin == v.defMax) {
                    SpawnWeightStore.removeOverride(v.id);
                } else {
                    SpawnWeightStore.setWeight(v.id, target);
                }
                // Pitch rises with the new weight: 25 gives 0.75 + 0.5 = 1.25, and any weight of
                // 75 or more gives the maximum of 2.25.
                playSaveSound(0.75f + (float) Math.min(1.5, target / 50.0));
                afterEdit();
            }
            case ACTION_STOP -> {
                // Stopping stores an explicit weight of 0, so the view reports changed with a
                // current weight below 0.05, which is the stopped state.
                SpawnWeightStore.setWeight(v.id, 0.0);
                playSaveSound(0.4f);
                afterEdit();
            }
            case ACTION_RESET -> {
                // Reset clears both the weight override and the rule for this creature.
                SpawnWeightStore.removeOverride(v.id);
                SpawnWeightStore.clearRule(v.id);
                playSaveSound(1.15f);
                afterEdit();
            }
            case ACTION_RULE -> {
                // Any open inline edit is committed before switching screens so the typed value is
                // not lost.
                commitWeightInput();
                playUi(SoundEvents.f_12490_);
                if (f_96541_ != null) {
                    f_96541_.m_91152_(new RuleEditScreen(v.id, v.name));
                }
            }
            default -> { }
        }
    }

    /**
     * At 0.05 or below the result is 0. Up to 1.0 it goes down in steps of 0.25 (0.75 becomes
     * 0.5). Above 1.0 it subtracts step, but a result under 1.0 becomes 0.75: 12 minus 5 is 7, and
     * 3 minus 5 is 0.75.
     */
    static double stepDown(double cur, double step) {
        if (cur <= 0.05) {
            return 0;
        }
        if (cur <= 1.0) {
            return round1(cur - 0.25);
        }
        double t = cur - step;
        if (t < 1.0) {
            t = 0.75;
        }
        return round1(t);
    }

    /**
     * Below 0.05 it jumps to 0.25; below 1.0 it climbs by 0.25 and stops at 1.0 (0.9 becomes 1.0);
     * from 1.0 up it adds the full step, so 2 plus 10 gives 12.
     */
    static double stepUp(double cur, double step) {
        if (cur < 0.05) {
            return 0.25;
        }
        if (cur < 1.0) {
            return round1(Math.min(1.0, cur + 0.25));
        }
        return round1(cur + step);
    }

    /**
     * Rounds to one decimal place: 2.345 becomes 23.45, then 23, then 2.3.
     */
    private static double round1(double v) {
        return Math.round(v * 10.0) / 10.0;
    }

    private void beginWeightInput(SpawnDataStore.CreatureView v, int bx, int by) {
        // Committing first means at most one inline editor exists, and a value typed in another
        // row is saved rather than dropped.
        commitWeightInput();
        editingId = v.id;
        // Enter commits and Escape cancels. Losing focus also commits, but only while this box is
        // still the open edit, so a box that has already been removed or replaced does not commit.
        EditBox box = new EditBox(f_96547_, bx, by, colCurW, 16, Component.m_237119_()) {
            @Override
            public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
                // Enter / numpad enter
                if (keyCode == 257 || keyCode == 335) {
                    commitWeightInput();
                    return true;
                }
                // Escape
                if (keyCode == 256) {
                    cancelWeightInput();
                    return true;
                }
                return super.m_7933_(keyCode, scanCode, modifiers);
            }

            @Override
            public void m_93692_(boolean focused) {
                super.m_93692_(focused);
                if (!focused && weightInput == this) {
                    commitWeightInput();
                }
            }
        };
        box.m_94199_(7);
        // Accepts up to four digits plus an optional one-digit fraction, so "1000.0" and "12.5"
        // pass but "12.34" or "-1" do not; out-of-range numbers are clamped when the value is
        // committed.
        box.m_94153_(text -> text.isEmpty() || (text.length() <= 7 && text.matches("\\d{0,4}(\\.\\d{0,1})?")));
        box.m_94144_(v.currentText());
        box.m_257771_(Component.m_237113_("0~1000"));
        box.m_94182_(true);
        // The box is stored in weightInput before it gets focus, so its focus handler recognises
        // itself as the open edit.
        weightInput = box;
        m_142416_(box);
        m_7522_(box);
        box.m_93692_(true);
        box.m_94201_();
        box.m_94208_(0);
        playUi(SoundEvents.f_12490_);
    }

    /**
     * Parses the editor text, closes the editor and stores the weight, applying the same
     * snap-to-default rule as the plus and minus buttons.
     */
    private void commitWeightInput() {
        if (weightInput == null) {
            return;
        }
        // Text and view are read before removeInputWidget, because that call clears both
        // weightInput and editingId.
        String text = weightInput.m_94155_().trim();
        SpawnDataStore.CreatureView v = editingId == null ? null : findView(editingId);
        removeInputWidget();
        // Empty text, or a creature that no longer exists, just closes the editor without changing
        // anything.
        if (v == null || text.isEmpty()) {
            return;
        }
        try {
            double target = SpawnWeightStore.clamp(Double.parseDouble(text));
            // A value within 0.05 of the current weight is skipped only when the creature is
            // already changed; an unchanged creature still goes through the store so an explicit
            // value can be recorded.
            boolean same = Math.abs(target - v.current()) < 0.05 && v.changed();
            if (same) {
                return;
            }
            if (Math.abs(target - v.defaultBase()) < 0.05 && v.defMin == v.defMax) {
                SpawnWeightStore.removeOverride(v.id);
            } else {
                SpawnWeightStore.setWeight(v.id, target);
            }
            playSaveSound(0.75f + (float) Math.min(1.5, target / 50.0));
            afterEdit();
        } catch (NumberFormatException ignored) {
        }
    }

    private void cancelWeightInput() {
        removeInputWidget();
    }

    /**
     * Hands the box to m_169411_ and drops both editor references; this is the shared exit for
     * commit and cancel.
     */
    private void removeInputWidget() {
        if (weightInput != null) {
            m_169411_(weightInput);
            weightInput = null;
        }
        editingId = null;
    }

    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        // Converts real mouse coordinates to the virtual space the widgets were built in.
        mx /= uiScale;
        my /= uiScale;
        // A left click outside the open editor commits it, and a left click outside yBox commits
        // the Y level before the click is handled further.
        if (weightInput != null && btn == 0 && !weightInput.m_5953_(mx, my)) {
            commitWeightInput();
        }
        if (yBox != null && btn == 0 && !yBox.m_5953_(mx, my)) {
            yBox.commit();
        }
        // Standard widgets get the click first; only if none consumes it are the mini buttons and
        // rows tried.
        return super.m_6375_(mx, my, btn) || handleRowClick(mx, my, btn);
    }

    /**
     * Only left clicks are handled. Mini buttons are tested before the row so a click on a button
     * is never read as a click on the current-value cell.
     */
    private boolean handleRowClick(double mx, double my, int btn) {
        if (btn != 0) {
            return false;
        }
        for (MiniBtn b : lastButtons) {
            if (mx >= b.x && mx <= b.x + b.w && my >= b.y && my <= b.y + b.h) {
                onMiniClick(b);
                return true;
            }
        }
        SpawnDataStore.CreatureView hit = rowAt(mx, my);
        if (hit != null) {
            int x = panelX;
            int y = panelY;
            // Converts the row's list index back to its slot on the current page to find its y
            // position for the editor.
            int idx = visible.indexOf(hit);
            int local = idx - page * rowsPerPage;
            if (local < 0 || local >= rowsPerPage) {
                return false;
            }
            int ry = y + listTop + local * rowH;
            // Only a click inside the current-value column opens the inline editor; the rest of
            // the row does nothing.
            if (mx >= x + colCur && mx <= x + colCur + colCurW) {
                beginWeightInput(hit, x + colCur, ry + 2);
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search by id over allViews; returns null when the creature is no longer listed.
     */
    private SpawnDataStore.CreatureView findView(String id) {
        for (SpawnDataStore.CreatureView v : allViews) {
            if (v.id.equals(id)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Every edit reloads the views from the game data so changed, stopped and percentage values
     * reflect the store.
     */
    private void afterEdit() {
        refreshData();
    }

    /**
     * Moves the slider to 100% and stores that value through setGlobalPercentAndSave.
     */
    private void resetGlobal() {
        globalSlider.setPercent(100);
        SpawnWeightStore.setGlobalPercentAndSave(100);
        playSaveSound(1.15f);
    }

    private void rescan() {
        playUi(SoundEvents.f_12490_);
        if (f_96541_ != null && f_96541_.f_91073_ != null) {
            // Re-captures spawn data from the level and applies it before reloading the list.
            SpawnDataStore.captureAndApply(f_96541_.f_91073_.m_9598_(), "界面");
        }
        refreshData();
        playSaveSound(1.4f);
    }

    private void restoreAll() {
        // Clears all stored changes through SpawnWeightStore.clearAll, then reloads the list.
        SpawnWeightStore.clearAll();
        afterEdit();
        playSaveSound(0.8f);
    }

    /**
     * Clamps the target page to 0..maxPage; with three pages, next on the last page stays put and
     * only plays the click sound.
     */
    private void turnPage(int dir) {
        int maxPage = Math.max(0, (visible.size() - 1) / Math.max(1, rowsPerPage));
        int np = Math.max(0, Math.min(maxPage, page + dir));
        if (np != page) {
            page = np;
            lastPage = page;
            playUi(SoundEvents.f_11713_);
        } else {
            playUi(SoundEvents.f_12490_);
        }
    }

    @Override
    public boolean m_6050_(double mx, double my, double amount) {
        mx /= uiScale;
        my /= uiScale;
        if (super.m_6050_(mx, my, amount)) {
            return true;
        }
        if (weightInput != null) {
            return true;
        }
        turnPage(amount < 0 ? 1 : -1);
        return true;
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        return super.m_6348_(mx / uiScale, my / uiScale, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        return super.m_7979_(mx / uiScale, my / uiScale, button, dx / uiScale, dy / uiScale);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape cancels an open weight edit instead of closing the screen.
        if (weightInput != null && keyCode == 256) {
            cancelWeightInput();
            return true;
        }
        // While the inline editor is open, or yBox's m_93696_ reports true, keys go to the widgets
        // so arrows and Home or End edit text instead of turning pages.
        if (weightInput != null || (yBox != null && yBox.m_93696_())) {
            return super.m_7933_(keyCode, scanCode, modifiers);
        }
        // Left arrow
        if (keyCode == 263) {
            turnPage(-1);
            return true;
        }
        // Right arrow
        if (keyCode == 262) {
            turnPage(1);
            return true;
        }
        // Home
        if (keyCode == 268) {
            if (page != 0) {
                page = 0;
                lastPage = 0;
                playUi(SoundEvents.f_11713_);
            }
            return true;
        }
        // End: large step that cannot overflow when added to the page index
        if (keyCode == 269) {
            turnPage(1073741823);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_6574_(Minecraft mc, int width, int height) {
        // The current search text is saved before the super call and written back afterwards, and
        // lastSearch is updated so a box rebuilt from it starts with the same text.
        String keepSearch = (searchBox == null) ? lastSearch : searchBox.m_94155_();
        super.m_6574_(mc, width, height);
        lastSearch = keepSearch;
        if (searchBox != null) {
            searchBox.m_94144_(keepSearch);
        }
    }

    /**
     * Plays a UI sound at normal pitch; does nothing when there is no client.
     */
    private void playUi(SoundEvent sound) {
        if (f_96541_ != null) {
            f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(sound, 1.0F));
        }
    }

    /**
     * Overload that unwraps a Holder to its SoundEvent.
     */
    private void playUi(Holder<SoundEvent> holder) {
        playUi(holder.m_203334_());
    }

    /**
     * Plays one fixed sound with a variable pitch so different actions sound slightly different.
     */
    private void playSaveSound(float pitch) {
        if (f_96541_ != null) {
            f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_144243_, pitch));
        }
    }

    /**
     * Adds characters while they fit, keeping room for an ellipsis; on the first character that
     * would not fit, it returns the prefix with the ellipsis appended.
     */
    private String truncate(String s, int maxWidth) {
        int w = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int cw = f_96547_.m_92895_(String.valueOf(c));
            if (w + cw > maxWidth - f_96547_.m_92895_("\u2026")) {
                return sb.append("\u2026").toString();
            }
            w += cw;
            sb.append(c);
        }
        return sb.toString();
    }

    @Override
    public void m_7379_() {
        commitWeightInput();
        if (yBox != null) {
            yBox.commit();
        }
        SpawnWeightStore.save();
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Hit rectangle of one mini button in virtual coordinates, with the creature id and action
     * code it triggers.
     */
    private static final class MiniBtn {
        final int x;
        final int y;
        final int w;
        final int h;
        final int action;
        final String id;

        MiniBtn(int x, int y, int w, int h, String id, int action) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.id = id;
            this.action = action;
        }
    }

    /**
     * Text field for the Y level. It accepts an optional minus sign and up to three digits, and
     * commits on Enter or when it loses focus.
     */
    private final class YEditBox extends EditBox {
        YEditBox(int x, int y, int width) {
            super(WeightAdjustScreen.this.f_96547_, x, y, width, 16, Component.m_237119_());
            m_94199_(4);
            m_94153_(text -> text.isEmpty() || text.matches("-?\\d{0,3}"));
            m_94144_(String.valueOf(SpawnWeightStore.getBlockBelowYLevel()));
            m_257771_(Component.m_237113_("60"));
            m_257544_(Tooltip.m_257550_(Component.m_237115_(k("underground.tip"))));
        }

        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            // Enter / numpad enter
            if (keyCode == 257 || keyCode == 335) {
                commit();
                return true;
            }
            return super.m_7933_(keyCode, scanCode, modifiers);
        }

        @Override
        public void m_93692_(boolean focused) {
            super.m_93692_(focused);
            if (!focused) {
                commit();
            }
        }

        /**
         * Stores the parsed level, then always rewrites the text from the store; empty or "-"
         * input therefore reverts to the stored value.
         */
        void commit() {
            try {
                int v = Integer.parseInt(m_94155_().trim());
                SpawnWeightStore.setBlockBelowYLevel(v);
            } catch (NumberFormatException ignored) {
            }
            m_94144_(String.valueOf(SpawnWeightStore.getBlockBelowYLevel()));
        }
    }

    /**
     * Slider for the global percentage: the slider fraction is percent / 500, so 0..1 covers
     * 0..500% and 100% sits at 0.2.
     */
    private final class GlobalSlider extends AbstractSliderButton {
        GlobalSlider(int x, int y, int width) {
            super(x, y, width, 20, Component.m_237119_(), SpawnWeightStore.getGlobalPercent() / 500.0);
            m_5695_();
            m_257544_(Tooltip.m_257550_(Component.m_237115_(k("global.tip"))));
        }

        private int percent() {
            // Converts the fraction to a whole percent rounded down to a multiple of 5: 0.503
            // gives 251.5, rounded to 252, divided by 5 to 50, and times 5 gives 250.
            return (int) (Math.round(f_93577_ * 500.0) / 5) * 5;
        }

        /**
         * Sets the fraction directly and refreshes the label without going through m_5697_.
         */
        void setPercent(int pct) {
            this.f_93577_ = pct / 500.0;
            m_5695_();
        }

        @Override
        protected void m_5695_() {
            m_93666_(Component.m_237110_(k("global"), percent()));
        }

        @Override
        protected void m_5697_() {
            // Only updates the store value; saving happens on release, arrow keys or scrolling
            // below.
            SpawnWeightStore.setGlobalPercent(percent());
        }

        @Override
        public void m_7691_(double mx, double my) {
            super.m_7691_(mx, my);
            SpawnWeightStore.save();
            playSaveSound(1.2f);
        }

        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            // Saves only when the slider consumed one of the four arrow keys.
            boolean used = super.m_7933_(keyCode, scanCode, modifiers);
            // Arrow keys: left, right, up, down
            if (used && (keyCode == 263 || keyCode == 262
                    || keyCode == 265 || keyCode == 264)) {
                SpawnWeightStore.save();
            }
            return used;
        }

        @Override
        public boolean m_6050_(double mx, double my, double amount) {
            // Saves only when the slider itself consumed the scroll.
            boolean used = super.m_6050_(mx, my, amount);
            if (used) {
                SpawnWeightStore.save();
            }
            return used;
        }
    }
}
