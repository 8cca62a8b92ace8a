/*
 * A client-only listener on the game event bus for generated_mod that forwards each
 * ClientTickEvent.Post to PhoneClient.onClientTick; the private constructor keeps it static.
 */
package cn.ixvemex.generated.generatedmod;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "generated_mod", value = Dist.CLIENT)
public final class PhoneGameEvents {
    private PhoneGameEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        PhoneClient.onClientTick(event);
    }
}
