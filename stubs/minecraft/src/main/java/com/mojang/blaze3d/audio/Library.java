// Stand-in for Blaze3D's OpenAL Library: the sound engine's audio device. There is no OpenAL here, so init opens no
// device and currentDevice stays 0.
package com.mojang.blaze3d.audio;

import javax.annotation.Nullable;

public class Library {
    private long currentDevice;
    private boolean directionalAudio;

    public void init(@Nullable String deviceName, boolean directionalAudio) {
        this.currentDevice = 0L;
        this.directionalAudio = directionalAudio;
    }

    public void cleanup() {
        this.currentDevice = 0L;
    }
}
