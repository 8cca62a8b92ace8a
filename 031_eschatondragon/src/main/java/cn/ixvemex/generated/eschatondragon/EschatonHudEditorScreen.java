/*
 * A Minecraft client screen that lets the player move, hide and restyle HUD elements over a mock
 * preview. Every change is held in draft copies until Save writes them into EschatonHudLayout and
 * calls save(). The constructor takes two separate snapshots of each element's offset and hidden
 * flag, plus the skill icon style: a start copy and a draft copy. Both rendering and hit-testing
 * rebuild each element's rectangle from its draft offset through bounds(), so an edit shows on the
 * next frame. A left click first tests the eye, R and S buttons above the boxes, and only then
 * starts a drag; mouseDragged rewrites the dragged offset and mouseReleased ends the drag.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 简单的 HUD 拖拽编辑界面。
 *
 * <p>按住某个元素拖动即可在模拟画面中移动它；选框上方的眼睛按钮切换显示 / 隐藏，
 * “R” 按钮将该元素的偏移复位，技能图标额外有一个 “S” 按钮切换图标样式。
 * 所有改动都只作用于草稿，点击“保存”才写入配置，“取消”则丢弃。
 */
public final class EschatonHudEditorScreen extends Screen {
    /**
     * Size of the three bottom buttons; PAD is the gap between them. Their total width is 110*3 +
     * 6*2 = 342, so on a screen 480 wide the row starts at x = 240 - 171 = 69.
     */
    private static final int BTN_W = 110;
    private static final int BTN_H = 20;
    private static final int PAD = 6;

    /**
     * 给模拟画面的虚构数值，以便 HUD 绘制出来，
     * 适用于预览它们的状态（而不是空的状态）。
     */
    private static final float PREVIEW_MANA_VALUE = 200f;
    private static final float PREVIEW_MANA_MAX = 300f;
    private static final int PREVIEW_EROSION = 60;
    private static final float PREVIEW_CAST_PROGRESS = 0.6f;

    /** 眼睛切换的命中框 —— 位于 HUD 选框的左上角，在选框之上。 */
    private static final int EYE_W = 11;
    private static final int EYE_H = 7;
    /** 用于复位偏移和技能图标样式切换的小按钮。 */
    private static final int SMALL_W = 10;
    private static final int SMALL_H = 9;

    /**
     * Each value is a two-element {dx, dy} offset from the element's default position. The draft
     * arrays are changed in place by Reset, the R button and dragging. The start arrays are only
     * read.
     */
    private final Map<EschatonHudLayout.Element, int[]> start = new EnumMap<>(EschatonHudLayout.Element.class);
    private final Map<EschatonHudLayout.Element, int[]> draft = new EnumMap<>(EschatonHudLayout.Element.class);
    /** 每个元素“眼睛”隐藏标志的开始 / 草稿状态（保存时应用，取消时丢弃）。 */
    private final Map<EschatonHudLayout.Element, Boolean> startHidden = new EnumMap<>(EschatonHudLayout.Element.class);
    private final Map<EschatonHudLayout.Element, Boolean> draftHidden = new EnumMap<>(EschatonHudLayout.Element.class);
    /**
     * Null when no drag is active. grabX and grabY hold the cursor's distance from the box's
     * top-left corner at the moment of the press, so the box does not jump to the cursor.
     */
    private EschatonHudLayout.Element dragging;
    private int grabX;
    private int grabY;
    /** 草稿技能图标样式（在“保存”期间提交）。 */
    private EschatonHudLayout.SkillIconStyle draftStyle;
    /**
     * Final snapshot of the style at open time, which Cancel copies back into draftStyle.
     */
    private final EschatonHudLayout.SkillIconStyle startStyle;

    public EschatonHudEditorScreen() {
        super(Component.translatable("eschaton_dragon.hud_editor.title"));
        this.startStyle = EschatonHudLayout.skillIconStyle();
        this.draftStyle = startStyle;
        // Two new arrays are built per element so that editing a draft array in place never
        // changes its start snapshot.
        for (EschatonHudLayout.Element e : EschatonHudLayout.Element.values()) {
            // 每个元素的初始偏移和眼睛可见性，供“保存/取消”使用。
            start.put(e, new int[]{EschatonHudLayout.offsetX(e), EschatonHudLayout.offsetY(e)});
            draft.put(e, new int[]{EschatonHudLayout.offsetX(e), EschatonHudLayout.offsetY(e)});
            startHidden.put(e, EschatonHudLayout.hidden(e));
            draftHidden.put(e, EschatonHudLayout.hidden(e));
        }
    }

    @Override
    protected void init() {
        // “保存”应用草稿并写入配置；“重置”将草稿归零（应用为无操作，直到保存）；
        // “取消”将草稿恢复为打开时的内容并关闭。
        int total = BTN_W * 3 + PAD * 2;
        int x0 = width / 2 - total / 2;
        int y = height - BTN_H - 8;
        // Save copies every element's draft offset and hidden flag, then the style, into the
        // layout. It calls save() only after that, so the stored configuration holds the new
        // values, and then closes the screen.
        addRenderableWidget(Button.builder(Component.translatable("eschaton_dragon.hud_editor.save"), b -> {
                    for (EschatonHudLayout.Element e : EschatonHudLayout.Element.values()) {
                        EschatonHudLayout.setOffset(e, draft.get(e)[0], draft.get(e)[1]);
                        EschatonHudLayout.setHidden(e, draftHidden.get(e));
                    }
                    EschatonHudLayout.setSkillIconStyle(draftStyle);
                    EschatonHudLayout.save();
                    onClose();
                })
                .bounds(x0, y, BTN_W, BTN_H).build());
        // Reset changes only the draft and leaves the screen open. It sets every offset to zero,
        // hides only DIVINE_BOSS_BAR and sets the style to VERTICAL; nothing reaches the layout
        // unless Save is pressed afterwards.
        addRenderableWidget(Button.builder(Component.translatable("eschaton_dragon.hud_editor.reset"), b -> {
                    for (EschatonHudLayout.Element e : EschatonHudLayout.Element.values()) {
                        draft.get(e)[0] = 0;
                        draft.get(e)[1] = 0;
                        // 默认情况下，仅将 Boss 血条隐藏。
                        draftHidden.put(e, e == EschatonHudLayout.Element.DIVINE_BOSS_BAR);
                    }
                    draftStyle = EschatonHudLayout.SkillIconStyle.VERTICAL;
                })
                .bounds(x0 + BTN_W + PAD, y, BTN_W, BTN_H).build());
        addRenderableWidget(Button.builder(Component.translatable("eschaton_dragon.hud_editor.cancel"), b -> {
                    for (EschatonHudLayout.Element e : EschatonHudLayout.Element.values()) {
                        // The clone gives draft its own array, so it does not share the start
                        // snapshot's array.
                        draft.put(e, start.get(e).clone());
                        draftHidden.put(e, startHidden.get(e));
                    }
                    draftStyle = startStyle;
                    onClose();
                })
                .bounds(x0 + (BTN_W + PAD) * 2, y, BTN_W, BTN_H).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Title, hint and previews are drawn after super.render, so they appear on top of what it
        // draws.
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 14, 0xFFFFFF);
        g.drawCenteredString(font, Component.translatable("eschaton_dragon.hud_editor.hint"),
                width / 2, 28, 0xA0A0A0);
        for (EschatonHudLayout.Element e : EschatonHudLayout.Element.values()) {
            // r is {x, y, width, height}. For each element the order is: preview, then outline,
            // then the dim layer over the preview, then the buttons placed above the box.
            int[] r = bounds(e);
            preview(g, e, r);
            // HUD 选框 —— 魔力条用绿色，其他用黄色。
            outline(g, r, e == EschatonHudLayout.Element.MANA ? 0xFF66_FF66 : 0xFFFF_D700);
            // 隐藏：用半透明蒙层将该 HUD 灰掉（眼睛状态本身通过眼睛按钮显示）。
            if (draftHidden.get(e)) dim(g, r);
            // 每个元素的“眼睛”（可见性）+ “复位”按钮，位于选框的左上角，在选框上方。
            drawEye(g, r[0], eyeY(r), draftHidden.get(e));
            drawSmallButton(g, resetX(r), eyeY(r), "R");
            // 仅技能图标有额外的“样式”切换按钮。
            if (e == EschatonHudLayout.Element.SKILL_ICONS) {
                drawSmallButton(g, styleX(r), eyeY(r), "S");
            }
        }
    }

    /** 元素在模拟画面中的边界（基本位置 + draft delta）。 */
    private int[] bounds(EschatonHudLayout.Element element) {
        // Each case adds the draft delta to the element's default top-left for the current screen
        // size and asks that HUD class for its rectangle. Status elements first map the element to
        // a slot with slotOf and take that slot's default position.
        int dx = draft.get(element)[0];
        int dy = draft.get(element)[1];
        return switch (element) {
            case MANA -> EschatonManaHud.bounds(
                    EschatonManaHud.defaultLeft(width) + dx,
                    EschatonManaHud.defaultTop(height) + dy);
            case EROSION -> EschatonErosionHud.bounds(
                    EschatonErosionHud.defaultLeft(width) + dx,
                    EschatonErosionHud.defaultTop(height) + dy);
            case SKILL_WHEEL -> EschatonSkillWheel.wheelBounds(
                    EschatonSkillWheel.defaultWheelLeft(width) + dx,
                    EschatonSkillWheel.defaultWheelTop(height) + dy);
            case CAST_BAR -> EschatonSkillWheel.castBounds(
                    EschatonSkillWheel.defaultCastLeft(width) + dx,
                    EschatonSkillWheel.defaultCastTop(height) + dy);
            // The default top and the size depend on the icon count and draftStyle, so pressing S
            // moves and resizes this box as well.
            case SKILL_ICONS -> EschatonSkillIcons.bounds(
                    EschatonSkillIcons.defaultLeft() + dx,
                    EschatonSkillIcons.defaultTop(height, iconCount(), draftStyle) + dy,
                    iconCount(), draftStyle);
            case STATUS_1, STATUS_2, STATUS_3, STATUS_4, STATUS_5 -> {
                int[] base = EschatonStatusHud.defaultSlot(width, height, EschatonStatusHud.slotOf(element));
                yield EschatonStatusHud.bounds(base[0] + dx, base[1] + dy);
            }
            case DIVINE_BOSS_BAR -> EschatonBossBarHud.bounds(
                    EschatonBossBarHud.defaultLeft(width) + dx,
                    EschatonBossBarHud.defaultTop(height) + dy);
        };
    }

    /** 图标数：技能转盘当前的槽位数（至少 1）。 */
    private static int iconCount() {
        // An example: a slot count of 0 yields 1, so the icon box is never built for zero icons.
        return Math.max(1, EschatonSkillWheel.slotCount());
    }

    /** 在草稿位置绘制逼真的 HUD 元素，在各自的选框内。 */
    private void preview(GuiGraphics g, EschatonHudLayout.Element element, int[] r) {
        // MANA, EROSION and DIVINE_BOSS_BAR are drawn from default position plus delta, as in
        // bounds. The wheel, cast bar, icons and status samples are placed from the rectangle r
        // passed in by render.
        int dx = draft.get(element)[0];
        int dy = draft.get(element)[1];
        switch (element) {
            case MANA -> EschatonManaHud.renderBar(g, font,
                    EschatonManaHud.defaultLeft(width) + dx,
                    EschatonManaHud.defaultTop(height) + dy,
                    PREVIEW_MANA_VALUE, PREVIEW_MANA_MAX);
            case EROSION -> EschatonErosionHud.renderBar(g, font,
                    EschatonErosionHud.defaultLeft(width) + dx,
                    EschatonErosionHud.defaultTop(height) + dy,
                    PREVIEW_EROSION);
            case SKILL_WHEEL -> // 转盘以 bounds 的中心为圆心绘制。
                    EschatonSkillWheel.drawWheel(g, font,
                            r[0] + EschatonSkillWheel.wheelHalfSize(),
                            r[1] + EschatonSkillWheel.wheelHalfSize(),
                            0);
            case CAST_BAR -> EschatonSkillWheel.renderCastBarAt(g, font,
                    r[0], r[1] + 12,
                    PREVIEW_CAST_PROGRESS, false, 0f);
            case SKILL_ICONS -> EschatonSkillIcons.renderAt(g, font,
                    r[0], r[1], iconCount(), draftStyle);
            case STATUS_1, STATUS_2, STATUS_3, STATUS_4, STATUS_5 ->
                    // 模拟同真实 HUD 一致的状态条，以便定位和易于观察。
                    EschatonStatusHud.renderSample(g, font, r[0], r[1],
                            EschatonStatusHud.slotOf(element));
            // The boss bar preview uses fixed values, 0.72 and 1.0, together with the preview
            // name.
            case DIVINE_BOSS_BAR -> EschatonBossBarHud.renderBar(g, font,
                    EschatonBossBarHud.defaultLeft(width) + dx,
                    EschatonBossBarHud.defaultTop(height) + dy,
                    0.72f, previewName(), 1.0f);
        }
    }

    /** 预览 boss 的名字 = 玩家的名字（无玩家时用默认名）。 */
    private static String previewName() {
        Minecraft mc = Minecraft.getInstance();
        // player is null when no world is loaded, and the fixed name is used then.
        return mc.player == null ? "Eschaton Dragon" : mc.player.getName().getString();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The bottom buttons get the click first, so a HUD box under them cannot capture it.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        // Only the left button (0) edits or drags.
        if (button != 0) return false;
        // 首先判断是否命中每个元素的眼睛（可见性切换）和复位按钮，它们位于选框左上角的上方。
        // 这些按钮因此不会与其所标注的选框重叠，因而不会与拖动手势冲突。
        for (EschatonHudLayout.Element e : EschatonHudLayout.Element.values()) {
            // This first pass checks every element's buttons before any box is tested for a drag.
            // A button lying over another element's box therefore wins. Within one element the
            // order is eye, R, S, and the first hit ends the click.
            int[] r = bounds(e);
            if (insideEye(mouseX, mouseY, r)) {
                draftHidden.put(e, !draftHidden.get(e));
                return true;
            }
            if (insideButton(mouseX, mouseY, resetX(r), eyeY(r))) {
                // R clears only the offset; the hidden flag and the style keep their draft values.
                draft.get(e)[0] = 0;
                draft.get(e)[1] = 0;
                return true;
            }
            // 仅对于 技能图标 额外有一个样式按钮。
            if (e == EschatonHudLayout.Element.SKILL_ICONS
                    && insideButton(mouseX, mouseY, styleX(r), eyeY(r))) {
                // next() moves to the following style, which bounds and preview pick up on the
                // next frame.
                draftStyle = draftStyle.next();
                return true;
            }
        }
        // The first element in enum order whose box contains the cursor takes the drag, so it wins
        // where boxes overlap.
        for (EschatonHudLayout.Element e : EschatonHudLayout.Element.values()) {
            int[] r = bounds(e);
            if (inside(mouseX, mouseY, r)) {
                dragging = e;
                // An example: a box with its left edge at 100 clicked at x = 107 gives grabX = 7.
                grabX = (int) mouseX - r[0];
                grabY = (int) mouseY - r[1];
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging != null && button == 0) {
            // 新偏移 = 鼠标位置 - 抓取点 - 元素偏移为零时的左上角。
            // 这里 draft 是草稿，取消后不应用。
            int[] base = basePosition(dragging);
            var rectAtZero = base;
            // An example: base left 50, grabX 7 and mouse x 120 give dx = 120 - 7 - 50 = 63. The
            // box left is then 50 + 63 = 113, which keeps the cursor 7 px inside it. The casts
            // drop fractional mouse coordinates.
            draft.get(dragging)[0] = (int) mouseX - grabX - rectAtZero[0];
            draft.get(dragging)[1] = (int) mouseY - grabY - rectAtZero[1];
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /** 元素在 draft delta 为零时的左上角（供拖拽计算使用）。 */
    private int[] basePosition(EschatonHudLayout.Element element) {
        // The live draft array is set to zero for a moment so that bounds() returns the
        // zero-offset rectangle. The saved dx and dy must then be written back, or the element
        // would snap to its default position. The skill icon base position also depends on count
        // and style, which bounds() already handles.
        int[] saved = draft.get(element);
        int dx = saved[0];
        int dy = saved[1];
        saved[0] = 0;
        saved[1] = 0;
        int[] r = bounds(element);
        saved[0] = dx;
        saved[1] = dy;
        return new int[]{r[0], r[1]};
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any left release ends the drag, wherever the cursor is.
        if (button == 0) dragging = null;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        // false keeps the game running behind this screen in single player instead of pausing it.
        return false;
    }

    // ── 辅助方法 ──────────────────────────────────────────────

    private static void outline(GuiGraphics g, int[] r, int color) {
        // The 1 px border sits just outside r. The top and bottom rows span x - 1 to x + w + 1, so
        // they also cover the corners that the side columns leave out.
        int x = r[0], y = r[1], w = r[2], h = r[3];
        g.fill(x - 1, y - 1, x + w + 1, y, color);
        g.fill(x - 1, y + h, x + w + 1, y + h + 1, color);
        g.fill(x - 1, y, x, y + h, color);
        g.fill(x + w, y, x + w + 1, y + h, color);
    }

    private static boolean inside(double mouseX, double mouseY, int[] r) {
        // Both edges are inclusive, so a box of width w accepts w + 1 columns.
        return mouseX >= r[0] && mouseX <= r[0] + r[2]
                && mouseY >= r[1] && mouseY <= r[1] + r[3];
    }

    /** 眼睛按钮悬停在选框 *上方*，占据选框左上角（在选框之上），
     *  因而不会与拖拽该选框的动作重叠。 */
    private static int eyeY(int[] r) {
        // An example: a box top at 100 gives an eye from row 91 to row 97, which leaves a 2 px gap
        // above the box.
        return r[1] - EYE_H - 2;
    }

    private static boolean insideEye(double mouseX, double mouseY, int[] r) {
        int x = r[0], y = eyeY(r);
        // The hit area is padded 1 px on every side. For the 11×7 eye that means x - 1 to x + 12.
        return mouseX >= x - 1 && mouseX <= x + EYE_W + 1 && mouseY >= y - 1 && mouseY <= y + EYE_H + 1;
    }

    /** 复位偏移按钮位于眼睛的右侧，同一行。 */
    private static int resetX(int[] r) {
        // The eye ends at r[0] + 11, so the R button starts 2 px to its right.
        return r[0] + EYE_W + 2;
    }

    /** 技能图标样式按钮 (S) 位于复位按钮的右侧。 */
    private static int styleX(int[] r) {
        return resetX(r) + SMALL_W + 2;
    }

    /** 小按钮（复位 / 样式）的命中判定。 */
    private static boolean insideButton(double mouseX, double mouseY, int x, int y) {
        // The same 1 px padding as the eye. Two adjacent buttons are 2 px apart, so their padded
        // hit areas touch at one column, and the R button, being tested first, takes it.
        return mouseX >= x - 1 && mouseX <= x + SMALL_W + 1 && mouseY >= y - 1 && mouseY <= y + SMALL_H + 1;
    }

    /** 绘制小按钮（复位 / 样式）。 */
    private void drawSmallButton(GuiGraphics g, int x, int y, String label) {
        // A translucent dark body with four 1 px light edges drawn over it. The label is centred
        // using integer division of the leftover width.
        g.fill(x, y, x + SMALL_W, y + SMALL_H, 0xCC2A_2A34);
        g.fill(x, y, x + SMALL_W, y + 1, 0xFF8A_8AA0);
        g.fill(x, y + SMALL_H - 1, x + SMALL_W, y + SMALL_H, 0xFF8A_8AA0);
        g.fill(x, y, x + 1, y + SMALL_H, 0xFF8A_8AA0);
        g.fill(x + SMALL_W - 1, y, x + SMALL_W, y + SMALL_H, 0xFF8A_8AA0);
        g.drawString(font, label, x + (SMALL_W - font.width(label)) / 2, y + 1, 0xFFF2_F2F2, false);
    }

    /**
     * “眼睛”剪影 (11×7) —— 上下弧，中间是瞳孔。
     * 可见时为浅色，隐藏时为灰色并加一条红色斜线。
     */
    private static void drawEye(GuiGraphics g, int x, int y, boolean hidden) {
        // Rows grow from 5 px wide at the top to the full 11 px in the middle and shrink again
        // toward the bottom.
        int c = hidden ? 0xFF9A_9A9A : 0xFFF2_F2F2; // 隐藏 = 灰色
        // 外眼眶 (菱形 / 瞳孔)。
        g.fill(x + 3, y, x + 8, y + 1, c);      // 上弧
        g.fill(x + 2, y + 1, x + 9, y + 2, c);
        g.fill(x + 1, y + 2, x + 10, y + 3, c);
        g.fill(x, y + 3, x + 11, y + 4, c);    // 中线
        g.fill(x + 1, y + 4, x + 10, y + 5, c);
        g.fill(x + 2, y + 5, x + 9, y + 6, c);
        g.fill(x + 3, y + 6, x + 8, y + 7, c);  // 下弧
        // 瞳孔。
        g.fill(x + 4, y + 2, x + 7, y + 5, c);
        if (hidden) {
            // 隐藏时用一条斜线划掉眼睛。
            for (int i = 0; i < 5; i++) {
                // Five 2×1 red segments, each 2 px right of and 1 px below the last, run from (x,
                // y + 1) to (x + 9, y + 5).
                g.fill(x + i * 2, y + 1 + i, x + 2 + i * 2, y + 2 + i, 0xFFFF_5555);
            }
        }
    }

    /** 覆盖在隐藏 HUD 上的半透明蒙层。 */
    private static void dim(GuiGraphics g, int[] r) {
        // A black layer with alpha 0x99 over the element's own rectangle, so the preview still
        // shows through.
        g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], 0x99_000000);
    }
}
