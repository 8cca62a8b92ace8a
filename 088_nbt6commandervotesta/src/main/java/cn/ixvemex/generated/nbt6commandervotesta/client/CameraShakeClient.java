package cn.ixvemex.generated.nbt6commandervotesta.client;

import cn.ixvemex.generated.nbt6commandervotesta.GeneratedMod;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-local camera shake: adds smooth yaw / pitch / roll jitter to the rendered camera angles.
 * Amplitude stays flat for the first 35% of the duration, then fades quadratically to zero.
 * Deltas are added in {@code ComputeCameraAngles}, which leaves eye position / bob / hurtcam untouched.
 */
@Mod.EventBusSubscriber(modid = GeneratedMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CameraShakeClient {

    private CameraShakeClient() {
    }

    /**
     * Writes can come from apply() and from render-time decay, so the fields are volatile and each
     * read sees the latest value.
     */
    private static volatile float amp = 0f;
    private static volatile int duration = 0;
    private static volatile long startTick = 0L;

    // Profile amplitudes (degrees) at full strength.
    private static final float MAX_YAW = 2.6f;
    private static final float MAX_PITCH = 2.2f;
    private static final float MAX_ROLL = 1.4f;

    /** Trigger (or merge) a shake. {@code strength} is in [0,1]. */
    public static void apply(float strength, int ticks) {
        Minecraft mc = Minecraft.m_91087_();
        // Time is 0 when there is no level loaded.
        long now = mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_();
        float a = currentAmp(now);
        // A shake at least as strong as the current one replaces it outright.
        if (strength >= a) {
            amp = Math.min(1f, strength);
            duration = Math.max(1, ticks);
            startTick = now;
        } else {
            // A weaker shake tops up the amplitude, capped at 1, and restarts the timer with the
            // longer of the two durations. For example, a=0.6 and strength=0.4 give 0.8.
            amp = Math.min(1f, a + strength * 0.5f);   // a weaker shake adds half its strength
            duration = Math.max(1, Math.max(duration, ticks));
            startTick = now;
        }
    }

    /** Current amplitude at game-time {@code now} — full until ~35% of the duration, then quadratic to 0. */
    private static float currentAmp(long now) {
        final float a = amp;
        if (a <= 0f) return 0f;
        final int d = Math.max(1, duration);
        // For example, with d=20 and 10 ticks elapsed, t=0.5, k≈0.23 and the amplitude is about
        // 0.95a.
        float t = (float) (now - startTick) / (float) d;
        if (t < 0f) t = 0f;
        if (t >= 1f) {
            // The amplitude is cleared once the shake expires, so later calls return early.
            amp = 0f;
            return 0f;
        }
        if (t < 0.35f) return a;          // flat at full amplitude
        float k = (t - 0.35f) / 0.65f;
        return a * (1f - k * k);          // quadratic fade
    }

    /**
     * Apply the rotation deltas to the camera each frame. Layered non-integer-ratio sines so
     * yaw/pitch/roll move with different rhythms rather than one lockstep wave; amplitude follows
     * {@link #currentAmp} (partial-tick interpolated for smoothness).
     */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        long now = mc.f_91073_.m_46467_();
        float a = currentAmp(now);
        if (a <= 0.001f) {
            if (amp != 0f) amp = 0f;
            return;
        }
        // The partial tick smooths the phase between game ticks, but the amplitude itself changes
        // only per tick.
        double t = now + event.getPartialTick();
        double w1 = t * 1.4;   // slow dominant wave
        double w2 = t * 3.3;   // fast wave adds texture
        // Yaw: two frequencies blended (0.62/0.38). Pitch: a different non-integer ratio so it never
        // moves in lockstep with yaw. Roll: a third independent set.
        double y = Math.sin(w1) * 0.62 + Math.sin(w2) * 0.38;
        double p = Math.sin(w1 * 1.13 + 1.7) * 0.55 + Math.sin(w2 * 0.91 + 0.6) * 0.45;
        double r = Math.sin(w1 * 0.71 + 3.1) * 0.70 + Math.sin(w2 * 1.21 + 2.2) * 0.30;
        event.setYaw(event.getYaw() + (float) (y * MAX_YAW * a));
        event.setPitch(event.getPitch() + (float) (p * MAX_PITCH * a));
        event.setRoll(event.getRoll() + (float) (r * MAX_ROLL * a));
    }
}
