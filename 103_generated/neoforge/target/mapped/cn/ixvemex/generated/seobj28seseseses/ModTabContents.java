package cn.ixvemex.generated.seobj28seseseses;

import cn.ixvemex.generated.seobj28seseseses.logic.SwordCabinetItem;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 把匣本体及道具加入原版创造模式标签页。
 */
@Mod.EventBusSubscriber(modid = SwordCabinetMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModTabContents {
    /**
     * Fires on the mod bus for every tab; only the one vanilla tab matched below gets these items.
     */
    @SubscribeEvent
    public static void onBuildTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            SwordCabinetItem cabinet = ModItems.SWORD_CABINET.get();
            // The cabinet is added as a stack built from the item, the other three by item.
            event.accept(new ItemStack(cabinet));
            event.accept(ModItems.CREATIVE_CABINET_UPGRADE.get());
            event.accept(ModItems.CABINET_SPIRIT.get());
            event.accept(ModItems.FREE_SWORD_HEART.get());
        }
    }

    private ModTabContents() {
    }
}
