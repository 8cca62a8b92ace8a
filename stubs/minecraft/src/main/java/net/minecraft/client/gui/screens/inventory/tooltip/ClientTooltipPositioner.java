// Stand-in for Minecraft's ClientTooltipPositioner: where a tooltip goes on the screen.
package net.minecraft.client.gui.screens.inventory.tooltip;

import org.joml.Vector2i;
import org.joml.Vector2ic;

public interface ClientTooltipPositioner {
    Vector2ic positionTooltip(int screenWidth, int screenHeight, int mouseX, int mouseY, int tooltipWidth, int tooltipHeight);

    /** Vanilla's default: 12 right of and 12 above the mouse, kept on the screen. */
    ClientTooltipPositioner DEFAULT = (screenWidth, screenHeight, mouseX, mouseY, width, height) -> {
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + width > screenWidth) x = Math.max(mouseX - 24 - width, 4);
        if (y + height + 3 > screenHeight) y = screenHeight - height - 3;
        return new Vector2i(x, Math.max(y, 4));
    };
}
