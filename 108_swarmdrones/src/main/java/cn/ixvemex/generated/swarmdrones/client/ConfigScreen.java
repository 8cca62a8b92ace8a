/*
 * Config editor that lists catalog sections in a left sidebar and the selected section's items as
 * rows on the right. Each init clears everything and recomputes the layout from the screen size,
 * then rebuilds the rows and the Save and Cancel buttons. Toggles, choice buttons and sliders
 * write config values immediately through setRaw. Edit boxes commit only on reset, on a section
 * switch or on save. The constructor snapshots every catalog item, and closing without saving
 * restores that snapshot, which rolls back the immediate writes. The mouse wheel moves rows by a
 * fixed step and hides widgets that leave the visible band.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.config.ConfigCatalog;
import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 配置界面：左侧为大类目录，右侧为所选大类的配置项，鼠标滚轮上下滚动。
 *
 * <p>设计要点：
 * <ul>
 *   <li>数字：带步长限制的滑块（数值吸附到步长倍数并应用）。</li>
 *   <li>开关：点击切换「开 / 关」。单选：循环所有合法选项（首尾相连）。</li>
 *   <li>颜色 / 列表：编辑框加重置按钮，切换大类或保存时提交；逗号或空白作为分隔符。</li>
 * </ul>
 */
public class ConfigScreen extends Screen {

    /**
     * Row pitch, also the distance scrolled per wheel notch.
     */
    private static final int ROW_H = 22;
    private static final int BOTTOM_H = 28;
    private static final int HEADER_H = 32; // title + hint

    private final Screen parent;
    /**
     * Stored in the same order as ConfigCatalog.allItems(); restore pairs entries with items by
     * index.
     */
    private final List<Object> snapshot; // one entry per ConfigCatalog.allItems()
    private final List<Row> rows = new ArrayList<>();

    private int sectionIndex = 0;
    private int scroll = 0;
    private int maxScroll = 0;
    /**
     * Set only by the Save button; the close handler skips the rollback when it is true.
     */
    private boolean saved;

    /**
     * Layout values recomputed on every init and shared by the row builder, the hit test and the
     * render methods.
     */
    private int sidebarX, sidebarW, sidebarTop, sidebarRowH;
    private int contentX, contentW;
    private int rowsTop, rowsBottom, labelW, btnW;

    public ConfigScreen(Screen parent) {
        super(Component.m_237115_("swarm_drones.config.title"));
        this.parent = parent;
        this.snapshot = capture();
    }

    @Override
    protected void m_7856_() {
        m_169413_();
        // Rows are rebuilt from scratch each init, so a resize or section switch leaves no stale
        // Row entries.
        rows.clear();

        sidebarX = 6;
        // The sidebar takes a quarter of the width, clamped to 92..150. A width of 480 gives 120;
        // a width of 320 gives 80, which is raised to 92.
        sidebarW = Mth.m_14045_(this.f_96543_ / 4, 92, 150);
        sidebarTop = HEADER_H;
        // 侧边栏行高按大类数量均分可用高度，限制在 12~18 之间
        int sectionCount = Math.max(1, ConfigCatalog.SECTIONS.size());
        int sidebarAvail = this.f_96544_ - HEADER_H - BOTTOM_H - 4;
        // Example: a height of 240 leaves 240-32-28-4 = 176. Ten sections give 17 px rows; twenty
        // sections give 8, which is raised to 12.
        sidebarRowH = Mth.m_14045_(sidebarAvail / sectionCount, 12, 18);

        contentX = sidebarX + sidebarW + 6;
        contentW = Math.min(this.f_96543_ - contentX - 6, 560);

        rowsTop = HEADER_H;
        rowsBottom = this.f_96544_ - BOTTOM_H;
        // The label takes about 42% of the content width, clamped to 70..190, and controls get the
        // rest but at least 56. A content width of 300 gives label 126 and controls 170.
        labelW = Mth.m_14045_((int) (contentW * 0.42), 70, 190);
        btnW = Math.max(56, contentW - labelW - 4);

        buildRows();
        buildBottomBar();
    }

    // ---------------------------------------------------------------- 控件构建

    private void buildBottomBar() {
        int y = this.f_96544_ - BOTTOM_H + 4;
        // Half the content width minus the gap, kept between 70 and 110.
        int w = Math.min(110, Math.max(70, (contentW - 6) / 2));
        this.m_142416_(Button.m_253074_(Component.m_237115_("swarm_drones.config.save"), b -> {
            // Edit boxes are committed before SPEC.save so that typed text reaches the file. saved
            // is set before closing so that the close handler does not roll back.
            applyEditors();
            SwarmConfig.SPEC.save();
            saved = true;
            this.m_7379_();
        }).m_252987_(contentX, y, w, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("swarm_drones.config.cancel"), b -> this.m_7379_())
                .m_252987_(contentX + w + 6, y, w, 20).m_253136_());
    }

    private void buildRows() {
        ConfigCatalog.Section section = ConfigCatalog.SECTIONS.get(sectionIndex);
        int y = rowsTop;
        for (ConfigCatalog.Item item : section.items()) {
            // Controls start to the right of the label column; y is the unscrolled base position.
            List<AbstractWidget> controls = createControls(item, contentX + labelW + 4, y);
            for (AbstractWidget w : controls) {
                this.m_142416_(w);
            }
            rows.add(new Row(item, controls, y));
            y += ROW_H;
        }
        int totalH = y - rowsTop;
        // Example: 12 items make 264 px against a band of 180 px (height 240), so maxScroll is 84.
        maxScroll = Math.max(0, totalH - (rowsBottom - rowsTop));
        // Re-clamped because a resize can shrink maxScroll below the current scroll.
        scroll = Mth.m_14045_(scroll, 0, maxScroll);
        applyScroll();
    }

    private List<AbstractWidget> createControls(ConfigCatalog.Item item, int x, int y) {
        List<AbstractWidget> out = new ArrayList<>(2);
        switch (item.kind()) {
            case BOOL -> out.add(Button.m_253074_(boolText(readBool(item)), btn -> {
                setRaw(item, !readBool(item));
                btn.m_93666_(boolText(readBool(item)));
            }).m_252987_(x, y, Math.min(btnW, 90), 20).m_253136_());
            case CHOICE_INT -> {
                // Kept in a one-element array so the click lambda can change it. The stored value
                // is an index into choices, clamped to a valid range.
                int[] idx = { Mth.m_14045_(readInt(item), 0, item.choices().length - 1) };
                out.add(Button.m_253074_(choiceText(item, item.choices()[idx[0]]), btn -> {
                    // 选取下一个
                    idx[0] = (idx[0] + 1) % item.choices().length;
                    // 将值写入
                    setRaw(item, idx[0]);
                    btn.m_93666_(choiceText(item, item.choices()[idx[0]]));
                }).m_252987_(x, y, Math.min(btnW, 160), 20).m_253136_());
            }
            case CHOICE_STR -> {
                // indexOf matches case-insensitively and returns 0 for an unknown token, so an
                // unknown current value advances to choices[1].
                String[] cur = { String.valueOf(readRaw(item)) };
                out.add(Button.m_253074_(choiceText(item, cur[0]), btn -> {
                    int pos = indexOf(item.choices(), cur[0]);
                    cur[0] = item.choices()[(pos + 1) % item.choices().length];
                    setRaw(item, cur[0]);
                    btn.m_93666_(choiceText(item, cur[0]));
                }).m_252987_(x, y, Math.min(btnW, 160), 20).m_253136_());
            }
            case INT, DOUBLE -> {
                // A step of zero or less falls back to 1.
                double step = item.step() <= 0 ? 1.0 : item.step();
                out.add(new StepSlider(x, y, Math.min(btnW, 200), 20, item.min(), item.max(),
                        readNumber(item), step,
                        v -> formatNumber(item, v),
                        v -> setRaw(item, item.kind() == ConfigCatalog.Kind.INT ? (Object) (int) Math.round(v) : (Object) v)));
            }
            case COLOR, INT_LIST, STRING_LIST -> {
                EditBox box = new EditBox(this.f_96547_, x, y, Math.max(40, btnW - 46), 20,
                        Component.m_237115_(item.labelKey()));
                // Colors are limited to 16 characters and lists to 4096.
                box.m_94199_(item.kind() == ConfigCatalog.Kind.COLOR ? 16 : 4096);
                // 填入当前值
                box.m_94144_(rawText(item));
                out.add(box);
                out.add(Button.m_253074_(Component.m_237115_("swarm_drones.config.reset"), b -> {
                    // Reset fills the box with the default text and commits it at once, unlike
                    // typed text, which waits for a switch or save.
                    box.m_94144_(defaultText(item));
                    applyEditor(item, box);
                }).m_252987_(x + btnW - 42, y, 42, 20).m_253136_());
            }
            default -> {
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- 读取 / 写入（统一经由 ConfigValue）

    private static boolean readBool(ConfigCatalog.Item item) {
        // Null or any non-Boolean value reads as false.
        return readRaw(item) instanceof Boolean b && b;
    }

    private static int readInt(ConfigCatalog.Item item) {
        return readRaw(item) instanceof Number n ? n.intValue() : 0;
    }

    private static double readNumber(ConfigCatalog.Item item) {
        // A non-number reads as item.min(), which puts the slider at its left end.
        return readRaw(item) instanceof Number n ? n.doubleValue() : item.min();
    }

    private static int indexOf(String[] arr, String value) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equalsIgnoreCase(value)) {
                return i;
            }
        }
        return 0;
    }

    private static Object readRaw(ConfigCatalog.Item item) {
        try {
            // If get fails, the default is tried; if that also fails, null is returned.
            return item.value().get();
        } catch (Exception e) {
            try {
                // 读取失败时退回默认值
                return item.value().getDefault();
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    private static void setRaw(ConfigCatalog.Item item, Object value) {
        try {
            // A raw ConfigValue lets any Object be passed, so a type mismatch shows up only as a
            // caught exception.
            @SuppressWarnings({ "rawtypes", "unchecked" })
            ForgeConfigSpec.ConfigValue raw = (ForgeConfigSpec.ConfigValue) item.value();
            raw.set(value);
        } catch (Exception ignored) {
            // Failure is ignored; the previous value stays.
        }
    }

    private static Component boolText(boolean on) {
        return Component.m_237115_(on ? "swarm_drones.config.value.on" : "swarm_drones.config.value.off");
    }

    /** Localized text for a choice: its lang value if present, otherwise the raw token itself. */
    private static Component choiceText(ConfigCatalog.Item item, String value) {
        String key = item.choiceKey(value);
        return I18n.m_118936_(key) ? Component.m_237115_(key) : Component.m_237113_(value);
    }

    private static Component formatNumber(ConfigCatalog.Item item, double v) {
        // The number of decimals follows the step. For example, v = 1.5 prints "2" with step 1,
        // "1.5" with step 0.5 and "1.50" with step 0.05; INT items round to a whole number.
        double step = item.step();
        String num;
        if (item.kind() == ConfigCatalog.Kind.INT) {
            num = String.valueOf((int) Math.round(v));
        } else if (step >= 1.0) {
            num = String.format(Locale.ROOT, "%.0f", v);
        } else if (step >= 0.1) {
            num = String.format(Locale.ROOT, "%.1f", v);
        } else {
            num = String.format(Locale.ROOT, "%.2f", v);
        }
        String unitKey = "swarm_drones.config.unit." + item.key();
        // The unit suffix is optional: if the lang key is missing, the number is shown bare.
        String unit = I18n.m_118936_(unitKey) ? I18n.m_118938_(unitKey) : "";
        return Component.m_237113_(num + unit);
    }

    private static String rawText(ConfigCatalog.Item item) {
        return join(readRaw(item));
    }

    private static String defaultText(ConfigCatalog.Item item) {
        Object v;
        try {
            v = item.value().getDefault();
        } catch (Exception e) {
            // If the default cannot be read, the box falls back to the current value's text.
            return rawText(item);
        }
        return join(v);
    }

    private static String join(Object v) {
        // Items are joined with ", ", a format the list splitter in applyEditor reads back into
        // the same items.
        if (v instanceof List<?> list) {
            StringBuilder sb = new StringBuilder();
            for (Object o : list) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(o);
            }
            return sb.toString();
        }
        return v == null ? "" : String.valueOf(v);
    }

    /** 将编辑框内容提交（重置、切换大类或保存时）。成功返回 {@code true}。 */
    private static boolean applyEditor(ConfigCatalog.Item item, EditBox box) {
        String text = box.m_94155_().trim();
        if (item.kind() == ConfigCatalog.Kind.COLOR) {
            // Every '#' is removed, then exactly six hex digits are required. "#a1b2c3" is stored
            // as "#A1B2C3", while "fff" is rejected and the old value stays.
            String hex = text.replace("#", "");
            if (!hex.matches("[0-9a-fA-F]{6}")) {
                return false;
            }
            setRaw(item, "#" + hex.toUpperCase(Locale.ROOT));
            return true;
        }
        // lists — split by comma / whitespace / fullwidth comma
        List<String> parts = new ArrayList<>();
        // Splits on runs of ASCII commas, fullwidth commas or whitespace. A leading separator
        // yields an empty first token, which the empty check drops.
        for (String token : text.split("[,，\\s]+")) {
            String t = token.trim();
            if (!t.isEmpty()) {
                parts.add(t);
            }
        }
        // One bad token rejects the whole INT_LIST, and an empty INT_LIST is also rejected. A
        // STRING_LIST may be stored empty.
        if (item.kind() == ConfigCatalog.Kind.INT_LIST) {
            List<Integer> ints = new ArrayList<>();
            for (String p : parts) {
                try {
                    ints.add(Integer.valueOf(p));
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            if (ints.isEmpty()) {
                return false;
            }
            setRaw(item, ints);
        } else {
            setRaw(item, parts);
        }
        return true;
    }

    /** Commit every editor's current box content (section switch / save). */
    private void applyEditors() {
        for (Row row : rows) {
            for (AbstractWidget w : row.controls) {
                if (w instanceof EditBox box) {
                    // The result is ignored, so a box with invalid text silently keeps the
                    // previous config value.
                    applyEditor(row.item, box);
                }
            }
        }
    }

    // ---------------------------------------------------------------- 滚动

    /** 重新布局当前大类各行，隐藏超出可视范围的行的控件 */
    private void applyScroll() {
        for (Row row : rows) {
            int y = row.baseY - scroll;
            row.moveTo(y);
            // Widgets show only when the whole 20 px control fits within the row band, with 1 px
            // of slack at each edge.
            row.setRowVisible(y >= rowsTop - 1 && y + 20 <= rowsBottom + 1);
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (delta != 0 && maxScroll > 0) {
            // Each notch moves exactly one row whatever the size of delta. A positive delta (wheel
            // up) lowers scroll.
            int ny = Mth.m_14045_(scroll - (int) Math.signum(delta) * ROW_H, 0, maxScroll);
            if (ny != scroll) {
                scroll = ny;
                applyScroll();
            }
            // The event is consumed whenever the list can scroll, even when scroll is already at a
            // limit.
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    // ---------------------------------------------------------------- 输入

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int hit = sectionAt(mouseX, mouseY);
            if (hit >= 0 && hit != sectionIndex) {
                // Commit comes first because the init call below rebuilds the rows and discards
                // the current edit boxes.
                applyEditors(); // 切换前提交
                sectionIndex = hit;
                scroll = 0;
                m_7856_();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /** 返回鼠标正在侧边栏的哪个大类上, 不在则返回-1 */
    private int sectionAt(double mouseX, double mouseY) {
        // The horizontal hit band runs from sidebarX-3 to sidebarX+sidebarW-3, close to the
        // highlight rectangle renderSidebar draws. The row is found by dividing the vertical
        // offset by the row height.
        if (mouseX < sidebarX - 3 || mouseX > sidebarX + sidebarW - 3) {
            return -1;
        }
        int idx = (int) ((mouseY - sidebarTop) / sidebarRowH);
        return (idx >= 0 && idx < ConfigCatalog.SECTIONS.size()) ? idx : -1;
    }

    // ---------------------------------------------------------------- 渲染

    @Override
    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        // Order matters: background, panels, title and labels first, then super draws the widgets,
        // and the tooltip comes last so it sits on top.
        this.m_280273_(gui);
        // 绘制 侧边栏 和 主体面板 的背景
        gui.m_280509_(sidebarX - 4, HEADER_H - 8, sidebarX + sidebarW - 2, f_96544_ - BOTTOM_H + 2, 0xA0101014);
        gui.m_280509_(contentX - 4, HEADER_H - 8, contentX + contentW + 4, f_96544_ - BOTTOM_H + 2, 0x80101014);
        // 绘制标题
        gui.m_280653_(this.f_96547_, this.m_96636_(), this.f_96543_ / 2, 8, 0xFFFFFF);

        renderHeaderHint(gui);
        renderSidebar(gui, mouseX, mouseY);
        renderRows(gui);
        // 绘制控件
        super.m_88315_(gui, mouseX, mouseY, partialTick);
        renderTooltip(gui, mouseX, mouseY);
    }

    private void renderHeaderHint(GuiGraphics gui) {
        String hint = Component.m_237115_("swarm_drones.config.hint").getString();
        int w = this.f_96547_.m_92895_(hint);
        // The hint is right-aligned to the content edge and drawn only when it starts more than 12
        // px right of the title.
        int x = contentX + contentW - w;
        // 当前位置足够在 标题的右侧输出一行 提示时, 对其 进行渲染
        int titleRight = this.f_96543_ / 2 + this.f_96547_.m_92852_(this.m_96636_()) / 2;
        if (x > titleRight + 12) {
            gui.m_280488_(this.f_96547_, hint, x, 12, 0x7F848C);
        }
    }

    private void renderSidebar(GuiGraphics gui, int mouseX, int mouseY) {
        List<ConfigCatalog.Section> sections = ConfigCatalog.SECTIONS;
        int hovered = sectionAt(mouseX, mouseY);
        for (int i = 0; i < sections.size(); i++) {
            ConfigCatalog.Section section = sections.get(i);
            int y = sidebarTop + i * sidebarRowH;
            boolean selected = i == sectionIndex;
            if (selected) {
                gui.m_280509_(sidebarX - 3, y, sidebarX + sidebarW - 4, y + sidebarRowH - 1, 0x98386EA8);
            } else if (hovered == i) {
                gui.m_280509_(sidebarX - 3, y, sidebarX + sidebarW - 4, y + sidebarRowH - 1, 0x35FFFFFF);
            }
            // Child sections are indented 9 px, prefixed with a middle dot and drawn dimmer unless
            // selected.
            int indent = section.child() ? 9 : 0;
            String name = (section.child() ? "\u00b7 " : "") + Component.m_237115_(section.labelKey()).getString();
            String fitted = this.f_96547_.m_92834_(name, sidebarW - indent - 10);
            // Vertically centers the 8 px font within the row.
            int ty = y + Math.max(0, (sidebarRowH - 8) / 2);
            int color = selected ? 0xFFFFFF : (section.child() ? 0x949AA4 : 0xC6CBD4);
            gui.m_280488_(this.f_96547_, fitted, sidebarX + 2 + indent, ty, color);
        }
    }

    private void renderRows(GuiGraphics gui) {
        for (Row row : rows) {
            // Labels are drawn while any part of the row overlaps the band, a looser test than the
            // one applyScroll uses to show widgets.
            if (row.y + 20 < rowsTop || row.y > rowsBottom) {
                continue;
            }
            String label = Component.m_237115_(row.item.labelKey()).getString();
            String fitted = this.f_96547_.m_92834_(label, labelW - 6);
            gui.m_280488_(this.f_96547_, fitted, contentX, row.y + 6, 0xE4E6EA);
        }
    }

    private void renderTooltip(GuiGraphics gui, int mouseX, int mouseY) {
        int hit = sectionAt(mouseX, mouseY);
        // The sidebar tooltip takes precedence: over the sidebar, rows are never checked.
        if (hit >= 0) {
            // 大类可能存在提示
            String key = ConfigCatalog.SECTIONS.get(hit).labelKey() + ".tip";
            if (I18n.m_118936_(key)) {
                gui.m_280557_(this.f_96547_, Component.m_237115_(key), mouseX, mouseY);
            }
            return;
        }
        for (Row row : rows) {
            if (row.y + 20 < rowsTop || row.y > rowsBottom) {
                continue;
            }
            // The hover region spans the full content width and the 20 px control height.
            if (mouseY >= row.y && mouseY <= row.y + 20 && mouseX >= contentX && mouseX <= contentX + contentW) {
                if (I18n.m_118936_(row.item.tipKey())) {
                    // 项目可能存在提示
                    gui.m_280557_(this.f_96547_, Component.m_237115_(row.item.tipKey()), mouseX, mouseY);
                }
                return;
            }
        }
    }

    // ---------------------------------------------------------------- 关闭

    @Override
    public void m_7379_() {
        // 对于没保存的, 执行回滚操作
        if (!saved) {
            // Toggles and sliders already wrote their values, so without this restore, Cancel or
            // Escape would keep those changes.
            restore(snapshot);
        }
        this.f_96541_.m_91152_(parent);
    }

    private static List<Object> capture() {
        List<Object> out = new ArrayList<>();
        for (ConfigCatalog.Item item : ConfigCatalog.allItems()) {
            Object v = readRaw(item);
            // 复制列表, 避免快照与配置共享同一对象
            out.add(v instanceof List<?> list ? new ArrayList<>(list) : v);
        }
        return out;
    }

    private static void restore(List<Object> snapshot) {
        List<ConfigCatalog.Item> items = ConfigCatalog.allItems();
        // Stops at the shorter of the two lists, and null entries are skipped, so items that could
        // not be read are left as they are.
        for (int i = 0; i < items.size() && i < snapshot.size(); i++) {
            Object v = snapshot.get(i);
            if (v != null) {
                setRaw(items.get(i), v);
            }
        }
    }

    /** 一行配置项：其控件及相对列表顶部的基准 Y 坐标（滚动时移动）。 */
    private static final class Row {
        final ConfigCatalog.Item item;
        final List<AbstractWidget> controls;
        final int baseY;
        /**
         * The current screen position, kept equal to baseY minus scroll by moveTo.
         */
        int y;

        Row(ConfigCatalog.Item item, List<AbstractWidget> controls, int baseY) {
            this.item = item;
            this.controls = controls;
            this.baseY = baseY;
            this.y = baseY;
        }

        void moveTo(int y) {
            this.y = y;
            for (AbstractWidget w : controls) {
                w.m_253211_(y);
            }
        }

        /** 显示或隐藏本行的所有控件 */
        void setRowVisible(boolean visible) {
            for (AbstractWidget w : controls) {
                w.f_93624_ = visible;
            }
        }
    }

    /** Slider whose value snaps to multiples of step, with a formatted value label. */
    private static final class StepSlider extends AbstractSliderButton {
        private final double min, max, step;
        private final Function<Double, Component> labelFn;
        private final Consumer<Double> onApply;

        StepSlider(int x, int y, int w, int h, double min, double max, double current, double step,
                Function<Double, Component> labelFn, Consumer<Double> onApply) {
            // The initial position is (current-min)/(max-min); for example, min 0, max 10 and
            // current 2.5 give 0.25. A range with max ≤ min starts at 0.
            super(x, y, w, h, Component.m_237119_(), max <= min ? 0 : (current - min) / (max - min));
            this.min = min;
            this.max = max;
            this.step = step <= 0 ? 1.0 : step;
            this.labelFn = labelFn;
            this.onApply = onApply;
            // Sets the label once so it is shown before the first drag.
            m_5695_();
        }

        @Override
        protected void m_5695_() {
            this.m_93666_(labelFn.apply(currentValue()));
        }

        @Override
        protected void m_5697_() {
            onApply.accept(currentValue());
        }

        private double currentValue() {
            // Example: min 0, max 10, step 0.5 and a fraction of 0.33 give raw 3.3, which snaps to
            // 3.5.
            double raw = min + (max - min) * this.f_93577_;
            // 按 步长 进行取整
            double snapped = Math.round(raw / step) * step;
            // The clamp covers snaps past the ends. With max 10 and step 4, the right end rounds
            // 2.5 steps to 3, giving 12, which is clamped to 10.
            return Mth.m_14008_(snapped, min, max);
        }
    }
}
