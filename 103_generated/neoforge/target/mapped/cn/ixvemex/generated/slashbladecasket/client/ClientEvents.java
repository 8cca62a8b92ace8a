package cn.ixvemex.generated.slashbladecasket.client;

import cn.ixvemex.generated.slashbladecasket.ModBlocks;
import cn.ixvemex.generated.slashbladecasket.ModMenus;
import cn.ixvemex.generated.slashbladecasket.menu.CabinetMenu;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@EventBusSubscriber(modid = "slashblade_casket", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientEvents {
    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // Lets the mod list offer the standard NeoForge config screen for this mod.
        ModContainer container = ModList.get().getModContainerById("slashblade_casket").orElseThrow();
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(ClientKeys.MODE);
        event.register(ClientKeys.OPEN);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlocks.SWORD_CABINET_ENTITY.get(), CabinetBladeDisplay::new);
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.AddLayers event) {
        // Installs the back layer on every player skin model, so wide and slim players both show
        // the cabinet.
        for (PlayerSkin.Model skin : event.getSkins()) {
            if (event.getSkin(skin) instanceof PlayerRenderer renderer)
                CabinetBackLayer.install(renderer);
        }
    }

    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent event) {
        // Runs on each client resource reload so cached blade models and trails are rebuilt.
        event.registerReloadListener((ResourceManagerReloadListener) manager -> CabinetWorldRenderer.reload());
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.CABINET.get(), (CabinetMenu menu, Inventory inventory, Component title) -> new CabinetScreen(menu, inventory, title));
    }
}
