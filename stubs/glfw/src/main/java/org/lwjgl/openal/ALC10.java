// Stand-in for LWJGL's OpenAL context binding (org.lwjgl.openal.ALC10): the constants and calls the mods name;
// there is no audio device here, so a call fails as LWJGL's does without the OpenAL library loaded.
package org.lwjgl.openal;

public class ALC10 {
    public static final int ALC_FALSE = 0;
    public static final int ALC_TRUE = 1;

    protected ALC10() {
    }

    static IllegalStateException noDevice() {
        return new IllegalStateException("OpenAL library has not been loaded.");
    }

    public static boolean alcIsExtensionPresent(long deviceHandle, CharSequence extName) {
        throw noDevice();
    }

    public static int alcGetInteger(long deviceHandle, int token) {
        throw noDevice();
    }
}
