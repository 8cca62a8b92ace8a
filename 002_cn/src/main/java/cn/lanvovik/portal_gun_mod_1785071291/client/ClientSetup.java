/*
 * Links the mod's entity types to client renderers and registers the golden door model layer
 * during client startup on the mod event bus. Each entity type gets one renderer factory. The
 * teleport, permanganic and teleport-fluid projectiles share the vanilla ThrownItemRenderer, while
 * the portal mark, laser, plasma and shield use the mod's own renderers.
 */
package cn.lanvovik.portal_gun_mod_1785071291.client;

import cn.lanvovik.portal_gun_mod_1785071291.client.model.GoldenDoorModel;
import cn.lanvovik.portal_gun_mod_1785071291.client.renderer.GreenPortalRenderer;
import cn.lanvovik.portal_gun_mod_1785071291.client.renderer.LaserProjectileRenderer;
import cn.lanvovik.portal_gun_mod_1785071291.client.renderer.PlasmaProjectileRenderer;
import cn.lanvovik.portal_gun_mod_1785071291.client.renderer.ShieldRenderer;
import cn.lanvovik.portal_gun_mod_1785071291.entity.ModEntities;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "generated_mod", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class ClientSetup {
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // ThrownItemRenderer draws the projectile as a flat item image facing the camera, so these
        // three need no model of their own.
        event.registerEntityRenderer(
                ModEntities.TELEPORT_PROJECTILE.get(),
                ThrownItemRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.TELEPORT_MARK.get(),
                GreenPortalRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.PERMANGANIC_PROJECTILE.get(),
                ThrownItemRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.TELEPORT_FLUID_PROJECTILE.get(),
                ThrownItemRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.LASER_PROJECTILE.get(),
                LaserProjectileRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.PLASMA_PROJECTILE.get(),
                PlasmaProjectileRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.SHIELD.get(),
                ShieldRenderer::new
        );
    }

    @SubscribeEvent
    public static void onRegisterLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Binds GoldenDoorModel's layer location to its createBodyLayer definition, which the
        // client bakes when it loads models.
        event.registerLayerDefinition(GoldenDoorModel.LAYER_LOCATION, GoldenDoorModel::createBodyLayer);
    }

}
