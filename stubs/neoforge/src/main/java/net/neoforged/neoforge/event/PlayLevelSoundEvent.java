// Stand-in for NeoForge's PlayLevelSoundEvent: a sound is played in a level, at a point or at an
// entity (cancellable: no one hears it).
package net.neoforged.neoforge.event;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class PlayLevelSoundEvent extends net.neoforged.bus.api.Event implements net.neoforged.bus.api.ICancellableEvent {
    private final Level level;
    private Holder<SoundEvent> sound;
    private SoundSource source;
    private float newVolume;
    private float newPitch;

    public PlayLevelSoundEvent(Level level, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        this.level = level;
        this.sound = sound;
        this.source = source;
        this.newVolume = volume;
        this.newPitch = pitch;
    }

    public Level getLevel() { return level; }
    public Holder<SoundEvent> getSound() { return sound; }
    public void setSound(Holder<SoundEvent> sound) { this.sound = sound; }
    public SoundSource getSource() { return source; }
    /**
     * No setter exists for the volume, pitch or source here, unlike NeoForge's event, where
     * setNewVolume, setNewPitch and setSource let listeners change them.
     */
    public float getNewVolume() { return newVolume; }
    public float getNewPitch() { return newPitch; }

    public static class AtPosition extends PlayLevelSoundEvent {
        private final Vec3 position;

        public AtPosition(Level level, Vec3 position, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
            super(level, sound, source, volume, pitch);
            this.position = position;
        }

        public Vec3 getPosition() { return position; }
    }
}
