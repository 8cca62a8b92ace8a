/*
 * Plays the cast sound once: attached to the listener for the local caster, or placed at the cast
 * origin for other players. On every tick it stops itself as soon as ClientCaladbolgState no
 * longer reports the caster as casting, and forceStop ends it immediately.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.SoundRegistry;

import java.util.UUID;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * 偽·螺旋剣 — 过场的声音实例
 * <ul>
 *   <li>looping = false（一次性播放）</li>
 *   <li>每 tick 用 {@link ClientCaladbolgState#isCasting(UUID)} 确认过场未结束，
 *       否则立即 stop</li>
 * </ul>
 */
public final class CaladbolgSoundInstance extends AbstractTickableSoundInstance {
    private final UUID casterId;

    public CaladbolgSoundInstance(UUID casterId, Vec3 origin, boolean isLocalCaster) {
        super(SoundRegistry.CALADBOLG_NP.get(),
            SoundSource.PLAYERS,
            SoundInstance.createUnseededRandom());
        this.casterId = casterId;
        this.looping = false;
        this.delay = 0;
        this.volume = isLocalCaster ? 1.0f : 3.2f; // 远端音量放大，配合线性衰减
        this.pitch = 1.0f;

        // A relative source at offset zero with no attenuation stays at full volume on the
        // listener while the cinematic camera moves. Remote casts play in world space at the
        // origin and fade linearly with distance.
        if (isLocalCaster) {
            // 本地施法者：相对听者播放，无距离衰减
            this.relative = true;
            this.attenuation = Attenuation.NONE;
            this.x = 0.0;
            this.y = 0.0;
            this.z = 0.0;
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
        if (!ClientCaladbolgState.isCasting(casterId)) {
            stop();
        }
    }

    public void forceStop() {
        stop();
    }
}
