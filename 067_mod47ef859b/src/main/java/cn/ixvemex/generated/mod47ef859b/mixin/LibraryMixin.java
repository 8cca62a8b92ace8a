package cn.ixvemex.generated.mod47ef859b.mixin;

import com.mojang.blaze3d.audio.Library;
import com.mojang.logging.LogUtils;

import java.nio.IntBuffer;

import javax.annotation.Nullable;

import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.SOFTHRTF;
import org.lwjgl.system.MemoryStack;
import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After the sound library has opened its OpenAL device, brings the OpenAL Soft
 * HRTF state in line with the directional audio setting. If the device's HRTF
 * status does not match, the device is reset via
 * {@code alcResetDeviceSOFT(device, attrs)} with HRTF requested on or off.
 */
@Mixin(Library.class)
public abstract class LibraryMixin {

    private static final Logger MOD47_AUDIO_LOGGER = LogUtils.getLogger();

    @Shadow private long currentDevice;

    /**
     * Runs only after init has finished, so currentDevice holds the device that init opened. A
     * zero value means no device was opened, and the method does nothing.
     */
    @Inject(method = "init(Ljava/lang/String;Z)V", at = @At("TAIL"))
    private void mod47ef859b$fixOpenAlHrtfState(@Nullable String deviceName, boolean directionalAudio, CallbackInfo ci) {
        if (this.currentDevice == 0L) {
            return;
        }

        try {
            // Without the ALC_SOFT_HRTF extension the HRTF status query and device reset are
            // unavailable, so the device is left as is.
            if (!ALC10.alcIsExtensionPresent(this.currentDevice, "ALC_SOFT_HRTF")) {
                return;
            }

            int beforeStatus = ALC10.alcGetInteger(this.currentDevice, SOFTHRTF.ALC_HRTF_STATUS_SOFT);
            boolean shouldEnable = directionalAudio;
            // Status 1 = enabled, 4 = enabled because headphones were detected.
            boolean currentlyActive = beforeStatus == 1
                    || beforeStatus == 4;

            // The device is only reset when its status disagrees with the setting, which avoids
            // needlessly restarting audio output.
            if (currentlyActive == shouldEnable) {
                return;
            }

            try (MemoryStack stack = MemoryStack.stackPush()) {
                // Attribute list: HRTF on/off, HRTF id 0, output limiter on, terminator.
                IntBuffer attrs = stack.callocInt(7)
                        .put(SOFTHRTF.ALC_HRTF_SOFT).put(shouldEnable ? ALC10.ALC_TRUE : ALC10.ALC_FALSE)
                        .put(6550).put(0)
                        .put(6554).put(1)
                        .put(0)
                        .flip();

                // A false return leaves the device in its previous state and nothing is logged;
                // only success reports the status change.
                if (SOFTHRTF.alcResetDeviceSOFT(this.currentDevice, attrs)) {
                    int afterStatus = ALC10.alcGetInteger(this.currentDevice, SOFTHRTF.ALC_HRTF_STATUS_SOFT);
                    MOD47_AUDIO_LOGGER.info(
                            "[FatePhantasms] Applied OpenAL Soft HRTF fix (directionalAudio={}, status {} -> {})",
                            directionalAudio, beforeStatus, afterStatus);
                }
            }
        } catch (Throwable t) {
            MOD47_AUDIO_LOGGER.warn("[FatePhantasms] Failed to adjust OpenAL Soft HRTF state", t);
        }
    }
}
