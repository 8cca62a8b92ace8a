/*
 * Client-only Forge handlers that bend the camera. They add a sine wobble to the field of view and
 * a slow roll/pitch/yaw sway, both scaled by `NightmareClient.metaWarp`. They also add a short
 * shake from nearby `NetshaEntity` impacts, which fades with each boss's impact age and with
 * distance and is scaled by a client option value. Time for every wave is the tick count plus the
 * partial tick, so motion stays smooth between ticks.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CombatCameraEffects {
        private CombatCameraEffects() {
        }

        @SubscribeEvent
        public static void fov(ViewportEvent.ComputeFov event) {
                Minecraft mc = Minecraft.m_91087_();
                float warp = NightmareClient.metaWarp((float) event.getPartialTick());
                if (warp <= 0f || mc.f_91074_ == null || !event.usedConfiguredFov())
                        return;
                // The wobble is at most ±4% times warp, then clamped to 10..150. Example: FOV 70,
                // warp 1, sine 1 gives 70 × 1.04 = 72.8.
                double time = mc.f_91074_.f_19797_ + event.getPartialTick();
                event.setFOV(Math.max(
                                10d, Math.min(150d, event.getFOV() * (1d + Math.sin(time * 0.16d) * 0.04d * warp))));
        }

        @SubscribeEvent
        public static void camera(ViewportEvent.ComputeCameraAngles event) {
                Minecraft client = Minecraft.m_91087_();
                Entity camera = client.m_91288_();
                if (client.f_91073_ == null || camera == null || client.m_91104_())
                        return;
                double impactSetting = client.f_91066_.m_231924_().m_231551_();
                // A setting of zero or below turns off both the impact shake and the warp sway
                // below.
                if (impactSetting <= 0d)
                        return;

                // Impact shake fades out over 10 ticks and within 18 blocks of the boss.
                float amplitude = 0f;
                // The search box is grown by 18 on each side, but its corners reach farther than
                // 18, so the distance test below still matters.
                for (NetshaEntity boss : client.f_91073_.m_45976_(
                                NetshaEntity.class, camera.m_20191_().m_82400_(18d))) {
                        // A negative age means `impactTick` lies ahead of the boss's tick count;
                        // such bosses are skipped.
                        float age = boss.f_19797_ - boss.impactTick + (float) event.getPartialTick();
                        double distance = camera.m_20270_(boss);
                        if (age < 0f || age >= 10f || distance >= 18d)
                                continue;
                        // Amplitude takes the strongest single boss, not a sum, so overlapping
                        // impacts don't stack. Example: strength 2, age 5, distance 9, setting 1
                        // gives 2 × 0.5 × 0.5 × 1 = 0.5.
                        amplitude = Math.max(amplitude, (float) (boss.impactStrength
                                        * (1f - age / 10f) * (1d - distance / 18d) * impactSetting));
                }
                double time = camera.f_19797_ + event.getPartialTick();
                float warp = NightmareClient.metaWarp((float) event.getPartialTick());
                // Sway is applied before the amplitude check, so it still runs when no boss shake
                // is active.
                if (warp > 0f) {
                        event.setRoll(event.getRoll() + (float) Math.sin(time * 0.21d) * 2.2f * warp);
                        event.setPitch(event.getPitch() + (float) Math.sin(time * 0.13d) * 0.8f * warp);
                        event.setYaw(event.getYaw() + (float) Math.cos(time * 0.17d) * 0.7f * warp);
                }
                if (amplitude == 0f)
                        return;

                // Shake uses much faster waves than the sway, with pitch weighted more than roll.
                event.setPitch(event.getPitch() + (float) Math.sin(time * 2.4d) * amplitude * 0.70f);
                event.setRoll(event.getRoll() + (float) Math.cos(time * 1.8d) * amplitude * 0.45f);
        }
}
