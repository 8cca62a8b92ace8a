/*
 * Wires up the client side of the mod. register adds four listeners to the mod event bus: model
 * layers, the cart renderer, heart particle providers and player crown layers. It then puts two
 * coachman classes on the global NeoForge bus and registers the coachman run and idle animation
 * states. The listeners only run later, when the bus fires each event. The cart renderer bakes
 * both cart layer locations in its constructor, so the layer definitions registered here have to
 * cover both of them.
 */
package cn.ixvemex.generated.touhoumaidbell.client;

import cn.ixvemex.generated.touhoumaidbell.ModContent;

import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientSetup {
    private ClientSetup() {
    }

    public static void register(IEventBus modEventBus) {
        // addListener works out which event to listen for from the parameter type of each method
        // reference, so every handler below receives only its own event.
        modEventBus.addListener(ClientSetup::onRegisterLayerDefinitions);
        modEventBus.addListener(ClientSetup::onRegisterRenderers);
        modEventBus.addListener(ClientSetup::onRegisterParticleProviders);
        modEventBus.addListener(ClientSetup::onAddPlayerLayers);
        // 车夫模式下接管女仆的动画控制器
        NeoForge.EVENT_BUS.register(CoachmanAnimationGuard.class);
        // 注册车夫专用的跑动/待机动画状态
        CoachmanAnimationGuard.registerFallbackStates();
        // Registering the class object, not an instance, subscribes its static @SubscribeEvent
        // methods.
        NeoForge.EVENT_BUS.register(SeatedCoachmanPick.class);
    }

    /** 给所有玩家渲染器挂上皇冠层。 */
    private static void onAddPlayerLayers(EntityRenderersEvent.AddLayers event) {
        // getSkins yields each player model variant, so every variant's renderer gets its own
        // crown layer; the instanceof check skips any variant whose renderer is missing or is not
        // a PlayerRenderer.
        for (PlayerSkin.Model skin : event.getSkins()) {
            if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                renderer.addLayer(new LayerPlayerCrown(renderer, event.getContext().getItemInHandRenderer()));
            }
        }
    }

    private static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        // Both heart types use the same provider constructor; each registration still gets its own
        // sprite set for its own particle type.
        event.registerSpriteSet(ModContent.GOLD_HEART.get(), ColoredHeartParticle.Provider::new);
        event.registerSpriteSet(ModContent.BLACK_HEART.get(), ColoredHeartParticle.Provider::new);
    }

    private static void onRegisterLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Both definitions must be registered, because MaidCartRenderer bakes the solo and the
        // tandem locations in its constructor.
        event.registerLayerDefinition(MaidCartModel.LAYER_LOCATION, MaidCartModel::createBodyLayer);
        // 双人车型
        event.registerLayerDefinition(MaidTandemCartModel.LAYER_LOCATION, MaidTandemCartModel::createBodyLayer);
    }

    private static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // One renderer serves the cart entity type and switches between the solo and tandem models
        // itself.
        event.registerEntityRenderer(ModContent.MAID_CART_ENTITY.get(), MaidCartRenderer::new);
    }
}
