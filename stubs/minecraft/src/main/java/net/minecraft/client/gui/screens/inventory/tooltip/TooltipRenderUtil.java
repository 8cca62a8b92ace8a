// Stand-in for Minecraft's TooltipRenderUtil (with NeoForge's colour arguments): a tooltip's background
// and frame (drawing is the engine's: nothing is drawn).
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.GuiGraphics;

public class TooltipRenderUtil {
    public static void renderTooltipBackground(GuiGraphics graphics, int x, int y, int width, int height, int z,
            int backgroundTop, int backgroundBottom, int borderTop, int borderBottom) {
    }
}
