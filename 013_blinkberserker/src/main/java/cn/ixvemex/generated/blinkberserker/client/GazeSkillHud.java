/*
 * Draws a four-row skill card stack at the bottom right of the screen, after the hotbar overlay
 * and only while the katana is held. The server pushes state through apply, which copies each
 * field into volatile statics that the render handler reads every frame. onHud computes a
 * bottom-aligned anchor and stacks rows upward. Each row method chooses state text, colors and a
 * fill fraction, then hands them to row, which draws the card. Tick counts are shown as seconds at
 * 20 ticks per second.
 */
package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.item.GazeKatanaItem;
import cn.ixvemex.generated.blinkberserker.network.GazeSync;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 冷却 HUD —— 屏幕右下角的四行小卡片，握刀时绘制，状态由 {@link GazeSync.SkillState} 推送。
 * 四行自上而下：识窥 / 先手 / 尸甲 / 归刀。
 * 冷却中画进度条 + 剩余秒；就绪高亮。
 */
@Mod.EventBusSubscriber(modid = "blink_berserker", value = Dist.CLIENT)
public final class GazeSkillHud {

    /**
     * Card size in GUI pixels; rows are stacked with a 1px gap.
     */
    private static final int ROW_W = 88;
    private static final int ROW_H = 15;
    /**
     * Gap between the window bottom and the lowest row's bottom edge.
     */
    private static final int BOTTOM_MARGIN = 30;

    // ============ 各行独立状态（由 GazeSync 推送；冷却 0 表示就绪） ============
    private static volatile int blinkCd, blinkMax = 10;      // 识窥 · 默认 0.5s
    private static volatile int placeCd, placeMax = 6;       // 尸甲 · 默认 0.3s

    private static volatile int strikeCd, strikeMax = 200;   // 先手 · 默认 10s
    private static volatile int volleyCd, volleyMax = 60;    // 归刀 · 默认 3s
    private static volatile int strikesLeft;                 // >0 = 先手连斩进行中
    private static volatile boolean volleyActive;            // 归刀进行中

    private static volatile int phantoms;                    // 在场幻影数

    // ============ 配色 ============
    private static final int COLOR_BLINK = 0xFF9A5CFF;       // 识窥：紫
    private static final int COLOR_STRIKE = 0xFFE0534F;      // 先手：红
    private static final int COLOR_PLACE = 0xFF4FD8FF;       // 尸甲：青
    private static final int COLOR_VOLLEY = 0xFFFFC94A;      // 归刀：金
    private static final int COLOR_READY = 0xFF58D874;       // 就绪：绿
    private static final int COLOR_CD = 0xFFFF8E8E;          // 冷却数字：浅红
    private static final int COLOR_CD_BAR = 0xFFB34A46;      // 冷却条填充：暗红
    private static final int COLOR_STRIKE_TEXT = 0xFFFFC94A;
    private static final int COLOR_FULL = 0xFFFFB24A;        // 幻影满：橙
    private static final int COLOR_IDLE = 0xFF8FA0A8;        // 不可用：灰

    private GazeSkillHud() {}

    /**
     * Fields are written one at a time, so a frame drawn mid-update may mix old and new values.
     */
    public static void apply(GazeSync.SkillState msg) {
        blinkCd = msg.blinkCd();
        // Every max is clamped to at least 1 because the rows divide by it; a zero max would give
        // an infinite or NaN fraction.
        blinkMax = Math.max(1, msg.blinkMax());
        placeCd = msg.placeCd();
        placeMax = Math.max(1, msg.placeMax());

        strikeCd = msg.strikeCd();
        strikeMax = Math.max(1, msg.strikeMax());
        volleyCd = msg.volleyCd();
        volleyMax = Math.max(1, msg.volleyMax());
        strikesLeft = msg.strikesLeft();
        // The message carries the flag as an int; any nonzero value means active.
        volleyActive = msg.volleyActive() != 0;
        phantoms = msg.phantoms();
    }

    @SubscribeEvent
    public static void onHud(RenderGuiOverlayEvent.Post event) {
        // The post event fires once for each overlay, so drawing only after the hotbar keeps it to
        // once per frame.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Also returns early when the checked options flag is set.
        if (player == null || mc.f_91073_ == null || mc.f_91066_.f_92062_) return;
        // Hidden while spectating or sleeping.
        if (player.m_5833_() || player.m_5803_()) return;
        // 冷却 HUD 只在握刀时显示
        if (!GazeKatanaItem.isHolding(player)) return;

        var window = event.getWindow();
        var g = event.getGuiGraphics();
        // 底对齐：归刀 → 尸甲 → 先手 → 识窥自下而上叠
        int x = window.m_85445_() - ROW_W - 6;
        int y = window.m_85446_() - BOTTOM_MARGIN;
        // Level game time drives the volley flash, so it advances per tick rather than per frame.
        long time = mc.f_91073_.m_46467_();
        // Each step moves up 16px. Trace: anchor 210 puts volley at 194, place at 178, strike at
        // 162 and blink at 146.
        y -= ROW_H + 1; volleyRow(g, mc, x, y, time);
        y -= ROW_H + 1; placeRow(g, mc, x, y);
        y -= ROW_H + 1; strikeRow(g, mc, x, y);
        y -= ROW_H + 1; blinkRow(g, mc, x, y);
    }

    private static void blinkRow(net.minecraft.client.gui.GuiGraphics g, Minecraft mc, int x, int y) {
        if (blinkCd > 0) {
            // Elapsed share of the cooldown. Trace: max 10 and 4 left give 0.6.
            float frac = (float) (blinkMax - blinkCd) / blinkMax;
            row(g, mc, x, y, "hud.blink_berserker.gaze.blink", COLOR_BLINK,
                    secs(blinkCd), COLOR_CD, frac, COLOR_BLINK);
        } else {
            row(g, mc, x, y, "hud.blink_berserker.gaze.blink", COLOR_BLINK,
                    txt("hud.blink_berserker.gaze.ready"), COLOR_READY, 1f, COLOR_READY);
        }
    }

    private static void strikeRow(net.minecraft.client.gui.GuiGraphics g, Minecraft mc, int x, int y) {
        if (strikesLeft > 0) {
            // 先手连斩进行中：逐击计数，进度条随击数充满
            int done = 10 - strikesLeft + 1;
            row(g, mc, x, y, "hud.blink_berserker.gaze.strike", COLOR_STRIKE,
                    txt("hud.blink_berserker.gaze.striking", done), COLOR_STRIKE_TEXT,
                    done / 10f, COLOR_STRIKE_TEXT);
        } else if (strikeCd > 0) {
            float frac = (float) (strikeMax - strikeCd) / strikeMax;
            row(g, mc, x, y, "hud.blink_berserker.gaze.strike", COLOR_STRIKE,
                    secs(strikeCd), COLOR_CD, frac, COLOR_CD_BAR);
        } else {
            row(g, mc, x, y, "hud.blink_berserker.gaze.strike", COLOR_STRIKE,
                    txt("hud.blink_berserker.gaze.ready"), COLOR_READY, 1f, COLOR_READY);
        }
    }

    private static void placeRow(net.minecraft.client.gui.GuiGraphics g, Minecraft mc, int x, int y) {
        // placeMax serves both as the denominator of this count and as the cap checked below.
        String count = phantoms + "/" + placeMax;
        if (placeCd > 0) {
            // 冷却中：显示剩余秒，进度条固定半格
            row(g, mc, x, y, "hud.blink_berserker.gaze.place", COLOR_PLACE,
                    secs(placeCd), COLOR_CD, 0.5f, COLOR_PLACE);
        } else if (phantoms >= placeMax) {
            // 幻影已满：满条 + 橙字计数
            row(g, mc, x, y, "hud.blink_berserker.gaze.place", COLOR_PLACE,
                    count, COLOR_FULL, 1f, COLOR_FULL);
        } else {
            // Remaining room. Trace: placeMax 6 with 2 phantoms gives 4/6, about 0.67.
            float room = (float) (placeMax - phantoms) / placeMax;
            row(g, mc, x, y, "hud.blink_berserker.gaze.place", COLOR_PLACE,
                    count, COLOR_READY, room, COLOR_PLACE);
        }
    }

    /** 归刀行：进行中呼吸闪烁；冷却中显示剩余秒；无幻影时灰显；否则就绪。 */
    private static void volleyRow(net.minecraft.client.gui.GuiGraphics g, Minecraft mc, int x, int y, long time) {
        if (volleyActive) {
            // Fill swings between 0.5 and 1.0, with a period of about 21 ticks (2π/0.3).
            float flash = 0.75f + 0.25f * Mth.m_14031_(time * 0.3f);
            row(g, mc, x, y, "hud.blink_berserker.gaze.volley", COLOR_VOLLEY,
                    txt("hud.blink_berserker.gaze.volleying"), COLOR_VOLLEY, flash, COLOR_VOLLEY);
        } else if (volleyCd > 0) {
            float frac = (float) (volleyMax - volleyCd) / volleyMax;
            row(g, mc, x, y, "hud.blink_berserker.gaze.volley", COLOR_VOLLEY,
                    secs(volleyCd), COLOR_CD, frac, COLOR_VOLLEY);
        } else if (phantoms <= 0) {
            row(g, mc, x, y, "hud.blink_berserker.gaze.volley", COLOR_VOLLEY,
                    txt("hud.blink_berserker.gaze.no_phantom_short"), COLOR_IDLE, 0f, COLOR_IDLE);
        } else {
            row(g, mc, x, y, "hud.blink_berserker.gaze.volley", COLOR_VOLLEY,
                    txt("hud.blink_berserker.gaze.ready"), COLOR_READY, 1f, COLOR_READY);
        }
    }

    /**
     * 单行卡片：圆点 + 技能名 + 右对齐状态 + 底部进度条。
     * frac = 完成度（冷却 = 已走比例；其余 = 可用比例），1 = 满条。
     */
    private static void row(net.minecraft.client.gui.GuiGraphics g, Minecraft mc, int x, int y,
                            String labelKey, int dotColor, String state, int stateColor,
                            float frac, int barColor) {
        var font = mc.f_91062_;
        // Translucent background covering the whole card.
        g.m_280509_(x, y, x + ROW_W, y + ROW_H, 0x990B1114);
        g.m_280509_(x + 2, y + 3, x + 4, y + 5, dotColor);
        g.m_280430_(font, Component.m_237115_(labelKey), x + 7, y + 1, 0xFFDDE3E8);
        int sw = font.m_92895_(state);
        // State text is right-aligned 3px from the card's right edge, measured with the font's
        // width.
        g.m_280488_(font, state, x + ROW_W - 3 - sw, y + 1, stateColor);
        // 底部进度条：贴行底，2px 高，两侧各留 2px
        int trackX = x + 2, trackW = ROW_W - 4;
        // The bar sits 4px above the row bottom, inside the 15px card.
        int barY = y + ROW_H - 4;
        g.m_280509_(trackX, barY, trackX + trackW, barY + 2, 0xFF17242B);
        // The fraction is clamped to [0,1] and rounded to the 84px track. Trace: 0.6 gives 50px.
        int fw = Math.round(Mth.m_14036_(frac, 0f, 1f) * trackW);
        // A zero-width fill is skipped, leaving only the dark track.
        if (fw > 0) {
            g.m_280509_(trackX, barY, trackX + fw, barY + 2, barColor);
        }
    }

    private static String secs(int ticks) {
        // Trace: 30 ticks becomes "1.5s". Locale.ROOT keeps the decimal point independent of the
        // user's locale.
        return String.format(Locale.ROOT, "%.1fs", ticks / 20.0f);
    }

    private static String txt(String key, Object... args) {
        // Resolves the translation key with its arguments into display text on each call.
        return Component.m_237110_(key, args).getString();
    }
}
