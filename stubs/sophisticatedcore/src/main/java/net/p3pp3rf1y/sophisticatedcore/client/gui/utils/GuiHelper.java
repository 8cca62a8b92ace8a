// Stand-in for Sophisticated Core's GuiHelper: GUI textures and drawing them (the stand-in draws no art).
package net.p3pp3rf1y.sophisticatedcore.client.gui.utils;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class GuiHelper {
    public static final ResourceLocation GUI_CONTROLS = new ResourceLocation("sophisticatedcore", "textures/gui/gui_controls.png");
    public static final TextureBlitData CRAFTING_RESULT_SLOT = new TextureBlitData(GUI_CONTROLS, new UV(71, 216), new Dimension(26, 26));

    private GuiHelper() {
    }

    /**
     * This stub draws nothing, unlike Sophisticated Core, which draws the texture region.
     */
    public static void blit(GuiGraphics guiGraphics, int x, int y, TextureBlitData texData) {
    }

    public static void renderSlotsBackground(GuiGraphics guiGraphics, int x, int y, int slotsInRow, int rows) {
    }
}
