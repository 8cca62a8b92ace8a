/*
 * Registers client-only resources on the Forge MOD event bus. It registers one particle provider,
 * entity renderers for thirteen entity types, the shop block entity renderer, and a replacement
 * for the phone's baked item model. Each registry handle is read with get() inside the Forge
 * registration event that needs it.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.client.shop.ShopRenderer;
import cn.ixvemex.generated.swarmdrones.content.ModContent;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client MOD-bus wiring: particle providers, entity and block entity renderers, and
 * the phone model wrapper.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "swarm_drones", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientModBusEvents {

    private ClientModBusEvents() {}

    @SubscribeEvent
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        // The method reference works as a factory: Forge builds the sprite set for this particle
        // type and passes it to the Provider constructor.
        event.registerSpriteSet(ModContent.CARRIER_TRAIL.get(), CarrierTrailParticle.Provider::new);
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each renderer is given as a constructor reference, so Forge can create it later with its
        // rendering context. The entity types need no particular order.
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

        // Block entity renderers are registered through the same event as entity renderers.
        event.registerBlockEntityRenderer(ModContent.SHOP_BE.get(), ShopRenderer::new);
    }

    /**
     * Wraps the baked phone item model in {@link PhoneGlowModel}, unless it is missing
     * or already wrapped.
     */
    @SubscribeEvent
    public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        // The "inventory" variant is the model used for the item in hands and slots. A key with
        // another variant would miss the phone's item model.
        ModelResourceLocation key = new ModelResourceLocation(
                PhoneGlowModel.modelKey(), "inventory");
        var models = event.getModels();
        // The map is mutable. Anything put into it here replaces the model that is used after
        // baking.
        BakedModel base = models.get(key);
        // Without the null check, a null base model would be wrapped. Without the instanceof
        // check, a second bake could wrap a PhoneGlowModel inside another one.
        if (base != null && !(base instanceof PhoneGlowModel)) {
            models.put(key, new PhoneGlowModel(base));
        }
    }
}
