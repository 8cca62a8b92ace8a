/*
 * Serves as the mod's entry point and central registry. Static fields create deferred registers
 * and queue entity types, armor materials, items, blocks, a block entity, effects, a particle,
 * menus, structure types, sounds and attachments, and the constructor attaches each register to
 * the mod event bus so the game fills them in during registration. The constructor also adds
 * mod-bus listeners for entity attributes, spawn placements, dispenser setup and creative tab
 * filtering, then puts this instance and many handler classes on the game event bus. The
 * instance's own game-bus listeners filter explosions, handle Berserker Helmet damage and anvil
 * repair, block conversions near reactors, equip wither skeletons, assign figurine owners, record
 * creeper igniters, and run death effects and advancements for several mobs. The one non-final
 * field is the berserker self-destruct flag, which is set and cleared around a single explosion
 * call.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FML builds this class once for the mod id named here and passes the mod event bus and mod
 * container to the constructor. The annotation can use MOD_ID because that field is a compile-time
 * constant string.
 */
@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    /**
     * The logger name is the same literal as MOD_ID, so log lines and registry ids carry the same
     * namespace.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("netherarmy");
    public static final String MOD_ID = "netherarmy";

    /**
     * A DeferredRegister only queues entries and adds nothing to a game registry until the
     * constructor calls register(modBus) on it. Any register added to this class must also be
     * attached there, or its entries never exist and every get() on their holders fails.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, MOD_ID);
    public static final DeferredRegister<net.minecraft.world.item.ArmorMaterial> ARMOR_MATERIALS = DeferredRegister.create(Registries.ARMOR_MATERIAL, MOD_ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);
    public static final DeferredRegister<net.minecraft.world.effect.MobEffect> MOB_EFFECTS =
            DeferredRegister.create(net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT, MOD_ID);
    /**
     * Each DeferredHolder is itself a Holder of the effect, so it can go straight into a
     * MobEffectInstance, as the Bad Apple food does with SPELL_CARD_RULES, without first resolving
     * the registered value.
     */
    public static final DeferredHolder<net.minecraft.world.effect.MobEffect, RebellionMobEffect> REBELLION =
            MOB_EFFECTS.register("rebellion", RebellionMobEffect::new);
    public static final DeferredHolder<net.minecraft.world.effect.MobEffect, MesmerizedMobEffect> MESMERIZED =
            MOB_EFFECTS.register("mesmerized", MesmerizedMobEffect::new);
    public static final DeferredHolder<net.minecraft.world.effect.MobEffect, SpellCardRulesMobEffect> SPELL_CARD_RULES =
            MOB_EFFECTS.register("spell_card_rules", SpellCardRulesMobEffect::new);
    public static final DeferredHolder<net.minecraft.world.effect.MobEffect, GravityReversalMobEffect> GRAVITY_REVERSAL =
            MOB_EFFECTS.register("gravity_reversal", GravityReversalMobEffect::new);
    public static final DeferredHolder<net.minecraft.world.effect.MobEffect, VulnerabilityMobEffect> VULNERABILITY =
            MOB_EFFECTS.register("vulnerability", VulnerabilityMobEffect::new);
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, MOD_ID);
    /**
     * The false argument keeps the client's particle limit in force for this type, so it is not
     * forced to show when many particles are already on screen.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPELL_CARD_RULES_PARTICLE =
            PARTICLE_TYPES.register("spell_card_rules", () -> new SimpleParticleType(false));
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, MOD_ID);
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, MOD_ID);
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, MOD_ID);
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, MOD_ID);
    /**
     * Both attachments default to false and are sent to clients as a single boolean through
     * ByteBufCodecs.BOOL, so client rendering can read them. The builder sets no serializer, so
     * nothing in this definition writes them to save data.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Boolean>> SOUL_FLAME =
            ATTACHMENT_TYPES.register("soul_flame", () -> AttachmentType.builder(() -> false).sync(ByteBufCodecs.BOOL).build());
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Boolean>> GRAVITY_REVERSED =
            ATTACHMENT_TYPES.register("gravity_reversed", () -> AttachmentType.builder(() -> false).sync(ByteBufCodecs.BOOL).build());
    /**
     * The anvil menu uses the plain MenuType constructor, so the client builds it from the window
     * id and player inventory alone. The figurine menu goes through IMenuTypeExtension, whose
     * client factory also gets the extra buffer the server writes when it opens the menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SoulShieldAnvilMenu>> SOUL_SHIELD_ANVIL_MENU =
            MENU_TYPES.register("soul_shield_anvil", () -> new MenuType<>(SoulShieldAnvilMenu::new, FeatureFlags.VANILLA_SET));
    public static final DeferredHolder<MenuType<?>, MenuType<SoulsandFigurineMenu>> SOULSAND_FIGURINE_MENU =
            MENU_TYPES.register("soulsand_figurine", () -> IMenuTypeExtension.create(SoulsandFigurine::createClientMenu));
    /**
     * StructureType is a functional interface that returns a codec. The outer lambda is the
     * registry supplier and the inner lambda is the StructureType itself, handing back the
     * structure class's static CODEC whenever asked.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<NetherSurfaceJigsawStructure>> NETHER_SURFACE_JIGSAW_TYPE =
            STRUCTURE_TYPES.register("nether_surface_jigsaw", () -> () -> NetherSurfaceJigsawStructure.CODEC);
    public static final DeferredHolder<StructureType<?>, StructureType<NetherArmyFortressStructure>> NETHER_ARMY_FORTRESS_TYPE =
            STRUCTURE_TYPES.register("nether_army_fortress", () -> () -> NetherArmyFortressStructure.CODEC);
    /**
     * Only keys are made for the six enchantments and the damage type; their values come from
     * data-pack files under these ids. maxLevelEnchantment and the tab builder resolve them
     * through getOrThrow, so a key with no loaded file throws there instead of being skipped.
     */
    public static final ResourceKey<Enchantment> MAGIC_RESISTANCE = ResourceKey.create(
            Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath(MOD_ID, "magic_resistance"));
    public static final ResourceKey<Enchantment> SOUL_PURIFICATION = ResourceKey.create(
            Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath(MOD_ID, "soul_purification"));
    public static final ResourceKey<Enchantment> PROTECTOR = ResourceKey.create(
            Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath(MOD_ID, "protector"));
    public static final ResourceKey<Enchantment> REMODEL = ResourceKey.create(
            Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath(MOD_ID, "remodel"));
    public static final ResourceKey<Enchantment> THREE_DIMENSIONAL_DEFENSE = ResourceKey.create(
            Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath(MOD_ID, "three_dimensional_defense"));
    public static final ResourceKey<Enchantment> BLUNT_BUFFER = ResourceKey.create(
            Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath(MOD_ID, "blunt_buffer"));
    /**
     * The path of this key is void_touch, not the field's name, so the damage type file and any
     * tag that lists it must use void_touch.
     */
    public static final ResourceKey<DamageType> WITHER_GHOST_VOID = ResourceKey.create(
            Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath(MOD_ID, "void_touch"));

    /**
     * Resolves the key in the lookup it is given and pairs it with that enchantment's own maximum
     * level. For example, an enchantment whose data sets a max level of 4 yields an instance at
     * level 4. getOrThrow throws when the key is not loaded, and that exception comes out of the
     * creative tab's displayItems callback.
     */
    private static EnchantmentInstance maxLevelEnchantment(HolderLookup.RegistryLookup<Enchantment> lookup,
                                                           ResourceKey<Enchantment> key) {
        var holder = lookup.getOrThrow(key);
        return new EnchantmentInstance(holder, holder.value().getMaxLevel());
    }

    /**
     * sized takes width then height in blocks. clientTrackingRange counts chunks, so 8 lets
     * clients track the mob within 128 blocks. ridingOffset moves this mob relative to anything it
     * rides. The string given to build repeats the registry path.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Berserker>> BERSERKER =
            ENTITY_TYPES.register("berserker", () -> EntityType.Builder.of(Berserker::new, MobCategory.MONSTER)
                    .sized(0.7F, 2.4F)
                    .fireImmune()
                    .ridingOffset(-0.875F)
                    .clientTrackingRange(8)
                    .build("berserker"));

    /**
     * The hitbox comes from Bedserker.STANDING_DIMENSIONS, so changing that constant also changes
     * the type's registered default size. It is tracked a little further than the Berserker, 10
     * chunks or 160 blocks instead of 8.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Bedserker>> BEDSERKER =
            ENTITY_TYPES.register("bedserker", () -> EntityType.Builder.of(Bedserker::new, MobCategory.MONSTER)
                    .sized(Bedserker.STANDING_DIMENSIONS.width(), Bedserker.STANDING_DIMENSIONS.height())
                    .fireImmune()
                    .ridingOffset(-0.875F)
                    .clientTrackingRange(10)
                    .build("bedserker"));

    public static final DeferredHolder<EntityType<?>, EntityType<NetherHunter>> NETHER_HUNTER =
            ENTITY_TYPES.register("nether_hunter", () -> EntityType.Builder.of(NetherHunter::new, MobCategory.MONSTER)
                    .sized(0.7F, 2.4F)
                    .fireImmune()
                    .ridingOffset(-0.875F)
                    .clientTrackingRange(8)
                    .build("nether_hunter"));

    /**
     * The body is 1.8 blocks tall, shorter than the 2.4-block humanoids above.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DullahanBody>> DULLAHAN_BODY =
            ENTITY_TYPES.register("dullahan_body", () -> EntityType.Builder.of(DullahanBody::new, MobCategory.MONSTER)
                    .sized(0.7F, 1.8F)
                    .fireImmune()
                    .ridingOffset(-0.875F)
                    .clientTrackingRange(8)
                    .build("dullahan_body"));

    /**
     * The head is a 0.6-block cube with its eyes at 0.3, the centre of the box. Its riding offset
     * is positive, 0.3, where the body-shaped mobs use -0.875.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DullahanHead>> DULLAHAN_HEAD =
            ENTITY_TYPES.register("dullahan_head", () -> EntityType.Builder.of(DullahanHead::new, MobCategory.MONSTER)
                    .sized(0.6F, 0.6F)
                    .eyeHeight(0.3F)
                    .fireImmune()
                    .ridingOffset(0.3F)
                    .clientTrackingRange(8)
                    .build("dullahan_head"));

    /**
     * passengerAttachments puts the seat 1.31875 blocks above the horse's base; a rider is placed
     * at that height.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DullahanHorse>> DULLAHAN_HORSE =
            ENTITY_TYPES.register("dullahan_horse", () -> EntityType.Builder.of(DullahanHorse::new, MobCategory.MONSTER)
                    .sized(1.4F, 1.6F)
                    .fireImmune()
                    .passengerAttachments(1.31875F)
                    .clientTrackingRange(10)
                    .build("dullahan_horse"));

    /**
     * The three Blitz types repeat the plain dullahan sizes, eye height, offsets and tracking
     * ranges value for value.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BlitzDullahanBody>> BLITZ_DULLAHAN_BODY =
            ENTITY_TYPES.register("blitz_dullahan_body", () -> EntityType.Builder.of(BlitzDullahanBody::new, MobCategory.MONSTER)
                    .sized(0.7F, 1.8F)
                    .fireImmune()
                    .ridingOffset(-0.875F)
                    .clientTrackingRange(8)
                    .build("blitz_dullahan_body"));

    public static final DeferredHolder<EntityType<?>, EntityType<BlitzDullahanHead>> BLITZ_DULLAHAN_HEAD =
            ENTITY_TYPES.register("blitz_dullahan_head", () -> EntityType.Builder.of(BlitzDullahanHead::new, MobCategory.MONSTER)
                    .sized(0.6F, 0.6F)
                    .eyeHeight(0.3F)
                    .fireImmune()
                    .ridingOffset(0.3F)
                    .clientTrackingRange(8)
                    .build("blitz_dullahan_head"));

    public static final DeferredHolder<EntityType<?>, EntityType<BlitzDullahanHorse>> BLITZ_DULLAHAN_HORSE =
            ENTITY_TYPES.register("blitz_dullahan_horse", () -> EntityType.Builder.of(BlitzDullahanHorse::new, MobCategory.MONSTER)
                    .sized(1.4F, 1.6F)
                    .fireImmune()
                    .passengerAttachments(1.31875F)
                    .clientTrackingRange(10)
                    .build("blitz_dullahan_horse"));

    public static final DeferredHolder<EntityType<?>, EntityType<Mesmerizer>> MESMERIZER =
            ENTITY_TYPES.register("mesmerizer", () -> EntityType.Builder.of(Mesmerizer::new, MobCategory.MONSTER)
                    .sized(0.7F, 2.4F)
                    .fireImmune()
                    .ridingOffset(-0.875F)
                    .clientTrackingRange(8)
                    .build("mesmerizer"));

    /**
     * The orb is MISC, so it falls outside the monster category. updateInterval(1) sends its
     * position to clients every tick, which keeps a small fast-moving entity in step with the
     * server.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MesmerizerOrb>> MESMERIZER_ORB =
            ENTITY_TYPES.register("mesmerizer_orb", () -> EntityType.Builder.<MesmerizerOrb>of(MesmerizerOrb::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("mesmerizer_orb"));

    /**
     * A wide, flat box of 1.35 by 0.75 blocks, with the eyes at 0.2625, which is 35 percent of its
     * height.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Witherphantom>> WITHERPHANTOM =
            ENTITY_TYPES.register("witherphantom", () -> EntityType.Builder.of(Witherphantom::new, MobCategory.MONSTER)
                    .sized(1.35F, 0.75F)
                    .eyeHeight(0.2625F)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("witherphantom"));

    /**
     * The only humanoid here that syncs its position every tick, the same interval used for the
     * projectiles.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ShadowApostle>> SHADOW_APOSTLE =
            ENTITY_TYPES.register("shadow_apostle", () -> EntityType.Builder.of(ShadowApostle::new, MobCategory.MONSTER)
                    .sized(0.8F, 1.8F)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("shadow_apostle"));

    /**
     * The registry path is witherzombie with no underscore. Models, loot tables, language keys and
     * the matching spawn egg all follow that path, not the field name.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WitherZombie>> WITHER_ZOMBIE =
            ENTITY_TYPES.register("witherzombie", () -> EntityType.Builder.of(WitherZombie::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F)
                    .fireImmune()
                    .ridingOffset(-0.7F)
                    .clientTrackingRange(8)
                    .build("witherzombie"));

    public static final DeferredHolder<EntityType<?>, EntityType<WitherServant>> WITHER_SERVANT =
            ENTITY_TYPES.register("wither_servant", () -> EntityType.Builder.of(WitherServant::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.55F)
                    .fireImmune()
                    .ridingOffset(-0.5625F)
                    .clientTrackingRange(10)
                    .build("wither_servant"));

    /**
     * A 2.4-block-tall box with the eyes set at 2.1 blocks, 0.3 below the top.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Suppressor>> SUPPRESSOR =
            ENTITY_TYPES.register("suppressor", () -> EntityType.Builder.of(Suppressor::new, MobCategory.MONSTER)
                    .sized(0.6F, 2.4F)
                    .eyeHeight(2.1F)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("suppressor"));

    public static final DeferredHolder<EntityType<?>, EntityType<ImmortalWarrior>> IMMORTAL_WARRIOR =
            ENTITY_TYPES.register("immortal_warrior", () -> EntityType.Builder.of(ImmortalWarrior::new, MobCategory.MONSTER)
                    .sized(0.6F, 2.4F)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("immortal_warrior"));

    /**
     * The remains are only 0.75 blocks tall, against 2.4 for the living warrior.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ImmortalWarriorRemains>> IMMORTAL_WARRIOR_REMAINS =
            ENTITY_TYPES.register("immortal_warrior_remains", () -> EntityType.Builder.of(ImmortalWarriorRemains::new, MobCategory.MONSTER)
                    .sized(0.6F, 0.75F)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("immortal_warrior_remains"));

    public static final DeferredHolder<EntityType<?>, EntityType<Emberbone>> EMBERBONE =
            ENTITY_TYPES.register("emberbone", () -> EntityType.Builder.of(Emberbone::new, MobCategory.MONSTER)
                    .sized(0.7F, 2.4F)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("emberbone"));

    public static final DeferredHolder<EntityType<?>, EntityType<SoulsandFigurine>> SOULSAND_FIGURINE =
            ENTITY_TYPES.register("soulsand_figurine", () -> EntityType.Builder.<SoulsandFigurine>of(SoulsandFigurine::new, MobCategory.MISC)
                    .sized(0.6F, 1.8F)
                    .fireImmune()
                    .eyeHeight(1.62F)
                    .clientTrackingRange(10)
                    .build("soulsand_figurine"));

    public static final DeferredHolder<EntityType<?>, EntityType<NetherCourier>> NETHER_COURIER =
            ENTITY_TYPES.register("nether_courier", () -> EntityType.Builder.of(NetherCourier::new, MobCategory.MONSTER)
                    .sized(0.6F, 2.4F)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("nether_courier"));

    /**
     * This is the largest box registered here, 3.7 wide and 4.4 tall. Its tracking range of 12
     * chunks lets clients see it from 192 blocks away.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NetherCarrier>> NETHER_CARRIER =
            ENTITY_TYPES.register("nether_carrier", () -> EntityType.Builder.of(NetherCarrier::new, MobCategory.MONSTER)
                    .sized(3.7F, 4.4F)
                    .fireImmune()
                    .clientTrackingRange(12)
                    .build("nether_carrier"));

    /**
     * The hitbox type is MISC and marked noSummon, so the summon command refuses to create it. It
     * shares the Carrier's 12-chunk tracking range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CarrierHitbox>> NETHER_CARRIER_HITBOX =
            ENTITY_TYPES.register("carrier_hitbox", () -> EntityType.Builder.of(CarrierHitbox::new, MobCategory.MISC)
                    .sized(3.6F, 3.2F)
                    .fireImmune()
                    .noSummon()
                    .clientTrackingRange(12)
                    .build("carrier_hitbox"));

    public static final DeferredHolder<EntityType<?>, EntityType<HeadDominator>> HEAD_DOMINATOR =
            ENTITY_TYPES.register("head_dominator", () -> EntityType.Builder.of(HeadDominator::new, MobCategory.MONSTER)
                    .sized(0.72F, 2.4F)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("head_dominator"));

    /**
     * Hacker is registered as CREATURE, not MONSTER, so it counts toward the creature spawn
     * category even though it is fire-immune like the monsters.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Hacker>> HACKER =
            ENTITY_TYPES.register("hacker", () -> EntityType.Builder.of(Hacker::new, MobCategory.CREATURE)
                    .sized(0.6F, 2.4F)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("hacker"));

    /**
     * This is the only MONSTER-category type in this class registered without fireImmune, so fire
     * and lava hurt it normally.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WitherGhost>> WITHER_GHOST =
            ENTITY_TYPES.register("wither_ghost", () -> EntityType.Builder.of(WitherGhost::new, MobCategory.MONSTER)
                    .sized(0.6F, 2.0F)
                    .clientTrackingRange(10)
                    .build("wither_ghost"));

    /**
     * The boss is noSummon, immune to damage from wither rose blocks, and syncs its position every
     * 2 ticks. Its spawn placement predicate below always returns false, so natural spawning never
     * places it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OverlordWitherBoss>> OVERLORD_WITHER =
            ENTITY_TYPES.register("overlord_wither", () -> EntityType.Builder.of(OverlordWitherBoss::new, MobCategory.MONSTER)
                    .sized(0.9F, 3.5F)
                    .noSummon()
                    .fireImmune()
                    .immuneTo(Blocks.WITHER_ROSE)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .build("overlord_wither"));

    /**
     * Clients track the skull only within 4 chunks, or 64 blocks, and it syncs its position every
     * 10 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OverlordWitherSkull>> OVERLORD_WITHER_SKULL =
            ENTITY_TYPES.register("overlord_wither_skull", () -> EntityType.Builder.<OverlordWitherSkull>of(OverlordWitherSkull::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .fireImmune()
                    .clientTrackingRange(4)
                    .updateInterval(10)
                    .build("overlord_wither_skull"));

    /**
     * Wither Charge and Holy Bomb share one size of 0.3125 blocks and sync every tick. commonSetup
     * gives their items dispenser behaviour, and the spawn placement predicates below always
     * return false for both.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WitherCharge>> WITHER_CHARGE =
            ENTITY_TYPES.register("wither_charge", () -> EntityType.Builder.<WitherCharge>of(WitherCharge::new, MobCategory.MISC)
                    .sized(0.3125F, 0.3125F)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("wither_charge"));

    public static final DeferredHolder<EntityType<?>, EntityType<HolyBomb>> HOLY_BOMB =
            ENTITY_TYPES.register("holy_bomb", () -> EntityType.Builder.<HolyBomb>of(HolyBomb::new, MobCategory.MISC)
                    .sized(0.3125F, 0.3125F)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("holy_bomb"));

    public static final DeferredHolder<EntityType<?>, EntityType<WitherArchmage>> WITHER_ARCHMAGE =
            ENTITY_TYPES.register("wither_archmage", () -> EntityType.Builder.of(WitherArchmage::new, MobCategory.MONSTER)
                    .sized(0.7F, 2.4F)
                    .eyeHeight(2.1F)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("wither_archmage"));

    public static final DeferredHolder<EntityType<?>, EntityType<WitherHammerSoldier>> WITHER_HAMMER_SOLDIER =
            ENTITY_TYPES.register("wither_hammer_soldier", () -> EntityType.Builder.of(WitherHammerSoldier::new, MobCategory.MONSTER)
                    .sized(0.97F, 3.0F)
                    .eyeHeight(2.78F)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("wither_hammer_soldier"));

    /**
     * A one-block cube in the MISC category that syncs every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SoulMeteorite>> SOUL_METEORITE =
            ENTITY_TYPES.register("soul_meteorite", () -> EntityType.Builder.of(SoulMeteorite::new, MobCategory.MISC)
                    .sized(1.0F, 1.0F)
                    .fireImmune()
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("soul_meteorite"));

    /**
     * ArmorMaterial expects a defense value for each armor type. Only HELMET carries defense here;
     * the other types are zero because only the helmet item uses this material.
     */
    private static final EnumMap<ArmorItem.Type, Integer> BERSERKER_HELMET_DEFENSE = new EnumMap<>(ArmorItem.Type.class);
    static {
        BERSERKER_HELMET_DEFENSE.put(ArmorItem.Type.HELMET, 4);
        BERSERKER_HELMET_DEFENSE.put(ArmorItem.Type.CHESTPLATE, 0);
        BERSERKER_HELMET_DEFENSE.put(ArmorItem.Type.LEGGINGS, 0);
        BERSERKER_HELMET_DEFENSE.put(ArmorItem.Type.BOOTS, 0);
        BERSERKER_HELMET_DEFENSE.put(ArmorItem.Type.BODY, 0);
    }

    /**
     * The constructor arguments are, in order: defense per type, enchantment value 15, equip
     * sound, repair ingredient supplier, texture layer, toughness 2.0 and knockback resistance 0.
     * Plain stone is the material's repair ingredient, but onAnvilUpdate catches stone,
     * cobblestone and blackstone first and gives its own fixed 250-point repair.
     */
    public static final DeferredHolder<net.minecraft.world.item.ArmorMaterial, net.minecraft.world.item.ArmorMaterial> BERSERKER_HELMET_MATERIAL =
            ARMOR_MATERIALS.register("berserker_helmet", () -> new net.minecraft.world.item.ArmorMaterial(
                    BERSERKER_HELMET_DEFENSE,
                    15,
                    SoundEvents.ARMOR_EQUIP_NETHERITE,
                    () -> Ingredient.of(Items.STONE),
                    List.of(new net.minecraft.world.item.ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath(MOD_ID, "berserker_helmet"))),
                    2.0F,
                    0.0F
            ));

    /**
     * Filled the same way as the Berserker helmet map: 4 defense for HELMET and zero for every
     * other type.
     */
    private static final EnumMap<ArmorItem.Type, Integer> MESMERIZER_CROWN_DEFENSE = new EnumMap<>(ArmorItem.Type.class);
    static {
        MESMERIZER_CROWN_DEFENSE.put(ArmorItem.Type.HELMET, 4);
        MESMERIZER_CROWN_DEFENSE.put(ArmorItem.Type.CHESTPLATE, 0);
        MESMERIZER_CROWN_DEFENSE.put(ArmorItem.Type.LEGGINGS, 0);
        MESMERIZER_CROWN_DEFENSE.put(ArmorItem.Type.BOOTS, 0);
        MESMERIZER_CROWN_DEFENSE.put(ArmorItem.Type.BODY, 0);
    }

    /**
     * The crown material has no toughness or knockback resistance, uses the gold equip sound and
     * lists gold ingots as its repair ingredient. The crown item itself is unbreakable, so
     * durability repair does not apply to it.
     */
    public static final DeferredHolder<net.minecraft.world.item.ArmorMaterial, net.minecraft.world.item.ArmorMaterial> MESMERIZER_CROWN_MATERIAL =
            ARMOR_MATERIALS.register("mesmerizer_crown", () -> new net.minecraft.world.item.ArmorMaterial(
                    MESMERIZER_CROWN_DEFENSE,
                    15,
                    SoundEvents.ARMOR_EQUIP_GOLD,
                    () -> Ingredient.of(Items.GOLD_INGOT),
                    List.of(new net.minecraft.world.item.ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath(MOD_ID, "mesmerizer_crown"))),
                    0.0F,
                    0.0F
            ));

    /**
     * With durability 1000 and the 250-point anvil repair, four repairs bring a fully worn helmet
     * back to full: 1000, 750, 500, 250, 0 damage.
     */
    public static final DeferredItem<Item> BERSERKER_HELMET =
            ITEMS.register("berserker_helmet", () -> new BerserkerHelmetItem(BERSERKER_HELMET_MATERIAL, new Item.Properties().stacksTo(1).durability(1000)));

    /**
     * No durability is set, and the UNBREAKABLE component with tooltip shown keeps the crown from
     * wearing down.
     */
    public static final DeferredItem<Item> MESMERIZER_CROWN =
            ITEMS.register("mesmerizer_crown", () -> new MesmerizerCrownItem(MESMERIZER_CROWN_MATERIAL, new Item.Properties().stacksTo(1).component(DataComponents.UNBREAKABLE, new Unbreakable(true))));

    /**
     * Each crystal piece gets its own material whose map holds only its own type. That lets each
     * material carry its own toughness of 6, 10, 8 or 6 while sharing one texture layer.
     */
    private static final EnumMap<ArmorItem.Type, Integer> NETHER_CRYSTAL_HELMET_DEFENSE = new EnumMap<>(ArmorItem.Type.class);
    private static final EnumMap<ArmorItem.Type, Integer> NETHER_CRYSTAL_CHESTPLATE_DEFENSE = new EnumMap<>(ArmorItem.Type.class);
    private static final EnumMap<ArmorItem.Type, Integer> NETHER_CRYSTAL_LEGGINGS_DEFENSE = new EnumMap<>(ArmorItem.Type.class);
    private static final EnumMap<ArmorItem.Type, Integer> NETHER_CRYSTAL_BOOTS_DEFENSE = new EnumMap<>(ArmorItem.Type.class);
    private static final EnumMap<ArmorItem.Type, Integer> NETHER_CRYSTAL_HORSE_ARMOR_DEFENSE = new EnumMap<>(ArmorItem.Type.class);

    static {
        NETHER_CRYSTAL_HELMET_DEFENSE.put(ArmorItem.Type.HELMET, 6);

        NETHER_CRYSTAL_CHESTPLATE_DEFENSE.put(ArmorItem.Type.CHESTPLATE, 10);

        NETHER_CRYSTAL_LEGGINGS_DEFENSE.put(ArmorItem.Type.LEGGINGS, 8);

        NETHER_CRYSTAL_BOOTS_DEFENSE.put(ArmorItem.Type.BOOTS, 6);

        // Unlike the single-piece maps, the horse armor map fills every type. All humanoid slots
        // are zero and BODY is 30, the slot that horse armor uses.
        NETHER_CRYSTAL_HORSE_ARMOR_DEFENSE.put(ArmorItem.Type.HELMET, 0);
        NETHER_CRYSTAL_HORSE_ARMOR_DEFENSE.put(ArmorItem.Type.CHESTPLATE, 0);
        NETHER_CRYSTAL_HORSE_ARMOR_DEFENSE.put(ArmorItem.Type.LEGGINGS, 0);
        NETHER_CRYSTAL_HORSE_ARMOR_DEFENSE.put(ArmorItem.Type.BOOTS, 0);
        NETHER_CRYSTAL_HORSE_ARMOR_DEFENSE.put(ArmorItem.Type.BODY, 30);
    }

    /**
     * The repair ingredient is read through the class name because NETHER_CRYSTAL_INGOT is
     * declared further down. The supplier runs only when the ingredient is requested, after class
     * initialisation has created the item holder. All five crystal materials point at the same
     * nether_crystal texture layer; only the helmet has knockback resistance, 0.25.
     */
    public static final DeferredHolder<net.minecraft.world.item.ArmorMaterial, net.minecraft.world.item.ArmorMaterial> NETHER_CRYSTAL_HELMET_MATERIAL =
            ARMOR_MATERIALS.register("nether_crystal_helmet", () -> new net.minecraft.world.item.ArmorMaterial(
                    NETHER_CRYSTAL_HELMET_DEFENSE,
                    15,
                    SoundEvents.ARMOR_EQUIP_NETHERITE,
                    () -> Ingredient.of(GeneratedMod.NETHER_CRYSTAL_INGOT.get()),
                    List.of(new net.minecraft.world.item.ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath(MOD_ID, "nether_crystal"))),
                    6.0F,
                    0.25F
            ));

    /**
     * The chestplate material gives 10 defense and 10 toughness and no knockback resistance.
     */
    public static final DeferredHolder<net.minecraft.world.item.ArmorMaterial, net.minecraft.world.item.ArmorMaterial> NETHER_CRYSTAL_CHESTPLATE_MATERIAL =
            ARMOR_MATERIALS.register("nether_crystal_chestplate", () -> new net.minecraft.world.item.ArmorMaterial(
                    NETHER_CRYSTAL_CHESTPLATE_DEFENSE,
                    15,
                    SoundEvents.ARMOR_EQUIP_NETHERITE,
                    () -> Ingredient.of(GeneratedMod.NETHER_CRYSTAL_INGOT.get()),
                    List.of(new net.minecraft.world.item.ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath(MOD_ID, "nether_crystal"))),
                    10.0F,
                    0.0F
            ));

    /**
     * The leggings material gives 8 defense and 8 toughness.
     */
    public static final DeferredHolder<net.minecraft.world.item.ArmorMaterial, net.minecraft.world.item.ArmorMaterial> NETHER_CRYSTAL_LEGGINGS_MATERIAL =
            ARMOR_MATERIALS.register("nether_crystal_leggings", () -> new net.minecraft.world.item.ArmorMaterial(
                    NETHER_CRYSTAL_LEGGINGS_DEFENSE,
                    15,
                    SoundEvents.ARMOR_EQUIP_NETHERITE,
                    () -> Ingredient.of(GeneratedMod.NETHER_CRYSTAL_INGOT.get()),
                    List.of(new net.minecraft.world.item.ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath(MOD_ID, "nether_crystal"))),
                    8.0F,
                    0.0F
            ));

    /**
     * The boots material gives 6 defense and 6 toughness; the boots item also adds its own
     * modifier list below.
     */
    public static final DeferredHolder<net.minecraft.world.item.ArmorMaterial, net.minecraft.world.item.ArmorMaterial> NETHER_CRYSTAL_BOOTS_MATERIAL =
            ARMOR_MATERIALS.register("nether_crystal_boots", () -> new net.minecraft.world.item.ArmorMaterial(
                    NETHER_CRYSTAL_BOOTS_DEFENSE,
                    15,
                    SoundEvents.ARMOR_EQUIP_NETHERITE,
                    () -> Ingredient.of(GeneratedMod.NETHER_CRYSTAL_INGOT.get()),
                    List.of(new net.minecraft.world.item.ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath(MOD_ID, "nether_crystal"))),
                    6.0F,
                    0.0F
            ));

    /**
     * Toughness and knockback resistance are both zero, so this material contributes only the BODY
     * defense from its map.
     */
    public static final DeferredHolder<net.minecraft.world.item.ArmorMaterial, net.minecraft.world.item.ArmorMaterial> NETHER_CRYSTAL_HORSE_ARMOR_MATERIAL =
            ARMOR_MATERIALS.register("nether_crystal_horse_armor", () -> new net.minecraft.world.item.ArmorMaterial(
                    NETHER_CRYSTAL_HORSE_ARMOR_DEFENSE,
                    15,
                    SoundEvents.ARMOR_EQUIP_NETHERITE,
                    () -> Ingredient.of(GeneratedMod.NETHER_CRYSTAL_INGOT.get()),
                    List.of(new net.minecraft.world.item.ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath(MOD_ID, "nether_crystal"))),
                    0.0F,
                    0.0F
            ));

    /**
     * The helmet sets its own modifiers on the HEAD group. Armor 6 and toughness 6 match its
     * material, and it also adds knockback resistance 0.25 and oxygen bonus 0.5. Swim speed uses
     * ADD_MULTIPLIED_TOTAL with 0.25, which multiplies the final value by 1.25; a swim speed of
     * 1.0 becomes 1.25. The tooltip key string is handed to the item class.
     */
    public static final DeferredItem<Item> NETHER_CRYSTAL_HELMET =
            ITEMS.register("nether_crystal_helmet", () -> new NetherCrystalArmorItem(
                    NETHER_CRYSTAL_HELMET_MATERIAL,
                    ArmorItem.Type.HELMET,
                    "item.netherarmy.nether_crystal_helmet.tooltip",
                    new Item.Properties().stacksTo(1).durability(5000).fireResistant()
                            .attributes(ItemAttributeModifiers.builder()
                                    .add(Attributes.ARMOR,
                                            new AttributeModifier(ResourceLocation.fromNamespaceAndPath(MOD_ID, "nether_crystal_helmet_defense"), 6.0, AttributeModifier.Operation.ADD_VALUE),
                                            EquipmentSlotGroup.HEAD)
                                    .add(Attributes.ARMOR_TOUGHNESS,
                                            new AttributeModifier(ResourceLocation.fromNamespaceAndPath(MOD_ID, "nether_crystal_helmet_toughness"), 6.0, AttributeModifier.Operation.ADD_VALUE),
                                            EquipmentSlotGroup.HEAD)
                                    .add(Attributes.KNOCKBACK_RESISTANCE,
                                            new AttributeModifier(ResourceLocation.fromNamespaceAndPath(MOD_ID, "nether_crystal_helmet_knockback"), 0.25, AttributeModifier.Operation.ADD_VALUE),
                                            EquipmentSlotGroup.HEAD)
                                    .add(Attributes.OXYGEN_BONUS,
                                            new AttributeModifier(ResourceLocation.fromNamespaceAndPath(MOD_ID, "nether_crystal_oxygen_bonus"), 0.5, AttributeModifier.Operation.ADD_VALUE),
                                            EquipmentSlotGroup.HEAD)
                                    .add(NeoForgeMod.SWIM_SPEED,
                                            new AttributeModifier(ResourceLocation.fromNamespaceAndPath(MOD_ID, "nether_crystal_swim_speed"), 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
                                            EquipmentSlotGroup.HEAD)
                                    .build())
            ));

    /**
     * The chestplate and leggings pass no modifier list of their own. Durabilities rise by piece:
     * chestplate 10000, leggings 7500, helmet and boots 5000.
     */
    public static final DeferredItem<Item> NETHER_CRYSTAL_CHESTPLATE =
            ITEMS.register("nether_crystal_chestplate", () -> new NetherCrystalArmorItem(
                    NETHER_CRYSTAL_CHESTPLATE_MATERIAL,
                    ArmorItem.Type.CHESTPLATE,
                    "item.netherarmy.nether_crystal_chestplate.tooltip",
                    new Item.Properties().stacksTo(1).durability(10000).fireResistant()
            ));

    public static final DeferredItem<Item> NETHER_CRYSTAL_LEGGINGS =
            ITEMS.register("nether_crystal_leggings", () -> new NetherCrystalArmorItem(
                    NETHER_CRYSTAL_LEGGINGS_MATERIAL,
                    ArmorItem.Type.LEGGINGS,
                    "item.netherarmy.nether_crystal_leggings.tooltip",
                    new Item.Properties().stacksTo(1).durability(7500).fireResistant()
            ));

    /**
     * Movement speed uses ADD_MULTIPLIED_TOTAL 0.25, so a base of 0.1 becomes 0.125. The jump
     * amount is √1.25 − 1 ≈ 0.118, so jump strength is multiplied by about 1.118. Jump height
     * grows with the square of launch speed, so 1.118² gives roughly 1.25 times the height.
     */
    public static final DeferredItem<Item> NETHER_CRYSTAL_BOOTS =
            ITEMS.register("nether_crystal_boots", () -> new NetherCrystalArmorItem(
                    NETHER_CRYSTAL_BOOTS_MATERIAL,
                    ArmorItem.Type.BOOTS,
                    "item.netherarmy.nether_crystal_boots.tooltip",
                    new Item.Properties().stacksTo(1).durability(5000).fireResistant()
                            .attributes(ItemAttributeModifiers.builder()
                                    .add(Attributes.ARMOR,
                                            new AttributeModifier(ResourceLocation.fromNamespaceAndPath(MOD_ID, "nether_crystal_boots_defense"), 6.0, AttributeModifier.Operation.ADD_VALUE),
                                            EquipmentSlotGroup.FEET)
                                    .add(Attributes.ARMOR_TOUGHNESS,
                                            new AttributeModifier(ResourceLocation.fromNamespaceAndPath(MOD_ID, "nether_crystal_boots_toughness"), 6.0, AttributeModifier.Operation.ADD_VALUE),
                                            EquipmentSlotGroup.FEET)
                                    .add(Attributes.MOVEMENT_SPEED,
                                            new AttributeModifier(ResourceLocation.fromNamespaceAndPath(MOD_ID, "nether_crystal_speed"), 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
                                            EquipmentSlotGroup.FEET)
                                    .add(Attributes.JUMP_STRENGTH,
                                            new AttributeModifier(ResourceLocation.fromNamespaceAndPath(MOD_ID, "nether_crystal_jump"), Math.sqrt(1.25) - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
                                            EquipmentSlotGroup.FEET)
                                    .build())
            ));

    /**
     * The false argument is passed straight to NetherCrystalHorseArmorItem. On the BODY group the
     * piece adds armor 30 and multiplies movement speed and jump strength each by 1.25. Here the
     * factor applies to jump strength itself, unlike the boots' square-root value.
     * withTooltip(false) hides these modifier lines from the item's tooltip.
     */
    public static final DeferredItem<Item> NETHER_CRYSTAL_HORSE_ARMOR =
            ITEMS.register("nether_crystal_horse_armor", () -> new NetherCrystalHorseArmorItem(
                    NETHER_CRYSTAL_HORSE_ARMOR_MATERIAL,
                    false,
                    new Item.Properties().stacksTo(1).durability(5000).fireResistant()
                            .attributes(ItemAttributeModifiers.builder()
                                    .add(Attributes.ARMOR,
                                            new AttributeModifier(ResourceLocation.fromNamespaceAndPath(MOD_ID, "nether_crystal_horse_armor_defense"), 30.0, AttributeModifier.Operation.ADD_VALUE),
                                            EquipmentSlotGroup.BODY)
                                    .add(Attributes.MOVEMENT_SPEED,
                                            new AttributeModifier(ResourceLocation.fromNamespaceAndPath(MOD_ID, "nether_crystal_horse_armor_speed"), 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
                                            EquipmentSlotGroup.BODY)
                                    .add(Attributes.JUMP_STRENGTH,
                                            new AttributeModifier(ResourceLocation.fromNamespaceAndPath(MOD_ID, "nether_crystal_horse_armor_jump"), 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
                                            EquipmentSlotGroup.BODY)
                                    .build()
                                    .withTooltip(false))
            ));

    /**
     * Each egg gets the entity's DeferredHolder, not a resolved EntityType, so it can be built
     * inside the item supplier before the entity value is read.
     */
    public static final DeferredItem<Item> BERSERKER_SPAWN_EGG =
            ITEMS.register("berserker_spawn_egg", () -> new PlainSpawnEggItem(BERSERKER, 0x343434, 0x750F11, new Item.Properties()));

    public static final DeferredItem<Item> BEDSERKER_SPAWN_EGG =
            ITEMS.register("bedserker_spawn_egg", () -> new PlainSpawnEggItem(BEDSERKER, 0x343434, 0xA51D26, new Item.Properties()));

    public static final DeferredItem<Item> NETHER_HUNTER_SPAWN_EGG =
            ITEMS.register("nether_hunter_spawn_egg", () -> new PlainSpawnEggItem(NETHER_HUNTER, 0x343434, 0x3BB123, new Item.Properties()));

    /**
     * The dullahan eggs spawn the body types; the head and horse types have no egg in this class.
     */
    public static final DeferredItem<Item> DULLAHAN_SPAWN_EGG =
            ITEMS.register("dullahan_spawn_egg", () -> new PlainSpawnEggItem(DULLAHAN_BODY, 0x28252A, 0x8D2525, new Item.Properties()));

    public static final DeferredItem<Item> BLITZ_DULLAHAN_SPAWN_EGG =
            ITEMS.register("blitz_dullahan_spawn_egg", () -> new PlainSpawnEggItem(BLITZ_DULLAHAN_BODY, 0x28252A, 0xD9A21B, new Item.Properties()));

    public static final DeferredItem<Item> MESMERIZER_SPAWN_EGG =
            ITEMS.register("mesmerizer_spawn_egg", () -> new PlainSpawnEggItem(MESMERIZER, 0x25252A, 0x8B1E91, new Item.Properties()));

    public static final DeferredItem<Item> WITHERPHANTOM_SPAWN_EGG =
            ITEMS.register("witherphantom_spawn_egg", () -> new PlainSpawnEggItem(WITHERPHANTOM, 0x1B2A33, 0x4E9E42, new Item.Properties()));

    public static final DeferredItem<Item> WITHER_ZOMBIE_SPAWN_EGG =
            ITEMS.register("witherzombie_spawn_egg", () -> new PlainSpawnEggItem(WITHER_ZOMBIE, 0x2B1F2E, 0x5E7A2E, new Item.Properties()));

    public static final DeferredItem<Item> IMMORTAL_WARRIOR_SPAWN_EGG =
            ITEMS.register("immortal_warrior_spawn_egg", () -> new PlainSpawnEggItem(IMMORTAL_WARRIOR, 0x252525, 0xB9B9B9, new Item.Properties()));

    public static final DeferredItem<Item> NETHER_COURIER_SPAWN_EGG =
            ITEMS.register("nether_courier_spawn_egg", () -> new PlainSpawnEggItem(NETHER_COURIER, 0x232323, 0x8B1A1A, new Item.Properties()));

    public static final DeferredItem<Item> NETHER_CARRIER_SPAWN_EGG =
            ITEMS.register("nether_carrier_spawn_egg", () -> new PlainSpawnEggItem(NETHER_CARRIER, 0x2C1113, 0x9A2B22, new Item.Properties()));

    public static final DeferredItem<Item> HEAD_DOMINATOR_SPAWN_EGG =
            ITEMS.register("head_dominator_spawn_egg", () -> new PlainSpawnEggItem(HEAD_DOMINATOR, 0x14141C, 0x2E4A8F, new Item.Properties()));

    public static final DeferredItem<Item> HACKER_SPAWN_EGG =
            ITEMS.register("hacker_spawn_egg", () -> new PlainSpawnEggItem(HACKER, 0x17202A, 0x18A9D8, new Item.Properties()));

    public static final DeferredItem<Item> SHADOW_APOSTLE_SPAWN_EGG =
            ITEMS.register("shadow_apostle_spawn_egg", () -> new PlainSpawnEggItem(SHADOW_APOSTLE, 0x101018, 0x7A43A8, new Item.Properties()));

    public static final DeferredItem<Item> WITHER_GHOST_SPAWN_EGG =
            ITEMS.register("wither_ghost_spawn_egg", () -> new PlainSpawnEggItem(WITHER_GHOST, 0x111317, 0xA7C35C, new Item.Properties()));

    public static final DeferredItem<Item> WITHER_SERVANT_SPAWN_EGG =
            ITEMS.register("wither_servant_spawn_egg", () -> new PlainSpawnEggItem(WITHER_SERVANT, 0x2B1F2E, 0x5E7A2E, new Item.Properties()));

    public static final DeferredItem<Item> SUPPRESSOR_SPAWN_EGG =
            ITEMS.register("suppressor_spawn_egg", () -> new PlainSpawnEggItem(SUPPRESSOR, 0x14161B, 0x53D9D0, new Item.Properties()));

    public static final DeferredItem<Item> EMBERBONE_SPAWN_EGG =
            ITEMS.register("emberbone_spawn_egg", () -> new PlainSpawnEggItem(EMBERBONE, 0x2B1410, 0xE8701F, new Item.Properties()));

    public static final DeferredItem<Item> SOULSAND_FIGURINE_SPAWN_EGG =
            ITEMS.register("soulsand_figurine_spawn_egg", () -> new PlainSpawnEggItem(SOULSAND_FIGURINE, 0x3A2A1A, 0x6B4A2A, new Item.Properties()));

    public static final DeferredItem<Item> WITHER_ARCHMAGE_SPAWN_EGG =
            ITEMS.register("wither_archmage_spawn_egg", () -> new PlainSpawnEggItem(WITHER_ARCHMAGE, 0x101418, 0x11666B, new Item.Properties()));

    public static final DeferredItem<Item> WITHER_HAMMER_SOLDIER_SPAWN_EGG =
            ITEMS.register("wither_hammer_soldier_spawn_egg", () -> new PlainSpawnEggItem(
                    WITHER_HAMMER_SOLDIER, 0x2B2B33, 0x8B3FD1, new Item.Properties()));

    /**
     * The throwables stack to 16. commonSetup registers dispenser projectile behaviour for both
     * items.
     */
    public static final DeferredItem<Item> WITHER_CHARGE_ITEM =
            ITEMS.register("wither_charge", () -> new WitherChargeItem(new Item.Properties().stacksTo(16)));

    public static final DeferredItem<Item> HOLY_BOMB_ITEM =
            ITEMS.register("holy_bomb", () -> new HolyBombItem(new Item.Properties().stacksTo(16)));

    /**
     * registerSimpleItem makes a plain Item with default properties; the controller and orb item
     * have no item class of their own.
     */
    public static final DeferredItem<Item> MESMERIZER_CONTROLLER =
            ITEMS.registerSimpleItem("mesmerizer_controller");

    public static final DeferredItem<Item> MESMERIZER_ORB_ITEM =
            ITEMS.registerSimpleItem("mesmerizer_orb");

    /**
     * Mining drops 10 to 50 experience, both ends included. Hardness, sound and other behaviour
     * are copied from diamond ore. Light level is 14 in every state, and drops need the correct
     * tool.
     */
    public static final DeferredBlock<DropExperienceBlock> NETHER_CRYSTAL_ORE =
            BLOCKS.register("nether_crystal_ore", () -> new DropExperienceBlock(
                    UniformInt.of(10, 50),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.DIAMOND_ORE)
                            .requiresCorrectToolForDrops()
                            .lightLevel(state -> 14)
            ));

    /**
     * Copies ancient debris properties, gives light level 14 and requires the correct tool to
     * drop.
     */
    public static final DeferredBlock<Block> NETHER_CRYSTAL_BLOCK =
            BLOCKS.register("nether_crystal_block", () -> new Block(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.ANCIENT_DEBRIS)
                            .requiresCorrectToolForDrops()
                            .lightLevel(state -> 14)
            ));

    /**
     * Copies obsidian's properties, needs the correct tool, and gives off light level 6.
     */
    public static final DeferredBlock<SoulMeteoriteBlock> SOUL_METEORITE_BLOCK =
            BLOCKS.register("soul_meteorite", () -> new SoulMeteoriteBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OBSIDIAN)
                            .requiresCorrectToolForDrops()
                            .lightLevel(state -> 6)
            ));

    /**
     * The block holder is read with get() inside the item supplier. This works because blocks are
     * registered before items, whatever order the registers were attached in.
     */
    public static final DeferredItem<Item> SOUL_METEORITE_BLOCK_ITEM =
            ITEMS.register("soul_meteorite", () -> new SoulMeteoriteItem(
                    SOUL_METEORITE_BLOCK.get(), new Item.Properties().fireResistant()));

    public static final DeferredItem<Item> NETHER_CRYSTAL_ORE_ITEM =
            ITEMS.register("nether_crystal_ore", () -> new BlockItem(NETHER_CRYSTAL_ORE.get(), new Item.Properties()));

    public static final DeferredItem<Item> NETHER_CRYSTAL_BLOCK_ITEM =
            ITEMS.register("nether_crystal_block", () -> new BlockItem(NETHER_CRYSTAL_BLOCK.get(), new Item.Properties()));

    public static final DeferredItem<Item> NETHER_CRYSTAL_SHARD =
            ITEMS.registerSimpleItem("nether_crystal_shard");

    /**
     * fireResistant keeps a dropped ingot from burning up in fire or lava.
     */
    public static final DeferredItem<Item> NETHER_CRYSTAL_INGOT =
            ITEMS.register("nether_crystal_ingot", () -> new NetherCrystalIngotItem(new Item.Properties().fireResistant()));

    /**
     * Food saturation is nutrition × modifier × 2, so this gives 5 × 1.5 × 2 = 15 saturation for 5
     * hunger.
     */
    public static final DeferredItem<Item> WITHER_FLESH =
            ITEMS.register("wither_flesh", () -> new WitherFleshItem(new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(5)
                    .saturationModifier(1.5F)
                    .build())));

    /**
     * Saturation works out to 10 × 0.4 × 2 = 8. alwaysEdible lets the apple be eaten at full
     * hunger, and the Spell Card Rules effect lasts 2400 ticks, 120 seconds, with probability 1.
     */
    public static final DeferredItem<Item> BAD_APPLE =
            ITEMS.register("bad_apple", () -> new Item(new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(10)
                    .saturationModifier(0.4F)
                    .alwaysEdible()
                    .effect(() -> new MobEffectInstance(SPELL_CARD_RULES, 2400), 1.0F)
                    .build())));

    /**
     * All seven effects use amplifier 4, level V, for 1200 ticks or 60 seconds, each applied with
     * probability 1. The apple is not alwaysEdible, so the player must be hungry to eat it. Its
     * own saturation is only 2 × 0.4 × 2 = 1.6.
     */
    public static final DeferredItem<Item> GOD_GOLDEN_APPLE =
            ITEMS.register("god_golden_apple", () -> new GodGoldenAppleItem(new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(2)
                    .saturationModifier(0.4F)
                    .effect(() -> new MobEffectInstance(MobEffects.REGENERATION, 1200, 4), 1.0F)
                    .effect(() -> new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 1200, 4), 1.0F)
                    .effect(() -> new MobEffectInstance(MobEffects.ABSORPTION, 1200, 4), 1.0F)
                    .effect(() -> new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 1200, 4), 1.0F)
                    .effect(() -> new MobEffectInstance(MobEffects.DIG_SPEED, 1200, 4), 1.0F)
                    .effect(() -> new MobEffectInstance(MobEffects.HEALTH_BOOST, 1200, 4), 1.0F)
                    .effect(() -> new MobEffectInstance(MobEffects.SATURATION, 1200, 4), 1.0F)
                    .build())));

    /**
     * The speed penalty is on the HAND group, so it applies in either hand. ADD_MULTIPLIED_TOTAL
     * −0.10 turns a speed of 0.1 into 0.09.
     */
    public static final DeferredItem<Item> SOUL_SHIELD =
            ITEMS.register("soul_shield", () -> new SoulShieldItem(new Item.Properties().stacksTo(1).durability(5000).fireResistant()
                    .rarity(Rarity.EPIC)
                    .attributes(ItemAttributeModifiers.builder()
                            .add(Attributes.MOVEMENT_SPEED,
                                    new AttributeModifier(ResourceLocation.fromNamespaceAndPath(MOD_ID, "soul_shield_speed_penalty"), -0.10, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
                                    EquipmentSlotGroup.HAND)
                            .build())));

    /**
     * These tier objects are shared static instances, passed to their weapon items below.
     */
    public static final DishaBattleAxeItem.DishaTier DISHA_TIER = new DishaBattleAxeItem.DishaTier();
    public static final RoyalLongswordItem.RoyalTier ROYAL_LONGSWORD_TIER = new RoyalLongswordItem.RoyalTier();
    /**
     * The reach modifier uses this multiplier minus one, because ADD_MULTIPLIED_BASE adds base ×
     * amount. A factor of 1.25 becomes an amount of 0.25.
     */
    public static final double DISHA_ATTACK_REACH_MULTIPLIER = 1.25;

    /**
     * The modifiers use the vanilla base damage and base speed ids, on the main hand only. With a
     * player's base attack damage of 1, total damage is 18. Attack speed is 4 − 19/6 = 5/6, about
     * 0.83 swings per second. Entity reach goes from a base of 3 to 3 + 3 × 0.25 = 3.75 blocks.
     */
    public static final DeferredItem<Item> DISHA_BATTLE_AXE =
            ITEMS.register("disha_battle_axe", () -> new DishaBattleAxeItem(DISHA_TIER, new Item.Properties().stacksTo(1)
                    .fireResistant()
                    .rarity(Rarity.EPIC)
                    .attributes(ItemAttributeModifiers.builder()
                            .add(Attributes.ATTACK_DAMAGE,
                                    new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 17.0, AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .add(Attributes.ATTACK_SPEED,
                                    new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, -19.0 / 6.0, AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .add(Attributes.ENTITY_INTERACTION_RANGE,
                                    new AttributeModifier(ResourceLocation.fromNamespaceAndPath(MOD_ID, "disha_attack_reach"), DISHA_ATTACK_REACH_MULTIPLIER - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                                    EquipmentSlotGroup.MAINHAND)
                            .build())));

    /**
     * Durability is 3000. It has epic rarity and no attribute modifiers of its own.
     */
    public static final DeferredItem<Item> NETHER_CRYSTAL_BOW =
            ITEMS.register("nether_crystal_bow", () -> new NetherCrystalBowItem(new Item.Properties().stacksTo(1).durability(3000).fireResistant()
                    .rarity(Rarity.EPIC)));

    /**
     * The longsword gets only its tier and fire resistance; no durability or modifier list is set
     * here.
     */
    public static final DeferredItem<Item> ROYAL_LONGSWORD =
            ITEMS.register("royal_longsword", () -> new RoyalLongswordItem(ROYAL_LONGSWORD_TIER, new Item.Properties().stacksTo(1).fireResistant()));

    /**
     * In the main hand, attack damage 3 gives 1 + 3 = 4, and the zero speed modifier leaves the
     * base 4 swings per second. Reach becomes 3 + 3 × 0.15 = 3.45. The 25 percent movement bonus
     * is on the HAND group, so it applies in either hand.
     */
    public static final DeferredItem<Item> NETHER_ARMY_FLAG =
            ITEMS.register("nether_army_flag", () -> new NetherArmyFlagItem(new Item.Properties().stacksTo(1)
                    .attributes(ItemAttributeModifiers.builder()
                            .add(Attributes.ATTACK_DAMAGE,
                                    new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 3.0, AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .add(Attributes.ATTACK_SPEED,
                                    new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, 0.0, AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .add(Attributes.MOVEMENT_SPEED,
                                    new AttributeModifier(ResourceLocation.fromNamespaceAndPath(MOD_ID, "nether_army_flag_speed"), 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
                                    EquipmentSlotGroup.HAND)
                            .add(Attributes.ENTITY_INTERACTION_RANGE,
                                    new AttributeModifier(ResourceLocation.fromNamespaceAndPath(MOD_ID, "nether_army_flag_reach"), 0.15, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                                    EquipmentSlotGroup.MAINHAND)
                            .build())));

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT, MOD_ID);

    /**
     * Each sound id repeats its registry path, so sounds.json under the netherarmy namespace needs
     * the same keys. Variable-range events take their hearing distance from the volume they are
     * played at.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> MESMERIZER_ORB_HIT =
            SOUND_EVENTS.register("mesmerizer_orb_hit", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "mesmerizer_orb_hit")));

    public static final DeferredHolder<SoundEvent, SoundEvent> HACKER_USE_COMPUTER =
            SOUND_EVENTS.register("hacker_use_computer", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "hacker_use_computer")));

    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_DISC_WITHER_DANCE_SOUND =
            SOUND_EVENTS.register("music_disc.wither_dance", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "music_disc.wither_dance")));

    public static final DeferredHolder<SoundEvent, SoundEvent> GRAVITY_REVERSAL_SOUND =
            SOUND_EVENTS.register("gravity_reversal", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "gravity_reversal")));

    public static final DeferredHolder<SoundEvent, SoundEvent> EMBERBONE_DETONATE =
            SOUND_EVENTS.register("emberbone_detonate", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "emberbone_detonate")));

    public static final DeferredHolder<SoundEvent, SoundEvent> GOLD_REACTION =
            SOUND_EVENTS.register("gold_reaction", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "gold_reaction")));

    public static final DeferredHolder<SoundEvent, SoundEvent> REBELLION_CLEAR =
            SOUND_EVENTS.register("rebellion_clear", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "rebellion_clear")));

    public static final DeferredHolder<SoundEvent, SoundEvent> POWER_OFF =
            SOUND_EVENTS.register("power_off", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "power_off")));

    public static final DeferredHolder<SoundEvent, SoundEvent> POWER_UP =
            SOUND_EVENTS.register("power_up", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "power_up")));

    public static final DeferredHolder<SoundEvent, SoundEvent> SHADOW_CAST =
            SOUND_EVENTS.register("shadow_cast", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "shadow_cast")));

    public static final DeferredHolder<SoundEvent, SoundEvent> BEDSERKER_FLASH =
            SOUND_EVENTS.register("bedserker_flash", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "bedserker_flash")));

    public static final DeferredHolder<SoundEvent, SoundEvent> NETHER_CARRIER_ROLL =
            SOUND_EVENTS.register("nether_carrier_roll", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "nether_carrier_roll")));

    public static final DeferredHolder<SoundEvent, SoundEvent> NETHER_CARRIER_WHISTLE =
            SOUND_EVENTS.register("nether_carrier_whistle", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "nether_carrier_whistle")));

    // Set while a berserker's death explosion runs, so that explosion spares living entities.
    private boolean berserkerSelfDestructActive = false;

    /**
     * The song is only a key. Its definition comes from a data-pack jukebox_song file at
     * netherarmy:wither_dance, and the disc below plays whatever that file names.
     */
    public static final ResourceKey<JukeboxSong> MUSIC_DISC_WITHER_DANCE_SONG =
            ResourceKey.create(Registries.JUKEBOX_SONG,
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "wither_dance"));

    /**
     * jukeboxPlayable links the disc to the song by key, so the game resolves the song from the
     * data registry when the disc goes into a jukebox.
     */
    public static final DeferredItem<Item> MUSIC_DISC_WITHER_DANCE =
            ITEMS.register("music_disc_wither_dance", () -> new WitherDanceMusicDiscItem(new Item.Properties()
                    .stacksTo(1)
                    .jukeboxPlayable(MUSIC_DISC_WITHER_DANCE_SONG)));

    /**
     * Block properties come from NetherReactorBlock.defaultProperties instead of being built
     * inline like the other blocks.
     */
    public static final DeferredBlock<NetherReactorBlock> NETHER_REACTOR_BLOCK =
            BLOCKS.register("nether_reactor_core", () -> new NetherReactorBlock(NetherReactorBlock.defaultProperties()));

    /**
     * The item is fire resistant, and onReactorItemExplosion removes dropped stacks of it from
     * every explosion's entity list.
     */
    public static final DeferredItem<Item> NETHER_REACTOR_BLOCK_ITEM =
            ITEMS.register("nether_reactor_core", () -> new BlockItem(
                    NETHER_REACTOR_BLOCK.get(), new Item.Properties().fireResistant()));

    /**
     * The block entity type is valid only on the reactor block. The null passed to build means no
     * data-fixer type is attached. The block holder's get() relies on blocks being registered
     * before block entity types.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NetherReactorBlockEntity>> NETHER_REACTOR_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("nether_reactor_core", () -> BlockEntityType.Builder.of(
                    NetherReactorBlockEntity::new,
                    NETHER_REACTOR_BLOCK.get()).build(null));

    /**
     * A destroy time of −1 means mining cannot break the block, and an explosion resistance of
     * 3,600,000 keeps explosions from destroying it.
     */
    public static final DeferredBlock<XuanfuSandBlock> XUANFU_SAND_BLOCK =
            BLOCKS.register("xuanfu_sand", () -> new XuanfuSandBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SAND)
                    .strength(-1.0F, 3600000.0F)
                    .sound(SoundType.SAND)));

    public static final DeferredItem<Item> XUANFU_SAND_ITEM =
            ITEMS.register("xuanfu_sand", () -> new BlockItem(XUANFU_SAND_BLOCK.get(), new Item.Properties()));

    public static final DeferredItem<Item> XUANXUAN_ICON =
            ITEMS.registerSimpleItem("xuanxuan_icon");

    public static final DeferredItem<Item> GEARDLE =
            ITEMS.register("geardle", () -> new GeardleItem(new Item.Properties()
                    .stacksTo(1)
                    .fireResistant()));

    /**
     * Items show in the tab in the order accepted below. The Geardle is both the first entry and
     * the tab icon.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> NETHER_LEGION_TAB =
            CREATIVE_TABS.register("nether_legion", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.netherarmy.nether_legion"))
                    .icon(() -> new ItemStack(GEARDLE.get()))
                    .displayItems((parameters, output) -> {
                        output.accept(GEARDLE.get());
                        output.accept(ROYAL_LONGSWORD.get());
                        output.accept(DISHA_BATTLE_AXE.get());
                        output.accept(NETHER_CRYSTAL_BOW.get());
                        output.accept(NETHER_ARMY_FLAG.get());
                        output.accept(SOUL_SHIELD.get());
                        output.accept(BERSERKER_HELMET.get());
                        output.accept(MESMERIZER_CROWN.get());
                        output.accept(NETHER_CRYSTAL_HELMET.get());
                        output.accept(NETHER_CRYSTAL_CHESTPLATE.get());
                        output.accept(NETHER_CRYSTAL_LEGGINGS.get());
                        output.accept(NETHER_CRYSTAL_BOOTS.get());
                        output.accept(NETHER_CRYSTAL_HORSE_ARMOR.get());
                        output.accept(WITHER_FLESH.get());
                        output.accept(BAD_APPLE.get());
                        output.accept(GOD_GOLDEN_APPLE.get());
                        output.accept(NETHER_CRYSTAL_SHARD.get());
                        output.accept(NETHER_CRYSTAL_INGOT.get());
                        output.accept(NETHER_CRYSTAL_ORE_ITEM.get());
                        output.accept(NETHER_CRYSTAL_BLOCK_ITEM.get());
                        output.accept(NETHER_REACTOR_BLOCK_ITEM.get());
                        output.accept(SOUL_METEORITE_BLOCK_ITEM.get());
                        output.accept(XUANFU_SAND_ITEM.get());
                        output.accept(MUSIC_DISC_WITHER_DANCE.get());
                        output.accept(BERSERKER_SPAWN_EGG.get());
                        output.accept(BEDSERKER_SPAWN_EGG.get());
                        output.accept(NETHER_HUNTER_SPAWN_EGG.get());
                        output.accept(DULLAHAN_SPAWN_EGG.get());
                        output.accept(BLITZ_DULLAHAN_SPAWN_EGG.get());
                        output.accept(MESMERIZER_SPAWN_EGG.get());
                        output.accept(WITHERPHANTOM_SPAWN_EGG.get());
                        output.accept(WITHER_ZOMBIE_SPAWN_EGG.get());
                        output.accept(IMMORTAL_WARRIOR_SPAWN_EGG.get());
                        output.accept(NETHER_COURIER_SPAWN_EGG.get());
                        output.accept(NETHER_CARRIER_SPAWN_EGG.get());
                        output.accept(HEAD_DOMINATOR_SPAWN_EGG.get());
                        output.accept(HACKER_SPAWN_EGG.get());
                        output.accept(WITHER_GHOST_SPAWN_EGG.get());
                        output.accept(SHADOW_APOSTLE_SPAWN_EGG.get());
                        output.accept(WITHER_SERVANT_SPAWN_EGG.get());
                        output.accept(SUPPRESSOR_SPAWN_EGG.get());
                        output.accept(EMBERBONE_SPAWN_EGG.get());
                        output.accept(SOULSAND_FIGURINE_SPAWN_EGG.get());
                        output.accept(WITHER_ARCHMAGE_SPAWN_EGG.get());
                        output.accept(WITHER_HAMMER_SOLDIER_SPAWN_EGG.get());
                        output.accept(WITHER_CHARGE_ITEM.get());
                        output.accept(HOLY_BOMB_ITEM.get());
                        // The enchantment lookup comes from the tab's own parameters, so the books
                        // are built against the registries loaded when the tab is filled. That
                        // includes the data-pack enchantments behind the six keys.
                        HolderLookup.RegistryLookup<Enchantment> enchantments = parameters.holders().lookupOrThrow(Registries.ENCHANTMENT);
                        // Each book holds one enchantment at its own maximum level, taken through
                        // maxLevelEnchantment.
                        output.accept(EnchantedBookItem.createForEnchantment(maxLevelEnchantment(enchantments, MAGIC_RESISTANCE)));
                        output.accept(EnchantedBookItem.createForEnchantment(maxLevelEnchantment(enchantments, SOUL_PURIFICATION)));
                        output.accept(EnchantedBookItem.createForEnchantment(maxLevelEnchantment(enchantments, PROTECTOR)));
                        output.accept(EnchantedBookItem.createForEnchantment(maxLevelEnchantment(enchantments, REMODEL)));
                        output.accept(EnchantedBookItem.createForEnchantment(maxLevelEnchantment(enchantments, THREE_DIMENSIONAL_DEFENSE)));
                        output.accept(EnchantedBookItem.createForEnchantment(maxLevelEnchantment(enchantments, BLUNT_BUFFER)));
                    })
                    .build());

    /**
     * Logs the version from the mod container, attaches every deferred register to the mod bus,
     * adds four instance listeners and three payload registrars plus an attribute-floor listener
     * on the mod bus, and registers game-bus subscribers.
     */
    public GeneratedMod(IEventBus modBus, ModContainer container) {
        LOGGER.info("[{}] mod constructed, version {}", MOD_ID, container.getModInfo().getVersion());
        // Attaching a register only lets it answer the bus's registration events. The order of
        // these calls does not set registry order; blocks are still registered before items.
        ENTITY_TYPES.register(modBus);
        ARMOR_MATERIALS.register(modBus);
        BLOCKS.register(modBus);
        BLOCK_ENTITY_TYPES.register(modBus);
        STRUCTURE_TYPES.register(modBus);
        ITEMS.register(modBus);
        CREATIVE_TABS.register(modBus);
        MOB_EFFECTS.register(modBus);
        PARTICLE_TYPES.register(modBus);
        MENU_TYPES.register(modBus);
        SOUND_EVENTS.register(modBus);
        ATTACHMENT_TYPES.register(modBus);
        // These are method references on the mod bus. Each listener's event type comes from its
        // parameter, so a changed signature changes which event it hears.
        modBus.addListener(this::registerAttributes);
        modBus.addListener(this::registerSpawnPlacements);
        modBus.addListener(this::commonSetup);
        modBus.addListener(this::addCreativeTabContents);
        modBus.addListener(BadAppleUrlSync::registerPayloads);
        modBus.addListener(GeardleSync::registerPayloads);
        modBus.addListener(SoulsandFigurineModeSync::registerPayloads);
        modBus.addListener(LegionFactionHandler::addArmorAttributeFloors);
        // Registering the instance subscribes its non-static @SubscribeEvent methods, the
        // listeners below in this class. Registering a Class object subscribes only static
        // @SubscribeEvent methods, so the handler classes listed after this must use static
        // listeners.
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.register(WitherFactionHostilityHandler.class);
        NeoForge.EVENT_BUS.register(WitherFactionOpenHostilityHandler.class);
        NeoForge.EVENT_BUS.register(MachineryHostilityHandler.class);
        NeoForge.EVENT_BUS.register(OverlordHostilityHandler.class);
        NeoForge.EVENT_BUS.register(WitherEnhancementHandler.class);
        NeoForge.EVENT_BUS.register(OverlordWitherHandler.class);
        NeoForge.EVENT_BUS.register(SuppressorProjectileHandler.class);
        NeoForge.EVENT_BUS.register(HeadDominatorSkullHandler.class);
        NeoForge.EVENT_BUS.register(WitherFactionInfectionHandler.class);
        NeoForge.EVENT_BUS.register(ShadowApostleConversionHandler.class);
        NeoForge.EVENT_BUS.register(SoulFireDamageHandler.class);
        NeoForge.EVENT_BUS.register(WitherFactionArmorTrimHandler.class);
        NeoForge.EVENT_BUS.register(WitherZombiePreyFleeHandler.class);
        NeoForge.EVENT_BUS.register(WitherServantCorruptionHandler.class);
        NeoForge.EVENT_BUS.register(WitherFleshFeedingHandler.class);
        NeoForge.EVENT_BUS.register(MesmerizerControlHandler.class);
        NeoForge.EVENT_BUS.register(LegionVisionHandler.class);
        NeoForge.EVENT_BUS.register(BeaconEnhancementHandler.class);
        NeoForge.EVENT_BUS.register(MagicResistanceHandler.class);
        NeoForge.EVENT_BUS.register(DamageGuard.class);
        NeoForge.EVENT_BUS.register(GlowingDamageHandler.class);
        NeoForge.EVENT_BUS.register(SnowballBaneHandler.class);
        NeoForge.EVENT_BUS.register(VulnerabilityDamageHandler.class);
        NeoForge.EVENT_BUS.register(SoulMeteoriteContactHandler.class);
        NeoForge.EVENT_BUS.register(MobThrownTridentHandler.class);
        NeoForge.EVENT_BUS.register(SoulPurificationHandler.class);
        NeoForge.EVENT_BUS.register(ShieldEnchantmentHandler.class);
        NeoForge.EVENT_BUS.register(BaneOfArthropodsKillHandler.class);
        NeoForge.EVENT_BUS.register(SoulShieldAnvilRepair.class);
        NeoForge.EVENT_BUS.register(CrystalShardFuelHandler.class);
        NeoForge.EVENT_BUS.register(SpellCardRulesHandler.class);
        NeoForge.EVENT_BUS.register(SkeletonHorseBoneMealTaming.class);
        NeoForge.EVENT_BUS.register(BadAppleUrlSync.class);
        NeoForge.EVENT_BUS.register(GravityReversalSoundHandler.class);
        NeoForge.EVENT_BUS.register(RebellionClearSoundHandler.class);
        NeoForge.EVENT_BUS.register(NetherArmyFlagKnockbackHandler.class);
        NeoForge.EVENT_BUS.register(NetherArmyFlagWitherAoeHandler.class);
        NeoForge.EVENT_BUS.register(LegionFactionHandler.class);
        NeoForge.EVENT_BUS.register(WitherFactionCreativePassivityHandler.class);
        NeoForge.EVENT_BUS.register(WitherFactionRetaliationHandler.class);
        NeoForge.EVENT_BUS.register(LegionAuraHandler.class);
        NeoForge.EVENT_BUS.register(NetherPatrolSpawner.class);
        NeoForge.EVENT_BUS.register(DullahanTrapSpawner.class);
        NeoForge.EVENT_BUS.register(NetherArmyCommands.class);
        NeoForge.EVENT_BUS.register(HunterHuntAdvancementHandler.class);
        NeoForge.EVENT_BUS.register(NetherCrystalBowHandler.class);
        NeoForge.EVENT_BUS.register(BedserkerHandler.class);
        NeoForge.EVENT_BUS.register(FortressSpawnBlacklistHandler.class);
        NeoForge.EVENT_BUS.register(GarrisonSpawnBlacklistHandler.class);
        NeoForge.EVENT_BUS.register(BlitzDullahanFortressSpawnHandler.class);
        NeoForge.EVENT_BUS.register(XuanfuSandInteractionHandler.class);
        NeoForge.EVENT_BUS.register(HackerCountermeasureHandler.class);
        NeoForge.EVENT_BUS.register(VillageHackerSpawner.class);
        NeoForge.EVENT_BUS.register(NetherCrystalSetBonusHandler.class);
        NeoForge.EVENT_BUS.register(GeardleHandler.class);
        NeoForge.EVENT_BUS.register(RoyalLongswordDamageHandler.class);
        NeoForge.EVENT_BUS.register(DullahanGoldDamageHandler.class);
        NeoForge.EVENT_BUS.register(GeardleEquipHandler.class);
        NeoForge.EVENT_BUS.register(SoulsandFigurineRangedAggroHandler.class);
        NeoForge.EVENT_BUS.register(EntityMotionGuard.class);
    }

    /**
     * Pairs each living mob type with the attribute map built by its class. A living type left out
     * here has no attribute supplier, and the game cannot create it. The orb, skulls, charges,
     * bomb, meteorite and carrier hitbox are not listed.
     */
    private void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(BERSERKER.get(), Berserker.createAttributes().build());
        event.put(BEDSERKER.get(), Bedserker.createAttributes().build());
        event.put(NETHER_HUNTER.get(), NetherHunter.createAttributes().build());
        event.put(DULLAHAN_BODY.get(), DullahanBody.createAttributes().build());
        event.put(DULLAHAN_HEAD.get(), DullahanHead.createAttributes().build());
        event.put(DULLAHAN_HORSE.get(), DullahanHorse.createAttributes().build());
        event.put(BLITZ_DULLAHAN_BODY.get(), BlitzDullahanBody.createAttributes().build());
        event.put(BLITZ_DULLAHAN_HEAD.get(), BlitzDullahanHead.createAttributes().build());
        event.put(BLITZ_DULLAHAN_HORSE.get(), BlitzDullahanHorse.createAttributes().build());
        event.put(MESMERIZER.get(), Mesmerizer.createAttributes().build());
        event.put(WITHERPHANTOM.get(), Witherphantom.createAttributes().build());
        event.put(SHADOW_APOSTLE.get(), ShadowApostle.createAttributes().build());
        event.put(WITHER_ZOMBIE.get(), WitherZombie.createAttributes().build());
        event.put(WITHER_SERVANT.get(), WitherServant.createAttributes().build());
        event.put(SUPPRESSOR.get(), Suppressor.createAttributes().build());
        event.put(IMMORTAL_WARRIOR.get(), ImmortalWarrior.createAttributes().build());
        event.put(IMMORTAL_WARRIOR_REMAINS.get(), ImmortalWarriorRemains.createAttributes().build());
        event.put(NETHER_COURIER.get(), NetherCourier.createAttributes().build());
        event.put(NETHER_CARRIER.get(), NetherCarrier.createAttributes().build());
        event.put(HEAD_DOMINATOR.get(), HeadDominator.createAttributes().build());
        event.put(HACKER.get(), Hacker.createAttributes().build());
        event.put(WITHER_GHOST.get(), WitherGhost.createAttributes().build());
        event.put(OVERLORD_WITHER.get(), OverlordWitherBoss.createAttributes().build());
        event.put(EMBERBONE.get(), Emberbone.createAttributes().build());
        event.put(SOULSAND_FIGURINE.get(), SoulsandFigurine.createAttributes().build());
        event.put(WITHER_ARCHMAGE.get(), WitherArchmage.createAttributes().build());
        event.put(WITHER_HAMMER_SOLDIER.get(), WitherHammerSoldier.createAttributes().build());
    }

    /**
     * Every entry uses REPLACE, so these predicates take the place of any placement already set
     * for the type, including vanilla's wither skeleton rule.
     */
    private void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // NO_RESTRICTIONS with the mob's own rule method leaves both position and light checks to
        // that method.
        event.register(WITHERPHANTOM.get(), SpawnPlacementTypes.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Witherphantom::checkWitherphantomSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(WITHER_ZOMBIE.get(), SpawnPlacementTypes.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, WitherZombie::checkWitherZombieSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // In the Nether, wither skeletons ignore light level. In any other dimension, the usual
        // monster rule applies, including its darkness check.
        event.register(EntityType.WITHER_SKELETON, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (type, level, spawnType, pos, random) -> level.getLevel().dimension() == Level.NETHER
                ? Monster.checkAnyLightMonsterSpawnRules(type, level, spawnType, pos, random)
                : Monster.checkMonsterSpawnRules(type, level, spawnType, pos, random), RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The wither ghost uses the standard monster rule, so it needs darkness, unlike most mod
        // mobs here that use the any-light rule.
        event.register(WITHER_GHOST.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkMonsterSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(SHADOW_APOSTLE.get(), SpawnPlacementTypes.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkAnyLightMonsterSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(EMBERBONE.get(), SpawnPlacementTypes.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Emberbone::checkEmberboneSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(WITHER_HAMMER_SOLDIER.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkAnyLightMonsterSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(BEDSERKER.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkAnyLightMonsterSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(BERSERKER.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkAnyLightMonsterSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(NETHER_HUNTER.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkAnyLightMonsterSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(DULLAHAN_BODY.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkAnyLightMonsterSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(BLITZ_DULLAHAN_BODY.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkAnyLightMonsterSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(NETHER_COURIER.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkAnyLightMonsterSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(NETHER_CARRIER.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkAnyLightMonsterSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(IMMORTAL_WARRIOR.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkAnyLightMonsterSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(MESMERIZER.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkAnyLightMonsterSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(HEAD_DOMINATOR.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkAnyLightMonsterSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The dullahan horse skips both monster rules. It adds only a peaceful check on top of the
        // generic mob rule, so light level never blocks it.
        event.register(DULLAHAN_HORSE.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, spawnType, pos, random) -> level.getDifficulty() != Difficulty.PEACEFUL
                        && Mob.checkMobSpawnRules(type, level, spawnType, pos, random),
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // These three predicates always return false, so natural spawning never places these
        // types.
        event.register(OVERLORD_WITHER.get(), SpawnPlacementTypes.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (type, level, reason, pos, random) -> false, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(WITHER_CHARGE.get(), SpawnPlacementTypes.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (type, level, reason, pos, random) -> false, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(HOLY_BOMB.get(), SpawnPlacementTypes.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (type, level, reason, pos, random) -> false, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /**
     * enqueueWork runs the dispenser registrations on the main thread after setup. Mod setup
     * listeners can run in parallel with other mods, and the dispenser behaviour map is shared.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("[{}] common setup done", MOD_ID);
        event.enqueueWork(() -> {
            DispenserBlock.registerProjectileBehavior(WITHER_CHARGE_ITEM.get());
            DispenserBlock.registerProjectileBehavior(HOLY_BOMB_ITEM.get());
        });
    }

    /**
     * Acts only on the vanilla COMBAT tab. It collects parent entries whose STORED_ENCHANTMENTS
     * contain any of the six mod enchantments and removes them from that tab and from search. A
     * book holding one mod enchantment among several is still removed.
     */
    public void addCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(CreativeModeTabs.COMBAT)) {
            return;
        }
        // Matches are gathered first and removed afterwards, so the entry list is never changed
        // while it is being walked.
        List<ItemStack> remove = new ArrayList<>();
        for (ItemStack stack : event.getParentEntries()) {
            // Only stacks with the STORED_ENCHANTMENTS component, such as enchanted books, are
            // examined. Gear with enchantments applied directly is kept.
            ItemEnchantments enchantments = stack.get(DataComponents.STORED_ENCHANTMENTS);
            if (enchantments == null) {
                continue;
            }
            for (var enchantment : enchantments.keySet()) {
                if (isNetherArmyEnchantment(enchantment)) {
                    remove.add(stack);
                    // One matching enchantment is enough, so the loop stops early and a stack is
                    // never added to the removal list twice.
                    break;
                }
            }
        }
        for (ItemStack stack : remove) {
            event.remove(stack, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    /**
     * True when the holder is any one of the six enchantment keys declared above. A new mod
     * enchantment must be added here to be filtered from the COMBAT tab.
     */
    private static boolean isNetherArmyEnchantment(Holder<Enchantment> enchantment) {
        return enchantment.is(MAGIC_RESISTANCE)
                || enchantment.is(SOUL_PURIFICATION)
                || enchantment.is(PROTECTOR)
                || enchantment.is(REMODEL)
                || enchantment.is(THREE_DIMENSIONAL_DEFENSE)
                || enchantment.is(BLUNT_BUFFER);
    }

    @SubscribeEvent
    public void onReactorItemExplosion(ExplosionEvent.Detonate event) {
        // Applies to every explosion. Removing these item entities from the affected list means
        // the explosion neither damages nor pushes dropped reactor core items.
        event.getAffectedEntities().removeIf(entity -> entity instanceof ItemEntity item && item.getItem().is(NETHER_REACTOR_BLOCK_ITEM.get()));
    }

    @SubscribeEvent
    public void onBerserkerSelfDestructDetonate(ExplosionEvent.Detonate event) {
        // The explosion still breaks blocks in the usual way; only its entity list is cleared of
        // living entities. Non-living entities such as items stay in it.
        if (berserkerSelfDestructActive) {
            event.getAffectedEntities().removeIf(entity -> entity instanceof LivingEntity);
        }
    }

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Only entities wearing the Berserker Helmet in the head slot are affected; any other head
        // item returns before the damage source is checked.
        if (!event.getEntity().getItemBySlot(EquipmentSlot.HEAD).is(BERSERKER_HELMET.get())) {
            return;
        }
        // Explosion-tagged damage is passed to DamageGuard.scale with factor 0.75. Other damage
        // types reach the entity unchanged.
        if (event.getSource().is(DamageTypeTags.IS_EXPLOSION)) {
            event.setAmount(DamageGuard.scale(event.getAmount(), 0.75F));
        }
    }

    @SubscribeEvent
    public void onAnvilUpdate(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        // Applies only when the helmet is damaged and the right slot holds stone, cobblestone or
        // blackstone. An undamaged helmet sets no output and falls through to normal anvil
        // handling.
        if (left.is(BERSERKER_HELMET.get()) && isHelmetRepairMaterial(right) && left.getDamageValue() > 0) {
            ItemStack output = left.copy();
            // Removes 250 damage, floored at zero. Damage 900 becomes 650, and damage 100 becomes
            // 0 instead of −150.
            output.setDamageValue(Math.max(0, left.getDamageValue() - 250));
            event.setOutput(output);
            // The repair costs one experience level and uses one item from the right-hand stack,
            // however much damage was removed.
            event.setCost(1L);
            event.setMaterialCost(1);
            return;
        }
    }

    private static boolean isHelmetRepairMaterial(ItemStack stack) {
        // Includes cobblestone and blackstone in addition to the stone the material lists as its
        // repair ingredient.
        return stack.is(Items.COBBLESTONE) || stack.is(Items.BLACKSTONE) || stack.is(Items.STONE);
    }

    /**
     * Cancels a hoglin, piglin or piglin brute converting into a zoglin or zombified piglin in the
     * Overworld when ReactorChunkState reports an active reactor for the mob's block position. Any
     * other mob, dimension or outcome is left alone.
     */
    @SubscribeEvent
    public void onNetherMobConversion(LivingConversionEvent.Pre event) {
        var entity = event.getEntity();
        if (!(entity instanceof Hoglin) && !(entity instanceof Piglin) && !(entity instanceof PiglinBrute)) {
            return;
        }
        // The server-level check also rules out the client copy of the event, since the reactor
        // state is read from a ServerLevel.
        if (!(entity.level() instanceof ServerLevel level) || !level.dimension().equals(Level.OVERWORLD)) {
            return;
        }
        if (event.getOutcome() != EntityType.ZOGLIN && event.getOutcome() != EntityType.ZOMBIFIED_PIGLIN) {
            return;
        }
        if (ReactorChunkState.get(level, entity.blockPosition()).hasActiveReactor(entity.blockPosition())) {
            event.setCanceled(true);
        }
    }

    /**
     * A creeper ignited by a player carries that player's UUID under this key in its persistent
     * data. The Berserker death handler reads it to credit the fellow_pressure advancement.
     */
    private static final String CREEPER_IGNITER_TAG = "generated_mod_creeper_igniter";

    private static final String WITHER_SKELETON_EQUIPMENT_TAG = "generated_mod_wither_skeleton_equipment";
    /**
     * Each armor slot is rolled on its own. Below 0.01 gives netherite, 0.01 up to 0.11 gives
     * gold, and anything higher leaves the slot empty, so 11 percent of rolls give armor. The
     * chance a skeleton gets at least one piece is 1 − 0.89⁴ ≈ 0.373.
     */
    private static final float WITHER_SKELETON_GOLD_ARMOR_CHANCE = 0.10F;
    private static final float WITHER_SKELETON_NETHERITE_ARMOR_CHANCE = 0.01F;
    private static final float WITHER_SKELETON_GOLD_ENCHANTMENT_CHANCE = 0.02F;
    /**
     * The sword roll comes first, so netherite swords appear 1 percent of the time, bows 0.99 ×
     * 0.10 = 9.9 percent, and stone swords the remaining 89.1 percent.
     */
    private static final float WITHER_SKELETON_BOW_CHANCE = 0.10F;
    private static final float WITHER_SKELETON_NETHERITE_SWORD_CHANCE = 0.01F;
    /**
     * On death, a vanilla wither skeleton has this 10 percent chance to leave a Wither Ghost where
     * it fell.
     */
    private static final float WITHER_SKELETON_GHOST_CHANCE = 0.10F;

    /**
     * Runs at LOWEST priority, so every other listener has already handled the event by the time
     * this one cancels it. The exact-type check skips subclasses and other types that extend
     * WitherSkeleton.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onWitherSkeletonFinalizeSpawn(FinalizeSpawnEvent event) {
        if (!(event.getEntity() instanceof WitherSkeleton skeleton)
                || skeleton.getType() != EntityType.WITHER_SKELETON
                || event.getLevel().getLevel().isClientSide()) {
            return;
        }
        // Once the level's day time passes 2 × 60,000 = 120,000 ticks, skeletons keep their
        // vanilla spawn setup and this gear roll is skipped.
        if (event.getLevel().getLevel().getDayTime() > 2 * 60_000L) {
            return;
        }
        // The marker in persistent data means a skeleton that sends this event again is not
        // equipped a second time.
        if (skeleton.getPersistentData().getBoolean(WITHER_SKELETON_EQUIPMENT_TAG)) {
            return;
        }
        skeleton.getPersistentData().putBoolean(WITHER_SKELETON_EQUIPMENT_TAG, true);
        // The mob's own spawn setup runs here first and the event is canceled so it does not run
        // again afterwards and replace the equipment given below. This listener runs last, so the
        // cancel keeps no other listener from seeing the spawn.
        skeleton.finalizeSpawn(event.getLevel(), event.getDifficulty(), event.getSpawnType(), event.getSpawnData());
        event.setCanceled(true);

        // The skeleton's own random source is used for every roll, so armor, enchantment and
        // weapon draws come from one sequence.
        ServerLevel level = event.getLevel().getLevel();
        RandomSource random = skeleton.getRandom();
        equipWitherSkeletonArmor(level, skeleton, random, EquipmentSlot.HEAD,
                Items.GOLDEN_HELMET, Items.NETHERITE_HELMET);
        equipWitherSkeletonArmor(level, skeleton, random, EquipmentSlot.CHEST,
                Items.GOLDEN_CHESTPLATE, Items.NETHERITE_CHESTPLATE);
        equipWitherSkeletonArmor(level, skeleton, random, EquipmentSlot.LEGS,
                Items.GOLDEN_LEGGINGS, Items.NETHERITE_LEGGINGS);
        equipWitherSkeletonArmor(level, skeleton, random, EquipmentSlot.FEET,
                Items.GOLDEN_BOOTS, Items.NETHERITE_BOOTS);

        ItemStack weapon;
        // Two separate draws are made. The bow is only considered when the netherite draw fails,
        // which gives the 9.9 percent bow rate.
        if (random.nextFloat() < WITHER_SKELETON_NETHERITE_SWORD_CHANCE) {
            weapon = new ItemStack(Items.NETHERITE_SWORD);
        } else if (random.nextFloat() < WITHER_SKELETON_BOW_CHANCE) {
            weapon = new ItemStack(Items.BOW);
        } else {
            weapon = new ItemStack(Items.STONE_SWORD);
        }
        skeleton.setItemSlot(EquipmentSlot.MAINHAND, weapon);
        // The weapon and every armor piece drop at 0.085, so about one kill in twelve drops each
        // item.
        skeleton.setDropChance(EquipmentSlot.MAINHAND, 0.085F);
        // Changing the main-hand item after spawn setup needs this call so the skeleton's attack
        // goal matches the new weapon, ranged for a bow and melee otherwise.
        skeleton.reassessWeaponGoal();
    }

    /**
     * One roll decides both whether the slot is filled and which metal it gets. A roll of 0.005
     * gives netherite, 0.05 gives gold, and 0.2 leaves the slot empty. Only gold pieces can be
     * enchanted, at 2 percent, which is 0.2 percent of all rolls per slot.
     */
    private static void equipWitherSkeletonArmor(ServerLevel level, WitherSkeleton skeleton, RandomSource random,
                                                 EquipmentSlot slot, Item goldArmor, Item netheriteArmor) {
        float roll = random.nextFloat();
        if (roll >= WITHER_SKELETON_GOLD_ARMOR_CHANCE + WITHER_SKELETON_NETHERITE_ARMOR_CHANCE) {
            return;
        }
        boolean netherite = roll < WITHER_SKELETON_NETHERITE_ARMOR_CHANCE;
        ItemStack armor = new ItemStack(netherite ? netheriteArmor : goldArmor);
        if (!netherite && random.nextFloat() < WITHER_SKELETON_GOLD_ENCHANTMENT_CHANCE) {
            addRandomArmorEnchantment(level, random, armor, slot);
        }
        skeleton.setItemSlot(slot, armor);
        skeleton.setDropChance(slot, 0.085F);
    }

    /**
     * Picks uniformly among every registered enchantment that can go on this stack and applies to
     * this slot, excluding the binding and vanishing curses. With no candidate, the stack stays
     * plain.
     */
    private static void addRandomArmorEnchantment(ServerLevel level, RandomSource random, ItemStack stack,
                                                  EquipmentSlot slot) {
        HolderLookup.RegistryLookup<Enchantment> registry = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        java.util.List<Holder.Reference<Enchantment>> candidates = new java.util.ArrayList<>();
        for (Holder.Reference<Enchantment> enchantment : registry.listElements().toList()) {
            Enchantment value = enchantment.value();
            if (enchantment.is(Enchantments.BINDING_CURSE) || enchantment.is(Enchantments.VANISHING_CURSE)) {
                continue;
            }
            if (value.canEnchant(stack) && value.matchingSlot(slot)) {
                candidates.add(enchantment);
            }
        }
        if (candidates.isEmpty()) {
            return;
        }
        Holder.Reference<Enchantment> selected = candidates.get(random.nextInt(candidates.size()));
        // Level is 1 or 2, capped at the enchantment's maximum, so an enchantment whose maximum is
        // 1 always lands at level 1.
        stack.enchant(selected, Math.min(1 + random.nextInt(2), selected.value().getMaxLevel()));
    }

    /**
     * A figurine gets the nearest owner only when SoulsandFigurineSummon accepts the spawn type
     * and the figurine has no owner UUID yet. A figurine that already has an owner keeps it.
     */
    @SubscribeEvent
    public void onSoulFigurineSpawn(FinalizeSpawnEvent event) {
        if (!(event.getEntity() instanceof SoulsandFigurine figurine)) {
            return;
        }
        if (!SoulsandFigurineSummon.shouldAssignOwner(event.getSpawnType()) || figurine.getOwnerUUID().isPresent()) {
            return;
        }
        SoulsandFigurineSummon.assignNearestOwner(event.getLevel().getLevel(), figurine);
    }

    /**
     * Records the player when they use flint and steel or a fire charge on a creeper. The
     * ServerPlayer check limits this to the server side, and a later igniter overwrites an earlier
     * one under the same key.
     */
    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof Creeper creeper) || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (event.getItemStack().is(Items.FLINT_AND_STEEL) || event.getItemStack().is(Items.FIRE_CHARGE)) {
            creeper.getPersistentData().putUUID(CREEPER_IGNITER_TAG, player.getUUID());
        }
    }

    /**
     * Checks mob kinds in a fixed order and returns after the first match, so each death runs at
     * most one branch. The Mesmerizer branch releases every mob it controls.
     */
    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Mesmerizer mesmerizer && !mesmerizer.level().isClientSide()) {
            MesmerizerControl.releaseAllControlledBy(mesmerizer);
            return;
        }

        // A dying dullahan head fires one wither skull at its current target, or at its living
        // killer if it has no live target.
        if (event.getEntity() instanceof DullahanHead head && !head.level().isClientSide()) {
            ServerLevel level = (ServerLevel) head.level();
            LivingEntity target = head.getTarget();
            if (target == null || !target.isAlive()) {
                Entity attacker = event.getSource().getEntity();
                if (attacker instanceof LivingEntity livingAttacker && livingAttacker.isAlive()) {
                    target = livingAttacker;
                }
            }
            if (target != null && target.isAlive()) {
                Vec3 direction = target.getEyePosition().subtract(head.getEyePosition()).normalize();
                // normalize on a zero vector gives a zero vector, so when head and target eyes
                // coincide no skull is fired.
                if (direction.lengthSqr() > 1.0E-6) {
                    WitherSkull skull = new WitherSkull(level, head, direction);
                    // The skull starts 0.2 blocks ahead of the head's eyes along the aim line, and
                    // setDangerous(false) keeps the non-dangerous skull variant.
                    skull.setPos(head.getEyePosition().add(direction.scale(0.2)));
                    skull.setDangerous(false);
                    level.addFreshEntity(skull);
                }
            }
            return;
        }

        // Only the exact vanilla type qualifies. The ServerLevel check also skips the client copy
        // of the event.
        if (event.getEntity() instanceof WitherSkeleton skeleton && skeleton.getType() == EntityType.WITHER_SKELETON) {
            if (!(skeleton.level() instanceof ServerLevel level)) {
                return;
            }
            if (level.random.nextFloat() < WITHER_SKELETON_GHOST_CHANCE) {
                WitherGhost ghost = WITHER_GHOST.get().create(level);
                if (ghost != null) {
                    ghost.setPos(skeleton.getX(), skeleton.getY(), skeleton.getZ());
                    // The ghost gets normal spawn setup as a summoned mob at its own position's
                    // difficulty, with no spawn data passed.
                    ghost.finalizeSpawn(level, level.getCurrentDifficultyAt(ghost.blockPosition()), MobSpawnType.MOB_SUMMONED, null);
                    level.addFreshEntity(ghost);
                }
            }
            return;
        }

        // Bedserker deaths also reach this branch; a Bedserker that has already detonated returns
        // here, so it gets no second blast or advancement.
        if (event.getEntity() instanceof Berserker berserker && !berserker.level().isClientSide()) {
            if (berserker instanceof Bedserker bedserker && bedserker.isDetonated()) {
                return;
            }
            ServerLevel level = (ServerLevel) berserker.level();
            DamageSource source = event.getSource();
            Entity direct = source.getDirectEntity();
            Entity causing = source.getEntity();

            // Advancements are checked before the blast. A creeper with a recorded igniter credits
            // that player. Primed TNT credits its owning player, or, if there is no player owner,
            // the nearest player within 32 blocks.
            Creeper creeper = findIgnitedCreeper(direct, causing);
            if (creeper != null) {
                awardPlayer(level, creeper.getPersistentData(), CREEPER_IGNITER_TAG, berserker, "fellow_pressure");
            }
            PrimedTnt tnt = findPrimedTnt(direct, causing);
            if (tnt != null) {
                LivingEntity owner = tnt.getOwner();
                if (owner instanceof ServerPlayer player) {
                    award(player, level, berserker, "explosion_against_explosion");
                } else {
                    awardNearestPlayer(level, berserker, "explosion_against_explosion");
                }
            }

            // The explosion fires its detonate event inside the explode call, so the flag only has
            // to be up for that call. The finally block lowers it even if the explosion throws.
            berserkerSelfDestructActive = true;
            try {
                // The explosion has power 2.0, no source entity and MOB interaction. Because the
                // flag strips living entities from it, the damage and wither below replace its
                // effect on mobs and players.
                level.explode(null, berserker.getX(), berserker.getY(), berserker.getZ(), 2.0F, Level.ExplosionInteraction.MOB);
            } finally {
                berserkerSelfDestructActive = false;
            }

            // The search box extends 4 blocks around the hitbox, and the distance check trims it
            // to a sphere measured from entity positions. Within 4 blocks, faction members take 5
            // explosion damage and others take 10. Within 2 blocks, they also get Wither for 200
            // ticks, 10 seconds.
            for (Entity entity : level.getEntitiesOfClass(Entity.class, berserker.getBoundingBox().inflate(4.0))) {
                if (entity instanceof LivingEntity living && entity != berserker) {
                    double distance = living.distanceTo(berserker);
                    if (distance <= 4.0) {
                        float damage = LegionAuraHandler.isFactionMember(living) ? 5.0F : 10.0F;
                        living.hurt(level.damageSources().explosion(null, berserker), damage);
                    }
                    if (distance <= 2.0) {
                        living.addEffect(new MobEffectInstance(MobEffects.WITHER, 200), berserker);
                    }
                }
            }
        }
    }

    /**
     * The direct entity is checked before the causing entity, and a creeper counts only if it
     * carries a recorded igniter UUID. A creeper with no recorded igniter yields null.
     */
    private static Creeper findIgnitedCreeper(Entity direct, Entity causing) {
        if (direct instanceof Creeper creeper && creeper.getPersistentData().hasUUID(CREEPER_IGNITER_TAG)) {
            return creeper;
        }
        if (causing instanceof Creeper creeper && creeper.getPersistentData().hasUUID(CREEPER_IGNITER_TAG)) {
            return creeper;
        }
        return null;
    }

    /**
     * Returns primed TNT in either damage-source role, checking the direct entity first.
     */
    private static PrimedTnt findPrimedTnt(Entity direct, Entity causing) {
        if (direct instanceof PrimedTnt tnt) {
            return tnt;
        }
        if (causing instanceof PrimedTnt tnt) {
            return tnt;
        }
        return null;
    }

    /**
     * Reads the UUID stored under the key and looks the player up in this level only. A player who
     * is offline or in another dimension gets nothing.
     */
    private static void awardPlayer(ServerLevel level, CompoundTag data, String key, Berserker berserker, String advancementPath) {
        if (!data.hasUUID(key)) {
            return;
        }
        var player = level.getPlayerByUUID(data.getUUID(key));
        if (player instanceof ServerPlayer serverPlayer) {
            award(serverPlayer, level, berserker, advancementPath);
        }
    }

    /**
     * Looks for players within 32 blocks of the Berserker's hitbox and picks the one at the
     * smallest squared distance. If none are found, nothing is awarded.
     */
    private static void awardNearestPlayer(ServerLevel level, Berserker berserker, String advancementPath) {
        ServerPlayer nearest = level.getEntitiesOfClass(ServerPlayer.class, berserker.getBoundingBox().inflate(32.0), player -> true)
                .stream()
                .min((left, right) -> Double.compare(left.distanceToSqr(berserker), right.distanceToSqr(berserker)))
                .orElse(null);
        if (nearest != null) {
            award(nearest, level, berserker, advancementPath);
        }
    }

    /**
     * fellow_pressure is granted only to a player who already completed
     * explosion_against_explosion. Both advancements are completed through the criterion named
     * killed_berserker, and an id that the server has not loaded is skipped.
     */
    private static void award(ServerPlayer player, ServerLevel level, Berserker berserker, String advancementPath) {
        if ("fellow_pressure".equals(advancementPath) && !hasCompleted(player, level, "explosion_against_explosion")) {
            return;
        }
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MOD_ID, advancementPath);
        var holder = level.getServer().getAdvancements().get(id);
        if (holder != null) {
            player.getAdvancements().award(holder, "killed_berserker");
        }
    }

    /**
     * True only when the advancement is loaded on the server and the player's progress on it is
     * complete. A missing advancement counts as not completed.
     */
    private static boolean hasCompleted(ServerPlayer player, ServerLevel level, String advancementPath) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MOD_ID, advancementPath);
        var holder = level.getServer().getAdvancements().get(id);
        return holder != null && player.getAdvancements().getOrStartProgress(holder).isDone();
    }
}
