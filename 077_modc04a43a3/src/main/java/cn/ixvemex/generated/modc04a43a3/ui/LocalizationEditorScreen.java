/*
 * Edits, per language, the text for each distinct non-blank button name in ActionStore.BUTTONS,
 * six rows per page. Each field writes every edit straight into LocaleStore and sets dirty;
 * saveCurrent persists the edited language only when dirty. It runs before a language switch, on
 * Save, Finish and Escape, and when the screen is removed. init rebuilds all widgets from language
 * and page, and render draws its own panel, labels and hints before drawing the widgets itself.
 */
package cn.ixvemex.generated.modc04a43a3.ui;

import cn.ixvemex.generated.modc04a43a3.config.Settings;
import cn.ixvemex.generated.modc04a43a3.data.ActionButtonData;
import cn.ixvemex.generated.modc04a43a3.data.ActionStore;
import cn.ixvemex.generated.modc04a43a3.data.LocaleStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;

/**
 * Localization editor — edits the buttons' display names per language: one page of six
 * name/value rows at a time, a language selector that swaps the language being edited, and a
 * save button.
 */
public final class LocalizationEditorScreen extends class_437 {
    private static final int PANEL_W = 360;
    private static final int ROWS = 6;
    private static final int ROW_H = 24;
    private static final int LABEL_W = 140;

    private final class_437 back;
    /**
     * Null until the first init, which takes the game's current language; it is stored lowercased.
     */
    private String language;
    private int page = 0;
    /**
     * Set by any field edit and cleared once the language is saved. It covers one language at a
     * time, which is why the selector saves before switching.
     */
    private boolean dirty = false;

    public LocalizationEditorScreen(class_437 back) {
        super(class_2561.method_43471("menu.quickmenu_plus.locale.title"));
        this.back = back;
    }

    /**
     * Every key the editor shows: each distinct non-blank button name, in button order.
     */
    private List<String> keyList() {
        // The LinkedHashSet keeps first-occurrence order and drops repeats, so buttons that share
        // a name share one row.
        Set<String> names = new LinkedHashSet<>();
        for (ActionButtonData data : ActionStore.BUTTONS) {
            if (data.name != null && !data.name.isBlank()) {
                names.add(data.name);
            }
        }
        return new ArrayList<>(names);
    }

    private int maxPage() {
        return Math.max(0, (keyList().size() - 1) / ROWS);
    }

    private int panelX() {
        return this.field_22789 / 2 - PANEL_W / 2;
    }

    private int headerY() {
        // The header sits 134 pixels above mid-height but never higher than y=34: on a 240-high
        // screen, 120-134 is negative, so it goes to 34.
        return Math.max(34, this.field_22790 / 2 - 134);
    }

    private int rowsTopY() {
        return headerY() + 26;
    }

    private int bottomY() {
        // Six rows of 24 pixels plus 8 pixels of spacing put the bottom row 152 pixels below
        // rowsTopY.
        return rowsTopY() + ROWS * ROW_H + 8;
    }

    @Override
    protected void method_25426() {
        if (language == null) {
            language = LocaleStore.currentLanguage(this.field_22787);
        }
        language = language.toLowerCase(Locale.ROOT);

        List<String> options = LocaleStore.languageOptions(this.field_22787);
        // A language that LocaleStore does not offer is still added and the list is sorted, so the
        // selector can show the language being edited.
        if (!options.contains(language)) {
            options.add(language);
            options = new ArrayList<>(options);
            Collections.sort(options);
        }
        // Clamps the page in case the set of names has shrunk since the last init.
        page = Math.min(page, maxPage());

        int x = panelX();
        int y = headerY();

        // language selector — saves the entries being edited, then edits the chosen language
        this.method_37063(class_5676.<String>method_32606(code -> class_2561.method_43470(LocaleStore.languageLabel(this.field_22787, code)))
                .method_32620(options)
                .method_32619(language)
                .method_32617(x, y, PANEL_W - 124, 20,
                        class_2561.method_43471("menu.quickmenu_plus.locale.language"),
                        (button, value) -> {
                            // Saves before the language changes, because dirty and the pending
                            // edits belong to the old language.
                            saveCurrent();
                            language = value;
                            this.method_41843();
                        }));

        // pager
        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("menu.quickmenu_plus.picker.icon.prev"),
                button -> {
                    page = Math.max(0, page - 1);
                    this.method_41843();
                }).method_46434(x + PANEL_W - 120, y, 58, 20).method_46431());
        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("menu.quickmenu_plus.picker.icon.next"),
                button -> {
                    page = Math.min(maxPage(), page + 1);
                    this.method_41843();
                }).method_46434(x + PANEL_W - 58, y, 58, 20).method_46431());

        // one row per key: the key is the label, its text in the edited language is the field
        List<String> keys = keyList();
        // The field fills the panel to the right of the 140-pixel label column: 216 pixels wide,
        // starting 144 pixels in.
        int fieldX = x + LABEL_W + 4;
        int fieldW = PANEL_W - LABEL_W - 4;
        for (int i = page * ROWS; i < Math.min(keys.size(), (page + 1) * ROWS); i++) {
            String key = keys.get(i);
            int rowY = rowsTopY() + (i - page * ROWS) * ROW_H;

            class_342 field = new class_342(this.field_22793, fieldX, rowY, fieldW, 22, class_2561.method_43470(key));
            field.method_1880(128);
            // A key with no text in this language shows as an empty field.
            String current = LocaleStore.getText(language, key);
            field.method_1852(current == null ? "" : current);
            // Every keystroke goes to LocaleStore.setText; saveLanguage waits for saveCurrent.
            field.method_1863(value -> {
                LocaleStore.setText(language, key, value);
                dirty = true;
            });
            this.method_37063(field);
        }

        // save
        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("menu.quickmenu_plus.locale.save"),
                button -> {
                    saveCurrent();
                    // Confirms with a chat message naming the saved language code, and stays on
                    // the screen.
                    this.field_22787.field_1705.method_1758(class_2561.method_43469("menu.quickmenu_plus.locale.saved", language), false);
                }).method_46434(x, bottomY(), 110, 20).method_46431());
        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("menu.quickmenu_plus.editor.button.finish"),
                button -> {
                    saveCurrent();
                    this.field_22787.method_1507(back);
                }).method_46434(x + PANEL_W - 110, bottomY(), 110, 20).method_46431());
    }

    private void saveCurrent() {
        if (dirty) {
            LocaleStore.saveLanguage(language);
            dirty = false;
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);

        int x = panelX();
        // The panel spans from 26 pixels above the header row to 26 pixels below the Save row.
        context.method_25294(x - 6, headerY() - 26, x + PANEL_W + 6, bottomY() + 26, 0xC0101216);
        context.method_49601(x - 6, headerY() - 26, PANEL_W + 12, bottomY() + 52 - (headerY() - 26), 0x80FFFFFF);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, headerY() - 44, 0xFFFFFF);

        // Warns at the top when localization is off in Settings; editing still works.
        if (!Settings.get().localizationEnabled) {
            context.method_27534(this.field_22793,
                    class_2561.method_43471("menu.quickmenu_plus.locale.warn_off"), this.field_22789 / 2, 10, 0xFFFF8080);
        }

        context.method_27534(this.field_22793,
                class_2561.method_43469("menu.quickmenu_plus.locale.hint", language),
                this.field_22789 / 2, headerY() - 32, 0xFF9A9A9A);

        List<String> keys = keyList();
        if (keys.isEmpty()) {
            context.method_27534(this.field_22793,
                    class_2561.method_43471("menu.quickmenu_plus.locale.empty"),
                    this.field_22789 / 2, rowsTopY() + 40, 0xFF9A9A9A);
        }
        for (int i = page * ROWS; i < Math.min(keys.size(), (page + 1) * ROWS); i++) {
            String key = keys.get(i);
            // Labels wider than 132 pixels are cut to 128 pixels plus "..", so they stay inside
            // the 140-pixel label column.
            String shown = this.field_22793.method_1727(key) > LABEL_W - 8 ? this.field_22793.method_27523(key, LABEL_W - 12) + ".." : key;
            int rowY = rowsTopY() + (i - page * ROWS) * ROW_H;
            context.method_25303(this.field_22793, shown, x + 2, rowY + 5, 0xFFDDDDDD);
        }

        // Draws the widgets directly, as base render would draw the background again over the
        // panel and its text.
        for (class_364 element : this.method_25396()) {
            if (element instanceof class_4068 drawable) {
                drawable.method_25394(context, mouseX, mouseY, delta);
            }
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int before = page;
        // Scrolling up (a positive amount) goes back a page and scrolling down goes forward; each
        // event moves one page at most.
        page -= (int) Math.signum(verticalAmount);
        // Clamped to 0 through maxPage, and the screen rebuilds only when the page actually
        // changed; the scroll is consumed either way.
        page = Math.max(0, Math.min(page, maxPage()));
        if (page != before) {
            this.method_41843();
        }
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape saves first and then opens back directly, in place of the default close.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            saveCurrent();
            this.field_22787.method_1507(back);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25432() {
        // Also saves when the screen is removed in other ways; a repeat call after an earlier save
        // does nothing, since dirty is already false.
        saveCurrent();
        super.method_25432();
    }
}
