/*
 * Holds static hit-stop state: a countdown, a time scale, and an amplitude for a small positional
 * jitter. trigger sets or extends the stop. advance counts it down using the controller's frame dt
 * and restores defaults once it reaches zero. While the stop is active, getTimeScale and
 * getEffectiveDelta report slowed time, and sampleMicroJitter gives an offset that shrinks as the
 * stop runs out.
 */
package cn.ixvemex.generated.mod47ef859b.client.vfx.camera;

import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * 本地 hit-stop 状态：冻结时长、时间缩放与程序化微抖动。
 *
 * <p>时长以 tick（20Hz）给出；剩余时间由 {@link AnimeCameraController} 的帧时钟推进。
 * 微抖动幅度随剩余进度衰减，并叠加正弦微颤。</p>
 */
public final class AnimeHitstopManager {

    /**
     * A value above zero means a hit-stop is active.
     */
    private static float remainingSeconds;
    private static float totalSeconds;
    private static float timeScale = 1.0F;
    private static float microJitterAmp;
    /**
     * Phase time for the jitter; clear does not reset it, so the phase carries across stops.
     */
    private static float elapsed;

    private AnimeHitstopManager() {
    }

    public static void trigger(int durationTicks, float microJitterAmp, float freezeScale) {
        // Ticks are converted at 20 per second, so 4 ticks give 0.2 s, and 0 ticks still give a
        // 0.03 s stop.
        float dur = Math.max(0.03F, durationTicks / 20.0F);
        totalSeconds = dur;
        // The longer of the current and new stops wins, but totalSeconds takes the new value, so
        // getProgress clamps the ratio.
        remainingSeconds = Math.max(remainingSeconds, dur);
        // Amplitude keeps the larger value, clamped to [0, 0.25]; the time scale is overwritten,
        // clamped to [0, 0.5].
        AnimeHitstopManager.microJitterAmp = Math.max(AnimeHitstopManager.microJitterAmp,
                Mth.clamp(microJitterAmp, 0.0F, 0.25F));
        timeScale = Mth.clamp(freezeScale, 0.0F, 0.5F);
    }

    public static void trigger(int durationTicks) {
        trigger(durationTicks, 0.065F, 0.03F);
    }

    /** 按帧间隔（秒）推进剩余时长，结束时复位抖动与时间缩放。 */
    public static void advance(float rawDtSeconds) {
        if (remainingSeconds <= 0.0F) {
            return;
        }
        float dt = Mth.clamp(rawDtSeconds, 0.0F, 0.1F);
        elapsed += dt;
        remainingSeconds = Math.max(0.0F, remainingSeconds - dt);
        // Once the countdown ends, the jitter amplitude and time scale are reset.
        if (remainingSeconds <= 0.0F) {
            microJitterAmp = 0.0F;
            timeScale = 1.0F;
        }
    }

    public static void clear() {
        remainingSeconds = 0.0F;
        totalSeconds = 0.0F;
        microJitterAmp = 0.0F;
        timeScale = 1.0F;
    }

    public static boolean isActive() {
        return remainingSeconds > 0.0F;
    }

    public static float getTimeScale() {
        return remainingSeconds > 0.0F ? timeScale : 1.0F;
    }

    public static float getEffectiveDelta(float rawDtSeconds) {
        return rawDtSeconds * getTimeScale();
    }

    public static float getProgress() {
        // Returns the remaining fraction, which falls from 1 toward 0, and 0 when the stop is
        // inactive.
        if (remainingSeconds <= 0.0F || totalSeconds <= 0.0001F) {
            return 0.0F;
        }
        return Mth.clamp(remainingSeconds / totalSeconds, 0.0F, 1.0F);
    }

    /**
     * 由 {@link AnimeCameraController} 在位置组合阶段调用，输出 hit-stop 驱动的微抖动。
     */
    public static void sampleMicroJitter(Vector3f out) {
        if (remainingSeconds <= 0.0F || microJitterAmp <= 0.0001F) {
            out.set(0.0F, 0.0F, 0.0F);
            return;
        }
        float env = getProgress();
        // Amplitude shrinks from 100% to 45% as progress drops, so 0.065 at halfway gives about
        // 0.047.
        float amp = microJitterAmp * (0.45F + 0.55F * env);
        // Scaled elapsed time feeds three different sine rates; z gets only 35% of the amplitude.
        float t = elapsed * 130.0F;
        float jx = Mth.sin(t * 1.73F) * amp;
        float jy = Mth.cos(t * 2.29F) * amp * 0.85F;
        float jz = Mth.sin(t * 1.17F + 1.2F) * amp * 0.35F;
        out.set(jx, jy, jz);
    }
}
