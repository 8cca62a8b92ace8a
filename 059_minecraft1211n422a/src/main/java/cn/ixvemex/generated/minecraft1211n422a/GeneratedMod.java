/*
 * Declares the mod's NeoForge deferred registers and fills them with blocks, items, a fluid,
 * effects, a potion, sounds, menus, recipe types, loot conditions, features, entity and structure
 * types and creative tabs. Static field initializers and one static block run in textual order
 * during class initialization. Together they record each item in MOD_ITEMS and some also in the
 * magic, natural or battle-qi id lists, which decide which of the four creative tabs shows it. The
 * loader then calls the constructor, which attaches the registers to the mod event bus and hooks
 * entity attributes, network payloads and config reloads on that bus. It also subscribes game
 * event handlers on the NeoForge bus and registers the config files. Lookup helpers expose the
 * per-element effects, slime and goblin entity types and slime sounds once registration has run.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The annotation id and MOD_ID must stay equal, because every register below is created under
 * MOD_ID while the loader matches this class by the annotation string.
 */
@Mod("dimensional_mana")
public final class GeneratedMod {
    /**
     * Namespace for the registers, sound ids and built entity ids; several translation keys and
     * the fluid description id spell the namespace out literally, so a rename must also change
     * those strings.
     */
    public static final String MOD_ID = "dimensional_mana";

    /**
     * A register only collects suppliers here; nothing is built until the constructor attaches it
     * to the mod bus and the matching registry event fires, which is why suppliers below may call
     * get() on other holders.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);

    public static final DeferredRegister<net.minecraft.world.level.material.Fluid> FLUIDS =
            DeferredRegister.create(BuiltInRegistries.FLUID, MOD_ID);

    public static final DeferredRegister<net.neoforged.neoforge.fluids.FluidType> FLUID_TYPES =
            DeferredRegister.create(NeoForgeRegistries.FLUID_TYPES, MOD_ID);

    public static final DeferredRegister<net.minecraft.world.effect.MobEffect> EFFECTS =
            DeferredRegister.create(BuiltInRegistries.MOB_EFFECT, MOD_ID);

    public static final DeferredRegister<net.minecraft.world.item.alchemy.Potion> POTIONS =
            DeferredRegister.create(Registries.POTION, MOD_ID);

    public static final DeferredRegister<net.minecraft.sounds.SoundEvent> SOUNDS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, MOD_ID);

    public static final DeferredRegister<net.minecraft.world.inventory.MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, MOD_ID);

    public static final DeferredRegister<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);

    public static final DeferredRegister<net.minecraft.world.item.crafting.RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, MOD_ID);

    public static final DeferredRegister<net.minecraft.world.item.crafting.RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, MOD_ID);

    public static final DeferredRegister<net.minecraft.world.level.storage.loot.predicates.LootItemConditionType> LOOT_CONDITIONS =
            DeferredRegister.create(Registries.LOOT_CONDITION_TYPE, MOD_ID);

    /**
     * Each loot condition type pairs a registry id with a codec, so loot table data naming
     * dimensional_mana:ancient_fragment_limit decodes through AncientFragmentLimitCondition.CODEC;
     * the three holders differ only in id and codec.
     */
    public static final DeferredHolder<net.minecraft.world.level.storage.loot.predicates.LootItemConditionType,
            net.minecraft.world.level.storage.loot.predicates.LootItemConditionType> ANCIENT_FRAGMENT_LIMIT_CONDITION =
            LOOT_CONDITIONS.register("ancient_fragment_limit", () ->
                    new net.minecraft.world.level.storage.loot.predicates.LootItemConditionType(
                            AncientFragmentLimitCondition.CODEC));

    public static final DeferredHolder<net.minecraft.world.level.storage.loot.predicates.LootItemConditionType,
            net.minecraft.world.level.storage.loot.predicates.LootItemConditionType> ELEMENTAL_SLIME_LOOT_CHANCE =
            LOOT_CONDITIONS.register("elemental_slime_loot_chance", () ->
                    new net.minecraft.world.level.storage.loot.predicates.LootItemConditionType(
                            ElementalSlimeLootChance.CODEC));

    public static final DeferredHolder<net.minecraft.world.level.storage.loot.predicates.LootItemConditionType,
            net.minecraft.world.level.storage.loot.predicates.LootItemConditionType> SWAMP_BIOME_CONDITION =
            LOOT_CONDITIONS.register("swamp_biome", () ->
                    new net.minecraft.world.level.storage.loot.predicates.LootItemConditionType(
                            SwampBiomeCondition.CODEC));

    public static final DeferredRegister<net.minecraft.world.item.CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);

    public static final DeferredRegister<net.minecraft.world.level.levelgen.feature.Feature<?>> FEATURES =
            DeferredRegister.create(BuiltInRegistries.FEATURE, MOD_ID);

    public static final DeferredRegister<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, MOD_ID);

    public static final DeferredRegister<net.minecraft.world.level.levelgen.structure.StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, MOD_ID);

    public static final DeferredRegister<net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType> STRUCTURE_PIECES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, MOD_ID);

    /**
     * Name-to-holder index filled during class initialization; the block entity types below look
     * their blocks up here by name, so a key must match the name used when the block was
     * registered.
     */
    public static final Map<String, DeferredBlock<net.minecraft.world.level.block.Block>> MOD_BLOCKS =
            new LinkedHashMap<>();

    /**
     * LinkedHashMap keeps insertion order, and that order is the order the main creative tab lists
     * its items in. Putting an existing key again replaces the holder but keeps the key's first
     * position.
     */
    public static final Map<String, DeferredItem<? extends net.minecraft.world.item.Item>> MOD_ITEMS =
            new LinkedHashMap<>();

    /**
     * Ids listed in the magic tab and therefore hidden from the main tab; an id here with no
     * MOD_ITEMS entry is skipped silently by the magic tab.
     */
    public static final List<String> MAGIC_ITEM_IDS = new ArrayList<>();

    /**
     * Filled only by registerGoblins, first with goblin spawn eggs and then with
     * RoughEquipment.ORDER; that order is the natural tab's display order.
     */
    public static final List<String> NATURAL_ITEM_IDS = new ArrayList<>();

    /**
     * Battle-qi tab contents in display order; ids here are also excluded from the main tab.
     */
    public static final List<String> QI_ITEM_IDS = new ArrayList<>();

    /**
     * The order sets the order fragments are registered and listed in; rarityForGrade maps each
     * grade, and lesser reaches COMMON through that method's default branch.
     */
    public static final List<String> FRAGMENT_GRADES =
            List.of("lesser", "medium", "advanced", "supreme", "special");

    /**
     * Each of these 13 schools yields one fragment per grade, named grade, school and
     * _school_fragment, e.g. lesser_destruction_school_fragment, giving 65 items in all.
     */
    public static final List<String> SCHOOL_IDS = List.of(
            "destruction", "protection", "healing", "blessing", "curse", "control",
            "summon", "movement", "divination", "psychic", "time", "space", "chaos"
    );

    /**
     * These EnumMaps are declared above the static block that fills them; static initializers run
     * in textual order, so moving them below that block would leave them null when it runs.
     */
    private static final Map<ElementType, DeferredHolder<net.minecraft.world.effect.MobEffect,
            net.minecraft.world.effect.MobEffect>> ELEMENT_EFFECTS = new EnumMap<>(ElementType.class);

    /**
     * Filled by registerElementalSlimes with one holder per variant and read by
     * elementalSlimeType.
     */
    private static final Map<ElementalSlimeVariant, DeferredHolder<net.minecraft.world.entity.EntityType<?>,
            net.minecraft.world.entity.EntityType<ElementalSlime>>> ELEMENTAL_SLIMES =
            new EnumMap<>(ElementalSlimeVariant.class);

    /**
     * Filled by registerGoblins with one holder per variant; goblinType reads it and returns null
     * for a missing variant instead of throwing.
     */
    private static final Map<GoblinVariant, DeferredHolder<net.minecraft.world.entity.EntityType<?>,
            net.minecraft.world.entity.EntityType<Goblin>>> GOBLINS =
            new EnumMap<>(GoblinVariant.class);

    /**
     * Fixed effects are static fields so other code can use the holders directly; the per-element
     * attachment effects are created in the static block instead and reached through
     * elementEffect.
     */
    public static final DeferredHolder<net.minecraft.world.effect.MobEffect, net.minecraft.world.effect.MobEffect> MANA_EXHAUSTION =
            EFFECTS.register("mana_exhaustion", ManaExhaustionEffect::new);

    public static final DeferredHolder<net.minecraft.world.effect.MobEffect, net.minecraft.world.effect.MobEffect> BATTLE_QI_COLLAPSE =
            EFFECTS.register("battle_qi_collapse", BattleQiCollapseEffect::new);

    public static final DeferredHolder<net.minecraft.world.effect.MobEffect, net.minecraft.world.effect.MobEffect> MAGIC_RETORT =
            EFFECTS.register("magic_retort", MagicRetortEffect::new);

    public static final DeferredHolder<net.minecraft.world.effect.MobEffect, net.minecraft.world.effect.MobEffect> WARDEN_MARK =
            EFFECTS.register("warden_mark", WardenMarkEffect::new);

    public static final DeferredHolder<net.minecraft.world.effect.MobEffect, net.minecraft.world.effect.MobEffect> ANCIENT_CURSE =
            EFFECTS.register("ancient_curse", AncientCurseEffect::new);

    public static final DeferredHolder<net.minecraft.world.effect.MobEffect, net.minecraft.world.effect.MobEffect> ARCANE_SURGE =
            EFFECTS.register("arcane_surge", ArcaneSurgeEffect::new);

    /**
     * Both reaction effects share ArcaneReactionEffect and differ only in registry id and color
     * argument, so code tells them apart by holder, not by class.
     */
    public static final DeferredHolder<net.minecraft.world.effect.MobEffect, net.minecraft.world.effect.MobEffect> ARCANE_ATTACHMENT =
            EFFECTS.register("arcane_attachment", () -> new ArcaneReactionEffect(
                    net.minecraft.world.effect.MobEffectCategory.NEUTRAL, 0xC85BFF));

    public static final DeferredHolder<net.minecraft.world.effect.MobEffect, net.minecraft.world.effect.MobEffect> ARCANE_ECHO =
            EFFECTS.register("arcane_echo", () -> new ArcaneReactionEffect(
                    net.minecraft.world.effect.MobEffectCategory.NEUTRAL, 0xF074FF));

    /**
     * The effect instance lasts 360 ticks, 18 seconds, at amplifier 2, which the game shows as
     * level III; brewingRecipes makes this potion from strong poison.
     */
    public static final DeferredHolder<net.minecraft.world.item.alchemy.Potion, net.minecraft.world.item.alchemy.Potion> POISON_III =
            POTIONS.register("poison_iii", () -> new net.minecraft.world.item.alchemy.Potion("poison_iii",
                    new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.POISON, 360, 2)));

    /**
     * createVariableRangeEvent gives the sound a hearing range that grows with playback volume;
     * the same pattern is used for every sound event registered here.
     */
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> MANA_FORGE_BURN =
            SOUNDS.register("mana_forge_burn", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(MOD_ID, "mana_forge_burn")));

    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> PROFESSIONAL_FURNACE_BURN =
            SOUNDS.register("professional_furnace_burn", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(MOD_ID, "professional_furnace_burn")));

    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> PURE_LIQUID_MANA_BUBBLE =
            SOUNDS.register("pure_liquid_mana_bubble", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(MOD_ID, "pure_liquid_mana_bubble")));

    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> CRYSTAL_PROCESS_COMPLETE =
            SOUNDS.register("crystal_process_complete", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(MOD_ID, "crystal_process_complete")));

    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> CODEX_PAGE_TURN =
            SOUNDS.register("codex_page_turn", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(MOD_ID, "codex_page_turn")));

    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> CODEX_SPACE_OPEN =
            SOUNDS.register("codex_space_open", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(MOD_ID, "codex_space_open")));

    /**
     * Registers one sound named elemental_slime_ plus the id; e.g. slimeVoice("fire") registers
     * dimensional_mana:elemental_slime_fire. Each call adds a new entry, so it is called once per
     * id.
     */
    private static DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent>
    slimeVoice(String id) {
        return SOUNDS.register("elemental_slime_" + id, () -> net.minecraft.sounds.SoundEvent
                .createVariableRangeEvent(net.minecraft.resources.ResourceLocation
                        .fromNamespaceAndPath(MOD_ID, "elemental_slime_" + id)));
    }

    /**
     * One field per slime variant; elementalSlimeSound maps each variant to its field, so a new
     * variant needs both a field here and a case there.
     */
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent>
            SLIME_VOICE_MANA = slimeVoice("mana");

    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent>
            SLIME_VOICE_FIRE = slimeVoice("fire");

    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent>
            SLIME_VOICE_WATER = slimeVoice("water");

    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent>
            SLIME_VOICE_ICE = slimeVoice("ice");

    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent>
            SLIME_VOICE_LIGHTNING = slimeVoice("lightning");

    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent>
            SLIME_VOICE_NATURE = slimeVoice("nature");

    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent>
            SLIME_VOICE_POISON = slimeVoice("poison");

    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent>
            SLIME_VOICE_METAL = slimeVoice("metal");

    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent>
            SLIME_VOICE_WIND = slimeVoice("wind");

    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent>
            SLIME_VOICE_EARTH = slimeVoice("earth");

    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent>
            SLIME_VOICE_LIGHT = slimeVoice("light");

    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent>
            SLIME_VOICE_SOUND = slimeVoice("sound");

    /**
     * The grinder and crystal processor menus open without extra data, so their two-argument
     * constructors serve as the client factory.
     */
    public static final DeferredHolder<net.minecraft.world.inventory.MenuType<?>, net.minecraft.world.inventory.MenuType<GrinderMenu>> GRINDER_MENU =
            MENUS.register("grinder", () -> new net.minecraft.world.inventory.MenuType<>(
                    GrinderMenu::new, net.minecraft.world.flag.FeatureFlags.DEFAULT_FLAGS));

    /**
     * Both furnace menu types build the same ManaFurnaceMenu class and differ only in the furnace
     * kind passed to it, so each menu type is bound to one kind.
     */
    public static final DeferredHolder<net.minecraft.world.inventory.MenuType<?>, net.minecraft.world.inventory.MenuType<ManaFurnaceMenu>> MANA_FORGE_MENU =
            MENUS.register("mana_forge", () -> new net.minecraft.world.inventory.MenuType<>(
                    (id, inv) -> new ManaFurnaceMenu(id, inv, ManaCookingRecipe.FurnaceKind.MANA_FORGE),
                    net.minecraft.world.flag.FeatureFlags.DEFAULT_FLAGS));

    public static final DeferredHolder<net.minecraft.world.inventory.MenuType<?>, net.minecraft.world.inventory.MenuType<ManaFurnaceMenu>> PROFESSIONAL_FURNACE_MENU =
            MENUS.register("professional_crystal_furnace", () -> new net.minecraft.world.inventory.MenuType<>(
                    (id, inv) -> new ManaFurnaceMenu(id, inv, ManaCookingRecipe.FurnaceKind.PROFESSIONAL),
                    net.minecraft.world.flag.FeatureFlags.DEFAULT_FLAGS));

    public static final DeferredHolder<net.minecraft.world.inventory.MenuType<?>, net.minecraft.world.inventory.MenuType<CrystalProcessorMenu>> CRYSTAL_PROCESSOR_MENU =
            MENUS.register("crystal_processor", () -> new net.minecraft.world.inventory.MenuType<>(
                    CrystalProcessorMenu::new, net.minecraft.world.flag.FeatureFlags.DEFAULT_FLAGS));

    /**
     * Built through IMenuTypeExtension so the client factory gets the opening packet's extra data;
     * it reads one VarInt, so the server must write exactly that int when it opens this menu or
     * the client reads the wrong value.
     */
    public static final DeferredHolder<net.minecraft.world.inventory.MenuType<?>, net.minecraft.world.inventory.MenuType<AdventurerTradeMenu>> ADVENTURER_TRADE_MENU =
            MENUS.register("adventurer_trade", () -> IMenuTypeExtension.create((id, inv, data) ->
                    new AdventurerTradeMenu(id, inv, data.readVarInt())));

    /**
     * RecipeType::simple receives the full registry id from the register, so the types are named
     * dimensional_mana:mana_forge_smelting and dimensional_mana:professional_smelting.
     */
    public static final DeferredHolder<net.minecraft.world.item.crafting.RecipeType<?>, net.minecraft.world.item.crafting.RecipeType<ManaCookingRecipe>> MANA_FORGE_RECIPE_TYPE =
            RECIPE_TYPES.register("mana_forge_smelting", net.minecraft.world.item.crafting.RecipeType::simple);

    public static final DeferredHolder<net.minecraft.world.item.crafting.RecipeType<?>, net.minecraft.world.item.crafting.RecipeType<ManaCookingRecipe>> PROFESSIONAL_RECIPE_TYPE =
            RECIPE_TYPES.register("professional_smelting", net.minecraft.world.item.crafting.RecipeType::simple);

    /**
     * Both serializers decode vanilla cooking recipe data and differ only in the furnace kind they
     * stamp onto each ManaCookingRecipe; 200 is the cooking time used when the recipe data gives
     * none.
     */
    public static final DeferredHolder<net.minecraft.world.item.crafting.RecipeSerializer<?>, net.minecraft.world.item.crafting.RecipeSerializer<ManaCookingRecipe>> MANA_FORGE_RECIPE_SERIALIZER =
            RECIPE_SERIALIZERS.register("mana_forge_smelting", () -> new net.minecraft.world.item.crafting.SimpleCookingSerializer<>(
                    (group, category, ingredient, result, experience, cookingTime) ->
                            new ManaCookingRecipe(ManaCookingRecipe.FurnaceKind.MANA_FORGE,
                                    group, category, ingredient, result, experience, cookingTime),
                    200));

    public static final DeferredHolder<net.minecraft.world.item.crafting.RecipeSerializer<?>, net.minecraft.world.item.crafting.RecipeSerializer<ManaCookingRecipe>> PROFESSIONAL_RECIPE_SERIALIZER =
            RECIPE_SERIALIZERS.register("professional_smelting", () -> new net.minecraft.world.item.crafting.SimpleCookingSerializer<>(
                    (group, category, ingredient, result, experience, cookingTime) ->
                            new ManaCookingRecipe(ManaCookingRecipe.FurnaceKind.PROFESSIONAL,
                                    group, category, ingredient, result, experience, cookingTime),
                    200));

    /**
     * Two features without configuration; their placement in worlds comes from data that refers to
     * these registry ids.
     */
    public static final DeferredHolder<net.minecraft.world.level.levelgen.feature.Feature<?>, net.minecraft.world.level.levelgen.feature.Feature<net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration>> MANA_CRYSTAL_ORES =
            FEATURES.register("mana_crystal_ores", ManaCrystalOreFeature::new);

    public static final DeferredHolder<net.minecraft.world.level.levelgen.feature.Feature<?>, net.minecraft.world.level.levelgen.feature.Feature<net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration>> MANA_CRYSTAL_CAVE =
            FEATURES.register("mana_crystal_cave", ManaCrystalCaveFeature::new);

    /**
     * sized takes hitbox width and height in blocks and clientTrackingRange is in chunks; the
     * string given to build is the type's id and matches the registry name.
     */
    public static final DeferredHolder<net.minecraft.world.entity.EntityType<?>, net.minecraft.world.entity.EntityType<WanderingWitch>> WANDERING_WITCH =
            ENTITY_TYPES.register("wandering_witch", () -> net.minecraft.world.entity.EntityType.Builder
                    .of(WanderingWitch::new, net.minecraft.world.entity.MobCategory.MONSTER)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(8)
                    .build(MOD_ID + ":wandering_witch"));

    /**
     * CREATURE category puts adventurers in the creature spawn group rather than the monster group
     * the witch uses.
     */
    public static final DeferredHolder<net.minecraft.world.entity.EntityType<?>,
            net.minecraft.world.entity.EntityType<Adventurer>> ADVENTURER = ENTITY_TYPES.register(
            "adventurer",
            () -> net.minecraft.world.entity.EntityType.Builder
                    .of(Adventurer::new, net.minecraft.world.entity.MobCategory.CREATURE)
                    .sized(0.6F, 1.8F)
                    .clientTrackingRange(10)
                    .build(MOD_ID + ":adventurer"));

    /**
     * The explicit type witness lets the constructor reference resolve to EntityType<ManaOrb>; the
     * orb uses a square half-block hitbox.
     */
    public static final DeferredHolder<net.minecraft.world.entity.EntityType<?>, net.minecraft.world.entity.EntityType<ManaOrb>> MANA_ORB =
            ENTITY_TYPES.register("mana_orb", () -> net.minecraft.world.entity.EntityType.Builder
                    .<ManaOrb>of(ManaOrb::new, net.minecraft.world.entity.MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .clientTrackingRange(8)
                    .build(MOD_ID + ":mana_orb"));

    /**
     * The outer lambda is the registry supplier, and the inner one is the StructureType itself,
     * whose only method returns the codec used to read the structure from worldgen data.
     */
    public static final DeferredHolder<net.minecraft.world.level.levelgen.structure.StructureType<?>,
            net.minecraft.world.level.levelgen.structure.StructureType<AncientMagicAltarStructure>> ANCIENT_MAGIC_ALTAR_STRUCTURE_TYPE =
            STRUCTURE_TYPES.register("ancient_magic_altar", () -> () -> AncientMagicAltarStructure.CODEC);

    /**
     * The cast turns the piece constructor that takes a saved tag into a ContextlessType; saved
     * pieces are looked up by this registry id and rebuilt through that constructor.
     */
    public static final DeferredHolder<net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType,
            net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType> ANCIENT_MAGIC_ALTAR_PIECE =
            STRUCTURE_PIECES.register("ancient_magic_altar",
                    () -> (net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType.ContextlessType) AncientMagicAltarPiece::new);

    /**
     * Registered the same way as the altar: supplier lambda wrapping a StructureType lambda that
     * returns the camp codec.
     */
    public static final DeferredHolder<net.minecraft.world.level.levelgen.structure.StructureType<?>,
            net.minecraft.world.level.levelgen.structure.StructureType<GoblinCampStructure>> GOBLIN_CAMP_STRUCTURE_TYPE =
            STRUCTURE_TYPES.register("goblin_camp",
                    () -> () -> GoblinCampStructure.CODEC);

    public static final DeferredHolder<net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType,
            net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType> GOBLIN_CAMP_PIECE =
            STRUCTURE_PIECES.register("goblin_camp",
                    () -> (net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType.ContextlessType) GoblinCampPiece::new);

    /**
     * Behaviour shared by the source and flowing fluids: no drowning, no swimming, no boats, and
     * lava bucket sounds on fill and empty. Density, viscosity, temperature and light level are
     * given in NeoForge's FluidType units.
     */
    public static final DeferredHolder<net.neoforged.neoforge.fluids.FluidType,
            net.neoforged.neoforge.fluids.FluidType> PURE_LIQUID_MANA_TYPE = FLUID_TYPES.register(
            "pure_liquid_mana",
            () -> new net.neoforged.neoforge.fluids.FluidType(
                    net.neoforged.neoforge.fluids.FluidType.Properties.create()
                            .descriptionId("fluid.dimensional_mana.pure_liquid_mana")
                            .density(3000)
                            .viscosity(6000)
                            .temperature(360)
                            .lightLevel(8)
                            .canDrown(false)
                            .canSwim(false)
                            .supportsBoating(false)
                            .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL_LAVA)
                            .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY_LAVA)));

    /**
     * The source and flowing fluids each build their own Properties from pureLiquidManaProperties,
     * which links both fluids, the fluid type, the bucket and the block together.
     */
    public static final DeferredHolder<net.minecraft.world.level.material.Fluid,
            net.minecraft.world.level.material.FlowingFluid> PURE_LIQUID_MANA = FLUIDS.register(
            "pure_liquid_mana",
            () -> new net.neoforged.neoforge.fluids.BaseFlowingFluid.Source(pureLiquidManaProperties()));

    public static final DeferredHolder<net.minecraft.world.level.material.Fluid,
            net.minecraft.world.level.material.FlowingFluid> FLOWING_PURE_LIQUID_MANA = FLUIDS.register(
            "flowing_pure_liquid_mana",
            () -> new net.neoforged.neoforge.fluids.BaseFlowingFluid.Flowing(pureLiquidManaProperties()));

    /**
     * The supplier reads PURE_LIQUID_MANA.get() when the block is built, so the source fluid must
     * be registered by then. The block behaves like a liquid: no collision, replaceable, destroyed
     * when pushed, and no loot table.
     */
    public static final DeferredBlock<PureLiquidManaBlock> PURE_LIQUID_MANA_BLOCK = BLOCKS.register(
            "pure_liquid_mana",
            () -> new PureLiquidManaBlock(PURE_LIQUID_MANA.get(),
                    net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                            .mapColor(net.minecraft.world.level.material.MapColor.COLOR_PURPLE)
                            .replaceable()
                            .noCollission()
                            .strength(100.0F)
                            .lightLevel(state -> 8)
                            .pushReaction(net.minecraft.world.level.material.PushReaction.DESTROY)
                            .noLootTable()
                            .liquid()));

    /**
     * Single-stack bucket whose crafting remainder is an empty bucket; the static block also puts
     * it into MOD_ITEMS so it shows in the main tab.
     */
    public static final DeferredItem<net.minecraft.world.item.BucketItem> PURE_LIQUID_MANA_BUCKET =
            ITEMS.register("pure_liquid_mana_bucket",
                    () -> new net.minecraft.world.item.BucketItem(PURE_LIQUID_MANA.get(),
                            new net.minecraft.world.item.Item.Properties()
                                    .craftRemainder(net.minecraft.world.item.Items.BUCKET)
                                    .stacksTo(1)
                                    .rarity(net.minecraft.world.item.Rarity.RARE)));

    /**
     * Called once per fluid when that fluid's supplier runs, so the fields it names are already
     * assigned; it passes holders, which resolve later. With levelDecreasePerBlock 2, flow from a
     * source at level 8 drops to 6, 4, 2 and then stops, so it spreads three blocks. tickRate 30
     * means it advances every 30 ticks.
     */
    private static net.neoforged.neoforge.fluids.BaseFlowingFluid.Properties pureLiquidManaProperties() {
        return new net.neoforged.neoforge.fluids.BaseFlowingFluid.Properties(
                PURE_LIQUID_MANA_TYPE, PURE_LIQUID_MANA, FLOWING_PURE_LIQUID_MANA)
                .bucket(PURE_LIQUID_MANA_BUCKET)
                .block(PURE_LIQUID_MANA_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2)
                .tickRate(30)
                .explosionResistance(100.0F);
    }

    static {
        // One attachment effect per element, registered under the id the element supplies; the
        // loop variable is captured per iteration, so each supplier builds the effect for its own
        // element.
        for (ElementType element : ElementType.values()) {
            ELEMENT_EFFECTS.put(element, EFFECTS.register(element.attachmentEffectId(),
                    () -> new ElementAttachmentEffect(element)));
        }
        // Arguments are hardness, blast resistance, constant light level and item rarity; e.g. the
        // lesser ore breaks at hardness 3.0, resists 3 and emits light 6, and each higher grade
        // raises all three.
        ore("lesser_mana_crystal_ore", 3.0F, 3, 6, Rarity.COMMON);
        ore("medium_mana_crystal_ore", 4.0F, 4, 7, Rarity.UNCOMMON);
        ore("advanced_mana_crystal_ore", 5.0F, 5, 9, Rarity.RARE);
        ore("supreme_mana_crystal_ore", 6.0F, 6, 11, Rarity.EPIC);
        // Only the special grade is a cluster instead of an ore; cluster passes one strength
        // value, so hardness 7.0 doubles as blast resistance, and it emits light 13.
        cluster("special_mana_crystal_cluster", 7.0F, 13, Rarity.EPIC);
        // Light is 10 only while the block's LIT state is true and 0 otherwise; the professional
        // furnace below does the same at 13, and both keep blast resistance 1200.
        device("mana_forge", () -> new ManaFurnaceBlock(BlockBehaviour.Properties.of()
                .strength(8.0F, 1200.0F)
                .sound(SoundType.DEEPSLATE)
                .lightLevel(state -> state.getValue(AbstractFurnaceBlock.LIT) ? 10 : 0),
                ManaCookingRecipe.FurnaceKind.MANA_FORGE), Rarity.RARE);
        device("professional_crystal_furnace", () -> new ManaFurnaceBlock(BlockBehaviour.Properties.of()
                .strength(10.0F, 1200.0F)
                .sound(SoundType.METAL)
                .lightLevel(state -> state.getValue(AbstractFurnaceBlock.LIT) ? 13 : 0),
                ManaCookingRecipe.FurnaceKind.PROFESSIONAL), Rarity.EPIC);
        // Registered by hand instead of through device() because its item is a
        // CrystalProcessorItem, not a plain BlockItem; it must still be recorded in MOD_BLOCKS for
        // CRYSTAL_PROCESSOR_BLOCK_ENTITY to find it.
        DeferredBlock<Block> crystalProcessor = BLOCKS.register("crystal_processor",
                () -> new CrystalProcessorBlock(BlockBehaviour.Properties.of()
                        .strength(5.0F, 10.0F)
                        .requiresCorrectToolForDrops()
                        .sound(SoundType.METAL)));
        MOD_BLOCKS.put("crystal_processor", crystalProcessor);
        MOD_ITEMS.put("crystal_processor", ITEMS.register("crystal_processor",
                () -> new CrystalProcessorItem(crystalProcessor.get(), new Item.Properties().rarity(Rarity.RARE))));
        // simple() items go only into MOD_ITEMS, so they appear in the main tab in exactly this
        // order.
        simple("raw_lesser_mana_crystal", Rarity.COMMON);
        simple("raw_medium_mana_crystal", Rarity.UNCOMMON);
        simple("raw_advanced_mana_crystal", Rarity.RARE);
        simple("raw_supreme_mana_crystal", Rarity.EPIC);
        simple("lesser_mana_crystal", Rarity.COMMON);
        simple("medium_mana_crystal", Rarity.UNCOMMON);
        simple("advanced_mana_crystal", Rarity.RARE);
        simple("supreme_mana_crystal", Rarity.EPIC);
        // Registered by hand so it can be fire resistant; the main tab uses it as its icon, so
        // this key must exist.
        MOD_ITEMS.put("special_mana_crystal", ITEMS.register("special_mana_crystal",
                () -> new Item(new Item.Properties().rarity(Rarity.EPIC).fireResistant())));
        simple("lesser_mana_crystal_dust", Rarity.COMMON);
        simple("medium_mana_crystal_dust", Rarity.UNCOMMON);
        simple("advanced_mana_crystal_dust", Rarity.RARE);
        simple("supreme_mana_crystal_dust", Rarity.EPIC);
        simple("special_mana_crystal_dust", Rarity.EPIC);
        simple("lapis_dust", Rarity.COMMON);
        simple("amethyst_dust", Rarity.UNCOMMON);
        // Stacks to 16; brewingRecipes also produces this item from a thick potion and lesser mana
        // crystal dust.
        MOD_ITEMS.put("mana_harmonizer", ITEMS.register("mana_harmonizer",
                () -> new ManaHarmonizerItem(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON))));
        simple("stone_pestle", Rarity.COMMON);
        simple("iron_pestle", Rarity.COMMON);
        simple("gold_pestle", Rarity.UNCOMMON);
        simple("diamond_pestle", Rarity.RARE);
        // Grinders differ in durability and two integer arguments to GrinderItem, which rise from
        // 0, 0 for wooden to 4, 5 for netherite; golden pairs a low durability of 40 with the
        // arguments 1, 2.
        MOD_ITEMS.put("wooden_grinder", ITEMS.register("wooden_grinder",
                () -> new GrinderItem(new Item.Properties().durability(20), 0, 0)));
        MOD_ITEMS.put("stone_grinder", ITEMS.register("stone_grinder",
                () -> new GrinderItem(new Item.Properties().durability(120), 1, 1)));
        MOD_ITEMS.put("golden_grinder", ITEMS.register("golden_grinder",
                () -> new GrinderItem(new Item.Properties().durability(40).rarity(Rarity.UNCOMMON), 1, 2)));
        MOD_ITEMS.put("iron_grinder", ITEMS.register("iron_grinder",
                () -> new GrinderItem(new Item.Properties().durability(400), 2, 3)));
        MOD_ITEMS.put("diamond_grinder", ITEMS.register("diamond_grinder",
                () -> new GrinderItem(new Item.Properties().durability(1200).rarity(Rarity.RARE), 3, 4)));
        MOD_ITEMS.put("netherite_grinder", ITEMS.register("netherite_grinder",
                () -> new GrinderItem(new Item.Properties().durability(2400).fireResistant().rarity(Rarity.EPIC), 4, 5)));
        // These tools and the arcane codex all stack to 1 and go into MOD_ITEMS only, so they show
        // in the main tab unless an id list claims them.
        MOD_ITEMS.put("appraisal_orb", ITEMS.register("appraisal_orb",
                () -> new AppraisalOrbItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE))));
        MOD_ITEMS.put("mana_detector", ITEMS.register("mana_detector",
                () -> new ManaDetectorItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE))));
        MOD_ITEMS.put("appraisal_glasses", ITEMS.register("appraisal_glasses",
                () -> new AppraisalGlassesItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE))));
        MOD_ITEMS.put("professional_appraisal_glasses", ITEMS.register("professional_appraisal_glasses",
                () -> new ProfessionalAppraisalGlassesItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC))));
        MOD_ITEMS.put("arcane_codex", ITEMS.register("arcane_codex",
                () -> new ArcaneCodexItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC))));
        MOD_ITEMS.put("skill_repentance_stone", ITEMS.register("skill_repentance_stone",
                () -> new SkillRepentanceStoneItem(new Item.Properties().stacksTo(16).rarity(Rarity.EPIC))));
        simple("rough_magic_component", Rarity.RARE);
        simple("refined_magic_component", Rarity.EPIC);
        simple("cracked_ancient_casket", Rarity.EPIC);
        // magicItem records the item and lists it for the magic tab, where accessoryRank places
        // these two at 80.
        magicItem("ancient_casket", ITEMS.register("ancient_casket",
                () -> new MagicTrinketItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC),
                        MagicTrinketItem.Kind.ANCIENT_CASKET)));
        magicItem("greater_magic_etching", ITEMS.register("greater_magic_etching",
                () -> new MagicTrinketItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC),
                        MagicTrinketItem.Kind.GREATER_MAGIC_ETCHING)));
        // After the name come durability, rarity, then spell damage, spell power, spell haste,
        // mana cost reduction and mana regeneration; durability steps by 100 per tier, e.g.
        // supreme has 400 durability, 24.0 damage and 64.0 power.
        magicStaff("lesser_general_staff", 100, Rarity.COMMON, 2.0, 8.0, 0.05, 0.04, 0.05);
        magicStaff("medium_general_staff", 200, Rarity.UNCOMMON, 6.0, 16.0, 0.1, 0.08, 0.1);
        magicStaff("advanced_general_staff", 300, Rarity.RARE, 12.0, 32.0, 0.15, 0.12, 0.15);
        magicStaff("supreme_general_staff", 400, Rarity.EPIC, 24.0, 64.0, 0.2, 0.16, 0.2);
        magicStaff("special_general_staff", 500, Rarity.EPIC, 48.0, 128.0, 0.25, 0.2, 0.25);
        // Amulet and ring share MagicAccessoryItem and differ by kind; accessoryRank places the
        // ring at 30 and the amulet at 40.
        magicItem("magic_amulet", ITEMS.register("magic_amulet",
                () -> new MagicAccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON),
                        MagicAccessoryItem.Kind.AMULET)));
        magicItem("wisdom_ring", ITEMS.register("wisdom_ring",
                () -> new MagicAccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON),
                        MagicAccessoryItem.Kind.RING)));
        // The numeric arguments after the properties pass straight into ManaPotionItem; only
        // pure_liquid_mana below sets the final flag to true and stacks to 1.
        MOD_ITEMS.put("lesser_mana_potion", ITEMS.register("lesser_mana_potion",
                () -> new ManaPotionItem(new Item.Properties().stacksTo(16), 0.025, 64, 20, false)));
        MOD_ITEMS.put("medium_mana_potion", ITEMS.register("medium_mana_potion",
                () -> new ManaPotionItem(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON), 0.0678, 128, 20,
                        false)));
        MOD_ITEMS.put("advanced_mana_potion", ITEMS.register("advanced_mana_potion",
                () -> new ManaPotionItem(new Item.Properties().stacksTo(16).rarity(Rarity.RARE), 0.174, 256, 20, false)));
        MOD_ITEMS.put("special_mana_potion", ITEMS.register("special_mana_potion",
                () -> new ManaPotionItem(new Item.Properties().stacksTo(16).rarity(Rarity.EPIC), 0.411, 512, 40, false)));
        MOD_ITEMS.put("pure_liquid_mana", ITEMS.register("pure_liquid_mana",
                () -> new ManaPotionItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC), 3.0, 0, 40, true)));
        // The bucket is a field-level registration, so it is added to MOD_ITEMS here by hand to
        // appear in the main tab.
        MOD_ITEMS.put("pure_liquid_mana_bucket", PURE_LIQUID_MANA_BUCKET);
        // arcane_codex was put into MOD_ITEMS above; adding its id here moves it from the main tab
        // to the magic tab without registering it twice.
        MAGIC_ITEM_IDS.add("arcane_codex");
        magicItem("blank_spell_scroll", ITEMS.register("blank_spell_scroll",
                () -> new BlankSpellScrollItem(new Item.Properties().stacksTo(16).rarity(Rarity.COMMON))));
        magicItem("element_resonance_stone", ITEMS.register("element_resonance_stone",
                () -> new ElementResonanceStoneItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC))));
        // For each element, five fragments are registered in FRAGMENT_GRADES order, followed by
        // that element's talent scroll, so the magic tab lists them element by element.
        for (ElementType element : ElementType.values()) {
            for (String grade : FRAGMENT_GRADES) {
                magicFragment(element.fragmentId(grade), grade, element.translationKey());
            }
            magicItem(element.scrollId(), ITEMS.register(element.scrollId(),
                    () -> new ElementTalentScrollItem(new Item.Properties().stacksTo(16).rarity(Rarity.RARE), element)));
        }
        // Fragment rarity comes from the grade and the subject from the school's translation key,
        // so all five grades of one school share that key.
        for (String school : SCHOOL_IDS) {
            for (String grade : FRAGMENT_GRADES) {
                magicFragment(grade + "_" + school + "_school_fragment", grade,
                        "gui.dimensional_mana.school.single." + school);
            }
        }
        // Five arcane fragments, e.g. lesser_arcane_fragment, all share one subject translation
        // key.
        for (String grade : FRAGMENT_GRADES) {
            magicFragment(grade + "_arcane_fragment", grade, "gui.dimensional_mana.medium.arcane");
        }
        simple("magic_cloth", Rarity.UNCOMMON);
        simple("magic_silk", Rarity.RARE);
        simple("universal_magic_component", Rarity.RARE);
        // Each element gets a crystal, which goes into MOD_ITEMS only and so shows in the main
        // tab, and a ring, which goes to the magic tab.
        for (ElementType element : ElementType.values()) {
            registerElementAccessories(element);
        }
        // null registers the arcane crystal and ring
        registerElementAccessories(null);
        // Plain EPIC items; GlowingItem variants are used for the superconducting pieces and
        // special magic steel.
        MOD_ITEMS.put("ancient_magic_fragment", ITEMS.register("ancient_magic_fragment",
                () -> new Item(new Item.Properties().rarity(Rarity.EPIC))));
        MOD_ITEMS.put("superconducting_crystal_dust", ITEMS.register("superconducting_crystal_dust",
                () -> new GlowingItem(new Item.Properties().rarity(Rarity.EPIC).fireResistant())));
        MOD_ITEMS.put("superconducting_crystal", ITEMS.register("superconducting_crystal",
                () -> new GlowingItem(new Item.Properties().rarity(Rarity.EPIC).fireResistant())));
        MOD_ITEMS.put("ancient_magic_steel_billet", ITEMS.register("ancient_magic_steel_billet",
                () -> new Item(new Item.Properties().rarity(Rarity.EPIC))));
        MOD_ITEMS.put("special_magic_steel", ITEMS.register("special_magic_steel",
                () -> new GlowingItem(new Item.Properties().rarity(Rarity.EPIC))));
        // The data component forces the enchantment glint on; no rarity is set, so the item keeps
        // the default.
        magicItem("resonance_core", ITEMS.register("resonance_core",
                () -> new ResonanceCoreItem(new Item.Properties().stacksTo(1)
                        .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true))));
        // One cloak per MagicCloakItem.Kind, named by the kind; accessoryRank places the three
        // cloak ids it lists at 60.
        for (MagicCloakItem.Kind kind : MagicCloakItem.Kind.values()) {
            magicItem(kind.itemId(), ITEMS.register(kind.itemId(),
                    () -> new MagicCloakItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC), kind)));
        }
        magicItem("mana_enhance_amulet", ITEMS.register("mana_enhance_amulet",
                () -> new ManaEnhanceAmuletItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC))));
        magicItem("element_enhance_ring", ITEMS.register("element_enhance_ring",
                () -> new ElementEnhanceRingItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC))));
        // Properties for each relic come from its tier through relicProperties, and accessoryRank
        // gives every relic rank 35.
        for (Relics.Relic relic : Relics.ALL) {
            magicItem(relic.id(), ITEMS.register(relic.id(),
                    () -> new RelicAccessoryItem(relicProperties(relic), relic)));
        }
        magicItem("rain_boots", ITEMS.register("rain_boots",
                () -> new RainBootsItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON))));
        // The three battle-qi gear items use MOD_ITEMS.put directly rather than magicItem, and are
        // added to QI_ITEM_IDS below.
        MOD_ITEMS.put("battle_qi_gloves", ITEMS.register("battle_qi_gloves",
                () -> new BattleQiGloveItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON))));
        MOD_ITEMS.put("swordsman_charm", ITEMS.register("swordsman_charm",
                () -> new SwordsmanCharmItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE))));
        MOD_ITEMS.put("combat_codex", ITEMS.register("combat_codex",
                () -> new CombatCodexItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE))));
        // One skill book per ability, keyed by the ability's manual id; the same ids are appended
        // to QI_ITEM_IDS further down.
        for (QiProgression.Ability ability : QiProgression.Ability.values()) {
            MOD_ITEMS.put(ability.manualId(), ITEMS.register(ability.manualId(),
                    () -> new QiSkillBookItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE), ability)));
        }
        // Resulting qi tab order: gloves, charm, codex, then one manual per ability in enum order.
        QI_ITEM_IDS.add("battle_qi_gloves");
        QI_ITEM_IDS.add("swordsman_charm");
        QI_ITEM_IDS.add("combat_codex");
        for (QiProgression.Ability ability : QiProgression.Ability.values()) {
            QI_ITEM_IDS.add(ability.manualId());
        }
        simple("purification_core", Rarity.RARE);
        simple("radiant_core", Rarity.EPIC);
        simple("omniscient_page", Rarity.EPIC);
        // Only the MASTER kind is EPIC; every other casting glove is RARE, and all of them rank 70
        // in the magic tab if their ids end with _casting_gloves.
        for (CastingGloveItem.Kind kind : CastingGloveItem.Kind.values()) {
            magicItem(kind.itemId(), ITEMS.register(kind.itemId(),
                    () -> new CastingGloveItem(new Item.Properties().stacksTo(1)
                            .rarity(kind == CastingGloveItem.Kind.MASTER ? Rarity.EPIC : Rarity.RARE), kind)));
        }
        // noOcclusion and dynamicShape let the block's shape vary by state without hiding
        // neighbouring faces; the holder is kept in a local so the item supplier can reach it.
        DeferredBlock<Block> stele = BLOCKS.register("ancient_magic_stele",
                () -> new AncientMagicSteleBlock(BlockBehaviour.Properties.of()
                        .strength(5.0F, 8.0F)
                        .requiresCorrectToolForDrops()
                        .sound(SoundType.DEEPSLATE)
                        .noOcclusion()
                        .dynamicShape()));
        MOD_BLOCKS.put("ancient_magic_stele", stele);
        magicItem("ancient_magic_stele", ITEMS.register("ancient_magic_stele",
                () -> new BlockItem(stele.get(), new Item.Properties().rarity(Rarity.EPIC))));
        // DeferredSpawnEggItem takes the entity holder instead of the type, so the egg can be
        // built before the type is resolved; the two ints are the egg's base and spot colors.
        magicItem("wandering_witch_spawn_egg", ITEMS.register("wandering_witch_spawn_egg",
                () -> new DeferredSpawnEggItem(WANDERING_WITCH, 2365231, 5718118,
                        new Item.Properties().rarity(Rarity.RARE))));
        magicItem("adventurer_spawn_egg", ITEMS.register("adventurer_spawn_egg",
                () -> new DeferredSpawnEggItem(ADVENTURER, 4019052, 12950101,
                        new Item.Properties().rarity(Rarity.RARE))));
        // These run last, so slime eggs follow the other magic items and goblin eggs start
        // NATURAL_ITEM_IDS; both rely on ENTITY_TYPES and the EnumMaps above being initialized.
        registerElementalSlimes();
        registerGoblins();
    }

    /**
     * Declared after the static block, but the supplier reads MOD_BLOCKS only when registration
     * runs, by which time the mana_forge entry exists; build(null) passes no data fixer type.
     */
    public static final DeferredHolder<net.minecraft.world.level.block.entity.BlockEntityType<?>,
            net.minecraft.world.level.block.entity.BlockEntityType<ManaFurnaceBlockEntity>> MANA_FORGE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("mana_forge", () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(
                    (pos, state) -> new ManaFurnaceBlockEntity(ManaCookingRecipe.FurnaceKind.MANA_FORGE, pos, state),
                    MOD_BLOCKS.get("mana_forge").get()).build(null));

    public static final DeferredHolder<net.minecraft.world.level.block.entity.BlockEntityType<?>,
            net.minecraft.world.level.block.entity.BlockEntityType<ManaFurnaceBlockEntity>> PROFESSIONAL_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("professional_crystal_furnace", () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(
                    (pos, state) -> new ManaFurnaceBlockEntity(ManaCookingRecipe.FurnaceKind.PROFESSIONAL, pos, state),
                    MOD_BLOCKS.get("professional_crystal_furnace").get()).build(null));

    /**
     * The crystal processor block was recorded in MOD_BLOCKS by hand above, which this lookup
     * depends on.
     */
    public static final DeferredHolder<net.minecraft.world.level.block.entity.BlockEntityType<?>,
            net.minecraft.world.level.block.entity.BlockEntityType<CrystalProcessorBlockEntity>> CRYSTAL_PROCESSOR_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("crystal_processor", () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(
                    CrystalProcessorBlockEntity::new, MOD_BLOCKS.get("crystal_processor").get()).build(null));

    /**
     * Shows each MOD_ITEMS entry not claimed by the magic, natural or battle-qi lists, in
     * insertion order; the icon lookup fails if special_mana_crystal is missing.
     */
    public static final DeferredHolder<net.minecraft.world.item.CreativeModeTab, net.minecraft.world.item.CreativeModeTab> MOD_CREATIVE_TAB =
            CREATIVE_TABS.register("main", () -> net.minecraft.world.item.CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.dimensional_mana.main"))
                    .icon(() -> new ItemStack(MOD_ITEMS.get("special_mana_crystal").get()))
                    .displayItems((parameters, output) -> MOD_ITEMS.forEach((id, item) -> {
                        // Three linear list scans per item each time the tab is built; an id in
                        // any list is kept out, e.g. arcane_codex, which sits in MOD_ITEMS but
                        // also in MAGIC_ITEM_IDS.
                        if (!MAGIC_ITEM_IDS.contains(id) && !NATURAL_ITEM_IDS.contains(id)
                                && !QI_ITEM_IDS.contains(id)) {
                            output.accept(item.get());
                        }
                    }))
                    .build());

    /**
     * Order comes from orderedMagicItemIds; the icon needs element_resonance_stone to be
     * registered.
     */
    public static final DeferredHolder<net.minecraft.world.item.CreativeModeTab, net.minecraft.world.item.CreativeModeTab> MAGIC_CREATIVE_TAB =
            CREATIVE_TABS.register("magic", () -> net.minecraft.world.item.CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.dimensional_mana.magic"))
                    .icon(() -> new ItemStack(MOD_ITEMS.get("element_resonance_stone").get()))
                    .displayItems((parameters, output) -> orderedMagicItemIds().forEach(id -> {
                        // A null lookup means an id was listed without a MOD_ITEMS entry; the tab
                        // skips it instead of failing.
                        var item = MOD_ITEMS.get(id);
                        if (item != null) {
                            output.accept(item.get());
                        }
                    }))
                    .build());

    /**
     * Lists QI_ITEM_IDS in order, skipping ids with no MOD_ITEMS entry.
     */
    public static final DeferredHolder<net.minecraft.world.item.CreativeModeTab, net.minecraft.world.item.CreativeModeTab> BATTLE_QI_CREATIVE_TAB =
            CREATIVE_TABS.register("battle_qi", () -> net.minecraft.world.item.CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.dimensional_mana.battle_qi"))
                    .icon(() -> new ItemStack(MOD_ITEMS.get("combat_codex").get()))
                    .displayItems((parameters, output) -> {
                        for (String id : QI_ITEM_IDS) {
                            var item = MOD_ITEMS.get(id);
                            if (item != null) {
                                output.accept(item.get());
                            }
                        }
                    })
                    .build());

    /**
     * The icon is the warrior goblin's spawn egg, which registerGoblins adds to MOD_ITEMS.
     */
    public static final DeferredHolder<net.minecraft.world.item.CreativeModeTab,
            net.minecraft.world.item.CreativeModeTab> NATURAL_CREATIVE_TAB = CREATIVE_TABS.register(
            "natural",
            () -> net.minecraft.world.item.CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.dimensional_mana.natural"))
                    .icon(() -> new ItemStack(MOD_ITEMS.get(
                            GoblinVariant.WARRIOR.spawnEggId()).get()))
                    .displayItems((parameters, output) -> {
                        for (String id : NATURAL_ITEM_IDS) {
                            var item = MOD_ITEMS.get(id);
                            if (item != null) {
                                output.accept(item.get());
                            }
                        }
                    })
                    .build());

    /**
     * Builds the magic tab order in four passes: ranked accessories, staffs, spawn eggs, then all
     * remaining ids in MAGIC_ITEM_IDS order. The list is rebuilt on every call and MAGIC_ITEM_IDS
     * is not changed.
     */
    private static List<String> orderedMagicItemIds() {
        List<String> ordered = new ArrayList<>(MAGIC_ITEM_IDS.size());
        List<String> accessories = new ArrayList<>();
        for (String id : MAGIC_ITEM_IDS) {
            if (accessoryRank(id) >= 0) {
                accessories.add(id);
            }
        }
        // List.sort is stable, so ids of equal rank, such as all _element_ring ids at 10, keep
        // their registration order.
        accessories.sort(Comparator.comparingInt(GeneratedMod::accessoryRank));
        ordered.addAll(accessories);
        // Staffs and then spawn eggs are appended in registration order, e.g. lesser through
        // special general staff.
        for (String id : MAGIC_ITEM_IDS) {
            if (id.endsWith("_general_staff")) {
                ordered.add(id);
            }
        }
        for (String id : MAGIC_ITEM_IDS) {
            if (id.endsWith("_spawn_egg")) {
                ordered.add(id);
            }
        }
        // The contains check skips ids placed by the earlier passes, so each id that reached them
        // appears once.
        for (String id : MAGIC_ITEM_IDS) {
            if (!ordered.contains(id)) {
                ordered.add(id);
            }
        }
        return ordered;
    }

    /**
     * Every relic stacks to 1 with the rarity its tier gives; tiers with glint set also force the
     * enchantment glint on.
     */
    private static Item.Properties relicProperties(Relics.Relic relic) {
        Item.Properties properties = new Item.Properties()
                .stacksTo(1)
                .rarity(relic.tier().rarity());
        return relic.tier().glint() ? properties.component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true) : properties;
    }

    /**
     * Gives the sort key for magic-tab accessories, or -1 for anything else. Checks run top to
     * bottom and the first match wins, so a relic id gets 35 even if it also fits a later rule.
     * Example: wisdom_ring gives 30, after _element_ring ids (10) and element_enhance_ring (20)
     * but before relics (35).
     */
    private static int accessoryRank(String id) {
        for (Relics.Relic relic : Relics.ALL) {
            if (relic.id().equals(id)) {
                return 35;
            }
        }
        if ("rain_boots".equals(id)) {
            return 36;
        }
        if (id.endsWith("_element_ring")) {
            return 10;
        }
        if ("element_enhance_ring".equals(id)) {
            return 20;
        }
        if ("wisdom_ring".equals(id)) {
            return 30;
        }
        if ("magic_amulet".equals(id)) {
            return 40;
        }
        if ("mana_enhance_amulet".equals(id)) {
            return 50;
        }
        if ("magic_focus_cloak".equals(id)
                || "damage_deflect_cloak".equals(id)
                || "magic_master_cloak".equals(id)) {
            return 60;
        }
        if (id.endsWith("_casting_gloves")) {
            return 70;
        }
        if ("ancient_casket".equals(id) || "greater_magic_etching".equals(id)) {
            return 80;
        }
        if ("resonance_core".equals(id)) {
            return 90;
        }
        return -1;
    }

    /**
     * EnumMap.get returns null for a null element; the static block registers a holder for every
     * ElementType, so any real element has an entry.
     */
    public static net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> elementEffect(ElementType element) {
        return ELEMENT_EFFECTS.get(element);
    }

    /**
     * Throws NullPointerException if the variant has no entry; the holder resolves only after
     * entity types are registered, so this must not run earlier.
     */
    public static net.minecraft.world.entity.EntityType<ElementalSlime> elementalSlimeType(ElementalSlimeVariant variant) {
        return ELEMENTAL_SLIMES.get(variant).get();
    }

    /**
     * Null-safe unlike elementalSlimeType: a variant without a holder yields null, which
     * createEntityAttributes then passes on to the event.
     */
    public static net.minecraft.world.entity.EntityType<Goblin> goblinType(GoblinVariant variant) {
        var holder = GOBLINS.get(variant);
        return holder == null ? null : holder.get();
    }

    /**
     * The switch expression must cover every variant, so adding an ElementalSlimeVariant fails to
     * compile until a matching SLIME_VOICE field and case exist.
     */
    public static net.minecraft.sounds.SoundEvent elementalSlimeSound(ElementalSlimeVariant variant) {
        return switch (variant) {
            case MANA -> SLIME_VOICE_MANA.get();
            case FIRE -> SLIME_VOICE_FIRE.get();
            case WATER -> SLIME_VOICE_WATER.get();
            case ICE -> SLIME_VOICE_ICE.get();
            case LIGHTNING -> SLIME_VOICE_LIGHTNING.get();
            case NATURE -> SLIME_VOICE_NATURE.get();
            case POISON -> SLIME_VOICE_POISON.get();
            case METAL -> SLIME_VOICE_METAL.get();
            case WIND -> SLIME_VOICE_WIND.get();
            case EARTH -> SLIME_VOICE_EARTH.get();
            case LIGHT -> SLIME_VOICE_LIGHT.get();
            case SOUND -> SLIME_VOICE_SOUND.get();
        };
    }

    /**
     * Called once by the mod loader with this mod's event bus and container; all registers must be
     * attached here, before the registry events fire.
     */
    public GeneratedMod(IEventBus modBus, ModContainer container) {
        // Runs before any register is attached to the bus, so entries this call adds to the shared
        // registers are included when they fire.
        NewSpellContent.init();
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        FLUIDS.register(modBus);
        FLUID_TYPES.register(modBus);
        EFFECTS.register(modBus);
        POTIONS.register(modBus);
        // Both sound helpers run right before SOUNDS is attached, so any sounds they add to it are
        // registered with the rest.
        SpellSounds.register();
        GoblinSounds.register();
        SOUNDS.register(modBus);
        MENUS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        RECIPE_TYPES.register(modBus);
        // The armor material register lives in RoughEquipment and is attached here like the
        // registers declared in this class.
        RoughEquipment.ARMOR_MATERIALS.register(modBus);
        RECIPE_SERIALIZERS.register(modBus);
        LOOT_CONDITIONS.register(modBus);
        CREATIVE_TABS.register(modBus);
        FEATURES.register(modBus);
        ENTITY_TYPES.register(modBus);
        STRUCTURE_TYPES.register(modBus);
        STRUCTURE_PIECES.register(modBus);
        SpellAttributes.ATTRIBUTES.register(modBus);
        // Entity attributes must be supplied on the mod bus during EntityAttributeCreationEvent;
        // createEntityAttributes covers the mod's living types.
        modBus.addListener(this::createEntityAttributes);
        // Both the first load and any reload of a config drop MobProfile's state, so values read
        // from it follow the current config.
        modBus.addListener((ModConfigEvent.Loading event) -> MobProfile.invalidate());
        modBus.addListener((ModConfigEvent.Reloading event) -> MobProfile.invalidate());
        modBus.addListener(SpellAttributes::attachToLivingEntities);
        // Each payload class registers its network handler through its own static register
        // listener on the mod bus.
        modBus.addListener(ManaSyncPayload::register);
        modBus.addListener(AppraisalSyncPayload::register);
        modBus.addListener(ProAppraisalPayload::register);
        modBus.addListener(ManaRadarPayload::register);
        modBus.addListener(ProgressSyncPayload::register);
        modBus.addListener(UpgradeSkillPayload::register);
        modBus.addListener(OpenCodexGuidePayload::register);
        modBus.addListener(SpellSyncPayload::register);
        modBus.addListener(SpellVisualPayload::register);
        modBus.addListener(ReactionVisualPayload::register);
        modBus.addListener(FrozenVisualPayload::register);
        modBus.addListener(ManaSensePayload::register);
        modBus.addListener(SpellActionPayload::register);
        modBus.addListener(ElementTalentSyncPayload::register);
        modBus.addListener(ElementTalentActionPayload::register);
        modBus.addListener(OpenSteleResearchPayload::register);
        modBus.addListener(SteleResearchActionPayload::register);
        modBus.addListener(ResonanceCoreSyncPayload::register);
        modBus.addListener(MagicToggleSyncPayload::register);
        modBus.addListener(ParryFeedbackPayload::register);
        modBus.addListener(ParryStancePayload::register);
        modBus.addListener(QiSyncPayload::register);
        modBus.addListener(QiActionPayload::register);
        modBus.addListener(OpenCombatCodexPayload::register);
        // Client-only hookup is reached only on a physical client, so dedicated servers never run
        // ClientModEvents.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientModEvents.register(modBus);
        }
        // One handler object per class is created here and shared by all the method references
        // below that bind to it.
        ManaEvents events = new ManaEvents();
        FragmentLootEvents fragmentLoot = new FragmentLootEvents();
        AccessoryLootEvents accessoryLoot = new AccessoryLootEvents();
        NeoForge.EVENT_BUS.addListener(ManaCommands::register);
        NeoForge.EVENT_BUS.addListener(ManaFurnaceRecipeBridge::onServerStarted);
        NeoForge.EVENT_BUS.addListener(ManaFurnaceRecipeBridge::onDatapackSync);
        NeoForge.EVENT_BUS.addListener(DragonRevival::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(DragonRevival::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(DragonRevival::onHeal);
        NeoForge.EVENT_BUS.addListener(DragonRevival::onEntityTick);
        NeoForge.EVENT_BUS.addListener(events::onJoin);
        NeoForge.EVENT_BUS.addListener(events::onLogin);
        NeoForge.EVENT_BUS.addListener(events::onLogout);
        NeoForge.EVENT_BUS.addListener(events::onDimensionChange);
        NeoForge.EVENT_BUS.addListener(SpellCasting::onServerStopped);
        NeoForge.EVENT_BUS.addListener(events::onClone);
        NeoForge.EVENT_BUS.addListener(events::onVanillaExperience);
        NeoForge.EVENT_BUS.addListener(events::onWake);
        // Listeners for the same event type at default priority run in the order they were added,
        // so these damage handlers run in this sequence if they share an event.
        NeoForge.EVENT_BUS.addListener(CriticalSystem::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(events::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(RelicEffects::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(RelicEffects::onDamagePre);
        NeoForge.EVENT_BUS.addListener(RelicEffects::onDamagePost);
        NeoForge.EVENT_BUS.addListener(RelicEffects::onHeal);
        NeoForge.EVENT_BUS.addListener(RelicEffects::onEffectApplicable);
        NeoForge.EVENT_BUS.addListener(RelicEffects::onEffectAdded);
        NeoForge.EVENT_BUS.addListener(RelicEffects::onLivingChangeTarget);
        NeoForge.EVENT_BUS.addListener(RelicEffects::onVillagerInteract);
        NeoForge.EVENT_BUS.addListener(RelicEffects::onItemEntityJoin);
        NeoForge.EVENT_BUS.addListener(RelicEffects::onLevelTick);
        NeoForge.EVENT_BUS.addListener(RelicLoot::addChestLoot);
        NeoForge.EVENT_BUS.addListener(RelicLoot::addEntityDrops);
        NeoForge.EVENT_BUS.addListener(events::onDamagePre);
        NeoForge.EVENT_BUS.addListener(events::onStruckByLightning);
        NeoForge.EVENT_BUS.addListener(events::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(events::onTick);
        NeoForge.EVENT_BUS.addListener(NewSpellSystem::tickLevel);
        NeoForge.EVENT_BUS.addListener(ElementalSlimeSpawning::tickLevel);
        NeoForge.EVENT_BUS.addListener(GoblinSpawning::tickLevel);
        NeoForge.EVENT_BUS.addListener(GoblinSpawning::onChunkLoad);
        NeoForge.EVENT_BUS.addListener(GoblinSpawning::onServerStopped);
        NeoForge.EVENT_BUS.addListener(GoblinSpawning::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(RoughGearEvents::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(RoughGearEvents::onShieldBlock);
        NeoForge.EVENT_BUS.addListener(RoughGearEvents::onAnvilUpdate);
        NeoForge.EVENT_BUS.addListener(ElementalSlimeSpawning::onEntityJoin);
        NeoForge.EVENT_BUS.addListener(ElementalSlimeSpawning::onExplosion);
        NeoForge.EVENT_BUS.addListener(ElementalSlimeSpawning::onSound);
        NeoForge.EVENT_BUS.addListener(AdventurerSpawning::onChunkLoad);
        NeoForge.EVENT_BUS.addListener(NewSpellSystem::heal);
        NeoForge.EVENT_BUS.addListener(NewSpellSystem::effectRemoved);
        NeoForge.EVENT_BUS.addListener(NewSpellSystem::effectExpired);
        NeoForge.EVENT_BUS.addListener(PoisonSpells::allowForcedPoison);
        NeoForge.EVENT_BUS.addListener(NewSpellSystem::afterDamage);
        NeoForge.EVENT_BUS.addListener(NewSpellSystem::attack);
        NeoForge.EVENT_BUS.addListener(NewSpellSystem::jump);
        NeoForge.EVENT_BUS.addListener(NewSpellSystem::use);
        NeoForge.EVENT_BUS.addListener(NewSpellSystem::useBlock);
        NeoForge.EVENT_BUS.addListener(NewSpellSystem::startItem);
        NeoForge.EVENT_BUS.addListener(NewSpellSystem::useEntity);
        NeoForge.EVENT_BUS.addListener(NewSpellSystem::useEntitySpecific);
        NeoForge.EVENT_BUS.addListener(NewSpellSystem::breakBlock);
        NeoForge.EVENT_BUS.addListener(BattleQiParry::onRightClickItem);
        NeoForge.EVENT_BUS.addListener(BattleQiParry::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(BattleQiParry::onEntityInteract);
        NeoForge.EVENT_BUS.addListener(BattleQiParry::onEntityInteractSpecific);
        NeoForge.EVENT_BUS.addListener(WoodSpells::onExplode);
        // Chest loot, witch drops, accessory loot and villager trades are all added through game
        // bus events rather than data files.
        NeoForge.EVENT_BUS.addListener(this::addTalentScrollChestLoot);
        NeoForge.EVENT_BUS.addListener(fragmentLoot::addChestLoot);
        NeoForge.EVENT_BUS.addListener(fragmentLoot::addWitchDrops);
        NeoForge.EVENT_BUS.addListener(AncientFragmentLoot::addChestLoot);
        NeoForge.EVENT_BUS.addListener(AncientFragmentLoot::addEntityDrops);
        NeoForge.EVENT_BUS.addListener(accessoryLoot::onLootTableLoad);
        NeoForge.EVENT_BUS.addListener(accessoryLoot::onVillagerTrades);
        NeoForge.EVENT_BUS.addListener(events::onDamagePost);
        NeoForge.EVENT_BUS.addListener(events::onDeath);
        NeoForge.EVENT_BUS.addListener(events::onHeal);
        NeoForge.EVENT_BUS.addListener(events::onEffectAdded);
        NeoForge.EVENT_BUS.addListener(events::onMobEntityJoin);
        NeoForge.EVENT_BUS.addListener(events::onExplosion);
        NeoForge.EVENT_BUS.addListener(events::onLevelTick);
        NeoForge.EVENT_BUS.addListener(ElementPlating::onTooltip);
        NeoForge.EVENT_BUS.addListener(ElementPlating::onGrindstonePlace);
        NeoForge.EVENT_BUS.addListener(ElementPlating::onGrindstoneTake);
        NeoForge.EVENT_BUS.addListener(this::brewingRecipes);
        // Four separate COMMON config files, each named after the mod id, e.g.
        // dimensional_mana-mobs.toml for MobCombatConfig.
        container.registerConfig(ModConfig.Type.COMMON, ManaConfig.SPEC, MOD_ID + "-common.toml");
        container.registerConfig(ModConfig.Type.COMMON, MobCombatConfig.SPEC, MOD_ID + "-mobs.toml");
        container.registerConfig(ModConfig.Type.COMMON, AppraisalConfig.SPEC, MOD_ID + "-appraisal.toml");
        container.registerConfig(ModConfig.Type.COMMON, CriticalConfig.SPEC, MOD_ID + "-critical.toml");
        // The client config is registered only on a physical client, matching the client-only
        // setup above.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            container.registerConfig(ModConfig.Type.CLIENT, ClientManaConfig.SPEC, MOD_ID + "-client.toml");
        }
    }

    /**
     * Every living entity type must get attributes here, or it cannot be created; the loops cover
     * every slime and goblin variant, and summon types from NewSpellContent are included too.
     */
    private void createEntityAttributes(EntityAttributeCreationEvent event) {
        event.put(WANDERING_WITCH.get(),
                WanderingWitch.createAttributes().build());
        event.put(ADVENTURER.get(),
                Adventurer.createAttributes().build());
        // All slime variants share one attribute set; the variant only changes the entity built
        // from the type.
        for (ElementalSlimeVariant variant : ElementalSlimeVariant.values()) {
            event.put(elementalSlimeType(variant),
                    ElementalSlime.createAttributes().build());
        }
        // Each summon gets its own five SpellSummon.attributes arguments, e.g. the flying sword
        // uses 20.0, 10.0, 0.05, 20.0, 8.0.
        event.put(NewSpellContent.VINE_SERVANT.get(),
                SpellSummon.attributes(10.0, 3.0, 0.18, 0.0, 0.0).build());
        event.put(NewSpellContent.FLYING_SWORD.get(),
                SpellSummon.attributes(20.0, 10.0, 0.05, 20.0, 8.0).build());
        event.put(NewSpellContent.POISON_TENTACLE.get(),
                SpellSummon.attributes(8.0, 4.0, 0.0, 0.0, 0.0).build());
        for (GoblinVariant variant : GoblinVariant.values()) {
            event.put(goblinType(variant),
                    Goblin.createAttributes().build());
        }
        event.put(NewSpellContent.FROST_GOLEM.get(),
                SpellSummon.attributes(35.0, 0.0, 0.2, 0.0, 0.0).build());
    }

    /**
     * For each variant it registers an entity type, a powder item and a spawn egg; the variant is
     * captured in the entity factory, so each type always builds slimes of its own variant.
     */
    private static void registerElementalSlimes() {
        for (ElementalSlimeVariant variant : ElementalSlimeVariant.values()) {
            DeferredHolder<net.minecraft.world.entity.EntityType<?>,
                    net.minecraft.world.entity.EntityType<ElementalSlime>> type =
                    ENTITY_TYPES.register(variant.entityId(), () -> net.minecraft.world.entity.EntityType.Builder
                            .<ElementalSlime>of((entityType, level) -> new ElementalSlime(entityType, level, variant),
                                    net.minecraft.world.entity.MobCategory.CREATURE)
                            .sized(0.52F, 0.52F)
                            .clientTrackingRange(10)
                            .updateInterval(3)
                            .build(MOD_ID + ":" + variant.entityId()));
            ELEMENTAL_SLIMES.put(variant, type);
            // Powders are put only into MOD_ITEMS, so they show in the main tab.
            MOD_ITEMS.put(variant.powderId(), ITEMS.registerSimpleItem(variant.powderId(),
                    new net.minecraft.world.item.Item.Properties().rarity(net.minecraft.world.item.Rarity.UNCOMMON)));
            // The primary egg color is the variant color cut to 24 bits, and the secondary is that
            // color XORed with 0x6A4C7A; e.g. a color of 0x123456 gives 0x123456 and 0x78782C.
            magicItem(variant.spawnEggId(), ITEMS.register(variant.spawnEggId(),
                    () -> new net.neoforged.neoforge.common.DeferredSpawnEggItem(type,
                            variant.color() & 0xFFFFFF, (variant.color() ^ 0x6A4C7A) & 0xFFFFFF,
                            new net.minecraft.world.item.Item.Properties()
                                    .rarity(net.minecraft.world.item.Rarity.RARE))));
        }
    }

    /**
     * Goblin eggs go to the natural tab, and their entity types take width and height from the
     * variant; RoughEquipment then registers its gear and its ORDER follows the eggs in that tab.
     */
    private static void registerGoblins() {
        for (GoblinVariant variant : GoblinVariant.values()) {
            String entityId = variant.entityId();
            DeferredHolder<net.minecraft.world.entity.EntityType<?>,
                    net.minecraft.world.entity.EntityType<Goblin>> type =
                    ENTITY_TYPES.register(entityId, () -> net.minecraft.world.entity.EntityType.Builder
                            .<Goblin>of((entityType, level) -> new Goblin(entityType, level, variant),
                                    net.minecraft.world.entity.MobCategory.MONSTER)
                            .sized(variant.width(), variant.height())
                            .clientTrackingRange(10)
                            .build(MOD_ID + ":" + entityId));
            GOBLINS.put(variant, type);
            DeferredItem<net.minecraft.world.item.Item> egg = ITEMS.register(variant.spawnEggId(),
                    () -> new net.neoforged.neoforge.common.DeferredSpawnEggItem(type,
                            spawnEggPrimary(variant), spawnEggSecondary(variant),
                            new net.minecraft.world.item.Item.Properties()
                                    .rarity(net.minecraft.world.item.Rarity.UNCOMMON)));
            MOD_ITEMS.put(variant.spawnEggId(), egg);
            NATURAL_ITEM_IDS.add(variant.spawnEggId());
        }
        RoughEquipment.register();
        NATURAL_ITEM_IDS.addAll(RoughEquipment.ORDER);
    }

    /**
     * Exhaustive over GoblinVariant, so a new variant does not compile until it has a primary
     * color here and a secondary color below.
     */
    private static int spawnEggPrimary(GoblinVariant variant) {
        return switch (variant) {
            case YOUNG -> 0x8FA659;
            case WARRIOR -> 0x6E8C3A;
            case ARCHER -> 0x7A9A46;
            case SHAMAN -> 0x5C8C6E;
            case CHIEF -> 0x3F5A24;
        };
    }

    private static int spawnEggSecondary(GoblinVariant variant) {
        return switch (variant) {
            case YOUNG -> 0x3B4A12;
            case WARRIOR -> 0x4B3A22;
            case ARCHER -> 0x2F4F2F;
            case SHAMAN -> 0x6A3FA0;
            case CHIEF -> 0x8B1A1A;
        };
    }

    /**
     * Registers a plain item with only a rarity and records it in MOD_ITEMS, so it lands in the
     * main tab.
     */
    private static void simple(String name, net.minecraft.world.item.Rarity rarity) {
        MOD_ITEMS.put(name, ITEMS.registerSimpleItem(name, new net.minecraft.world.item.Item.Properties().rarity(rarity)));
    }

    /**
     * Fragment rarity comes from the grade, e.g. advanced gives RARE, and the grade and subject
     * key are passed on to MagicFragmentItem.
     */
    private static void magicFragment(String name, String grade, String subjectTranslation) {
        magicItem(name, ITEMS.register(name, () -> new MagicFragmentItem(
                new net.minecraft.world.item.Item.Properties().rarity(rarityForGrade(grade)), grade, subjectTranslation)));
    }

    /**
     * Records an already registered item in MOD_ITEMS and lists it for the magic tab; calling it
     * twice with one name would list the id twice.
     */
    private static void magicItem(String name, DeferredItem<? extends net.minecraft.world.item.Item> item) {
        MOD_ITEMS.put(name, item);
        MAGIC_ITEM_IDS.add(name);
    }

    /**
     * A null element stands for arcane: ids are built from "arcane" and null is passed on to the
     * crystal and ring items. Crystals stack to 16 and show in the main tab; rings stack to 1 and
     * go to the magic tab.
     */
    private static void registerElementAccessories(ElementType element) {
        String elementId = element == null ? "arcane" : element.id();
        String crystalId = MagicEquipment.crystalId(elementId);
        MOD_ITEMS.put(crystalId, ITEMS.register(crystalId, () -> new ElementCrystalItem(
                new net.minecraft.world.item.Item.Properties().stacksTo(16).rarity(net.minecraft.world.item.Rarity.RARE),
                element)));
        String ringId = MagicEquipment.ringId(elementId);
        magicItem(ringId, ITEMS.register(ringId, () -> new ElementRingItem(
                new net.minecraft.world.item.Item.Properties().stacksTo(1).rarity(net.minecraft.world.item.Rarity.RARE),
                element)));
    }

    /**
     * Every staff gets the same melee attribute modifiers from MagicStaffItem.meleeAttributes();
     * only durability, rarity and the StaffStats values differ.
     */
    private static void magicStaff(String name, int durability, net.minecraft.world.item.Rarity rarity,
                                    double spellDamage, double spellPower, double spellHaste,
                                    double manaCostReduction, double manaRegeneration) {
        magicItem(name, ITEMS.register(name, () -> new MagicStaffItem(
                new net.minecraft.world.item.Item.Properties()
                        .durability(durability)
                        .rarity(rarity)
                        .attributes(MagicStaffItem.meleeAttributes()),
                new MagicStaffItem.StaffStats(
                        spellDamage, spellPower, spellHaste, manaCostReduction, manaRegeneration))));
    }

    /**
     * Unknown grades fall through to COMMON along with lesser, so a misspelled grade yields COMMON
     * rather than an error.
     */
    private static net.minecraft.world.item.Rarity rarityForGrade(String grade) {
        return switch (grade) {
            case "medium" -> net.minecraft.world.item.Rarity.UNCOMMON;
            case "advanced" -> net.minecraft.world.item.Rarity.RARE;
            case "supreme", "special" -> net.minecraft.world.item.Rarity.EPIC;
            default -> net.minecraft.world.item.Rarity.COMMON;
        };
    }

    /**
     * Light is a constant for every state; requiresCorrectToolForDrops means the block drops only
     * when mined with a suitable tool.
     */
    private static void ore(String name, float hardness, int resistance, int light, net.minecraft.world.item.Rarity rarity) {
        block(name, net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                .strength(hardness, resistance)
                .requiresCorrectToolForDrops()
                .sound(net.minecraft.world.level.block.SoundType.STONE)
                .lightLevel(s -> light), rarity);
    }

    /**
     * For blocks with their own class: the factory builds the block, and the item is a plain
     * BlockItem resolved from the holder when items are built.
     */
    private static void device(String name, Supplier<net.minecraft.world.level.block.Block> factory,
                               net.minecraft.world.item.Rarity rarity) {
        DeferredBlock<net.minecraft.world.level.block.Block> holder = BLOCKS.register(name, factory);
        MOD_BLOCKS.put(name, holder);
        MOD_ITEMS.put(name, ITEMS.register(name, () -> new net.minecraft.world.item.BlockItem(holder.get(),
                new net.minecraft.world.item.Item.Properties().rarity(rarity))));
    }

    /**
     * AmethystClusterBlock takes two shape sizes before its properties; one strength value sets
     * both hardness and blast resistance.
     */
    private static void cluster(String name, float hardness, int light, net.minecraft.world.item.Rarity rarity) {
        DeferredBlock<net.minecraft.world.level.block.Block> holder = BLOCKS.register(name, () -> new net.minecraft.world.level.block.AmethystClusterBlock(
                7.0F, 3.0F, net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                .strength(hardness)
                .requiresCorrectToolForDrops()
                .lightLevel(state -> light)
                .sound(net.minecraft.world.level.block.SoundType.AMETHYST_CLUSTER)
                .noOcclusion()));
        MOD_BLOCKS.put(name, holder);
        MOD_ITEMS.put(name, ITEMS.register(name, () -> new net.minecraft.world.item.BlockItem(holder.get(),
                new net.minecraft.world.item.Item.Properties().rarity(rarity))));
    }

    /**
     * registerSimpleBlock builds a plain Block from the properties, paired with a BlockItem of the
     * given rarity.
     */
    private static void block(String name, net.minecraft.world.level.block.state.BlockBehaviour.Properties properties, net.minecraft.world.item.Rarity rarity) {
        DeferredBlock<net.minecraft.world.level.block.Block> block = BLOCKS.registerSimpleBlock(name, properties);
        MOD_BLOCKS.put(name, block);
        MOD_ITEMS.put(name, ITEMS.register(name, () -> new net.minecraft.world.item.BlockItem(block.get(),
                new net.minecraft.world.item.Item.Properties().rarity(rarity))));
    }

    /**
     * Adds one talent scroll pool to vanilla chest tables only; tables from other namespaces or
     * outside chests/ are left unchanged.
     */
    private void addTalentScrollChestLoot(net.neoforged.neoforge.event.LootTableLoadEvent event) {
        if (!event.getName().getNamespace().equals("minecraft")
                || !event.getName().getPath().startsWith("chests/")) {
            return;
        }
        // The pool rolls once but only when a 0.00005 chance passes, about once per 20,000 chest
        // fills.
        net.minecraft.world.level.storage.loot.LootPool.Builder pool =
                net.minecraft.world.level.storage.loot.LootPool.lootPool()
                        .name(MOD_ID + "_talent_scroll")
                        .setRolls(net.minecraft.world.level.storage.loot.providers.number.ConstantValue.exactly(1))
                        .when(net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition.randomChance(0.00005F));
        // Every scroll entry keeps the default weight of 1, so with N elements each scroll has a
        // 0.00005 / N chance per chest.
        for (ElementType element : ElementType.values()) {
            pool.add(net.minecraft.world.level.storage.loot.entries.LootItem.lootTableItem(
                    MOD_ITEMS.get(element.scrollId()).get()));
        }
        event.getTable().addPool(pool.build());
    }

    /**
     * Runs when brewing recipes are registered; the builder stores both recipes.
     */
    private void brewingRecipes(net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent event) {
        net.minecraft.world.item.ItemStack thickPotion = net.minecraft.world.item.alchemy.PotionContents.createItemStack(
                net.minecraft.world.item.Items.POTION, net.minecraft.world.item.alchemy.Potions.THICK);
        // Non-strict matching accepts any potion whose components include those of the thick
        // potion; adding lesser mana crystal dust yields one mana harmonizer.
        event.getBuilder().addRecipe(
                net.neoforged.neoforge.common.crafting.DataComponentIngredient.of(false, thickPotion),
                net.minecraft.world.item.crafting.Ingredient.of(MOD_ITEMS.get("lesser_mana_crystal_dust").get()),
                new net.minecraft.world.item.ItemStack(MOD_ITEMS.get("mana_harmonizer").get()));
        // Mixing special mana crystal dust into strong poison brews POISON_III.
        event.getBuilder().addMix(
                net.minecraft.world.item.alchemy.Potions.STRONG_POISON,
                MOD_ITEMS.get("special_mana_crystal_dust").get(), POISON_III);
    }
}
