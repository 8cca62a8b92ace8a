/*
 * Declares the mod's two terminal items through a DeferredRegister keyed to the mod id. The
 * register method must be called with the mod event bus so the entries are created during registry
 * setup. onBuildContents then adds both items to one creative tab.
 */
package cn.ixvemex.generated.maidbettergap;

import cn.ixvemex.generated.maidbettergap.item.GapTerminalItem;
import cn.ixvemex.generated.maidbettergap.item.MaidGapTerminalItem;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {

    private ModItems() {}

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, GeneratedMod.MOD_ID);

    /**
     * The registry name resolves to maid_better_gap:maid_gap_terminal. The constructor reference
     * runs when the registry fires, not when this class loads.
     */
    public static final RegistryObject<Item> MAID_GAP_TERMINAL = ITEMS.register("maid_gap_terminal",
            MaidGapTerminalItem::new);

    public static final RegistryObject<Item> GAP_TERMINAL = ITEMS.register("gap_terminal",
            GapTerminalItem::new);

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }

    public static void onBuildContents(BuildCreativeModeTabContentsEvent event) {
        // Compares the tab key by reference against CreativeModeTabs.f_256869_. It then passes the
        // maid terminal and then the plain terminal to m_246326_, in that order. Both get() calls
        // rely on item registration having finished by the time tab contents are built.
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.m_246326_(MAID_GAP_TERMINAL.get());
            event.m_246326_(GAP_TERMINAL.get());
        }
    }
}
