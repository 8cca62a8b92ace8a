// Stand-in for Minecraft's SimpleSoundInstance: a sound event played once at a volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * getPitch, getSource and the position give the interface defaults, not the arguments, unlike
 * Minecraft's.
 */
public class SimpleSoundInstance implements SoundInstance {
    private final Object sound;
    private final ResourceLocation location;
    /** Open to subclasses, as AbstractSoundInstance's (a tickable sound fades it). */
    protected float volume;
    private final float pitch;

    public SimpleSoundInstance(SoundEvent sound, float volume, float pitch) {
        this.sound = sound;
        this.location = sound.getLocation();
        this.volume = volume;
        this.pitch = pitch;
    }

    /** The sound by its name, in its category, looping or not, placed or not (where and how it fades are the client's). */
    public SimpleSoundInstance(ResourceLocation location, net.minecraft.sounds.SoundSource source, float volume, float pitch,
            net.minecraft.util.RandomSource random, boolean looping, int delay, Attenuation attenuation, double x, double y, double z,
            boolean relative) {
        this.sound = location;
        this.location = location;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** A sound heard about the listener (not placed), as ambience is. */
    public static SimpleSoundInstance forLocalAmbience(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, volume, pitch);
    }

    /** A user interface sound (not placed in the world) at volume 0.25. */
    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        return new SimpleSoundInstance(sound.value(), 0.25F, pitch);
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound, 0.25F, pitch);
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, volume, pitch);
    }

    @Override
    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public String toString() {
        return sound + " (volume " + volume + ", pitch " + pitch + ")";
    }
}
