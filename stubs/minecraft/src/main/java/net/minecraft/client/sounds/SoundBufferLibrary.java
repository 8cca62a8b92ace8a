// Stand-in for Minecraft's SoundBufferLibrary: the sound engine's loader of sound files from the resources
// (decoding is the engine's: the stand-in's futures fail).
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.SoundBuffer;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class SoundBufferLibrary {
    private final ResourceProvider resourceManager;

    public SoundBufferLibrary(ResourceProvider resourceManager) {
        this.resourceManager = resourceManager;
    }

    public CompletableFuture<SoundBuffer> getCompleteBuffer(ResourceLocation location) {
        return CompletableFuture.failedFuture(new IOException("No decoder for " + location));
    }

    public CompletableFuture<AudioStream> getStream(ResourceLocation location, boolean looping) {
        return CompletableFuture.failedFuture(new IOException("No decoder for " + location));
    }
}
