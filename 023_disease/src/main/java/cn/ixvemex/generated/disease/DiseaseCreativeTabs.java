/*
 * Adds the vitamin A viewer item to one vanilla creative tab when tab contents are built; it
 * listens on the mod bus, where that event is posted.
 */
package cn.ixvemex.generated.disease;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 把维生素A查看器加入原版创造标签页。
 */
@Mod.EventBusSubscriber(modid = DiseaseMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class DiseaseCreativeTabs {
    private DiseaseCreativeTabs() {
    }

    @SubscribeEvent
    public static void onBuildTabContents(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.accept(DiseaseMod.VITAMIN_VIEWER);
        }
    }
}
