/*
 * Mod-bus subscriber with no Dist restriction, so it runs on both client and server. When NeoForge
 * fires payload-handler registration, it registers handlers for the game, chat, workshop, channel
 * and profile networks.
 */
package cn.ixvemex.generated.emelectronicsmod;

import cn.ixvemex.generated.generatedmod.PhoneGameNetwork;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@EventBusSubscriber(modid = "em_electronics_mod", bus = EventBusSubscriber.Bus.MOD)
public final class PhoneNetworkModEvents {
    private PhoneNetworkModEvents() {
    }

    @SubscribeEvent
    public static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        PhoneGameNetwork.register(event);
        PhoneChatNetwork.register(event);
        PhoneWorkshopNetwork.register(event);
        PhoneChannelNetwork.register(event);
        PhoneProfileNetwork.register(event);
    }
}
