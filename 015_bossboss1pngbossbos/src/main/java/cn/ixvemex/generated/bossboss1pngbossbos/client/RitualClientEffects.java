/*
 * Applies a client-side camera shake after a network packet describes one. The receiver installed
 * on Phase2Network stores the duration, strength, source position and dimension in static fields.
 * A client tick counts the duration down and clears it when the level or dimension no longer
 * matches. The camera-angle hook adds sine-based roll and pitch that fade with distance and
 * remaining time. installNetworkReceiver must be called before packets arrive, or they are
 * dropped.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
   modid = "boss_boss_1_png_boss_bos",
   bus = Mod.EventBusSubscriber.Bus.FORGE,
   value = {Dist.CLIENT}
)
public final class RitualClientEffects {
   private static int shakeTicks;
   // Starts at 1 and is never set below 1, so the fade division in onCameraAngles cannot divide by
   // zero.
   private static int shakeTotal = 1;
   private static double centerX;
   private static double centerY;
   private static double centerZ;
   private static float strength;
   private static String shakeDimension = "";

   private RitualClientEffects() {
   }

   public static void installNetworkReceiver() {
      Phase2Network.shakeReceiver = packet -> {
         Minecraft mc = Minecraft.m_91087_();
         // Packets for a dimension other than the one the local level is in are ignored, leaving
         // the current shake untouched.
         if (mc.f_91073_ != null && packet.dimension().equals(mc.f_91073_.m_46472_().m_135782_().toString())) {
            shakeTicks = packet.ticks();
            shakeTotal = Math.max(1, packet.ticks());
            strength = packet.strength();
            centerX = packet.x();
            centerY = packet.y();
            centerZ = packet.z();
            shakeDimension = packet.dimension();
         }
      };
   }

   private static boolean dimensionMatches(Minecraft mc) {
      return mc.f_91073_ != null
         && mc.f_91073_.m_46472_().m_135782_().toString().equals(shakeDimension);
   }

   @SubscribeEvent
   public static void onClientTick(TickEvent.ClientTickEvent event) {
      // Counting only in the END phase makes the shake lose one tick per client tick, not two.
      if (event.phase == TickEvent.Phase.END) {
         Minecraft mc = Minecraft.m_91087_();
         if (mc.f_91073_ != null && dimensionMatches(mc) && shakeTicks > 0) {
            shakeTicks--;
            if (shakeTicks == 0) {
               strength = 0.0F;
            }
         } else {
            // Leaving the dimension, having no level, or an expired shake all cut the shake off at
            // once.
            shakeTicks = 0;
            strength = 0.0F;
         }
      }
   }

   @SubscribeEvent
   public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
      if (shakeTicks > 0 && !(strength <= 0.0F)) {
         Minecraft mc = Minecraft.m_91087_();
         if (mc.f_91074_ != null && dimensionMatches(mc)) {
            // Shake fades with distance from the source and with remaining time.
            double dist = mc.f_91074_.m_20182_().m_82554_(new Vec3(centerX, centerY, centerZ));
            // Example: 48 blocks away gives 1 - 48/96 = 0.5; beyond about 81.6 blocks the clamp
            // keeps a floor of 0.15.
            float attenuation = Mth.m_14036_(1.0F - (float)(dist / 96.0), 0.15F, 1.0F);
            // Example: 10 of 20 ticks left, attenuation 0.5 and strength 2 give intensity 0.5.
            float intensity = (float)shakeTicks / shakeTotal * attenuation * strength;
            // Very weak shakes are skipped, so the camera does not jitter slightly as the shake
            // fades out.
            if (!(intensity <= 0.01F)) {
               // Mixing two sines of unrelated frequencies per axis gives an irregular motion; the
               // partial tick keeps it smooth between ticks.
               double t = mc.f_91073_.m_46467_() + event.getPartialTick();
               float roll = (Mth.m_14031_((float)(t * 1.9)) + 0.65F * Mth.m_14031_((float)(t * 3.1) + 1.3F))
                  * 2.3F
                  * intensity;
               float pitch = (Mth.m_14031_((float)(t * 2.4) + 0.5F) + 0.5F * Mth.m_14031_((float)(t * 1.3)))
                  * 1.6F
                  * intensity;
               // Offsets are added to the angles already computed, so other camera effects are
               // kept.
               event.setRoll(event.getRoll() + roll);
               event.setPitch(event.getPitch() + pitch);
            }
         }
      }
   }
}
