/*
 * Plays the registered remote-victory sound once for one caster and checks
 * ClientRemoteVictoryCinematicState on every tick, stopping when that caster's cast is no longer
 * active. For the local caster it plays at the listener with no attenuation; otherwise it sits at
 * the cast origin and fades with distance.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.SoundRegistry;

import java.util.UUID;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public class RemoteVictoryCinematicSoundInstance extends AbstractTickableSoundInstance {

    /**
     * This is the key used each tick to check whether the caster's cinematic is still running.
     */
    private final UUID casterId;

    public RemoteVictoryCinematicSoundInstance(UUID casterId, Vec3 origin, boolean isLocalCaster) {
        super(SoundRegistry.REMOTE_VICTORY_NP.get(), SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
        this.casterId = casterId;
        this.looping = false;
        this.delay = 0;
        this.volume = 1.0F;
        this.pitch = 1.0F;
        // A relative sound at 0,0,0 follows the listener, so the local caster hears it at constant
        // level.
        if (isLocalCaster) {
            this.relative = true;
            this.attenuation = Attenuation.NONE;
            this.x = 0.0D;
            this.y = 0.0D;
            this.z = 0.0D;
        } else {
            this.relative = false;
            this.attenuation = Attenuation.LINEAR;
            this.x = origin.x;
            this.y = origin.y;
            this.z = origin.z;
        }
    }

    /**
     * This exposes the protected stop so callers can end the sound at once, without waiting for
     * the tick check.
     */
    public void forceStop() {
        this.stop();
    }

    @Override
    public void tick() {
        // The sound can end before the clip finishes if the client state drops the caster.
        if (!ClientRemoteVictoryCinematicState.isCasting(casterId)) {
            this.stop();
        }
    }
}
