/*
 * Plays the Rhongomyniad cast sound for one caster and polls ClientRhongomyniadState every tick,
 * stopping the sound once that caster is no longer casting. Placement is fixed at construction and
 * never updated later.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.SoundRegistry;

import java.util.UUID;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * 龙枪施放音效，每 tick 检查施放状态。
 * 自己播放：MASTER + 无衰减（全音量）；他人播放：LINEAR 3D 空间衰减。
 */
public class RhongomyniadSoundInstance extends AbstractTickableSoundInstance {

    /**
     * This UUID is the key checked against client cast state on each tick.
     */
    private final UUID casterId;

    public RhongomyniadSoundInstance(UUID casterId, Vec3 origin, boolean isLocalCaster) {
        super(SoundRegistry.RHONGOMYNIAD_NP.get(), SoundSource.MASTER, SoundInstance.createUnseededRandom());
        this.casterId = casterId;
        // Without looping, the sound ends on its own when the clip finishes, or earlier through
        // the tick check.
        this.looping = false;
        this.delay = 0;
        this.volume = 1.0f;
        this.pitch = 1.0f;

        if (isLocalCaster) {
            // 自己：无衰减=全音量，不受距离影响
            this.relative = true;
            this.attenuation = Attenuation.NONE;
            // Because the position is relative, zero coordinates place the sound at the listener.
            this.x = 0.0;
            this.y = 0.0;
            this.z = 0.0;
        } else {
            // 他人：LINEAR 距离衰减
            this.relative = false;
            this.attenuation = Attenuation.LINEAR;
            // The sound stays at the origin passed in and does not follow the caster as they move.
            this.x = origin.x;
            this.y = origin.y;
            this.z = origin.z;
        }
    }

    @Override
    public void tick() {
        // 不再施放 → 停止声音
        if (!ClientRhongomyniadState.isCasting(casterId)) {
            this.stop();
        }
    }

    /**
     * Lets outside code end the sound at once instead of waiting for the next tick check.
     */
    public void forceStop() {
        this.stop();
    }
}
