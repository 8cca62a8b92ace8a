// Stand-in for NeoForge's RegisterGuiLayersEvent: mods add HUD layers (mod bus); the layers are
// drawn in order with the HUD.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    public static final List<LayeredDraw.Layer> LAYERS = new ArrayList<>();

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        LAYERS.add(layer);
    }
}
