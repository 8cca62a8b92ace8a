/*
 * Mod entry point: it creates a deferred item register for the mod id, registers one plain item in
 * it, attaches the register to the mod event bus, and then loads the movement config.
 */
package cn.ixvemex.generated.mod7786a34c;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("lunalaces_movement_overhaul")
public final class GeneratedMod {
    public static final String MOD_ID = "lunalaces_movement_overhaul";

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(MOD_ID);
    public static final DeferredItem<Item> GENERATED_ITEM =
            ITEMS.registerSimpleItem("generated_item");

    public GeneratedMod(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        // The config is loaded once, while the mod is being built, so GhostrunnerConfig.instance
        // already holds the loaded or default values before any later handler reads it.
        GhostrunnerConfig.load();
    }

}
