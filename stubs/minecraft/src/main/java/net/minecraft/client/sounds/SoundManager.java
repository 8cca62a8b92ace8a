// Stand-in for Minecraft's SoundManager: plays sounds on the client; the stand-in plays none.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance sound) {
    }
}
