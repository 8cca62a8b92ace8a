// Stand-in for Minecraft's SoundInstance: a sound the client plays, by its name.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();

    // part 118 (villager vehicle): what the engine asks a sound when it plays it, vanilla's defaults
    default net.minecraft.client.sounds.WeighedSoundEvents resolve(net.minecraft.client.sounds.SoundManager soundManager) {
        return null;
    }

    default Sound getSound() {
        return null;
    }

    default net.minecraft.sounds.SoundSource getSource() {
        return net.minecraft.sounds.SoundSource.MASTER;
    }

    default boolean isLooping() {
        return false;
    }

    default boolean isRelative() {
        return false;
    }

    default int getDelay() {
        return 0;
    }

    default float getVolume() {
        return 1.0F;
    }

    default float getPitch() {
        return 1.0F;
    }

    default double getX() {
        return 0.0D;
    }

    default double getY() {
        return 0.0D;
    }

    default double getZ() {
        return 0.0D;
    }

    /** Whether the engine starts it even at volume 0 (a sound that fades in). */
    default boolean canStartSilent() {
        return false;
    }

    default Attenuation getAttenuation() {
        return Attenuation.LINEAR;
    }

    static net.minecraft.util.RandomSource createUnseededRandom() {
        return net.minecraft.util.RandomSource.create();
    }

    /** How the sound fades with distance. */
    enum Attenuation {
        NONE, LINEAR
    }
}
