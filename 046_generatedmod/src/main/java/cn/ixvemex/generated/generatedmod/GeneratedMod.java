/*
 * Registers one glow-ink item under the mod id and adds it to the Ingredients creative tab. The
 * constructor binds the item register and the tab listener to the mod event bus. The listener
 * looks up the deferred item only when tabs are built, which happens after registration.
 */
package cn.ixvemex.generated.generatedmod;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {

    public static final String MOD_ID = "fluorescent_ink";
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredItem<net.minecraft.world.item.Item> GLOW_INK =
        ITEMS.register("glow_ink", () -> new GlowInkItem(new Item.Properties()));

    public GeneratedMod(IEventBus modBus) {
        // Without this the deferred entry is never filled, so the get() call in addCreative would
        // have no item to return.
        ITEMS.register(modBus);
        modBus.addListener(GeneratedMod::addCreative);
    }

    private static void addCreative(BuildCreativeModeTabContentsEvent event) {
        // The event fires once for each tab, so this key check limits the item to the Ingredients
        // tab.
        if (event.getTabKey().equals(CreativeModeTabs.INGREDIENTS)) {
            event.accept((ItemLike) GLOW_INK.get());
        }
    }
}
