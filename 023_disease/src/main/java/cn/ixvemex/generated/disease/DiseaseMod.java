/*
 * Mod entry point that declares deferred registers for three disease effects and the viewer item.
 * The constructor attaches those registers to the mod event bus, registers the common config file
 * and initialises the network channel.
 */
package cn.ixvemex.generated.disease;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(DiseaseMod.MOD_ID)
public final class DiseaseMod {
    public static final String MOD_ID = "disease";

    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
        DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MOD_ID);

    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);

    /**
     * RegistryObject values resolve only after the register is attached to the bus and
     * registration has run, which CureEvents depends on when it calls get().
     */
    public static final RegistryObject<MobEffect> INFLUENZA = MOB_EFFECTS.register(
        "influenza",
        InfluenzaEffect::new);

    public static final RegistryObject<MobEffect> FOOD_POISONING = MOB_EFFECTS.register(
        "food_poisoning",
        FoodPoisoningEffect::new);

    public static final RegistryObject<MobEffect> NIGHT_BLINDNESS = MOB_EFFECTS.register(
        "night_blindness",
        NightBlindnessEffect::new);

    /** 维生素A查看器，最多堆叠 1 个。 */
    public static final RegistryObject<Item> VITAMIN_VIEWER = ITEMS.register(
        "vitamin_a_viewer",
        () -> new VitaminViewerItem(
            new Item.Properties().m_41487_(1))
    );

    public DiseaseMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Both registers must be attached here during construction, or their entries never get
        // registered.
        MOB_EFFECTS.register(modBus);
        ITEMS.register(modBus);
        // FluConfig.SPEC, registered here, is where CureEvents reads its cure toggle from.
        ModLoadingContext.get().registerConfig(
            ModConfig.Type.COMMON,
            FluConfig.SPEC, "disease-common.toml");
        // 初始化网络通道
        FluNetwork.init();
    }
}
