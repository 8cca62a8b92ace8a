// Stand-in for Forge's RegisterGuiOverlaysEvent: posted on the mod buses at the client's setup for the
// mods to add HUD layers; the layers are drawn with the HUD, in order (ids in the mod's namespace).
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    /** The layers registered, bottom first. */
    public static final Map<ResourceLocation, IGuiOverlay> OVERLAYS = new LinkedHashMap<>();
    private final String modId;

    /** Posted on each mod's bus with that mod's id. */
    public RegisterGuiOverlaysEvent(String modId) {
        this.modId = modId;
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        OVERLAYS.put(new ResourceLocation(modId, id), overlay);
    }
}
