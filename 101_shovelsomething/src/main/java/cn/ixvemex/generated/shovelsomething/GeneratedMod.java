/*
 * Registers one diamond-tier ShovelItem and the client overlay config, and attaches the config
 * screen only on the client. The item register is filled during static initialisation and then
 * attached to the mod event bus in the constructor. The config spec is registered as a CLIENT
 * config, so its values are stored and read per client.
 */
package cn.ixvemex.generated.shovelsomething;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.Tiers;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "shovel_something";
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    /**
     * Durability comes from the diamond tier's use count, so it matches the tier the shovel is
     * built on.
     */
    public static final DeferredItem<Item> GENERATED_ITEM = ITEMS.register("generated_item", () -> new ShovelItem(Tiers.DIAMOND, new Item.Properties().durability(Tiers.DIAMOND.getUses())));

    public GeneratedMod(IEventBus modBus, ModContainer modContainer) {
        ITEMS.register(modBus);
        modContainer.registerConfig(ModConfig.Type.CLIENT, OverlayConfig.SPEC);
        // The config screen's classes exist on the client alone, so it is registered there only.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            OverlayConfigScreen.register(modContainer);
        }
    }
}
