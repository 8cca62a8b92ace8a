/*
 * Hosts a background-settings editor whose working copy, draft, is loaded once from BgSettings and
 * handed to the BgScreen base through bgFor. The preset button flips presetOn, and the four mode
 * buttons set draft.mode to 0 through 3. After either change, syncModeButtons refreshes the labels
 * and the mode buttons' active state from draft. Picking a non-transparent mode while the preset
 * is on opens BgTuneScreen on a copy, whose callback swaps in a new draft. Only the save button
 * persists draft, and render reads draft on each frame to draw the value row and a clipped preview
 * box.
 */
package cn.ixvemex.generated.mod654b0a3c.client;

import cn.ixvemex.generated.mod654b0a3c.BgSettings;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 独立背景预览页。
 *
 * <p>本页是 {@link BgScreen} 的宿主，把本页的 {@code draft} 设置交给父类绘制背景。
 * 本页内容：预设开关、四个模式按钮、速度/颜色/图片数值行、
 * 预览区，以及 存储 / 返回 按钮。
 *
 * <p>预设开关钮是总闸。模式钮只在预设开时可点，点非透明模式会跳进调参子页。
 * 四个模式钮永远显示文字；当前模式前缀一个 <b>▶</b> 标记，不与预设开关争色。
 */
public class BackgroundScreen extends BgScreen {

    /**
     * Panel width used to center the layout; all x positions in this screen are offsets from
     * left().
     */
    private static final int PANEL = 300;
    private static final int Y_TITLE = 4, Y_ON = 24, Y_MODE = 48, Y_INFO = 72;
    private static final int Y_BOX = 88, BOX_H = 64, Y_LABEL = 156, Y_OFF = 172, Y_SAVE = 188, Y_NOTE = 214;
    private static final int BOX_X = 40, BOX_W = 220;
    /**
     * Mode buttons are 70 wide and step 74, leaving 4-pixel gaps, so the four span 3*74+70 = 292
     * pixels inside the 300-pixel panel.
     */
    private static final int MODE_W = 70, MODE_STEP = 74;

    private final Screen parent;
    /** 编辑草稿 ——“存储”才写入配置。 */
    private BgSettings draft;
    /** 预设开关：总闸。 */
    private Button presetBtn;
    /** 四个模式钮，仅在预设开启时 active。 */
    private Button transparentBtn, rainbowBtn, colorBtn, imageBtn;

    /**
     * The draft is loaded once at construction; nothing is written back until Save calls
     * draft.save().
     */
    public BackgroundScreen(Screen parent) {
        super(Component.empty());
        this.parent = parent;
        this.draft = BgSettings.load();
    }

    @Override protected BgSettings bgFor() { return draft; }

    /**
     * Centers the panel; for example, a 420-wide screen gives (420-300)/2 = 60, and a screen
     * narrower than 300 gives a negative left edge.
     */
    private int left() { return (width - PANEL) / 2; }

    @Override
    protected void init() {
        super.init();
        int c = left();

        // 预设开关：总闸，独占一行左对齐。
        presetBtn = Button.builder(msg(draft.presetOn), b -> { draft.presetOn = !draft.presetOn; syncModeButtons(); })
                .bounds(c, Y_ON, 96, 18).build();
        presetBtn.setTooltip(Tooltip.create(Component.translatable("gui.chainminer.bg_preset.tooltip")));
        addRenderableWidget(presetBtn);

        // 四个模式钮：平铺在预设开关下方。
        transparentBtn = modeButton(c,              0, "gui.chainminer.bg_mode_transparent");
        rainbowBtn     = modeButton(c + MODE_STEP,  1, "gui.chainminer.bg_mode_rainbow");
        colorBtn       = modeButton(c + MODE_STEP*2,2, "gui.chainminer.bg_mode_color");
        imageBtn       = modeButton(c + MODE_STEP*3,3, "gui.chainminer.bg_mode_image");
        addRenderableWidget(transparentBtn);
        addRenderableWidget(rainbowBtn);
        addRenderableWidget(colorBtn);
        addRenderableWidget(imageBtn);

        Button saveBtn = Button.builder(Component.translatable("gui.chainminer.bg_save"), b -> {
            // The draft is written first; the confirmation message is skipped when there is no
            // client or player, but the save still happens.
            draft.save();
            if (this.minecraft != null && this.minecraft.player != null) {
                this.minecraft.player.displayClientMessage(
                        Component.translatable("gui.chainminer.bg_saved").withStyle(ChatFormatting.GREEN), true);
            }
        }).bounds(c + 50, Y_SAVE, 96, 18).build();
        saveBtn.setTooltip(Tooltip.create(Component.translatable("gui.chainminer.bg_save.tooltip")));
        addRenderableWidget(saveBtn);

        Button backBtn = Button.builder(Component.translatable("gui.chainminer.bg_back"), b -> onClose())
                .bounds(c + 154, Y_SAVE, 96, 18).build();
        addRenderableWidget(backBtn);

        // Runs last so the labels and active flags reflect the loaded draft once all buttons
        // exist.
        syncModeButtons();
    }

    /** 一个模式钮：设好模式；预设开且非透明模式时跳到调参子页。
     *  说明挂到按钮的 tooltip 上 —— 悬停可见。 */
    private Button modeButton(int x, int mode, String keyBase) {
        Button b = Button.builder(Component.translatable(keyBase), btn -> {
            draft.mode = mode;
            // The refresh comes before any screen switch, so the ▶ marker moves to the chosen mode
            // even when no tune page opens.
            syncModeButtons();
            // Mode 0, transparent, never opens the tune page, and no mode opens it while the
            // preset is off.
            if (this.minecraft != null && draft.presetOn && mode != 0) {
                // The tune page receives a copy, so cancelling leaves draft untouched; only its
                // callback replaces draft.
                this.minecraft.setScreen(new BgTuneScreen(mode, draft.copy(), t -> {
                    // draft is replaced with a new object, so later reads must go through the field
                    // rather than a cached reference.
                    draft = t;
                }));
            }
        }).bounds(x, Y_MODE, MODE_W, 18).build();
        b.setTooltip(Tooltip.create(Component.translatable(keyBase + ".tooltip")));
        return b;
    }

    /** 模式按钮的标签：▶ 标记当前模式（不与预设开关争色）。 */
    private Component modeLabel(int m, String keyBase) {
        // The label is rebuilt from draft.mode on each sync, so when the mode is 0 to 3 exactly
        // one button carries the prefix.
        String prefix = (draft.mode == m) ? "▶ " : "";
        return Component.literal(prefix).append(Component.translatable(keyBase));
    }

    private void syncModeButtons() {
        boolean on = draft.presetOn;
        // The null checks let this method run before every button field has been assigned.
        if (presetBtn != null) presetBtn.setMessage(msg(on));
        if (transparentBtn != null) { transparentBtn.active = on; transparentBtn.setMessage(modeLabel(0, "gui.chainminer.bg_mode_transparent")); }
        if (rainbowBtn != null)     { rainbowBtn.active = on;     rainbowBtn.setMessage(modeLabel(1, "gui.chainminer.bg_mode_rainbow")); }
        if (colorBtn != null)       { colorBtn.active = on;       colorBtn.setMessage(modeLabel(2, "gui.chainminer.bg_mode_color")); }
        if (imageBtn != null)       { imageBtn.active = on;       imageBtn.setMessage(modeLabel(3, "gui.chainminer.bg_mode_image")); }
    }

    /**
     * Builds the preset label with an on or off part, colored green or red, passed as the argument
     * of the bg_preset translation.
     */
    private static Component msg(boolean on) {
        return Component.translatable("gui.chainminer.bg_preset",
                Component.translatable(on ? "gui.chainminer.on" : "gui.chainminer.off")
                        .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.RED));
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // The dark box is filled after the base background, so the preview area stays dark under
        // the clipped drawing done in render.
        super.renderBackground(g, mx, my, pt);
        int c = left();
        // 预览区深色底。
        g.fill(c + BOX_X, Y_BOX, c + BOX_X + BOX_W, Y_BOX + BOX_H, 0xFF101010);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        int c = left();

        g.drawCenteredString(font, Component.translatable("gui.chainminer.bg_title"), c + PANEL / 2, Y_TITLE, 0xFFFFFF);

        drawRight(g, Component.translatable("gui.chainminer.bg_hint"), c + PANEL, 30, 0xAAAAAA);

        // 数值行：速度 / 颜色 / 图片，居中一行。
        Component img = BgImage.shortName(draft.image).isEmpty()
                ? Component.translatable("gui.chainminer.bg_image_none").withStyle(ChatFormatting.GRAY)
                : Component.literal(BgImage.shortName(draft.image));
        // Alpha is masked off and the rest is padded to six hex digits; for example, 0xFF00AB12
        // shows as 00AB12.
        g.drawCenteredString(font, Component.translatable("gui.chainminer.bg_values",
                draft.speed,
                String.format("%06X", draft.color & 0xFFFFFF),
                img), c + PANEL / 2, Y_INFO, 0xE0E0E0);

        // 预览：透明/图片模式先画底场景，预设开时再叠上背景。
        g.enableScissor(c + BOX_X, Y_BOX, c + BOX_X + BOX_W, Y_BOX + BOX_H);
        // Transparent and image modes draw a sample scene first so the background has something to
        // appear over; all drawing here is clipped to the box.
        if (draft.mode == 0 || draft.mode == 3) {
            BgRender.drawPreviewScene(g, c + BOX_X, Y_BOX, BOX_W, BOX_H);
        }
        // The background itself is drawn only while the preset is on; otherwise the box shows the
        // scene or stays dark.
        if (draft.presetOn) BgRender.draw(g, c + BOX_X, Y_BOX, BOX_W, BOX_H, draft);
        g.disableScissor();
        // The outline is drawn after clipping ends and frames the box bounds.
        g.renderOutline(c + BOX_X, Y_BOX, BOX_W, BOX_H, 0xFF808080);
        g.drawCenteredString(font, Component.translatable("gui.chainminer.bg_preview"), c + PANEL / 2, Y_LABEL, 0xAAAAAA);
        if (!draft.presetOn) g.drawCenteredString(font, Component.translatable("gui.chainminer.bg_off_hint"), c + PANEL / 2, Y_OFF, 0xFFA0A0);

        // 注释贴底，不挡存储/返回按钮。
        g.drawCenteredString(font, Component.translatable("gui.chainminer.bg_note"), c + PANEL / 2, Y_NOTE, 0xFFD080);
    }

    private void drawRight(GuiGraphics g, Component text, int right, int y, int color) {
        // Right-aligns by starting the text its own width to the left of the given edge.
        g.drawString(font, text, right - font.width(text), y, color);
    }

    @Override
    public void onClose() {
        // Back returns to the parent without calling draft.save(), so unsaved edits do not reach
        // BgSettings from here.
        if (this.minecraft != null) this.minecraft.setScreen(parent);
    }

    /**
     * Returning false keeps a single-player game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
