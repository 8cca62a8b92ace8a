// Stand-in for Minecraft's TickableSoundInstance: a sound the client ticks while it plays.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
