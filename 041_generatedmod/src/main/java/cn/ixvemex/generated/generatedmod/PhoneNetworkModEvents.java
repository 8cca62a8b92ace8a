/*
 * When the mod event bus fires its payload-handler registration event, this registers the handlers
 * from PhoneGameNetwork and then from DisplayNetwork.
 */
package cn.ixvemex.generated.generatedmod;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@EventBusSubscriber(modid = "generated_mod", bus = EventBusSubscriber.Bus.MOD)
public final class PhoneNetworkModEvents {
    private PhoneNetworkModEvents() {}

    @SubscribeEvent
    public static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        PhoneGameNetwork.register(event);
        DisplayNetwork.register(event);
    }
}
