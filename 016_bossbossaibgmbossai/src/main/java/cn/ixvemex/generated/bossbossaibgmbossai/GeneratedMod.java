/*
 * Registers the mod's content through NeoForge deferred registers: two blocks, the entity types
 * (EmpressEntity, GolemBody, GolemPart and the others), the items and accessories, one creative
 * tab and the sound events. The static fields hold only suppliers. Nothing is built until the
 * constructor attaches each register to the mod bus and the game fires registration. The
 * constructor also loads config and hooks attribute creation and lacewing spawn placement on the
 * mod bus. It adds commands and a per-server gameplay refresh on the game bus, and runs client
 * setup only on the physical client.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "terraria_echoes";

    /**
     * Builds a location in the mod namespace, so id("light_crystal") gives
     * terraria_echoes:light_crystal; entity builders and sound events use it, so their ids match
     * their registry names.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * The registers are declared above every holder that registers into them, because static
     * initializers run top to bottom and a register used before its assignment would still be
     * null.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, MOD_ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    /**
     * Breaks almost at once (hardness 0.2) and has no collision box or occlusion, so entities pass
     * through it and neighbouring faces still render; a piston push destroys it instead of moving
     * it.
     */
    public static final DeferredBlock<PrismaticSigilBlock> SIGIL_BLOCK = BLOCKS.register("prismatic_sigil",
        () -> new PrismaticSigilBlock(BlockBehaviour.Properties.of()
            .strength(0.2F).noCollission().noOcclusion().sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY)));
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, MOD_ID);
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(BuiltInRegistries.CREATIVE_MODE_TAB, MOD_ID);
    /**
     * In each builder, sized gives hitbox width and height in blocks, clientTrackingRange is in
     * chunks, and updateInterval is how many ticks pass between position updates sent to clients,
     * so 1 means every tick. The string passed to build is the namespaced id.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EmpressEntity>> EMPRESS = ENTITIES.register("empress_of_light", () -> EntityType.Builder.of(EmpressEntity::new, MobCategory.MONSTER).sized(1.1F, 2.8F).fireImmune().clientTrackingRange(12).updateInterval(1).build(id("empress_of_light").toString()));
    /**
     * noSave keeps this type out of chunk saves, so any still alive are gone when their chunk
     * unloads or the world closes; the same holds for each type below that calls noSave.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LightShotEntity>> SHOT = ENTITIES.register("prismatic_bolt", () -> EntityType.Builder.<LightShotEntity>of(LightShotEntity::new, MobCategory.MISC).sized(0.35F, 0.35F).fireImmune().noSave().clientTrackingRange(10).updateInterval(2).build(id("prismatic_bolt").toString()));
    public static final DeferredHolder<EntityType<?>, EntityType<InteractiveHazardEntity>> HAZARD = ENTITIES.register("interactive_light", () -> EntityType.Builder.<InteractiveHazardEntity>of(InteractiveHazardEntity::new, MobCategory.MISC).sized(0.85F, 1.4F).fireImmune().noSave().clientTrackingRange(12).updateInterval(1).build(id("interactive_light").toString()));
    public static final DeferredHolder<EntityType<?>, EntityType<LightCrystalEntity>> CRYSTAL = ENTITIES.register("light_crystal", () -> EntityType.Builder.of(LightCrystalEntity::new, MobCategory.MISC).sized(1.2F, 3.0F).fireImmune().clientTrackingRange(10).updateInterval(3).build(id("light_crystal").toString()));
    public static final DeferredHolder<EntityType<?>, EntityType<PrismaticLacewingEntity>> LACEWING = ENTITIES.register("prismatic_lacewing", () -> EntityType.Builder.<PrismaticLacewingEntity>of(PrismaticLacewingEntity::new, MobCategory.AMBIENT).sized(0.45F, 0.4F).clientTrackingRange(8).updateInterval(2).build(id("prismatic_lacewing").toString()));
    public static final DeferredHolder<EntityType<?>, EntityType<LightStepEntity>> LIGHT_STEP = ENTITIES.register("light_step", () -> EntityType.Builder.of(LightStepEntity::new, MobCategory.MISC).sized(1.2F, 0.12F).fireImmune().noSave().clientTrackingRange(8).updateInterval(1).build(id("light_step").toString()));
    public static final DeferredHolder<EntityType<?>, EntityType<RelicOrbitEntity>> RELIC_ORBIT = ENTITIES.register("relic_orbit", () -> EntityType.Builder.of(RelicOrbitEntity::new, MobCategory.MISC).sized(0.10F, 0.10F).fireImmune().noSave().clientTrackingRange(8).updateInterval(1).build(id("relic_orbit").toString()));
    public static final DeferredHolder<EntityType<?>, EntityType<AccessoryBoltEntity>> ACCESSORY_BOLT = ENTITIES.register("accessory_bolt", () -> EntityType.Builder.<AccessoryBoltEntity>of(AccessoryBoltEntity::new, MobCategory.MISC).sized(0.20F, 0.20F).fireImmune().noSave().clientTrackingRange(8).updateInterval(1).build(id("accessory_bolt").toString()));
    public static final DeferredHolder<EntityType<?>, EntityType<GolemBody>> GOLEM = ENTITIES.register("lihzahrd_golem", () -> EntityType.Builder.of(GolemBody::new, MobCategory.MONSTER).sized(2.7F, 3.05F).fireImmune().clientTrackingRange(12).updateInterval(1).build(id("lihzahrd_golem").toString()));
    /**
     * Head and fist share the GolemPart class but are registered as separate types with different
     * hitboxes, so code can tell them apart by type.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GolemPart>> GOLEM_HEAD = ENTITIES.register("golem_head", () -> EntityType.Builder.<GolemPart>of(GolemPart::new, MobCategory.MONSTER).sized(2.0F, 1.65F).fireImmune().noSave().clientTrackingRange(12).updateInterval(1).build(id("golem_head").toString()));
    public static final DeferredHolder<EntityType<?>, EntityType<GolemPart>> GOLEM_FIST = ENTITIES.register("golem_fist", () -> EntityType.Builder.<GolemPart>of(GolemPart::new, MobCategory.MONSTER).sized(1.2F, 1.2F).fireImmune().noSave().clientTrackingRange(12).updateInterval(1).build(id("golem_fist").toString()));
    public static final DeferredHolder<EntityType<?>, EntityType<GolemHazard>> GOLEM_HAZARD = ENTITIES.register("golem_hazard", () -> EntityType.Builder.<GolemHazard>of(GolemHazard::new, MobCategory.MISC).sized(0.5F, 0.5F).fireImmune().noSave().clientTrackingRange(12).updateInterval(1).build(id("golem_hazard").toString()));
    /**
     * Hardness 4 and blast resistance 12; requiresCorrectToolForDrops means that breaking it
     * without a suitable tool drops nothing.
     */
    public static final DeferredBlock<GolemAltarBlock> GOLEM_ALTAR = BLOCKS.register("lihzahrd_altar", () -> new GolemAltarBlock(BlockBehaviour.Properties.of().strength(4.0F, 12.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE)));
    /**
     * GOLEM_ALTAR.get() runs inside the supplier at item registration, and NeoForge registers
     * blocks before items, so the block exists by then.
     */
    public static final DeferredItem<Item> GOLEM_ALTAR_ITEM = ITEMS.register("lihzahrd_altar", () -> new BlockItem(GOLEM_ALTAR.get(), new Item.Properties().rarity(Rarity.RARE)));
    public static final DeferredItem<Item> POWER_CELL = ITEMS.register("lihzahrd_power_cell", () -> new GolemPowerCell(new Item.Properties().rarity(Rarity.RARE)));
    public static final DeferredItem<Item> GUARDIAN_HEART = ITEMS.register("guardian_heart", () -> new GuardianHeart(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));
    public static final DeferredItem<Item> SIGIL = ITEMS.register("prismatic_sigil", () -> new PrismaticSigilItem(new Item.Properties().rarity(Rarity.EPIC)));
    public static final DeferredItem<Item> LACEWING_BOTTLE = ITEMS.register("lacewing_bottle", () -> new LacewingBottleItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    /**
     * The spawn egg takes the holder rather than the resolved type, so LACEWING need not exist
     * yet; the two ints are the egg's base and spot colours.
     */
    public static final DeferredItem<Item> LACEWING_EGG = ITEMS.register("prismatic_lacewing_spawn_egg", () -> new DeferredSpawnEggItem(LACEWING, 0xC7F6FF, 0xEC9EFF, new Item.Properties()));
    public static final DeferredItem<Item> RELIC = ITEMS.register("rainbow_relic", () -> new RelicItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));
    public static final DeferredItem<Item> SHARD = ITEMS.register("prismatic_shard", () -> new Item(new Item.Properties().rarity(Rarity.RARE)));
    public static final DeferredItem<Item> SOLAR_FRAGMENT = ITEMS.register("solar_fragment", () -> new Item(new Item.Properties().rarity(Rarity.RARE).fireResistant()));
    public static final DeferredItem<Item> ECHO_INGOT = ITEMS.register("echo_ingot", () -> new Item(new Item.Properties().rarity(Rarity.RARE)));
    /**
     * Registers an accessory under name and passes the same string to the item, so its registry id
     * and its own key match; each of the four fields below calls this once.
     */
    private static DeferredItem<Item> accessory(String name) {
        return ITEMS.register(name, () -> new EchoAccessoryItem(new Item.Properties().rarity(Rarity.EPIC).fireResistant(), name));
    }
    public static final DeferredItem<Item> MOBIUS_RING = accessory("mobius_ring");
    public static final DeferredItem<Item> SUNSTONE = accessory("sunstone");
    public static final DeferredItem<Item> RENEWAL_BAND = accessory("renewal_band");
    public static final DeferredItem<Item> AVENGER_EMBLEM = accessory("avenger_emblem");

    /**
     * The icon is the sigil item, and displayItems fixes the listing order, with each of the
     * fourteen items registered above listed once. Every get() here runs only when the tab
     * contents are built, after registration.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> LIGHT_TAB = TABS.register("echoes", () -> CreativeModeTab.builder().title(Component.translatable("itemGroup.terraria_echoes.echoes")).icon(() -> new ItemStack(SIGIL.get())).displayItems((p, o) -> { o.accept(SIGIL.get()); o.accept(RELIC.get()); o.accept(LACEWING_BOTTLE.get()); o.accept(LACEWING_EGG.get()); o.accept(SHARD.get()); o.accept(GOLEM_ALTAR_ITEM.get()); o.accept(POWER_CELL.get()); o.accept(GUARDIAN_HEART.get()); o.accept(MOBIUS_RING.get()); o.accept(SUNSTONE.get()); o.accept(RENEWAL_BAND.get()); o.accept(AVENGER_EMBLEM.get()); o.accept(SOLAR_FRAGMENT.get()); o.accept(ECHO_INGOT.get()); }).build());
    /**
     * A variable-range event has no fixed audible distance, because its range grows with the
     * volume it is played at. Its id equals the registry name in the mod namespace.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(id(name)));
    }
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC = sound("music_battle");
    public static final DeferredHolder<SoundEvent, SoundEvent> FINALE = sound("music_finale");
    public static final DeferredHolder<SoundEvent, SoundEvent> GOLEM_MUSIC = sound("golem_music");
    public static final DeferredHolder<SoundEvent, SoundEvent> GOLEM_FINALE = sound("golem_finale");
    public static final DeferredHolder<SoundEvent, SoundEvent> HARP = sound("warning_harp");
    public static final DeferredHolder<SoundEvent, SoundEvent> LANCE = sound("warning_lance");
    public static final DeferredHolder<SoundEvent, SoundEvent> CHOIR = sound("warning_choir");
    public static final DeferredHolder<SoundEvent, SoundEvent> DEFEAT = sound("defeat");
    public static final DeferredHolder<SoundEvent, SoundEvent> RELIC_CONSUME = sound("relic_consume");
    public static final DeferredHolder<SoundEvent, SoundEvent> RELIC_RESTORE = sound("relic_restore");
    public static final DeferredHolder<SoundEvent, SoundEvent> RELIC_VOLLEY = sound("relic_volley");

    /**
     * Called once by the loader with the mod bus. Aliases are attached to every register before
     * ENTITIES through TABS are added to the bus, so they are in place when those registers fire.
     */
    public GeneratedMod(IEventBus bus, ModContainer container) {
        UnifiedConfig.register(container, bus);
        RecipeEnabledCondition.CONDITIONS.register(bus);
        for (DeferredRegister<?> registry : List.of(ENTITIES, BLOCKS, ITEMS, SOUNDS, TABS, RecipeEnabledCondition.CONDITIONS)) {
            EchoesMigration.aliases(registry);
        }
        ENTITIES.register(bus); BLOCKS.register(bus); ITEMS.register(bus); SOUNDS.register(bus); TABS.register(bus);
        AccessoryEffects.init(bus); GuardianHeartEffects.init(); EchoAccessoryEffects.init();
        bus.addListener(this::attributes); bus.addListener(this::creative);
        bus.addListener(this::spawnPlacements);
        // Commands and the gameplay refresh go on the game bus, not the mod bus; applyGameplay
        // runs again each time a server is about to start, including each singleplayer world that
        // is opened.
        NeoForge.EVENT_BUS.addListener(EmpressCommands::register); NeoForge.EVENT_BUS.addListener((ServerAboutToStartEvent event) -> UnifiedConfig.applyGameplay());
        // ClientSetup is only reached on the physical client, so a dedicated server never loads
        // it.
        if (FMLEnvironment.dist == Dist.CLIENT) ClientSetup.init(bus, container);
    }
    /**
     * Each living entity type needs a default attribute map before it can spawn; the six types
     * here take theirs from their classes' static attributes(), and head and fist each build their
     * own map from GolemPart.
     */
    private void attributes(EntityAttributeCreationEvent event) {
        event.put(EMPRESS.get(), EmpressEntity.attributes().build());
        event.put(CRYSTAL.get(), LightCrystalEntity.attributes().build());
        event.put(LACEWING.get(), PrismaticLacewingEntity.attributes().build());
        event.put(GOLEM.get(), GolemBody.attributes().build());
        event.put(GOLEM_HEAD.get(), GolemPart.attributes().build());
        event.put(GOLEM_FIST.get(), GolemPart.attributes().build());
    }
    /**
     * Lacewings spawn on solid ground at the height of the highest motion-blocking block, ignoring
     * leaves, when canSpawn accepts the spot; REPLACE drops any placement already registered for
     * the type instead of combining with it.
     */
    private void spawnPlacements(RegisterSpawnPlacementsEvent event) {
        event.register(LACEWING.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            PrismaticLacewingEntity::canSpawn, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }
    private void creative(BuildCreativeModeTabContentsEvent event) {}
}
