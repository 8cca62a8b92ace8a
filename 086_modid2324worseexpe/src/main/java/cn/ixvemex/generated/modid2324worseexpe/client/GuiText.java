package cn.ixvemex.generated.modid2324worseexpe.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Translated text for the screens and the HUD layer, drawn within a width.
 */
public final class GuiText {
    private GuiText() {
    }

    /** The translated text of a key with its arguments. */
    public static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    /** Draws the text centred on centreX, trimmed to maxWidth. */
    public static void drawCentered(Font font, GuiGraphics graphics, String text, int centreX, int y, int colour, int maxWidth) {
        // Text wider than maxWidth is cut from the end.
        String shown = font.plainSubstrByWidth(text, maxWidth);
        // Centring uses the trimmed width, e.g. width 40 at centreX 100 starts at x 80.
        graphics.drawString(font, shown, centreX - font.width(shown) / 2, y, colour);
    }

    /** Draws the text from x, trimmed to maxWidth. */
    public static void drawLeft(Font font, GuiGraphics graphics, String text, int x, int y, int colour, int maxWidth) {
        graphics.drawString(font, font.plainSubstrByWidth(text, maxWidth), x, y, colour);
    }
}
