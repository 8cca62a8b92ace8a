/*
 * On the client only, binds ItemTosserScreen as the screen for the tosser menu type during client
 * setup.
 */
package cn.ixvemex.generated.itemtosser;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = GeneratedMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ItemTosserClient {
    private ItemTosserClient() {
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the binding to the main client thread instead of running it on the
        // parallel setup worker.
        event.enqueueWork(() -> MenuScreens.m_96206_(GeneratedMod.ITEM_TOSSER_MENU.get(),
                (menu, inventory, title) -> new ItemTosserScreen(menu, inventory, title)));
    }
}
