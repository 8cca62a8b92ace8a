// Stand-in for Forge's ForgeGui: the in-game HUD, as Forge draws it layer by layer.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;

public class ForgeGui extends Gui {
    public ForgeGui(Minecraft minecraft) {
        super(minecraft);
    }

    /** Sets the blend and depth state a layer draws with (the stand-in draws nothing). */
    public void setupOverlayRenderState(boolean blend, boolean depthTest) {
    }

    /** How high the left and right HUD stacks (hearts, armour, food...) have grown this frame. */
    public int leftHeight = 39;
    public int rightHeight = 39;
}
