/*
 * Declares and registers the mod's content with NeoForge: blocks, block items, implant and other
 * items, sounds, menus, a creative tab, entity types and the implant recipe type and serializer.
 * Each static field adds a lazy supplier to one of the deferred registers, and the suppliers run
 * only when the registry event fires. The constructor connects those registers to the mod event
 * bus. It then subscribes the creative-tab, entity-attribute and payload handlers on that bus, and
 * gameplay handlers from other classes on the game-wide NeoForge bus. The client-only event setup
 * runs only on the client distribution.
 */
package cn.ixvemex.generated.generatedmod;

import cn.lanvovik.portal_gun_mod_1785071291.PortalGunMod;
import cn.ixvemex.generated.generatedmod.client.ClientEvents;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The annotation value must equal the mod id that the loader reads from the mod metadata, so it
 * reuses MOD_ID instead of repeating the literal.
 */
@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    /**
     * Every register below and every sound location uses this id as its namespace, so registry
     * names come out as generated_mod:<path>, and assets and data must sit under that namespace.
     */
    public static final String MOD_ID = "generated_mod";

    /**
     * The registers are declared ahead of every holder that calls register on them, because static
     * fields initialize in text order and a holder declared earlier would see a null register.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, MOD_ID);
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, MOD_ID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, MOD_ID);

    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(Registries.RECIPE_SERIALIZER, MOD_ID);
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(Registries.RECIPE_TYPE, MOD_ID);
    /**
     * The supplier hands back the ImplantRecipe.TYPE static instead of building a new object, so
     * code that compares against ImplantRecipe.TYPE and code that reads this holder see the same
     * registered instance.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<ImplantRecipe>> IMPLANT_RECIPE_TYPE =
            RECIPE_TYPES.register("implant_crafting", () -> ImplantRecipe.TYPE);
    /**
     * This uses the same "implant_crafting" path as the recipe type, but the two live in separate
     * registries, so the names do not clash.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ImplantRecipe>> IMPLANT_RECIPE_SERIALIZER =
            RECIPE_SERIALIZERS.register("implant_crafting", () -> ImplantRecipe.SERIALIZER);

    /**
     * A 0.01 by 0.01 block box keeps the implant entity from pushing or blocking anything. noSave
     * keeps it out of chunk save data, so it does not survive a reload. Update interval 1 sends
     * position updates to clients every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ImplantEntity>> IMPLANT =
            ENTITY_TYPES.register("implant", () -> EntityType.Builder.of(ImplantEntity::new, MobCategory.MISC)
                    .sized(0.01F, 0.01F).noSave().clientTrackingRange(8).updateInterval(1)
                    .build(MOD_ID));

    /**
     * The drone syncs every tick within a tracking range of 10 chunks, which is 160 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DroneEntity>> DRONE =
            ENTITY_TYPES.register("drone", () -> EntityType.Builder.of(DroneEntity::new, MobCategory.MISC)
                    .sized(0.9F, 1.25F).clientTrackingRange(10).updateInterval(1)
                    .build(MOD_ID));

    /**
     * The spacecraft's 12 by 6 block box and its 12 chunk (192 block) tracking range are the
     * largest here, so clients keep seeing it from further away than the other entities.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SpacecraftEntity>> SPACECRAFT =
            ENTITY_TYPES.register("spacecraft", () -> EntityType.Builder.of(SpacecraftEntity::new, MobCategory.MISC)
                    .sized(12.0F, 6.0F).clientTrackingRange(12).updateInterval(1)
                    .build(MOD_ID));

    /**
     * CREATURE places the pig human in the creature spawn category, unlike the MISC types above.
     * Its update interval of 2 syncs position every other tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PigHumanEntity>> PIG_HUMAN =
            ENTITY_TYPES.register("pig_human", () -> EntityType.Builder.of(PigHumanEntity::new, MobCategory.CREATURE)
                    .sized(0.7F, 2.0F).clientTrackingRange(10).updateInterval(2)
                    .build(MOD_ID));

    /**
     * Strength 4.5 is the break hardness and 8.0 the explosion resistance.
     * requiresCorrectToolForDrops makes the block drop nothing unless it is broken with a suitable
     * tool. noOcclusion stops the block from hiding neighbouring faces, for a model that is not a
     * full cube.
     */
    public static final DeferredBlock<SurgicalTableBlock> SURGICAL_TABLE =
            BLOCKS.register("surgical_table", () -> new SurgicalTableBlock(
                    BlockBehaviour.Properties.of()
                            .strength(4.5F, 8.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()
            ));

    /**
     * registerSimpleBlockItem reuses the block's registry name, so the item and the block share
     * the id generated_mod:surgical_table.
     */
    public static final DeferredItem<BlockItem> SURGICAL_TABLE_ITEM =
            ITEMS.registerSimpleBlockItem("surgical_table", SURGICAL_TABLE);

    /**
     * This has the same settings as the surgical table except for a lower hardness of 4.0.
     */
    public static final DeferredBlock<ImplantWorkbenchBlock> IMPLANT_WORKBENCH =
            BLOCKS.register("implant_workbench", () -> new ImplantWorkbenchBlock(
                    BlockBehaviour.Properties.of()
                            .strength(4.0F, 8.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()
            ));

    public static final DeferredItem<BlockItem> IMPLANT_WORKBENCH_ITEM =
            ITEMS.registerSimpleBlockItem("implant_workbench", IMPLANT_WORKBENCH);

    /**
     * This is the toughest of the three blocks, with hardness 5 and resistance 10.
     */
    public static final DeferredBlock<EnergyConverterBlock> ENERGY_CONVERTER =
            BLOCKS.register("energy_converter", () -> new EnergyConverterBlock(
                    BlockBehaviour.Properties.of()
                            .strength(5.0F, 10.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()
                            .lightLevel(state -> state.getValue(EnergyConverterBlock.ENERGY) * 3)
            ));

    public static final DeferredItem<BlockItem> ENERGY_CONVERTER_ITEM =
            ITEMS.registerSimpleBlockItem("energy_converter", ENERGY_CONVERTER);

    /**
     * Each implant goes through the implant helper below, so every one stacks to 1 and receives
     * its registry name as well as its slot type. Several implants share a slot type, for example
     * the three ARM implants.
     */
    public static final DeferredItem<ImplantItem> LASER_EYE = implant("laser_eye", ImplantSlotType.EYE);
    public static final DeferredItem<ImplantItem> NEURAL_COPROCESSOR = implant("neural_coprocessor", ImplantSlotType.HEAD);
    public static final DeferredItem<ImplantItem> SUPER_BATTERY_HEART = implant("super_battery_heart", ImplantSlotType.POWER);
    public static final DeferredItem<ImplantItem> REINFORCED_SPINE = implant("reinforced_spine", ImplantSlotType.SPINE);
    public static final DeferredItem<ImplantItem> MULTIFUNCTIONAL_SPINE = implant("multifunctional_spine", ImplantSlotType.SPINE);
    public static final DeferredItem<ImplantItem> SERVO_ARM = implant("servo_arm", ImplantSlotType.ARM);
    public static final DeferredItem<ImplantItem> PALM_CANNON = implant("palm_cannon", ImplantSlotType.ARM);
    public static final DeferredItem<ImplantItem> BLADE_ARM = implant("blade_arm", ImplantSlotType.ARM);
    public static final DeferredItem<ImplantItem> KINETIC_LEG = implant("kinetic_leg", ImplantSlotType.LEG);
    public static final DeferredItem<ImplantItem> FOOT_THRUSTER = implant("foot_thruster", ImplantSlotType.LEG);
    public static final DeferredItem<ImplantItem> ENERGY_SHIELD = implant("energy_shield", ImplantSlotType.CHEST);
    public static final DeferredItem<ImplantItem> FIELD_SHIELD = implant("field_shield", ImplantSlotType.CHEST);

    /**
     * The crafting-style items below stack to 16. The spaceship, drone, control board and remote
     * stack to 1.
     */
    public static final DeferredItem<Item> SPACESHIP_STRUCTURE = ITEMS.register("spaceship_structure",
            () -> new Item(new Item.Properties().stacksTo(16)));

    public static final DeferredItem<SpacecraftItem> SPACESHIP = ITEMS.register("spaceship",
            () -> new SpacecraftItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> GREEN_ENERGY_LIQUID = ITEMS.register("green_energy_liquid",
            () -> new Item(new Item.Properties().stacksTo(16)));
    public static final DeferredItem<MicrocosmicBatteryItem> MICROCOSMIC_BATTERY = ITEMS.register("microcosmic_battery",
            () -> new MicrocosmicBatteryItem(new Item.Properties().stacksTo(16)));
    public static final DeferredItem<DroneBatteryItem> DRONE_BATTERY = ITEMS.register("drone_battery",
            () -> new DroneBatteryItem(new Item.Properties().stacksTo(16)));
    public static final DeferredItem<DroneItem> DRONE_ITEM = ITEMS.register("drone",
            () -> new DroneItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<ControlBoardItem> CONTROL_BOARD = ITEMS.register("control_board",
            () -> new ControlBoardItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<DroneRemoteItem> DRONE_REMOTE = ITEMS.register("drone_remote",
            () -> new DroneRemoteItem(new Item.Properties().stacksTo(1)));

    /**
     * createVariableRangeEvent gives a sound whose hearing range grows with the volume it is
     * played at. The location's path equals the registry name, which is the pairing registerSound
     * builds for the later sounds.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> PALM_CANNON_SOUND =
            SOUNDS.register("palm_cannon", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "palm_cannon")));

    public static final DeferredHolder<SoundEvent, SoundEvent> SPACECRAFT_START_SOUND =
            SOUNDS.register("spacecraft_start", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "spacecraft_start")));

    public static final DeferredHolder<SoundEvent, SoundEvent> SPACECRAFT_FLIGHT_START_SOUND =
            SOUNDS.register("spacecraft_flight_start", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "spacecraft_flight_start")));

    public static final DeferredHolder<SoundEvent, SoundEvent> TAKEOFF_SOUND =
            SOUNDS.register("takeoff", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "takeoff")));
    /**
     * These sounds use the registerSound helper, which builds the same pairing as the inline
     * declarations above. The helper is declared further down, but a static method can be called
     * from any field initializer.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> IMPLANT_INSTALL_SOUND = registerSound("implant_install");
    public static final DeferredHolder<SoundEvent, SoundEvent> IMPLANT_APPEAR_SOUND = registerSound("implant_appear");
    public static final DeferredHolder<SoundEvent, SoundEvent> IMPLANT_ATTACK_SOUND = registerSound("implant_attack");
    public static final DeferredHolder<SoundEvent, SoundEvent> IMPLANT_MINE_SOUND = registerSound("implant_mine");
    public static final DeferredHolder<SoundEvent, SoundEvent> IMPLANT_CONTROL_SOUND = registerSound("implant_control");
    public static final DeferredHolder<SoundEvent, SoundEvent> IMPLANT_CUT_SOUND = registerSound("implant_cut");
    public static final DeferredHolder<SoundEvent, SoundEvent> LASER_EYE_FIRE_SOUND = registerSound("laser_eye_fire");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHIELD_BLOCK_SOUND = registerSound("shield_block");
    public static final DeferredHolder<SoundEvent, SoundEvent> DRONE_LASER_FIRE_SOUND = registerSound("drone_laser_fire");
    public static final DeferredHolder<SoundEvent, SoundEvent> DRONE_POWER_ON_SOUND = registerSound("drone_power_on");
    public static final DeferredHolder<SoundEvent, SoundEvent> DRONE_POWER_OFF_SOUND = registerSound("drone_power_off");

    /**
     * Registers a sound under the given name, with a location in the mod namespace whose path is
     * that same name. The name therefore has to match a key in the mod's sound definitions.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> registerSound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath(MOD_ID, name)));
    }

    /**
     * The icon is passed as a supplier, so LASER_EYE is read only when the tab is drawn, after
     * registration has filled the holder.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> IMPLANT_TAB =
            CREATIVE_TABS.register("implants", () -> CreativeModeTab.builder()
                    .title(Component.translatable("creativetab.generated_mod.implants"))
                    .icon(() -> LASER_EYE.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        output.accept(OmegaModule.LOADING_TABLE_ITEM.get());
                        output.accept(OmegaModule.OMEGA_DEVICE_ITEM.get());
                        output.accept(OmegaModule.OMEGA_CORE.get());
                        output.accept(SURGICAL_TABLE_ITEM.get());
                        output.accept(IMPLANT_WORKBENCH_ITEM.get());
                        output.accept(LASER_EYE.get());
                        output.accept(NEURAL_COPROCESSOR.get());
                        output.accept(SUPER_BATTERY_HEART.get());
                        output.accept(REINFORCED_SPINE.get());
                        output.accept(MULTIFUNCTIONAL_SPINE.get());
                        output.accept(SERVO_ARM.get());
                        output.accept(PALM_CANNON.get());
                        output.accept(BLADE_ARM.get());
                        output.accept(KINETIC_LEG.get());
                        output.accept(FOOT_THRUSTER.get());
                        output.accept(ENERGY_SHIELD.get());
                        output.accept(FIELD_SHIELD.get());
                        output.accept(SPACESHIP_STRUCTURE.get());
                        output.accept(GREEN_ENERGY_LIQUID.get());
                        output.accept(MICROCOSMIC_BATTERY.get());
                        output.accept(DRONE_BATTERY.get());
                        output.accept(DRONE_ITEM.get());
                        output.accept(CONTROL_BOARD.get());
                        output.accept(DRONE_REMOTE.get());
                        output.accept(ENERGY_CONVERTER_ITEM.get());
                        output.accept(SPACESHIP.get());
                    })
                    .build());

    /**
     * Both menu types use the constructor reference as the client-side factory. DEFAULT_FLAGS
     * keeps them available without any experimental feature flag.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ImplantMenu>> IMPLANT_MENU =
            MENUS.register("implant_menu", () -> new MenuType<>(ImplantMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static final DeferredHolder<MenuType<?>, MenuType<ImplantWorkbenchMenu>> IMPLANT_WORKBENCH_MENU =
            MENUS.register("implant_workbench_menu", () -> new MenuType<>(ImplantWorkbenchMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /**
     * Creates an ImplantItem that holds its slot type and name, with a stack size of 1. The same
     * name string is used both as the registry path and as the constructor argument.
     */
    private static DeferredItem<ImplantItem> implant(String name, ImplantSlotType type) {
        return ITEMS.register(name, () -> new ImplantItem(type, name, new Item.Properties().stacksTo(1)));
    }

    /**
     * NeoForge supplies the mod event bus. By the time this runs, class initialization has already
     * queued every static entry, so registering each DeferredRegister here covers all of them.
     */
    public GeneratedMod(IEventBus bus) {
        // OmegaModule and PortalGunMod are built with the same mod bus before this class registers
        // its own content.
        new OmegaModule(bus);
        new PortalGunMod(bus);
        // Each DeferredRegister must be attached to the mod bus, or its entries are never created
        // and any get() on its holders fails.
        BLOCKS.register(bus);
        ITEMS.register(bus);
        SOUNDS.register(bus);
        MENUS.register(bus);
        CREATIVE_TABS.register(bus);
        ENTITY_TYPES.register(bus);
        RECIPE_SERIALIZERS.register(bus);
        RECIPE_TYPES.register(bus);
        // Creative-tab building, attribute creation and payload registration are mod-lifecycle
        // events, so they are subscribed on the mod bus passed in.
        bus.addListener(this::addCreativeTabContents);
        bus.addListener(this::registerEntityAttributes);
        bus.addListener(ModNetworking::registerPayloads);
        // Player, damage, projectile and entity-join events fire on the game-wide NeoForge bus,
        // which is why these handlers are added there and not to the mod bus.
        NeoForge.EVENT_BUS.addListener(CommonEvents::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(CommonEvents::onPlayerClone);
        NeoForge.EVENT_BUS.addListener(CommonEvents::onPlayerLogout);
        NeoForge.EVENT_BUS.addListener(CommonEvents::onPlayerIncomingDamage);
        NeoForge.EVENT_BUS.addListener(CommonEvents::onPlayerAttackEntity);
        NeoForge.EVENT_BUS.addListener(ShieldManager::onLivingIncomingDamage);
        NeoForge.EVENT_BUS.addListener(ShieldManager::onProjectileImpact);
        NeoForge.EVENT_BUS.addListener(ImplantManager::onLeftClickBlock);
        NeoForge.EVENT_BUS.addListener(ImplantManager::onInteractEntity);
        NeoForge.EVENT_BUS.addListener(ImplantManager::onPlayerLogout);
        NeoForge.EVENT_BUS.addListener(MicrocosmEvents::onEntityJoinLevel);
        // ClientEvents is referenced only inside this check, so the JVM loads it only on the
        // client distribution and a dedicated server never touches the client classes.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientEvents.register(bus);
        }
    }

    /**
     * Supplies a default attribute set for the pig human and the drone, from each entity's own
     * builder. A living entity type without attributes registered here cannot be spawned.
     */
    private void registerEntityAttributes(EntityAttributeCreationEvent event) {
        event.put(PIG_HUMAN.get(), PigHumanEntity.createAttributes().build());
        event.put(DRONE.get(), DroneEntity.createAttributes().build());
    }

    /**
     * Runs once for every creative tab being built and matches the tab key, so one item can be
     * placed in several vanilla tabs. The spacecraft structure, green energy liquid, batteries and
     * energy converter go into both functional blocks and ingredients. The spaceship goes into
     * functional blocks and tools.
     */
    private void addCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        if (CreativeModeTabs.FUNCTIONAL_BLOCKS.equals(event.getTabKey())) {
            event.accept(new ItemStack(SURGICAL_TABLE_ITEM.get()));
            event.accept(new ItemStack(IMPLANT_WORKBENCH_ITEM.get()));
            event.accept(new ItemStack(LASER_EYE.get()));
            event.accept(new ItemStack(NEURAL_COPROCESSOR.get()));
            event.accept(new ItemStack(SUPER_BATTERY_HEART.get()));
            event.accept(new ItemStack(REINFORCED_SPINE.get()));
            event.accept(new ItemStack(MULTIFUNCTIONAL_SPINE.get()));
            event.accept(new ItemStack(SERVO_ARM.get()));
            event.accept(new ItemStack(PALM_CANNON.get()));
            event.accept(new ItemStack(BLADE_ARM.get()));
            event.accept(new ItemStack(KINETIC_LEG.get()));
            event.accept(new ItemStack(FOOT_THRUSTER.get()));
            event.accept(new ItemStack(ENERGY_SHIELD.get()));
            event.accept(new ItemStack(FIELD_SHIELD.get()));
            event.accept(new ItemStack(SPACESHIP_STRUCTURE.get()));
            event.accept(new ItemStack(GREEN_ENERGY_LIQUID.get()));
            event.accept(new ItemStack(MICROCOSMIC_BATTERY.get()));
            event.accept(new ItemStack(DRONE_BATTERY.get()));
            event.accept(new ItemStack(ENERGY_CONVERTER_ITEM.get()));
            event.accept(new ItemStack(SPACESHIP.get()));
        }
        // These tab checks are separate if statements, not else-if, although only one tab key can
        // match per event.
        if (CreativeModeTabs.INGREDIENTS.equals(event.getTabKey())) {
            event.accept(new ItemStack(SPACESHIP_STRUCTURE.get()));
            event.accept(new ItemStack(GREEN_ENERGY_LIQUID.get()));
            event.accept(new ItemStack(MICROCOSMIC_BATTERY.get()));
            event.accept(new ItemStack(DRONE_BATTERY.get()));
            event.accept(new ItemStack(ENERGY_CONVERTER_ITEM.get()));
        }
        if (CreativeModeTabs.TOOLS_AND_UTILITIES.equals(event.getTabKey())) {
            event.accept(new ItemStack(SPACESHIP.get()));
        }
    }
}
