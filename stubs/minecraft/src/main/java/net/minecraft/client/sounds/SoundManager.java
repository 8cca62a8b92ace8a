// Stand-in for Minecraft's SoundManager: plays nothing, records the sounds the client plays.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** The sounds played, in order. */
    public final List<SoundInstance> played = new ArrayList<>();
    /** The sounds playing now: played and not stopped (the stand-in's never end by themselves). */
    public final List<SoundInstance> playing = new ArrayList<>();
    private final SoundEngine soundEngine = new SoundEngine();

    public void play(SoundInstance sound) {
        played.add(sound);
        playing.add(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    /** Stops the sounds playing of that id (all when null) in that source (all when null). */
    public void stop(net.minecraft.resources.ResourceLocation id, net.minecraft.sounds.SoundSource source) {
        playing.removeIf(sound -> (id == null || id.equals(sound.getLocation())) && (source == null || source == sound.getSource()));
    }
}
