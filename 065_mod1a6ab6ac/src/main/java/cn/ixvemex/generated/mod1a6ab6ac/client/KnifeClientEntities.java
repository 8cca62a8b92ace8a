/*
 * Registers client rendering for two entity types, the thrown knife and the blaster, and supplies
 * the blaster model's mesh factory. GasterBlasterRenderer needs that layer definition when it
 * bakes GasterBlasterModel.LAYER_LOCATION.
 */
package cn.ixvemex.generated.mod1a6ab6ac.client;

import cn.ixvemex.generated.mod1a6ab6ac.RealKnifeMod;

import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** 客户端注册：飞刀实体渲染器 + Gaster Blaster 实体渲染器 / 模型层。 */
public final class KnifeClientEntities {

    private KnifeClientEntities() {
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw EntityType casts let the registered entries be passed without matching the
        // renderer's generic type.
        event.registerEntityRenderer((EntityType) RealKnifeMod.THROWN_KNIFE.get(), ThrownKnifeRenderer::new);
        event.registerEntityRenderer((EntityType) RealKnifeMod.GASTER_BLASTER.get(), GasterBlasterRenderer::new);
    }

    @SubscribeEvent
    public static void onRegisterLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(GasterBlasterModel.LAYER_LOCATION, GasterBlasterModel::createBodyLayer);
    }
}
