/*
 * Plays a looping flight sound tied to one gundam entity, choosing the Penelope sound for
 * PenelopeEntity and the Minovsky sound otherwise. Each tick it follows the entity's mid-height
 * position and raises volume and pitch with thrust. It stops itself once the entity is removed,
 * stops flying or is silent, or, for non-Penelope entities, nearly stops moving.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.common.ModSounds;
import cn.ixvemex.generated.gshifthudhud.entity.PenelopeEntity;
import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class EngineSound extends AbstractTickableSoundInstance
{
    private static final float BASE_VOLUME = 0.72F;

    private final XiGundamEntity gundam;

    public EngineSound(final XiGundamEntity gundam)
    {
        super(gundam instanceof PenelopeEntity ? ModSounds.PENELOPE_FLIGHT.get() : ModSounds.MINOVSKY_FLIGHT.get(), SoundSource.NEUTRAL, RandomSource.create());
        this.gundam = gundam;
        this.looping = true;
        this.delay = 0;
        this.volume = BASE_VOLUME;
        this.pitch = 1.0F;
        this.relative = false;
        this.attenuation = SoundInstance.Attenuation.LINEAR;

        // 传入初始坐标
        this.x = gundam.getX();
        this.y = gundam.getY() + gundam.getBbHeight() * 0.5;
        this.z = gundam.getZ();
    }

    @Override
    public void tick()
    {
        // 实体被移除、停止飞行、（非佩涅罗佩时）几乎静止或被静音时，停止播放
        if (this.gundam.isRemoved() || !this.gundam.isFlying() || !(this.gundam instanceof PenelopeEntity) && this.gundam.getDeltaMovement().lengthSqr() <= 0.01 || this.gundam.isSilent())
        {
            this.stop();
            return;
        }

        // 更新位置，跟随实体
        this.x = this.gundam.getX();
        this.y = this.gundam.getY() + this.gundam.getBbHeight() * 0.5;
        this.z = this.gundam.getZ();

        // 推力越高，音量与音高轻微提升
        final float thrust = this.gundam.getThrust();
        // Example: thrust 0.5 gives volume 0.83 and pitch 1.0; thrust 0 restores the base values.
        this.volume = BASE_VOLUME + 0.22F * thrust;
        this.pitch = 0.97F + 0.06F * thrust;
    }

    /**
     * Compares by identity, so only the exact entity this sound was built for matches.
     */
    public boolean isFor(final XiGundamEntity entity)
    {
        return this.gundam == entity;
    }

    /**
     * Lets outside callers end the sound before tick() decides to.
     */
    public void requestStop()
    {
        this.stop();
    }
}
