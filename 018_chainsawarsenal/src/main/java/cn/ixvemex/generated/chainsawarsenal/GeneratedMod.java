/*
 * Bootstraps the mod: the constructor registers the item and effect registries on the mod event
 * bus and subscribes a creative-tab listener. That listener adds the six saws to one tab and the
 * blueprint and two cores to another, in the listed order.
 */
package cn.ixvemex.generated.chainsawarsenal;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "chainsaw_arsenal";

    public GeneratedMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The registries are attached to the mod bus here in the constructor, before its
        // registration events fire.
        ModItems.ITEMS.register(modBus);
        ModEffects.EFFECTS.register(modBus);
        modBus.addListener(GeneratedMod::buildCreativeTabs);
    }

    private static void buildCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.f_256797_) {
            event.m_246326_(ModItems.IRON_CHAIN_SAW.get());
            event.m_246326_(ModItems.DIAMOND_CHAIN_SAW.get());
            event.m_246326_(ModItems.NETHERITE_CHAIN_SAW.get());
            event.m_246326_(ModItems.LOST_CHAIN_SAW.get());
            event.m_246326_(ModItems.LOST_ROYALTY.get());
            event.m_246326_(ModItems.APOCALYPSE_SLAUGHTER.get());
        } else if (event.getTabKey() == CreativeModeTabs.f_256968_) {
            event.m_246326_(ModItems.ANCIENT_BLUEPRINT.get());
            event.m_246326_(ModItems.ANCIENT_POWER_CORE.get());
            event.m_246326_(ModItems.MAGIC_CORE.get());
        }
    }
}
