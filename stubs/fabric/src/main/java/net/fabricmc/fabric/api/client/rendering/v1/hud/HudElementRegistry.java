// Stand-in for Fabric API's HudElementRegistry: the mods' HUD elements by id, drawn in the order added
// after the vanilla HUD.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.put(id, element);
    }

    /** Each element draws (Fabric API's hook into the HUD's drawing). */
    public static void extractAll(GuiGraphicsExtractor extractor, DeltaTracker deltaTracker) {
        ELEMENTS.values().forEach(element -> element.extractRenderState(extractor, deltaTracker));
    }
}
