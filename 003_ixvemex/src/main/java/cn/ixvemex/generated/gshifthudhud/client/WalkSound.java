/*
 * A looping positional footstep sound bound to one suit. The constructor picks the sound from the
 * suit's kind and state, and each client tick either moves the sound to the suit or stops it. The
 * choice of sound is fixed at construction, so a later change of state only takes effect with a
 * new instance. isFor lets callers find the sound already playing for a suit, and requestStop ends
 * it from outside.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.common.ModSounds;
import cn.ixvemex.generated.gshifthudhud.entity.PenelopeEntity;
import cn.ixvemex.generated.gshifthudhud.entity.UnicornGundamEntity;
import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Looping footstep sound that follows a walking gundam, like EngineSound for flight; it stops
 * itself once the suit no longer walks on the ground.
 */
public class WalkSound extends AbstractTickableSoundInstance {
    private final XiGundamEntity gundam;

    public WalkSound(XiGundamEntity gundam) {
        // soundFor runs before the fields are set because the sound event has to be passed to the
        // super constructor.
        super(soundFor(gundam), SoundSource.NEUTRAL, RandomSource.create());
        this.gundam = gundam;
        this.looping = true;
        this.delay = 0;
        this.volume = 1.0F;
        this.pitch = 1.0F;
        // An absolute position with linear falloff, so the volume drops with distance from the
        // suit.
        this.relative = false;
        this.attenuation = SoundInstance.Attenuation.LINEAR;
        this.x = gundam.getX();
        this.y = gundam.getY();
        this.z = gundam.getZ();
    }

    /**
     * The Unicorn check comes first, so a Unicorn in NTD gets its own walk sound. Penelope gets
     * hers, and every other suit gets the generic one.
     */
    private static SoundEvent soundFor(XiGundamEntity gundam) {
        if (gundam instanceof UnicornGundamEntity unicorn) {
            return unicorn.isNtd() ? ModSounds.UNICORN_NTD_WALK.get() : ModSounds.UNICORN_WALK.get();
        }
        return gundam instanceof PenelopeEntity ? ModSounds.PENELOPE_WALK.get() : ModSounds.WALK.get();
    }

    @Override
    public void tick() {
        // A stopped instance is finished for good; once walking resumes, a new WalkSound has to be
        // played.
        if (this.gundam.isRemoved() || !this.gundam.isGroundWalking() || this.gundam.isSilent()) {
            this.stop();
            return;
        }
        this.x = this.gundam.getX();
        this.y = this.gundam.getY();
        this.z = this.gundam.getZ();
    }

    /**
     * Compares by reference, so only the exact entity instance matches.
     */
    public boolean isFor(XiGundamEntity entity) {
        return this.gundam == entity;
    }

    public void requestStop() {
        this.stop();
    }
}
