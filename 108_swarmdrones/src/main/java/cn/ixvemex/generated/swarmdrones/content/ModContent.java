/*
 * Declares the mod's Forge registries, all under the "swarm_drones" namespace, and queues every
 * block, block entity type, item, entity type, sound event and particle type the mod adds. Each
 * entry is a RegistryObject built from a supplier, so nothing is constructed when this class
 * loads; Forge calls the suppliers during its registration events, and get() on an entry works
 * only after that. Some suppliers read other entries: the shop block item and the shop block
 * entity type both call SHOP_BLOCK.get(). That relies on blocks being registered before items and
 * block entity types. The six DeferredRegister fields are the handles that must be attached to the
 * mod event bus for any entry to take effect.
 */
package cn.ixvemex.generated.swarmdrones.content;

import cn.ixvemex.generated.swarmdrones.entity.ClusterBombEntity;
import cn.ixvemex.generated.swarmdrones.entity.CorruptionControllerEntity;
import cn.ixvemex.generated.swarmdrones.entity.DroneCarrierEntity;
import cn.ixvemex.generated.swarmdrones.entity.EmpDeviceEntity;
import cn.ixvemex.generated.swarmdrones.entity.FireTornadoEntity;
import cn.ixvemex.generated.swarmdrones.entity.FreezeEntity;
import cn.ixvemex.generated.swarmdrones.entity.GasCloudEntity;
import cn.ixvemex.generated.swarmdrones.entity.IceShardEntity;
import cn.ixvemex.generated.swarmdrones.entity.NukeBombEntity;
import cn.ixvemex.generated.swarmdrones.entity.SentryGunEntity;
import cn.ixvemex.generated.swarmdrones.entity.SplitSeekerEntity;
import cn.ixvemex.generated.swarmdrones.entity.StuckChargeEntity;
import cn.ixvemex.generated.swarmdrones.entity.SwarmDroneEntity;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Central registries for all mod content. */
public final class ModContent {
    /**
     * Private and empty so the class is never instantiated; all content lives in static fields
     * that are initialized in declaration order when the class first loads.
     */
    private ModContent() {}

    /**
     * Each register only collects suppliers, so adding an entry has no effect until Forge fires
     * registration for that registry. Calling get() on an entry before then fails.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "swarm_drones");
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "swarm_drones");
    /**
     * Holds only the shop block entity type. Its supplier resolves SHOP_BLOCK, so it depends on
     * block entity types being registered after blocks, which is Forge's order.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "swarm_drones");
    /**
     * Every entity type registered below uses MobCategory.MISC, and each builder chain ends with a
     * string that repeats the type's registry name.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "swarm_drones");
    /**
     * Each sound event below is built from a ResourceLocation whose path repeats its registry
     * name. A rename must change both strings and the matching entry in the client's sounds.json.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "swarm_drones");

    // ---- Shop block ----
    public static final RegistryObject<Block> SHOP_BLOCK = BLOCKS.register("shop",
            () -> new ShopBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_).m_60913_(3.5F, 8.0F).m_60918_(SoundType.f_56743_).m_60955_()));
    /**
     * SHOP_BLOCK.get() sits inside the supplier so it runs only when items are registered, which
     * is after blocks. Calling it outside the lambda would run it at class load, before the block
     * exists.
     */
    public static final RegistryObject<Item> SHOP_ITEM = ITEMS.register("shop",
            () -> new BlockItem(SHOP_BLOCK.get(), new Item.Properties()));
    /**
     * Repeats the shop block's property chain with one extra call, m_222994_(). Unlike the shop,
     * it gets no BlockItem in this class.
     */
    public static final RegistryObject<Block> SHOP_EXTENSION = BLOCKS.register("shop_extension",
            () -> new ShopExtensionBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_).m_60913_(3.5F, 8.0F).m_60918_(SoundType.f_56743_)
                    .m_222994_().m_60955_()));
    /**
     * SHOP_BLOCK is the only block passed to the builder, so a ShopBlockEntity is valid at shop
     * blocks but not at shop_extension blocks. Supporting more blocks means passing them to the
     * same m_155273_ call.
     */
    public static final RegistryObject<BlockEntityType<ShopBlockEntity>> SHOP_BE =
            BLOCK_ENTITIES.register("shop", () -> BlockEntityType.Builder.m_155273_(ShopBlockEntity::new, SHOP_BLOCK.get())
                    .m_58966_(null));

    // ---- Killstreak phone ----
    public static final RegistryObject<Item> SWARM_DRONE_PHONE =
            ITEMS.register("swarm_drone_phone", () -> new KillstreakPhoneItem(new Item.Properties().m_41487_(16)));

    // ---- Entities ----
    public static final RegistryObject<EntityType<SwarmDroneEntity>> SWARM_DRONE = ENTITIES.register("swarm_drone",
            () -> EntityType.Builder.<SwarmDroneEntity>m_20704_(SwarmDroneEntity::new, MobCategory.MISC)
                    .m_20699_(0.7F, 0.6F).m_20702_(16).m_20717_(3).m_20698_().m_20716_().m_20712_("swarm_drone"));
    /**
     * Same builder shape as the swarm drone, but with larger arguments and an extra m_20719_()
     * call. Only the carrier, gas cloud, fire tornado, sentry gun and nuke bomb chains include
     * m_20719_(), so keep it when copying one of those chains.
     */
    public static final RegistryObject<EntityType<DroneCarrierEntity>> DRONE_CARRIER = ENTITIES.register("drone_carrier",
            () -> EntityType.Builder.<DroneCarrierEntity>m_20704_(DroneCarrierEntity::new, MobCategory.MISC)
                    .m_20699_(16.0F, 8.0F).m_20702_(32).m_20717_(3).m_20698_().m_20716_().m_20719_()
                    .m_20712_("drone_carrier"));

    // ---- Sounds ----
    public static final RegistryObject<SoundEvent> DRONE_LOOP = SOUNDS.register("drone_loop",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "drone_loop")));
    public static final RegistryObject<SoundEvent> DRONE_DIVE = SOUNDS.register("drone_dive",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "drone_dive")));
    /**
     * Seven announce_* sound events are registered side by side: en, zh, cute, cool, poet, en_f
     * and dida. This class only registers them; which one plays is decided by whatever code reads
     * these fields.
     */
    public static final RegistryObject<SoundEvent> ANNOUNCE_EN = SOUNDS.register("announce_en",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "announce_en")));
    public static final RegistryObject<SoundEvent> ANNOUNCE_ZH = SOUNDS.register("announce_zh",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "announce_zh")));
    public static final RegistryObject<SoundEvent> ANNOUNCE_CUTE = SOUNDS.register("announce_cute",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "announce_cute")));
    public static final RegistryObject<SoundEvent> ANNOUNCE_COOL = SOUNDS.register("announce_cool",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "announce_cool")));
    public static final RegistryObject<SoundEvent> ANNOUNCE_POET = SOUNDS.register("announce_poet",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "announce_poet")));
    public static final RegistryObject<SoundEvent> ANNOUNCE_EN_F = SOUNDS.register("announce_en_f",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "announce_en_f")));
    public static final RegistryObject<SoundEvent> ANNOUNCE_DIDA = SOUNDS.register("announce_dida",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "announce_dida")));
    public static final RegistryObject<SoundEvent> CARRIER_ENGINE = SOUNDS.register("carrier_engine",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "carrier_engine")));
    public static final RegistryObject<SoundEvent> DRONE_EXPLODE = SOUNDS.register("drone_explode",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "drone_explode")));
    public static final RegistryObject<SoundEvent> SWARM_GROW = SOUNDS.register("swarm_grow",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "swarm_grow")));
    public static final RegistryObject<SoundEvent> THERMITE_STICK = SOUNDS.register("thermite_stick",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "thermite_stick")));
    public static final RegistryObject<SoundEvent> THERMITE_CRACKLE = SOUNDS.register("thermite_crackle",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "thermite_crackle")));
    public static final RegistryObject<SoundEvent> INCENDIARY_SHATTER = SOUNDS.register("incendiary_shatter",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "incendiary_shatter")));
    public static final RegistryObject<SoundEvent> GAS_RELEASE = SOUNDS.register("gas_release",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "gas_release")));

    // ---- Payload entities ----
    public static final RegistryObject<EntityType<StuckChargeEntity>> STUCK_CHARGE =
            ENTITIES.register("stuck_charge",
                    () -> EntityType.Builder.<StuckChargeEntity>m_20704_(StuckChargeEntity::new, MobCategory.MISC)
                            .m_20699_(0.28F, 0.28F).m_20702_(10).m_20717_(2).m_20698_().m_20712_("stuck_charge"));
    /**
     * Here m_20719_() comes before the size arguments, whereas every other chain that has it
     * places it after them. The registry name and final string still match as elsewhere.
     */
    public static final RegistryObject<EntityType<GasCloudEntity>> GAS_CLOUD =
            ENTITIES.register("gas_cloud",
                    () -> EntityType.Builder.<GasCloudEntity>m_20704_(GasCloudEntity::new, MobCategory.MISC)
                            .m_20719_().m_20699_(6.0F, 0.5F).m_20702_(10).m_20717_(2).m_20698_().m_20712_("gas_cloud"));

    // ---- Submunitions ----
    public static final RegistryObject<EntityType<ClusterBombEntity>> CLUSTER_BOMB =
            ENTITIES.register("cluster_bomb",
                    () -> EntityType.Builder.<ClusterBombEntity>m_20704_(ClusterBombEntity::new, MobCategory.MISC)
                            .m_20699_(0.25F, 0.25F).m_20702_(10).m_20717_(2).m_20698_().m_20712_("cluster_bomb"));
    /**
     * The submunition types from here to the ice shard share one chain shape. Only the two float
     * arguments and the names differ, so a new submunition can copy one entry and change those.
     */
    public static final RegistryObject<EntityType<SplitSeekerEntity>> SPLIT_SEEKER =
            ENTITIES.register("split_seeker",
                    () -> EntityType.Builder.<SplitSeekerEntity>m_20704_(SplitSeekerEntity::new, MobCategory.MISC)
                            .m_20699_(0.25F, 0.25F).m_20702_(10).m_20717_(2).m_20698_().m_20712_("split_seeker"));
    /**
     * Corruption controller and freeze get the smallest pair of float arguments in this class,
     * 0.2F and 0.2F.
     */
    public static final RegistryObject<EntityType<CorruptionControllerEntity>> CORRUPTION_CONTROLLER =
            ENTITIES.register("corruption_controller",
                    () -> EntityType.Builder.<CorruptionControllerEntity>m_20704_(CorruptionControllerEntity::new, MobCategory.MISC)
                            .m_20699_(0.2F, 0.2F).m_20702_(10).m_20717_(2).m_20698_().m_20712_("corruption_controller"));
    public static final RegistryObject<EntityType<EmpDeviceEntity>> EMP_DEVICE =
            ENTITIES.register("emp_device",
                    () -> EntityType.Builder.<EmpDeviceEntity>m_20704_(EmpDeviceEntity::new, MobCategory.MISC)
                            .m_20699_(0.3F, 0.3F).m_20702_(10).m_20717_(2).m_20698_().m_20712_("emp_device"));
    public static final RegistryObject<EntityType<FreezeEntity>> FREEZE =
            ENTITIES.register("freeze",
                    () -> EntityType.Builder.<FreezeEntity>m_20704_(FreezeEntity::new, MobCategory.MISC)
                            .m_20699_(0.2F, 0.2F).m_20702_(10).m_20717_(2).m_20698_().m_20712_("freeze"));
    public static final RegistryObject<EntityType<IceShardEntity>> ICE_SHARD =
            ENTITIES.register("ice_shard",
                    () -> EntityType.Builder.<IceShardEntity>m_20704_(IceShardEntity::new, MobCategory.MISC)
                            .m_20699_(0.3F, 0.3F).m_20702_(10).m_20717_(2).m_20698_().m_20712_("ice_shard"));
    /**
     * Unlike the other submunitions, this chain adds m_20719_(), and its float arguments are much
     * larger (2.0F, 8.0F).
     */
    public static final RegistryObject<EntityType<FireTornadoEntity>> FIRE_TORNADO =
            ENTITIES.register("fire_tornado",
                    () -> EntityType.Builder.<FireTornadoEntity>m_20704_(FireTornadoEntity::new, MobCategory.MISC)
                            .m_20699_(2.0F, 8.0F).m_20702_(10).m_20717_(2).m_20698_().m_20719_()
                            .m_20712_("fire_tornado"));

    // ---- Sentry Guns killstreak ----
    public static final RegistryObject<EntityType<SentryGunEntity>> SENTRY_GUN =
            ENTITIES.register("sentry_gun",
                    () -> EntityType.Builder.<SentryGunEntity>m_20704_(SentryGunEntity::new, MobCategory.MISC)
                            .m_20699_(0.9F, 1.9F).m_20702_(16).m_20717_(2).m_20698_().m_20719_()
                            .m_20712_("sentry_gun"));
    /**
     * Shares the name sentry_gun with the SENTRY_GUN entity type. This is allowed because registry
     * names only need to be unique within one registry.
     */
    public static final RegistryObject<Item> SENTRY_GUN_ITEM = ITEMS.register("sentry_gun",
            () -> new SentryGunItem(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<SoundEvent> SENTRY_DEPLOY = SOUNDS.register("sentry_deploy",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "sentry_deploy")));
    public static final RegistryObject<SoundEvent> SENTRY_TRACK = SOUNDS.register("sentry_track",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "sentry_track")));
    /**
     * The three numbered fire sounds, plus the blaster and emp variants, are separate events, so
     * each can have its own sound definition.
     */
    public static final RegistryObject<SoundEvent> SENTRY_FIRE_1 = SOUNDS.register("sentry_fire_1",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "sentry_fire_1")));
    public static final RegistryObject<SoundEvent> SENTRY_FIRE_2 = SOUNDS.register("sentry_fire_2",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "sentry_fire_2")));
    public static final RegistryObject<SoundEvent> SENTRY_FIRE_3 = SOUNDS.register("sentry_fire_3",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "sentry_fire_3")));
    public static final RegistryObject<SoundEvent> SENTRY_FIRE_BLASTER = SOUNDS.register("sentry_fire_blaster",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "sentry_fire_blaster")));
    public static final RegistryObject<SoundEvent> SENTRY_FIRE_EMP = SOUNDS.register("sentry_fire_emp",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "sentry_fire_emp")));
    public static final RegistryObject<SoundEvent> SENTRY_IMPACT_METAL = SOUNDS.register("sentry_impact_metal",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "sentry_impact_metal")));
    public static final RegistryObject<SoundEvent> SENTRY_IMPACT_FLESH = SOUNDS.register("sentry_impact_flesh",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "sentry_impact_flesh")));
    public static final RegistryObject<SoundEvent> SENTRY_LOCK = SOUNDS.register("sentry_lock",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "sentry_lock")));
    public static final RegistryObject<SoundEvent> SENTRY_RETIRE = SOUNDS.register("sentry_retire",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "sentry_retire")));

    // ---- Fire Tornado sound ----
    public static final RegistryObject<SoundEvent> TORNADO_ROAR = SOUNDS.register("tornado_roar",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "tornado_roar")));

    // ---- EMP Device sound ----
    public static final RegistryObject<SoundEvent> EMP_PULSE = SOUNDS.register("emp_pulse",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "emp_pulse")));

    // ---- Nuke killstreak ----
    public static final RegistryObject<SoundEvent> NUKE_SIREN = SOUNDS.register("nuke_siren",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "nuke_siren")));
    /**
     * NukeCaseItem does not read NUKE_SIREN directly; it plays the siren through
     * KillstreakManager.playNukeSiren.
     */
    public static final RegistryObject<SoundEvent> NUKE_DIVE = SOUNDS.register("nuke_dive",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "nuke_dive")));
    public static final RegistryObject<SoundEvent> NUKE_BLAST = SOUNDS.register("nuke_blast",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "nuke_blast")));
    /**
     * The only entity type here passed Forge's setShouldReceiveVelocityUpdates(false), the only
     * one with m_20717_(1) instead of 2 or 3, and the only one without m_20698_().
     */
    public static final RegistryObject<EntityType<NukeBombEntity>> NUKE_BOMB =
            ENTITIES.register("nuke_bomb",
                    () -> EntityType.Builder.<NukeBombEntity>m_20704_(NukeBombEntity::new, MobCategory.MISC)
                            .m_20699_(0.9F, 2.4F).m_20702_(10).m_20717_(1).m_20719_().m_20716_()
                            .setShouldReceiveVelocityUpdates(false).m_20712_("nuke_bomb"));
    /**
     * Gets m_41487_(1) and EPIC rarity, whereas the phone, sentry gun item and defibrillator all
     * get m_41487_(16). NukeCaseItem calls m_41774_(1) on its stack after starting a deployment.
     */
    public static final RegistryObject<Item> NUKE_CASE = ITEMS.register("nuke_case",
            () -> new NukeCaseItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    // Carrier trail particle.
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "swarm_drones");
    /**
     * PARTICLES is declared just above because a static field cannot be read by simple name in an
     * initializer before its declaration. Moving CARRIER_TRAIL above PARTICLES would not compile.
     */
    public static final RegistryObject<SimpleParticleType> CARRIER_TRAIL =
            PARTICLES.register("carrier_trail", () -> new SimpleParticleType(false));

    // ---- Defibrillator ----
    public static final RegistryObject<SoundEvent> DEFIB_SELF_REVIVE = SOUNDS.register("defib_self_revive",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "defib_self_revive")));
    public static final RegistryObject<SoundEvent> DEFIB_RESCUE = SOUNDS.register("defib_rescue",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "defib_rescue")));
    /**
     * Registered with UNCOMMON rarity and the same m_41487_(16) as the phone and the sentry gun
     * item.
     */
    public static final RegistryObject<Item> DEFIBRILLATOR = ITEMS.register("defibrillator",
            () -> new DefibrillatorItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON)));
}
