// Stand-in for Sophisticated Backpacks' mod class: registers the backpack, the inception upgrade, the
// backpack menu and the creative tab sophisticatedbackpacks:main; on the client, the backpack screen.
package net.p3pp3rf1y.sophisticatedbackpacks;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedbackpacks.client.gui.BackpackScreen;
import net.p3pp3rf1y.sophisticatedbackpacks.common.gui.BackpackContainer;
import net.p3pp3rf1y.sophisticatedbackpacks.upgrades.inception.InceptionUpgradeItem;

/**
 * Only one backpack and the inception upgrade are registered here; Sophisticated Backpacks
 * registers several backpack tiers and many more upgrades.
 */
@Mod("sophisticatedbackpacks")
public class SophisticatedBackpacks {
    public static final String MOD_ID = "sophisticatedbackpacks";
    public static final BackpackItem BACKPACK = new BackpackItem();
    public static final InceptionUpgradeItem INCEPTION_UPGRADE = new InceptionUpgradeItem();
    public static final CreativeModeTab MAIN_TAB = CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.sophisticatedbackpacks")).icon(() -> new ItemStack(BACKPACK))
            .displayItems((parameters, output) -> {
                output.accept(BACKPACK);
                output.accept(INCEPTION_UPGRADE);
            }).build();

    public SophisticatedBackpacks() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // the menu type is made before the registry events go through the registries
        MenuType<BackpackContainer> menuType = BackpackContainer.TYPE;
        modBus.addListener((RegisterEvent event) -> {
            event.register(Registries.ITEM, new ResourceLocation(MOD_ID, "backpack"), () -> BACKPACK);
            event.register(Registries.ITEM, new ResourceLocation(MOD_ID, "inception_upgrade"), () -> INCEPTION_UPGRADE);
            event.register(Registries.MENU, new ResourceLocation(MOD_ID, "backpack"), () -> BackpackContainer.TYPE);
            event.register(Registries.CREATIVE_MODE_TAB, new ResourceLocation(MOD_ID, "main"), () -> MAIN_TAB);
        });
        modBus.addListener((FMLClientSetupEvent event) -> MenuScreens.register(BackpackContainer.TYPE, BackpackScreen::new));
    }
}
