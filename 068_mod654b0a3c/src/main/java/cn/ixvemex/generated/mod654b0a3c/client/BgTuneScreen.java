/*
 * Edits one background setting of a BgSettings draft for a fixed mode: 3 shows image pick and
 * clear buttons, 2 a hex colour field with colour swatches, and any other mode a speed field with
 * percentage presets. init builds the widgets for the mode plus save and back buttons. Every
 * widget writes straight into draft, and render redraws the preview from draft each frame, so
 * edits show at once. Save persists draft, then hands a copy to onApplied. All widgets sit on a
 * 300-pixel-wide panel centred horizontally, at fixed vertical offsets.
 */
package cn.ixvemex.generated.mod654b0a3c.client;

import cn.ixvemex.generated.mod654b0a3c.BgSettings;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/**
 * 背景调节页：按 mode 编辑图片（3）/ 色块（2）/ 速度（1），并在预览框中实时绘制 draft。
 * 保存时写回 draft 并把副本交给 onApplied。
 */
public class BgTuneScreen extends BgScreen {

    /**
     * Set once in the constructor; it picks both the widgets that init builds and what render
     * draws.
     */
    private final int mode;
    /**
     * The caller's own object, not a copy: the constructor and every widget mutate it directly, so
     * the caller sees changes even before saving.
     */
    private final BgSettings draft;
    /**
     * Receives the result of draft.copy() after each save.
     */
    private final Consumer<BgSettings> onApplied;

    /**
     * Panel width in pixels; left() centres it, and every x position is an offset from its left
     * edge.
     */
    private static final int PANEL = 300;

    // 纵向版式（相对面板左上角的固定像素）
    private static final int Y_TITLE = 4;   // 标题
    private static final int Y_BOX   = 20;  // preview 框
    private static final int BOX_H   = 60;
    private static final int BOX_X   = 40;
    private static final int BOX_W   = 220;
    private static final int Y_LABEL = 84;  // "预览"标签
    private static final int Y_CTRL  = 104; // 调节区（输入框）
    private static final int Y_Q1    = 132; // 预设第 1 行 / 图片按钮
    private static final int Y_Q2    = 152; // 预设第 2 行 / 图片提示
    private static final int Y_BTN   = 176; // 保存·返回
    private static final int Y_NOTE  = 202; // 说明

    /**
     * Only initValuePage creates this, so it stays null on the image page; the code that writes to
     * it checks for null first.
     */
    private EditBox input;

    /** 速度预设（百分比）。 */
    private static final int[] SPEED_PRESETS = {100, 75, 50, 25, 10};

    /** 色块预设（RGB）。 */
    private static final int[] COLOR_PRESETS = {
            0xFF55FF, 0xFF5555, 0xFFAA00, 0xFFFF55, 0x55FF55,
           0x55FFFF, 0x5555FF, 0xFFFFFF,0x1F2A44
    };

    /**
     * Writes mode and presetOn into draft itself before any widget exists, so the first preview
     * already uses this page's mode.
     */
    public BgTuneScreen(int mode, BgSettings draft, Consumer<BgSettings> onApplied) {
        super(Component.empty());
        this.mode = mode;
        this.draft = draft;
        this.draft.mode = mode;
        this.draft.presetOn = true;
        this.onApplied = onApplied;
    }

    @Override
    protected BgSettings bgFor() { return draft; }  // 预览使用正在编辑的 draft

    /**
     * Panel's left edge, recomputed from width on each call so it follows resizes; for a
     * 400-pixel-wide screen, (400 - 300) / 2 = 50.
     */
    private int left() { return (width - PANEL) / 2; }

    @Override
    protected void init() {
        super.init();
        int l = left();

        if (mode == 3) {
            initImagePage(l);
        } else {
            initValuePage(l);
        }

        // 保存·返回
        Button saveBtn = Button.builder(Component.translatable("gui.chainminer.bg_save"), b -> {
            // Saving first and copying second means the callback gets the same values that were
            // just persisted.
            draft.save();
            onApplied.accept(draft.copy());
            Minecraft mc = this.minecraft;
            // With no player, such as outside a world, the confirmation is skipped; true sends it
            // to the action bar instead of chat.
            if (mc != null && mc.player != null) {
                mc.player.displayClientMessage(
                        Component.translatable("gui.chainminer.bg_saved").withStyle(ChatFormatting.GREEN), true);
            }
        }).bounds(l + (PANEL / 2 - 100), Y_BTN, 96, 18).build();
        saveBtn.setTooltip(Tooltip.create(Component.translatable("gui.chainminer.bg_save.tooltip")));
        addRenderableWidget(saveBtn);

        // Save spans l+50 to l+146 and back spans l+154 to l+250, leaving an 8-pixel gap centred
        // on the panel middle at l+150.
        Button backBtn = Button.builder(Component.translatable("gui.chainminer.bg_back"), b -> onClose())
                .bounds(l + (PANEL / 2 + 4), Y_BTN, 96, 18).build();
        addRenderableWidget(backBtn);
    }

    private void initValuePage(int l) {
        // The field starts 4 pixels right of the panel centre; render right-aligns the value label
        // so it ends exactly at the centre.
        input = new EditBox(font, l + 154, Y_CTRL, 64, 18, Component.translatable(titleKey()));
        input.setTooltip(Tooltip.create(Component.translatable("gui.chainminer.bg_tune.input.tooltip")));
        if (mode == 2) {
            // 颜色输入：6 位十六进制 RRGGBB
            input.setValue(String.format("%06X", draft.color & 0xFFFFFF));
            input.setHint(Component.literal("RRGGBB"));
            input.setMaxLength(6);
            // The filter rejects any edit that holds a non-hex character, and the max length caps
            // it at six, so the text is always a partial or full RRGGBB.
            input.setFilter(s -> s.chars().allMatch(c -> "0123456789abcdefABCDEF".indexOf(c) >= 0));
            input.setResponder(s -> {
                // Only a complete six-digit value is applied; while typing, e.g. "FF00",
                // draft.color keeps its previous value.
                if (s.length() == 6) {
                    try { draft.color = Integer.parseInt(s, 16) & 0xFFFFFF; } catch (NumberFormatException ignored) {}
                }
            });
            // 颜色预设按钮
            for (int i = 0; i < COLOR_PRESETS.length; i++) {
                final int c = COLOR_PRESETS[i];
                // Each swatch captures its own colour and also rewrites the field so the text
                // matches; swatches sit 24 pixels apart from l+45, so the ninth spans l+237 to
                // l+255.
                Button b = Button.builder(Component.empty(), btn -> {
                    draft.color = c;
                    if (input != null) input.setValue(String.format("%06X", c));
                }).bounds(l + 45 + i * 24, Y_Q1, 18, 14).build();
                b.setTooltip(Tooltip.create(Component.literal(String.format("#%06X", c))));
                addRenderableWidget(b);
            }
        } else {
            input.setValue(Integer.toString(draft.speed));
            input.setMaxLength(3);
            // Digits only, at most three, so 0 to 999 can be typed; the responder then clamps,
            // e.g. 250 becomes 100 and 0 becomes 1.
            input.setFilter(s -> s.chars().allMatch(Character::isDigit));
            input.setResponder(s -> {
                // An empty field throws NumberFormatException, which is ignored, so draft.speed
                // keeps its last valid value.
                try { draft.speed = Math.max(1, Math.min(100, Integer.parseInt(s))); }
                catch (NumberFormatException ignored) {}
            });
            // 速度预设按钮
            for (int i = 0; i < SPEED_PRESETS.length; i++) {
                final int v = SPEED_PRESETS[i];
                // Five buttons 38 pixels apart from l+58; the last spans l+210 to l+242.
                addRenderableWidget(presetButton(l + 58 + i * 38, Y_Q1, 32, Integer.toString(v), () -> draft.speed = v));
            }
        }
        addRenderableWidget(input);
    }

    private void initImagePage(int l) {
        // 选图：仅在 ensure 成功后写入 draft.image
        Button pick = Button.builder(Component.translatable("gui.chainminer.bg_image_pick"), b -> {
            Minecraft mc = minecraft;
            if (mc == null) return;
            BgImage.choose(mc, src -> {
                // The chosen path reaches draft.image only when ensure accepts it; otherwise draft
                // keeps its old image and the player gets the bad-image message.
                if (BgImage.ensure(src)) {
                    draft.image = src;
                    tellPicked(mc, src);
                } else {
                    BgImage.tellBadImage(mc, src);
                }
            });
        }).bounds(l + (PANEL / 2 - 60), Y_Q1, 120, 18).build();
        pick.setTooltip(Tooltip.create(Component.translatable("gui.chainminer.bg_image_pick.tooltip")));
        addRenderableWidget(pick);
        // 清除图片
        Button clear = Button.builder(Component.translatable("gui.chainminer.bg_image_clear"),
                b -> { draft.image = ""; })
                .bounds(l + (PANEL / 2 + 70), Y_Q1, 60, 18).build();
        clear.setTooltip(Tooltip.create(Component.translatable("gui.chainminer.bg_image_clear.tooltip")));
        addRenderableWidget(clear);
    }

    private void tellPicked(Minecraft mc, String picked) {
        BgImage.tellPicked(mc, picked);
    }

    /**
     * Runs apply before writing label into the field, so the field shows the preset value; label
     * is also the argument of the tooltip text.
     */
    private Button presetButton(int x, int y, int w, String label, Runnable apply) {
        Button b = Button.builder(Component.literal(label), btn -> {
            apply.run();
            if (input != null) input.setValue(label);
        }).bounds(x, y, w, 14).build();
        b.setTooltip(Tooltip.create(Component.translatable("gui.chainminer.bg_tune.preset.tooltip", label)));
        return b;
    }

    /**
     * Any mode other than 1 or 2 falls back to the image title.
     */
    private String titleKey() {
        return switch (mode) {
            case 1 -> "gui.chainminer.bg_tune_speed_title";
            case 2 -> "gui.chainminer.bg_tune_color_title";
            default -> "gui.chainminer.bg_tune_image_title";
        };
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        // Paints the preview box an opaque dark colour, so the preview drawn later in render sits
        // on a fixed backdrop.
        int l = left();
        // preview 框底色
        g.fill(l + BOX_X, Y_BOX, l + BOX_X + BOX_W, Y_BOX + BOX_H, 0xFF101010);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int l = left();

        // 标题
        g.drawCenteredString(font, Component.translatable(titleKey()), l + PANEL / 2, Y_TITLE, 0xFFFFFF);

        // preview 裁剪到框内
        g.enableScissor(l + BOX_X, Y_BOX, l + BOX_X + BOX_W, Y_BOX + BOX_H);
        // The scissor is active here, so nothing drawn can spill past the box; on the image page
        // drawPreviewScene runs first and BgRender.draw paints over it.
        if (mode == 3) {
            BgRender.drawPreviewScene(g, l + BOX_X, Y_BOX, BOX_W, BOX_H);
        }
        BgRender.draw(g, l + BOX_X, Y_BOX, BOX_W, BOX_H, draft);
        // The scissor is switched off before the outline, which lies on the box edge.
        g.disableScissor();
        // preview 边框
        g.renderOutline(l + BOX_X, Y_BOX, BOX_W, BOX_H, 0xFF808080);
        g.drawCenteredString(font, Component.translatable("gui.chainminer.bg_preview"), l + PANEL / 2, Y_LABEL, 0xAAAAAA);

        // 调节区标签（图片页显示当前图片名）
        if (mode == 3) {
            // Drawn at Y_Q1 - 22 = 110, between the preview label and the pick button; an empty
            // short name shows the grey "none" text instead.
            String name = BgImage.shortName(draft.image);
            Component current = name.isEmpty()
                    ? Component.translatable("gui.chainminer.bg_image_none").withStyle(ChatFormatting.GRAY)
                    : Component.literal(name);
            g.drawCenteredString(font,
                    Component.translatable("gui.chainminer.bg_image_current", current),
                    l + PANEL / 2, Y_Q1 - 22, 0xE0E0E0);
            g.drawCenteredString(font, Component.translatable("gui.chainminer.bg_image_hint"), l + PANEL / 2, Y_Q2, 0xAAAAAA);
        } else {
            Component label = Component.translatable(labelKey());
            // x is the centre minus the text width, so the label ends at the panel centre, just
            // left of the input at centre + 4.
            g.drawString(font, label, l + PANEL / 2 - font.width(label), Y_CTRL + 6, 0xE0E0E0);
        }

        // 说明
        g.drawCenteredString(font, Component.translatable("gui.chainminer.bg_note"), l + PANEL / 2, Y_NOTE, 0xFFD080);
    }

    /**
     * Used only on value pages; every mode except 1 gets the colour label.
     */
    private String labelKey() {
        return switch (mode) {
            case 1 -> "gui.chainminer.bg_speed_label";
            default -> "gui.chainminer.bg_color_label";
        };
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }
}
