/*
 * Registers a renderer that draws nothing for the orb entity type, on the client and on the mod
 * event bus only.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.GeneratedMod;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "generated_mod", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class GeneratedModClient {
    private GeneratedModClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        // The orb's own particle calls are its only visible form.
        event.registerEntityRenderer(GeneratedMod.OMEGA_ORB.get(), NoopRenderer::new);
    }
}
