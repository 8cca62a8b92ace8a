/*
 * On the client, pins the camera's yaw and pitch to the camera entity's own rotation and clears
 * roll whenever that entity is a living entity with the Hunyuan Wuji authority. Registering at
 * lowest priority makes this handler run after other camera-angle listeners, so any tilt or shake
 * they add is undone.
 */
package cn.ixvemex.generated.mod0694cbb6;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se", value = Dist.CLIENT)
public final class HunyuanCameraClient {
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void stable(ViewportEvent.ComputeCameraAngles event) {
        if (event.getCamera().m_90592_() instanceof LivingEntity living
                && DaoAuthorityService.has(living, GeneratedMod.HUNYUAN_WUJI)) {
            event.setYaw(event.getCamera().m_90590_());
            event.setPitch(event.getCamera().m_90589_());
            event.setRoll(0.0F);
        }
    }

    private HunyuanCameraClient() {}
}
