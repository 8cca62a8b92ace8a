/*
 * Registers the client config spec, a config-screen factory that opens ConfigScreen over the
 * parent screen, and ClientEvents.onCreativeTabBuild as a listener on the mod event bus. That
 * method carries no @SubscribeEvent, so this explicit addListener is what connects it.
 */
package cn.ixvemex.generated.sophisticatedplus.client;

import cn.ixvemex.generated.sophisticatedplus.GeneratedMod;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class ClientSetup {
    private ClientSetup() {}

    /**
     * 初始化——注册配置、配置界面扩展点与创造物品栏构建监听。
     */
    public static void onModConstruct() {
        GeneratedMod.LOGGER.info("客户端初始化开始：注册配置、配置界面与创造物品栏监听");
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, GeneratedMod.CLIENT_SPEC);

        ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(ConfigScreen::new)
        );

        FMLJavaModLoadingContext.get()
                .getModEventBus()
                .addListener(ClientEvents::onCreativeTabBuild);
        GeneratedMod.LOGGER.info("客户端初始化完成");
    }
}
