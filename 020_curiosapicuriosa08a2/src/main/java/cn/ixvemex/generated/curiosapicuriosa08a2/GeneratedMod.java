/*
 * Mod entry point. The constructor registers the common config file, attaches the item register
 * and the creative-tab listener to the mod event bus, and puts the daily slot handler and the
 * command listener on the Forge event bus. The single registered item is the star_fall activation
 * item.
 */
package cn.ixvemex.generated.curiosapicuriosa08a2;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {

    public static final String MOD_ID = "curios_starfall";

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);

    /**
     * The supplier creates the item with epic rarity when the register fires.
     */
    public static final RegistryObject<Item> STAR_FALL =
            ITEMS.register("star_fall",
                    () -> new StarFallItem(new Item.Properties().m_41497_(Rarity.EPIC)));

    public GeneratedMod() {
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON, DailySlotConfig.SPEC, "curios-star-fall-common.toml");
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The deferred register has to be attached to the mod bus, or STAR_FALL is never
        // registered.
        ITEMS.register(modBus);
        modBus.register(new ModItems());
        MinecraftForge.EVENT_BUS.register(new DailySlotHandler());
        MinecraftForge.EVENT_BUS.register(new DailySlotCommand());
    }
}
