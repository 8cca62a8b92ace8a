package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.client.fx.NukeCloudFx;
import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client dispatch for the two custom nuke packets. Only the mushroom cloud is gated on
 * {@link SwarmConfig#customFxEnabled()}.
 */
@OnlyIn(Dist.CLIENT)
public final class NukeFxHook {

    private NukeFxHook() {
    }

    /** Registers a nuke marker at the given position for the given number of ticks. */
    public static void onMarker(double x, double y, double z, int ticks) {
        NukeCloudFx.addMarker(x, y, z, ticks);
    }

    /** The nuke detonates. Distance-faded camera shake, screen flash and, if enabled, the mushroom cloud. */
    public static void onNuke(double x, double y, double z, float seed, int ticks) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return; // not in a world yet
        // m_20275_ returns a squared distance, hence the sqrt.
        double dist = Math.sqrt(mc.f_91074_.m_20275_(x, y, z));
        // The shake falls off linearly to zero at SHAKE_DIST. At 24 blocks the falloff is 0.5,
        // giving a shake of 0.45. The flash uses its own separate range.
        float falloff = (float) Mth.m_14008_(1.0D - dist / SHAKE_DIST, 0.0D, 1.0D);
        if (falloff > 0.0F) {
            CameraShake.add(0.9F * falloff);
        }
        // The config value is a percentage, so 100 gives a strength of 1.0. Flash and shake are
        // not gated on customFxEnabled.
        NukeFlash.add(SwarmConfig.nukeScreenFlash() / 100.0F, dist);
        if (SwarmConfig.customFxEnabled()) {
            NukeCloudFx.addCloud(x, y, z, seed, SwarmConfig.nukeCloudHeight());
        }
    }

    private static final double SHAKE_DIST = 48.0D; // beyond this: no shake
}
