// Stand-in for Minecraft's SoundEngine: the client's sound system and the library it loads sounds with.
package net.minecraft.client.sounds;

public class SoundEngine {
    private SoundBufferLibrary soundBuffers = new SoundBufferLibrary(location -> java.util.Optional.empty());
    private final com.mojang.blaze3d.audio.Library library = new com.mojang.blaze3d.audio.Library();

    /** Opens the sound device, as the client does when it loads its resources (the default device, no HRTF); the loaders hear of it. */
    public void reload() {
        library.init(null, false);
        standin.GameEvents.fire(l -> l.soundEngineLoaded(this));
    }

    /** The F3 screen's sounds line: playing/limit of the static and the streaming channels. */
    public String getDebugString() {
        return library.getDebugString();
    }
}
