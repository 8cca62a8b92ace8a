/*
 * Plays the shield sound for one caster and stops it once the client state reports that this
 * caster no longer holds the shield. The full-chant or deploy clip is picked at construction. The
 * local caster hears it relative to the listener with no falloff; everyone else hears it at the
 * cast origin with linear falloff.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.SoundRegistry;

import java.util.UUID;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public final class RhoAiasSoundInstance extends AbstractTickableSoundInstance {

    private final UUID casterId;

    /**
     * isLocalCaster selects listener-relative playback at volume 1.0 or world-positioned playback
     * at volume 2.6. The larger volume widens the range over which the linearly attenuated sound
     * is heard.
     */
    public RhoAiasSoundInstance(UUID casterId, Vec3 origin, boolean fullChant, boolean isLocalCaster) {
        super(
                fullChant ? SoundRegistry.RHO_AIAS_FULL.get() : SoundRegistry.RHO_AIAS_DEPLOY.get(),
                SoundSource.PLAYERS,
                SoundInstance.createUnseededRandom()
        );
        this.casterId = casterId;
        this.looping = false;
        this.delay = 0;
        this.volume = isLocalCaster ? 1.0F : 2.6F;
        this.pitch = 1.0F;

        if (isLocalCaster) {
            // A relative sound at offset zero sits on the listener, so it stays at full level
            // while the caster moves.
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

    @Override
    public void tick() {
        // This check runs every tick, so the sound ends within one tick of the shield being
        // released. Because the sound does not loop, it also ends when the clip runs out.
        if (!ClientRhoAiasState.isHoldingShield(casterId)) {
            stop();
        }
    }

    /**
     * Exposes the protected stop() so callers can end the sound whatever the shield state is.
     */
    public void forceStop() {
        stop();
    }
}
