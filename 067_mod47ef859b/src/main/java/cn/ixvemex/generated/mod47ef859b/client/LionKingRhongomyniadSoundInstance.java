/*
 * Plays the registered cast sound once for one caster and checks ClientLionKingRhongomyniadState
 * on every tick, stopping as soon as that caster is no longer casting. forceStop lets outside code
 * end the sound at once.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.SoundRegistry;

import java.util.UUID;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Cast sound for one caster. Relative with no attenuation for the local caster, positioned at the cast
 * origin with linear attenuation otherwise. Stops once the cast ends.
 */
public class LionKingRhongomyniadSoundInstance extends AbstractTickableSoundInstance {

    /**
     * This is the key used each tick to ask the client state whether this caster's cast is still
     * running.
     */
    private final UUID casterId;

    public LionKingRhongomyniadSoundInstance(UUID casterId, Vec3 origin, boolean isLocalCaster) {
        super(SoundRegistry.LION_KING_RHONGOMYNIAD_NP.get(), SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
        this.casterId = casterId;
        this.looping = false;
        this.delay = 0;
        // For a LINEAR sound the vanilla engine widens the audible range as volume rises above 1,
        // so 3.6 lets remote players hear the cast from farther away.
        this.volume = isLocalCaster ? 1.0F : 3.6F;
        this.pitch = 1.0F;
        if (isLocalCaster) {
            // A relative sound at 0,0,0 plays at the listener's own position, so the local caster
            // hears it at full level however they move.
            this.relative = true;
            this.attenuation = SoundInstance.Attenuation.NONE;
            this.x = 0.0D;
            this.y = 0.0D;
            this.z = 0.0D;
        } else {
            this.relative = false;
            this.attenuation = SoundInstance.Attenuation.LINEAR;
            this.x = origin.x;
            this.y = origin.y;
            this.z = origin.z;
        }
    }

    @Override
    public void tick() {
        // Once the cast state drops this caster, the sound ends on the next tick, even if the clip
        // has not finished.
        if (!ClientLionKingRhongomyniadState.isCasting(casterId)) {
            this.stop();
        }
    }

    /**
     * This exposes the protected stop so callers can end the sound without waiting for the next
     * tick check.
     */
    public void forceStop() {
        this.stop();
    }
}
