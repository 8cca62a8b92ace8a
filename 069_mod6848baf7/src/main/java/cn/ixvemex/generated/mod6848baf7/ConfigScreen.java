/*
 * Settings screen that edits the shared OhdConfig instance and previews the result on a strip of
 * nine cells with an extra slot holding an item. Initialisation rescans custom styles, then stacks
 * cycling buttons, a scale slider and action buttons down the left edge, each writing its field
 * and saving at once. Rendering recomputes the preview's anchor every frame from the screen size
 * plus the stored offsets, and the mouse handlers read that anchor to drag the preview or scroll
 * its scale. Offsets are saved when a drag ends, and the config is saved again on close before the
 * parent screen returns.
 */
package cn.ixvemex.generated.mod6848baf7;

import java.awt.Desktop;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;

public class ConfigScreen extends class_437 {
    /**
     * Screen switched back to when this one closes.
     */
    private final class_437 parent;
    /**
     * The shared config instance; every control writes into it directly, so changes take effect
     * before they are saved.
     */
    private final OhdConfig cfg;
    /**
     * Item drawn in the preview slot; its value is set again on each init.
     */
    private final class_1799 previewStack;
    /**
     * True from a left press over the preview until any button is released.
     */
    private boolean dragging;
    /**
     * Sub-pixel drag movement not yet applied to the integer offsets; reset to zero when a drag
     * starts.
     */
    private double dragAccX;
    private double dragAccY;
    /**
     * Kept so scrolling over the preview can move the slider; null until the first init.
     */
    private ScaleSlider scaleSlider;
    /**
     * Preview anchor in screen pixels, recomputed every frame by the render method and read by the
     * hit test; 0 before the first frame.
     */
    private int previewCx;
    private int previewCy;
    /**
     * Folder path drawn above the hints when the folder could not be opened; empty means nothing
     * is drawn.
     */
    private String folderHint;

    public ConfigScreen(class_437 parent) {
        super(class_2561.method_43471("mod_6848baf7.screen.title"));
        this.cfg = OhdConfig.CONFIG;
        this.previewStack = new class_1799(class_1802.field_8802);
        this.dragging = false;
        this.dragAccX = 0.0;
        this.dragAccY = 0.0;
        this.previewCx = 0;
        this.previewCy = 0;
        this.folderHint = "";
        this.parent = parent;
    }

    protected void method_25426() {
        // Rescan before the custom-name list is built so folders added since the last visit show
        // up; rescan only adds entries.
        CustomStyles.rescan();
        // Sets the preview stack's value to 40% of what method_7936 returns, rounded, e.g. 250
        // gives 100; it assigns rather than adds, so repeated inits give the same result.
        this.previewStack.method_7974((int) Math.round(this.previewStack.method_7936() * 0.4));
        int x = 14;
        int y = 32;
        int w = 170;
        int h = 20;
        // Each control sits 24 pixels below the previous one: 20 pixels of height plus a 4-pixel
        // gap.
        int dy = 24;
        
        // Offers every DurabilityStyle constant; a choice stores the constant's name as a string
        // and saves immediately.
        this.method_37063(class_5676.method_32606((DurabilityStyle st) -> class_2561.method_43471("mod_6848baf7.style." + st.name())).method_32620(Arrays.stream(DurabilityStyle.values()).toList()).method_32619(this.cfg.styleEnum()).method_32617(x, y, w, h, class_2561.method_43471("mod_6848baf7.config.style"), (button, value) -> {
            this.cfg.style = value.name();
            this.cfg.save();
        }));
        y += dy;
        List<String> customNames = CustomStyles.names();
        // A cycling button needs at least one value, so an empty list becomes a single empty
        // string, labelled with the none key.
        if (customNames.isEmpty()) 
        	customNames = List.of("");
        // If the saved custom name is not loaded, the button starts on the first name, but the
        // config keeps the old name until the user clicks.
        this.method_37063(class_5676.method_32606((String s) -> s.isEmpty() ? class_2561.method_43471("mod_6848baf7.config.custom.none") : class_2561.method_43470(s)).method_32620(customNames).method_32619(customNames.contains(this.cfg.customStyle) ? this.cfg.customStyle : customNames.get(0)).method_32617(x, y, w, h, class_2561.method_43471("mod_6848baf7.config.custom"), (button, value) -> {
            this.cfg.customStyle = value;
            this.cfg.save();
        }));
        y += dy;
        this.scaleSlider = new ScaleSlider(x, y, w);
        this.method_37063(this.scaleSlider);
        y += dy;
        // Text mode is stored as one of these three strings, and the label key is built from the
        // string itself.
        this.method_37063(class_5676.method_32606((String t) -> class_2561.method_43471("mod_6848baf7.textmode." + t)).method_32620(List.of("OFF", "NUMBERS", "PERCENT")).method_32619(this.cfg.textMode).method_32617(x, y, w, h, class_2561.method_43471("mod_6848baf7.config.textmode"), (button, value) -> {
            this.cfg.textMode = value;
            this.cfg.save();
        }));
        y += dy;
        this.method_37063(class_5676.method_32606((Boolean on) -> on ? class_2561.method_43471("mod_6848baf7.color.gradient") : class_2561.method_43471("mod_6848baf7.color.solid")).method_32620(List.of(true, false)).method_32619(this.cfg.gradient).method_32617(x, y, w, h, class_2561.method_43471("mod_6848baf7.config.color"), (button, value) -> {
            this.cfg.gradient = value;
            this.cfg.save();
        }));
        y += dy;
        this.method_37063(class_5676.method_32606((Boolean on) -> boolText(on)).method_32620(List.of(true, false)).method_32619(this.cfg.showTrack).method_32617(x, y, w, h, class_2561.method_43471("mod_6848baf7.config.track"), (button, value) -> {
            this.cfg.showTrack = value;
            this.cfg.save();
        }));
        y += dy;
        this.method_37063(class_5676.method_32606((Boolean on) -> boolText(on)).method_32620(List.of(true, false)).method_32619(this.cfg.onlyWhenDamaged).method_32617(x, y, w, h, class_2561.method_43471("mod_6848baf7.config.damaged_only"), (button, value) -> {
            this.cfg.onlyWhenDamaged = value;
            this.cfg.save();
        }));
        y += dy;
        this.method_37063(class_5676.method_32606((Boolean on) -> boolText(on)).method_32620(List.of(true, false)).method_32619(this.cfg.hideInGui).method_32617(x, y, w, h, class_2561.method_43471("mod_6848baf7.config.hide_gui"), (button, value) -> {
            this.cfg.hideInGui = value;
            this.cfg.save();
        }));
        y += dy;
        this.method_37063(class_5676.method_32606((Integer n) -> class_2561.method_43470(String.valueOf(n))).method_32620(List.of(2, 3, 4, 5, 6, 8)).method_32619(this.cfg.segments).method_32617(x, y, w, h, class_2561.method_43471("mod_6848baf7.config.segments"), (button, value) -> {
            this.cfg.segments = value;
            this.cfg.save();
        }));
        // An extra 4 pixels separate the option list from the action buttons.
        y += dy + 4;
        // Resets only the drag offsets; scale and all other options are kept.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("mod_6848baf7.config.reset"), (btn) -> {
            this.cfg.offsetX = 0;
            this.cfg.offsetY = 0;
            this.cfg.save();
        }).method_46434(x, y, 82, 20).method_46431());
        // Two 82-pixel buttons with a 6-pixel gap span the same 170-pixel width as the controls
        // above.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("mod_6848baf7.config.openfolder"), (btn) -> {
            this.openStylesFolder();
        }).method_46434(x + 88, y, 82, 20).method_46431());
        y += 24;
        // Goes through the close method so the config is saved and the parent screen comes back.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("mod_6848baf7.config.done"), (btn) -> {
            this.method_25419();
        }).method_46434(x, y, w, 20).method_46431());
    }

    private static class_2561 boolText(boolean on) {
        return class_2561.method_43471(on ? "mod_6848baf7.yes" : "mod_6848baf7.no");
    }

    /**
     * Draws in layers: background, then the preview strip and item, then the widgets via super,
     * then the text lines on top so the hints are not covered.
     */
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        this.method_25420(ctx, mouseX, mouseY, delta);
        int w = this.field_22789;
        int h = this.field_22790;
        int cx = w / 2;
        // A 182-pixel-wide, 20-pixel-tall strip centred horizontally just above the bottom edge.
        ctx.method_25294(cx - 91, h - 22, cx + 91, h - 2, -1340203490);

        // Eight 1-pixel dividers at 20-pixel steps split the strip into nine cells.
        for (int i = 1; i < 9; ++i) {
            ctx.method_25294(cx - 91 + i * 20, h - 22, cx - 91 + i * 20 + 1, h - 2, 1610612736);
        }

        // A separate slot left of the strip, 29 pixels wide and reaching one pixel higher.
        ctx.method_25294(cx - 91 - 29, h - 23, cx - 91, h - 2, -1340203490);
        ctx.method_51427(this.previewStack, cx - 91 - 29 + 3, h - 22 + 3);
        // Anchor is the centre of the 16-pixel item (slot edge + 3 + 8) moved by the saved
        // offsets; at a 400-pixel width cx is 200, so the anchor x is 91 + offsetX.
        this.previewCx = cx - 91 - 29 + 3 + 8 + this.cfg.offsetX;
        this.previewCy = h - 22 + 3 + 8 + this.cfg.offsetY;
        // Drawn after the anchor update, so offsets changed by a drag show on the next frame.
        DurabilityRenderer.draw(ctx, this.field_22793, this.previewStack, this.previewCx, this.previewCy, this.cfg, false);
        super.method_25394(ctx, mouseX, mouseY, delta);
        ctx.method_27534(this.field_22793, this.field_22785, cx, 12, 16777215);
        // Hint lines stack upward in 10-pixel steps: offset at 36 above the bottom, then drag
        // hint, folder path and missing-style warning.
        ctx.method_27534(this.field_22793, class_2561.method_43471("mod_6848baf7.hint.drag"), cx, h - 46, 10526880);
        ctx.method_27534(this.field_22793, class_2561.method_43469("mod_6848baf7.hint.offset", new Object[]{this.cfg.offsetX, this.cfg.offsetY}), cx, h - 36, 8438015);
        if (!this.folderHint.isEmpty()) 
        	ctx.method_27534(this.field_22793, class_2561.method_43470(this.folderHint), cx, h - 56, 16769146);
        
        // Warns when CUSTOM is chosen but the named style is not loaded, which includes the empty
        // name used when no styles exist.
        if (this.cfg.styleEnum() == DurabilityStyle.CUSTOM && CustomStyles.get(this.cfg.customStyle) == null) 
        	ctx.method_27534(this.field_22793, class_2561.method_43471("mod_6848baf7.hint.nocustom"), cx, h - 66, 16748688);
    }

    /**
     * Square hit test around the anchor whose half-size grows with scale as 22 × scale + 8: 30
     * pixels at scale 1, 19 at 0.5 and 74 at 3.
     */
    private boolean overDisplay(double mx, double my) {
        double reach = 22.0 * this.cfg.scale + 8.0;
        return Math.abs(mx - (double) this.previewCx) <= reach && Math.abs(my - (double) this.previewCy) <= reach;
    }

    /**
     * Only a left press over the preview starts a drag; returning true keeps that press away from
     * the widgets underneath.
     */
    public boolean method_25402(double mx, double my, int button) {
        if (button == 0 && this.overDisplay(mx, my)) {
            this.dragging = true;
            this.dragAccX = 0.0;
            this.dragAccY = 0.0;
            return true;
        } else {
            return super.method_25402(mx, my, button);
        }
    }

    /**
     * Any button release ends a drag, and the offsets are saved once here rather than on every
     * move.
     */
    public boolean method_25406(double mx, double my, int button) {
        if (this.dragging) {
            this.dragging = false;
            this.cfg.save();
            return true;
        } else {
            return super.method_25406(mx, my, button);
        }
    }

    /**
     * Deltas are summed and only whole pixels are applied, with the fraction carried over: three
     * moves of 0.4 reach 1.2, apply 1 and keep 0.2; the int cast truncates toward zero, so -1.7
     * applies -1 and keeps -0.7.
     */
    public boolean method_25403(double mx, double my, int button, double dx, double dy) {
        if (this.dragging) {
            this.dragAccX += dx;
            this.dragAccY += dy;
            int moveX = (int) this.dragAccX;
            int moveY = (int) this.dragAccY;
            if (moveX != 0 || moveY != 0) {
                this.dragAccX -= moveX;
                this.dragAccY -= moveY;
                // The horizontal offset is clamped by screen width, the vertical one by screen
                // height.
                this.cfg.offsetX = clampOffset(this.cfg.offsetX + moveX, this.field_22789);
                this.cfg.offsetY = clampOffset(this.cfg.offsetY + moveY, this.field_22790);
            }
            return true;
        } else {
            return super.method_25403(mx, my, button, dx, dy);
        }
    }

    /**
     * Keeps an offset within half the screen size plus 20 in either direction, e.g. ±220 for a
     * 400-pixel width.
     */
    private static int clampOffset(int v, int screen) {
        int limit = screen / 2 + 20;
        return Math.max(-limit, Math.min(limit, v));
    }

    /**
     * Scrolling over the preview changes scale by 0.15 per unit of vertical scroll, clamped to
     * 0.5–3.0 (1.0 plus one notch gives 1.15); unlike the slider, the result is not snapped to
     * 0.05 steps, and the slider is then moved to match.
     */
    public boolean method_25401(double mx, double my, double horizontal, double vertical) {
        if (this.overDisplay(mx, my)) {
            this.cfg.scale = Math.max(0.5, Math.min(3.0, this.cfg.scale + vertical * 0.15));
            this.cfg.save();
            if (this.scaleSlider != null) 
            	this.scaleSlider.syncValue();
            
            return true;
        } else {
            return super.method_25401(mx, my, horizontal, vertical);
        }
    }

    /**
     * Saves, then switches to the parent screen through the client field; if that field is null,
     * no switch happens.
     */
    public void method_25419() {
        this.cfg.save();
        if (this.field_22787 != null) 
        	this.field_22787.method_1507(this.parent);
    }

    /**
     * Creates the styles folder, ignoring failures, then asks the desktop to open it; an error or
     * missing support leaves it unopened.
     */
    private void openStylesFolder() {
        Path dir = CustomStyles.stylesDir();

        try {
			Files.createDirectories(dir);
		} catch (Exception ignored) {
		}

        boolean opened = false;

        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                Desktop.getDesktop().open(dir.toFile());
                opened = true;
            }
        } catch (Throwable ignored) {
        }

        // Fall back to copying the path to the clipboard and showing it on screen.
        if (!opened && this.field_22787 != null) {
			// The hint is set whether or not the clipboard call succeeds, so this branch always
			// shows the path.
			try {
				this.field_22787.field_1774.method_1455(dir.toString());
				this.folderHint = dir.toString();
			} catch (Throwable ignored) {
				this.folderHint = dir.toString();
			}
		}

    }

    /**
     * Slider whose 0–1 position maps linearly onto scale 0.5–3.0 as scale = 0.5 + 2.5 × position;
     * scale 1.0 sits at position 0.2.
     */
    private class ScaleSlider extends class_357 {
        ScaleSlider(int x, int y, int w) {
            super(x, y, w, 20, class_2561.method_43471("mod_6848baf7.config.scale"), (ConfigScreen.this.cfg.scale - 0.5) / 2.5);
            // Sets the label at once so the percentage shows before the first drag.
            this.method_25346();
        }

        protected void method_25346() {
            // The label shows scale as a rounded percent, e.g. 1.35 becomes 135%.
            int percent = (int) Math.round(ConfigScreen.this.cfg.scale * 100.0);
            this.method_25355(class_2561.method_43471("mod_6848baf7.config.scale").method_10852(class_2561.method_43470(": " + percent + "%")));
        }

        protected void method_25344() {
            // Snaps to the nearest 0.05: position 0.33 gives 1.325, times 20 is 26.5, which rounds
            // to 27, so scale becomes 1.35; the config is saved on every change.
            ConfigScreen.this.cfg.scale = (double) Math.round((0.5 + this.field_22753 * 2.5) * 20.0) / 20.0;
            ConfigScreen.this.cfg.save();
            this.method_25346();
        }

        /**
         * Moves the slider to the current scale without calling the apply method, so no extra save
         * happens.
         */
        void syncValue() {
            this.field_22753 = (ConfigScreen.this.cfg.scale - 0.5) / 2.5;
            this.method_25346();
        }
    }
}
