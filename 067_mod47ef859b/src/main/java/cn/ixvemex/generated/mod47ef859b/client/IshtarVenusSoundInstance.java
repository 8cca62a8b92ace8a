/*
 * Plays the cast sound once without looping, and stops it on the first tick where the client state
 * no longer reports that caster as casting. For the local caster the sound is relative at offset
 * zero with no attenuation, so it follows the listener at volume 1. For other players it stays at
 * the cast origin with linear fall-off at volume 3.6.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.SoundRegistry;

import java.util.UUID;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * <h3>「山脈震撼す明星の薪（アンガルタ・キガルシュ）」 音效实例</h3>
 *
 * <p>本地施法者：无衰减的相对音效；其他玩家：在施法位置线性衰减。施法结束时自动停止。</p>
 */
public class IshtarVenusSoundInstance extends AbstractTickableSoundInstance
{
    /**
     * This id is checked against the client cast state on every tick.
     */
    private final UUID casterId;

    public IshtarVenusSoundInstance(UUID casterId, Vec3 origin, boolean isLocalCaster)
    {
        super(SoundRegistry.ISHTAR_VENUS_NP.get(), SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
        this.casterId = casterId;
        this.looping = false;
        this.delay = 0;
        this.volume = isLocalCaster ? 1.0f : 3.60f;
        this.pitch = 1.0f;
        if (isLocalCaster)
        {
            this.relative = true;
            this.attenuation = SoundInstance.Attenuation.NONE;
            this.x = 0.0; this.y = 0.0; this.z = 0.0;
        }
        else
        {
            this.relative = false;
            this.attenuation = SoundInstance.Attenuation.LINEAR;
            this.x = origin.x; this.y = origin.y; this.z = origin.z;
        }
    }

    @Override
    public void tick()
    {
        if (!ClientIshtarVenusState.isCasting(this.casterId))
        {
            this.stop();
        }
    }

    /**
     * Public wrapper that lets callers end playback early, since stop itself is protected.
     */
    public void forceStop()
    {
        this.stop();
    }
}
