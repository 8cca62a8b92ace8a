// Stand-in for Botania's WandHUD: what a block shows on the HUD while a wand looks at it.
package vazkii.botania.api.block;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public interface WandHUD {
    void renderHUD(GuiGraphics graphics, Minecraft minecraft);
}
