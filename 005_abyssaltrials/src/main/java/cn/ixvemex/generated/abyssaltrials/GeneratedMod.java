/*
 * Retunes hostile mobs and bosses as they load, adds timed server-side attacks for creepers,
 * evokers, dragons and withers, turns a first-stage ender dragon kill into a second dragon fight,
 * fells connected logs when a player breaks one, and registers the mod's items and the enchanted
 * golden apple changes. Entity load events route each entity by type to a tuning method; tags
 * saved on the entity make most changes apply once even across chunk reloads. Static maps keyed by
 * entity UUID or dimension hold the runtime state: entity load adds to them, unload and the tick
 * loops prune them, and server start clears them. Each level tick runs creeper fuses, evoker casts
 * and any pending dragon transition, and every 20th tick also sweeps raiders and zombies and
 * drives tracked dragons and withers. All timers read the shared tickCounter, which only the
 * end-of-server-tick hook advances.
 */
package cn.ixvemex.generated.abyssaltrials;

import cn.ixvemex.generated.abyssaltrials.mixin.EnderDragonFightAccessor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.item.v1.DefaultItemComponentEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.PowerParticleOption;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.DragonChargePlayerPhase;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enderman;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.illager.Evoker;
import net.minecraft.world.entity.monster.illager.Vindicator;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.end.EnderDragonFight;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * All handlers and state are static; the instance only serves as the Fabric entrypoint whose
 * onInitialize wires the handlers to server events.
 */
public final class GeneratedMod implements ModInitializer {
    public static final String MOD_ID = "abyssal_trials";

    /**
     * Builds an item key in the mod namespace; each registration below passes the same key to
     * setId and, through identifier(), to Registry.register, so the item's id and its registry
     * name match.
     */
    private static ResourceKey<Item> itemKey(String path) {
        return ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(MOD_ID, path));
    }

    private static final ResourceKey<Item> CHALLENGE_CORE_KEY = itemKey("challenge_core");
    /**
     * Item registration happens in static initializers, so it runs when this class is first
     * initialized, before onInitialize registers any event handler.
     */
    public static final Item CHALLENGE_CORE = Registry.register(BuiltInRegistries.ITEM, CHALLENGE_CORE_KEY.identifier(), new Item(new Item.Properties().setId(CHALLENGE_CORE_KEY).stacksTo(16)));
    private static final ResourceKey<Item> PROTECTION_V_BOOK_KEY = itemKey("protection_v_book");
    public static final Item PROTECTION_V_BOOK = Registry.register(BuiltInRegistries.ITEM, PROTECTION_V_BOOK_KEY.identifier(), new Item(new Item.Properties().setId(PROTECTION_V_BOOK_KEY).stacksTo(1).rarity(Rarity.RARE)));
    /**
     * The blade's repair ingredients come from whatever items this tag holds at runtime, not from
     * a fixed item.
     */
    private static final TagKey<Item> BLADE_REPAIR_ITEMS = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(MOD_ID, "abyss_dragon_blade_repairs"));
    /**
     * Arguments in order: the block tag the blade cannot harvest drops from (netherite's), 2600
     * durability, mining speed 9, attack damage bonus 6, enchantability 18, and the repair tag
     * above.
     */
    private static final ToolMaterial ABYSS_BLADE_MATERIAL = new ToolMaterial(BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 2600, 9.0F, 6.0F, 18, BLADE_REPAIR_ITEMS);
    private static final ResourceKey<Item> ABYSS_DRAGON_BLADE_KEY = itemKey("abyss_dragon_blade");
    /**
     * sword() adds 3 attack damage on top of the material bonus and sets an attack speed modifier
     * of -2.4, giving the item its sword components.
     */
    public static final Item ABYSS_DRAGON_BLADE = Registry.register(BuiltInRegistries.ITEM, ABYSS_DRAGON_BLADE_KEY.identifier(), new Item(new Item.Properties().setId(ABYSS_DRAGON_BLADE_KEY).sword(ABYSS_BLADE_MATERIAL, 3.0F, -2.4F).rarity(Rarity.EPIC)));
    private static final ResourceKey<Item> DRAGON_BONE_FRAGMENT_KEY = itemKey("dragon_bone_fragment");
    public static final Item DRAGON_BONE_FRAGMENT = Registry.register(BuiltInRegistries.ITEM, DRAGON_BONE_FRAGMENT_KEY.identifier(), new Item(new Item.Properties().setId(DRAGON_BONE_FRAGMENT_KEY).stacksTo(16).rarity(Rarity.RARE)));

    /**
     * Modifier ids: addModifier skips an id already present and the legacy cleanup removes by id,
     * so each id names at most one modifier per attribute instance.
     */
    private static final Identifier MOB_DAMAGE_MODIFIER = Identifier.fromNamespaceAndPath(MOD_ID, "mob_damage");
    private static final Identifier MOB_HEALTH_MODIFIER = Identifier.fromNamespaceAndPath(MOD_ID, "mob_health");
    private static final Identifier BOSS_DAMAGE_MODIFIER = Identifier.fromNamespaceAndPath(MOD_ID, "boss_damage");
    private static final Identifier DRAGON_PHASE_DAMAGE_MODIFIER = Identifier.fromNamespaceAndPath(MOD_ID, "dragon_phase_two_damage");
    private static final Identifier DRAGON_PHASE_SPEED_MODIFIER = Identifier.fromNamespaceAndPath(MOD_ID, "dragon_phase_two_speed");
    private static final Identifier WITHER_RAGE_DAMAGE_MODIFIER = Identifier.fromNamespaceAndPath(MOD_ID, "wither_rage_damage");

    // Boss health targets.
    private static final int BOSS_MAX_HEALTH = 300;
    /**
     * The phase-one dragon uses BOSS_MAX_HEALTH, the dragon spawned for phase two uses this value,
     * and withers use WITHER_MAX_HEALTH; each is set as the attribute base, not as a modifier.
     */
    private static final double DRAGON_PHASE_TWO_HEALTH = 400.0;
    private static final double WITHER_MAX_HEALTH = 500.0;

    // Hostile mob tuning.
    private static final double ZOMBIE_HEALTH = 80.0;
    /**
     * Zombie values are set as attribute bases; the once-a-second sweep resets knockback
     * resistance if anything else changes its base.
     */
    private static final double ZOMBIE_ATTACK = 7.0;
    private static final double ZOMBIE_KNOCKBACK_RESISTANCE = 0.6;
    // Infinite Resistance at or above this amplifier is treated as a leftover buff and stripped.
    private static final int LEGACY_ZOMBIE_RESISTANCE_AMPLIFIER = 2;
    private static final double SKELETON_HEALTH = 60.0;
    private static final double SPIDER_HEALTH = 40.0;
    private static final int SPIDER_SPEED_AMPLIFIER = 2;       // Speed III
    private static final double ENDERMAN_HEALTH = 90.0;
    private static final double ENDERMAN_ATTACK = 14.0;
    private static final int ENDERMAN_BLIND_TICKS = 60;        // (3s)

    private static final float GHAST_INVISIBLE_CHANCE = 0.40f; // chance a ghast is rolled invisible
    /**
     * In ticks at 20 per second: 1200 is 60 s, 240 is 12 s and 400 is 20 s; driveDragonAggression
     * uses the same spans for its rest cycle.
     */
    private static final long PERCH_PERIOD_TICKS = 1200L;
    private static final long PERCH_DURATION_TICKS = 240L;
    private static final long PERCH_APPROACH_CAP_TICKS = 400L;

    private static final double EVOKER_HEALTH = 60.0;
    private static final double VINDICATOR_HEALTH = 45.0;
    private static final double WITCH_HEALTH = 30.0;

    // Evokers cast fangs on a timer when a player is within SPIKE_LINE_RANGE: a random circle around the
    // evoker when the player is within 8 blocks, otherwise a line of fangs toward the player.
    private static final double SPIKE_LINE_RANGE = 45.0;
    private static final long SPIKE_COOLDOWN_TICKS = 80L; // ~4s
    public static final float SPIKE_DAMAGE = 25.0F;
    public static final float SPIKE_MAX_VS_PROTECTED = 1.0F;
    /**
     * A close-range wave is one fang under the target plus SPIKE_WAVE_COUNT - 1 scattered fangs,
     * so nine random ones.
     */
    private static final int SPIKE_WAVE_COUNT = 10;

    /**
     * A non-baby zombie with an empty slot gets each of helmet, leggings and boots with
     * probability 0.5 + 0.5 × 0.8 = 0.9; the chestplate is unconditional.
     */
    private static final float ZOMBIE_FULL_SET_CHANCE = 0.5f;
    private static final float ZOMBIE_PIECE_CHANCE = 0.8f;

    /**
     * The count includes the log the player broke, so at most 63 further logs fall.
     */
    private static final int MAX_TREE_LOGS = 64;

    /**
     * The same radius sizes the breath cloud and the immediate damage dealt when it spawns.
     */
    private static final float BREATH_RADIUS = 3.3F;
    private static final int BREATH_CLOUD_DURATION = 100;

    /**
     * A dragon this many blocks or more above its nearest player, and within 60 blocks of it,
     * dives at once instead of waiting for its dive timer.
     */
    private static final double ABYSSAL_ALTITUDE_DIVE_DROP = 16.0;

    /**
     * Entity tags are saved with the entity, so these markers survive chunk unloads and restarts,
     * unlike the static maps below.
     */
    public static final String TAG_BUFFED = MOD_ID + ":buffed";
    public static final String TAG_DRAGON_ONE = MOD_ID + ":dragon_phase_one";
    public static final String TAG_DRAGON_TWO = MOD_ID + ":dragon_phase_two";
    /**
     * Marks the area clouds made by spawnGiantBreath; public along with BREATH_TICK_DAMAGE so
     * other classes can recognise those clouds.
     */
    public static final String TAG_BREATH = MOD_ID + ":breath_cloud";
    public static final float BREATH_TICK_DAMAGE = 3.0F;

    /**
     * Shared once-only marker for zombies, skeletons and spiders; configureDragon strips it from a
     * dragon it sees for the first time.
     */
    private static final String TAG_TUNED = MOD_ID + ":tuned_v3";
    // One-time marker for the enderman tuning.
    private static final String TAG_ENDERMAN = MOD_ID + ":enderman_v1";
    // One-time invisibility roll per ghast.
    private static final String TAG_GHAST_ROLLED = MOD_ID + ":ghast_rolled_v1";
    private static final String TAG_GHAST_INVISIBLE = MOD_ID + ":ghast_invisible_v1";
    // Marker for raiders that received the raid loadout.
    private static final String TAG_RAIDER_LOADOUT = MOD_ID + ":raid_loadout_v2";
    private static final String TAG_EVOKER_TOTEM = MOD_ID + ":evoker_totem_v1";

    /**
     * Dragon and wither sets are not split by dimension; tickWorld looks each UUID up in the level
     * being ticked, so entries living in another level are skipped there.
     */
    private static final Set<UUID> TRACKED_DRAGONS = new HashSet<>();
    private static final Set<UUID> TRACKED_WITHERS = new HashSet<>();
    /**
     * Dragons whose low-health crystal sweep has already run; Set.add returning false is what
     * keeps the sweep to once per dragon.
     */
    private static final Set<UUID> LATE_SWEEP_DONE = new HashSet<>();
    /**
     * Creeper UUIDs per dimension; entries leave on unload or when tickCreepers finds the creeper
     * missing or dead.
     */
    private static final Map<ResourceKey<net.minecraft.world.level.Level>, Set<UUID>> TRACKED_CREEPERS = new HashMap<>();
    // Every loaded evoker is tracked so its fangs can be cast on a timer.
    private static final Map<ResourceKey<net.minecraft.world.level.Level>, Set<UUID>> TRACKED_EVOKERS = new HashMap<>();
    /**
     * Tick at which each evoker may cast again; no entry means it may cast now.
     */
    private static final Map<UUID, Long> SPIKE_READY_AT = new HashMap<>();
    /**
     * Tick at which each dragon may bite again; phase two is a new entity with a new UUID, so it
     * starts without a cooldown.
     */
    private static final Map<UUID, Long> BITE_READY_AT = new HashMap<>();

    /**
     * Present only while a dragon is in a rest attempt; the two slots are stage and deadline, as
     * described in driveDragonAggression.
     */
    private static final Map<UUID, long[]> DRAGON_REST = new HashMap<>();
    /**
     * Tick at which a dragon not currently resting starts its next rest attempt.
     */
    private static final Map<UUID, Long> DRAGON_NEXT_REST_AT = new HashMap<>();
    /**
     * First non-empty snapshot of crystal positions per dimension, used to relight crystals at the
     * same places after phase one dies.
     */
    private static final Map<ResourceKey<net.minecraft.world.level.Level>, List<Vec3>> CRYSTAL_SPOTS = new HashMap<>();
    /**
     * At most one pending phase change per dimension; a second phase-one death in the same
     * dimension before it finishes replaces the earlier entry.
     */
    private static final Map<ResourceKey<net.minecraft.world.level.Level>, DragonTransition> DRAGON_TRANSITIONS = new HashMap<>();
    /**
     * Set for the duration of a chop on the current thread, so a block-break callback arriving
     * during fellConnectedLogs does not start another chop.
     */
    private static final ThreadLocal<Boolean> BREAKING_TREE = ThreadLocal.withInitial(() -> Boolean.FALSE);
    /**
     * Half-width of the crystal search cube, which is therefore 2048 blocks on each side.
     */
    private static final double CRYSTAL_SCAN_RADIUS = 1024.0;
    // Monotonic server tick counter (END_SERVER_TICK); drives all timed logic.
    private static long tickCounter = 0L;
    /**
     * Read-only access to the tick counter for code outside this class.
     */
    public static long currentTick() { return tickCounter; }

    @Override
    public void onInitialize() {
        ServerEntityEvents.ENTITY_LOAD.register(GeneratedMod::onEntityLoad);
        ServerEntityEvents.ENTITY_UNLOAD.register(GeneratedMod::onEntityUnload);
        ServerLivingEntityEvents.AFTER_DEATH.register(GeneratedMod::onEntityDeath);
        PlayerBlockBreakEvents.AFTER.register(GeneratedMod::onBlockBreak);
        // END_LEVEL_TICK fires once per level, while END_SERVER_TICK fires after all levels have
        // ticked, so every level reads the same tickCounter value within one server tick.
        ServerTickEvents.END_LEVEL_TICK.register(GeneratedMod::tickWorld);
        ServerTickEvents.END_SERVER_TICK.register(server -> tickCounter++);
        // Tracking state is cleared each time a server starts.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> clearRuntimeState());
        // Adds the blade to the vanilla combat tab and the bone fragment to the ingredients tab.
        CreativeModeTabEvents.modifyOutputEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("combat"))).register(output -> output.accept(new ItemStack(ABYSS_DRAGON_BLADE)));
        CreativeModeTabEvents.modifyOutputEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("ingredients"))).register(output -> output.accept(new ItemStack(DRAGON_BONE_FRAGMENT)));
        registerEnchantedAppleTweak();
        StarterChest.register();
        // The handler always returns true, so it never cancels damage; it only adds three seconds
        // of Blindness whenever a player is about to take damage whose attacking entity is an
        // enderman.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (entity instanceof ServerPlayer && source.getEntity() instanceof Enderman) {
                entity.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, ENDERMAN_BLIND_TICKS, 0, false, true, true));
            }
            return true;
        });
    }

    /**
     * Only the static maps are reset; entity tags persist, so tagged mobs keep their tuning while
     * trackers refill from load events and dragon rest timers start over.
     */
    private static void clearRuntimeState() {
        TRACKED_DRAGONS.clear();
        TRACKED_WITHERS.clear();
        LATE_SWEEP_DONE.clear();
        TRACKED_CREEPERS.clear();
        TRACKED_EVOKERS.clear();
        SPIKE_READY_AT.clear();
        BITE_READY_AT.clear();
        DRAGON_REST.clear();
        DRAGON_NEXT_REST_AT.clear();
        CRYSTAL_SPOTS.clear();
        DRAGON_TRANSITIONS.clear();
    }

    /**
     * Runs on every load, chunk reloads included, so each tuning method guards itself with tags.
     * The else-if chain stops at the first matching type, so a mob gets only the most specific
     * treatment and plain Monster handling covers the rest.
     */
    private static void onEntityLoad(Entity entity, ServerLevel world) {
        if (entity instanceof Evoker evoker) {
            // Evokers are tracked before the chain because they are also raiders and must reach
            // the raider branch as well.
            TRACKED_EVOKERS.computeIfAbsent(world.dimension(), k -> new HashSet<>()).add(evoker.getUUID());
        }
        if (entity instanceof EnderDragon dragon) {
            configureDragon(dragon, world);
            TRACKED_DRAGONS.add(dragon.getUUID());
        } else if (entity instanceof WitherBoss wither) {
            configureWither(wither);
            TRACKED_WITHERS.add(wither.getUUID());
        } else if (entity instanceof Raider raider) {
            // Every loaded raider gets Strength II + Speed I and its signature item
            // (axe for Vindicators, offhand totem for Evokers).
            strengthenRaidRaider(raider);
        } else if (entity instanceof Creeper creeper) {
            // Creepers are only recorded here; their fuse behaviour is applied each tick by
            // tickCreepers.
            TRACKED_CREEPERS.computeIfAbsent(world.dimension(), k -> new HashSet<>()).add(creeper.getUUID());
        } else if (entity instanceof AbstractSkeleton skeleton) {
            tuneSkeleton(skeleton);
        } else if (entity instanceof Spider spider) {
            tuneSpider(spider);
        } else if (entity instanceof Zombie zombie) {
            tuneZombie(zombie);
        } else if (entity instanceof Enderman enderman) {
            tuneEnderman(enderman);
        } else if (entity instanceof Ghast ghast) {
            tuneGhast(ghast);
        } else if (entity instanceof Monster hostile) {
            strengthenHostile(hostile);
        }
    }

    // Unloaded mobs are dropped from the tracking sets so nothing leaks over a long-running server.
    private static void onEntityUnload(Entity entity, ServerLevel world) {
        // Every per-dragon entry is dropped here, so a dragon reloaded later starts with a fresh
        // bite cooldown, rest schedule and sweep flag.
        if (entity instanceof EnderDragon) {
            TRACKED_DRAGONS.remove(entity.getUUID());
            BITE_READY_AT.remove(entity.getUUID());
            LATE_SWEEP_DONE.remove(entity.getUUID());
            DRAGON_REST.remove(entity.getUUID());
            DRAGON_NEXT_REST_AT.remove(entity.getUUID());
        } else if (entity instanceof WitherBoss) {
            TRACKED_WITHERS.remove(entity.getUUID());
        } else if (entity instanceof Creeper) {
            // The null check covers a dimension in which no creeper was ever tracked.
            Set<UUID> ids = TRACKED_CREEPERS.get(world.dimension());
            if (ids != null) {
                ids.remove(entity.getUUID());
            }
        } else if (entity instanceof Evoker) {
            Set<UUID> ids = TRACKED_EVOKERS.get(world.dimension());
            if (ids != null) {
                ids.remove(entity.getUUID());
            }
            SPIKE_READY_AT.remove(entity.getUUID());
        }
    }

    /**
     * Zombie = fixed health, attack damage and knockback resistance, plus iron armor. Adult zombies get a full
     * set on 50% of spawns; otherwise the chestplate always and each other piece at an 80% chance.
     */
    private static void tuneZombie(Zombie zombie) {
        // Tags are saved with the entity, so this returns early on every later load and the fixed
        // values are applied once per zombie.
        if (zombie.entityTags().contains(TAG_TUNED)) {
            return;
        }
        zombie.addTag(TAG_TUNED);

        // Drop older percentage modifiers so they don't stack with the new base values.
        clearLegacyMobModifiers(zombie);
        // Base values replace the vanilla ones outright; with the old percentage modifiers gone,
        // max health ends at exactly 80 and attack damage at 7 unless other modifiers exist.
        setAttributeBase(zombie, Attributes.MAX_HEALTH, ZOMBIE_HEALTH);
        setAttributeBase(zombie, Attributes.ATTACK_DAMAGE, ZOMBIE_ATTACK);
        setAttributeBase(zombie, Attributes.KNOCKBACK_RESISTANCE, ZOMBIE_KNOCKBACK_RESISTANCE);
        // Health is raised to the new maximum after the base change so the zombie starts at full
        // 80 instead of keeping its old current value.
        zombie.setHealth(zombie.getMaxHealth());

        // Also called every second by the tickWorld sweep for tuned zombies, so such an effect is
        // stripped again if it reappears.
        stripLegacyZombieResistance(zombie);
        equipIronArmor(zombie);
    }

    /**
     * Only infinite Resistance at amplifier 2 or more (Resistance III and up) is removed; a timed
     * or weaker Resistance is left alone.
     */
    private static void stripLegacyZombieResistance(Zombie zombie) {
        MobEffectInstance resistance = zombie.getEffect(MobEffects.RESISTANCE);
        if (resistance != null
                && resistance.isInfiniteDuration()
                && resistance.getAmplifier() >= LEGACY_ZOMBIE_RESISTANCE_AMPLIFIER) {
            zombie.removeEffect(MobEffects.RESISTANCE);
        }
    }

    /** Skeleton = fixed health + Strength II. Runs once per skeleton (tag-guarded), same scheme as tuneZombie. */
    private static void tuneSkeleton(AbstractSkeleton skeleton) {
        // The flow matches tuneZombie: tag, drop the mod's old percentage modifiers, set base
        // health, then heal to full.
        if (skeleton.entityTags().contains(TAG_TUNED)) {
            return;
        }
        skeleton.addTag(TAG_TUNED);
        clearLegacyMobModifiers(skeleton);
        setAttributeBase(skeleton, Attributes.MAX_HEALTH, SKELETON_HEALTH);
        skeleton.setHealth(skeleton.getMaxHealth());
        // Adds infinite Strength II only when the skeleton has no Strength at all, so an existing
        // Strength of any level or length is kept as is.
        if (!skeleton.hasEffect(MobEffects.STRENGTH)) {
            skeleton.addEffect(new MobEffectInstance(MobEffects.STRENGTH, -1, 1, false, true, true));
        }
    }

    /**
     * Spider = fixed health + Speed III. Runs once per spider (tag-guarded) — same convention as
     * tuneZombie/tuneSkeleton.
     */
    private static void tuneSpider(Spider spider) {
        // Adds infinite Speed III only when no Speed effect is present, keeping any existing one.
        if (spider.entityTags().contains(TAG_TUNED)) {
            return;
        }
        spider.addTag(TAG_TUNED);
        clearLegacyMobModifiers(spider);
        setAttributeBase(spider, Attributes.MAX_HEALTH, SPIDER_HEALTH);
        spider.setHealth(spider.getMaxHealth());
        if (!spider.hasEffect(MobEffects.SPEED)) {
            spider.addEffect(new MobEffectInstance(MobEffects.SPEED, -1, SPIDER_SPEED_AMPLIFIER, false, true, true));
        }
    }

    // Enderman = fixed health and attack damage. Runs once per enderman (tag-guarded); the blindness on hit is
    // applied from the damage callback in onInitialize.
    private static void tuneEnderman(Enderman enderman) {
        // Uses its own marker rather than TAG_TUNED, so endermen already carrying TAG_TUNED still
        // receive this tuning once.
        if (enderman.entityTags().contains(TAG_ENDERMAN)) {
            return;
        }
        enderman.addTag(TAG_ENDERMAN);
        // The literal is the same string as TAG_BUFFED.
        enderman.entityTags().remove("abyssal_trials:buffed"); // drop the generic hostile marker
        clearLegacyMobModifiers(enderman); // old modifiers must not compound with the base values below
        setAttributeBase(enderman, Attributes.MAX_HEALTH, ENDERMAN_HEALTH);
        setAttributeBase(enderman, Attributes.ATTACK_DAMAGE, ENDERMAN_ATTACK);
        enderman.setHealth(enderman.getMaxHealth());
    }

    /**
     * Ghast invisibility is a one-time per-entity roll (tag-guarded so chunk reloads don't re-roll). Hidden
     * ghasts keep an infinite, particle-less Invisibility that is re-applied if it is ever missing.
     */
    private static void tuneGhast(Ghast ghast) {
        // The invisible marker is checked first, so a hidden ghast gets its effect back on every
        // load, while a ghast that rolled visible returns at the next check.
        Set<String> tags = ghast.entityTags();
        if (tags.contains(TAG_GHAST_INVISIBLE)) {
            if (!ghast.hasEffect(MobEffects.INVISIBILITY)) {
                ghast.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, -1, 0, false, false, false));
            }
            return;
        }
        if (tags.contains(TAG_GHAST_ROLLED)) {
            return; // rolled already; came up "visible", leave it alone
        }
        tags.add(TAG_GHAST_ROLLED);
        // nextFloat is in [0, 1), so 40% of ghasts roll invisible; the rolled marker is added
        // before the roll, making the outcome final either way.
        if (ghast.getRandom().nextFloat() < GHAST_INVISIBLE_CHANCE) {
            tags.add(TAG_GHAST_INVISIBLE);
            ghast.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, -1, 0, false, false, false));
        }
    }

    private static void equipIronArmor(Zombie zombie) {
        // Baby zombies get no armour at all.
        if (zombie.isBaby()) {
            return;
        }
        // The full-set roll happens once up front; when it succeeds, || short-circuits and no
        // per-piece random numbers are drawn.
        boolean fullSet = zombie.getRandom().nextFloat() < ZOMBIE_FULL_SET_CHANCE;
        // Each slot is filled only when empty, so armour a zombie already wears is never replaced.
        if (zombie.getItemBySlot(EquipmentSlot.CHEST).isEmpty()) {
            zombie.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        }
        if ((fullSet || zombie.getRandom().nextFloat() < ZOMBIE_PIECE_CHANCE) && zombie.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
            zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        }
        if ((fullSet || zombie.getRandom().nextFloat() < ZOMBIE_PIECE_CHANCE) && zombie.getItemBySlot(EquipmentSlot.LEGS).isEmpty()) {
            zombie.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.IRON_LEGGINGS));
        }
        if ((fullSet || zombie.getRandom().nextFloat() < ZOMBIE_PIECE_CHANCE) && zombie.getItemBySlot(EquipmentSlot.FEET).isEmpty()) {
            zombie.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.IRON_BOOTS));
        }
    }

    // Exact health overrides. Reapplied on every load so previous multiplier modifiers cannot drift/stack.
    private static double exactHealthFor(Monster hostile) {
        // A return of -1 means no exact override; strengthenHostile tests the result with > 0.
        if (hostile instanceof Evoker) {
            return EVOKER_HEALTH;
        }
        if (hostile instanceof Vindicator) {
            return VINDICATOR_HEALTH;
        }
        if (hostile instanceof Witch) {
            return WITCH_HEALTH;
        }
        return -1.0;
    }

    private static void strengthenHostile(Monster hostile) {
        // The exact health reset runs on every call, before the tag guard, so a listed type always
        // ends with that base and no percentage health modifier, even on reloads.
        double exactHealth = exactHealthFor(hostile);
        if (exactHealth > 0) {
            AttributeInstance health = hostile.getAttribute(Attributes.MAX_HEALTH);
            if (health != null) {
                health.removeModifier(MOB_HEALTH_MODIFIER);
                health.setBaseValue(exactHealth);
            }
        }
        // The difficulty-scaled modifiers below are applied only once per entity.
        if (hostile.entityTags().contains(TAG_BUFFED)) {
            return;
        }
        // Everything after the marker runs once per entity.
        hostile.addTag(TAG_BUFFED);
        // Difficulty ids run from 0 (peaceful) to 3 (hard). On hard, health gets +0.5 and attack
        // +0.45 as ADD_MULTIPLIED_TOTAL modifiers, so a base of 20 health becomes 30.
        int tier = hostile.level().getDifficulty().getId();
        double healthBonus = 0.2 + tier * 0.1;
        double attackBonus = 0.15 + tier * 0.1;
        // Types with an exact health keep that value and get no percentage health bonus, but they
        // still get the attack bonus.
        if (exactHealth <= 0) {
            addModifier(hostile, Attributes.MAX_HEALTH, MOB_HEALTH_MODIFIER, healthBonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }
        addModifier(hostile, Attributes.ATTACK_DAMAGE, MOB_DAMAGE_MODIFIER, attackBonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        hostile.setHealth(hostile.getMaxHealth());
        if (tier >= 2) {
            hostile.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 240, 0, true, false, false));
        }
    }

    /**
     * Strengthens a raider with Strength II + Speed I and arms Vindicators with a Sharpness I diamond axe and
     * Evokers with a Totem of Undying in the offhand.
     */
    public static void strengthenRaidRaider(Raider raider) {
        // strengthenHostile does its once-only work behind TAG_BUFFED, so the repeated sweep calls
        // only repeat its exact-health reset.
        strengthenHostile(raider);

        // Vindicator: diamond axe with Sharpness I, never dropped.
        if (raider instanceof Vindicator vindicator) {
            // The Sharpness holder is looked up from the level's registry each call; lookupOrThrow
            // and getOrThrow throw if the entry is absent.
            ItemStack main = vindicator.getItemBySlot(EquipmentSlot.MAINHAND);
            Holder<Enchantment> sharpness = vindicator.level().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.SHARPNESS);
            boolean alreadyArmed = main.is(Items.DIAMOND_AXE)
                && main.getEnchantments().getLevel(sharpness) == 1;
            if (!alreadyArmed) {
                ItemStack ax = new ItemStack(Items.DIAMOND_AXE);
                ax.enchant(sharpness, 1);
                vindicator.setItemSlot(EquipmentSlot.MAINHAND, ax);
            }
            // The zero drop chance is set every call, so even an axe that was already in hand
            // never drops.
            vindicator.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        }
        // Evoker: a Totem of Undying in the offhand, handed out once (tag-guarded).
        else if (raider instanceof Evoker evoker) {
            // Unlike the axe, the totem is handed out only once, behind its own tag.
            armEvokerTotem(evoker);
        }

        // Marker only; this runs on load and again from the once-a-second sweep for raiders in an active raid.
        raider.addTag(TAG_RAIDER_LOADOUT);

        // Re-apply the effects when missing, too weak or about to run out.
        MobEffectInstance existingStrength = raider.getEffect(MobEffects.STRENGTH);
        // Amplifier 1 is Strength II; both effects are infinite, ambient and hidden from particles
        // and the HUD icon.
        if (existingStrength == null || existingStrength.getAmplifier() < 1 || existingStrength.getDuration() < 40) {
            raider.addEffect(new MobEffectInstance(MobEffects.STRENGTH, -1, 1, true, false, false));
        }
        MobEffectInstance existingSpeed = raider.getEffect(MobEffects.SPEED);
        if (existingSpeed == null || existingSpeed.getDuration() < 40) {
            raider.addEffect(new MobEffectInstance(MobEffects.SPEED, -1, 0, true, false, false));
        }
    }

    /**
     * The tag is set before the slot check, so an evoker that already holds something in its
     * offhand never gets a totem later.
     */
    private static void armEvokerTotem(Evoker evoker) {
        if (evoker.entityTags().contains(TAG_EVOKER_TOTEM)) {
            return;
        }
        evoker.addTag(TAG_EVOKER_TOTEM);
        if (evoker.getItemBySlot(EquipmentSlot.OFFHAND).isEmpty()) {
            evoker.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.TOTEM_OF_UNDYING));
            evoker.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
        }
    }

    /**
     * Tag-guarded once-only setup; tickWither calls it again if the marker goes missing.
     */
    private static void configureWither(WitherBoss wither) {
        if (wither.entityTags().contains(TAG_BUFFED)) {
            return;
        }
        wither.addTag(TAG_BUFFED);
        AttributeInstance maxHealth = wither.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.setBaseValue(WITHER_MAX_HEALTH);
        }
        wither.setHealth(wither.getMaxHealth());
        // Two ADD_MULTIPLIED_TOTAL modifiers multiply: 1.35 × 1.75 = 2.3625, so a base attack
        // damage of 10 becomes 23.625.
        addModifier(wither, Attributes.ATTACK_DAMAGE, BOSS_DAMAGE_MODIFIER, 0.35, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        addModifier(wither, Attributes.ATTACK_DAMAGE, WITHER_RAGE_DAMAGE_MODIFIER, 0.75, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        wither.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, -1, 0, true, false, false));
        wither.addEffect(new MobEffectInstance(MobEffects.SPEED, -1, 1, true, false, false));
        wither.setCustomName(Component.translatable("entity.abyssal_trials.wither").withStyle(ChatFormatting.DARK_RED));
        wither.setCustomNameVisible(true);
    }

    /**
     * Fight relinking and perch origin run on every load, before the tag checks, so they apply to
     * dragons of both phases.
     */
    private static void configureDragon(EnderDragon dragon, ServerLevel world) {
        healFightRegistration(dragon, world);
        pinPerchOrigin(dragon, world);
        Set<String> tags = dragon.entityTags();
        // A phase-two dragon got its stats from configurePhaseTwoStats when spawned; here only
        // stray phase-one and buffed markers are removed.
        if (tags.contains(TAG_DRAGON_TWO)) {
            tags.remove(TAG_DRAGON_ONE);
            tags.remove(TAG_BUFFED);
            return;
        }
        if (tags.contains(TAG_DRAGON_ONE)) {
            return;
        }
        // First sight of a dragon: stale markers are cleared, it is marked phase one and given 300
        // health, +35% attack damage and a visible name.
        tags.remove(TAG_DRAGON_TWO);
        tags.remove(TAG_BUFFED);
        tags.remove(TAG_TUNED);
        tags.add(TAG_DRAGON_ONE);
        setAttributeBase(dragon, Attributes.MAX_HEALTH, BOSS_MAX_HEALTH);
        dragon.setHealth(BOSS_MAX_HEALTH);
        addModifier(dragon, Attributes.ATTACK_DAMAGE, BOSS_DAMAGE_MODIFIER, 0.35, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        dragon.setCustomName(Component.translatable("entity.abyssal_trials.ender_dragon").withStyle(ChatFormatting.DARK_PURPLE));
        dragon.setCustomNameVisible(true);
        // Snapshots crystal positions around the dragon so they can be restored for phase two; the
        // snapshot is kept only once per dimension.
        rememberCrystalSpots(world, dragon.position());
    }

    /**
     * If the dragon is alive but the fight tracks a different dragon UUID, point the fight at this dragon,
     * clear the "dragon killed" flag and link the dragon back to the fight.
     */
    private static void healFightRegistration(EnderDragon dragon, ServerLevel world) {
        // A dead dragon is skipped so the fight is never pointed at a corpse.
        if (!dragon.isAlive()) {
            return;
        }
        EnderDragonFight fight = world.getDragonFight();
        if (fight == null) {
            return;
        }
        // A fight tracking another UUID, or none after a phase-one death, is rewired to this
        // dragon and marked as not killed.
        if (!dragon.getUUID().equals(fight.dragonUUID())) {
            EnderDragonFightAccessor access = (EnderDragonFightAccessor) fight;
            access.abyssal$setDragonUuid(dragon.getUUID());
            access.abyssal$setDragonKilled(false);
            dragon.setDragonFight(fight);
            return;
        }
    }

    /**
     * The perch point is taken from the exit portal location, else the fight origin, else (0, 128,
     * 0); it is written only when the dragon's current origin differs.
     */
    private static void pinPerchOrigin(EnderDragon dragon, ServerLevel world) {
        BlockPos portal = null;
        EnderDragonFight fight = world.getDragonFight();
        if (fight != null) {
            EnderDragonFightAccessor access = (EnderDragonFightAccessor) fight;
            portal = access.abyssal$getExitPortalLocation();
            if (portal == null) {
                portal = access.abyssal$getOrigin();
            }
        }
        if (portal == null) {
            portal = new BlockPos(0, 128, 0);
        }
        BlockPos current = dragon.getFightOrigin();
        if (current == null || !current.equals(portal)) {
            dragon.setFightOrigin(portal);
        }
    }

    /**
     * Runs before the dragon is added to the world: base health 400 with full health, +65% attack
     * damage (×1.65) and +30% movement speed (×1.3).
     */
    private static void configurePhaseTwoStats(EnderDragon dragon) {
        setAttributeBase(dragon, Attributes.MAX_HEALTH, DRAGON_PHASE_TWO_HEALTH);
        dragon.setHealth((float) DRAGON_PHASE_TWO_HEALTH);
        addModifier(dragon, Attributes.ATTACK_DAMAGE, DRAGON_PHASE_DAMAGE_MODIFIER, 0.65, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        addModifier(dragon, Attributes.MOVEMENT_SPEED, DRAGON_PHASE_SPEED_MODIFIER, 0.30, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        dragon.setCustomName(Component.translatable("entity.abyssal_trials.ender_dragon_phase_two").withStyle(ChatFormatting.GOLD));
        dragon.setCustomNameVisible(true);
    }

    /**
     * Creepers, evokers and the transition run every tick; everything below runs only when
     * tickCounter is a multiple of 20, so dragon and wither timers are only ever checked at
     * 20-tick steps.
     */
    private static void tickWorld(ServerLevel world) {
        tickCreepers(world);
        tickEvokers(world);
        tickDragonTransition(world);
        long time = tickCounter;
        if (time % 20L != 0) {
            return;
        }
        // Once-a-second sweep: re-arm raiders in an active raid and keep tuned zombies in line.
        for (Entity entity : world.getAllEntities()) {
            // Only raiders in an active raid are refreshed each second; others keep what they got
            // on load.
            if (entity instanceof Raider raider && raider.hasActiveRaid()) {
                strengthenRaidRaider(raider);
            } else if (entity instanceof Zombie zombie && zombie.entityTags().contains(TAG_TUNED)) {
                AttributeInstance attribute = zombie.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
                // The base is compared exactly and reset only when something has changed it.
                if (attribute != null && attribute.getBaseValue() != ZOMBIE_KNOCKBACK_RESISTANCE) {
                    attribute.setBaseValue(ZOMBIE_KNOCKBACK_RESISTANCE);
                }
                stripLegacyZombieResistance(zombie);
            }
        }
        // Tick the tracked bosses.
        for (UUID uuid : TRACKED_DRAGONS.toArray(UUID[]::new)) {
            // Looping over an array copy lets the set change during the loop without a
            // ConcurrentModificationException.
            Entity found = world.getEntity(uuid);
            if (found instanceof EnderDragon dragon && dragon.isAlive()) {
                tickDragon(dragon, time);
            }
        }
        for (UUID uuid : TRACKED_WITHERS.toArray(UUID[]::new)) {
            Entity found = world.getEntity(uuid);
            if (found instanceof WitherBoss wither && wither.isAlive()) {
                tickWither(wither, time);
            }
        }
    }

    // Creepers ignite once their target is within 2.5 blocks; otherwise their swell is reversed.
    private static void tickCreepers(ServerLevel world) {
        // Each tick, every tracked creeper in this dimension has its fuse rule applied; missing or
        // dead ones are pruned.
        Set<UUID> ids = TRACKED_CREEPERS.get(world.dimension());
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // A copy is iterated because entries are removed inside the loop.
        for (UUID uuid : ids.toArray(UUID[]::new)) {
            Entity found = world.getEntityInAnyDimension(uuid);
            if (found instanceof Creeper creeper && creeper.isAlive()) {
                applyCreeperFuse(creeper);
            } else {
                ids.remove(uuid);
            }
        }
    }

    private static void applyCreeperFuse(Creeper creeper) {
        LivingEntity target = creeper.getTarget();
        if (creeper.isIgnited()) {
            // Once ignited, a creeper is kept swelling forward and can no longer be calmed by the
            // branch below.
            if (creeper.getSwellDir() <= 0) {
                creeper.setSwellDir(1);
            }
            return;
        }
        // 6.25 is 2.5 squared, matching a squared distance; a creeper with no living target is
        // treated as out of range.
        if (target != null && target.isAlive() && creeper.distanceToSqr(target) <= 6.25D) {
            creeper.ignite();
        } else {
            // Reversing the swell makes a creeper the vanilla AI started swelling back off while
            // its target is farther than 2.5 blocks.
            creeper.setSwellDir(-1);
        }
    }

    private static void tickEvokers(ServerLevel world) {
        Set<UUID> ids = TRACKED_EVOKERS.get(world.dimension());
        if (ids == null || ids.isEmpty()) {
            return;
        }
        long now = tickCounter;
        for (UUID uuid : ids.toArray(UUID[]::new)) {
            Entity found = world.getEntityInAnyDimension(uuid);
            if (!(found instanceof Evoker evoker) || !evoker.isAlive()) {
                ids.remove(uuid);
                continue;
            }
            // Per-evoker cooldown between casts.
            Long ready = SPIKE_READY_AT.get(uuid);
            // No entry means the evoker has never cast and may cast now.
            if (ready != null && now < ready) {
                continue;
            }
            ServerPlayer target = nearestPlayer(evoker, SPIKE_LINE_RANGE);
            if (target == null) {
                continue;
            }
            // The cooldown is stamped only when a player is in range, so an evoker with nobody
            // within 45 blocks checks again next tick.
            SPIKE_READY_AT.put(uuid, now + SPIKE_COOLDOWN_TICKS);
            double distSq = evoker.distanceToSqr(target);
            // 64 is 8 squared: a player within 8 blocks gets the scattered wave, anyone farther
            // the rolling line.
            if (distSq <= 64.0D) {
                summonSpikeWave(evoker, target, world);
            } else {
                summonSpikeLine(evoker, target, world);
            }
        }
    }

    private static void summonSpikeWave(Evoker evoker, ServerPlayer target, ServerLevel world) {
        // Fangs scattered anywhere within 8 blocks of the evoker.
        RandomSource random = evoker.getRandom();
        // Scatter is centred on the evoker, while the first fang is placed on the target.
        double cx = evoker.getX();
        double cz = evoker.getZ();
        // First fang directly under the target.
        spawnSpike(evoker, target, world, target.getX(), target.getZ(), 0);
        // The first fang has warmup 0 so it snaps at once under the target; the loop adds the
        // rest.
        for (int i = 1; i < SPIKE_WAVE_COUNT; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            // The square root spreads points evenly over the disc's area; without it they would
            // bunch toward the centre. A draw of 0.25 gives distance 4.
            double distance = 8.0D * Math.sqrt(random.nextDouble());
            double x = cx + Math.cos(angle) * distance;
            double z = cz + Math.sin(angle) * distance;
            // Random warmups of 0 to 11 ticks stagger when the scattered fangs snap.
            spawnSpike(evoker, target, world, x, z, random.nextInt(12));
        }
        world.playSound(null, cx, evoker.getY() + 1.0, cz, SoundEvents.EVOKER_PREPARE_ATTACK, SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    private static void summonSpikeLine(Evoker evoker, ServerPlayer target, ServerLevel world) {
        // A line of fangs from the evoker toward the target, one per block, each a little later than the last
        // so the line rolls toward the player.
        double dx = target.getX() - evoker.getX();
        // Only horizontal distance counts; height is handled per fang below.
        double dz = target.getZ() - evoker.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Guards the division below when the target stands almost straight above or below the
        // evoker.
        if (dist < 0.001D) {
            return;
        }
        // Fang count = floor(dist), capped at SPIKE_LINE_RANGE.
        int count = (int) Math.floor(Math.min(dist, SPIKE_LINE_RANGE));
        double dirX = dx / dist;
        double dirZ = dz / dist;
        // Every fang in the line shares one yaw in radians, derived from the reversed direction
        // vector.
        float yawRad = (float) Math.atan2(-dirZ, -dirX);
        // For a horizontal distance of 20.7 the count is 20, so fangs stand 1 through 20 blocks
        // along the line.
        for (int i = 1; i <= count; i++) {
            double x = evoker.getX() + dirX * i;
            double z = evoker.getZ() + dirZ * i;
            // Interpolate the height between the evoker and the target.
            double slope = (double) i / (double) count;
            // Fang i takes a height i/count of the way from the evoker's Y to the target's Y, then
            // snaps to ground.
            double rawY = evoker.getY() + (target.getY() - evoker.getY()) * slope;
            double y = spikeGroundY(world, x, z, rawY);
            // Warmup grows by one tick every two fangs through integer division: fang 1 waits 10
            // ticks, fang 20 waits 20, so the line sweeps outward.
            EvokerFangs fang = new EvokerFangs(world, x, y, z, yawRad, 10 + (i / 2), evoker);
            world.addFreshEntity(fang);
        }
        world.playSound(null, evoker.getX(), evoker.getY() + 1.0, evoker.getZ(), SoundEvents.EVOKER_PREPARE_ATTACK, SoundSource.HOSTILE, 1.0F, 0.85F);
    }

    private static void spawnSpike(Evoker evoker, ServerPlayer target, ServerLevel world, double x, double z, int warmup) {
        // Wave fangs use the target's height as the search hint, unlike line fangs, which use an
        // interpolated height.
        double y = spikeGroundY(world, x, z, target.getY());
        // Each wave fang faces from its own spot toward the target.
        float yaw = (float) Math.atan2(target.getZ() - z, target.getX() - x);
        EvokerFangs fang = new EvokerFangs(world, x, y, z, yaw, warmup, evoker);
        world.addFreshEntity(fang);
    }

    /**
     * Searches down from two blocks above the given height for the first solid, non-fluid block and returns the
     * height on top of it; falls back to the given height when nothing is found within the column.
     */
    private static double spikeGroundY(ServerLevel level, double x, double z, double blendY) {
        // Scans a nine-block column from two blocks above the hint down to six below it and
        // returns the top of the first hit.
        int bx = Mth.floor(x);
        int bz = Mth.floor(z);
        // For a hint of 64.3, high is 66 and blocks 66 down to 58 are checked; the first hit at 63
        // returns 64.0.
        int high = Mth.floor(blendY) + 2;
        for (int y = high; y >= high - 8; y--) {
            BlockState state = level.getBlockState(new BlockPos(bx, y, bz));
            // Any non-air block whose fluid state is empty stops the scan, so a waterlogged block
            // is passed over like water.
            if (state.isAir() || !state.getFluidState().isEmpty()) {
                continue; // empty block or fluid: keep descending
            }
            return y + 1.0;
        }
        return blendY; // nothing solid in the column — keep the original placement
    }

    /**
     * The phase-two marker alone decides which routine runs; all other dragons get phase-one
     * behaviour.
     */
    private static void tickDragon(EnderDragon dragon, long time) {
        if (dragon.entityTags().contains(TAG_DRAGON_TWO)) {
            tickPhaseTwoDragon(dragon, time);
        } else {
            tickPhaseOneDragon(dragon, time);
        }
    }

    private static void tickPhaseOneDragon(EnderDragon dragon, long time) {
        if (!driveDragonAggression(dragon, time, 120L)) return;
        // At 25% of max health (75 of 300) the crystal sweep fires once, because
        // LATE_SWEEP_DONE.add returns true only the first time.
        if (dragon.getHealth() <= dragon.getMaxHealth() * 0.25f && LATE_SWEEP_DONE.add(dragon.getUUID())) {
            // Falls back to the dragon's own block position when the fight origin is unset.
            BlockPos origin = dragon.getFightOrigin() == null ? dragon.blockPosition() : dragon.getFightOrigin();
            if (dragon.level() instanceof ServerLevel world) {
                clearCrystals(world, origin);
                announce(world.getServer(), "message.abyssal_trials.crystals_shatter");
            }
        }
        // Keep the crystals from healing the dragon.
        dragon.nearestCrystal = null;
        // Phase one bites within 9 blocks for 24 damage with no blindness.
        biteNearestPlayer(dragon, 9.0, 24.0f, 0);
        // Breath cloud at the nearest player every 8s.
        if (time % 160L == 0L) {
            // time is already a multiple of 20 here, so this fires every 160 ticks (8 s).
            spawnGiantBreath(dragon);
        }
    }

    private static void tickPhaseTwoDragon(EnderDragon dragon, long time) {
        // Phase two dives on its own timer every 100 ticks instead of 120.
        if (!driveDragonAggression(dragon, time, 100L)) return;
        dragon.nearestCrystal = null;
        if (!dragon.hasEffect(MobEffects.REGENERATION)) {
            dragon.addEffect(new MobEffectInstance(MobEffects.REGENERATION, -1, 0, false, true, false));
        }
        // Phase two bites from 12 blocks and also blinds for 60 ticks.
        biteNearestPlayer(dragon, 12.0, 24.0f, 60);
    }

    // Sends the dragon to perch periodically and otherwise makes it dive at the nearest player.
    // Returns false when the dragon has no fight (callers skip their tick).
    private static boolean driveDragonAggression(EnderDragon dragon, long time, long diveEvery) {
        // A dragon with no fight returns false so its caller skips bites and breath; a dying
        // dragon returns true but is left alone so its death sequence is not interrupted.
        if (dragon.getDragonFight() == null) return false;
        if (dragon.getPhaseManager().getCurrentPhase().getPhase() == EnderDragonPhase.DYING) return true;

        EnderDragonPhase<?> perch = dragon.getPhaseManager().getCurrentPhase().getPhase();
        // perched includes the landing approach as well as landing and all sitting phases.
        boolean perched = perch == EnderDragonPhase.LANDING_APPROACH
            || perch == EnderDragonPhase.LANDING
            || perch == EnderDragonPhase.SITTING_FLAMING
            || perch == EnderDragonPhase.SITTING_SCANNING
            || perch == EnderDragonPhase.SITTING_ATTACKING;

        // Rest scheduler: rest[0] is 0 while approaching the perch and 1 while sitting; rest[1] is the deadline.
        UUID id = dragon.getUUID();
        // No entry means the dragon is flying between rests; the first call only schedules a rest,
        // and later calls start one once its time arrives.
        long[] rest = DRAGON_REST.get(id);
        if (rest == null) {
            Long next = DRAGON_NEXT_REST_AT.get(id);
            if (next == null) {
                DRAGON_NEXT_REST_AT.put(id, time + 1_200L); // first rest 60s after the dragon is first seen
            } else if (time >= next) {
                // A new rest starts in the approach stage with a 400-tick deadline to reach the
                // perch.
                rest = new long[] { 0, time + 400L }; // start resting
                DRAGON_REST.put(id, rest);
            }
        }

        if (rest != null) {
            if (rest[0] == 0L) {
                // down excludes the approach: only actually landing or sitting counts as having
                // arrived.
                boolean down = perch == EnderDragonPhase.LANDING
                    || perch == EnderDragonPhase.SITTING_FLAMING
                    || perch == EnderDragonPhase.SITTING_SCANNING
                    || perch == EnderDragonPhase.SITTING_ATTACKING;
                // Arriving switches to the sitting stage with a fresh 240-tick deadline.
                if (down) {
                    rest[0] = 1L;
                    rest[1] = time + 240L; // perch 12s
                } else if (time >= rest[1]) {
                    // The approach took too long: give up and try again later.
                    DRAGON_REST.remove(id);
                    // The dragon flies normally for another 1200 ticks before the next attempt.
                    DRAGON_NEXT_REST_AT.put(id, time + 1_200L);
                } else if (perch != EnderDragonPhase.LANDING_APPROACH
                    && perch != EnderDragonPhase.CHARGING_PLAYER
                    && perch != EnderDragonPhase.TAKEOFF) {
                    // The approach is forced only when the dragon is in no approach, dive or
                    // takeoff, so a dive or takeoff in progress is allowed to finish.
                    dragon.getPhaseManager().setPhase(EnderDragonPhase.LANDING_APPROACH);
                }
                // During the approach stage the method returns before the dive logic, so no dive
                // is forced while heading for the perch.
                return true;
            }
            // Sitting stage before its deadline: a perched dragon is left alone; one that left its
            // perch is sent back unless it is taking off or already approaching.
            if (time < rest[1]) {
                if (perched) return true; // settled: hands off until the perch timer
                // A dive during the sitting stage skips this block and falls through to end the
                // rest.
                if (perch != EnderDragonPhase.CHARGING_PLAYER) {
                    if (perch != EnderDragonPhase.TAKEOFF && perch != EnderDragonPhase.LANDING_APPROACH) {
                        dragon.getPhaseManager().setPhase(EnderDragonPhase.LANDING_APPROACH);
                    }
                    return true;
                }
            }
            // When the rest ends, perched still reflects a sitting phase, so the dive check below
            // fires on this same call and lifts the dragon off its perch.
            DRAGON_REST.remove(id);
            // 960 ticks is 48 s of flight before the next rest attempt.
            DRAGON_NEXT_REST_AT.put(id, time + 960L); // 48s of flight before the next roost attempt
        }

        // An active dive is never interrupted or re-aimed.
        if (perch == EnderDragonPhase.CHARGING_PLAYER) return true; // mid-dive: never touch
        ServerPlayer target = nearestPlayer(dragon, 140.0);
        if (target == null) return true;
        // Distance is 3D and squared: 3600 is 60 squared. A dragon 20 blocks above a player 50
        // blocks away counts as above.
        boolean abovePlayer = dragon.getY() - target.getY() >= ABYSSAL_ALTITUDE_DIVE_DROP
            && dragon.distanceToSqr(target) <= 60.0 * 60.0; // within 60 blocks
        // Dives happen when perched, when above the player, or whenever time divides evenly by the
        // period; with a period of 120, time 3600 dives.
        if (perched || abovePlayer || (time % diveEvery == 0L)) {
            forceChargeAtPlayer(dragon, target);
        }
        return true;
    }

    private static void forceChargeAtPlayer(EnderDragon dragon, ServerPlayer victim) {
        // The phase is switched first, then the target is written to the live charge-phase
        // instance fetched from the manager.
        dragon.getPhaseManager().setPhase(EnderDragonPhase.CHARGING_PLAYER);
        DragonChargePlayerPhase charge = dragon.getPhaseManager()
            .getPhase(EnderDragonPhase.CHARGING_PLAYER);
        // The dive aims 1.5 blocks above the player's feet.
        charge.setTarget(new Vec3(victim.getX(), victim.getY() + 1.5, victim.getZ()));
    }

    private static void biteNearestPlayer(EnderDragon dragon, double radius, float damage, int blindTicks) {
        ServerPlayer target = nearestPlayer(dragon, radius);
        if (!(dragon.level() instanceof ServerLevel world) || target == null) {
            return;
        }
        // 40-tick cooldown; since bites run only from the 20-tick sweep, a player within reach is
        // bitten once every 2 s.
        long now = tickCounter;
        Long ready = BITE_READY_AT.get(dragon.getUUID());
        if (ready != null && now < ready) {
            return;
        }
        BITE_READY_AT.put(dragon.getUUID(), now + 40L);
        // The damage uses a mob-attack source credited to the dragon.
        target.hurtServer(world, world.damageSources().mobAttack(dragon), damage);
        if (blindTicks > 0) {
            target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, blindTicks, 0, false, true, true));
        }
        // Knockback points from the dragon to the player, normalised and scaled 1.3 horizontally
        // and 0.5 vertically; a player 3 blocks due east at the same height gets (1.3, 0, 0).
        Vec3 push = target.position().subtract(dragon.position());
        // Skips the push when the two positions coincide, where normalising would fail.
        if (push.lengthSqr() > 1.0E-6D) {
            target.setDeltaMovement(push.normalize().multiply(1.3D, 0.5D, 1.3D));
            // syncVelocity makes the new motion be sent to the player's client.
            target.syncVelocity = true;
        }
    }

    private static void spawnGiantBreath(EnderDragon dragon) {
        if (!(dragon.level() instanceof ServerLevel world)) {
            return;
        }
        // Breath targets only a player within 60 blocks; otherwise nothing happens this cycle.
        ServerPlayer target = nearestPlayer(dragon, 60.0);
        if (target == null) {
            return;
        }
        Vec3 start = new Vec3(dragon.getX(), dragon.getY() + 2.5, dragon.getZ());
        Vec3 end = target.position().add(0.0, 0.6, 0.0);
        PowerParticleOption breath = PowerParticleOption.create(ParticleTypes.DRAGON_BREATH, 0.0f);
        // Ten particles from t = 0.1 to 1.0 draw a line from 2.5 blocks above the dragon to just
        // above the target's feet.
        for (int i = 1; i <= 10; i++) {
            double t = i / 10.0D;
            world.sendParticles(breath, start.x + (end.x - start.x) * t, start.y + (end.y - start.y) * t, start.z + (end.z - start.z) * t, 1, 0.0, 0.0, 0.0, 0.0);
        }
        AreaEffectCloud cloud = new AreaEffectCloud(world, end.x, end.y, end.z);
        // A Water potion gives the cloud no potion effect of its own; the TAG_BREATH marker
        // identifies it instead.
        cloud.setPotionContents(new PotionContents(Potions.WATER));
        cloud.addTag(TAG_BREATH);
        cloud.setCustomParticle(breath);
        cloud.setRadius(BREATH_RADIUS);
        // Both shrink rates are zero, so the cloud keeps its 3.3-block radius for its whole life.
        cloud.setRadiusPerTick(0.0f);
        cloud.setRadiusOnUse(0.0f);
        // The cloud waits 15 ticks before it starts working and lasts BREATH_CLOUD_DURATION ticks;
        // touching it does not shorten that.
        cloud.setWaitTime(15);
        cloud.setDuration(BREATH_CLOUD_DURATION);
        cloud.setDurationOnUse(0);
        cloud.setOwner(dragon);
        world.addFreshEntity(cloud);
        world.playSound(null, end.x, end.y, end.z, SoundEvents.ENDER_DRAGON_SHOOT, SoundSource.HOSTILE, 2.0f, 0.8f);
        // Besides the cloud, players within the same radius of the impact point take 4 damage at
        // once and are pushed outward.
        damagePlayersNear(world, end, BREATH_RADIUS, 4.0F, dragon);
    }

    private static void tickWither(WitherBoss wither, long time) {
        // Rebuffs a wither that lost its marker; configureWither itself is tag-guarded, so this is
        // a no-op otherwise.
        if (!wither.entityTags().contains(TAG_BUFFED)) {
            configureWither(wither);
        }
        // time is a multiple of 20 here, so this fires every 80 ticks (4 s).
        if (time % 80L != 0L) {
            return;
        }
        // Every 4s: damage and push back players within 4 blocks.
        damageNearbyPlayers(wither, 10.0F, 4.0);
    }

    private static void tickDragonTransition(ServerLevel world) {
        DragonTransition transition = DRAGON_TRANSITIONS.get(world.dimension());
        if (transition == null) {
            return;
        }
        // Elapsed ticks since the phase-one dragon died.
        long elapsed = tickCounter - transition.startTick;
        // The else-if advances at most one stage per tick: crystals relight at 40 ticks (2 s), and
        // at 210 ticks (10.5 s) they are cleared and the phase-two dragon spawns.
        if (transition.stage == 0 && elapsed >= 40L) {
            relightCrystals(world, transition);
            transition.stage = 1;
        } else if (transition.stage == 1 && elapsed >= 210L) {
            // Relit crystals are removed before the new dragon appears, so they are only visible
            // for about 170 ticks.
            clearCrystals(world, transition.origin);
            spawnPhaseTwoDragon(world, transition);
            DRAGON_TRANSITIONS.remove(world.dimension());
        }
    }

    private static void relightCrystals(ServerLevel world, DragonTransition transition) {
        // Replace any remaining crystals with fresh ones at the remembered (or default) spots.
        BlockPos t = transition.origin;
        // The search cube is centred on the origin's block centre at a fixed height of 100, not at
        // the origin's own Y.
        AABB box = crystalScanBox(t.getX() + 0.5, 100.0, t.getZ() + 0.5);
        for (EndCrystal old : world.getEntitiesOfClass(EndCrystal.class, box, Entity::isAlive)) {
            old.discard();
        }
        // An empty snapshot falls back to five fixed spots around the origin.
        List<Vec3> spots = transition.spots.isEmpty() ? defaultCrystalSpots(transition.origin) : transition.spots;
        for (Vec3 spot : spots) {
            EndCrystal crystal = new EndCrystal(world, spot.x, spot.y, spot.z);
            // The crystals show their bedrock base.
            crystal.setShowBottom(true);
            world.addFreshEntity(crystal);
            world.sendParticles(ParticleTypes.END_ROD, spot.x, spot.y + 1.0, spot.z, 30, 1.0, 0.6, 1.0, 0.05);
        }
        BlockPos o = transition.origin;
        world.playSound(null, o.getX(), o.getY(), o.getZ(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 4.0f, 0.85f);
    }

    private static void spawnPhaseTwoDragon(ServerLevel world, DragonTransition transition) {
        EnderDragonFight fight = world.getDragonFight();
        // Both failure paths drop the transition, so the second phase is not retried.
        if (fight == null) {
            DRAGON_TRANSITIONS.remove(world.dimension());
            return;
        }

        EnderDragon dragon = EntityTypes.ENDER_DRAGON.create(world, EntitySpawnReason.EVENT);
        if (dragon == null) {
            DRAGON_TRANSITIONS.remove(world.dimension());
            return;
        }

        BlockPos o = transition.origin;
        // The tag is added before the dragon enters the world so configureDragon sees it on load
        // and keeps the phase-two stats instead of applying phase one.
        dragon.addTag(TAG_DRAGON_TWO);
        dragon.setDragonFight(fight);
        dragon.setFightOrigin(o);
        // Persistence keeps the phase-two dragon from despawning.
        dragon.setPersistenceRequired();
        dragon.setPos(o.getX() + 0.5, o.getY(), o.getZ() + 0.5);
        configurePhaseTwoStats(dragon);
        world.addFreshEntity(dragon);

        EnderDragonFightAccessor accessor = (EnderDragonFightAccessor) fight;
        // The fight is rebound to the new UUID and marked not killed, reversing what onEntityDeath
        // set for phase one.
        accessor.abyssal$setDragonUuid(dragon.getUUID());
        accessor.abyssal$setDragonKilled(false);
        fight.updateDragon(dragon);

        // Adding again is harmless if the load handler already recorded this UUID.
        TRACKED_DRAGONS.add(dragon.getUUID());
        announce(world.getServer(), "message.abyssal_trials.dragon_phase_two");
        world.sendParticles(PowerParticleOption.create(ParticleTypes.DRAGON_BREATH, 0.0f), o.getX() + 0.5, o.getY(), o.getZ() + 0.5, 50, 2.0, 1.0, 2.0, 0.05);
        world.playSound(null, o.getX(), o.getY(), o.getZ(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 5.0f, 0.7f);
    }

    private static void clearCrystals(ServerLevel world, BlockPos origin) {
        AABB box = crystalScanBox(origin.getX() + 0.5, 100.0, origin.getZ() + 0.5);
        for (EndCrystal crystal : world.getEntitiesOfClass(EndCrystal.class, box, Entity::isAlive)) {
            // The explosion is only a particle; discard removes the crystal without an explosion
            // or damage.
            world.sendParticles(ParticleTypes.EXPLOSION_EMITTER, crystal.getX(), crystal.getY() + 1.0, crystal.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            crystal.discard();
        }
    }

    private static AABB crystalScanBox(double centerX, double centerY, double centerZ) {
        return new AABB(centerX - CRYSTAL_SCAN_RADIUS, centerY - CRYSTAL_SCAN_RADIUS, centerZ - CRYSTAL_SCAN_RADIUS, centerX + CRYSTAL_SCAN_RADIUS, centerY + CRYSTAL_SCAN_RADIUS, centerZ + CRYSTAL_SCAN_RADIUS);
    }

    private static void rememberCrystalSpots(ServerLevel world, Vec3 center) {
        ResourceKey<net.minecraft.world.level.Level> key = world.dimension();
        // Only the first snapshot per dimension is kept until the maps are cleared on server
        // start.
        if (CRYSTAL_SPOTS.containsKey(key)) {
            return;
        }
        List<Vec3> spots = new ArrayList<>();
        AABB box = crystalScanBox(center.x, center.y, center.z);
        for (EndCrystal crystal : world.getEntitiesOfClass(EndCrystal.class, box, Entity::isAlive)) {
            spots.add(crystal.position());
        }
        // An empty scan is not stored, so a later dragon load can still take a snapshot.
        if (!spots.isEmpty()) {
            CRYSTAL_SPOTS.put(key, spots);
        }
    }

    private static List<Vec3> defaultCrystalSpots(BlockPos origin) {
        double cx = origin.getX();
        double cz = origin.getZ();
        // One spot above the origin at Y 100 and four at Y 84 offset 42.5 blocks diagonally, each
        // centred on a block.
        return List.of(
            new Vec3(cx + 0.5, 100.0, cz + 0.5),
            new Vec3(cx + 42.5, 84.0, cz + 42.5),
            new Vec3(cx + 42.5, 84.0, cz - 42.5),
            new Vec3(cx - 42.5, 84.0, cz + 42.5),
            new Vec3(cx - 42.5, 84.0, cz - 42.5)
        );
    }

    private static void damageNearbyPlayers(LivingEntity source, float amount, double range) {
        if (!(source.level() instanceof ServerLevel world)) {
            return;
        }
        damagePlayersNear(world, source.position(), range, amount, source);
    }

    // Damages every player within range of the center and pushes them away from it.
    private static void damagePlayersNear(ServerLevel world, Vec3 center, double range, float amount, LivingEntity attacker) {
        // Compares squared distances; a player exactly at the range is included.
        double sq = range * range;
        // Only living players in this level are considered.
        for (ServerPlayer player : world.getPlayers(p -> p.isAlive())) {
            if (player.distanceToSqr(center) <= sq) {
                player.hurtServer(world, world.damageSources().mobAttack(attacker), amount);
                Vec3 push = player.position().subtract(center);
                if (push.lengthSqr() > 1.0E-6D) {
                    // Push is 0.6 horizontal and 0.3 vertical per unit of direction, softer than
                    // the dragon bite.
                    player.setDeltaMovement(push.normalize().multiply(0.6D, 0.3D, 0.6D));
                    player.syncVelocity = true;
                }
            }
        }
    }

    public static ServerPlayer nearestPlayer(Entity source, double maxDistance) {
        if (!(source.level() instanceof ServerLevel world)) {
            return null;
        }
        ServerPlayer best = null;
        // Starts from the squared limit; since the test is <=, a player exactly at the limit
        // counts and later players win ties at equal distance.
        double bestSq = maxDistance * maxDistance;
        for (ServerPlayer player : world.getPlayers(p -> p.isAlive())) {
            double sq = player.distanceToSqr(source);
            if (sq <= bestSq) {
                bestSq = sq;
                best = player;
            }
        }
        return best;
    }

    private static void onBlockBreak(Level world, Player player, BlockPos position, BlockState state, BlockEntity blockEntity) {
        if (!(world instanceof ServerLevel serverWorld)) {
            return;
        }
        // Creative players, calls made during a chop on this thread and non-log blocks are
        // ignored.
        if (player.isCreative() || BREAKING_TREE.get() || !state.is(BlockTags.LOGS)) {
            return;
        }
        // try/finally clears the flag even if felling throws, so later chops are not blocked.
        BREAKING_TREE.set(Boolean.TRUE);
        try {
            fellConnectedLogs(serverWorld, player, position);
        } finally {
            BREAKING_TREE.set(Boolean.FALSE);
        }
    }

    /**
     * Breadth-first over the six face neighbours, so diagonal logs are not reached. seen stops
     * revisits; only logs that actually broke (the start, which the player broke, among them) add neighbours. At most 64 logs break per chop,
     * including the first.
     */
    private static void fellConnectedLogs(ServerLevel world, Player player, BlockPos start) {
        // A cap on broken logs prevents clearing enormous connected masses.
        Deque<BlockPos> queue = new ArrayDeque<>();
        // seen holds every position ever queued, so a log reachable along several paths is queued
        // at most once.
        Set<BlockPos> seen = new HashSet<>();
        queue.add(start);
        seen.add(start);
        int destroyed = 0;
        while (!queue.isEmpty() && destroyed < MAX_TREE_LOGS) {
            BlockPos pos = queue.removeFirst();
            // The start block was already broken by the player, so only other positions are
            // rechecked, since a queued log may have changed before its turn.
            if (!pos.equals(start) && !world.getBlockState(pos).is(BlockTags.LOGS)) {
                continue;
            }
            // The start counts toward the cap without destroyBlock; any other log adds neighbours
            // only when destroyBlock, dropping items and crediting the player, reports a break.
            if (pos.equals(start) || world.destroyBlock(pos, true, player, 512)) {
                destroyed++;
                for (Direction direction : Direction.values()) {
                    BlockPos next = pos.relative(direction);
                    if (seen.contains(next)) {
                        continue;
                    }
                    // Only logs are queued. For a straight trunk of 5 logs, the start counts 1,
                    // the other 4 break, and the loop ends with destroyed = 5.
                    if (world.getBlockState(next).is(BlockTags.LOGS)) {
                        seen.add(next);
                        queue.addLast(next);
                    }
                }
            }
        }
    }

    private static void onEntityDeath(LivingEntity entity, DamageSource source) {
        if (!(entity instanceof EnderDragon dragon)) {
            return;
        }
        if (!(dragon.level() instanceof ServerLevel world)) {
            return;
        }
        Set<String> tags = dragon.entityTags();
        // A dragon carrying both markers counts as phase two only.
        boolean phaseOne = tags.contains(TAG_DRAGON_ONE) && !tags.contains(TAG_DRAGON_TWO);
        boolean phaseTwo = tags.contains(TAG_DRAGON_TWO);
        if (phaseOne || phaseTwo) {
            // Either phase drops one bone fragment.
            dropBoneFragment(world, dragon, source);
        }
        // Only a phase-one death starts the transition to phase two.
        if (!phaseOne) {
            return;
        }
        DragonTransition transition = new DragonTransition();
        // Without a fight origin the transition centres on (0, 128, 0).
        transition.origin = dragon.getFightOrigin() == null ? new BlockPos(0, 128, 0) : dragon.getFightOrigin();
        // An empty list here leads relightCrystals to use the default spots.
        transition.spots = CRYSTAL_SPOTS.getOrDefault(world.dimension(), List.of());
        transition.startTick = tickCounter;
        DRAGON_TRANSITIONS.put(world.dimension(), transition);
        EnderDragonFight fight = world.getDragonFight();
        if (fight != null) {
            EnderDragonFightAccessor accessor = (EnderDragonFightAccessor) fight;
            // Clearing the UUID and marking the fight killed lets spawnPhaseTwoDragon rebind the
            // fight to the new dragon later.
            accessor.abyssal$setDragonUuid(null);
            accessor.abyssal$setDragonKilled(true);
        }
        dragon.nearestCrystal = null;
        // Crystals disappear at the moment of death and are relit by the transition 40 ticks
        // later.
        clearCrystals(world, transition.origin);
        announce(world.getServer(), "message.abyssal_trials.dragon_phase_one_falls");
    }

    /**
     * Drops a dragon bone fragment for the killer (or the nearest player): on the ground below them, or hovering
     * at their feet when there is no ground within 8 blocks. Without any player it drops near the dragon, pulled
     * to within 72 blocks of the world center and at least at Y=80.
     */
    private static void dropBoneFragment(ServerLevel world, EnderDragon dragon, DamageSource source) {
        // Receiver is the killer when it is a living server player, otherwise the nearest living
        // player in the level, otherwise none.
        ServerPlayer receiver;
        if (source != null && source.getEntity() instanceof ServerPlayer killer && killer.isAlive()) {
            receiver = killer;
        } else {
            // The huge radius makes any living player in the level eligible.
            receiver = nearestPlayer(dragon, 10_000_000.0);
        }

        double spawnX;
        double spawnY;
        double spawnZ;
        boolean linger = false;
        if (receiver != null) {
            spawnX = receiver.getX();
            spawnZ = receiver.getZ();
            int startY = Mth.floor(receiver.getY());
            int groundY = startY;
            boolean found = false;
            // Probes nine blocks, from the receiver's block down eight more, for a solid-rendering
            // block.
            for (int y = startY; y >= startY - 8; y--) {
                BlockPos probe = new BlockPos(Mth.floor(spawnX), y, Mth.floor(spawnZ));
                if (world.getBlockState(probe).isSolidRender()) {
                    groundY = y;
                    found = true;
                    break;
                }
            }
            if (found) {
                // Ground found at 63 puts the item at 64.25, just above that block's top.
                spawnY = groundY + 1.25;
            } else {
                // No ground below: keep the item floating at the player's feet.
                spawnY = receiver.getY() + 0.25;
                // Without ground the item gets no gravity so it hovers instead of falling.
                linger = true;
            }
        } else {
            Vec3 dragonPos = dragon.position();
            double dx = dragonPos.x;
            double dz = dragonPos.z;
            // Horizontal distance from (0, 0); beyond 72 it is scaled back, so a dragon at x 144,
            // z 0 gives factor 0.5 and a drop at x 72.
            double h = Math.hypot(dx, dz);
            if (h > 72.0) {
                double factor = 72.0 / h;
                dx *= factor;
                dz *= factor;
            }
            spawnX = dx;
            spawnZ = dz;
            // The drop height is never below 80.
            spawnY = Math.max(dragonPos.y, 80.0);
        }

        ItemEntity fragment = new ItemEntity(world, spawnX, spawnY, spawnZ, new ItemStack(DRAGON_BONE_FRAGMENT));
        // A 10-tick pickup delay and unlimited lifetime, so the fragment never despawns.
        fragment.setPickUpDelay(10);
        fragment.setUnlimitedLifetime();
        if (linger) {
            fragment.setNoGravity(true);
        }
        world.addFreshEntity(fragment);
        world.sendParticles(ParticleTypes.END_ROD, spawnX, spawnY + 0.3, spawnZ, 24, 0.35, 0.25, 0.35, 0.02);
        world.playSound(null, spawnX, spawnY, spawnZ, SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 1.0f, 1.6f);
    }

    private static void announce(MinecraftServer server, String key) {
        if (server == null) {
            return;
        }
        // false sends the message to chat rather than the action bar.
        server.getPlayerList().broadcastSystemMessage(Component.translatable(key), false);
    }

    // Enchanted golden apple: replaces its food values and consume effects.
    private static void registerEnchantedAppleTweak() {
        // Nutrition 4, saturation 9.6, and eatable even when the player is not hungry.
        FoodProperties appleFood = new FoodProperties(4, 9.6f, true);
        Consumable appleConsumable = Consumable.builder()
            .consumeSeconds(1.6f)
            .onConsume(new ApplyStatusEffectsConsumeEffect(List.of(
                new MobEffectInstance(MobEffects.REGENERATION, 1000, 4, false, true),        // Regen V  × 50s
                new MobEffectInstance(MobEffects.ABSORPTION, 2400, 3, false, true),          // Absorption IV × 120s
                new MobEffectInstance(MobEffects.HASTE, 1200, 1, false, true),               // Haste II × 60s
                new MobEffectInstance(MobEffects.RESISTANCE, 1200, 0, false, true),          // Resistance I × 60s
                new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 6000, 0, false, true)       // Fire Res I × 300s
            )))
            .build();
        // Changing the item's default components affects every enchanted golden apple stack,
        // existing ones included unless a stack overrides these components.
        DefaultItemComponentEvents.MODIFY.register(context -> context.modify(Items.ENCHANTED_GOLDEN_APPLE, builder -> {
            builder.set(DataComponents.FOOD, appleFood);
            builder.set(DataComponents.CONSUMABLE, appleConsumable);
        }));
    }

    private static void setAttributeBase(LivingEntity entity, Holder<Attribute> attribute, double value) {
        AttributeInstance instance = entity.getAttribute(attribute);
        // Entities without the attribute are left unchanged.
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    private static void clearLegacyMobModifiers(LivingEntity entity) {
        AttributeInstance health = entity.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            health.removeModifier(MOB_HEALTH_MODIFIER);
        }
        AttributeInstance damage = entity.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) {
            damage.removeModifier(MOB_DAMAGE_MODIFIER);
        }
    }

    private static void addModifier(LivingEntity entity, Holder<Attribute> attribute, Identifier id, double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = entity.getAttribute(attribute);
        // Skipping an id already present keeps repeated calls from stacking; permanent modifiers
        // are saved with the entity.
        if (instance != null && !instance.hasModifier(id)) {
            instance.addPermanentModifier(new AttributeModifier(id, amount, operation));
        }
    }

    /**
     * One pending phase change per dimension: the centre point, the crystal spots to relight, the
     * start tick and the current stage.
     */
    private static final class DragonTransition {
        private BlockPos origin;
        private List<Vec3> spots;
        private long startTick;
        /**
         * 0 until crystals are relit, then 1 until the phase-two dragon spawns and the entry is
         * removed.
         */
        private int stage;
    }
}
