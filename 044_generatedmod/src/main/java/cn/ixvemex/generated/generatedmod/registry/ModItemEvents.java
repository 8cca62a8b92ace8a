/*
 * Adds the mod's items to three creative tabs as the mod bus builds each tab's contents: the codex
 * goes to one tab, the blood domain heart block item to another, and every spawn egg to a third.
 */
package cn.ixvemex.generated.generatedmod.registry;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "custom_world_planner", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModItemEvents {
    private ModItemEvents() {
    }

    @SubscribeEvent
    public static void addCreativeItems(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.accept(ModItems.ADVENTURE_CODEX);
        }
        if (event.getTabKey() == CreativeModeTabs.f_256791_) {
            event.accept(ModItems.BLOOD_DOMAIN_HEART);
        }
        if (event.getTabKey() == CreativeModeTabs.f_256731_) {
            // Eggs are added in SPAWN_EGGS insertion order, which the LinkedHashMap keeps as the
            // order of the static block's egg calls.
            ModItems.SPAWN_EGGS.values().forEach(event::accept);
        }
    }
}
