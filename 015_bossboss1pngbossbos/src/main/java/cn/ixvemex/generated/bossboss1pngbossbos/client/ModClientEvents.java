/*
 * Client setup on the mod event bus: one deferred setup step, then one handler per registration
 * event for keys, model layers, player layers, entity renderers and particles, plus a baked-model
 * hook. The setup step installs the network receivers of several client helpers and registers the
 * optional Curios renderer. It also registers the sword predicate that turns GuiRenderPass.inGui
 * into 1.0 or 0.0, while the baked-model hook wraps the same sword's inventory model.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public class ModClientEvents {
    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the body to the main client thread, so the receivers and item
        // property are registered there rather than on the parallel setup thread.
        event.enqueueWork(() -> {
            Phase2ClientEffects.installNetworkReceiver();
            BossMusicClient.installNetworkReceiver();
            RitualClientEffects.installNetworkReceiver();
            NailongCaptionHud.installReceiver();
            MoonHeadClient.installReceiver();
            ShadowlessEscapeClient.installReceiver();
            TathagataPalmClient.installReceiver();
            DemonWingsClient.installNetworkReceiver();
            BloodDesperateHud.installReceiver();
            BloodDesperateAuraClient.installReceiver();
            // Curios 是可选依赖，仅在已加载时注册饰品渲染器
            if (ModList.get().isLoaded("curios")) {
                // CuriosRendererRegistry is reached only inside the isLoaded check, and catching
                // Throwable also covers linkage errors raised if its class cannot load.
                try {
                    CuriosRendererRegistry.register(
                            GeneratedMod.DEMON_WINGS.get(), DemonWingsCurioRenderer::new);
                } catch (Throwable ignored) {
                    // 注册失败时忽略，不影响其余客户端初始化
                }
            }
            // chiyou_in_gui 谓词：GUI 渲染期间为 1.0，其余为 0.0
            ItemProperties.register(GeneratedMod.CHIYOU_SWORD.get(),
                    new ResourceLocation("boss_boss_1_png_boss_bos", "chiyou_in_gui"),
                    (stack, level, entity, seed) -> GuiRenderPass.inGui ? 1.0F : 0.0F);
        });
    }

    /** 用 ChiyouSwordEnergyModel 包装赤尤剑的物品栏模型。 */
    @SubscribeEvent
    public static void onModelsBaked(ModelEvent.ModifyBakingResult event) {
        // Targets only the inventory variant of chiyou_sword.
        var key = new ModelResourceLocation(
                new ResourceLocation("boss_boss_1_png_boss_bos", "chiyou_sword"), "inventory");
        var model = event.getModels().get(key);
        // A missing model is left untouched, and the instanceof check keeps an already wrapped
        // model from being wrapped a second time.
        if (model != null && !(model instanceof ChiyouSwordEnergyModel)) {
            event.getModels().put(key, new ChiyouSwordEnergyModel(model));
        }
    }

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        // Each mapping is a static KeyMapping owned by its client class; MoonHeadClient polls
        // LASER_KEY in its own tick handler.
        event.register(MoonHeadClient.LASER_KEY);
        event.register(ChiyouSkillKeys.DIMENSION_SLASH_KEY);
        event.register(ChiyouSkillKeys.EXTERMINATION_KEY);
        event.register(ChiyouSkillKeys.SHADOWLESS_KEY);
        event.register(ChiyouSkillKeys.PALM_KEY);
        event.register(DemonWingsClient.DASH_KEY);
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Supplies the factory for the wing model layer keyed by DemonWingsClient.LAYER.
        event.registerLayerDefinition(DemonWingsClient.LAYER, DemonWingsClient::createLayer);
    }

    @SubscribeEvent
    public static void addPlayerLayers(EntityRenderersEvent.AddLayers event) {
        // Runs once per player skin reported by the event; renderers that are not a PlayerRenderer
        // are skipped, and each match gets its own new DemonWingsLayer.
        for (String skin : event.getSkins()) {
            LivingEntityRenderer<? extends Player, ? extends EntityModel<? extends Player>> renderer = event.getSkin(skin);
            if (renderer instanceof PlayerRenderer playerRenderer) {
                playerRenderer.m_115326_(new DemonWingsLayer<>(playerRenderer, event.getEntityModels()));
            }
        }
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(GeneratedMod.MOON_RAINBOW_WARDEN.get(), MoonRainbowWardenRenderer::new);
        event.registerEntityRenderer(GeneratedMod.LEGENDARY_WITHER.get(), LegendaryWitherRenderer::new);
        event.registerEntityRenderer(GeneratedMod.CHIYOU_WAVE.get(), ChiyouWaveRenderer::new);
        event.registerEntityRenderer(GeneratedMod.CHIYOU_DIMENSION_SLASH.get(), ChiyouDimensionSlashRenderer::new);
        event.registerEntityRenderer(GeneratedMod.CHIYOU_EXTERMINATION.get(), ChiyouExterminationRenderer::new);
        // This is a vanilla entity type, so the custom renderer applies to every entity of that
        // type, not only ones this mod spawns.
        event.registerEntityRenderer(EntityType.f_20461_, ChiyouDroppedItemRenderer::new);
    }

    @SubscribeEvent
    public static void registerParticles(RegisterParticleProvidersEvent event) {
        // Each particle type gets a provider built from its sprite set; both sonic boom providers
        // drop the velocity arguments, while the spark passes dx, dy and dz through.
        SimpleParticleType sonic = GeneratedMod.RAINBOW_SONIC_BOOM.get();
        event.registerSpriteSet(sonic, sprites -> (type, level, x, y, z, dx, dy, dz) ->
                new RainbowSonicBoomParticle(level, x, y, z, sprites));
        SimpleParticleType bloodSonic = GeneratedMod.BLOOD_SONIC_BOOM.get();
        event.registerSpriteSet(bloodSonic, sprites -> (type, level, x, y, z, dx, dy, dz) ->
                new BloodSonicBoomParticle(level, x, y, z, sprites));
        SimpleParticleType demonSpark = GeneratedMod.DEMON_WING_SPARK.get();
        event.registerSpriteSet(demonSpark, sprites -> (type, level, x, y, z, dx, dy, dz) ->
                new DemonWingSparkParticle(level, x, y, z, dx, dy, dz, sprites));
    }
}
