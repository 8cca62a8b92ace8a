// Stand-in for Minecraft's AdvancementWidget: one advancement's node in its tab, 26 pixels square at its
// place in the tree (28 pixels a column, 27 a row); hovered, it draws its title and description.
package net.minecraft.client.gui.screens.advancements;

import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class AdvancementWidget {
    private final DisplayInfo display;
    private final int x;
    private final int y;
    private final AdvancementProgress progress;

    public AdvancementWidget(DisplayInfo display, AdvancementProgress progress) {
        this.display = display;
        this.progress = progress;
        this.x = (int) Math.floor(display.getX() * 28.0F);
        this.y = (int) Math.floor(display.getY() * 27.0F);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** Whether the mouse (in the tab's space, scrolled by x y) is over the node; a hidden one only once done. */
    public boolean isMouseOver(int x, int y, int mouseX, int mouseY) {
        if (display.isHidden() && (progress == null || !progress.isDone())) {
            return false;
        }
        int left = x + this.x;
        int top = y + this.y;
        return mouseX >= left && mouseX <= left + 26 && mouseY >= top && mouseY <= top + 26;
    }

    /** The hover box: the title and the description (recorded as text). */
    public void drawHover(GuiGraphics graphics, int x, int y, float fade, int width, int height) {
        // Only the two strings are drawn here; the game also draws a framed box and wraps the
        // description.
        graphics.drawString(Minecraft.getInstance().font, display.getTitle(), x + this.x + 32, y + this.y + 9, 0xFFFFFF);
        graphics.drawString(Minecraft.getInstance().font, display.getDescription(), x + this.x + 32, y + this.y + 35, 0xA0A0A0);
    }
}
