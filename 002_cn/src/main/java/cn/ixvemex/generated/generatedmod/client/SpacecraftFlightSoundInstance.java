/*
 * Plays a looping positional flight sound, reusing the vanilla elytra flying sound event, attached
 * to one spacecraft. Each tick it moves to the craft and scales volume and pitch with speed. It
 * stops itself once the craft is removed, dead, not moving, or without a rider. isFor lets a
 * caller check which craft a playing instance belongs to.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.SpacecraftEntity;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class SpacecraftFlightSoundInstance extends AbstractTickableSoundInstance {
    private static final ResourceLocation ELYTRA_FLYING_SOUND = ResourceLocation.fromNamespaceAndPath("minecraft", "item.elytra.flying");

    private final SpacecraftEntity spacecraft;

    public SpacecraftFlightSoundInstance(SpacecraftEntity spacecraft) {
        super(SoundEvent.createVariableRangeEvent(ELYTRA_FLYING_SOUND), SoundSource.PLAYERS, RandomSource.create());
        this.spacecraft = spacecraft;
        this.looping = true;
        // With looping on and zero delay, the sound restarts at once with no gap.
        this.delay = 0;
        this.attenuation = SoundInstance.Attenuation.LINEAR;
        this.volume = 0.45F;
        this.pitch = 1.0F;
        // Setting the position here makes the sound start at the craft rather than at the origin
        // before the first tick.
        updatePosition();
    }

    @Override
    public void tick() {
        // Once stop() runs, this instance is finished, so playing the sound again needs a new
        // instance.
        if (spacecraft.isRemoved() || !spacecraft.isAlive() || !spacecraft.isMovingForSound() || spacecraft.getFirstPassenger() == null) {
            stop();
            return;
        }

        updatePosition();

        // Speed is scaled against 1.5 blocks per tick and capped at 1. For example, 0.75 gives a
        // ratio of 0.5, so volume is 0.49 and pitch is 1.025. At 1.5 or above, volume reaches 0.70
        // and pitch 1.15.
        double speedRatio = Math.min(1.0, spacecraft.getDeltaMovement().length() / 1.5);
        this.volume = (float) (0.28 + speedRatio * 0.42);
        this.pitch = (float) (0.90 + speedRatio * 0.25);
    }

    private void updatePosition() {
        this.x = spacecraft.getX();
        this.y = spacecraft.getY();
        this.z = spacecraft.getZ();
    }

    /**
     * This compares by reference, so only the same entity object matches.
     */
    public boolean isFor(SpacecraftEntity other) {
        return spacecraft == other;
    }
}
