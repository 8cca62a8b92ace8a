// Stand-in for Fabric API's HudElement (later versions): one element of the in-game HUD, which hands
// over what to draw each frame.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

@FunctionalInterface
public interface HudElement {
    void extractRenderState(GuiGraphicsExtractor extractor, DeltaTracker deltaTracker);
}
