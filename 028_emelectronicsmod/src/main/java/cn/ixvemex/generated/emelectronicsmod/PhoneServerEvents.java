/*
 * On logout, hands the ServerPlayer to PhoneGameNetwork.disconnect. Logout events whose entity is
 * not a ServerPlayer are ignored.
 */
package cn.ixvemex.generated.emelectronicsmod;

import cn.ixvemex.generated.generatedmod.PhoneGameNetwork;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "em_electronics_mod")
public final class PhoneServerEvents {
    private PhoneServerEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PhoneGameNetwork.disconnect(player);
        }
    }
}
