/*
 * Sets up the whole mod. It declares every registry entry: a data component, items, loot condition
 * types, mob effects, a creative tab, entity types, particles and sounds. The constructor binds
 * these to the mod event bus and starts the feature modules. On the game bus it adds extra pools
 * to built-in chest loot tables and builds the eschaton_skill command tree, whose handlers spawn
 * hazard entities, step multi-call skills and change debug state. A per-player tick ledger
 * throttles repeated casts, and the space fold keeps its entity UUID in persisted player flags
 * between command calls. Shared helpers build damage sources from damage-type keys and apply true
 * damage scaled by max health.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

/**
 * The loader builds this class once, passing the mod event bus to the constructor below; every
 * static register field is created before that constructor runs.
 */
@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    /**
     * Namespace for every registry entry, damage-type key and sound location in this class, so
     * changing it renames all of them.
     */
    public static final String MOD_ID = "eschaton_dragon";
    /**
     * Holds the mod's data component types; SPELLS below is its only entry and is bound to the bus
     * before ITEMS in the constructor.
     */
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS = DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, MOD_ID);
    /**
     * Marked both persistent and network-synchronized, so a stack's spell list is saved with the
     * stack through CODEC and sent to clients through STREAM_CODEC.
     */
    public static final Supplier<DataComponentType<EschatonSpells>> SPELLS = DATA_COMPONENTS.register("spells", () -> DataComponentType.<EschatonSpells>builder().persistent(EschatonSpells.CODEC).networkSynchronized(EschatonSpells.STREAM_CODEC).build());
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, MOD_ID);
    /**
     * Each registration stores a supplier, so the item object is built only when the item registry
     * event fires, not while this class initialises.
     */
    public static final DeferredItem<Item> GENESIS_HEART = ITEMS.register("genesis_heart", () -> new GenesisHeartItem(new Item.Properties()));
    public static final DeferredItem<Item> IMMORTAL_RUNE = ITEMS.register("immortal_rune", () -> new ImmortalRuneItem(new Item.Properties()));
    /**
     * NAME_RARE is declared further down, yet reading it here works: a private static final int
     * with a literal initialiser is a compile-time constant, so the value is inlined into the
     * lambda.
     */
    public static final DeferredItem<Item> RUIN_STAR = ITEMS.register("ruin_star", () -> new TintedNameItem(new Item.Properties(), GeneratedMod.NAME_RARE));
    public static final DeferredItem<Item> ECHOING_SOUL = ITEMS.register("echoing_soul", () -> new TintedNameItem(new Item.Properties(), GeneratedMod.NAME_MEDIUM));
    /**
     * Only this tear and the two weapons further down change their properties beyond a custom
     * class or tint; fireResistant keeps the item from burning.
     */
    public static final DeferredItem<Item> PURE_TEAR = ITEMS.register("pure_tear", () -> new TintedNameItem(new Item.Properties().fireResistant(), GeneratedMod.NAME_RARE));
    public static final DeferredItem<Item> HUMAN_SOUL = ITEMS.register("human_soul", () -> new HumanSoulItem(new Item.Properties()));
    /**
     * Every reversal and sigil item uses the same class and differs only by the string id passed
     * as its second argument.
     */
    public static final DeferredItem<Item> ARROGANCE_REVERSAL = ITEMS.register("arrogance_reversal", () -> new CurseReversalItem(new Item.Properties(), "arrogance"));
    public static final DeferredItem<Item> EXPULSION_REVERSAL = ITEMS.register("expulsion_reversal", () -> new CurseReversalItem(new Item.Properties(), "expulsion_order"));
    public static final DeferredItem<Item> DIVINITY_REPAIR = ITEMS.register("divinity_repair", () -> new CurseReversalItem(new Item.Properties(), "divine_shatter"));
    public static final DeferredItem<Item> LIFE_REVERSAL = ITEMS.register("life_reversal", () -> new CurseReversalItem(new Item.Properties(), "life_curse"));
    public static final DeferredItem<Item> BOND_SIGIL = ITEMS.register("bond_sigil", () -> new CurseReversalItem(new Item.Properties(), "solitude"));
    public static final DeferredItem<Item> TRUST_SIGIL = ITEMS.register("trust_sigil", () -> new CurseReversalItem(new Item.Properties(), "paranoia"));
    public static final DeferredItem<Item> HOARD_SIGIL = ITEMS.register("hoard_sigil", () -> new CurseReversalItem(new Item.Properties(), "avarice"));
    public static final DeferredItem<Item> RETURN_SIGIL = ITEMS.register("return_sigil", () -> new CurseReversalItem(new Item.Properties(), "origin"));
    public static final DeferredItem<Item> SUNLIGHT_SIGIL = ITEMS.register("sunlight_sigil", () -> new CurseReversalItem(new Item.Properties(), "repulsion"));
    public static final DeferredItem<Item> ABUNDANCE_SIGIL = ITEMS.register("abundance_sigil", () -> new CurseReversalItem(new Item.Properties(), "gluttony"));
    public static final DeferredItem<Item> SLUMBER_SIGIL = ITEMS.register("slumber_sigil", () -> new CurseReversalItem(new Item.Properties(), "mania"));
    public static final DeferredItem<Item> SWIFT_SIGIL = ITEMS.register("swift_sigil", () -> new CurseReversalItem(new Item.Properties(), "sloth"));
    public static final DeferredItem<Item> ENDURING_SIGIL = ITEMS.register("enduring_sigil", () -> new CurseReversalItem(new Item.Properties(), "abandonment"));
    /**
     * The four growth items are plain Items and are left out of the creative tab's list below.
     */
    public static final DeferredItem<Item> GROWTH_NEWBORN = ITEMS.register("growth_newborn", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> GROWTH_YOUNG = ITEMS.register("growth_young", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> GROWTH_ADULT = ITEMS.register("growth_adult", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> GROWTH_ANCIENT = ITEMS.register("growth_ancient", () -> new Item(new Item.Properties()));
    /**
     * Name tints given to TintedNameItem and EschatonGearItem; each item picks one of these four
     * tiers. RallyEffect below also reuses NAME_RARE as its effect colour.
     */
    private static final int NAME_EASY = 0x6CC7FF;
    private static final int NAME_MEDIUM = 0xB66CFF;
    private static final int NAME_RARE = 0xFFC24A;
    private static final int NAME_DIVINE = 0xFFE8B44A;
    public static final DeferredItem<Item> DUSTY_GEM = ITEMS.register("dusty_gem", () -> new TintedNameItem(new Item.Properties(), NAME_EASY));
    public static final DeferredItem<Item> FLAME_CORE = ITEMS.register("flame_core", () -> new TintedNameItem(new Item.Properties(), NAME_MEDIUM));
    public static final DeferredItem<Item> MAGIC_GOLD_BLACKSTONE = ITEMS.register("magic_gold_blackstone", () -> new TintedNameItem(new Item.Properties(), NAME_MEDIUM));
    public static final DeferredItem<Item> ERODED_FEATHER = ITEMS.register("eroded_feather", () -> new TintedNameItem(new Item.Properties(), NAME_EASY));
    public static final DeferredItem<Item> ILLUSORY_SCALE = ITEMS.register("illusory_scale", () -> new TintedNameItem(new Item.Properties(), NAME_RARE));
    public static final DeferredItem<Item> PURIFIED_CRYSTAL = ITEMS.register("purified_crystal", () -> new TintedNameItem(new Item.Properties(), NAME_RARE));
    public static final DeferredItem<Item> ESCHATON_WING = ITEMS.register("eschaton_wing", () -> new TintedNameItem(new Item.Properties(), NAME_MEDIUM));
    public static final DeferredItem<Item> ESCHATON_CRYSTAL = ITEMS.register("eschaton_crystal", () -> new TintedNameItem(new Item.Properties(), NAME_RARE));
    public static final DeferredItem<Item> SKY_WING = ITEMS.register("sky_wing", () -> new TintedNameItem(new Item.Properties(), NAME_RARE));
    public static final DeferredItem<Item> PURIFYING_PLATE = ITEMS.register("purifying_plate", () -> new TintedNameItem(new Item.Properties(), NAME_RARE));
    public static final DeferredItem<Item> WRATH_FLAME_SOUL = ITEMS.register("wrath_flame_soul", () -> new TintedNameItem(new Item.Properties(), NAME_RARE));
    /**
     * The only stack cap among the tinted materials; the others keep the default stack size.
     */
    public static final DeferredItem<Item> DIVINE_BLOOD = ITEMS.register("divine_blood", () -> new TintedNameItem(new Item.Properties().stacksTo(16), NAME_DIVINE));
    /**
     * The spear stacks to one, is unbreakable through the vanilla component, and gets its
     * attribute modifiers from EschatonSpearItem.createAttributes.
     */
    public static final DeferredItem<Item> HOGGENI_SPEAR = ITEMS.register("hoggeni_spear", () -> new EschatonSpearItem(new Item.Properties().stacksTo(1).component(DataComponents.UNBREAKABLE, new Unbreakable(true)).attributes(EschatonSpearItem.createAttributes())));
    /**
     * Also unbreakable, with attributes from its own class; its default spell list is attached
     * later in modifyDefaultComponents.
     */
    public static final DeferredItem<Item> ABYSSAL_GREATSWORD = ITEMS.register("abyssal_greatsword", () -> new AbyssalGreatswordItem(new Item.Properties().component(DataComponents.UNBREAKABLE, new Unbreakable(true)).attributes(AbyssalGreatswordItem.createAttributes())));
    /**
     * Gear items take a Kind constant, a name tint and properties; the Kind decides which
     * behaviour the item class applies.
     */
    public static final DeferredItem<Item> DRAGON_TONGUE_RING = ITEMS.register("dragon_tongue_ring", () -> new EschatonGearItem(EschatonGearItem.Kind.DRAGON_TONGUE_RING, NAME_RARE, new Item.Properties()));
    public static final DeferredItem<Item> CLAW_FANG_AMULET = ITEMS.register("claw_fang_amulet", () -> new EschatonGearItem(EschatonGearItem.Kind.CLAW_FANG_AMULET, NAME_MEDIUM, new Item.Properties()));
    public static final DeferredItem<Item> HEAVY_STRIKE_AMULET = ITEMS.register("heavy_strike_amulet", () -> new EschatonGearItem(EschatonGearItem.Kind.HEAVY_STRIKE_AMULET, NAME_EASY, new Item.Properties()));
    public static final DeferredItem<Item> TENACITY_RING = ITEMS.register("tenacity_ring", () -> new EschatonGearItem(EschatonGearItem.Kind.TENACITY_RING, NAME_MEDIUM, new Item.Properties()));
    public static final DeferredItem<Item> TIDE_GUARDIAN_NECKLACE = ITEMS.register("tide_guardian_necklace", () -> new EschatonGearItem(EschatonGearItem.Kind.TIDE_GUARDIAN_NECKLACE, NAME_MEDIUM, new Item.Properties()));
    public static final DeferredItem<Item> CAVE_DELVER_RING = ITEMS.register("cave_delver_ring", () -> new EschatonGearItem(EschatonGearItem.Kind.CAVE_DELVER_RING, NAME_EASY, new Item.Properties()));
    public static final DeferredItem<Item> EXTREME_MAGIC_RING = ITEMS.register("extreme_magic_ring", () -> new EschatonGearItem(EschatonGearItem.Kind.EXTREME_MAGIC_RING, NAME_RARE, new Item.Properties()));
    public static final DeferredItem<Item> SELF_DESTRUCTOR_AMULET = ITEMS.register("self_destructor_amulet", () -> new EschatonGearItem(EschatonGearItem.Kind.SELF_DESTRUCTOR_AMULET, NAME_MEDIUM, new Item.Properties()));
    public static final DeferredItem<Item> BONE_CLAW = ITEMS.register("bone_claw", () -> new EschatonGearItem(EschatonGearItem.Kind.BONE_CLAW, NAME_EASY, new Item.Properties()));
    public static final DeferredItem<Item> CALAMITY_PLUNDER_AMULET = ITEMS.register("calamity_plunder_amulet", () -> new EschatonGearItem(EschatonGearItem.Kind.CALAMITY_PLUNDER_AMULET, NAME_MEDIUM, new Item.Properties()));
    public static final DeferredItem<Item> FURY_GAUNTLET = ITEMS.register("fury_gauntlet", () -> new EschatonGearItem(EschatonGearItem.Kind.FURY_GAUNTLET, NAME_RARE, new Item.Properties()));
    public static final DeferredItem<Item> MAGIC_GOLD_RING = ITEMS.register("magic_gold_ring", () -> new EschatonGearItem(EschatonGearItem.Kind.MAGIC_GOLD_RING, NAME_EASY, new Item.Properties()));
    public static final DeferredItem<Item> MAGIC_GOLD_NECKLACE = ITEMS.register("magic_gold_necklace", () -> new EschatonGearItem(EschatonGearItem.Kind.MAGIC_GOLD_NECKLACE, NAME_EASY, new Item.Properties()));
    public static final DeferredItem<Item> SINGULARITY_CORE = ITEMS.register("singularity_core", () -> new EschatonGearItem(EschatonGearItem.Kind.SINGULARITY_CORE, NAME_RARE, new Item.Properties()));
    public static final DeferredItem<Item> SANDS_OF_TIME = ITEMS.register("sands_of_time", () -> new EschatonGearItem(EschatonGearItem.Kind.SANDS_OF_TIME, NAME_RARE, new Item.Properties()));
    public static final DeferredItem<Item> PURIFICATION_AMULET = ITEMS.register("purification_amulet", () -> new EschatonGearItem(EschatonGearItem.Kind.PURIFICATION_AMULET, NAME_MEDIUM, new Item.Properties()));
    public static final DeferredItem<Item> LIFE_EROSION_SCROLL = ITEMS.register("life_erosion_scroll", () -> new EschatonGearItem(EschatonGearItem.Kind.LIFE_EROSION_SCROLL, NAME_RARE, new Item.Properties()));
    public static final DeferredItem<Item> GL_OMNI_CHARM = ITEMS.register("gl_omni_charm", () -> new EschatonGearItem(EschatonGearItem.Kind.GL_OMNI_CHARM, NAME_DIVINE, new Item.Properties()));
    public static final DeferredItem<Item> WARRIOR_SOUL_CRANE = ITEMS.register("warrior_soul_crane", () -> new EschatonGearItem(EschatonGearItem.Kind.WARRIOR_SOUL_CRANE, NAME_DIVINE, new Item.Properties()));
    /**
     * Registered under the path "null" and shown in the creative tab like the other items.
     */
    public static final DeferredItem<Item> NULL_ITEM = ITEMS.register("null", () -> new UntranslatedItem(new Item.Properties()));
    public static final DeferredItem<Item> DEBUGGER_EYE = ITEMS.register("debugger_eye", () -> new EschatonGearItem(EschatonGearItem.Kind.DEBUGGER_EYE, NAME_RARE, new Item.Properties()));
    /**
     * Each condition type wraps a codec so loot tables can name the condition by its registry id
     * under this mod's namespace.
     */
    public static final DeferredRegister<LootItemConditionType> LOOT_CONDITIONS = DeferredRegister.create(BuiltInRegistries.LOOT_CONDITION_TYPE, MOD_ID);
    public static final DeferredHolder<LootItemConditionType, LootItemConditionType> RE_GENESIS_LOCKED = LOOT_CONDITIONS.register("re_genesis_locked", () -> new LootItemConditionType(ReGenesisLockedCondition.CODEC));
    public static final DeferredHolder<LootItemConditionType, LootItemConditionType> PHANTOM_CLAW_COST = LOOT_CONDITIONS.register("phantom_claw_cost", () -> new LootItemConditionType(PhantomClawCostCondition.CODEC));
    public static final DeferredHolder<LootItemConditionType, LootItemConditionType> SKILL_COST = LOOT_CONDITIONS.register("skill_cost", () -> new LootItemConditionType(SkillCostCondition.CODEC));
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(BuiltInRegistries.MOB_EFFECT, MOD_ID);
    /**
     * Each effect is built through one of the private MobEffect subclasses near the end of this
     * class.
     */
    public static final DeferredHolder<MobEffect, MobEffect> EROSION = MOB_EFFECTS.register("erosion", ErosionEffect::new);
    public static final DeferredHolder<MobEffect, MobEffect> HEALING_BLOCK = MOB_EFFECTS.register("healing_block", HealingBlockEffect::new);
    public static final DeferredHolder<MobEffect, MobEffect> RALLY = MOB_EFFECTS.register("rally", RallyEffect::new);
    public static final DeferredHolder<MobEffect, MobEffect> TIME_EROSION = MOB_EFFECTS.register("time_erosion", TimeErosionEffect::new);
    public static final DeferredHolder<MobEffect, MobEffect> WARD = MOB_EFFECTS.register("ward", WardEffect::new);
    public static final DeferredHolder<MobEffect, MobEffect> PLANE_SHIFT = MOB_EFFECTS.register("plane_shift", PlaneShiftEffect::new);
    public static final DeferredHolder<MobEffect, MobEffect> PHANTOM_CLAW = MOB_EFFECTS.register("phantom_claw", PhantomClawEffect::new);
    public static final DeferredHolder<MobEffect, MobEffect> TIDAL_EROSION = MOB_EFFECTS.register("tidal_erosion", TidalErosionEffect::new);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);
    /**
     * The tab title is a translation key and its icon is a Genesis Heart stack; the supplier runs
     * only when the tab is built, after items exist.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ESCHATON_TAB = CREATIVE_TABS.register(MOD_ID, () -> CreativeModeTab.builder().title(Component.translatable("itemGroup.eschaton_dragon")).icon(() -> new ItemStack(GENESIS_HEART.get())).displayItems((parameters, output) -> {
        // Items appear in the tab in exactly this order; a new item stays out of the tab until a
        // line is added here.
        output.accept(GENESIS_HEART.get());
        output.accept(IMMORTAL_RUNE.get());
        output.accept(RUIN_STAR.get());
        output.accept(ECHOING_SOUL.get());
        output.accept(PURE_TEAR.get());
        output.accept(HUMAN_SOUL.get());
        output.accept(ARROGANCE_REVERSAL.get());
        output.accept(EXPULSION_REVERSAL.get());
        output.accept(DIVINITY_REPAIR.get());
        output.accept(LIFE_REVERSAL.get());
        output.accept(BOND_SIGIL.get());
        output.accept(TRUST_SIGIL.get());
        output.accept(HOARD_SIGIL.get());
        output.accept(RETURN_SIGIL.get());
        output.accept(SUNLIGHT_SIGIL.get());
        output.accept(ABUNDANCE_SIGIL.get());
        output.accept(SLUMBER_SIGIL.get());
        output.accept(SWIFT_SIGIL.get());
        output.accept(ENDURING_SIGIL.get());
        output.accept(DUSTY_GEM.get());
        output.accept(FLAME_CORE.get());
        output.accept(MAGIC_GOLD_BLACKSTONE.get());
        output.accept(ERODED_FEATHER.get());
        output.accept(ILLUSORY_SCALE.get());
        output.accept(PURIFIED_CRYSTAL.get());
        output.accept(ESCHATON_WING.get());
        output.accept(ESCHATON_CRYSTAL.get());
        output.accept(SKY_WING.get());
        output.accept(PURIFYING_PLATE.get());
        output.accept(WRATH_FLAME_SOUL.get());
        output.accept(DIVINE_BLOOD.get());
        output.accept(HOGGENI_SPEAR.get());
        output.accept(ABYSSAL_GREATSWORD.get());
        output.accept(DRAGON_TONGUE_RING.get());
        output.accept(CLAW_FANG_AMULET.get());
        output.accept(HEAVY_STRIKE_AMULET.get());
        output.accept(TENACITY_RING.get());
        output.accept(TIDE_GUARDIAN_NECKLACE.get());
        output.accept(CAVE_DELVER_RING.get());
        output.accept(EXTREME_MAGIC_RING.get());
        output.accept(SELF_DESTRUCTOR_AMULET.get());
        output.accept(BONE_CLAW.get());
        output.accept(CALAMITY_PLUNDER_AMULET.get());
        output.accept(FURY_GAUNTLET.get());
        output.accept(MAGIC_GOLD_RING.get());
        output.accept(MAGIC_GOLD_NECKLACE.get());
        output.accept(SINGULARITY_CORE.get());
        output.accept(SANDS_OF_TIME.get());
        output.accept(PURIFICATION_AMULET.get());
        output.accept(LIFE_EROSION_SCROLL.get());
        output.accept(GL_OMNI_CHARM.get());
        output.accept(WARRIOR_SOUL_CRANE.get());
        output.accept(NULL_ITEM.get());
        output.accept(DEBUGGER_EYE.get());
    }).build());
    /**
     * The cast fixes the method reference's type so Builder.of infers EschatonHazardEntity; the
     * others get the same result from an explicit type argument.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EschatonHazardEntity>> BLACK_HOLE = ENTITIES.register("black_hole", () -> EntityType.Builder.of((EntityType.EntityFactory<EschatonHazardEntity>) EschatonHazardEntity::new, MobCategory.MISC).sized(0.8F, 0.8F).clientTrackingRange(64).updateInterval(1).build("black_hole"));
    /**
     * The hazard types in this block are MISC category, tracked up to 64 chunks away and sent to
     * clients every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EschatonFireEntity>> ESCHATON_FIRE = ENTITIES.register("eschaton_fire", () -> EntityType.Builder.<EschatonFireEntity>of(EschatonFireEntity::new, MobCategory.MISC).sized(1.0F, 1.0F).clientTrackingRange(64).updateInterval(1).build("eschaton_fire"));
    public static final DeferredHolder<EntityType<?>, EntityType<SpaceFoldEntity>> SPACE_FOLD = ENTITIES.register("space_fold", () -> EntityType.Builder.<SpaceFoldEntity>of(SpaceFoldEntity::new, MobCategory.MISC).sized(1.0F, 1.0F).clientTrackingRange(64).updateInterval(1).build("space_fold"));
    /**
     * A 32 by 32 hitbox, far larger than any other type here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ReGenesisFieldEntity>> RE_GENESIS_FIELD = ENTITIES.register("re_genesis_field", () -> EntityType.Builder.<ReGenesisFieldEntity>of(ReGenesisFieldEntity::new, MobCategory.MISC).sized(32.0F, 32.0F).clientTrackingRange(64).updateInterval(1).build("re_genesis_field"));
    public static final DeferredHolder<EntityType<?>, EntityType<WaterOrbEntity>> WATER_ORB = ENTITIES.register("water_orb", () -> EntityType.Builder.<WaterOrbEntity>of(WaterOrbEntity::new, MobCategory.MISC).sized(1.0F, 1.0F).clientTrackingRange(64).updateInterval(1).build("water_orb"));
    public static final DeferredHolder<EntityType<?>, EntityType<EschatonShardEntity>> SHARDS = ENTITIES.register("eschaton_shards", () -> EntityType.Builder.<EschatonShardEntity>of(EschatonShardEntity::new, MobCategory.MISC).sized(4.0F, 4.0F).clientTrackingRange(64).updateInterval(1).build("eschaton_shards"));
    public static final DeferredHolder<EntityType<?>, EntityType<PhantomClawSlashEntity>> PHANTOM_CLAW_SLASH = ENTITIES.register("phantom_claw_slash", () -> EntityType.Builder.<PhantomClawSlashEntity>of(PhantomClawSlashEntity::new, MobCategory.MISC).sized(3.0F, 3.0F).clientTrackingRange(64).updateInterval(1).build("phantom_claw_slash"));
    /**
     * The thrown spear is tracked over a much shorter range, 8 chunks, than the area hazards
     * above.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EschatonSpearEntity>> HOGGENI_SPEAR_ENTITY = ENTITIES.register("hoggeni_spear", () -> EntityType.Builder.<EschatonSpearEntity>of(EschatonSpearEntity::new, MobCategory.MISC).sized(0.5F, 0.5F).clientTrackingRange(8).updateInterval(1).build("hoggeni_spear"));
    /**
     * A CREATURE-category living entity, so it needs the attribute set that
     * registerEntityAttributes supplies, or the game cannot spawn it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WarriorShadowEntity>> WARRIOR_SHADOW = ENTITIES.register("warrior_shadow", () -> EntityType.Builder.of(WarriorShadowEntity::new, MobCategory.CREATURE).sized(0.6F, 1.8F).clientTrackingRange(10).updateInterval(2).build("warrior_shadow"));
    /**
     * The banner only needs a position update every 10 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DuelBannerEntity>> DUEL_BANNER = ENTITIES.register("duel_banner", () -> EntityType.Builder.of(DuelBannerEntity::new, MobCategory.MISC).sized(0.6F, 1.8F).clientTrackingRange(8).updateInterval(10).build("duel_banner"));
    public static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, MOD_ID);
    /**
     * Two particle types with the override-limiter flag set to true.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RUNE_PARTICLE = PARTICLES.register("eschaton_rune", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BINARY_PARTICLE = PARTICLES.register("eschaton_binary", () -> new SimpleParticleType(true));
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, MOD_ID);
    /**
     * Each sound event points at a location with the same path in this mod's namespace and uses
     * variable range.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> BOOM = SOUND_EVENTS.register("boom", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "boom")));
    public static final DeferredHolder<SoundEvent, SoundEvent> GREATSWORD_BLOCK = SOUND_EVENTS.register("greatsword_block", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "greatsword_block")));
    public static final DeferredHolder<SoundEvent, SoundEvent> DIVINE_DESCENT_BELL = SOUND_EVENTS.register("divine_descent_bell", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "divine_descent_bell")));
    /**
     * Spam guard ledger: player UUID to skill number to the game tick at which that skill may fire
     * again. cast writes to it and forgetCooldowns drops a player's whole entry.
     */
    private static final Map<UUID, Map<Integer, Long>> COOLDOWNS = new HashMap<>();
    /**
     * Twenty ticks, which is one second at the standard tick rate.
     */
    private static final int SPAM_GUARD_TICKS = 20;
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Translation keys that printHelp sends line by line. These lines go to everyone; the two
     * arrays below go only to sources with permission level 2.
     */
    private static final String[] HELP_LINES = {"eschaton_dragon.command.help.header", "eschaton_dragon.command.help.help", "eschaton_dragon.command.help.re_genesis_mode"};
    private static final String[] HELP_INTERNAL_LINES = {"eschaton_dragon.command.help.internal.header", "eschaton_dragon.command.help.internal.skills"};
    private static final String[] HELP_DEBUG_LINES = {"eschaton_dragon.command.help.debug.header", "eschaton_dragon.command.help.debug.orb", "eschaton_dragon.command.help.debug.shockwave", "eschaton_dragon.command.help.debug.shards", "eschaton_dragon.command.help.debug.mana", "eschaton_dragon.command.help.debug.erosion", "eschaton_dragon.command.help.debug.phantom_claw_strike"};
    /**
     * Each entry names a table path under the default namespace, a chance and an item.
     * abandoned_mineshaft appears twice, so that table gains two separate pools that roll
     * independently.
     */
    private static final List<LootInjection> LOOT_INJECTIONS = List.of(injection("chests/ancient_city", 0.005F, IMMORTAL_RUNE), injection("chests/ancient_city_ice_box", 0.005F, IMMORTAL_RUNE), injection("chests/abandoned_mineshaft", 0.20F, DUSTY_GEM), injection("chests/simple_dungeon", 0.20F, DUSTY_GEM), injection("chests/nether_bridge", 0.10F, FLAME_CORE), injection("chests/bastion_treasure", 0.20F, MAGIC_GOLD_BLACKSTONE), injection("chests/bastion_other", 0.20F, MAGIC_GOLD_BLACKSTONE), injection("chests/bastion_bridge", 0.20F, MAGIC_GOLD_BLACKSTONE), injection("chests/bastion_hoglin_stable", 0.20F, MAGIC_GOLD_BLACKSTONE), injection("chests/stronghold_corridor", 0.50F, ERODED_FEATHER), injection("chests/stronghold_crossing", 0.50F, ERODED_FEATHER), injection("chests/stronghold_library", 0.50F, ERODED_FEATHER), injection("chests/end_city_treasure", 0.10F, ILLUSORY_SCALE), injection("chests/woodland_mansion", 0.05F, HEAVY_STRIKE_AMULET), injection("chests/shipwreck_treasure", 0.08F, TIDE_GUARDIAN_NECKLACE), injection("chests/buried_treasure", 0.50F, TIDE_GUARDIAN_NECKLACE), injection("chests/abandoned_mineshaft", 0.30F, CAVE_DELVER_RING), injection("chests/desert_pyramid", 0.40F, BONE_CLAW));

    /**
     * Keys only. damageSource resolves them against the live registry, so each path must exist as
     * a damage type there or the lookup throws.
     */
    public static final ResourceKey<DamageType> ESCHATON_DAMAGE_TYPE = damageType("eschaton_damage");
    public static final ResourceKey<DamageType> BLACK_HOLE_DAMAGE_TYPE = damageType("black_hole");
    public static final ResourceKey<DamageType> BREATH_DAMAGE_TYPE = damageType("eschaton_breath");
    public static final ResourceKey<DamageType> FIRE_DAMAGE_TYPE = damageType("eschaton_fire");
    public static final ResourceKey<DamageType> SHOCKWAVE_DAMAGE_TYPE = damageType("shockwave");
    public static final ResourceKey<DamageType> PHANTOM_CLAW_DAMAGE_TYPE = damageType("phantom_claw");
    public static final ResourceKey<DamageType> TRUE_DAMAGE_TYPE = damageType("eschaton_true");
    /**
     * Cache for a reflective handle to LivingEntity's lastHurt field. The flag below makes sure
     * the lookup is tried once; after a failure the field stays null for good.
     */
    private static Field lastHurtField;
    private static boolean lastHurtResolved;

    /**
     * The order matters only in part: registers are bound to the mod bus here so their entries
     * exist when the registry events fire, and holder get() calls work only after that.
     */
    public GeneratedMod(final IEventBus modBus) {
        // The fully qualified name reaches the loader's ModConfig.Type, because the simple name
        // ModConfig in this package refers to the mod's own config class that supplies SPEC.
        ModLoadingContext.get().getActiveContainer().registerConfig(net.neoforged.fml.config.ModConfig.Type.CLIENT, ModConfig.SPEC);
        DATA_COMPONENTS.register(modBus);
        ITEMS.register(modBus);
        // The default-component listener attaches spell lists to two items once the items are
        // registered.
        modBus.addListener(this::modifyDefaultComponents);
        LOOT_CONDITIONS.register(modBus);
        MOB_EFFECTS.register(modBus);
        CREATIVE_TABS.register(modBus);
        ENTITIES.register(modBus);
        PARTICLES.register(modBus);
        SOUND_EVENTS.register(modBus);
        // Puts this instance on the game bus, so lootTableLoad and registerCommands receive their
        // events.
        NeoForge.EVENT_BUS.register(this);
        // Each feature module runs its static register hook once, here at construction.
        EschatonPassives.register();
        EschatonPenalties.register();
        EschatonCurses.register();
        EschatonCurseRules.register();
        EschatonSlots.register();
        EschatonDrops.register();
        HumanSoulBlessing.register();
        EschatonGear.register();
        AbyssalGreatswordMechanics.register();
        GlOmniCharm.register();
        EschatonDragonRitual.register();
        HealingBlock.register();
        // Client setup, payload registration and entity attributes all fire later on the mod bus.
        modBus.addListener(this::clientSetup);
        modBus.addListener(this::registerPayloads);
        modBus.addListener(GeneratedMod::registerEntityAttributes);
        // Runs last, after every registration call above.
        logEnvironment();
    }

    /**
     * Sets a default SPELLS value on two items, so every new stack of them starts with that spell
     * list without writing it to the stack itself.
     */
    private void modifyDefaultComponents(final ModifyDefaultComponentsEvent event) {
        event.modify(ABYSSAL_GREATSWORD.get(), builder -> builder.set(SPELLS.get(), EschatonSpells.of(EschatonSpellIds.ABYSSAL_BUBBLE)));
        // The crane carries three spell ids in this order; the greatsword above carries one.
        event.modify(WARRIOR_SOUL_CRANE.get(), builder -> builder.set(SPELLS.get(), EschatonSpells.of(EschatonSpellIds.WARRIOR_SHADOW, EschatonSpellIds.WARRIOR_LAST_STAND, EschatonSpellIds.WARRIOR_DUEL)));
    }

    /**
     * Gives the warrior shadow type its attribute set; living entity types need one before they
     * can spawn.
     */
    private static void registerEntityAttributes(final EntityAttributeCreationEvent event) {
        event.put(WARRIOR_SHADOW.get(), WarriorShadowEntity.createAttributes().build());
    }

    /**
     * Each payload type is registered under protocol version "1" with its own type and stream
     * codec. playToClient handlers take server-to-client packets; the two playToServer handlers
     * accept client requests.
     */
    private void registerPayloads(final RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(EschatonErosionPayload.TYPE, EschatonErosionPayload.STREAM_CODEC, (payload, context) -> EschatonErosionSync.apply(payload.entityId(), payload.amplifier()));
        event.registrar("1").playToClient(EschatonManaPayload.TYPE, EschatonManaPayload.STREAM_CODEC, (payload, context) -> EschatonManaSync.apply(payload.value(), payload.max()));
        event.registrar("1").playToClient(EschatonBreathPayload.TYPE, EschatonBreathPayload.STREAM_CODEC, (payload, context) -> EschatonBreathSync.apply(payload.casterId(), payload.x(), payload.y(), payload.z(), payload.sizeScale(), payload.trunk(), payload.branches(), payload.normalX(), payload.normalY(), payload.normalZ()));
        event.registrar("1").playToClient(EschatonWardPayload.TYPE, EschatonWardPayload.STREAM_CODEC, (payload, context) -> EschatonWardSync.apply(payload.remainingTicks()));
        // The spell cast request carries only a slot number and hands the whole handling context
        // to EschatonSpellCast.
        event.registrar("1").playToServer(EschatonSpellCastRequest.TYPE, EschatonSpellCastRequest.STREAM_CODEC, (payload, context) -> EschatonSpellCast.handle(context, payload.slot()));
        event.registrar("1").playToClient(EschatonSpellCastPayload.TYPE, EschatonSpellCastPayload.STREAM_CODEC, (payload, context) -> EschatonSpellCastSync.apply(payload.remainingTicks(), payload.totalTicks(), payload.cooldown(), payload.targetId()));
        event.registrar("1").playToClient(DivineDescentPayload.TYPE, DivineDescentPayload.STREAM_CODEC, (payload, context) -> DivineDescentSync.apply(payload.active(), payload.remainingTicks(), payload.mend(), payload.session()));
        event.registrar("1").playToClient(DivineDescentCastPayload.TYPE, DivineDescentCastPayload.STREAM_CODEC, (payload, context) -> DivineDescentCastState.apply(payload.entityId(), payload.casting()));
        event.registrar("1").playToClient(DivineDescentSubtitlePayload.TYPE, DivineDescentSubtitlePayload.STREAM_CODEC, (payload, context) -> DivineDescentSubtitle.startRemote());
        event.registrar("1").playToClient(DivineDescentOwnerPayload.TYPE, DivineDescentOwnerPayload.STREAM_CODEC, (payload, context) -> DivineDescentOwnerSync.apply(payload.entityId(), payload.name(), payload.health(), payload.maxHealth(), payload.active()));
        // This handler and the aegis one wrap their work in enqueueWork, so the state change runs
        // as a task on the game's main thread.
        event.registrar("1").playToClient(WarriorSoulPayload.TYPE, WarriorSoulPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> WarriorSoulSync.apply(payload.active(), payload.attackForm(), payload.cooldownRemaining(), payload.cooldownTotal(), payload.cooldown(), payload.timers().lastStand(), payload.timers().doom(), payload.timers().duel(), payload.timers().duelCooldown())));
        event.registrar("1").playToServer(WarriorSoulTogglePayload.TYPE, WarriorSoulTogglePayload.STREAM_CODEC, (payload, context) -> {
            // The toggle acts only when the sender resolves to a ServerPlayer; any other context
            // player is ignored.
            if (context.player() instanceof ServerPlayer serverPlayer) WarriorSoulCrane.toggle(serverPlayer);
        });
        event.registrar("1").playToClient(GlAegisPayload.TYPE, GlAegisPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> GlAegisSync.apply(payload.entityId(), payload.durationTicks())));
    }

    /**
     * Logs the loaded NeoForge version and the version of the mod with id dragonsurvival. It warns
     * when the second is below the version checked here; either way loading continues.
     */
    private static void logEnvironment() {
        String neo = modVersion("neoforge");
        String dragonSurvival = modVersion("dragonsurvival");
        // The log text is in Chinese; the {} placeholders take the mod id and the two version
        // strings.
        LOGGER.info("[{}] 运行环境：NeoForge {}，Dragon Survival {}", MOD_ID, neo, dragonSurvival);
        // A missing mod yields the fallback text, which has no digits, so isOlderThan returns
        // false and no warning is logged.
        if (isOlderThan(dragonSurvival, 2, 0, 69)) {
            LOGGER.warn("[{}] Dragon Survival {} 低于已验证版本 2.0.69：附属仍会加载，但若出现龙种/技能/皮肤缺失，请优先怀疑前置版本差异。", MOD_ID, dragonSurvival);
        }
    }

    /**
     * Returns the mod's version string, or a fixed fallback string when no container with that id
     * is loaded.
     */
    private static String modVersion(String modId) {
        return ModList.get().getModContainerById(modId).map(container -> container.getModInfo().getVersion().toString()).orElse("缺失");
    }

    /**
     * Compares the numeric runs of a version against major, minor and patch in order, returning at
     * the first one that differs. Example: "2.0.68" gives 2, 0, 68; the first two match and 68 <
     * 69, so true. "2.1" stops at 1 > 0, false. "2.0" runs out of parts while equal, so it counts
     * as not older.
     */
    private static boolean isOlderThan(String version, int major, int minor, int patch) {
        int[] wanted = {major, minor, patch};
        int index = 0;
        // Splitting on runs of non-digits drops separators and suffixes. In "2.0.69-beta" the part
        // "beta" falls into a separator, leaving 2, 0, 69.
        for (String part : version.split("[^0-9]+")) {
            // Empty parts come from a leading non-digit. Parts beyond the third are skipped, so
            // extra build numbers never change the result.
            if (part.isEmpty() || index >= wanted.length) continue;
            int value;
            try {
                value = Integer.parseInt(part);
            } catch (NumberFormatException ignored) {
                continue;
            }
            // Example: at index 1, value 0 against wanted 0 matches and moves on; a value 3
            // against wanted 0 returns false, meaning newer.
            if (value != wanted[index]) return value < wanted[index];
            index++;
        }
        // Reached when every compared part matched, or when there were no numeric parts at all.
        return false;
    }

    /**
     * Client-only setup. enqueueWork defers the block to the main thread, where renderer
     * registration is expected.
     */
    private void clientSetup(final FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            // Render settings and HUD layout load before the renderers are registered.
            EschatonRenderSettings.load();
            EschatonHudLayout.load();
            // Each entity type spawned on a client needs a renderer here; a new entity type added
            // above needs a matching line.
            EntityRenderers.register(BLACK_HOLE.get(), EschatonHazardRenderer::new);
            EntityRenderers.register(ESCHATON_FIRE.get(), EschatonFireRenderer::new);
            EntityRenderers.register(SPACE_FOLD.get(), SpaceFoldRenderer::new);
            EntityRenderers.register(RE_GENESIS_FIELD.get(), ReGenesisFieldRenderer::new);
            EntityRenderers.register(WATER_ORB.get(), WaterOrbRenderer::new);
            EntityRenderers.register(SHARDS.get(), EschatonShardEntityRenderer::new);
            EntityRenderers.register(PHANTOM_CLAW_SLASH.get(), PhantomClawRenderer::new);
            EntityRenderers.register(HOGGENI_SPEAR_ENTITY.get(), EschatonSpearRenderer::new);
            EntityRenderers.register(WARRIOR_SHADOW.get(), WarriorShadowRenderer::new);
            EntityRenderers.register(DUEL_BANNER.get(), DuelBannerRenderer::new);
            // Registered last, after every renderer.
            EschatonNullGlitch.register();
        });
    }

    /**
     * Tables use the default namespace, so "chests/ancient_city" becomes the vanilla table of that
     * name.
     */
    private static LootInjection injection(String path, float chance, DeferredItem<Item> item) {
        return new LootInjection(ResourceLocation.withDefaultNamespace(path), chance, item);
    }

    /**
     * Runs for every loot table as it loads and matches it against each injection by full id.
     */
    @SubscribeEvent
    public void lootTableLoad(final LootTableLoadEvent event) {
        for (LootInjection injection : LOOT_INJECTIONS) {
            // The loop does not stop at the first match, so a table listed twice gets one pool per
            // entry.
            if (!injection.table().equals(event.getName())) continue;
            // One roll gated by a random chance: with chance 0.20 the pool adds one item on about
            // a fifth of generations and nothing otherwise. The table's existing pools are left as
            // they are.
            event.getTable().addPool(LootPool.lootPool()
                    .setRolls(ConstantValue.exactly(1.0F))
                    .when(LootItemRandomChanceCondition.randomChance(injection.chance()))
                    .add(LootItem.lootTableItem(injection.item().get()))
                    .build());
        }
    }

    @SubscribeEvent
    public void registerCommands(final RegisterCommandsEvent event) {
        // Builds /eschaton_skill. The skill subcommands built by internal need permission level 2,
        // as do erosion, mana, orb, shockwave and shards. re_genesis_mode and phantom_claw_strike
        // need level 3, and help has no requirement. Handlers that call getPlayerOrException fail
        // for a source that is not a player.
        event.getDispatcher().register(Commands.literal("eschaton_skill")
                .then(internal("breath", ctx -> cast(ctx.getSource().getPlayerOrException(), 1)))
                .then(internal("breath_tick", ctx -> EschatonBreathSkill.tick(ctx.getSource().getPlayerOrException())))
                .then(internal("black_hole", ctx -> cast(ctx.getSource().getPlayerOrException(), 2)))
                .then(internal("fold_tick", ctx -> spaceFoldTick(ctx.getSource().getPlayerOrException())))
                .then(internal("fold_finish", ctx -> spaceFoldFinish(ctx.getSource().getPlayerOrException())))
                .then(internal("fire", ctx -> cast(ctx.getSource().getPlayerOrException(), 4)))
                .then(internal("phantom_claw", ctx -> cast(ctx.getSource().getPlayerOrException(), 5)))
                .then(internal("re_genesis_tick", ctx -> reGenesisTick(ctx.getSource().getPlayerOrException())))
                .then(internal("re_genesis_charge", ctx -> reGenesisCharge(ctx.getSource().getPlayerOrException())))
                .then(internal("plane_shift", ctx -> planeShift(ctx.getSource().getPlayerOrException())))
                .then(internal("divine_descent", ctx -> {
                    // Unlike the cast subcommands, this one skips the spam guard and always
                    // reports success.
                    DivineDescent.activate(ctx.getSource().getPlayerOrException());
                    return 1;
                }))
                .then(Commands.literal("re_genesis_mode")
                        .requires(source -> source.hasPermission(3))
                        .executes(ctx -> reportReGenesisMode(ctx.getSource()))
                        .then(modeTarget("normal", false))
                        .then(modeTarget("strong", true)))
                .then(Commands.literal("phantom_claw_strike")
                        .requires(source -> source.hasPermission(3))
                        .executes(ctx -> reportPhantomClawStrike(ctx.getSource()))
                        .then(Commands.literal("on").executes(ctx -> setPhantomClawStrike(ctx.getSource(), true)))
                        .then(Commands.literal("off").executes(ctx -> setPhantomClawStrike(ctx.getSource(), false))))
                .then(Commands.literal("erosion")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("stacks", IntegerArgumentType.integer(1, 10))
                                .executes(ctx -> debugErosion(ctx.getSource(), null, IntegerArgumentType.getInteger(ctx, "stacks")))
                                .then(Commands.argument("target", EntityArgument.player())
                                        .executes(ctx -> debugErosion(ctx.getSource(), EntityArgument.getPlayer(ctx, "target"), IntegerArgumentType.getInteger(ctx, "stacks"))))))
                .then(Commands.literal("mana")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("value", IntegerArgumentType.integer(0, 1000))
                                .executes(ctx -> debugMana(ctx.getSource(), null, IntegerArgumentType.getInteger(ctx, "value")))
                                .then(Commands.argument("target", EntityArgument.player())
                                        .executes(ctx -> debugMana(ctx.getSource(), EntityArgument.getPlayer(ctx, "target"), IntegerArgumentType.getInteger(ctx, "value"))))))
                .then(Commands.literal("orb")
                        .requires(source -> source.hasPermission(2))
                        .executes(ctx -> waterOrb(ctx.getSource())))
                .then(Commands.literal("shockwave")
                        .requires(source -> source.hasPermission(2))
                        .executes(ctx -> debugShockwave(ctx.getSource())))
                .then(Commands.literal("shards")
                        .requires(source -> source.hasPermission(2))
                        .executes(ctx -> debugShards(ctx.getSource(), 6.0F))
                        .then(Commands.argument("radius", FloatArgumentType.floatArg(1.5F, 24.0F))
                                .executes(ctx -> debugShards(ctx.getSource(), FloatArgumentType.getFloat(ctx, "radius")))))
                .then(Commands.literal("help")
                        .executes(ctx -> printHelp(ctx.getSource()))));
    }

    /**
     * Starts plane shift at once and always returns 1; it has no spam guard entry.
     */
    private static int planeShift(ServerPlayer player) {
        PlaneShift.start(player);
        return 1;
    }

    /**
     * Sets the target's mana, or the caller's when no target was given. The command result is the
     * value itself, so setting 0 returns 0.
     */
    private static int debugMana(CommandSourceStack source, ServerPlayer target, int value) throws CommandSyntaxException {
        ServerPlayer player = resolveTarget(source, target);
        EschatonMana.setAndSync(player, value);
        // Reference comparison: self-targeting gives a private message, while targeting someone
        // else is also broadcast to operators.
        if (player == source.getPlayer()) {
            source.sendSuccess(() -> Component.translatable("eschaton_dragon.command.mana.set", value), false);
        } else {
            source.sendSuccess(() -> Component.translatable("eschaton_dragon.command.mana.set.other", player.getDisplayName(), value), true);
        }
        return value;
    }

    /**
     * The same self-or-other messaging as debugMana. The argument parser has already limited
     * stacks to 1 through 10.
     */
    private static int debugErosion(CommandSourceStack source, ServerPlayer target, int stacks) throws CommandSyntaxException {
        ServerPlayer player = resolveTarget(source, target);
        EschatonGear.debugSetErosion(player, stacks);
        if (player == source.getPlayer()) {
            source.sendSuccess(() -> Component.translatable("eschaton_dragon.command.erosion.set", stacks), false);
        } else {
            source.sendSuccess(() -> Component.translatable("eschaton_dragon.command.erosion.set.other", player.getDisplayName(), stacks), true);
        }
        return stacks;
    }

    /**
     * With no explicit target it falls back to the calling player, throwing a command syntax error
     * when the source is not a player.
     */
    private static ServerPlayer resolveTarget(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        return target != null ? target : source.getPlayerOrException();
    }

    /**
     * Shared shape for the skill subcommands: a literal with no arguments, permission level 2 and
     * a single executor.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> internal(String name, Command<CommandSourceStack> command) {
        return Commands.literal(name).requires(source -> source.hasPermission(2)).executes(command);
    }

    /**
     * Builds the normal and strong branches: without a target it applies to the caller, with one
     * it applies to the named player.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> modeTarget(String name, boolean strong) {
        return Commands.literal(name)
                .executes(ctx -> setReGenesisMode(ctx.getSource(), ctx.getSource().getPlayerOrException(), strong))
                .then(Commands.argument("target", EntityArgument.player())
                        .executes(ctx -> setReGenesisMode(ctx.getSource(), EntityArgument.getPlayer(ctx, "target"), strong)));
    }

    /**
     * Sets the mode and reports it. The self check needs a non-null player, so a console source
     * always gets the broadcast form.
     */
    private static int setReGenesisMode(CommandSourceStack source, ServerPlayer target, boolean strong)
            throws CommandSyntaxException {
        ReGenesisDomain.setStrongMode(target, strong);
        Component mode = modeDescription(strong);
        ServerPlayer self = source.getPlayer();
        if (self != null && self == target) {
            source.sendSuccess(() -> Component.translatable("eschaton_dragon.command.re_genesis_mode.self", mode), false);
        } else {
            source.sendSuccess(() -> Component.translatable("eschaton_dragon.command.re_genesis_mode.other", target.getDisplayName(), mode), true);
        }
        return 1;
    }

    /**
     * Reports only the caller's own mode; a non-player source gets a command error.
     */
    private static int reportReGenesisMode(CommandSourceStack source)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Component mode = modeDescription(ReGenesisDomain.isStrongMode(player));
        source.sendSuccess(() -> Component.translatable("eschaton_dragon.command.re_genesis_mode.self", mode), false);
        return 1;
    }

    private static Component modeDescription(boolean strong) {
        return Component.translatable(strong
                ? "eschaton_dragon.command.re_genesis_mode.desc.strong"
                : "eschaton_dragon.command.re_genesis_mode.desc.normal");
    }

    /**
     * The boolean means the strike cooldown is disabled, so the "on" literal passes true. The new
     * state is broadcast to operators.
     */
    private static int setPhantomClawStrike(CommandSourceStack source, boolean disabled) {
        PhantomClaw.setStrikeCooldownDisabled(disabled);
        Component state = phantomClawStrikeDesc(disabled);
        source.sendSuccess(() -> Component.translatable("eschaton_dragon.command.phantom_claw_strike.state", state), true);
        return 1;
    }

    /**
     * Reads the shared flag without changing it and replies only to the caller.
     */
    private static int reportPhantomClawStrike(CommandSourceStack source) {
        Component state = phantomClawStrikeDesc(PhantomClaw.isStrikeCooldownDisabled());
        source.sendSuccess(() -> Component.translatable("eschaton_dragon.command.phantom_claw_strike.state", state), false);
        return 1;
    }

    /**
     * A true disabled flag picks the ".desc.on" key, matching the on and off literals above.
     */
    private static Component phantomClawStrikeDesc(boolean disabled) {
        return Component.translatable(disabled
                ? "eschaton_dragon.command.phantom_claw_strike.desc.on"
                : "eschaton_dragon.command.phantom_claw_strike.desc.off");
    }

    /**
     * Returns the number of lines sent: 3 for anyone, or 3 + 2 + 7 = 12 for a source with
     * permission level 2.
     */
    private static int printHelp(CommandSourceStack source) {
        int shown = 0;
        for (String key : HELP_LINES) {
            source.sendSuccess(() -> Component.translatable(key), false);
            shown++;
        }
        if (source.hasPermission(2)) {
            for (String key : HELP_INTERNAL_LINES) {
                source.sendSuccess(() -> Component.translatable(key), false);
                shown++;
            }
            for (String key : HELP_DEBUG_LINES) {
                source.sendSuccess(() -> Component.translatable(key), false);
                shown++;
            }
        }
        return shown;
    }

    /**
     * Forwards one charge step to ReGenesisDomain and always returns 1; nothing in this class
     * throttles it.
     */
    private static int reGenesisCharge(ServerPlayer player) {
        ReGenesisDomain.charging(player);
        return 1;
    }

    /**
     * Forwards one tick of the domain; each command call advances it by one step.
     */
    private static int reGenesisTick(ServerPlayer player) {
        ReGenesisDomain.tick(player);
        return 1;
    }

    /**
     * Spam guard shared by skills 1, 2, 4 and 5. Example: a cast at tick 1000 stores 1020. A retry
     * at 1010 is refused with 10 ticks logged and returns 0, while a retry at 1020 passes. The
     * window is per player and per skill number.
     */
    private static int cast(ServerPlayer player, int skill) {
        long now = player.level().getGameTime();
        // The inner map is made on a player's first cast and stays until forgetCooldowns removes
        // it.
        Map<Integer, Long> playerCooldowns = COOLDOWNS.computeIfAbsent(player.getUUID(), key -> new HashMap<>());
        // A skill never cast has ready time 0, so its first cast always passes.
        long ready = playerCooldowns.getOrDefault(skill, 0L);
        if (now < ready) {
            LOGGER.warn("[{}] 技能 {} 被防重复触发窗口拦下（还需 {} tick）", MOD_ID, skill, ready - now);
            return 0;
        }
        // The window is recorded before the skill runs, so a cast that later fails its cost check
        // still blocks retries for 20 ticks.
        playerCooldowns.put(skill, now + SPAM_GUARD_TICKS);
        // Skill 3 has no case; the space fold runs through its own tick and finish commands
        // instead.
        switch (skill) {
            case 1 -> EschatonBreathSkill.tick(player);
            case 2 -> blackHole(player);
            case 4 -> eschatonFire(player);
            case 5 -> PhantomClaw.start(player);
            default -> {
                return 0;
            }
        }
        return 1;
    }

    // 清除该玩家在防重复触发账本中的全部记录
    public static void forgetCooldowns(UUID uuid) {
        // A null UUID is skipped, so only real player ids are looked up and removed.
        if (uuid != null) COOLDOWNS.remove(uuid);
    }

    /**
     * Builds a key in this mod's namespace under the damage type registry; it does not check that
     * the type exists.
     */
    private static ResourceKey<DamageType> damageType(String path) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath(MOD_ID, path));
    }

    /**
     * Each public factory pairs one damage-type key with the owner entity, so damage events can
     * tell these sources apart by type.
     */
    public static DamageSource eschatonDamage(Level level, Entity owner) {
        return damageSource(level, ESCHATON_DAMAGE_TYPE, owner);
    }

    public static DamageSource blackHoleDamage(Level level, Entity owner) {
        return damageSource(level, BLACK_HOLE_DAMAGE_TYPE, owner);
    }

    public static DamageSource breathDamage(Level level, Entity owner) {
        return damageSource(level, BREATH_DAMAGE_TYPE, owner);
    }

    public static DamageSource eschatonFireDamage(Level level, Entity owner) {
        return damageSource(level, FIRE_DAMAGE_TYPE, owner);
    }

    public static DamageSource phantomClawDamage(Level level, Entity owner) {
        return damageSource(level, PHANTOM_CLAW_DAMAGE_TYPE, owner);
    }

    public static DamageSource shockwaveDamage(Level level, Entity owner) {
        return damageSource(level, SHOCKWAVE_DAMAGE_TYPE, owner);
    }

    public static DamageSource trueDamage(Level level, Entity owner) {
        return damageSource(level, TRUE_DAMAGE_TYPE, owner);
    }

    /**
     * Looks the key up in the level's own registry; both lookups throw when the type is not
     * loaded, so a missing damage type fails at the first hit, not at startup.
     */
    private static DamageSource damageSource(Level level, ResourceKey<DamageType> key, Entity owner) {
        Holder<DamageType> type = level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(key);
        return new DamageSource(type, owner);
    }

    /**
     * Deals a share of the target's max health, with ratio and max health first passed through
     * EschatonBalance. Example: max health 40 and ratio 0.25 give 10. Zero, negative or non-finite
     * amounts do nothing, and client-side levels are skipped.
     */
    public static void trueDamageByMaxHealth(LivingEntity target, DamageSource source, float ratio) {
        float safeRatio = EschatonBalance.trueDamageRatio(ratio);
        float maxHealth = EschatonBalance.health(target.getMaxHealth());
        float amount = maxHealth * safeRatio;
        if (amount <= 0.0F || !Float.isFinite(amount)) return;
        if (target.level() instanceof ServerLevel level) {
            // The target's invulnerability ticks and last-hurt amount are saved first, so this hit
            // can be undone in those respects afterwards.
            int invulnerableTime = target.invulnerableTime;
            float lastHurt = readLastHurt(target);
            float absorption = target.getAbsorptionAmount();
            // Absorption is removed for the hurt call so the amount falls on health, then put back
            // if the target lives.
            if (absorption > 0.0F) target.setAbsorptionAmount(0.0F);
            // The attacker is the source's entity, but the damage type is always TRUE_DAMAGE_TYPE,
            // whatever type the passed source had.
            target.hurt(trueDamage(level, source.getEntity()), amount);
            // A dying target returns here, so its absorption and hit state are not put back.
            if (target.isDeadOrDying()) return;
            if (absorption > 0.0F) target.setAbsorptionAmount(absorption);
            // Restoring the saved hit state means this hit gives no fresh invulnerability window
            // and does not change the amount the next ordinary hit is compared with.
            target.invulnerableTime = invulnerableTime;
            restoreLastHurt(target, lastHurt);
        }
    }

    /**
     * Resolves the private field at most once. Any failure, including an access denial, leaves the
     * cached handle null.
     */
    private static Field lastHurtField() {
        if (!lastHurtResolved) {
            lastHurtResolved = true;
            try {
                Field field = LivingEntity.class.getDeclaredField("lastHurt");
                field.setAccessible(true);
                lastHurtField = field;
            } catch (Throwable error) {
                lastHurtField = null;
            }
        }
        return lastHurtField;
    }

    /**
     * Returns 0 when the field is unavailable or unreadable, so restoreLastHurt would then write 0
     * back if the field could later be written.
     */
    private static float readLastHurt(LivingEntity target) {
        Field field = lastHurtField();
        if (field == null) return 0.0F;
        try {
            return field.getFloat(target);
        } catch (Throwable error) {
            return 0.0F;
        }
    }

    /**
     * Does nothing when the field could not be resolved; write failures are dropped.
     */
    private static void restoreLastHurt(LivingEntity target, float value) {
        Field field = lastHurtField();
        if (field == null) return;
        try {
            field.setFloat(target, value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Unlike trueDamageByMaxHealth, this never calls hurt: it sets health directly, so armour,
     * absorption, invulnerability and hurt events are all bypassed. It runs on either side, since
     * there is no server-level check.
     */
    public static void trueDamageDirect(LivingEntity target, DamageSource source, float ratio) {
        float safeRatio = EschatonBalance.trueDamageRatio(ratio);
        float maxHealth = EschatonBalance.health(target.getMaxHealth());
        float amount = maxHealth * safeRatio;
        if (amount <= 0.0F || !Float.isFinite(amount)) return;
        // A non-finite health counts as 0, so any positive amount goes to the kill branch.
        float health = Float.isFinite(target.getHealth()) ? target.getHealth() : 0.0F;
        // Example: health 30 and amount 10 leave 20; an amount of 30 or more sets health to 0 and
        // calls die with the passed source.
        if (amount < health) {
            target.setHealth(health - amount);
        } else {
            target.setHealth(0.0F);
            target.die(source);
        }
    }

    /**
     * Debug spawn: places a water orb 8 blocks ahead of a player's eyes, or at a non-player
     * source's position, with Y kept inside build limits. It has no owner and no cost.
     */
    private static int waterOrb(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        Vec3 center = clampToWorld(level, castPoint(source));
        WaterOrbEntity orb = new WaterOrbEntity(WATER_ORB.get(), level);
        orb.setPos(center.x, center.y, center.z);
        spawnHazard(level, orb, "水球");
        source.sendSuccess(() -> Component.translatable("eschaton_dragon.command.orb.spawned"), false);
        return 1;
    }

    private static int debugShockwave(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        // Spawns only the shockwave effect, without an orb, at the same clamped point, passing
        // 40.0F as its size argument.
        WaterOrbEntity.spawnShockwave(level, clampToWorld(level, castPoint(source)), 40.0F);
        source.sendSuccess(() -> Component.translatable("eschaton_dragon.command.shockwave.spawned"), false);
        return 1;
    }

    /**
     * The radius is already limited to 1.5 to 24 by the argument, 6 by default. The message shows
     * the radius the entity holds after setRadius and the spawn, to one decimal place.
     */
    private static int debugShards(CommandSourceStack source, float radius) {
        ServerLevel level = source.getLevel();
        Vec3 center = clampToWorld(level, castPoint(source));
        EschatonShardEntity shards = new EschatonShardEntity(SHARDS.get(), level);
        shards.setRadius(radius);
        shards.setPos(center.x, center.y, center.z);
        spawnHazard(level, shards, "碎晶");
        float actual = shards.getRadius();
        source.sendSuccess(() -> Component.translatable("eschaton_dragon.command.shards.spawned", String.format("%.1f", actual)), false);
        return 1;
    }

    /**
     * The 8-block point ignores blocks and entities in the way, unlike lookingPoint.
     */
    private static Vec3 castPoint(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player != null) {
            return player.getEyePosition().add(player.getLookAngle().scale(8.0));
        }
        return source.getPosition();
    }

    /**
     * Keeps Y one block inside the build range while leaving X and Z alone. Example: with a build
     * range of -64 to 320 the allowed Y is -63 to 319.
     */
    private static Vec3 clampToWorld(ServerLevel level, Vec3 center) {
        double minY = level.getMinBuildHeight() + 1.0;
        double maxY = level.getMaxBuildHeight() - 1.0;
        return new Vec3(center.x, Math.max(minY, Math.min(center.y, maxY)), center.z);
    }

    /**
     * Charges the skill cost first and returns silently if it is refused. It then aims at the
     * looked-at entity or block within 20 blocks.
     */
    private static void blackHole(ServerPlayer player) {
        if (!EschatonSkillCost.charge(player, 2.0F, 20.0F)) return;
        ServerLevel level = player.serverLevel();
        Vec3 center = lookingPoint(player, 20.0);
        Vec3 offset = center.subtract(player.position());
        double offsetLength = offset.length();
        // lookingPoint measures from the eyes and may return an entity's feet, so the distance
        // from the player's feet can be a little over 20. Example: an offset of 21 is scaled by
        // 20/21 back onto the 20-block sphere.
        if (offsetLength > 20.0) center = player.position().add(offset.scale(20.0 / offsetLength));
        final double minY = level.getMinBuildHeight() + 1.0;
        final double maxY = level.getMaxBuildHeight() - 1.0;
        // The same Y clamp as clampToWorld, written out inline.
        if (center.y < minY) {
            center = new Vec3(center.x, minY, center.z);
        } else {
            double maxClamped = Math.min(center.y, maxY);
            center = new Vec3(center.x, maxClamped, center.z);
        }
        EschatonHazardEntity entity = new EschatonHazardEntity(BLACK_HOLE.get(), level);
        entity.setPos(center.x, center.y, center.z);
        // The owner is set before the spawn, so the hazard already has its owner on its first
        // tick.
        entity.setOwner(player);
        spawnHazard(level, entity, "黑洞");
    }

    /**
     * Key in the player's persisted flags that keeps the live fold's UUID between the repeated
     * tick commands.
     */
    private static final String FOLD_ENTITY = "eschaton_space_fold_entity";

    /**
     * Called once per step. The first call, or any call after the stored fold is gone or closing,
     * spawns a new fold at the aimed point and stores its UUID. Every call then advances the fold
     * once. Spawning itself costs nothing; only finishing charges.
     */
    private static int spaceFoldTick(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        SpaceFoldEntity entity = resolveFold(level, player);
        if (entity == null) {
            Vec3 center = lookingPoint(player, 20.0);
            double minY = level.getMinBuildHeight() + 1.0;
            double maxY = level.getMaxBuildHeight() - 1.0;
            double clampedY;
            if (center.y < minY) {
                clampedY = minY;
            } else {
                clampedY = Math.min(center.y, maxY);
            }
            entity = new SpaceFoldEntity(SPACE_FOLD.get(), level);
            entity.setPos(center.x, clampedY, center.z);
            entity.setOwner(player);
            // Spawns directly instead of through spawnHazard, so no warning or error is logged for
            // a failed spawn.
            level.addFreshEntity(entity);
            EschatonCurses.persistedFlags(player).putUUID(FOLD_ENTITY, entity.getUUID());
        }
        entity.advance();
        return 1;
    }

    /**
     * Closes the fold only if it still exists and the cost can be paid. The stored UUID is removed
     * in every case, so the next tick command starts a new fold.
     */
    private static int spaceFoldFinish(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        SpaceFoldEntity entity = resolveFold(level, player);
        if (entity != null && EschatonSkillCost.charge(player, 4.0F, 40.0F)) entity.startClosing();
        EschatonCurses.persistedFlags(player).remove(FOLD_ENTITY);
        return 1;
    }

    /**
     * Returns the stored fold only while it is loaded, is still a SpaceFoldEntity and has not
     * started closing. Otherwise it clears the stale UUID so later calls do not look it up again.
     */
    private static SpaceFoldEntity resolveFold(ServerLevel level, ServerPlayer player) {
        CompoundTag flags = EschatonCurses.persistedFlagsOrNull(player);
        if (flags == null || !flags.hasUUID(FOLD_ENTITY)) return null;
        // The level lookup sees only entities loaded in this level, so a fold in an unloaded chunk
        // or another dimension counts as gone.
        if (level.getEntity(flags.getUUID(FOLD_ENTITY)) instanceof SpaceFoldEntity fold && fold.getCloseProgress() <= 0.0F) {
            return fold;
        }
        flags.remove(FOLD_ENTITY);
        return null;
    }

    /**
     * Charges first, then spawns the flame 1.5 blocks ahead along the horizontal look direction,
     * just below eye height, and launches it along the full look vector, pitch included.
     */
    private static void eschatonFire(ServerPlayer player) {
        if (!EschatonSkillCost.charge(player, 1.0F, 10.0F)) return;
        ServerLevel level = player.serverLevel();
        Vec3 look = player.getLookAngle();
        EschatonFireEntity flame = new EschatonFireEntity(ESCHATON_FIRE.get(), level);
        flame.setPos(player.getX() + look.x * 1.5, player.getEyeY() - 0.2, player.getZ() + look.z * 1.5);
        flame.setOwner(player);
        flame.launch(look);
        spawnHazard(level, flame, "维度重构");
    }

    /**
     * Spawns the entity and only logs problems: a warning when its block is not entity-ticking, an
     * error when addFreshEntity refuses it. Callers cannot tell whether the spawn worked.
     */
    private static void spawnHazard(ServerLevel level, Entity entity, String label) {
        BlockPos pos = entity.blockPosition();
        if (!level.isPositionEntityTicking(pos)) {
            LOGGER.warn("[{}] {} 的落点不在 ticking 区块内 {}：实体可能不会 tick", MOD_ID, label, pos);
        }
        if (!level.addFreshEntity(entity)) {
            LOGGER.error("[{}] {} 生成失败（addFreshEntity 返回 false）：{} @ {}", MOD_ID, label, entity.getType(), pos);
        }
    }

    /**
     * Aim point within range: the nearest living entity near the eye ray before any block hit,
     * else the block hit, else the ray's end. An entity returns its position at its feet, not the
     * hit point.
     */
    private static Vec3 lookingPoint(ServerPlayer player, double range) {
        ServerLevel level = player.serverLevel();
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = start.add(look.scale(range));
        // Only collider shapes stop the ray and fluids are ignored, so the ray passes through
        // water and lava.
        BlockHitResult block = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        double blockDistance = block.getType() == HitResult.Type.MISS ? range : start.distanceTo(block.getLocation());
        LivingEntity picked = null;
        double best = blockDistance;
        // The ray's bounding box is widened by 1.5 so entities beside the line still become
        // candidates; the player, dead entities and spectators are left out.
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, new AABB(start, end).inflate(1.5),
                entity -> entity != player && entity.isAlive() && !entity.isSpectator())) {
            Vec3 relative = candidate.position().subtract(start);
            // Projection onto the look direction gives how far along the ray the candidate lies.
            // Entities behind the eyes, or farther than the current best, are skipped, so a wall
            // hides what is behind it.
            double along = relative.dot(look);
            if (along < 0.0 || along > best) continue;
            double perpendicular = relative.subtract(look.scale(along)).length();
            // The allowed sideways distance grows with the entity's width. Example: a width of 0.6
            // allows 0.6 × 0.8 + 0.5 = 0.98 blocks from the ray.
            if (perpendicular <= candidate.getBbWidth() * 0.8 + 0.5) {
                // Lowering best to this candidate's distance means only nearer entities can
                // replace it, so the nearest one wins.
                best = along;
                picked = candidate;
            }
        }
        if (picked != null) return picked.position();
        return block.getType() == HitResult.Type.MISS ? end : block.getLocation();
    }

    /**
     * Bare effect types giving only a category and a colour. Any behaviour tied to these effects
     * lives in code that checks for them, not in the classes themselves.
     */
    private static final class ErosionEffect extends MobEffect {
        private ErosionEffect() {
            super(MobEffectCategory.HARMFUL, 0x8A2BE2);
        }
    }

    private static final class HealingBlockEffect extends MobEffect {
        private HealingBlockEffect() {
            super(MobEffectCategory.NEUTRAL, 0x9A7BD0);
        }
    }

    private static final class RallyEffect extends MobEffect {
        private RallyEffect() {
            super(MobEffectCategory.BENEFICIAL, NAME_RARE);
        }
    }

    private static final class TimeErosionEffect extends MobEffect {
        private TimeErosionEffect() {
            super(MobEffectCategory.HARMFUL, 0xD9C58A);
        }
    }

    private static final class WardEffect extends MobEffect {
        private WardEffect() {
            super(MobEffectCategory.BENEFICIAL, 0xB14CF0);
        }
    }

    private static final class PlaneShiftEffect extends MobEffect {
        private PlaneShiftEffect() {
            super(MobEffectCategory.BENEFICIAL, 0x9FE8FF);
        }
    }

    private static final class PhantomClawEffect extends MobEffect {
        private PhantomClawEffect() {
            super(MobEffectCategory.BENEFICIAL, 0x7B2FF0);
        }
    }

    private static final class TidalErosionEffect extends MobEffect {
        private TidalErosionEffect() {
            super(MobEffectCategory.HARMFUL, 0x2E7FA8);
        }
    }

    /**
     * One loot injection: the full table id, the chance for the pool's single roll, and the item
     * holder, resolved only when the table loads.
     */
    private record LootInjection(ResourceLocation table, float chance, DeferredItem<Item> item) {
    }
}
