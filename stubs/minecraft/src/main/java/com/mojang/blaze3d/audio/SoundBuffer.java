// Stand-in for Blaze3D's SoundBuffer: a whole decoded sound (PCM bytes and their format).
package com.mojang.blaze3d.audio;

import java.nio.ByteBuffer;
import javax.sound.sampled.AudioFormat;

public class SoundBuffer {
    private final ByteBuffer data;
    private final AudioFormat format;

    public SoundBuffer(ByteBuffer data, AudioFormat format) {
        this.data = data;
        this.format = format;
    }

    public AudioFormat getFormat() {
        return format;
    }

    public ByteBuffer data() {
        return data;
    }
}
