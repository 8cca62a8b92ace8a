/*
 * Registers two hostile mob types, their spawn eggs and four blocks, two of which get block items,
 * through deferred registers. It then wires mod-bus listeners that supply attributes, spawn
 * placement rules and creative-tab entries. The constructor first widens the max-health bound by
 * reflection, then hands each deferred register to the mod event bus, adds the listeners, and
 * finally calls the config and compatibility hooks. The static RegistryObject fields are the
 * shared handles that the listeners read through get() once registration has run.
 */
package cn.ixvemex.generated.modd4d33478;

import cn.ixvemex.generated.modd4d33478.compat.TfthCompat;
import cn.ixvemex.generated.modd4d33478.config.FleshMaidenConfig;
import cn.ixvemex.generated.modd4d33478.entity.FleshMaidenEntity;
import cn.ixvemex.generated.modd4d33478.entity.LickerScytheEntity;
import cn.ixvemex.generated.modd4d33478.world.FleshSoilBlock;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("mod_d4d33478")
public final class GeneratedMod {
    public static final String MOD_ID = "mod_d4d33478";

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);
    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    public static final DeferredRegister<Block> BLOCKS =
        DeferredRegister.create(ForgeRegistries.BLOCKS, MOD_ID);

    /**
     * The builder chain sits inside a supplier, so the EntityType is built only when the entity
     * registry event runs; the final call receives the same id as the registry name.
     */
    public static final RegistryObject<EntityType<FleshMaidenEntity>> FLESH_MAIDEN =
        ENTITY_TYPES.register("flesh_maiden", () -> EntityType.Builder.m_20704_(FleshMaidenEntity::new, MobCategory.MONSTER)
            .m_20699_(0.9F, 1.9F).m_20702_(8).m_20717_(3)
            .m_20712_("flesh_maiden"));

    public static final RegistryObject<EntityType<LickerScytheEntity>> LICKER_SCYTHE =
        ENTITY_TYPES.register("licker_scythe", () -> EntityType.Builder.m_20704_(LickerScytheEntity::new, MobCategory.MONSTER)
            .m_20699_(1.1F, 3.0F).m_20702_(10).m_20717_(3)
            .m_20712_("licker_scythe"));

    /**
     * ForgeSpawnEggItem takes the RegistryObject itself as a supplier, so the egg can be
     * constructed before the entity type is resolved; the two hex ints are its colours.
     */
    public static final RegistryObject<Item> FLESH_MAIDEN_SPAWN_EGG =
        ITEMS.register("flesh_maiden_spawn_egg", () -> new ForgeSpawnEggItem(FLESH_MAIDEN, 0x5A0E14, 0xC23A3A, new Item.Properties()));
    public static final RegistryObject<Item> LICKER_SCYTHE_SPAWN_EGG =
        ITEMS.register("licker_scythe_spawn_egg", () -> new ForgeSpawnEggItem(LICKER_SCYTHE, 0x4A0A0E, 0xD8CBB0, new Item.Properties()));
    public static final RegistryObject<Block> FLESH_SOIL =
        BLOCKS.register("flesh_soil", () -> new FleshSoilBlock(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283913_).m_60918_(SoundType.f_56717_).m_60913_(1.4F, 0.6F).m_60953_((state) -> 2)));
    /**
     * FLESH_SOIL.get() runs inside the supplier, so it resolves only during item registration,
     * which Forge runs after block registration; called any earlier, RegistryObject.get() would
     * throw.
     */
    public static final RegistryObject<Item> FLESH_SOIL_ITEM =
        ITEMS.register("flesh_soil", () -> new BlockItem(FLESH_SOIL.get(), new Item.Properties()));
    /**
     * FLESH_LOG and FLESH_LEAVES get no BlockItem in this class, so they have no item form here.
     */
    public static final RegistryObject<Block> FLESH_LOG =
        BLOCKS.register("flesh_log", () -> new Block(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283913_).m_60918_(SoundType.f_56761_).m_60913_(1.6F, 0.8F).m_60953_((state) -> 2)));
    public static final RegistryObject<Block> FLESH_LEAVES =
        BLOCKS.register("flesh_leaves", () -> new Block(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283913_).m_60918_(SoundType.f_56745_).m_60978_(0.5F).m_60953_((state) -> 1)));
    public static final RegistryObject<Block> FLESH_OBSIDIAN =
        BLOCKS.register("flesh_obsidian", () -> new Block(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283927_).m_60918_(SoundType.f_56718_).m_60913_(50.0F, 1200.0F).m_60953_((state) -> 3)));
    public static final RegistryObject<Item> FLESH_OBSIDIAN_ITEM =
        ITEMS.register("flesh_obsidian", () -> new BlockItem(FLESH_OBSIDIAN.get(), new Item.Properties()));

    public GeneratedMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Runs before any register or listener is attached, so the widened bound is already in
        // place when the attribute event later builds the mobs' attribute sets.
        uncapMaxHealth();
        ENTITY_TYPES.register(modBus);
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(this::onAttributes);
        modBus.addListener(this::onSpawnPlacements);
        modBus.addListener(this::onCreativeTabs);
        FleshMaidenConfig.register();
        TfthCompat.detect();
    }

    // Raises the upper bound of the max-health attribute; the second instance double field of RangedAttribute is its maximum.
    private static void uncapMaxHealth() {
        // Any reflection failure, such as a refused setAccessible, is swallowed, so mod
        // construction carries on with the bound unchanged.
        try {
            java.util.List<java.lang.reflect.Field> doubles = new java.util.ArrayList<>();
            for (java.lang.reflect.Field field : RangedAttribute.class.getDeclaredFields()) {
                // Only instance double fields are collected, in the order getDeclaredFields
                // returns them; static doubles are skipped so they cannot shift the index picked
                // below.
                if (field.getType() == double.class && !java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    doubles.add(field);
                }
            }
            // With fewer than two such fields the method returns, and the attribute keeps its
            // default bound.
            if (doubles.size() < 2) {
                return;
            }
            java.lang.reflect.Field maxValue = doubles.get(1);
            maxValue.setAccessible(true);
            // The write lands on the one shared static attribute instance, so the limit of
            // 10,000,000.0 applies wherever that attribute is read, not only to this mod's mobs.
            maxValue.set(Attributes.f_22276_, 10_000_000.0D);
        } catch (Throwable ignored) {
        }
    }

    private void onAttributes(EntityAttributeCreationEvent event) {
        // Each living entity type needs an attribute set put here; the builders come from each
        // entity class and are finished with m_22265_.
        event.put(FLESH_MAIDEN.get(), FleshMaidenEntity.createAttributes().m_22265_());
        event.put(LICKER_SCYTHE.get(), LickerScytheEntity.createAttributes().m_22265_());
    }

    private void onSpawnPlacements(SpawnPlacementRegisterEvent event) {
        // REPLACE overrides any placement already registered for the type; both mobs spawn on the
        // ground using the heightmap that ignores leaves, but only the licker uses its own rule
        // check.
        event.register(FLESH_MAIDEN.get(), SpawnPlacements.Type.ON_GROUND,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::m_219013_,
            SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(LICKER_SCYTHE.get(), SpawnPlacements.Type.ON_GROUND,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, LickerScytheEntity::checkLickerSpawnRules,
            SpawnPlacementRegisterEvent.Operation.REPLACE);
    }

    private void onCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Tab keys are compared by identity and only one branch runs per event, so if the compat
        // tab equalled one of these three keys, the earlier branch would win and the egg would not
        // be added twice.
        if (event.getTabKey() == CreativeModeTabs.f_256731_) {
            event.m_246326_(FLESH_MAIDEN_SPAWN_EGG.get());
        } else if (event.getTabKey() == CreativeModeTabs.f_256776_) {
            event.m_246326_(FLESH_SOIL_ITEM.get());
        } else if (event.getTabKey() == CreativeModeTabs.f_256788_) {
            event.m_246326_(FLESH_OBSIDIAN_ITEM.get());
        } else {
            var parentTab = TfthCompat.parentCreativeTab();
            // The null check comes first, so that a missing compat tab adds nothing. equals is
            // also called on parentTab rather than on the event key.
            if (parentTab != null && parentTab.equals(event.getTabKey())) {
                event.m_246326_(FLESH_MAIDEN_SPAWN_EGG.get());
            }
        }
    }
}
