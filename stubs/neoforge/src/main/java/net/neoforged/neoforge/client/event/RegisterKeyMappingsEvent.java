// Stand-in for NeoForge's RegisterKeyMappingsEvent: posted on the mod bus at the client setup for the
// mods' key mappings (a KeyMapping is known by its name once made, so registering only hands it on).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping key) {
    }
}
