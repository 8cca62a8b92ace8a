/*
 * Forge finds this class through its annotation and calls each static handler when the matching
 * mod-bus event fires during client startup. No state is shared between the handlers. Particle and
 * renderer registration only hand over constructor references, which Forge calls later. The baking
 * handler runs after the model bake and edits the finished model map directly.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.client.shop.ShopRenderer;
import cn.ixvemex.generated.swarmdrones.content.ModContent;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only <b>MOD-bus</b> events: particle providers, entity / block-entity renderers and the
 * phone glow model swap.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "swarm_drones", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientModBusEvents {

    /**
     * The constructor is private because the class holds only static handlers and is never
     * instantiated.
     */
    private ClientModBusEvents() {
    }

    @SubscribeEvent
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        // Each particle type is bound to a provider factory, which is later handed the sprite set
        // loaded for that type.
        event.registerSpriteSet(ModContent.CARRIER_TRAIL.get(), CarrierTrailParticle.Provider::new);
        // 激光 / 闪电的光束火花。
        event.registerSpriteSet(ModContent.LASER_BEAM.get(), BeamSparkParticle.Provider::laser);
        // Laser and lightning use the same particle class but separate factory methods, so each
        // type gets its own provider and sprite set.
        event.registerSpriteSet(ModContent.LIGHTNING_BEAM.get(), BeamSparkParticle.Provider::lightning);
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each entry pairs an entity type with a renderer constructor, which is later called with
        // a renderer context to build one renderer for that type.
        event.registerEntityRenderer(ModContent.SWARM_DRONE.get(), SwarmDroneRenderer::new);
        event.registerEntityRenderer(ModContent.DRONE_CARRIER.get(), CarrierRenderer::new);
        event.registerEntityRenderer(ModContent.STUCK_CHARGE.get(), StuckChargeRenderer::new);
        event.registerEntityRenderer(ModContent.CLUSTER_BOMB.get(), ClusterBombRenderer::new);
        event.registerEntityRenderer(ModContent.GAS_CLOUD.get(), GasCloudRenderer::new);
        event.registerEntityRenderer(ModContent.SPLIT_SEEKER.get(), SplitSeekerRenderer::new);
        event.registerEntityRenderer(ModContent.CORRUPTION_CONTROLLER.get(), CorruptionControllerRenderer::new);
        event.registerEntityRenderer(ModContent.EMP_DEVICE.get(), EmpDeviceRenderer::new);
        event.registerEntityRenderer(ModContent.FREEZE.get(), FreezeRenderer::new);
        event.registerEntityRenderer(ModContent.ICE_SHARD.get(), IceShardRenderer::new);
        event.registerEntityRenderer(ModContent.FIRE_TORNADO.get(), FireTornadoRenderer::new);
        event.registerEntityRenderer(ModContent.SENTRY_GUN.get(), SentryGunRenderer::new);
        event.registerEntityRenderer(ModContent.NUKE_BOMB.get(), NukeBombRenderer::new);
        // 商店：方块实体本体渲染。
        event.registerBlockEntityRenderer(ModContent.SHOP_BE.get(), ShopRenderer::new);
    }

    /**
     * Wraps the phone item's {@code #inventory} model with {@link PhoneGlowModel} after baking. Only
     * replaces it when a base model exists and is not already wrapped.
     */
    @SubscribeEvent
    public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        // The key is the phone item's model with the "inventory" variant, which is the baked model
        // used when the item is drawn as an item.
        ModelResourceLocation key = new ModelResourceLocation(PhoneGlowModel.modelKey(), "inventory");
        BakedModel base = event.getModels().get(key);
        // The null check skips the swap when no phone model was baked. The instanceof check means
        // a second pass over an already wrapped map does not wrap it twice.
        if (base != null && !(base instanceof PhoneGlowModel)) {
            // The wrapper receives the original baked model in its constructor and replaces it
            // under the same key.
            event.getModels().put(key, new PhoneGlowModel(base));
        }
    }
}
