/*
 * Registers entity renderers on the client mod bus, and only in the client dist. Every war mob
 * type in WarContent.MOBS gets a WarMobRenderer, and seven types from GeneratedMod get their own
 * renderer classes. The registry objects are read with get() here because the renderer event fires
 * after entity types are registered.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = GeneratedMod.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class LibraryClientEvents {
    /**
     * Private so the class is used only through its static handler.
     */
    private LibraryClientEvents() {
    }

    /**
     * Casts through the wildcard so the renderer fits registerEntityRenderer for WarMob types. The
     * cast is unchecked, so it holds only while WarMobRenderer renders WarMob entities.
     */
    @SuppressWarnings("unchecked")
    private static EntityRenderer<WarMob> castWarRenderer(WarMobRenderer renderer) {
        return (EntityRenderer<WarMob>) (EntityRenderer<?>) renderer;
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        for (RegistryObject<EntityType<WarMob>> entry : WarContent.MOBS.values()) {
            // Each provider call creates a fresh renderer from the context it is given.
            event.registerEntityRenderer(entry.get(), context -> castWarRenderer(new WarMobRenderer(context)));
        }
        event.registerEntityRenderer(GeneratedMod.BOSS_STONE.get(), BossStoneRenderer::new);
        event.registerEntityRenderer(GeneratedMod.SWORD_ARRAY.get(), SwordArrayRenderer::new);
        event.registerEntityRenderer(GeneratedMod.NETSHA.get(), NetshaRenderer::new);
        event.registerEntityRenderer(GeneratedMod.NIGHTMARE.get(), NightmareRenderer::new);
        event.registerEntityRenderer(GeneratedMod.THORN_PROJECTILE.get(), ThornProjectileRenderer::new);
        event.registerEntityRenderer(GeneratedMod.TENTACLE.get(), TentacleRenderer::new);
        event.registerEntityRenderer(GeneratedMod.SWORD_PROJECTILE.get(), SwordProjectileRenderer::new);
    }
}
