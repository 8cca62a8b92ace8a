// Stand-in for NeoForge's SoundEngineLoadEvent: the client's sound engine has (re)loaded.
package net.neoforged.neoforge.client.event.sound;

import net.minecraft.client.sounds.SoundEngine;
import net.neoforged.bus.api.Event;

public class SoundEngineLoadEvent extends Event {
    private final SoundEngine engine;

    public SoundEngineLoadEvent(SoundEngine engine) {
        this.engine = engine;
    }

    public SoundEngine getEngine() {
        return engine;
    }
}
