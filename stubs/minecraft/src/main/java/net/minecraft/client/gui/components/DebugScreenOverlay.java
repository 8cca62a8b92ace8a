// Stand-in for Minecraft's DebugScreenOverlay: the F3 debug screen, shown or hidden (F3 toggles it).
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    private boolean renderDebug;

    public boolean showDebugScreen() {
        return renderDebug;
    }

    public void toggleOverlay() {
        renderDebug = !renderDebug;
    }
}
