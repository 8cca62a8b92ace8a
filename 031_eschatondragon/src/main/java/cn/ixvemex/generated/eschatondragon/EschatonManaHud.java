/*
 * Draws the mana bar on the client after the GUI renders, taking the latest server snapshot from
 * EschatonManaSync and the offset and hidden flag from EschatonHudLayout. The default position is
 * derived from the scaled screen size so that the bar sits left of the skill panel near the bottom
 * edge, and the layout offset is added to it. renderBar and bounds are public, so other code can
 * draw the bar or get its box at any position, such as in the layout editor.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * 魔力条 HUD：空/满两套贴图按魔力比例填充，数值叠字显示在条上方。
 * <p>
 * 默认位置在技能轮面板左侧、屏幕底部；偏移走 {@link EschatonHudLayout}（编辑器可拖）。
 */
@EventBusSubscriber(modid = "eschaton_dragon", value = Dist.CLIENT)
public final class EschatonManaHud {
    private static final ResourceLocation TEXTURE_EMPTY =
            ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "textures/gui/eschaton_mana_empty.png");
    private static final ResourceLocation TEXTURE_FULL =
            ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "textures/gui/eschaton_mana_full.png");

    /** 贴图源尺寸。 */
    private static final int SRC_W = 256;
    /**
     * Source and drawn sizes share an 8:1 ratio, 256×32 and 128×16.
     */
    private static final int SRC_H = 32;

    /** 魔力条绘制尺寸。 */
    private static final int BAR_W = 128;
    private static final int BAR_H = 16;

    // 技能轮面板几何（用于右缘对齐）。
    private static final int DS_SKILL_BAR_WIDTH = 80;
    /**
     * The skill panel's size and margin are fixed numbers here, not read from the panel, so a
     * panel change must be copied here to keep the bar aligned.
     */
    private static final int DS_SKILL_BAR_MARGIN = 20;

    /** 魔力条与技能轮面板的间隔。 */
    private static final int GAP = 8;

    /** 技能轮面板主条高度（用于底缘对齐）。 */
    private static final int DS_SKILL_BAR_HEIGHT = 20;

    /** 数值文字颜色。 */
    private static final int TEXT_COLOR = 0xFFE0C6FF;

    /** 数值文字在条上方的偏移。 */
    private static final int TEXT_GAP = 11;

    private EschatonManaHud() {
    }

    /** 魔力条左缘默认位置（在技能轮面板左侧）。 */
    public static int defaultLeft(int screenWidth) {
        // On a 480-wide scaled screen: 480 - 20 - 80 - 8 - 128 = 244.
        return screenWidth
                - DS_SKILL_BAR_MARGIN - DS_SKILL_BAR_WIDTH
                - GAP - BAR_W;
    }

    /** 魔力条顶缘默认位置。 */
    public static int defaultTop(int screenHeight) {
        // On a 270-high screen: 270 - 20 + 2 = 252, so the 16-high bar ends at 268.
        return screenHeight - DS_SKILL_BAR_HEIGHT + 2;
    }

    /** 魔力条连文字的包围框 {x,y,w,h}（编辑器用，数值文字在条上方）。 */
    public static int[] bounds(int left, int top) {
        // The box starts TEXT_GAP above the bar to take in the number text; left 244 and top 252
        // give {244, 241, 128, 27}.
        return new int[]{left, top - TEXT_GAP, BAR_W, TEXT_GAP + BAR_H};
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        // Skips drawing when there is no player, when the GUI is hidden, or while any screen is
        // open.
        if (player == null || mc.options.hideGui || mc.screen != null) {
            return;
        }
        // 未持魔力或被隐藏都不绘制。
        if (!EschatonManaSync.visible() || EschatonHudLayout.hidden(EschatonHudLayout.Element.MANA)) {
            return;
        }
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        // Offsets are added to GUI-scaled coordinates, so they are in scaled pixels.
        int left = defaultLeft(screenWidth) + EschatonHudLayout.offsetX(EschatonHudLayout.Element.MANA);
        int top = defaultTop(screenHeight) + EschatonHudLayout.offsetY(EschatonHudLayout.Element.MANA);
        renderBar(event.getGuiGraphics(), mc.font, left, top,
                EschatonManaSync.value(), EschatonManaSync.max());
    }

    /**
     * 绘制魔力条（顶缘 top，左缘 left，{@link #BAR_W}×{@link #BAR_H}），再在上方居中绘制数值。
     */
    public static void renderBar(GuiGraphics gui, Font font, int left, int top, float value, float max) {
        // A cap of 0 or less gives an empty bar instead of a division by zero, and values above
        // the cap draw a full bar.
        float pct = max <= 0F ? 0F : Mth.clamp(value / max, 0F, 1F);
        EschatonHudFrame.drawProgress(gui, TEXTURE_EMPTY, TEXTURE_FULL,
                SRC_W, SRC_H, left, top, BAR_W, BAR_H, pct);

        // 数值叠字：上方居中。
        Component numbers = Component.translatable("eschaton_dragon.mana.hud",
                Math.round(value), Math.round(max));
        // Centers the text over the bar, half the bar width minus half the text width, and draws
        // it with a shadow.
        gui.drawString(font, numbers, left + BAR_W / 2 - font.width(numbers) / 2,
                top - TEXT_GAP, TEXT_COLOR, true);
    }
}
