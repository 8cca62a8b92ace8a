// Stand-in for Minecraft's SoundEngine: the client's sound system and the library it loads sounds with.
package net.minecraft.client.sounds;

public class SoundEngine {
    private SoundBufferLibrary soundBuffers = new SoundBufferLibrary(location -> java.util.Optional.empty());
}
