package cn.ixvemex.generated.gshifthudhud.client;

import net.minecraft.client.gui.GuiGraphics;

/** Draws only the Omni read-outs of the cockpit HUD. */
public final class StandaloneOmniHud {
    /**
     * Draws only the read-outs; their layout and content come from `CockpitHud`.
     */
    public static void render(GuiGraphics graphics) {
        CockpitHud.renderReadouts(graphics);
    }

    private StandaloneOmniHud() {
    }
}
