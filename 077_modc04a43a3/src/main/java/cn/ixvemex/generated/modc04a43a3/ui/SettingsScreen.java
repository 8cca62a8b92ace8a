/*
 * Builds the settings page as a single 300 px column of controls 24 px apart, starting at max(40,
 * height/2 - 108): six on/off or mode toggles, three integer sliders and a bottom row of buttons.
 * Each control writes its value into the shared Settings object and saves it at once. Only the
 * localization toggle rebuilds the page, because it decides whether the edit-localization button
 * exists. Finish saves once more and returns to the screen given to the constructor.
 */
package cn.ixvemex.generated.modc04a43a3.ui;

import cn.ixvemex.generated.modc04a43a3.config.Settings;
import cn.ixvemex.generated.modc04a43a3.data.LocaleStore;

import java.util.function.IntConsumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;
import net.minecraft.class_7919;

public final class SettingsScreen extends class_437 {
    /**
     * Screen to reopen when Finish is pressed; MainMenuScreen passes itself.
     */
    private final class_437 back;

    public SettingsScreen(class_437 back) {
        super(class_2561.method_43471("text.config.quickmenu_plus.title"));
        this.back = back;
    }

    @Override
    protected void method_25426() {
        Settings s = Settings.get();
        int x = this.field_22789 / 2 - 150;
        // On short screens the first row is kept 40 px from the top, leaving room for the title
        // drawn in render.
        int y = Math.max(40, this.field_22790 / 2 - 108);
        int w = 300;
        int gap = 24;

        class_5676<Boolean> localization = class_5676.method_32614()
                .method_32619(s.localizationEnabled)
                .method_32617(x, y, w, 20,
                        class_2561.method_43471("text.config.quickmenu_plus.option.localization"),
                        (btn, on) -> {
                            Settings.get().localizationEnabled = on;
                            Settings.save();
                            // Rebuild so the bottom row shows or hides edit-localization and moves
                            // the reload button.
                            method_41843();
                        });
        localization.method_47400(class_7919.method_47407(class_2561.method_43471("text.config.quickmenu_plus.option.localization.tooltip")));
        this.method_37063(localization);
        y += gap;

        this.method_37063(class_5676.method_32614()
                .method_32619(s.closeOnAction)
                .method_32617(x, y, w, 20,
                        class_2561.method_43471("text.config.quickmenu_plus.option.close_on_action"),
                        (btn, on) -> {
                            Settings.get().closeOnAction = on;
                            Settings.save();
                        }));
        y += gap;

        this.method_37063(class_5676.method_32614()
                .method_32619(s.closeOnKeyReleased)
                .method_32617(x, y, w, 20,
                        class_2561.method_43471("text.config.quickmenu_plus.option.close_on_key_released"),
                        (btn, on) -> {
                            Settings.get().closeOnKeyReleased = on;
                            Settings.save();
                        }));
        y += gap;

        // “显示编辑图标”：on = 显示 = !hideEditIcon
        this.method_37063(class_5676.method_32614()
                .method_32619(!s.hideEditIcon)
                .method_32617(x, y, w, 20,
                        class_2561.method_43471("text.config.quickmenu_plus.option.show_edit_icon"),
                        (btn, on) -> {
                            // The setting is stored inverted: the toggle shows "on" when
                            // hideEditIcon is false.
                            Settings.get().hideEditIcon = !on;
                            Settings.save();
                        }));
        y += gap;

        this.method_37063(class_5676.method_32614()
                .method_32619(s.showActionsInTooltip)
                .method_32617(x, y, w, 20,
                        class_2561.method_43471("text.config.quickmenu_plus.option.show_actions_in_tooltip"),
                        (btn, on) -> {
                            Settings.get().showActionsInTooltip = on;
                            Settings.save();
                        }));
        y += gap;

        this.method_37063(class_5676.<Settings.DisplayRunText>method_32606(mode -> class_2561
                .method_43471(mode.translateKey))
                .method_32624(Settings.DisplayRunText.values())
                .method_32619(s.displayRunText)
                .method_32617(x, y, w, 20,
                        class_2561.method_43471("text.config.quickmenu_plus.option.display_run_text"),
                        (btn, mode) -> {
                            Settings.get().displayRunText = mode;
                            Settings.save();
                        }));
        y += gap;

        this.method_37063(intSlider(x, y, w,
                class_2561.method_43471("text.config.quickmenu_plus.option.buttons_per_row"),
                s.buttonsPerRow, 1, 12, v -> Settings.get().buttonsPerRow = v));
        y += gap;

        this.method_37063(intSlider(x, y, w,
                class_2561.method_43471("text.config.quickmenu_plus.option.menu_width"),
                s.menuWidth, 160, 640, v -> Settings.get().menuWidth = v));
        y += gap;

        this.method_37063(intSlider(x, y, w,
                class_2561.method_43471("text.config.quickmenu_plus.option.menu_height"),
                s.menuHeight, 120, 480, v -> Settings.get().menuHeight = v));
        // An extra 4 px separates the button row from the sliders.
        y += gap + 4;

        // 本地化开启时显示“编辑本地化”，否则隐藏；重载语言始终显示
        if (s.localizationEnabled) {
            class_4185 editLoc = class_4185.method_46430(
                    class_2561.method_43471("text.config.quickmenu_plus.option.edit_localization"),
                    b -> field_22787.method_1507(new LocalizationEditorScreen(this)))
                    .method_46434(x, y, 98, 20).method_46431();
            editLoc.method_47400(class_7919.method_47407(class_2561.method_43471("text.config.quickmenu_plus.option.edit_localization.tooltip")));
            this.method_37063(editLoc);
        }
        // Without localization the reload button takes the first slot at x; otherwise x+101. Three
        // 98 px buttons with 3 px gaps fill the 300 px column exactly.
        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("text.config.quickmenu_plus.option.reload_lang"),
                b -> {
                    LocaleStore.reload();
                    // Confirms the reload with a message on the in-game HUD.
                    field_22787.field_1705.method_1758(class_2561.method_43471("text.config.quickmenu_plus.option.reload_lang.done"), false);
                })
                .method_46434(s.localizationEnabled ? x + 101 : x, y, 98, 20).method_46431());
        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("menu.quickmenu_plus.editor.button.finish"),
                b -> {
                    // Saves again before leaving, even though each control has already saved its
                    // own change.
                    Settings.save();
                    field_22787.method_1507(back);
                })
                .method_46434(x + 202, y, 98, 20).method_46431());
    }

    /**
     * Wraps the 0..1 slider value into an integer range. The start position is (value - min) /
     * (max - min), clamped, so a stored value outside the range is pinned to an end: buttonsPerRow
     * 4 over 1..12 gives 3/11 ≈ 0.273.
     */
    private class_357 intSlider(int x, int y, int w, class_2561 label, int value, int min, int max, IntConsumer setter) {
        return new class_357(x, y, w, 20, label.method_27661(),
                Math.max(0.0, Math.min(1.0, (double) (value - min) / (max - min)))) {
            {
                // Runs the label update once at creation, so the number shows before the slider is
                // first moved.
                method_25346();
            }

            private int current() {
                // Maps back by rounding: 1 + 0.273*11 ≈ 4.0 gives 4, so the value round-trips
                // without drift.
                return (int) Math.round(min + this.field_22753 * (max - min));
            }

            @Override
            protected void method_25346() {
                // Copies the label each time, so the ": n" suffix is not appended twice.
                this.method_25355(label.method_27661().method_10852(class_2561.method_43470(": " + current())));
            }

            @Override
            protected void method_25344() {
                // Stores and saves on every value change while dragging, not only when the mouse
                // is released.
                setter.accept(current());
                Settings.save();
            }
        };
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        // Title placed 22 px above where the rows start, but at least 12 px from the top; on a 240
        // px screen it is at 12 and the rows at 40.
        int y = Math.max(12, this.field_22790 / 2 - 130);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, y, 0xFFFFFF);
    }
}
