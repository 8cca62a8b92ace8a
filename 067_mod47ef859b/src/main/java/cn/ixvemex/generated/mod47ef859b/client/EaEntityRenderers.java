/*
 * Registers client renderers for the mod's four entity types when NeoForge fires the
 * RegisterRenderers event on the mod bus.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.GeneratedMod;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class EaEntityRenderers {

    private EaEntityRenderers() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each constructor reference serves as a renderer factory that the game calls later with
        // its renderer context.
        event.registerEntityRenderer(GeneratedMod.EA_SUMMONING.get(), EaSummoningRenderer::new);
        event.registerEntityRenderer(GeneratedMod.GATE_PROJECTILE.get(), GateOfBabylonProjectileRenderer::new);
        event.registerEntityRenderer(GeneratedMod.ENKIDU_CHAIN.get(), EnkiduChainRenderer::new);
        event.registerEntityRenderer(GeneratedMod.EMIYA_PROJECTILE.get(), EmiyaProjectileRenderer::new);
    }
}
