/*
 * Draws a 15-cell meter and a caption just left of the hotbar after the GUI renders, but only when
 * the main-hand stack passes ChiyouSwordItem.isChiyou. Filled cells show the stack's mark count.
 * The first unfilled cell fills upward with its charge. Nothing is drawn while both values are
 * zero. All colours pulse from the wall clock, so the bar animates without any tick state.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.item.ChiyouSwordItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ChiyouEdgeHud {

    /**
     * Cell size and spacing in GUI pixels; the layout width below is derived from these.
     */
    private static final int CELL_W = 4;
    private static final int CELL_H = 6;
    private static final int GAP = 2;

    private ChiyouEdgeHud() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_) {
            return;
        }
        ItemStack main = mc.f_91074_.m_21205_();
        if (!ChiyouSwordItem.isChiyou(main)) {
            return;
        }
        int marks = ChiyouSwordItem.marksOf(main);
        int charge = ChiyouSwordItem.chargeOf(main);
        if (marks <= 0 && charge <= 0) {
            return;
        }
        GuiGraphics gfx = event.getGuiGraphics();
        int screenW = gfx.m_280182_();
        int screenH = gfx.m_280206_();
        // 15 cells, left of the hotbar
        int width = CELL_W * 15 + GAP * (15 - 1);
        // The width is 4*15 + 2*14 = 88 px, and 91 is half the vanilla hotbar width. On a 427 px
        // screen, x0 = 213 - 91 - 4 - 88 = 30. The max keeps the bar at least 2 px from the left
        // edge on narrow screens.
        int x0 = Math.max(2, screenW / 2 - 91 - 4 - width);
        int y = screenH - 16;
        long now = System.currentTimeMillis();

        // The caption shows the marks and 6% per mark; for example, 15 marks reads +90% and adds
        // the full suffix.
        String label = "强锋 ×" + marks + "（+" + (marks * 6) + "%）"
                + (marks >= 15 ? " · 锋满" : "");
        int mid = x0 + width / 2;
        int labelColor = marks >= 15
                ? pulseColor(now, 255, 64, 64, 255, 192, 192)
                : pulseColor(now, 232, 178, 58, 255, 224, 144);
        gfx.m_280137_(mc.f_91062_, label, mid, y - 11, labelColor);

        int bgRight = x0 + width + 3;
        gfx.m_280509_(x0 - 3, y - 2, bgRight, y + CELL_H + 2, 0x80000000);
        for (int i = 0; i < 15; i++) {
            int cx = x0 + i * (CELL_W + GAP);
            if (i < marks) {
                // Each cell's sine phase lags by 0.55 rad per index, so the green and blue
                // brightening travels along the filled cells while red stays at 255.
                float t = (Mth.m_14031_(now / 260F - i * 0.55F) + 1F) * 0.5F;
                int g = (int) Mth.m_14179_(t, 48F, 216F);
                int b = (int) Mth.m_14179_(t, 48F, 96F);
                gfx.m_280509_(cx, y, cx + CELL_W, y + CELL_H, 0xFFFF0000 | (g << 8) | b);
            } else if (i == marks && charge > 0) {
                // next cell fills from the bottom as charge builds
                gfx.m_280509_(cx, y, cx + CELL_W, y + CELL_H, 0xFF2B2B2B);
                // Charge is scaled over 7 steps of the 6 px cell: charge 3 gives 18/7 = 2 px and
                // charge 7 gives a full cell. The max keeps any positive charge visible as at
                // least 1 px.
                int fill = Math.max(1, CELL_H * charge / 7);
                gfx.m_280509_(cx, y + CELL_H - fill, cx + CELL_W, y + CELL_H, 0xFFE8B23A);
            } else {
                gfx.m_280509_(cx, y, cx + CELL_W, y + CELL_H, 0xFF2B2B2B);
            }
        }
    }

    private static int pulseColor(long now, int r0, int g0, int b0,
                                  int r1, int g1, int b1) {
        // The sine of now/420 repeats about every 2.64 s. The resulting t in 0..1 blends each
        // channel from the first triple to the second, then packs an opaque ARGB int.
        float t = (Mth.m_14031_(now / 420F) + 1F) * 0.5F;
        int r = (int) Mth.m_14179_(t, r0, r1);
        int g = (int) Mth.m_14179_(t, g0, g1);
        int b = (int) Mth.m_14179_(t, b0, b1);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
