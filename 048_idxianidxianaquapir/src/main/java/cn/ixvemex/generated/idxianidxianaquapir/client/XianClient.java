/*
 * Sets up client-side behaviour. register() adds a renderer-registration listener to the mod bus,
 * installs a local-entity predicate into BarrierProtection, and registers input and rendering
 * handlers on the Forge bus. On an attack key, Input cancels the normal attack and sends the
 * server either a beam packet or a strike packet naming the barrier in view.
 */
package cn.ixvemex.generated.idxianidxianaquapir.client;

import cn.ixvemex.generated.idxianidxianaquapir.entity.ThunderCloudEntity;
import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierProtection;
import cn.ixvemex.generated.idxianidxianaquapir.network.XianNetwork;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEffects;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEntities;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class XianClient {
    private XianClient() {}

    public static void register() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(XianClient::onRegisterRenderers);

        // The predicate matches only the identical object held in f_91074_, and it reads that
        // field each time it is tested rather than once when it is installed.
        BarrierProtection.LOCAL_SELF = entity -> entity == Minecraft.m_91087_().f_91074_;
        MinecraftForge.EVENT_BUS.register(new Input());
        MinecraftForge.EVENT_BUS.register(new BarrierHealthHud());
        MinecraftForge.EVENT_BUS.register(new BloodEyeRenderer());
        MinecraftForge.EVENT_BUS.register(new ThunderAtmosphereRenderer());
        MinecraftForge.EVENT_BUS.register(new ThunderBoltRenderer());
        MinecraftForge.EVENT_BUS.register(new ThunderArcRenderer());
        MinecraftForge.EVENT_BUS.register(new ThunderCircleRenderer());
        MinecraftForge.EVENT_BUS.register(new ThunderChainRenderer());
    }

    /**
     * Binds each of the four entity types to its renderer constructor; the thunder cloud is given
     * InvisibleCloudRenderer.
     */
    private static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(XianEntities.LIGHT_WAVE.get(), LightWaveRenderer::new);
        event.registerEntityRenderer(XianEntities.LIGHT_IMPACT.get(), LightImpactRenderer::new);
        event.registerEntityRenderer(XianEntities.BARRIER.get(), BarrierRenderer::new);
        event.registerEntityRenderer(XianEntities.THUNDER_CLOUD.get(), InvisibleCloudRenderer::new);
    }

    private static final class InvisibleCloudRenderer extends EntityRenderer<ThunderCloudEntity> {
        InvisibleCloudRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public boolean m_5523_(ThunderCloudEntity cloud, Frustum camera, double x, double y, double z) {
            // Returns false for every cloud, whatever the camera or position.
            return false;
        }

        @Override
        public ResourceLocation m_5478_(ThunderCloudEntity cloud) {
            // A texture location must still be returned; this one comes from
            // MissingTextureAtlasSprite.
            return MissingTextureAtlasSprite.m_118071_();
        }
    }

    public static final class Input {
        @SubscribeEvent
        public void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
            // Only attack triggers are handled; use and pick-block triggers pass through
            // unchanged.
            if (!event.isAttack()) {
                return;
            }
            Minecraft mc = Minecraft.m_91087_();
            // The event is left alone unless f_91074_ and f_91073_ are set, f_91080_ is null,
            // m_6084_ is true and m_5833_ is false.
            if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null || !mc.f_91074_.m_6084_() || mc.f_91074_.m_5833_()) {
                return;
            }

            // The beam takes priority, so with IMMORTAL_PRESENCE active and canFireBeam true, the
            // barrier raycast never runs.
            if (mc.f_91074_.m_21023_(XianEffects.IMMORTAL_PRESENCE.get()) && XianNetwork.canFireBeam(mc.f_91074_)) {
                // Cancelling stops the vanilla attack, while setSwingHand keeps the arm swing.
                event.setCanceled(true);
                event.setSwingHand(true);
                XianNetwork.CHANNEL.sendToServer(new XianNetwork.LightWavePacket());
                return;
            }

            // Searches a little past reach; for example, a reach of 3.0 gives 3.75.
            BarrierProtection.BarrierHit hit = BarrierProtection.raycastBarrier(mc.f_91074_, mc.f_91074_.getEntityReach() + 0.75D, true);
            if (hit == null) {
                return;
            }
            event.setCanceled(true);
            event.setSwingHand(true);
            // The barrier is identified to the server by its m_20148_ value.
            XianNetwork.CHANNEL.sendToServer(new XianNetwork.BarrierStrikePacket(hit.barrier().m_20148_()));
        }
    }
}
