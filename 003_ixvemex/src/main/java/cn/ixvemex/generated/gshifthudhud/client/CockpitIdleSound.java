/*
 * Plays a looping cockpit idle sound for one XiGundamEntity. It plays at the listener with no
 * distance falloff. Each tick it checks that the local player rides that entity in first person
 * while the entity is grounded, not maneuvering and nearly still, and stops otherwise. A stopped
 * instance stays stopped, so resuming needs a new one; isFor and requestStop let the owner match
 * and end it.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.common.ModSounds;
import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class CockpitIdleSound extends AbstractTickableSoundInstance {
    private final XiGundamEntity gundam;

    public CockpitIdleSound(XiGundamEntity gundam) {
        super(ModSounds.COCKPIT_IDLE.get(), SoundSource.NEUTRAL, RandomSource.create());
        this.gundam = gundam;
        this.looping = true;
        this.delay = 0;
        this.volume = 0.78F;
        this.pitch = 1F;
        // Relative position with no attenuation keeps the volume constant wherever the entity is.
        this.relative = true;
        this.attenuation = SoundInstance.Attenuation.NONE;
    }

    @Override
    public void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        boolean shouldPlay = minecraft.player != null
                && minecraft.player.getVehicle() == gundam
                && minecraft.options.getCameraType().isFirstPerson()
                && !gundam.isFlying()
                && gundam.getManeuver() == 0
                && gundam.getDeltaMovement().horizontalDistanceSqr() < 0.04D;
        if (!shouldPlay || gundam.isRemoved() || gundam.isSilent()) {
            stop();
        }
    }

    public boolean isFor(XiGundamEntity entity) {
        return gundam == entity;
    }

    /**
     * Exposes the base class's protected stop so outside code can end the loop.
     */
    public void requestStop() {
        stop();
    }
}
