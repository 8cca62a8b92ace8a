/*
 * Registers client-side renderers for three boss entity types. Each one is a BossModelRenderer
 * built with a boss name, and that name selects the texture and the JSON model the renderer loads.
 */
package cn.ixvemex.generated.modd7d28d98.client;

import cn.ixvemex.generated.modd7d28d98.BossModels;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "mod_d7d28d98", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BossModelClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(BossModels.STARLESS_WHALE.get(),
                context -> new BossModelRenderer(context, "starless_whale"));
        event.registerEntityRenderer(BossModels.RING_ARBITER.get(),
                context -> new BossModelRenderer(context, "ring_arbiter"));
        event.registerEntityRenderer(BossModels.CINDER_COLOSSUS.get(),
                context -> new BossModelRenderer(context, "cinder_colossus"));
    }

    private BossModelClient() {
    }
}
