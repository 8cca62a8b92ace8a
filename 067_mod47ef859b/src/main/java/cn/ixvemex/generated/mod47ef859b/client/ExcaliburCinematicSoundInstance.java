package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.SoundRegistry;

import java.util.UUID;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Excalibur cinematic sound. Plays once per cast (not looping), positioned at the cast origin,
 * or relative to the listener for the local caster; stops when the cast ends.
 */
public class ExcaliburCinematicSoundInstance extends AbstractTickableSoundInstance {
    private final UUID casterId;

    public ExcaliburCinematicSoundInstance(UUID casterId, Vec3 origin, boolean isLocalCaster) {
        super(SoundRegistry.EXCALIBUR_NP.get(), SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
        this.casterId = casterId;
        // Not looping: the sound plays once, and tick() only ever cuts it short.
        this.looping = false;
        this.delay = 0;
        // Remote casters get 3.5 volume with linear attenuation so they can be heard from further
        // away; the local caster hears 1.0 at the listener's position.
        this.volume = isLocalCaster ? 1.0F : 3.5F;
        this.pitch = 1.0F;
        if (isLocalCaster) {
            // With relative set and coordinates at zero, the sound stays on the listener whatever
            // the camera does.
            this.relative = true;
            this.attenuation = Attenuation.NONE;
            this.x = 0;
            this.y = 0;
            this.z = 0;
        } else {
            this.relative = false;
            this.attenuation = Attenuation.LINEAR;
            this.x = origin.x;
            this.y = origin.y;
            this.z = origin.z;
        }
    }

    @Override
    public void tick() {
        if (!ClientExcaliburCinematicState.isCasting(casterId)) {
            stop();
        }
    }

    /** Stops the sound immediately. */
    public void forceStop() {
        stop();
    }
}
