/*
 * Draws a client-side HUD column, row or cluster of skill icons after the game GUI renders, one
 * per skill-wheel slot. It is skipped when there is no player, the GUI is hidden, a screen is
 * open, or the layout hides the element. panelWidth and panelHeight give the bounding box used for
 * vertical centring and for bounds. positionOf places icons to match that same box. Each icon is
 * drawn as frame hole, texture, cooldown mask and slot frame, in that order, with layout offsets
 * added to the default corner.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * 技能图标 HUD（仅客户端）。每个图标在冷却时叠加蒙版，
 * 比例由 {@link EschatonCooldowns#progress} 决定。
 *
 * <p>位置与样式可调：默认贴于屏幕左侧并垂直居中（{@link #defaultLeft} /
 * {@link #defaultTop}），偏移、样式与隐藏读取自 {@link EschatonHudLayout}。
 * 包围盒由 {@link #bounds} 提供。</p>
 */
@EventBusSubscriber(modid = "eschaton_dragon", value = Dist.CLIENT)
public final class EschatonSkillIcons {

    /**
     * No instances; the bus subscription only needs the static render handler.
     */
    private EschatonSkillIcons() {
    }

    /** 单个技能图标边长（像素）。 */
    public static final int ICON = 20;
    /** 技能图标之间间距（像素）。 */
    private static final int GAP = 4;
    /** cluster 样式下各图标间距（像素）。 */
    private static final int CLUSTER_GAP = 2;
    /** cluster 样式下每行图标数。 */
    private static final int CLUSTER_COLS = 3;

    /** 图标与屏幕边缘的安全边距（像素）。 */
    private static final int MARGIN = 4;

    /** 冷却蒙版色（ARGB，半透明红）。 */
    private static final int COOLDOWN_MASK = 0x99FF3B30;

    /**
     * The cluster style packs icons tighter than the straight-line styles.
     */
    private static int gapOf(EschatonHudLayout.SkillIconStyle style) {
        return style == EschatonHudLayout.SkillIconStyle.CLUSTER ? CLUSTER_GAP : GAP;
    }

    /** 默认左上角 X。 */
    public static int defaultLeft() {
        // Default anchor is the left edge; any move comes only from layout offsets.
        return MARGIN;
    }

    /** 默认左上角 Y（按样式垂直居中）。 */
    public static int defaultTop(int screenHeight, int count, EschatonHudLayout.SkillIconStyle style) {
        // Worked example: screen height 240 with 5 vertical icons gives a panel height of 5·20 +
        // 4·4 = 116 and a top of 62; the result goes negative if the panel is taller than the
        // screen.
        return (screenHeight - panelHeight(count, style)) / 2;
    }

    /** 按样式的 count 个图标包围盒宽度。*/
    public static int panelWidth(int count, EschatonHudLayout.SkillIconStyle style) {
        // An empty panel still reports one icon's size, so the box is never zero-sized.
        if (count <= 0) return ICON;
        int g = gapOf(style);
        return switch (style) {
            case HORIZONTAL -> count * ICON + (count - 1) * g;
            case VERTICAL -> ICON;
            // Width is capped at three columns: 5 icons give 3·20 + 2·2 = 64.
            case CLUSTER -> Math.min(CLUSTER_COLS, count) * ICON + (Math.min(CLUSTER_COLS, count) - 1) * g;
        };
    }

    /** 按样式的 count 个图标包围盒高度。 */
    public static int panelHeight(int count, EschatonHudLayout.SkillIconStyle style) {
        if (count <= 0) return ICON;
        int g = gapOf(style);
        return switch (style) {
            case VERTICAL -> count * ICON + (count - 1) * g;
            case HORIZONTAL -> ICON;
            case CLUSTER -> {
                int rows = rowCount(count);
                // Worked example: 5 icons make 2 rows, so the height is 2·20 + 1·2 = 42.
                yield rows * ICON + (rows - 1) * g;
            }
        };
    }

    /** cluster 样式下总行数。 */
    private static int rowCount(int count) {
        // Ceiling division: 5 gives 2, 6 gives 2 and 7 gives 3.
        return (count + CLUSTER_COLS - 1) / CLUSTER_COLS;
    }

    /** 图标包围盒 {left, top, width, height}。 */
    public static int[] bounds(int left, int top, int count, EschatonHudLayout.SkillIconStyle style) {
        return new int[] { left, top, panelWidth(count, style), panelHeight(count, style) };
    }

    /** 第 index 个图标的冷却进度；索引越界时为 0。 */
    public static float cooldownProgress(int index) {
        // The slot name is the key into the cooldown table; an out-of-range index shows no mask.
        if (index < 0 || index >= EschatonSkillWheel.slotCount()) return 0f;
        return EschatonCooldowns.progress(EschatonSkillWheel.slotName(index));
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Also hidden while any screen is open, so the icons never draw over menus.
        if (mc.player == null || mc.options.hideGui || mc.screen != null) return;
        if (EschatonHudLayout.hidden(EschatonHudLayout.Element.SKILL_ICONS)) return;

        int count = EschatonSkillWheel.slotCount();
        if (count <= 0) return;

        EschatonHudLayout.SkillIconStyle style = EschatonHudLayout.skillIconStyle();
        // Layout offsets shift the default corner rather than replacing it, so centring still
        // follows the screen height.
        int left = defaultLeft() + EschatonHudLayout.offsetX(EschatonHudLayout.Element.SKILL_ICONS);
        int top = defaultTop(mc.getWindow().getGuiScaledHeight(), count, style)
                + EschatonHudLayout.offsetY(EschatonHudLayout.Element.SKILL_ICONS);
        renderAt(event.getGuiGraphics(), mc.font, left, top, count, style);
    }

    /** 在指定左上角 (left,top) 画 count 个技能图标。 */
    public static void renderAt(GuiGraphics g, Font font, int left, int top, int count,
                                EschatonHudLayout.SkillIconStyle style) {
        for (int i = 0; i < count; i++) {
            int[] pos = positionOf(i, left, top, count, style);
            int x = pos[0];
            int y = pos[1];
            int inset = EschatonHudFrame.holeInset(ICON);
            int hole = EschatonHudFrame.holeSize(ICON);
            EschatonHudFrame.fillHole(g, x, y, ICON);

            ResourceLocation tex = EschatonSkillWheel.iconTexture(i);
            // A slot with no texture still gets its filled hole and frame.
            if (tex != null) {
                EschatonHudFrame.drawSpellIcon(g, x, y, ICON, tex);
            }

            float op = cooldownProgress(i);
            // At exactly 0 no mask is drawn.
            if (op > 0f) {
                int ix = x + inset;
                int iy = y + inset;
                // The mask covers from covered rows below the top down to the bottom. With a
                // 16-pixel hole and op 0.25, it covers the bottom 12 rows.
                int covered = Math.round(hole * op);
                int top2 = iy + covered;
                // Once covered reaches the hole size (op ≥ 1), nothing is filled.
                if (top2 < iy + hole) {
                    g.fill(ix, top2, ix + hole, iy + hole, COOLDOWN_MASK);
                }
            }

            // The frame is drawn last so it sits above the icon and the mask.
            EschatonHudFrame.drawSlot(g, x, y, ICON);
        }
    }

    /** 第 index 个图标的 {x,y}。 */
    private static int[] positionOf(int index, int left, int top, int count,
                                    EschatonHudLayout.SkillIconStyle style) {
        int g = gapOf(style);
        return switch (style) {
            case VERTICAL -> new int[] { left, top + index * (ICON + g) };
            case HORIZONTAL -> new int[] { left + index * (ICON + g), top };
            case CLUSTER -> {
                int row = index / CLUSTER_COLS;
                int col = index % CLUSTER_COLS;
                // 让每行居中：末行可能不满。
                int inRow = Math.min(CLUSTER_COLS, count - row * CLUSTER_COLS);
                int rows0 = Math.min(CLUSTER_COLS, count);
                // Integer division can drop half a pixel when the gap makes (ICON + g) odd.
                int rowInset = (rows0 - inRow) * (ICON + g) / 2;
                int x = left + rowInset + col * (ICON + g);
                int y = top + row * (ICON + g);
                yield new int[] { x, y };
            }
        };
    }
}
