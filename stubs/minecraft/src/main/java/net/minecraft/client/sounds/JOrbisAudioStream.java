// Stand-in for Minecraft's JOrbisAudioStream: Ogg Vorbis decoding is the engine's, so the stand-in's
// refuses to open a stream.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import javax.sound.sampled.AudioFormat;

public class JOrbisAudioStream implements AudioStream {
    public JOrbisAudioStream(InputStream input) throws IOException {
        input.close();
        throw new IOException("Ogg Vorbis decoding is the engine's");
    }

    @Override
    public AudioFormat getFormat() {
        throw new IllegalStateException();
    }

    @Override
    public ByteBuffer read(int maxBytes) {
        throw new IllegalStateException();
    }

    @Override
    public void close() {
    }
}
