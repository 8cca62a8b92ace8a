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

    /** The client's resource reload: the sound engine opens its device again. */
    public void reload() {
        soundEngine.reload();
    }

    public String getDebugString() {
        return soundEngine.getDebugString();
    }

    /** Plays the sound as the loaders leave it (none when one clears it). */
    public void play(SoundInstance sound) {
        for (standin.GameListener listener : standin.GameEvents.LISTENERS) {
            sound = sound == null ? null : listener.playSound(sound);
        }
        if (sound == null) {
            return;
        }
        played.add(sound);
        playing.add(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    /** The volume each sound source plays at now (the options' unless changed here). */
    public final java.util.Map<net.minecraft.sounds.SoundSource, Float> sourceVolumes = new java.util.EnumMap<>(net.minecraft.sounds.SoundSource.class);

    public void updateSourceVolume(net.minecraft.sounds.SoundSource source, float volume) {
        sourceVolumes.put(source, volume);
    }

    /** Stops the sounds playing of that id (all when null) in that source (all when null). */
    public void stop(net.minecraft.resources.ResourceLocation id, net.minecraft.sounds.SoundSource source) {
        playing.removeIf(sound -> (id == null || id.equals(sound.getLocation())) && (source == null || source == sound.getSource()));
    }
}
