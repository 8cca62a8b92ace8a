// Stand-in for Minecraft's MusicManager: the game's own background music (the stand-in plays none).
package net.minecraft.client.sounds;

public class MusicManager {
    /** Stops the background track playing now. */
    public void stopPlaying() {
    }
}
