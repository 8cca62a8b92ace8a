// Stand-in for Minecraft's SoundInstance: a sound the client plays, by its name.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();

    /** How the sound fades with distance. */
    enum Attenuation {
        NONE, LINEAR
    }
}
