/*
 * Plays the registered cutscene sound once per cast and stops it as soon as ClientUbwState no
 * longer reports that caster's cutscene. The casting player hears it unpositioned at full volume,
 * while others hear it at the cast origin with linear distance falloff.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.SoundRegistry;

import java.util.UUID;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * 宝具音效：施放者演出进行期间播放（不循环），演出结束即停止。
 * 施放者本人以非定位方式听见，其他玩家在施放点按距离衰减听见。
 */
public final class UbwSoundInstance extends AbstractTickableSoundInstance {

    private final UUID casterId;

    public UbwSoundInstance(UUID casterId, Vec3 origin, boolean isLocalCaster) {
        super(SoundRegistry.UBW_NP.get(), SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
        // The caster id is kept so each tick can check whether this caster's cutscene is still
        // running.
        this.casterId = casterId;
        this.looping = false;
        this.delay = 0;
        // 其他玩家用更高音量，以扩大可听范围。
        this.volume = isLocalCaster ? 1.0F : 3.2F;
        this.pitch = 1.0F;
        if (isLocalCaster) {
            // Relative to the listener with a zero offset and no attenuation, so the caster hears
            // it at constant loudness wherever they move.
            this.relative = true;
            this.attenuation = SoundInstance.Attenuation.NONE;
            this.x = 0;
            this.y = 0;
            this.z = 0;
        } else {
            // 其他玩家：定位在施放点，按距离线性衰减。
            this.relative = false;
            this.attenuation = SoundInstance.Attenuation.LINEAR;
            this.x = origin.x;
            this.y = origin.y;
            this.z = origin.z;
        }
    }

    @Override
    public void tick() {
        // Polled every tick, so the sound ends within a tick of the cutscene ending, even if it
        // has not finished playing.
        if (!ClientUbwState.isCastingCutscene(casterId)) {
            stop();
        }
    }

    /**
     * Exposes the protected stop so callers outside this class can end the sound early.
     */
    public void forceStop() {
        stop();
    }
}
