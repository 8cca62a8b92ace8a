// Stand-in for Minecraft's GuiGraphicsExtractor (later versions, where screens hand over what to
// draw): records the text, as GuiGraphics does.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor extends GuiGraphics {
    public GuiGraphicsExtractor(Minecraft minecraft) {
        super(minecraft);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x, y, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text, x, y, color);
    }
}
