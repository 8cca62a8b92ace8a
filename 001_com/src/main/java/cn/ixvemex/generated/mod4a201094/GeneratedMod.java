/*
 * The mod entry point. Static DeferredRegisters declare the dissonance effect, the law_eater
 * entity type, three plain items and a spawn egg. The constructor attaches these registers to the
 * mod event bus and adds listeners for entity attributes and creative tab contents. It also
 * registers the server and client config files. Each RegistryObject resolves only after the bus
 * fires registration, so other classes may call get() on them only after that point.
 */
package cn.ixvemex.generated.mod4a201094;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    /**
     * Used as the namespace for every register here and for the resource locations in
     * ClientEvents.
     */
    public static final String MOD_ID = "mod_4a201094";

    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MOD_ID);
    public static final RegistryObject<MobEffect> DISSONANCE =
            EFFECTS.register("dissonance", LawEaterDissonance.Effect::new);
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);

    /**
     * Registered under "law_eater" but built for QuetzalEntity. ClientEvents and AstralSigilItem
     * reach the type through this RegistryObject.
     */
    public static final RegistryObject<EntityType<QuetzalEntity>> QUETZAL = ENTITIES.register(
            "law_eater",
            () -> EntityType.Builder.m_20704_(QuetzalEntity::new, MobCategory.MONSTER)
                    .m_20699_(3.2F, 3.0F)
                    .m_20719_()
                    .m_20702_(14)
                    .m_20717_(1)
                    .m_20712_(MOD_ID + ":law_eater"));

    public static final RegistryObject<Item> OUTER_FEATHER = ITEMS.register(
            "outer_feather",
            () -> new LoreItem(
                    new Item.Properties()
                            .m_41486_()
                            .m_41497_(Rarity.EPIC),
                    "tooltip.mod_4a201094.outer_feather"));

    public static final RegistryObject<Item> RIFT_BLADE = ITEMS.register(
            "rift_blade",
            RiftBladeItem::new);

    public static final RegistryObject<Item> ASTRAL_SIGIL = ITEMS.register(
            "astral_sigil",
            AstralSigilItem::new);

    /**
     * Receives the RegistryObject rather than the resolved type, so the egg can be built before
     * the entity type exists. The two hex values are its base and spot colours.
     */
    public static final RegistryObject<Item> QUETZAL_EGG = ITEMS.register(
            "law_eater_spawn_egg",
            () -> new ForgeSpawnEggItem(
                    QUETZAL,
                    0x163B38,
                    0xDCD9BC,
                    new Item.Properties()));

    public GeneratedMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Each register must be attached to the mod bus; otherwise its RegistryObjects never
        // resolve.
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        EFFECTS.register(modBus);
        // Supplies QuetzalEntity's attribute set for the entity type; a living entity type needs
        // attributes before it can be spawned.
        modBus.addListener(GeneratedMod::attributes);
        modBus.addListener(GeneratedMod::creativeContents);
        // The server config backs ModConfig.SUMMON_ENABLED, which AstralSigilItem checks before
        // summoning.
        ModLoadingContext.get().registerConfig(
                net.minecraftforge.fml.config.ModConfig.Type.SERVER,
                ModConfig.SPEC,
                "outer-calamity-server.toml");
        ModLoadingContext.get().registerConfig(
                net.minecraftforge.fml.config.ModConfig.Type.CLIENT,
                LawEaterClientConfig.SPEC,
                "outer-calamity-client.toml");
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(QUETZAL.get(), QuetzalEntity.createAttributes().m_22265_());
    }

    private static void creativeContents(
            BuildCreativeModeTabContentsEvent event) {
    }
}
