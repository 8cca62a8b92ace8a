/*
 * A drag-and-drop layout editor that edits a draft of UiSettings and stores it only when Save is
 * pressed. A click goes first to the top-bar and panel buttons. If none takes it and an element is
 * selected, it goes to the size and opacity tracks. Otherwise it selects the topmost element under
 * the cursor and starts dragging it. Each move, by mouse or arrow key, passes through tryMove,
 * which clamps the position and refuses overlaps with other elements or the reserved rectangle,
 * starting a red flash instead. renderBackground paints the previews and the panel beneath the
 * widgets, and render adds the status line and title.
 */
package cn.ixvemex.generated.mod654b0a3c.client;

import cn.ixvemex.generated.mod654b0a3c.ConfigData;
import cn.ixvemex.generated.mod654b0a3c.UiSettings;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * 可视化界面编辑器：拖动要素摆位 + 大小/透明度滑块，碰撞时闪红提示。
 * <p>选中要素后右侧面板的两条滑块生效（拖动调节；方向键微调位置，Shift 大步）。
 */
public class UiEditorScreen extends BgScreen {
    /** 顶条高度 */
    private static final int TOP_H = 24;
    /** 右侧面板 */
    private static final int PANEL_W = 124, PANEL_H = 128, SLIDER_W = 108;
    /** 碰撞时闪红持续 */
    private static final long BLOCK_FLASH_MS = 900;

    private final Screen parent;
    /**
     * Supplies the sample values and labels shown on the previews; this screen only reads it.
     */
    private final ConfigData data;

    /**
     * Holds every unsaved change; Discard and onClose drop it together with the screen.
     */
    private UiSettings draft;
    /**
     * selectedId survives mouse release and drives the panel and the arrow keys; dragId is set
     * only between press and release.
     */
    private String selectedId;
    private String dragId;
    /**
     * The point inside the element where it was grabbed, so dragging keeps that point under the
     * cursor instead of snapping the corner to it.
     */
    private int dragOffX, dragOffY;
    private int sliderDrag = -1; /* -1 无 / 0 大小 / 1 透明度 */
    private boolean styleDirty; /* 滑块动过后显示「应用到全部」按钮 */
    /**
     * Millisecond deadline for the blocked flash. It starts at 0, which reads as not blocked.
     */
    private long blockedUntil;
    /** 面板左上角；init 里锚定右侧缘 */
    private int panelX, panelY;
    /** 顶条按钮终点 x，标题起笔在其右侧，避免两者重叠 */
    private int topEnd = 276;
    private Button applyAllBtn;

    public UiEditorScreen(Screen parent, ConfigData data) {
        super(Component.empty());
        this.parent = parent;
        this.data = data;
    }

    @Override
    protected void init() {
        super.init();
        // Only created when null, so a later init call, such as after a resize, keeps the unsaved
        // draft while the widgets and panel position are rebuilt.
        if (draft == null) {
            draft = UiSettings.load().copy();
        }
        /* 面板贴右缘、位于顶条下方 */
        panelX = Math.max(4, this.width - PANEL_W - 6);
        panelY = TOP_H + 8;

        int l = 8;
        addRenderableWidget(saveBtn(l, 4, 56, 16, "gui.chainminer.ui_ed.save", true));
        l += 60;
        addRenderableWidget(saveBtn(l, 4, 56, 16, "gui.chainminer.ui_ed.discard", false));
        l += 60;
        // Snap, reset-position and reset-all change only the draft, so Discard can still undo
        // them.
        Button snap = Button.builder(Component.translatable("gui.chainminer.ui_ed.snap"),
                b -> UiElements.snapWide(draft, width, height))
                .bounds(l, 4, 68, 16).build();
        snap.setTooltip(tip("gui.chainminer.ui_ed.snap.tooltip"));
        addRenderableWidget(snap);
        l += 72;
        Button resetPos = Button.builder(Component.translatable("gui.chainminer.ui_ed.reset_pos"),
                b -> draft.clearPositions())
                .bounds(l, 4, 68, 16).build();
        resetPos.setTooltip(tip("gui.chainminer.ui_ed.reset_pos.tooltip"));
        addRenderableWidget(resetPos);
        l += 72;
        Button resetAll = Button.builder(Component.translatable("gui.chainminer.ui_ed.reset_all"),
                b -> draft.clearAll())
                .bounds(l, 4, 68, 16).build();
        resetAll.setTooltip(tip("gui.chainminer.ui_ed.reset_all.tooltip"));
        addRenderableWidget(resetAll);
        // The last button ends at l + 68; the extra 8 px is the gap before the title drawn in
        // drawStatus.
        topEnd = l + 68 + 8;

        // Copies the selected element's size and opacity onto every element in UiElements.ALL, the
        // selected one included. It then clears styleDirty, so drawPanel hides the button again.
        applyAllBtn = Button.builder(Component.translatable("gui.chainminer.ui_ed.apply_all"), b -> {
            if (selectedId != null) {
                UiSettings.El src = draft.el(selectedId);
                for (UiElements.Def d : UiElements.ALL) {
                    UiSettings.El e = draft.el(d.id);
                    e.size = src.size;
                    e.alpha = src.alpha;
                }
                styleDirty = false;
            }
        }).bounds(panelX + 6, panelY + 104, PANEL_W - 12, 14).build();
        applyAllBtn.setTooltip(tip("gui.chainminer.ui_ed.apply_all.tooltip"));
        // Starts hidden; drawPanel sets its visibility on every frame.
        applyAllBtn.visible = false;
        addRenderableWidget(applyAllBtn);
    }

    private static Tooltip tip(String key) {
        return Tooltip.create(Component.translatable(key));
    }

    private Button saveBtn(int x, int y, int w, int h, String key, boolean save) {
        Button btn = Button.builder(Component.translatable(key), b -> {
            if (save) {
                // Saving also sets mode 2, the value UiConfigScreen labels custom, so that screen
                // shows custom as selected after a save.
                draft.mode = 2;
                UiSettings.saveNow(draft);
                toast("msg.chainminer.ui_saved", ChatFormatting.GREEN);
            } else {
                toast("msg.chainminer.ui_discarded", ChatFormatting.YELLOW);
            }
            // Both paths return to the parent; Discard writes nothing, so the draft is lost.
            onClose();
        }).bounds(x, y, w, h).build();
        btn.setTooltip(tip(save ? "gui.chainminer.ui_ed.save.tooltip" : "gui.chainminer.ui_ed.discard.tooltip"));
        return btn;
    }

    private void toast(String key, ChatFormatting color) {
        if (minecraft != null && minecraft.player != null) {
            // Passing false sends the message to chat rather than the action bar. Nothing is shown
            // when there is no player.
            minecraft.player.displayClientMessage(Component.translatable(key).withStyle(color), false);
        }
    }

    /* ---- 命中 / 碰撞 ---- */

    private int[] rectFor(String id) {
        // Rects are computed for mode 2, the value Save writes, and for the current screen size;
        // the array holds x, y, width, height.
        return UiElements.rect(UiElements.byId(id), draft, 2, width, height);
    }

    private List<int[]> others(String id) {
        return UiElements.otherRects(draft, 2, width, height, id);
    }

    private void tryMove(String id, int nx, int ny) {
        int[] r = rectFor(id);
        int x = UiElements.clampForEditor(nx, r[2], width);
        int y = UiElements.clampForEditor(ny, r[3], height, TOP_H);
        int[] cand = {x, y, r[2], r[3]};
        // A colliding candidate is rejected whole: the element stays where it was instead of
        // sliding to the nearest free spot, and the flash timer restarts.
        if (UiElements.collides(id, cand, others(id), UiElements.reservedRect(width))) {
            blockedUntil = System.currentTimeMillis() + BLOCK_FLASH_MS;
            return;
        }
        UiSettings.El e = draft.el(id);
        e.x = x;
        e.y = y;
    }

    /* ---- 输入：super 先转发本页控件，未命中的点击再当滑块或摆位拖动 ---- */

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Widgets get the click first; only a click that no widget took is tested against the
        // tracks and the elements.
        if (super.mouseClicked(mx, my, btn)) {
            return true;
        }
        if (selectedId != null) {
            int[] size = sizeTrack();
            int[] alpha = alphaTrack();
            // The tracks respond only while something is selected. A press starts a slider drag
            // and applies the value at once, so a plain click also sets it.
            if (inRect(size, mx, my)) {
                sliderDrag = 0;
                applySlider(0, mx, size);
                return true;
            }
            if (inRect(alpha, mx, my)) {
                sliderDrag = 1;
                applySlider(1, mx, alpha);
                return true;
            }
        }
        /* 从上层到下层逐个测命中（倒序，盖住下层） */
        List<UiElements.Def> defs = UiElements.ALL;
        // Previews are drawn in list order, so later entries cover earlier ones; walking backwards
        // picks the one the player sees under the cursor.
        for (int i = defs.size() - 1; i >= 0; i--) {
            UiElements.Def d = defs.get(i);
            int[] r = rectFor(d.id);
            if (r[0] <= mx && mx < r[0] + r[2] && r[1] <= my && my < r[1] + r[3]) {
                selectedId = d.id;
                dragId = d.id;
                // Example: a press at x 105.6 on an element at x 100 rounds to 106 and stores an
                // offset of 6.
                dragOffX = (int) Math.round(mx) - r[0];
                dragOffY = (int) Math.round(my) - r[1];
                return true;
            }
        }
        // A click on empty space clears the selection and reports the event as unhandled.
        selectedId = null;
        return false;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int btn, double dx, double dy) {
        if (sliderDrag >= 0) {
            // A slider drag takes precedence over an element drag, and the track is looked up
            // again from the current panel position each time.
            applySlider(sliderDrag, mx, sliderDrag == 0 ? sizeTrack() : alphaTrack());
            return true;
        }
        if (dragId != null) {
            // Subtracting the grab offset turns the cursor position into the element's wanted
            // top-left corner.
            tryMove(dragId, (int) Math.round(mx) - dragOffX, (int) Math.round(my) - dragOffY);
            return true;
        }
        return super.mouseDragged(mx, my, btn, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int btn) {
        // Both kinds of drag end when any mouse button is released.
        dragId = null;
        sliderDrag = -1;
        return super.mouseReleased(mx, my, btn);
    }

    /** 方向键微调一像素，Shift 五像素 */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (selectedId != null) {
            int step = (modifiers & 1) != 0 ? 5 : 1; /* GLFW_MOD_SHIFT = 0x1 */
            int[] r = rectFor(selectedId);
            // 262 moves right, 263 left, 264 down and 265 up, each by step pixels from the current
            // rect. Every move goes through tryMove, so clamping and collision checks apply. Other
            // keys, and any key with nothing selected, go to super.
            switch (keyCode) {
                case 262 -> { tryMove(selectedId, r[0] + step, r[1]); return true; }
                case 263 -> { tryMove(selectedId, r[0] - step, r[1]); return true; }
                case 264 -> { tryMove(selectedId, r[0], r[1] + step); return true; }
                case 265 -> { tryMove(selectedId, r[0], r[1] - step); return true; }
                default -> {}
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void applySlider(int which, double mx, int[] track) {
        if (selectedId == null) {
            return;
        }
        // The value is the cursor's offset along the track as a percentage: track x 278, width 108
        // and mx 332 give 54 / 108 * 100 = 50. Inside the 3 px grab margin the value can fall
        // below 0 or above 100 before clampPct.
        int v = UiSettings.clampPct(Math.round(((float) mx - track[0]) / track[2] * 100f));
        UiSettings.El e = draft.el(selectedId);
        if (which == 0) {
            e.size = v;
        } else {
            e.alpha = v;
        }
        // Marks the style as edited, so drawPanel shows the apply-all button while an element is
        // selected.
        styleDirty = true;
    }

    private int[] sizeTrack() {
        // The two tracks sit 32 px apart, and drawSlider draws each label 11 px above its track.
        return new int[] {panelX + 8, panelY + 56, SLIDER_W, 10};
    }

    private int[] alphaTrack() {
        return new int[] {panelX + 8, panelY + 88, SLIDER_W, 10};
    }

    private static boolean inRect(int[] r, double mx, double my) {
        // The hit area reaches 3 px past each end of the 10 px track and 5 px above and below it,
        // which makes the thin bar easier to grab.
        return r[0] - 3 <= mx && mx <= r[0] + r[2] + 3 && r[1] - 5 <= my && my <= r[1] + r[3] + 5;
    }

    /* ---- 渲染 ---- */

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        drawStatus(g);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // All of this is background, so the top-bar and panel buttons render over it.
        super.renderBackground(g, mouseX, mouseY, partialTick);
        drawReserved(g);
        drawElements(g, mouseX, mouseY);
        drawPanel(g);
    }

    private void drawReserved(GuiGraphics g) {
        int[] r = UiElements.reservedRect(width);
        g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], 0x50101828);
        UiDraw.frame(g, r[0], r[1], r[2], r[3], 0x60FFFFFF);
        g.drawCenteredString(font, Component.translatable("gui.chainminer.ui_ed.reserved"),
                r[0] + r[2] / 2, r[1] + 8, 0x90A0A0A0);
    }

    /** 画要素预览，透明度取自草稿设置 */
    private void drawElements(GuiGraphics g, int mouseX, int mouseY) {
        for (UiElements.Def d : UiElements.ALL) {
            int[] r = rectFor(d.id);
            boolean hovered = r[0] <= mouseX && mouseX < r[0] + r[2]
                    && r[1] <= mouseY && mouseY < r[1] + r[3];
            // Opacity comes from the draft, so slider changes show at once; size reaches the
            // preview only through the rect.
            float alpha = UiSettings.alphaFrac(draft.alphaOf(d.id));
            Component msg = d.kind == UiElements.Kind.RANGE
                    ? Component.translatable(d.key).append(Component.literal(" " + sampleValue(d.id)))
                    : UiElements.message(d, data);
            UiDraw.paintButton(g, font, r[0], r[1], r[2], r[3], msg, alpha, hovered, false, true);
            /* 重要要素加彩虹描边 */
            if (d.important) {
                BgRender.rainbowBorder(g, r[0] - 2, r[1] - 2, r[2] + 4, r[3] + 4);
            }
            /* 碰撞闪红 */
            boolean blocked = d.id.equals(dragId) && System.currentTimeMillis() < blockedUntil;
            if (blocked) {
                UiDraw.frame(g, r[0], r[1], r[2], r[3], 0xFFFF4040);
            }
            /* 选中要素的角标 */
            if (d.id.equals(selectedId)) {
                UiDraw.cornerMarks(g, r[0], r[1], r[2], r[3], 0xFFFFE060);
            }
        }
    }

    /** 范围预览示例值（来自 data） */
    private String sampleValue(String id) {
        // Any id other than the three named ones, range_x included, shows rangeX.
        switch (id) {
            case "range_z":  return Integer.toString(data.rangeZ);
            case "range_y":  return Integer.toString(data.rangeY);
            case "range_max":return Integer.toString(data.maxBlocks);
            default: return Integer.toString(data.rangeX);
        }
    }

    /** 右侧面板：未选中时滑块显示为禁用 */
    private void drawPanel(GuiGraphics g) {
        // The background is PANEL_W + 8 = 132 px wide, wider than the 124 px used to place the
        // panel and its button.
        g.fill(panelX, panelY, panelX + PANEL_W + 8, panelY + PANEL_H, 0xE0101828);
        UiDraw.frame(g, panelX, panelY, PANEL_W + 8, PANEL_H, 0x80FFFFFF);
        g.drawString(font, Component.translatable("gui.chainminer.ui_ed.style_title"),
                panelX + 8, panelY + 8, 0xFFFFFFFF);

        UiElements.Def sel = selectedId == null ? null : UiElements.byId(selectedId);
        Component name = sel == null
                ? Component.translatable("gui.chainminer.ui_ed.sel_none")
                : Component.translatable("gui.chainminer.ui_ed.sel", UiElements.message(sel, data));
        FormattedCharSequence seq = UiDraw.shorten(font, name, 120);
        if (seq != null) {
            g.drawString(font, seq, panelX + 8, panelY + 24, sel == null ? 0x80FFFFFF : 0xFFE0E0E0);
        }

        // With nothing selected, both sliders show 100 in dimmed colors, and mouseClicked ignores
        // clicks on them.
        drawSlider(g, sizeTrack(), sel == null ? 100 : draft.sizeOf(selectedId),
                Component.translatable("gui.chainminer.ui_ed.size"), sel != null);
        drawSlider(g, alphaTrack(), sel == null ? 100 : draft.alphaOf(selectedId),
                Component.translatable("gui.chainminer.ui_ed.alpha"), sel != null);

        // Recomputed on every frame, so the button disappears as soon as styleDirty clears or
        // nothing is selected.
        applyAllBtn.visible = styleDirty && sel != null;
    }

    private void drawSlider(GuiGraphics g, int[] track, int value, Component label, boolean enabled) {
        int col = enabled ? 0xFFE0E0E0 : 0x80E0E0E0;
        FormattedCharSequence seq = UiDraw.shorten(font,
                Component.empty().append(label).append(Component.literal(": " + value)), track[2] + 12);
        if (seq != null) {
            g.drawString(font, seq, track[0], track[1] - 11, col);
        }
        g.fill(track[0], track[1], track[0] + track[2], track[1] + track[3], enabled ? 0xFF202A3C : 0x60202A3C);
        UiDraw.frame(g, track[0], track[1], track[2], track[3], enabled ? 0x80FFFFFF : 0x40FFFFFF);
        // Fill width in pixels: value 50 on a 108 px track gives 54. The handle is a 4 px strip
        // centered on that point, reaching 2 px above and below the track.
        int fill = Math.round(track[2] * value / 100f);
        g.fill(track[0], track[1], track[0] + fill, track[1] + track[3], enabled ? 0xC05A7A9E : 0x405A7A9E);
        /* 手柄 */
        g.fill(track[0] + fill - 2, track[1] - 2, track[0] + fill + 2, track[1] + track[3] + 2,
                enabled ? 0xFFFFE060 : 0x40FFE060);
    }

    private void drawStatus(GuiGraphics g) {
        /* 底部提示 + 顶条标题：标题画在 topEnd 右侧，放不下则不画 */
        boolean blocked = System.currentTimeMillis() < blockedUntil;
        if (blocked) {
            g.drawCenteredString(font, Component.translatable("gui.chainminer.ui_ed.blocked")
                    .withStyle(ChatFormatting.RED), width / 2, height - 14, 0xFFFF6060);
        } else {
            g.drawCenteredString(font, Component.translatable("gui.chainminer.ui_ed.hint"),
                    width / 2, height - 14, 0xA0E0E0E0);
        }
        Component title = Component.translatable("gui.chainminer.ui_ed.title");
        int tx = topEnd;
        // The title is skipped rather than overlapping the top-bar buttons or running past the
        // right edge; with topEnd 348 and a 60 px title, the screen must be at least 412 px wide.
        if (tx + font.width(title) <= width - 4) {
            g.drawString(font, title, tx, 8, 0xFFFFFFFF);
        }
    }

    @Override
    public void onClose() {
        // Leaves without saving, so the draft is dropped.
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the editor is open.
        return false;
    }
}
