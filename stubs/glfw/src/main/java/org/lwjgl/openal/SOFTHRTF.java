// Stand-in for LWJGL's ALC_SOFT_HRTF extension (org.lwjgl.openal.SOFTHRTF): the constants and call the mods name;
// there is no audio device here, so the call fails as LWJGL's does without the OpenAL library loaded.
package org.lwjgl.openal;

import java.nio.IntBuffer;

public class SOFTHRTF {
    public static final int ALC_HRTF_SOFT = 0x1992;
    public static final int ALC_HRTF_STATUS_SOFT = 0x1993;

    protected SOFTHRTF() {
    }

    public static boolean alcResetDeviceSOFT(long device, IntBuffer attribs) {
        throw ALC10.noDevice();
    }
}
