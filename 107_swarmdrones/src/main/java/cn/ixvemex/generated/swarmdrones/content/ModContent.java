/*
 * Declares the Forge deferred registers for the swarm_drones namespace and, as static fields, the
 * registry objects for the shop blocks, the shop block item, the shop block entity type, several
 * items, entity types, sound events and particle types. Each field stores only a supplier; the
 * object is built when Forge fires the matching registry event for a register that has been
 * attached to the mod event bus, so get() on any RegistryObject here fails before that point.
 * Static fields initialise in source order when the class loads, so each register must be declared
 * above the first field that calls register on it. Suppliers that call get() on another field rely
 * on that field's registry being filled first.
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

/**
 * All registry objects for the swarm_drones mod: blocks, items, block entity types, entity types, sounds and
 * particle types.
 */
public final class ModContent {

    /**
     * The private constructor keeps the class from being instantiated; everything it holds is
     * static.
     */
    private ModContent() {
    }

    /**
     * All the registers, PARTICLES included, use the namespace swarm_drones, so each name passed
     * to register becomes swarm_drones:<name>. Registering the same name twice on one register
     * throws during class initialisation, which fails the load of every field here.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "swarm_drones");
    /**
     * Forge fills the block registry before the item and block entity registries, which is what
     * lets SHOP_ITEM and SHOP_BE call SHOP_BLOCK.get() inside their suppliers.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "swarm_drones");
    /**
     * Block entity types are built after blocks, so the SHOP_BE supplier can read the finished
     * shop block when it creates the type.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(
            ForgeRegistries.BLOCK_ENTITY_TYPES, "swarm_drones");
    /**
     * Every entity type below is built from a constructor reference with MobCategory.MISC, and the
     * string passed to the last builder call repeats its registry name; changing one without the
     * other makes the two disagree.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(
            ForgeRegistries.ENTITY_TYPES, "swarm_drones");
    /**
     * Each sound is registered under a name and also given a ResourceLocation whose path is typed
     * again by hand; the two must stay equal, or the registry key and the sound's own location
     * point at different ids.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(
            ForgeRegistries.SOUND_EVENTS, "swarm_drones");

    // Block
    public static final RegistryObject<Block> SHOP_BLOCK = BLOCKS.register("shop",
            () -> new ShopBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_).m_60913_(3.5F, 8.0F).m_60918_(SoundType.f_56743_).m_60955_()));
    /**
     * SHOP_ITEM reuses the name shop from SHOP_BLOCK and SHOP_BE, which is allowed because each
     * name lives in a separate registry. Its supplier resolves the block lazily, so the item wraps
     * the registered block instance rather than a second copy.
     */
    public static final RegistryObject<Item> SHOP_ITEM = ITEMS.register("shop",
            () -> new BlockItem(SHOP_BLOCK.get(), new Item.Properties()));

    /**
     * SHOP_EXTENSION takes the same strength values 3.5 and 8.0, map colour and sound type as
     * SHOP_BLOCK, plus one extra property call, m_222994_. DefibrillatorItem.isSupplyTerminal
     * checks for both ShopBlock and ShopExtensionBlock, so a non-sneaking use while looking at
     * either within 6 blocks passes the interaction on instead of starting a rescue.
     */
    public static final RegistryObject<Block> SHOP_EXTENSION = BLOCKS.register("shop_extension",
            () -> new ShopExtensionBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_).m_60913_(3.5F, 8.0F).m_60918_(SoundType.f_56743_)
                    .m_222994_().m_60955_()));

    // Block entity
    public static final RegistryObject<BlockEntityType<ShopBlockEntity>> SHOP_BE = BLOCK_ENTITIES.register("shop",
            () -> BlockEntityType.Builder.m_155273_(ShopBlockEntity::new, SHOP_BLOCK.get()).m_58966_(null));

    // Item
    public static final RegistryObject<Item> SWARM_DRONE_PHONE = ITEMS.register("swarm_drone_phone",
            () -> new KillstreakPhoneItem(new Item.Properties().m_41487_(16)));

    // Entity
    public static final RegistryObject<EntityType<SwarmDroneEntity>> SWARM_DRONE = ENTITIES.register("swarm_drone",
            () -> EntityType.Builder.<SwarmDroneEntity>m_20704_(SwarmDroneEntity::new, MobCategory.MISC)
                    .m_20699_(0.7F, 0.6F).m_20702_(16).m_20717_(3)
                    .m_20698_().m_20716_().m_20712_("swarm_drone"));
    /**
     * Compared with SWARM_DRONE, the carrier passes 16.0F and 8.0F instead of 0.7F and 0.6F and 32
     * instead of 16, and adds m_20719_; its other builder calls match the drone's.
     */
    public static final RegistryObject<EntityType<DroneCarrierEntity>> DRONE_CARRIER = ENTITIES.register("drone_carrier",
            () -> EntityType.Builder.<DroneCarrierEntity>m_20704_(DroneCarrierEntity::new, MobCategory.MISC)
                    .m_20699_(16.0F, 8.0F).m_20702_(32).m_20717_(3)
                    .m_20698_().m_20716_().m_20719_().m_20712_("drone_carrier"));

    // Sounds
    public static final RegistryObject<SoundEvent> DRONE_LOOP = SOUNDS.register("drone_loop",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "drone_loop")));
    /**
     * DRONE_DIVE and DRONE_LOOP both belong to the drone entity family; like all sounds here they
     * hold only an id until registration runs.
     */
    public static final RegistryObject<SoundEvent> DRONE_DIVE = SOUNDS.register("drone_dive",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "drone_dive")));
    /**
     * The announce_* events are seven separate sound ids (en, zh, cute, cool, poet, en_f, dida);
     * nothing in this class chooses between them, so adding another variant means registering a
     * new field with matching name and path.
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
    /**
     * CARRIER_ENGINE is the only sound named for the carrier, sitting beside the drone sounds
     * above it.
     */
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

    /**
     * STUCK_CHARGE, and most of the small types after it, pass 10 and 2 where the drone types pass
     * 16 and 3, and leave out m_20716_.
     */
    public static final RegistryObject<EntityType<StuckChargeEntity>> STUCK_CHARGE = ENTITIES.register("stuck_charge",
            () -> EntityType.Builder.<StuckChargeEntity>m_20704_(
                            StuckChargeEntity::new, MobCategory.MISC)
                    .m_20699_(0.28F, 0.28F).m_20702_(10).m_20717_(2)
                    .m_20698_().m_20712_("stuck_charge"));

    /**
     * GAS_CLOUD calls m_20719_ before its size arguments; the chain runs on one builder, so its
     * place in the chain does not change which settings the built type carries.
     */
    public static final RegistryObject<EntityType<GasCloudEntity>> GAS_CLOUD = ENTITIES.register("gas_cloud",
            () -> EntityType.Builder.<GasCloudEntity>m_20704_(GasCloudEntity::new, MobCategory.MISC)
                    .m_20719_()
                    .m_20699_(6.0F, 0.5F).m_20702_(10).m_20717_(2)
                    .m_20698_().m_20712_("gas_cloud"));

    /**
     * CLUSTER_BOMB and SPLIT_SEEKER share identical builder arguments, 0.25F by 0.25F with 10 and
     * 2, and differ only in entity class and name.
     */
    public static final RegistryObject<EntityType<ClusterBombEntity>> CLUSTER_BOMB = ENTITIES.register("cluster_bomb",
            () -> EntityType.Builder.<ClusterBombEntity>m_20704_(ClusterBombEntity::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F).m_20702_(10).m_20717_(2)
                    .m_20698_().m_20712_("cluster_bomb"));

    public static final RegistryObject<EntityType<SplitSeekerEntity>> SPLIT_SEEKER = ENTITIES.register("split_seeker",
            () -> EntityType.Builder.<SplitSeekerEntity>m_20704_(SplitSeekerEntity::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F).m_20702_(10).m_20717_(2)
                    .m_20698_().m_20712_("split_seeker"));

    /**
     * The field name CORRUPTION_CONTROLLER and the id corruption_controller must stay in step with
     * the string given to the final builder call, as with every entity type here.
     */
    public static final RegistryObject<EntityType<CorruptionControllerEntity>> CORRUPTION_CONTROLLER =
            ENTITIES.register("corruption_controller",
                    () -> EntityType.Builder.<CorruptionControllerEntity>m_20704_(
                                    CorruptionControllerEntity::new, MobCategory.MISC)
                            .m_20699_(0.2F, 0.2F).m_20702_(10).m_20717_(2)
                            .m_20698_().m_20712_("corruption_controller"));

    /**
     * EMP_DEVICE pairs by name with the EMP_PULSE sound further down; that sound is a separate
     * registry object with no link to this type in this class.
     */
    public static final RegistryObject<EntityType<EmpDeviceEntity>> EMP_DEVICE = ENTITIES.register("emp_device",
            () -> EntityType.Builder.<EmpDeviceEntity>m_20704_(EmpDeviceEntity::new, MobCategory.MISC)
                    .m_20699_(0.3F, 0.3F).m_20702_(10).m_20717_(2)
                    .m_20698_().m_20712_("emp_device"));

    /**
     * FREEZE and ICE_SHARD are registered next to each other with different constructor references
     * and arguments 0.2F versus 0.3F.
     */
    public static final RegistryObject<EntityType<FreezeEntity>> FREEZE = ENTITIES.register("freeze",
            () -> EntityType.Builder.<FreezeEntity>m_20704_(FreezeEntity::new, MobCategory.MISC)
                    .m_20699_(0.2F, 0.2F).m_20702_(10).m_20717_(2)
                    .m_20698_().m_20712_("freeze"));
    /**
     * ICE_SHARD uses the same 10 and 2 values as the other small types in this block.
     */
    public static final RegistryObject<EntityType<IceShardEntity>> ICE_SHARD = ENTITIES.register("ice_shard",
            () -> EntityType.Builder.<IceShardEntity>m_20704_(IceShardEntity::new, MobCategory.MISC)
                    .m_20699_(0.3F, 0.3F).m_20702_(10).m_20717_(2)
                    .m_20698_().m_20712_("ice_shard"));

    /**
     * FIRE_TORNADO passes 2.0F and 8.0F, the tallest second argument after the carrier's, and adds
     * m_20719_ like the carrier and sentry.
     */
    public static final RegistryObject<EntityType<FireTornadoEntity>> FIRE_TORNADO = ENTITIES.register("fire_tornado",
            () -> EntityType.Builder.<FireTornadoEntity>m_20704_(FireTornadoEntity::new, MobCategory.MISC)
                    .m_20699_(2.0F, 8.0F).m_20702_(10).m_20717_(2)
                    .m_20698_().m_20719_().m_20712_("fire_tornado"));

    /**
     * SENTRY_GUN passes 16 where the other non-drone types pass 10, and adds m_20719_.
     */
    public static final RegistryObject<EntityType<SentryGunEntity>> SENTRY_GUN = ENTITIES.register("sentry_gun",
            () -> EntityType.Builder.<SentryGunEntity>m_20704_(SentryGunEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 1.9F).m_20702_(16).m_20717_(2)
                    .m_20698_().m_20719_().m_20712_("sentry_gun"));
    /**
     * SENTRY_GUN_ITEM reuses the name sentry_gun in the item registry, so the item and the entity
     * type share one id across two registries without clashing.
     */
    public static final RegistryObject<Item> SENTRY_GUN_ITEM = ITEMS.register("sentry_gun",
            () -> new SentryGunItem(new Item.Properties().m_41487_(16)));
    // Sentry audio
    public static final RegistryObject<SoundEvent> SENTRY_DEPLOY = SOUNDS.register("sentry_deploy",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "sentry_deploy")));
    /**
     * The sentry sounds cover deploy, tracking, three plain firing variants, blaster and EMP fire,
     * metal and flesh impacts, lock and retire, each as its own id.
     */
    public static final RegistryObject<SoundEvent> SENTRY_TRACK = SOUNDS.register("sentry_track",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "sentry_track")));
    /**
     * SENTRY_FIRE_1 to SENTRY_FIRE_3 are three separate ids with the same shape; picking among
     * them is not done here.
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
    /**
     * TORNADO_ROAR pairs by name with FIRE_TORNADO but, like every sound here, is not tied to it
     * in this class.
     */
    public static final RegistryObject<SoundEvent> TORNADO_ROAR = SOUNDS.register("tornado_roar",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "tornado_roar")));

    /**
     * EMP_PULSE is registered once, beside the sentry sounds, and is separate from
     * SENTRY_FIRE_EMP.
     */
    public static final RegistryObject<SoundEvent> EMP_PULSE = SOUNDS.register("emp_pulse",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "emp_pulse")));

    // Nuclear bomb
    public static final RegistryObject<SoundEvent> NUKE_SIREN = SOUNDS.register("nuke_siren",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "nuke_siren")));
    /**
     * NUKE_SIREN, NUKE_DIVE and NUKE_BLAST are registered together ahead of the nuke entity and
     * item that share their prefix.
     */
    public static final RegistryObject<SoundEvent> NUKE_DIVE = SOUNDS.register("nuke_dive",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "nuke_dive")));
    public static final RegistryObject<SoundEvent> NUKE_BLAST = SOUNDS.register("nuke_blast",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "nuke_blast")));
    /**
     * NUKE_BOMB is the only type that calls setShouldReceiveVelocityUpdates(false), so the server
     * sends no velocity updates for it, and it passes 1 where the other types pass 2 or 3.
     */
    public static final RegistryObject<EntityType<NukeBombEntity>> NUKE_BOMB = ENTITIES.register("nuke_bomb",
            () -> EntityType.Builder.<NukeBombEntity>m_20704_(NukeBombEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 2.4F).m_20702_(10).m_20717_(1)
                    .m_20719_().m_20716_().setShouldReceiveVelocityUpdates(false).m_20712_("nuke_bomb"));
    /**
     * NUKE_CASE passes 1 where SENTRY_GUN_ITEM, SWARM_DRONE_PHONE and DEFIBRILLATOR pass 16, and
     * carries Rarity.EPIC, the highest rarity used here.
     */
    public static final RegistryObject<Item> NUKE_CASE = ITEMS.register("nuke_case",
            () -> new NukeCaseItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    // Particles
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "swarm_drones");
    /**
     * CARRIER_TRAIL can only be registered because PARTICLES is declared just above it; a particle
     * field moved above that declaration would see a null register and fail class initialisation.
     */
    public static final RegistryObject<SimpleParticleType> CARRIER_TRAIL =
            PARTICLES.register("carrier_trail", () -> new SimpleParticleType(false));

    // Defibrillator feedback sounds
    public static final RegistryObject<SoundEvent> DEFIB_SELF_REVIVE = SOUNDS.register("defib_self_revive",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "defib_self_revive")));
    /**
     * DEFIB_SELF_REVIVE and DEFIB_RESCUE are named for the two outcomes of DefibrillatorItem,
     * self-revive while downed and rescuing another player; the item's own code does not play
     * either of them.
     */
    public static final RegistryObject<SoundEvent> DEFIB_RESCUE = SOUNDS.register("defib_rescue",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "defib_rescue")));

    /**
     * DefibrillatorItem shrinks the stack by one only when a self-revive succeeds and the player
     * is not in creative mode; the rescue path returns the stack unchanged, so a stack of up to 16
     * is spent only through self-revives.
     */
    public static final RegistryObject<Item> DEFIBRILLATOR = ITEMS.register("defibrillator",
            () -> new DefibrillatorItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON)));

    // Beam particles and sounds
    public static final RegistryObject<SimpleParticleType> LASER_BEAM =
            PARTICLES.register("laser_beam", () -> new SimpleParticleType(false));
    /**
     * LIGHTNING_BEAM, like LASER_BEAM and CARRIER_TRAIL, is a SimpleParticleType built with false,
     * so all three particle types share the same setting.
     */
    public static final RegistryObject<SimpleParticleType> LIGHTNING_BEAM =
            PARTICLES.register("lightning_beam", () -> new SimpleParticleType(false));
    /**
     * LASER_FIRE pairs by name with the LASER_BEAM particle and LIGHTNING_FIRE with
     * LIGHTNING_BEAM; each beam has one particle and one sound registered here.
     */
    public static final RegistryObject<SoundEvent> LASER_FIRE = SOUNDS.register("laser_fire",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "laser_fire")));
    /**
     * LIGHTNING_FIRE is the last field, and like every sound here its name and path must stay
     * equal.
     */
    public static final RegistryObject<SoundEvent> LIGHTNING_FIRE = SOUNDS.register("lightning_fire",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("swarm_drones", "lightning_fire")));
}
