/*
 * Shakes the client camera after a boss impact nearby. Each time camera angles are computed, it
 * scans NetshaEntity bosses within 18 blocks of the viewed entity and scores each recent impact:
 * impactStrength is faded by the impact's age and by distance, then scaled by a client option
 * value. Only the largest score is kept, and it is added to pitch and roll as a sine and cosine
 * wobble.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
    modid = "netsha_floral_boss",
    bus = Mod.EventBusSubscriber.Bus.FORGE,
    value = Dist.CLIENT)
public final class CombatCameraEffects {
  private CombatCameraEffects() {
  }

  @SubscribeEvent
  public static void camera(ViewportEvent.ComputeCameraAngles event) {
    Minecraft client = Minecraft.m_91087_();
    Entity viewer = client.m_91288_();
    if (client.f_91073_ == null || viewer == null || client.m_91104_()) {
      return;
    }

    // An option value of zero or below turns the shake off before any entity is scanned.
    double strength = client.f_91066_.m_231924_().m_231551_();
    if (strength <= 0) {
      return;
    }

    // Strongest nearby impact wins; it fades over 10 ticks and 18 blocks.
    float shake = 0;
    for (NetshaEntity boss : client.f_91073_.m_45976_(
        NetshaEntity.class,
        viewer.m_20191_().m_82400_(18))) {
      float age = boss.f_19797_ - boss.impactTick + (float) event.getPartialTick();
      double distance = viewer.m_20270_(boss);
      if (age < 0 || age >= 10 || distance >= 18) {
        continue;
      }
      // For example, impactStrength 2, age 5, distance 9 and option 1 give 2 × 0.5 × 0.5 × 1 =
      // 0.5.
      float local = (float) (boss.impactStrength * (1 - age / 10f) * (1 - distance / 18) * strength);
      shake = Math.max(shake, local);
    }
    if (shake == 0) {
      return;
    }

    // Adding the partial tick to the viewer's tick count keeps the wobble smooth between ticks.
    double time = viewer.f_19797_ + event.getPartialTick();
    event.setPitch(event.getPitch() + (float) Math.sin(time * 2.4) * shake * 0.7f);
    event.setRoll(event.getRoll() + (float) Math.cos(time * 1.8) * shake * 0.45f);
  }
}
