/*
 * Client-only mod-bus subscribers that register the mod's key mappings, add a helmet layer to
 * every player renderer, and bind renderers to the mod's entities and block entity. During client
 * setup they register a config screen factory and fill static hooks on VillagerMaterialBlock and
 * ModPackets with client code: the sign editor, the module panel and speaker playback. Each time
 * the sound engine loads, speaker playback is installed into it.
 */
package cn.ixvemex.generated.wasd323232.client;

import cn.ixvemex.generated.wasd323232.block.ModBlockEntities;
import cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlock;
import cn.ixvemex.generated.wasd323232.entity.ModEntities;
import cn.ixvemex.generated.wasd323232.network.ModPackets;
import cn.ixvemex.generated.wasd323232.sound.VillagerSpeakerPlayback;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.sound.SoundEngineLoadEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@EventBusSubscriber(modid = "villager_vehicle", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ClientEventHandlers {
    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(ModKeyMappings.PREVIOUS_ASSEMBLY_MODE);
        event.register(ModKeyMappings.NEXT_ASSEMBLY_MODE);
        event.register(ModKeyMappings.OPERATE_WEAPON);
        event.register(ModKeyMappings.DISMOUNT_VEHICLE);
        event.register(ModKeyMappings.TOGGLE_HOVER);
        event.register(ModKeyMappings.STOP_PROPELLER);
        event.register(ModKeyMappings.TOGGLE_UFO_BEAM);
    }

    @SubscribeEvent
    public static void registerPlayerLayers(EntityRenderersEvent.AddLayers event) {
        // 为每种玩家皮肤模型的渲染器添加头盔渲染层。
        for (PlayerSkin.Model skin : event.getSkins()) {
            // Skips any skin renderer that is not a PlayerRenderer, since the layer needs one.
            if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                renderer.addLayer(new VillagerHelmetRenderLayer(renderer, event.getEntityModels()));
            }
        }
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.VILLAGER_VEHICLE.get(), VillagerVehicleRenderer::new);
        // The seat and the collision proxy share the same invisible-seat renderer.
        event.registerEntityRenderer(ModEntities.VILLAGER_SEAT.get(), InvisibleSeatRenderer::new);
        event.registerEntityRenderer(ModEntities.VILLAGER_VEHICLE_COLLISION.get(), InvisibleSeatRenderer::new);
        // Both projectile types share one renderer class.
        event.registerEntityRenderer(ModEntities.HEAD_BULLET.get(), VillagerProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.BODY_SHELL.get(), VillagerProjectileRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.VILLAGER_MATERIAL.get(), VillagerMaterialRenderer::new);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers these assignments to the main thread, after parallel setup has run.
        event.enqueueWork(() -> {
            // 配置界面由框架提供，模组只需暴露扩展点。
            ModList.get().getModContainerById("villager_vehicle").ifPresent(container ->
                container.registerExtensionPoint(
                    IConfigScreenFactory.class,
                    (IConfigScreenFactory) ConfigurationScreen::new));
            // 放置方块位于公共代码，但编辑界面只能由客户端加载。
            VillagerMaterialBlock.openSignEditor = (pos, lines) ->
                Minecraft.getInstance().setScreen(new VillagerSignEditScreen(pos, lines));
            VillagerMaterialBlock.openModulePanel = VillagerModulePanelScreen::open;
            // 播放逻辑只能在客户端执行。
            ModPackets.playSpeakerSound = packet -> VillagerSpeakerPlayback.onPlayRequest(
                packet.pos(),
                packet.key(),
                packet.mode(),
                packet.source(),
                packet.track());
        });
    }

    @SubscribeEvent
    public static void onSoundEngineLoad(SoundEngineLoadEvent event) {
        // Hands each newly loaded engine to the speaker playback code.
        VillagerSpeakerPlayback.installIntoEngine(event.getEngine());
    }

    private ClientEventHandlers() {
    }
}
