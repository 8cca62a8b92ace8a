// Stand-in for Minecraft's Gui: the in-game HUD, whose drawing is the loaders' HUD hooks here.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import standin.GameEvents;

public class Gui {
    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void render(GuiGraphics graphics, float partialTick) {
        GameEvents.fire(l -> l.renderHud(graphics, partialTick));
    }
}
