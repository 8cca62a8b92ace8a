/*
 * Forge entry point: the constructor attaches the deferred item register to the mod event bus and
 * then sets up ModNetwork. The rune's supplier only builds an AccessRuneItem when Forge fires item
 * registration, not when the class loads.
 */
package cn.ixvemex.generated.emcemcnbtemc8emcem;

import net.minecraft.world.item.Item;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's start: registers the access rune and the network channel's packets. */
@Mod(EmcNetworkMod.MODID)
public final class EmcNetworkMod {
    /**
     * Used as the registry namespace, giving ids such as emc_emc_nbt_emc_8_emc_em:access_rune.
     */
    public static final String MODID = "emc_emc_nbt_emc_8_emc_em";

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);

    public static final RegistryObject<Item> ACCESS_RUNE = ITEMS.register("access_rune", () -> new AccessRuneItem(new Item.Properties()));

    public EmcNetworkMod() {
        // This must happen during construction, before the bus fires registration; otherwise
        // ACCESS_RUNE is never filled.
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        ModNetwork.register();
    }
}
