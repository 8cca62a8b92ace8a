/*
 * Shakes and widens the camera view while a MoonRainbowWarden near the player reports a positive
 * burst shock, and clears the sky flash while lightning is near such a boss. burstIntensity gives
 * both viewport handlers one shared strength, rescanning nearby bosses on every camera-angle and
 * FOV event. The client tick handler works independently of that strength.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.MoonRainbowWarden;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LightningBolt;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Boss burstShock 期间的摄像机冲击：
 * <ul>
 *     <li>roll/pitch 正弦扰动（强度按剩余 burstShock 与玩家距离衰减）；</li>
 *     <li>FOV 按强度放大。</li>
 * </ul>
 * 仅在 Boss burstShock &gt; 0 且玩家 32 格内生效。
 */
@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class Phase1CameraEffects {

    private static final int BURST_ECHO = 16;
    private static final double SHAKE_RANGE = 32.0;
    private static final double FLASH_SUPPRESS_RANGE = 40.0;
    private static final double FLASH_BOLT_RANGE = 24.0;

    private Phase1CameraEffects() {
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float intensity = burstIntensity();
        if (intensity <= 0.0F) {
            return;
        }
        double t = gameTime() + event.getPartialTick();
        // Two sine terms of different frequency make the roll irregular; roll stays within 6.72 ×
        // intensity ((1 + 0.6) × 4.2) and pitch within 1.6 × intensity.
        float roll = ((float) Math.sin(t * 3.6) + (float) Math.sin(t * 2.2) * 0.6F) * 4.2F * intensity;
        float pitch = (float) Math.sin(t * 2.8) * 1.6F * intensity;
        event.setRoll(event.getRoll() + roll);
        event.setPitch(event.getPitch() + pitch);
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        float intensity = burstIntensity();
        if (intensity <= 0.0F) {
            return;
        }
        // Example: intensity 0.75 multiplies the FOV by 1 + 0.14 × 0.75 = 1.105.
        event.setFOV(event.getFOV() * (1.0 + 0.14 * intensity));
    }

    /**
     * 天空闪光进行中时，若玩家附近的 Boss 周围存在闪电实体，则把客户端天空闪光时间清零。
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // The entity scans run only while m_104819_ is above 0.
        if (level == null || mc.f_91074_ == null || level.m_104819_() <= 0) {
            return;
        }
        for (MoonRainbowWarden boss : level.m_45976_(
                MoonRainbowWarden.class,
                mc.f_91074_.m_20191_().m_82400_(FLASH_SUPPRESS_RANGE))) {
            java.util.List<LightningBolt> bolts = level.m_45976_(
                    LightningBolt.class, boss.m_20191_().m_82400_(FLASH_BOLT_RANGE));
            // The first boss with any LightningBolt within 24 of its box triggers m_6580_(0) and
            // ends the scan.
            if (!bolts.isEmpty()) {
                level.m_6580_(0);
                return;
            }
        }
    }

    private static float burstIntensity() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return 0.0F;
        }
        float best = 0.0F;
        for (MoonRainbowWarden boss : mc.f_91073_.m_45976_(
                MoonRainbowWarden.class,
                mc.f_91074_.m_20191_().m_82400_(SHAKE_RANGE))) {
            int shock = boss.getBurstShock();
            if (shock > 0) {
                // dist is m_20270_ divided by SHAKE_RANGE, capped at 1, so a boss nearby keeps
                // full strength and one 32 or more away keeps half; shock 16 at distance 16 gives
                // 1 × (1 − 0.5 × 0.5) = 0.75, and the strongest boss wins.
                float dist = (float) Math.min(1.0, mc.f_91074_.m_20270_(boss) / SHAKE_RANGE);
                best = Math.max(best, (shock / (float) BURST_ECHO) * (1.0F - dist * 0.5F));
            }
        }
        return best;
    }

    private static double gameTime() {
        Minecraft mc = Minecraft.m_91087_();
        // burstIntensity already returns 0 without a level, so the camera shake never reaches the
        // 0 fallback here.
        return mc.f_91073_ == null ? 0.0 : mc.f_91073_.m_46467_();
    }
}
