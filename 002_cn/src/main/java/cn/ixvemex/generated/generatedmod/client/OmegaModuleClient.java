/*
 * On the client only, during the mod bus renderer registration event, binds the OMEGA_ORB entity
 * type to NoopRenderer, which draws nothing. The entity can therefore exist client-side without a
 * visible model, and the private constructor leaves the class as a holder for the static handler.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.OmegaModule;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "generated_mod", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class OmegaModuleClient {
    private OmegaModuleClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(OmegaModule.OMEGA_ORB.get(), NoopRenderer::new);
    }
}
