package cn.ixvemex.generated.netherarmy;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Put on the client game bus by name only; what it listens to is not in the code. The entity is drawn
 * upside down by {@code LivingEntityRendererGravityMixin}, so this holds only the bus's one listener,
 * which does nothing more (README).
 */
public final class GravityReversalClientHandler {
    private GravityReversalClientHandler() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
    }
}
