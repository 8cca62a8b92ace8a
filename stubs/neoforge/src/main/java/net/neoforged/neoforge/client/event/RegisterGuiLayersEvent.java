// Stand-in for NeoForge's RegisterGuiLayersEvent: posted on the mod bus at the client's setup for the
// mods to add HUD layers; the layers are drawn with the HUD, in order.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    /** The layers registered, bottom first. */
    public static final Map<ResourceLocation, LayeredDraw.Layer> LAYERS = new LinkedHashMap<>();

    /** A layer drawn before all the others. */
    public void registerBelowAll(ResourceLocation id, LayeredDraw.Layer layer) {
        Map<ResourceLocation, LayeredDraw.Layer> before = new LinkedHashMap<>(LAYERS);
        LAYERS.clear();
        LAYERS.put(id, layer);
        LAYERS.putAll(before);
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        // A repeated id keeps its place but takes the new layer; NeoForge throws instead.
        LAYERS.put(id, layer);
    }

    /** The layer drawn just after the other one (after all when the other is vanilla's, which the stand-in draws none of). */
    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        if (!LAYERS.containsKey(other)) {
            LAYERS.put(id, layer);
            return;
        }
        Map<ResourceLocation, LayeredDraw.Layer> before = new LinkedHashMap<>(LAYERS);
        LAYERS.clear();
        before.forEach((key, value) -> {
            LAYERS.put(key, value);
            if (key.equals(other)) {
                LAYERS.put(id, layer);
            }
        });
    }
}
