/*
 * A client-only listener on the mod bus for generated_mod that passes RegisterKeyMappingsEvent to
 * PhoneClient.registerKeyMappings, so the phone's keys join the game's key mappings during
 * loading.
 */
package cn.ixvemex.generated.generatedmod;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = "generated_mod", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PhoneModEvents {
    private PhoneModEvents() {
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        PhoneClient.registerKeyMappings(event);
    }
}
