/*
 * Edits one creature's spawn condition rule, which is read from SpawnWeightStore when the screen
 * is built and written back after every change. m_7856_ computes a panel layout in virtual
 * coordinates derived from the window size. It then adds five cycle rows, two Y-stepper rows and
 * the clear and back buttons. Each control callback mutates the shared rule field, calls saveNow
 * and plays a chime whose pitch depends on the action. Drawing is scaled by uiScale, and the mouse
 * overrides divide incoming coordinates by the same factor so that pointer positions line up with
 * the virtual layout.
 */
package cn.ixvemex.generated.jujutsucreatureadjustm;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * 单生物条件规则编辑面板（实时点选）。
 *
 * <p>6 个维度可调（时间/维度/光照/天气/位置/Y区间），
 * 点哪个即刻改动、即刻 chime、即刻存盘，没有"选完再确认"。
 * 所有操作都写到 {@link SpawnWeightStore}。
 */
public final class RuleEditScreen extends Screen {

    /**
     * The colors are packed ARGB ints passed straight to the fill and text calls; the
     * BG_TOP/BG_BOTTOM pair goes together into the single background fill in m_88315_.
     */
    private static final int COLOR_BG_TOP = 0xF22A1244;
    private static final int COLOR_BG_BOTTOM = 0xF6140B1F;
    private static final int COLOR_BORDER = 0xFF4E2A7A;
    private static final int COLOR_ACCENT = 0xFFB366F2;
    private static final int COLOR_TEXT = 0xFFEADFFF;
    private static final int COLOR_MUTED = 0xFF8E83A6;
    private static final int COLOR_CURRENT = 0xFF6BE3C8;

    private final String creatureId;
    private final String creatureName;
    /**
     * Holds the one rule object that every control edits in place; only clearRule replaces it, and
     * saveNow persists whatever it holds at that moment.
     */
    private SpawnWeightStore.SpawnRule rule;

    /**
     * Stays at 1.0 until computeLayout runs; m_88315_ and all four mouse overrides divide by it,
     * so it must be set before any input is handled.
     */
    private float uiScale = 1.0F;
    /**
     * The panel and row fields are in virtual (unscaled) units, written by computeLayout and read
     * by both widget placement and m_88315_.
     */
    private int panelW;
    private int panelH;
    private int panelX;
    private int panelY;
    private int rowH;
    private int firstRowY;

    public RuleEditScreen(String creatureId, String creatureName) {
        super(Component.m_237115_(key("rule.title")));
        this.creatureId = creatureId;
        this.creatureName = creatureName;
        this.rule = SpawnWeightStore.getRule(creatureId);
    }

    private static String key(String key) {
        return "screen.jujutsu_creature_adjustm." + key;
    }

    /**
     * For example, choiceKey("night") gives "gui.jujutsu_creature_adjustm.choice.night", which is
     * the label the cycle buttons show for that value.
     */
    private static String choiceKey(String key) {
        return "gui.jujutsu_creature_adjustm.choice." + key;
    }

    private void computeLayout() {
        // Example: an 854x480 window gives min(1.58, 1.2) = 1.2, so virtualW = 711, virtualH =
        // 400, panelW = 511, panelH = 344, panelX = 100 and panelY = 28.
        uiScale = Math.max(0.55F, Math.min(1.2F, Math.min(f_96543_ / 540.0F, f_96544_ / 400.0F)));
        int virtualW = Math.max(1, (int) (f_96543_ / uiScale));
        int virtualH = Math.max(1, (int) (f_96544_ / uiScale));
        // The 420 and 320 minimums give way to the virtual size minus a 16-unit margin, so on
        // small windows the panel shrinks instead of overflowing.
        panelW = Math.min(virtualW - 16, Math.max(420, Math.min(520, (int) (virtualW * 0.72))));
        panelH = Math.min(virtualH - 16, Math.max(320, Math.min(440, (int) (virtualH * 0.86))));
        panelX = (virtualW - panelW) / 2;
        panelY = (virtualH - panelH) / 2;

        // Rows get 30 units from a panel height of 340 upward and 26 below that; with panelH = 344
        // the first row sits at y = 76.
        rowH = panelH >= 340 ? 30 : 26;
        firstRowY = panelY + 48;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        computeLayout();

        int x = panelX;
        int y = panelY;
        int labelX = x + 14;
        // Controls start at 38% of the panel width but never closer than 128 units to the panel
        // edge; for panelW = 511 that gives ctlX = x + 194 and ctlW = 301.
        int ctlX = x + Math.max(128, (int) (panelW * 0.38));
        int ctlW = panelW - (ctlX - x) - 16;

        int rowY = firstRowY;
        // The row order matters: m_88315_ assumes the min-Y stepper is the sixth row (firstRowY +
        // 5 * rowH) when it draws the current Y values.
        addCycle(labelX, ctlX, ctlW, rowY, key("rule.time"), List.of("any", "day", "night"),
                rule.time, v -> rule.time = v);
        rowY += rowH;
        addCycle(labelX, ctlX, ctlW, rowY, key("rule.dimension"), List.of("any", "overworld", "nether", "end"),
                rule.dimension, v -> rule.dimension = v);
        rowY += rowH;
        addCycle(labelX, ctlX, ctlW, rowY, key("rule.light"), List.of("any", "dark", "bright"),
                rule.light, v -> rule.light = v);
        rowY += rowH;
        addCycle(labelX, ctlX, ctlW, rowY, key("rule.weather"), List.of("any", "clear", "rain", "thunder"),
                rule.weather, v -> rule.weather = v);
        rowY += rowH;
        addCycle(labelX, ctlX, ctlW, rowY, key("rule.place"), List.of("any", "surface", "underground"),
                rule.place, v -> rule.place = v);
        rowY += rowH;
        addStepperRow(labelX, ctlX, rowY, key("rule.minY"), true);
        rowY += rowH;
        addStepperRow(labelX, ctlX, rowY, key("rule.maxY"), false);

        // The bottom buttons sit 36 units above the panel's bottom edge, below the summary and tip
        // lines that m_88315_ draws at h - 64 and h - 50.
        int by = y + panelH - 36;
        m_142416_(Button.m_253074_(
                Component.m_237115_(key("rule.clear")),
                b -> clearRule())
                .m_252987_(x + 14, by, 92, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_(key("rule.clear.tip"))))
                .m_253136_());
        m_142416_(Button.m_253074_(
                Component.m_237115_(key("rule.back")),
                b -> back())
                .m_252987_(x + panelW - 92 - 14, by, 92, 20)
                .m_253136_());

        // This chime also plays each time m_232761_ rebuilds the widgets after a clear.
        chime(1.2F);
    }

    /** 一行"标签 + 循环值选择按钮"。*/
    private void addCycle(int labelX, int ctlX, int ctlW, int rowY,
                          String labelKey, List<String> values, String initial,
                          Consumer<String> setter) {
        // The cycle starts at the rule's current value, and its labels come from choiceKey. The
        // change callback saves right away, so no separate confirm step exists.
        m_142416_(CycleButton.m_168894_((String v)
                        -> Component.m_237115_(choiceKey(v)))
                .m_232502_(values)
                .m_168948_(initial)
                .m_168929_()
                .m_168936_(ctlX, rowY, ctlW, 20, Component.m_237115_(labelKey),
                        (btn, val) -> {
                            setter.accept(val);
                            saveNow();
                            // The pitch rises with the chosen option's position in the list: for
                            // "thunder", index 3 gives 1.0 + 3 * 0.08 = 1.24.
                            chime(1.0F + values.indexOf(val) * 0.08F);
                        }));
        // The +6 offset roughly centres the label text on the 20-unit-high control in the same
        // row.
        m_169394_(new LabelWidget(labelX, rowY + 6, labelKey));
    }

    /** 一行"标签 [-5][+5] [不限定]" 用来调 min/max Y 区间。 */
    private void addStepperRow(int labelX, int ctlX, int rowY, String labelKey, boolean isMin) {
        m_169394_(new LabelWidget(labelX, rowY + 6, labelKey));
        // The -5 button spans ctlX to ctlX + 40 and the +5 button starts at ctlX + 96; m_88315_
        // draws the current Y value in that gap at ctlX + 68.
        m_142416_(Button.m_253074_(Component.m_237113_("-5"), b -> nudgeY(isMin, -5))
                .m_252987_(ctlX, rowY, 40, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("+5"), b -> nudgeY(isMin, +5))
                .m_252987_(ctlX + 96, rowY, 40, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_(key("rule.unlimited")),
                b -> setYToLimit(isMin))
                .m_252987_(ctlX + 96 + 46, rowY, 56, 20).m_253136_());
    }

    private void nudgeY(boolean isMin, int delta) {
        if (isMin) {
            // A min of -64 displays as unlimited, so stepping from it starts at 0 instead: +5
            // turns -64 into 5, not -59.
            int from = rule.minY == -64 ? 0 : rule.minY;
            rule.minY = SpawnWeightStore.clampY(from + delta);
            // Raising the minimum drags the maximum up with it, so minY never ends above maxY.
            if (rule.minY > rule.maxY) rule.maxY = rule.minY;
        } else {
            // Likewise, an unlimited max of 320 steps from 256, so -5 gives 251.
            int from = rule.maxY == 320 ? 256 : rule.maxY;
            rule.maxY = SpawnWeightStore.clampY(from + delta);
            if (rule.maxY < rule.minY) rule.minY = rule.maxY;
        }
        saveNow();
        chime(isMin ? 0.9F : 1.3F);
    }

    private void setYToLimit(boolean isMin) {
        // Only the chosen bound is reset; the other stays as it is, and this cannot break the minY
        // <= maxY order.
        if (isMin) rule.minY = -64;
        else rule.maxY = 320;
        saveNow();
        chime(1.1F);
    }

    private void clearRule() {
        // The rule is replaced with a fresh object and the stored entry is removed rather than
        // overwritten. m_232761_ then runs because the cycle buttons took their starting values
        // from the old rule.
        rule = new SpawnWeightStore.SpawnRule();
        SpawnWeightStore.clearRule(creatureId);
        chime(0.7F);
        m_232761_();
    }

    private void saveNow() {
        SpawnWeightStore.setRule(creatureId, rule);
    }

    /**
     * Edits are already saved on each click, so leaving only needs to open the WeightAdjustScreen.
     */
    private void back() {
        if (f_96541_ != null) f_96541_.m_91152_(new WeightAdjustScreen());
    }

    @Override
    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        m_280273_(gui);
        gui.m_280168_().m_85836_();
        // Everything after this is drawn in virtual units; the mouse values are divided to match
        // before they are handed to the widgets.
        gui.m_280168_().m_85841_(uiScale, uiScale, 1.0F);

        mouseX = (int) (mouseX / uiScale);
        mouseY = (int) (mouseY / uiScale);

        int x = panelX, y = panelY, w = panelW, h = panelH;
        gui.m_280024_(x, y, x + w, y + h, COLOR_BG_TOP, COLOR_BG_BOTTOM);
        gui.m_280509_(x, y, x + w, y + 2, COLOR_ACCENT);
        gui.m_280509_(x, y + h - 1, x + w, y + h, COLOR_BORDER);
        gui.m_280509_(x, y, x + 1, y + h, COLOR_BORDER);
        gui.m_280509_(x + w - 1, y, x + w, y + h, COLOR_BORDER);

        // 顶部：标题
        gui.m_280653_(f_96547_, f_96539_, x + w / 2, y + 8, COLOR_ACCENT);
        // 副标题：生物名 + id
        gui.m_280653_(f_96547_, Component.m_237113_(creatureName + "  §7" + creatureId),
                x + w / 2, y + 24, COLOR_CURRENT);

        // Widgets are drawn after the panel background so they appear on top, and before the Y
        // values and summary text.
        super.m_88315_(gui, mouseX, mouseY, partialTick);

        // Y 区间当前值；"不限定"时用灰色
        int ctlX = x + Math.max(128, (int) (w * 0.38));
        // Five cycle rows come first, so the min-Y stepper is at row index 5 and the max-Y stepper
        // one row below it.
        int minYRow = firstRowY + rowH * 5;
        gui.m_280137_(f_96547_, yText(rule.minY, true), ctlX + 68, minYRow + 6,
                rule.minY == -64 ? COLOR_MUTED : COLOR_CURRENT);
        int maxYRow = minYRow + rowH;
        gui.m_280137_(f_96547_, yText(rule.maxY, false), ctlX + 68, maxYRow + 6,
                rule.maxY == 320 ? COLOR_MUTED : COLOR_CURRENT);

        // 底部：规则摘要 + 提示
        gui.m_280137_(f_96547_, summarize(rule), x + w / 2, y + h - 64, COLOR_ACCENT);
        gui.m_280653_(f_96547_, Component.m_237115_(key("rule.tip")),
                x + w / 2, y + h - 50, COLOR_MUTED);

        gui.m_280168_().m_85849_();
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Each mouse override rescales the coordinates (and the drag deltas) the same way m_88315_
        // does, so hits land on the widgets placed in virtual units.
        return super.m_6375_(mx / uiScale, my / uiScale, button);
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
    public boolean m_6050_(double mx, double my, double amount) {
        return super.m_6050_(mx / uiScale, my / uiScale, amount);
    }

    private String yText(int v, boolean isMin) {
        // Only the bound that matches its own limit shows the unlimited text; a max of -64, for
        // instance, still prints "Y=-64".
        if (v == -64 && isMin) return Component.m_237115_(key("rule.unlimited")).getString();
        if (v == 320 && !isMin) return Component.m_237115_(key("rule.unlimited")).getString();
        return "Y=" + v;
    }

    /** 中文摘要：把当前规则渲染成可读中文。*/
    public static String summarize(SpawnWeightStore.SpawnRule r) {
        // Only values other than "any" add a fragment, in a fixed order: time, dimension, light,
        // weather, place, then the Y bounds. For example, night with maxY 100 gives "夜晚 · Y≤100",
        // and a rule with nothing set shows the localized rule.none text.
        List<String> parts = new ArrayList<>();
        addIf(parts, "day", r.time, "白天");
        addIf(parts, "night", r.time, "夜晚");
        addIf(parts, "overworld", r.dimension, "主世界");
        addIf(parts, "nether", r.dimension, "下界");
        addIf(parts, "end", r.dimension, "末地");
        addIf(parts, "dark", r.light, "黑暗");
        addIf(parts, "bright", r.light, "明亮");
        addIf(parts, "clear", r.weather, "晴天");
        addIf(parts, "rain", r.weather, "下雨");
        addIf(parts, "thunder", r.weather, "雷雨");
        addIf(parts, "surface", r.place, "露天");
        addIf(parts, "underground", r.place, "室内/地下");
        if (r.minY != -64) parts.add("Y≥" + r.minY);
        if (r.maxY != 320) parts.add("Y≤" + r.maxY);
        return parts.isEmpty() ? Component.m_237115_(key("rule.none")).getString()
                : String.join(" · ", parts);
    }

    /**
     * The comparison starts from the constant, so a null actual value simply adds nothing.
     */
    private static void addIf(List<String> parts, String value, String actual, String label) {
        if (value.equals(actual)) parts.add(label);
    }

    private void chime(float pitch) {
        // Without an f_96541_ instance nothing plays, and the action it accompanies still goes
        // ahead.
        if (f_96541_ != null) {
            f_96541_.m_91106_().m_120367_(
                    SimpleSoundInstance.m_119752_(
                            SoundEvents.f_144243_, pitch));
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /** 一行自绘标签，仅渲染。 */
    private final class LabelWidget implements Renderable {
        /**
         * Draws the translated label at a fixed virtual position; it is added as render-only, so
         * it never receives input, and it reads the enclosing screen's f_96547_.
         */
        private final int lx, ly;
        private final String key;

        LabelWidget(int lx, int ly, String key) {
            this.lx = lx;
            this.ly = ly;
            this.key = key;
        }

        @Override
        public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
            gui.m_280430_(RuleEditScreen.this.f_96547_, Component.m_237115_(key), lx, ly, COLOR_TEXT);
        }
    }
}
