/*
 * Draws a full-screen layer only while the local player has a Babylon Dominion cast, and returns
 * at once otherwise. It uses the cast's elapsed time to size the letterbox bars and to time two
 * brief colour flashes, and it writes the cancel hint in the top-right corner.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.util.Mth;

/**
 * Babylon Dominion full-screen HUD, like CaladbolgHudOverlay: letterbox bars, a flash when the shots
 * begin to land (8.1 s) and at the zenith pulse (12.68 s), and the cancel hint.
 */
public final class BabylonDominionHudOverlay implements LayeredDraw.Layer {
    public static final BabylonDominionHudOverlay INSTANCE = new BabylonDominionHudOverlay();

    private BabylonDominionHudOverlay() {}

    @Override
    public void render(GuiGraphics g, DeltaTracker deltaTracker) {
        var cast = ClientBabylonDominionState.getLocalCast();
        if (cast == null) {
            return;
        }
        int w = g.guiWidth();
        int h = g.guiHeight();
        double t = cast.getElapsedSeconds();
        Font font = Minecraft.getInstance().font;

        // The bars ease in over the first 0.45 s and out over the last second; at full size each
        // is 10% of the height, so 24 px on a 240 px screen.
        float bar = smooth(t, 0.0, 0.45) * (1.0f - smooth(t, 17.0, 18.0));
        int barH = Math.round(h * 0.10f * bar);
        if (barH > 0) {
            g.fill(0, 0, w, barH, 0xE6000000);
            g.fill(0, h - barH, w, h, 0xE6000000);
        }
        drawFlash(g, w, h, t, 8.02, 8.30, 0xFFE6A0, 0.30f);
        drawFlash(g, w, h, t, 12.68, 13.05, 0xFFF4D8, 0.38f);

        // The hint shows the key currently bound to cancelling the cinematic.
        String cancel = "[" + EaKeyBindings.CANCEL_CINEMATIC.getTranslatedKeyMessage().getString() + "] 取消過場";
        g.drawString(font, cancel, w - font.width(cancel) - 8, 6, 0x99CCCCCC, false);
    }

    private static void drawFlash(GuiGraphics g, int w, int h, double t, double start, double end, int rgb, float maxA) {
        if (t < start || t > end) return;
        double u = (t - start) / (end - start);
        // The envelope rises linearly over the first quarter of the window and falls over the
        // rest; for 8.02–8.30 s it peaks at 8.09 s.
        float env = u < 0.25 ? (float) (u / 0.25) : (float) (1.0 - (u - 0.25) / 0.75);
        // The peak alpha is maxA * 255; for 0.30 that is round(76.5) = 77.
        int ab = Mth.clamp(Math.round(env * maxA * 255), 0, 255);
        // Fills at alpha 2 or below are skipped; the alpha byte goes into the top 8 bits of the
        // ARGB colour.
        if (ab > 2) g.fill(0, 0, w, h, (ab << 24) | (rgb & 0xFFFFFF));
    }

    private static float smooth(double t, double a, double b) {
        double x = Mth.clamp((t - a) / (b - a), 0.0, 1.0);
        return (float) (x * x * (3 - 2 * x));
    }
}
