/*
 * Plays the EA_FULL sound once for a cast. On each tick it stops the sound when
 * ClientEaCinematicState no longer reports the caster as casting.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.SoundRegistry;

import java.util.UUID;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public class EaCinematicSoundInstance extends AbstractTickableSoundInstance {

    private final UUID casterId;

    public EaCinematicSoundInstance(UUID casterId, Vec3 origin, boolean isLocalCaster) {
        super(SoundRegistry.EA_FULL.get(), SoundSource.MASTER, SoundInstance.createUnseededRandom());
        this.casterId = casterId;
        this.looping = false;
        this.delay = 0;
        this.volume = 1.0F;
        this.pitch = 1.0F;

        // The local caster hears it at the listener's own position with no falloff; others hear it
        // fixed at the cast origin, fading linearly with distance. The position is set only here,
        // so the sound does not follow anyone.
        if (isLocalCaster) {
            // 施法者：相对于听者播放，无距离衰减
            this.relative = true;
            this.attenuation = Attenuation.NONE;
            this.x = 0.0;
            this.y = 0.0;
            this.z = 0.0;
        } else {
            // 其他玩家：在施法位置按距离线性衰减
            this.relative = false;
            this.attenuation = Attenuation.LINEAR;
            this.x = origin.x;
            this.y = origin.y;
            this.z = origin.z;
        }
    }

    @Override
    public void tick() {
        if (!ClientEaCinematicState.isCasting(casterId)) {
            this.stop();
        }
    }

    /**
     * Exposes the protected stop so callers can end the sound before the cast ends.
     */
    public void forceStop() {
        this.stop();
    }
}
