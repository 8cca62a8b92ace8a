/*
 * Declares and registers the mod's items, blocks, block entity types, menus, entity types, sounds,
 * mob effects, particle types, creative tab and synced entity data attachments through NeoForge
 * deferred registers, and wires its startup listeners. Each entry is a static holder whose
 * supplier runs only when the matching registry event fires, so cross-references resolve then and
 * not when the class loads. These include block items and block entity types calling a block's
 * get(), blueprints calling an entity type's get(), and the potions building their effect list.
 * The constructor attaches every register to the mod event bus, loads the common and client
 * configs, declares two client-to-server payloads, gives living entity types their attribute sets
 * and spawn rules, and hooks gameplay handlers onto the game event bus.
 */
package cn.ixvemex.generated.machinerylegend;

import cn.ixvemex.generated.machinerylegend.block.FurnaceLightBlock;
import cn.ixvemex.generated.machinerylegend.block.GlowstoneLightBlock;
import cn.ixvemex.generated.machinerylegend.block.MechanicalEnergyConverterBlock;
import cn.ixvemex.generated.machinerylegend.block.MechanicalEnergyConverterBlockEntity;
import cn.ixvemex.generated.machinerylegend.block.MineFieldBlock;
import cn.ixvemex.generated.machinerylegend.block.MineFieldBlockEntity;
import cn.ixvemex.generated.machinerylegend.block.SoulFurnaceLightBlock;
import cn.ixvemex.generated.machinerylegend.block.SoulforgeFireballLightBlock;
import cn.ixvemex.generated.machinerylegend.block.SoulforgeLightBlock;
import cn.ixvemex.generated.machinerylegend.effect.MachineParasiteEffect;
import cn.ixvemex.generated.machinerylegend.effect.RebellionEffect;
import cn.ixvemex.generated.machinerylegend.effect.ShortCircuitedEffect;
import cn.ixvemex.generated.machinerylegend.effect.SoulBurnEffect;
import cn.ixvemex.generated.machinerylegend.effect.StarShardCarrierEffect;
import cn.ixvemex.generated.machinerylegend.entity.CheatingVillagerEntity;
import cn.ixvemex.generated.machinerylegend.entity.EmitterEntity;
import cn.ixvemex.generated.machinerylegend.entity.FurnaceEntity;
import cn.ixvemex.generated.machinerylegend.entity.GargoyleEntity;
import cn.ixvemex.generated.machinerylegend.entity.GhostEntity;
import cn.ixvemex.generated.machinerylegend.entity.GlowstoneEntity;
import cn.ixvemex.generated.machinerylegend.entity.InfectenserEntity;
import cn.ixvemex.generated.machinerylegend.entity.InvasionDrownedEntity;
import cn.ixvemex.generated.machinerylegend.entity.InvasionHuskEntity;
import cn.ixvemex.generated.machinerylegend.entity.InvasionZombieEntity;
import cn.ixvemex.generated.machinerylegend.entity.KnifeEmitterEntity;
import cn.ixvemex.generated.machinerylegend.entity.MachineryEntity;
import cn.ixvemex.generated.machinerylegend.entity.MagicChestEntity;
import cn.ixvemex.generated.machinerylegend.entity.MineTntEntity;
import cn.ixvemex.generated.machinerylegend.entity.MiniGhastEntity;
import cn.ixvemex.generated.machinerylegend.entity.MiniGhastFireballEntity;
import cn.ixvemex.generated.machinerylegend.entity.MoonlightSensorEntity;
import cn.ixvemex.generated.machinerylegend.entity.MummyEntity;
import cn.ixvemex.generated.machinerylegend.entity.ObsidianEntity;
import cn.ixvemex.generated.machinerylegend.entity.ParasiteBotEntity;
import cn.ixvemex.generated.machinerylegend.entity.PoisonFogEntity;
import cn.ixvemex.generated.machinerylegend.entity.PoweredCartEntity;
import cn.ixvemex.generated.machinerylegend.entity.PunchPistonEntity;
import cn.ixvemex.generated.machinerylegend.entity.RakeEntity;
import cn.ixvemex.generated.machinerylegend.entity.RollingSnowballEntity;
import cn.ixvemex.generated.machinerylegend.entity.SmallEmitterEntity;
import cn.ixvemex.generated.machinerylegend.entity.SmallEmitterSnowballEntity;
import cn.ixvemex.generated.machinerylegend.entity.SniperEmitterEntity;
import cn.ixvemex.generated.machinerylegend.entity.SoulFurnaceEntity;
import cn.ixvemex.generated.machinerylegend.entity.SoulFurnaceFireballEntity;
import cn.ixvemex.generated.machinerylegend.entity.SoulforgeEntity;
import cn.ixvemex.generated.machinerylegend.entity.SoulforgeFireballEntity;
import cn.ixvemex.generated.machinerylegend.entity.ThrowingKnifeEntity;
import cn.ixvemex.generated.machinerylegend.entity.TntMachineEntity;
import cn.ixvemex.generated.machinerylegend.entity.WerewolfEntity;
import cn.ixvemex.generated.machinerylegend.item.BestiaryItem;
import cn.ixvemex.generated.machinerylegend.item.BlueprintItem;
import cn.ixvemex.generated.machinerylegend.item.GhostHelmetItem;
import cn.ixvemex.generated.machinerylegend.item.InfectenserBlueprintItem;
import cn.ixvemex.generated.machinerylegend.item.InvasionFlagItem;
import cn.ixvemex.generated.machinerylegend.item.MachineryPickaxeItem;
import cn.ixvemex.generated.machinerylegend.item.MechanicalArmItem;
import cn.ixvemex.generated.machinerylegend.item.PoweredCartItem;
import cn.ixvemex.generated.machinerylegend.item.PunchPistonBlueprintItem;
import cn.ixvemex.generated.machinerylegend.item.RakeItem;
import cn.ixvemex.generated.machinerylegend.item.ShardSlotUpgradeItem;
import cn.ixvemex.generated.machinerylegend.item.SniperBlueprintItem;
import cn.ixvemex.generated.machinerylegend.item.StarShardItem;
import cn.ixvemex.generated.machinerylegend.item.TexturedSpawnEggItem;
import cn.ixvemex.generated.machinerylegend.item.ThrowingKnifeItem;
import cn.ixvemex.generated.machinerylegend.item.TntBlueprintItem;
import cn.ixvemex.generated.machinerylegend.menu.ConverterMenu;
import cn.ixvemex.generated.machinerylegend.menu.MineFieldMenu;
import cn.ixvemex.generated.machinerylegend.network.EnergyNetwork;
import cn.ixvemex.generated.machinerylegend.network.PlaceRakePayload;
import cn.ixvemex.generated.machinerylegend.network.RecordBestiaryPayload;
import cn.ixvemex.generated.machinerylegend.potion.HypnoBrewingRecipe;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The loader finds this class through the annotation, matches it to the mod's metadata by MOD_ID
 * and constructs it, passing the mod event bus and container to the constructor.
 */
@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    /**
     * Namespace for every registry name created by the registers below, for the sound locations
     * and for the creative tab's translation key; changing it renames all of them at once.
     */
    public static final String MOD_ID = "machinery_legend";
    /**
     * The item and block registers come from NeoForge's specialised factories, whose register
     * calls return DeferredItem and DeferredBlock holders; nothing they collect reaches the game
     * registry until register(modEventBus) runs in the constructor.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    /**
     * Block entity types, menus, entity types, sounds and effects use the generic register keyed
     * by the built-in registry object, so their entries come back as plain DeferredHolder values
     * whose get() resolves once that registry has been filled.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, MOD_ID);
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(BuiltInRegistries.MENU, MOD_ID);
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, MOD_ID);
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, MOD_ID);
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(BuiltInRegistries.MOB_EFFECT, MOD_ID);
    /**
     * Particle types and creative tabs are created from registry keys rather than registry
     * objects; DeferredRegister accepts both forms and targets the same registry either way.
     */
    public static final DeferredRegister<net.minecraft.core.particles.ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, MOD_ID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);
    // 实体数据附件
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(net.neoforged.neoforge.registries.NeoForgeRegistries.ATTACHMENT_TYPES, MOD_ID);

    /** 星之碎块携带者标记，同步到客户端。 */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Boolean>> STAR_SHARD_CARRIER_FLAG =
            ATTACHMENT_TYPES.register("star_shard_carrier",
                    () -> AttachmentType.<Boolean>builder(() -> false).sync(ByteBufCodecs.BOOL).build());

    /** 兵变标记，同步到客户端。 */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Boolean>> REBELLION_FLAG =
            ATTACHMENT_TYPES.register("rebellion",
                    () -> AttachmentType.<Boolean>builder(() -> false).sync(ByteBufCodecs.BOOL).build());

    /** 灵魂焚身标记，同步到客户端。 */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Boolean>> SOUL_BURN_FLAG =
            ATTACHMENT_TYPES.register("soul_burn",
                    () -> AttachmentType.<Boolean>builder(() -> false).sync(ByteBufCodecs.BOOL).build());

    /** 灵魂焰箭标记，同步到客户端。 */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Boolean>> SOUL_FLAME_ARROW_FLAG =
            ATTACHMENT_TYPES.register("soul_flame_arrow",
                    () -> AttachmentType.<Boolean>builder(() -> false).sync(ByteBufCodecs.BOOL).build());

    /** 短路标记，同步到客户端。 */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Boolean>> SHORT_CIRCUIT_FLAG =
            ATTACHMENT_TYPES.register("short_circuited",
                    () -> AttachmentType.<Boolean>builder(() -> false).sync(ByteBufCodecs.BOOL).build());

    /**
     * A plain item with no behaviour of its own, stacking to 64; it is also the item the creative
     * tab shows as its icon.
     */
    public static final DeferredItem<Item> ENERGY_GEAR = ITEMS.register("energy_gear",
            () -> new Item(new Item.Properties().stacksTo(64)));

    /**
     * Metal map colour and sound, hardness 3.5, drops only when mined with the correct tool, and
     * noOcclusion so the block does not hide the faces of the blocks next to it.
     */
    public static final DeferredBlock<Block> MECHANICAL_ENERGY_CONVERTER =
            BLOCKS.register("mechanical_energy_converter", () -> new MechanicalEnergyConverterBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.5F)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()
                            .sound(SoundType.METAL)));

    /**
     * The supplier calls MECHANICAL_ENERGY_CONVERTER.get(), which only succeeds once the block
     * registry is filled; keeping the call inside the lambda delays it until item registration,
     * which the game runs after block registration.
     */
    public static final DeferredItem<BlockItem> MECHANICAL_ENERGY_CONVERTER_ITEM =
            ITEMS.register("mechanical_energy_converter", () -> new BlockItem(MECHANICAL_ENERGY_CONVERTER.get(), new Item.Properties()));

    /** 地雷阵地方块（弱发光）。 */
    public static final DeferredBlock<Block> MINE_FIELD = BLOCKS.register("mine_field",
            () -> new MineFieldBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GRAY).strength(3.0F).requiresCorrectToolForDrops()
                    .noOcclusion().sound(SoundType.METAL).lightLevel(s -> 5)));
    /**
     * Same lazy pattern for the mine field block. Its item, block entity type and menu all reuse
     * the path "mine_field", which works because a registry name only has to be unique within its
     * own registry.
     */
    public static final DeferredItem<BlockItem> MINE_FIELD_ITEM =
            ITEMS.register("mine_field", () -> new BlockItem(MINE_FIELD.get(), new Item.Properties()));

    /** 灯光方块：熔炉的亮光 */
    public static final DeferredBlock<Block> FURNACE_LIGHT = BLOCKS.register("furnace_light",
            () -> new FurnaceLightBlock(BlockBehaviour.Properties.of()
                    .noCollission().noOcclusion().air().lightLevel(s -> 10)));
    /** 灯光方块：萤石的亮光 */
    public static final DeferredBlock<Block> GLOWSTONE_LIGHT = BLOCKS.register("glowstone_light",
            () -> new GlowstoneLightBlock(BlockBehaviour.Properties.of()
                    .noCollission().noOcclusion().air().lightLevel(s -> 15)));
    /** 灵魂锻炉光源 */
    public static final DeferredBlock<Block> SOULFORGE_LIGHT = BLOCKS.register("soulforge_light",
            () -> new SoulforgeLightBlock(BlockBehaviour.Properties.of()
                    .noCollission().noOcclusion().air().lightLevel(s -> 14)));
    /** 灵魂锻炉火球光源 */
    public static final DeferredBlock<Block> SOULFORGE_FIREBALL_LIGHT = BLOCKS.register("soulforge_fireball_light",
            () -> new SoulforgeFireballLightBlock(BlockBehaviour.Properties.of()
                    .noCollission().noOcclusion().air().lightLevel(s -> 13)));
    /** 灵火炉光源：亮度取自方块状态的 LEVEL 属性。 */
    public static final DeferredBlock<Block> SOUL_FURNACE_LIGHT = BLOCKS.register("soul_furnace_light",
            () -> new SoulFurnaceLightBlock(BlockBehaviour.Properties.of()
                    .noCollission().noOcclusion().air().lightLevel(s -> s.getValue(SoulFurnaceLightBlock.LEVEL))));

    /**
     * Blank blueprints stack to 16.
     */
    public static final DeferredItem<Item> BLANK_BLUEPRINT = ITEMS.register("blank_blueprint", () -> new Item(new Item.Properties().stacksTo(16)));
    /**
     * Giving the pickaxe 400 durability also caps its stack size at one, as setting durability
     * does in the vanilla properties builder.
     */
    public static final DeferredItem<Item> MACHINERY_PICKAXE = ITEMS.register("machinery_pickaxe", () -> new MachineryPickaxeItem(new Item.Properties().durability(400)));
    /**
     * The rake and the mechanical arm never stack.
     */
    public static final DeferredItem<RakeItem> MACHINERY_RAKE = ITEMS.register("machinery_rake", () -> new RakeItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<MechanicalArmItem> MECHANICAL_ARM = ITEMS.register("mechanical_arm", () -> new MechanicalArmItem(new Item.Properties().stacksTo(1)));
    /**
     * The bestiary keeps the default stack size; the client records entries through the
     * RecordBestiaryPayload declared in the constructor.
     */
    public static final DeferredItem<BestiaryItem> BESTIARY = ITEMS.register("bestiary", () -> new BestiaryItem(new Item.Properties()));
    /**
     * The invasion flag receives the vanilla red standing banner and red wall banner blocks, in
     * that order, and stacks to 16.
     */
    public static final DeferredItem<InvasionFlagItem> INVASION_FLAG = ITEMS.register("invasion_flag",
            () -> new InvasionFlagItem(Blocks.RED_BANNER, Blocks.RED_WALL_BANNER, new Item.Properties().stacksTo(16)));
    /**
     * Default stack size; the item shares the path "powered_cart" with the POWERED_CART_ENTITY
     * type, which lives in a different registry.
     */
    public static final DeferredItem<PoweredCartItem> POWERED_CART = ITEMS.register("powered_cart", () -> new PoweredCartItem(new Item.Properties()));
    /** 飞刀 */
    public static final DeferredItem<ThrowingKnifeItem> THROWING_KNIFE = ITEMS.register("throwing_knife",
            () -> new ThrowingKnifeItem(new Item.Properties().stacksTo(16)));

    /**
     * MISC category, which natural mob spawning does not use; a 0.75 by 1.44 box; clients track it
     * within 12 chunks and get a position update every tick through updateInterval(1). The id
     * passed to build matches the registry path here and in every entity type below.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EmitterEntity>> EMITTER = ENTITY_TYPES.register("emitter",
            () -> EntityType.Builder.<EmitterEntity>of(EmitterEntity::new, MobCategory.MISC)
                    .sized(0.75F, 1.44F).clientTrackingRange(12).updateInterval(1).build("emitter"));
    /**
     * Registered as "furnace_machine" although the field is FURNACE; the path, not the field name,
     * is what summon commands and saved entities refer to.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FurnaceEntity>> FURNACE = ENTITY_TYPES.register("furnace_machine",
            () -> EntityType.Builder.<FurnaceEntity>of(FurnaceEntity::new, MobCategory.MISC)
                    .sized(0.75F, 0.72F).clientTrackingRange(12).updateInterval(1).build("furnace_machine"));
    /**
     * A 0.9 cube; unlike the other machines it gets its own attribute set in the constructor
     * instead of the shared machinery set.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ObsidianEntity>> OBSIDIAN = ENTITY_TYPES.register("obsidian_machine",
            () -> EntityType.Builder.<ObsidianEntity>of(ObsidianEntity::new, MobCategory.MISC)
                    .sized(0.9F, 0.9F).clientTrackingRange(12).updateInterval(1).build("obsidian_machine"));
    /**
     * A flat 0.9 by 0.5 box, lower than any other machine here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MineTntEntity>> MINE_TNT = ENTITY_TYPES.register("mine_tnt",
            () -> EntityType.Builder.<MineTntEntity>of(MineTntEntity::new, MobCategory.MISC)
                    .sized(0.9F, 0.5F).clientTrackingRange(12).updateInterval(1).build("mine_tnt"));
    /**
     * The three invasion mobs share a 0.6 by 1.95 box in the MONSTER category with an 8-chunk
     * tracking range and, with no updateInterval call, the builder's default update rate.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<InvasionZombieEntity>> INVASION_ZOMBIE = ENTITY_TYPES.register("invasion_zombie",
            () -> EntityType.Builder.<InvasionZombieEntity>of(InvasionZombieEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).clientTrackingRange(8).build("invasion_zombie"));
    /**
     * Same size, category and tracking as the invasion zombie; its attributes come from
     * InvasionHuskEntity in the constructor.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<InvasionHuskEntity>> INVASION_HUSK = ENTITY_TYPES.register("invasion_husk",
            () -> EntityType.Builder.<InvasionHuskEntity>of(InvasionHuskEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).clientTrackingRange(8).build("invasion_husk"));
    /**
     * Same settings again; none of the three invasion mobs gets a spawn placement rule in the
     * constructor.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<InvasionDrownedEntity>> INVASION_DROWNED = ENTITY_TYPES.register("invasion_drowned",
            () -> EntityType.Builder.<InvasionDrownedEntity>of(InvasionDrownedEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).clientTrackingRange(8).build("invasion_drowned"));

    /**
     * Same 0.75 by 0.72 box as the furnace machine, with every-tick updates.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SmallEmitterEntity>> SMALL_EMITTER = ENTITY_TYPES.register("small_emitter",
            () -> EntityType.Builder.<SmallEmitterEntity>of(SmallEmitterEntity::new, MobCategory.MISC)
                    .sized(0.75F, 0.72F).clientTrackingRange(12).updateInterval(1).build("small_emitter"));
    /**
     * A 0.25 cube tracked within 8 chunks; it gets no entry in the attribute listener.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SmallEmitterSnowballEntity>> SMALL_EMITTER_SNOWBALL = ENTITY_TYPES.register("small_emitter_snowball",
            () -> EntityType.Builder.<SmallEmitterSnowballEntity>of(SmallEmitterSnowballEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F).clientTrackingRange(8).updateInterval(1).build("small_emitter_snowball"));
    /**
     * A 0.6 cube with the machines' 12-chunk range and every-tick updates.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RollingSnowballEntity>> ROLLING_SNOWBALL = ENTITY_TYPES.register("rolling_snowball",
            () -> EntityType.Builder.<RollingSnowballEntity>of(RollingSnowballEntity::new, MobCategory.MISC)
                    .sized(0.6F, 0.6F).clientTrackingRange(12).updateInterval(1).build("rolling_snowball"));
    /**
     * The only CREATURE-category type here, tracked within 10 chunks; it has attributes but no
     * spawn placement rule.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CheatingVillagerEntity>> CHEATING_VILLAGER = ENTITY_TYPES.register("cheating_villager",
            () -> EntityType.Builder.<CheatingVillagerEntity>of(CheatingVillagerEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F).clientTrackingRange(10).build("cheating_villager"));
    /**
     * Shares the path "powered_cart" with the item; 1.5 wide by 1.0 tall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PoweredCartEntity>> POWERED_CART_ENTITY = ENTITY_TYPES.register("powered_cart",
            () -> EntityType.Builder.<PoweredCartEntity>of(PoweredCartEntity::new, MobCategory.MISC)
                    .sized(1.5F, 1.0F).clientTrackingRange(12).updateInterval(1).build("powered_cart"));
    /**
     * Same 1.5 by 1.0 footprint as the cart; the client asks the server to place one through
     * PlaceRakePayload.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RakeEntity>> RAKE = ENTITY_TYPES.register("rake",
            () -> EntityType.Builder.<RakeEntity>of(RakeEntity::new, MobCategory.MISC)
                    .sized(1.5F, 1.0F).clientTrackingRange(12).updateInterval(1).build("rake"));
    /**
     * Tracked within 16 chunks, the widest range of any type registered here, so clients keep it
     * in view from further away than the other machines.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SniperEmitterEntity>> SNIPER_EMITTER = ENTITY_TYPES.register("sniper_emitter",
            () -> EntityType.Builder.<SniperEmitterEntity>of(SniperEmitterEntity::new, MobCategory.MISC)
                    .sized(0.75F, 1.44F).clientTrackingRange(16).updateInterval(1).build("sniper_emitter"));
    /**
     * The flattest box among the machines, 0.35 tall on a 0.75 base.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MoonlightSensorEntity>> MOONLIGHT_SENSOR = ENTITY_TYPES.register("moonlight_sensor",
            () -> EntityType.Builder.<MoonlightSensorEntity>of(MoonlightSensorEntity::new, MobCategory.MISC)
                    .sized(0.75F, 0.35F).clientTrackingRange(12).updateInterval(1).build("moonlight_sensor"));
    /**
     * A MONSTER with a spawn placement rule registered in the constructor through
     * GhostEntity::checkGhostSpawnRules.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GhostEntity>> GHOST = ENTITY_TYPES.register("ghost",
            () -> EntityType.Builder.<GhostEntity>of(GhostEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).clientTrackingRange(8).build("ghost"));
    /**
     * Registered as "glowstone_machine"; it receives the shared machinery attributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GlowstoneEntity>> GLOWSTONE = ENTITY_TYPES.register("glowstone_machine",
            () -> EntityType.Builder.<GlowstoneEntity>of(GlowstoneEntity::new, MobCategory.MISC)
                    .sized(0.75F, 0.72F).clientTrackingRange(12).updateInterval(1).build("glowstone_machine"));
    /**
     * At 0.8 it is wider than the other 1.95-tall monsters, which are 0.6 wide.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GargoyleEntity>> GARGOYLE = ENTITY_TYPES.register("gargoyle",
            () -> EntityType.Builder.<GargoyleEntity>of(GargoyleEntity::new, MobCategory.MONSTER)
                    .sized(0.8F, 1.95F).clientTrackingRange(8).build("gargoyle"));
    /**
     * Same box as the invasion mobs; it also has its own spawn placement rule in the constructor.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WerewolfEntity>> WEREWOLF = ENTITY_TYPES.register("werewolf",
            () -> EntityType.Builder.<WerewolfEntity>of(WerewolfEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).clientTrackingRange(8).build("werewolf"));
    /**
     * A 0.9 by 0.95 box with every-tick updates; it is built from PunchPistonBlueprintItem.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PunchPistonEntity>> PUNCH_PISTON = ENTITY_TYPES.register("punch_piston",
            () -> EntityType.Builder.<PunchPistonEntity>of(PunchPistonEntity::new, MobCategory.MISC)
                    .sized(0.9F, 0.95F).clientTrackingRange(12).updateInterval(1).build("punch_piston"));
    /**
     * The thrown knife is tracked only within 4 chunks and sends position updates every 10 ticks,
     * much coarser than the machines' every-tick updates.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrowingKnifeEntity>> THROWING_KNIFE_PROJECTILE = ENTITY_TYPES.register("throwing_knife_projectile",
            () -> EntityType.Builder.<ThrowingKnifeEntity>of(ThrowingKnifeEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).clientTrackingRange(4).updateInterval(10).build("throwing_knife_projectile"));
    /**
     * Same 0.75 by 1.44 box and tracking as the emitter.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<KnifeEmitterEntity>> KNIFE_EMITTER = ENTITY_TYPES.register("knife_emitter",
            () -> EntityType.Builder.<KnifeEmitterEntity>of(KnifeEmitterEntity::new, MobCategory.MISC)
                    .sized(0.75F, 1.44F).clientTrackingRange(12).updateInterval(1).build("knife_emitter"));
    /**
     * Same box as the small emitter; it is built from InfectenserBlueprintItem.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<InfectenserEntity>> INFECTENSER = ENTITY_TYPES.register("infectenser",
            () -> EntityType.Builder.<InfectenserEntity>of(InfectenserEntity::new, MobCategory.MISC)
                    .sized(0.75F, 0.72F).clientTrackingRange(12).updateInterval(1).build("infectenser"));
    /**
     * A small 0.4 by 0.8 box tracked within 8 chunks with every-tick updates; it gets no entry in
     * the attribute listener.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ParasiteBotEntity>> PARASITE_BOT = ENTITY_TYPES.register("parasite_bot",
            () -> EntityType.Builder.<ParasiteBotEntity>of(ParasiteBotEntity::new, MobCategory.MISC)
                    .sized(0.4F, 0.8F).clientTrackingRange(8).updateInterval(1).build("parasite_bot"));

    /** 机械寄生效果 */
    public static final DeferredHolder<MobEffect, MobEffect> MACHINE_PARASITE =
            MOB_EFFECTS.register("machine_parasite", MachineParasiteEffect::new);

    /** 兵变效果 */
    public static final DeferredHolder<MobEffect, MobEffect> REBELLION =
            MOB_EFFECTS.register("rebellion", RebellionEffect::new);

    /** 构造「兵变药水」的效果内容（普通 / 喷溅 / 滞留版共用）。 */
    private static net.minecraft.world.item.alchemy.PotionContents rebellionContents(int duration) {
        // Builds contents with no base potion, no custom colour and exactly one custom effect. The
        // effect uses amplifier 0 (level I), is not ambient, hides its particles and still shows
        // its HUD icon. The duration is in ticks: the three items pass 600, which at 20 ticks a
        // second is the 30 seconds given above. Each call builds its own list, so the three items
        // hold equal but separate contents.
        return new net.minecraft.world.item.alchemy.PotionContents(
                java.util.Optional.empty(), java.util.Optional.empty(),
                java.util.List.of(new MobEffectInstance(REBELLION, duration, 0, false, false, true)));
    }

    /** 兵变药水：喝下获得 30 秒兵变效果 */
    public static final DeferredItem<PotionItem> HYPNO_POTION = ITEMS.register("hypno_potion",
            () -> new PotionItem(new Item.Properties().stacksTo(1)
                    .component(net.minecraft.core.component.DataComponents.POTION_CONTENTS, rebellionContents(600))));

    /** 喷溅兵变药水 */
    public static final DeferredItem<net.minecraft.world.item.ThrowablePotionItem> SPLASH_HYPNO_POTION = ITEMS.register("splash_hypno_potion",
            () -> new net.minecraft.world.item.ThrowablePotionItem(new Item.Properties().stacksTo(1)
                    .component(net.minecraft.core.component.DataComponents.POTION_CONTENTS, rebellionContents(600))));

    /** 滞留兵变药水 */
    public static final DeferredItem<net.minecraft.world.item.LingeringPotionItem> LINGERING_HYPNO_POTION = ITEMS.register("lingering_hypno_potion",
            () -> new net.minecraft.world.item.LingeringPotionItem(new Item.Properties().stacksTo(1)
                    .component(net.minecraft.core.component.DataComponents.POTION_CONTENTS, rebellionContents(600))) {
                // The anonymous subclass only replaces use, so the throw launches a vanilla
                // ThrownPotion; everything else is inherited from LingeringPotionItem.
                @Override
                public net.minecraft.world.InteractionResultHolder<ItemStack> use(net.minecraft.world.level.Level level,
                        net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
                    // The held stack is read first because its potion contents are copied onto the
                    // projectile and the same stack is shrunk at the end.
                    ItemStack stack = player.getItemInHand(hand);
                    // The pitch is 0.4 / (r * 0.4 + 0.8) with r in [0, 1). For example r = 0 gives
                    // 0.5, r = 0.5 gives 0.4, and r near 1 gives about 0.33, so each throw sounds
                    // slightly different within that band; the volume is fixed at 0.5.
                    level.playSound(null, player.getX(), player.getY(), player.getZ(),
                            net.minecraft.sounds.SoundEvents.LINGERING_POTION_THROW, net.minecraft.sounds.SoundSource.NEUTRAL,
                            0.5F, 0.4F / (level.getRandom().nextFloat() * 0.4F + 0.8F));
                    // Only the server creates the projectile; the client skips this block and sees
                    // the potion once the server sends the new entity.
                    if (!level.isClientSide) {
                        // The thrown potion only leaves a cloud when it carries the vanilla lingering
                        // item, so it is given that item with this potion's contents.
                        ItemStack thrown = new ItemStack(net.minecraft.world.item.Items.LINGERING_POTION);
                        // The contents come from the held stack rather than from a fresh
                        // rebellionContents call, so a stack whose component has changed throws
                        // what it actually carries.
                        thrown.set(net.minecraft.core.component.DataComponents.POTION_CONTENTS,
                                stack.get(net.minecraft.core.component.DataComponents.POTION_CONTENTS));
                        // This constructor makes the player the owner and starts the projectile
                        // from the player's position.
                        var potion = new net.minecraft.world.entity.projectile.ThrownPotion(level, player);
                        potion.setItem(thrown);
                        // The -20 degree pitch offset tilts the throw upward from where the player
                        // looks, with speed 0.5 and inaccuracy 1.0; shootFromRotation also adds
                        // the player's own motion.
                        potion.shootFromRotation(player, player.getXRot(), player.getYRot(), -20.0F, 0.5F, 1.0F);
                        // The projectile only exists in the world once addFreshEntity adds it.
                        level.addFreshEntity(potion);
                    }
                    // The use statistic is credited to this item, the anonymous instance
                    // registered as lingering_hypno_potion, not to the vanilla lingering potion
                    // the projectile carries.
                    player.awardStat(net.minecraft.stats.Stats.ITEM_USED.get(this));
                    // Removes one from the held stack; the player is passed so the library can
                    // leave the stack alone for players with infinite materials.
                    stack.consume(1, player);
                    // sidedSuccess reports success on the client, which swings the hand, and
                    // consume on the server.
                    return net.minecraft.world.InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
                }
            });

    /** 星之碎块 */
    public static final DeferredItem<StarShardItem> STAR_SHARD = ITEMS.register("star_shard",
            () -> new StarShardItem(new Item.Properties()));

    /** 碎块槽位升级 */
    public static final DeferredItem<ShardSlotUpgradeItem> SHARD_SLOT_UPGRADE = ITEMS.register("shard_slot_upgrade",
            () -> new ShardSlotUpgradeItem(new Item.Properties().stacksTo(16)));

    /** 星之碎块携带者效果 */
    public static final DeferredHolder<MobEffect, MobEffect> STAR_SHARD_CARRIER =
            MOB_EFFECTS.register("star_shard_carrier", StarShardCarrierEffect::new);

    /** 灵魂焚身效果 */
    public static final DeferredHolder<MobEffect, MobEffect> SOUL_BURN =
            MOB_EFFECTS.register("soul_burn", SoulBurnEffect::new);

    /** 短路效果 */
    public static final DeferredHolder<MobEffect, MobEffect> SHORT_CIRCUITED =
            MOB_EFFECTS.register("short_circuited", ShortCircuitedEffect::new);

    /**
     * A 0.9 cube like the obsidian machine, but it takes the shared machinery attributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SoulforgeEntity>> SOULFORGE =
            ENTITY_TYPES.register("soulforge", () -> EntityType.Builder.<SoulforgeEntity>of(SoulforgeEntity::new, MobCategory.MISC)
                    .sized(0.9F, 0.9F).clientTrackingRange(12).updateInterval(1).build("soulforge"));
    /**
     * Its fireball is a 0.75 cube tracked within 8 chunks with every-tick updates, unlike the mini
     * ghast's fireball, which updates every 10 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SoulforgeFireballEntity>> SOULFORGE_FIREBALL =
            ENTITY_TYPES.register("soulforge_fireball", () -> EntityType.Builder.<SoulforgeFireballEntity>of(SoulforgeFireballEntity::new, MobCategory.MISC)
                    .sized(0.75F, 0.75F).clientTrackingRange(8).updateInterval(1).build("soulforge_fireball"));

    /** 灵火炉 */
    public static final DeferredHolder<EntityType<?>, EntityType<SoulFurnaceEntity>> SOUL_FURNACE =
            ENTITY_TYPES.register("soul_furnace", () -> EntityType.Builder.<SoulFurnaceEntity>of(SoulFurnaceEntity::new, MobCategory.MISC)
                    .sized(0.9F, 0.9F).clientTrackingRange(12).updateInterval(1).build("soul_furnace"));
    /** 灵火炉的火球 */
    public static final DeferredHolder<EntityType<?>, EntityType<SoulFurnaceFireballEntity>> SOUL_FURNACE_FIREBALL =
            ENTITY_TYPES.register("soul_furnace_fireball", () -> EntityType.Builder.<SoulFurnaceFireballEntity>of(SoulFurnaceFireballEntity::new, MobCategory.MISC)
                    .sized(0.75F, 0.75F).clientTrackingRange(8).updateInterval(1).build("soul_furnace_fireball"));

    /** 迷你恶魂（免疫火焰） */
    public static final DeferredHolder<EntityType<?>, EntityType<MiniGhastEntity>> MINI_GHAST =
            ENTITY_TYPES.register("mini_ghast", () -> EntityType.Builder.<MiniGhastEntity>of(MiniGhastEntity::new, MobCategory.MONSTER)
                    .sized(0.95F, 0.95F).eyeHeight(0.62F).clientTrackingRange(10).fireImmune().build("mini_ghast"));
    /** 迷你恶魂的火球 */
    public static final DeferredHolder<EntityType<?>, EntityType<MiniGhastFireballEntity>> MINI_GHAST_FIREBALL =
            ENTITY_TYPES.register("mini_ghast_fireball", () -> EntityType.Builder.<MiniGhastFireballEntity>of(MiniGhastFireballEntity::new, MobCategory.MISC)
                    .sized(1.0F, 1.0F).clientTrackingRange(4).updateInterval(10).fireImmune().build("mini_ghast_fireball"));

    /** 魔法箱 */
    public static final DeferredHolder<EntityType<?>, EntityType<MagicChestEntity>> MAGIC_CHEST =
            ENTITY_TYPES.register("magic_chest", () -> EntityType.Builder.<MagicChestEntity>of(MagicChestEntity::new, MobCategory.MISC)
                    .sized(0.9F, 0.9F).clientTrackingRange(12).updateInterval(1).build("magic_chest"));

    /** TNT 机器 */
    public static final DeferredHolder<EntityType<?>, EntityType<TntMachineEntity>> TNT_MACHINE =
            ENTITY_TYPES.register("tnt_machine", () -> EntityType.Builder.<TntMachineEntity>of(TntMachineEntity::new, MobCategory.MISC)
                    .sized(0.9F, 0.9F).clientTrackingRange(12).updateInterval(1).build("tnt_machine"));

    /** 干尸 */
    public static final DeferredHolder<EntityType<?>, EntityType<MummyEntity>> MUMMY =
            ENTITY_TYPES.register("mummy", () -> EntityType.Builder.<MummyEntity>of(MummyEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).clientTrackingRange(8).build("mummy"));
    /** 干尸的毒雾云 */
    public static final DeferredHolder<EntityType<?>, EntityType<PoisonFogEntity>> MUMMY_FOG =
            ENTITY_TYPES.register("mummy_fog", () -> EntityType.Builder.<PoisonFogEntity>of(PoisonFogEntity::new, MobCategory.MISC)
                    .sized(10.0F, 2.6F).clientTrackingRange(10).updateInterval(20).build("mummy_fog"));

    /** 鬼魂头盔 */
    public static final DeferredItem<GhostHelmetItem> GHOST_HELMET = ITEMS.register("ghost_helmet",
            () -> new GhostHelmetItem(new Item.Properties().stacksTo(1)));

    /** 刷怪蛋：部分使用自带贴图（TexturedSpawnEggItem），其余用双色蛋 */
    public static final DeferredItem<DeferredSpawnEggItem> GHOST_SPAWN_EGG =
            ITEMS.register("ghost_spawn_egg", () -> new DeferredSpawnEggItem(GHOST, 0xC8C8C8, 0xEEEEEE, new Item.Properties()));
    /**
     * A TexturedSpawnEggItem stored in a DeferredSpawnEggItem holder, so it must be a subclass of
     * that type; it takes no colour arguments, unlike the two-colour ghost egg.
     */
    public static final DeferredItem<DeferredSpawnEggItem> GARGOYLE_SPAWN_EGG =
            ITEMS.register("gargoyle_spawn_egg", () -> new TexturedSpawnEggItem(GARGOYLE, new Item.Properties()));
    /**
     * Textured egg for the werewolf, on the same pattern as the gargoyle egg.
     */
    public static final DeferredItem<DeferredSpawnEggItem> WEREWOLF_SPAWN_EGG =
            ITEMS.register("werewolf_spawn_egg", () -> new TexturedSpawnEggItem(WEREWOLF, new Item.Properties()));
    /**
     * Textured egg for the mummy; only these three eggs use TexturedSpawnEggItem.
     */
    public static final DeferredItem<DeferredSpawnEggItem> MUMMY_SPAWN_EGG =
            ITEMS.register("mummy_spawn_egg", () -> new TexturedSpawnEggItem(MUMMY, new Item.Properties()));
    /**
     * A two-colour egg: the first int is the base colour and the second the spot colour, both
     * passed straight to DeferredSpawnEggItem.
     */
    public static final DeferredItem<DeferredSpawnEggItem> MINI_GHAST_SPAWN_EGG =
            ITEMS.register("mini_ghast_spawn_egg", () -> new DeferredSpawnEggItem(MINI_GHAST, 0xF9F9F9, 0xBCBCBC, new Item.Properties()));
    /**
     * The three invasion eggs use the same two-colour form, each tied to its entity type holder,
     * which the egg resolves lazily.
     */
    public static final DeferredItem<DeferredSpawnEggItem> INVASION_ZOMBIE_SPAWN_EGG =
            ITEMS.register("invasion_zombie_spawn_egg", () -> new DeferredSpawnEggItem(INVASION_ZOMBIE, 0x4CA33A, 0x8FBC5B, new Item.Properties()));
    public static final DeferredItem<DeferredSpawnEggItem> INVASION_HUSK_SPAWN_EGG =
            ITEMS.register("invasion_husk_spawn_egg", () -> new DeferredSpawnEggItem(INVASION_HUSK, 0xB89B72, 0xD4C39A, new Item.Properties()));
    public static final DeferredItem<DeferredSpawnEggItem> INVASION_DROWNED_SPAWN_EGG =
            ITEMS.register("invasion_drowned_spawn_egg", () -> new DeferredSpawnEggItem(INVASION_DROWNED, 0x0F6B66, 0x3E9A91, new Item.Properties()));
    /**
     * Two-colour egg for the cheating villager, the last egg in the creative tab.
     */
    public static final DeferredItem<DeferredSpawnEggItem> CHEATING_VILLAGER_SPAWN_EGG =
            ITEMS.register("cheating_villager_spawn_egg", () -> new DeferredSpawnEggItem(CHEATING_VILLAGER, 0xD8C8A1, 0x463A67, new Item.Properties()));

    /**
     * Binds the converter block entity to that one block; build(null) supplies no data-fixer type.
     * The block's get() inside the supplier resolves after block registration has filled the
     * registry.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MechanicalEnergyConverterBlockEntity>> MECHANICAL_ENERGY_CONVERTER_ENTITY =
            BLOCK_ENTITY_TYPES.register("mechanical_energy_converter",
                    () -> BlockEntityType.Builder.of(MechanicalEnergyConverterBlockEntity::new, MECHANICAL_ENERGY_CONVERTER.get()).build(null));
    /**
     * The mine field block entity is bound only to MINE_FIELD, on the same pattern.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MineFieldBlockEntity>> MINE_FIELD_ENTITY =
            BLOCK_ENTITY_TYPES.register("mine_field",
                    () -> BlockEntityType.Builder.of(MineFieldBlockEntity::new, MINE_FIELD.get()).build(null));

    /**
     * IMenuTypeExtension.create takes a factory that also receives a registry-aware byte buffer,
     * so the server can send extra opening data to the client's menu; ConverterMenu therefore
     * needs a constructor taking the window id, inventory and buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ConverterMenu>> CONVERTER_MENU =
            MENUS.register("mechanical_energy_converter", () -> IMenuTypeExtension.create(ConverterMenu::new));
    /**
     * Same pattern for the mine field menu, registered under the same path as its block.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<MineFieldMenu>> MINE_FIELD_MENU =
            MENUS.register("mine_field", () -> IMenuTypeExtension.create(MineFieldMenu::new));

    /**
     * BlueprintItem receives the entity type it produces, three numbers and a flag. In every such
     * call in this class the second number is 25 times the first: 4 and 100 here, 2 and 50 for the
     * furnace, 9 and 225 for the soulforge.
     */
    public static final DeferredItem<BlueprintItem> EMITTER_BLUEPRINT = ITEMS.register("emitter_blueprint",
            () -> new BlueprintItem(new Item.Properties(), EMITTER.get(), 4, 100, 150, true));
    /**
     * The furnace and obsidian blueprints share the first two numbers, 2 and 50, and differ only
     * in the third, 150 against 600.
     */
    public static final DeferredItem<BlueprintItem> FURNACE_BLUEPRINT = ITEMS.register("furnace_blueprint",
            () -> new BlueprintItem(new Item.Properties(), FURNACE.get(), 2, 50, 150, true));
    public static final DeferredItem<BlueprintItem> OBSIDIAN_BLUEPRINT = ITEMS.register("obsidian_blueprint",
            () -> new BlueprintItem(new Item.Properties(), OBSIDIAN.get(), 2, 50, 600, true));
    /**
     * Passes the vanilla grass placing sound where the other blueprints pass true, which selects a
     * different BlueprintItem constructor; its numbers are 1, 25 and 600.
     */
    public static final DeferredItem<BlueprintItem> MINE_TNT_BLUEPRINT = ITEMS.register("mine_tnt_blueprint",
            () -> new BlueprintItem(new Item.Properties(), MINE_TNT.get(), 1, 25, 600, net.minecraft.sounds.SoundEvents.GRASS_PLACE));
    /**
     * The only blueprint whose first two numbers are both 0.
     */
    public static final DeferredItem<BlueprintItem> SMALL_EMITTER_BLUEPRINT = ITEMS.register("small_emitter_blueprint",
            () -> new BlueprintItem(new Item.Properties(), SMALL_EMITTER.get(), 0, 0, 150, true));
    /**
     * Numbers 1, 25 and 150, matching the 25-times pattern.
     */
    public static final DeferredItem<BlueprintItem> MOONLIGHT_SENSOR_BLUEPRINT = ITEMS.register("moonlight_sensor_blueprint",
            () -> new BlueprintItem(new Item.Properties(), MOONLIGHT_SENSOR.get(), 1, 25, 150, true));
    /**
     * A dedicated subclass built from item properties alone; no entity type or numbers are passed
     * here.
     */
    public static final DeferredItem<SniperBlueprintItem> SNIPER_EMITTER_BLUEPRINT = ITEMS.register("sniper_emitter_blueprint",
            () -> new SniperBlueprintItem(new Item.Properties()));
    /**
     * Numbers 6, 150 and 150, the same as the soul furnace blueprint.
     */
    public static final DeferredItem<BlueprintItem> KNIFE_EMITTER_BLUEPRINT = ITEMS.register("knife_emitter_blueprint",
            () -> new BlueprintItem(new Item.Properties(), KNIFE_EMITTER.get(), 6, 150, 150, true));
    /**
     * Like the sniper blueprint, its subclass takes only item properties.
     */
    public static final DeferredItem<InfectenserBlueprintItem> INFECTENSER_BLUEPRINT = ITEMS.register("infectenser_blueprint",
            () -> new InfectenserBlueprintItem(new Item.Properties()));
    /**
     * Numbers 1, 25 and 600, the same as the mine TNT blueprint, with the flag instead of a sound.
     */
    public static final DeferredItem<BlueprintItem> GLOWSTONE_BLUEPRINT = ITEMS.register("glowstone_blueprint",
            () -> new BlueprintItem(new Item.Properties(), GLOWSTONE.get(), 1, 25, 600, true));
    /**
     * The punch piston subclass receives the entity type and three numbers, 3, 75 and 150, but no
     * trailing flag or sound.
     */
    public static final DeferredItem<PunchPistonBlueprintItem> PUNCH_PISTON_BLUEPRINT = ITEMS.register("punch_piston_blueprint",
            () -> new PunchPistonBlueprintItem(new Item.Properties(), PUNCH_PISTON.get(), 3, 75, 150));
    /**
     * The highest first two numbers among the blueprints, 9 and 225.
     */
    public static final DeferredItem<BlueprintItem> SOULFORGE_BLUEPRINT = ITEMS.register("soulforge_blueprint",
            () -> new BlueprintItem(new Item.Properties(), SOULFORGE.get(), 9, 225, 150, true));
    /**
     * Numbers 6, 150 and 150.
     */
    public static final DeferredItem<BlueprintItem> SOUL_FURNACE_BLUEPRINT = ITEMS.register("soul_furnace_blueprint",
            () -> new BlueprintItem(new Item.Properties(), SOUL_FURNACE.get(), 6, 150, 150, true));
    /**
     * Its third number, 1000, is the largest of any blueprint here.
     */
    public static final DeferredItem<BlueprintItem> MAGIC_CHEST_BLUEPRINT = ITEMS.register("magic_chest_blueprint",
            () -> new BlueprintItem(new Item.Properties(), MAGIC_CHEST.get(), 7, 175, 1000, true));
    /**
     * Built from item properties alone, like the sniper and infectenser blueprints.
     */
    public static final DeferredItem<TntBlueprintItem> TNT_BLUEPRINT = ITEMS.register("tnt_blueprint",
            () -> new TntBlueprintItem(new Item.Properties()));

    /**
     * Each sound is a variable-range event whose location reuses its registry path under MOD_ID,
     * so the mod's sound definitions must list the same key for the sound to play.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> FURNACE_REDSTONE_PICKUP = SOUND_EVENTS.register("furnace_redstone_pickup",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "furnace_redstone_pickup")));
    /**
     * Same pattern for the evocation sound.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> EVOCATION = SOUND_EVENTS.register("evocation",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "evocation")));
    /**
     * The small emitter's wake-up sound.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SMALL_EMITTER_WAKEUP = SOUND_EVENTS.register("small_emitter_wakeup",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "small_emitter_wakeup")));
    /**
     * The sniper emitter has separate lock and fire sounds.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SNIPER_EMITTER_LOCK = SOUND_EVENTS.register("sniper_emitter_lock",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "sniper_emitter_lock")));
    public static final DeferredHolder<SoundEvent, SoundEvent> SNIPER_EMITTER_FIRE = SOUND_EVENTS.register("sniper_emitter_fire",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "sniper_emitter_fire")));
    /**
     * The moonlight sensor's upgrade sound.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> MOONLIGHT_SENSOR_UPGRADE = SOUND_EVENTS.register("moonlight_sensor_upgrade",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "moonlight_sensor_upgrade")));
    /**
     * The ghost's death sound.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> GHOST_DEATH = SOUND_EVENTS.register("ghost_death",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "ghost_death")));
    /** 鬼魂火花粒子 */
    public static final DeferredHolder<net.minecraft.core.particles.ParticleType<?>, net.minecraft.core.particles.SimpleParticleType> GHOST_SPARK =
            PARTICLE_TYPES.register("ghost_spark", () -> new net.minecraft.core.particles.SimpleParticleType(false));

    /** 魔法光球粒子 */
    public static final DeferredHolder<net.minecraft.core.particles.ParticleType<?>, net.minecraft.core.particles.SimpleParticleType> MAGIC_ORB =
            PARTICLE_TYPES.register("magic_orb", () -> new net.minecraft.core.particles.SimpleParticleType(false));

    /** 干尸毒雾粒子 */
    public static final DeferredHolder<net.minecraft.core.particles.ParticleType<?>, net.minecraft.core.particles.SimpleParticleType> MUMMY_MIST =
            PARTICLE_TYPES.register("mummy_mist", () -> new net.minecraft.core.particles.SimpleParticleType(false));

    /**
     * The gargoyle has its own hurt and death sounds.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> GARGOYLE_HURT = SOUND_EVENTS.register("gargoyle_hurt",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "gargoyle_hurt")));
    public static final DeferredHolder<SoundEvent, SoundEvent> GARGOYLE_DEATH = SOUND_EVENTS.register("gargoyle_death",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "gargoyle_death")));
    /**
     * The punch piston has three sounds: place, remove and punch.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> PUNCH_PISTON_PLACE = SOUND_EVENTS.register("punch_piston_place",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "punch_piston_place")));
    public static final DeferredHolder<SoundEvent, SoundEvent> PUNCH_PISTON_REMOVE = SOUND_EVENTS.register("punch_piston_remove",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "punch_piston_remove")));
    public static final DeferredHolder<SoundEvent, SoundEvent> PUNCH_PISTON_PUNCH = SOUND_EVENTS.register("punch_piston_punch",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "punch_piston_punch")));
    /** 飞刀切割音 */
    public static final DeferredHolder<SoundEvent, SoundEvent> KNIFE_SLICE = SOUND_EVENTS.register("knife_slice",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "knife_slice")));
    /** 寄生机器人的咔哒声 */
    public static final DeferredHolder<SoundEvent, SoundEvent> PARABOT_TICK = SOUND_EVENTS.register("parabot_tick",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "parabot_tick")));
    /** 弓箭射击音 */
    public static final DeferredHolder<SoundEvent, SoundEvent> BOW_SHOT = SOUND_EVENTS.register("bow_shot",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "bow_shot")));
    /** 枪击音 */
    public static final DeferredHolder<SoundEvent, SoundEvent> GUN_SHOT = SOUND_EVENTS.register("gun_shot",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "gun_shot")));

    /** 魔法光球生成音 */
    public static final DeferredHolder<SoundEvent, SoundEvent> MAGIC_ORB_SPAWN = SOUND_EVENTS.register("magic_orb_spawn",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "magic_orb_spawn")));

    /** 电击攻击音 */
    public static final DeferredHolder<SoundEvent, SoundEvent> TESLA_ATTACK = SOUND_EVENTS.register("tesla_attack",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "tesla_attack")));
    /** 干尸施放毒雾 */
    public static final DeferredHolder<SoundEvent, SoundEvent> MUMMY_FOG_CAST = SOUND_EVENTS.register("mummy_fog_cast",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "mummy_fog_cast")));
    /** 毒雾云环境音 */
    public static final DeferredHolder<SoundEvent, SoundEvent> MUMMY_FOG_AMBIENT = SOUND_EVENTS.register("mummy_fog_ambient",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "mummy_fog_ambient")));

    /**
     * The title uses the translation key itemGroup.machinery_legend. The icon is a supplier, so
     * the energy gear is only fetched when the tab draws it, after items are registered.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MACHINERY_TAB =
            CREATIVE_MODE_TABS.register("machinery_legend", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup." + MOD_ID))
                    .icon(() -> new ItemStack(ENERGY_GEAR.get()))
                    .displayItems((params, out) -> {
                        // displayItems runs whenever the tab contents are built, and the order of
                        // the accept calls is the order shown. Every item registered in this class
                        // is listed; the light blocks have no item form and so never appear.
                        out.accept(ENERGY_GEAR.get());
                        // Block items follow the energy gear, then the tools.
                        out.accept(MECHANICAL_ENERGY_CONVERTER_ITEM.get());
                        out.accept(MINE_FIELD_ITEM.get());
                        out.accept(MACHINERY_PICKAXE.get());
                        out.accept(MACHINERY_RAKE.get());
                        out.accept(MECHANICAL_ARM.get());
                        out.accept(THROWING_KNIFE.get());
                        // The star shard and its slot upgrade sit together before the potions.
                        out.accept(STAR_SHARD.get());
                        out.accept(SHARD_SLOT_UPGRADE.get());
                        // The three potion items are added as plain stacks, so each carries the
                        // default rebellion contents set in its properties.
                        out.accept(HYPNO_POTION.get());
                        out.accept(SPLASH_HYPNO_POTION.get());
                        out.accept(LINGERING_HYPNO_POTION.get());
                        // The bestiary comes before the blank blueprint and the fifteen filled
                        // blueprints.
                        out.accept(BESTIARY.get());
                        out.accept(BLANK_BLUEPRINT.get());
                        // The blueprints follow their registration order.
                        out.accept(EMITTER_BLUEPRINT.get());
                        out.accept(FURNACE_BLUEPRINT.get());
                        out.accept(OBSIDIAN_BLUEPRINT.get());
                        out.accept(MINE_TNT_BLUEPRINT.get());
                        out.accept(SMALL_EMITTER_BLUEPRINT.get());
                        out.accept(MOONLIGHT_SENSOR_BLUEPRINT.get());
                        out.accept(SNIPER_EMITTER_BLUEPRINT.get());
                        out.accept(KNIFE_EMITTER_BLUEPRINT.get());
                        out.accept(INFECTENSER_BLUEPRINT.get());
                        out.accept(GLOWSTONE_BLUEPRINT.get());
                        out.accept(PUNCH_PISTON_BLUEPRINT.get());
                        out.accept(SOULFORGE_BLUEPRINT.get());
                        out.accept(SOUL_FURNACE_BLUEPRINT.get());
                        out.accept(MAGIC_CHEST_BLUEPRINT.get());
                        out.accept(TNT_BLUEPRINT.get());
                        // The flag, cart and helmet come after the blueprints.
                        out.accept(INVASION_FLAG.get());
                        out.accept(POWERED_CART.get());
                        out.accept(GHOST_HELMET.get());
                        // The nine spawn eggs close the tab, with the ghost first and the textured
                        // eggs after the two-colour ones except the mini ghast egg.
                        out.accept(GHOST_SPAWN_EGG.get());
                        out.accept(INVASION_ZOMBIE_SPAWN_EGG.get());
                        out.accept(INVASION_HUSK_SPAWN_EGG.get());
                        out.accept(INVASION_DROWNED_SPAWN_EGG.get());
                        out.accept(CHEATING_VILLAGER_SPAWN_EGG.get());
                        out.accept(GARGOYLE_SPAWN_EGG.get());
                        out.accept(WEREWOLF_SPAWN_EGG.get());
                        out.accept(MINI_GHAST_SPAWN_EGG.get());
                        out.accept(MUMMY_SPAWN_EGG.get());
                    })
                    .build());

    /** 给机器实体统一注册同一套属性 */
    @SafeVarargs
    private static void putMachineryAttributes(EntityAttributeCreationEvent event,
                                               DeferredHolder<EntityType<?>, ? extends EntityType<? extends net.minecraft.world.entity.LivingEntity>>... types) {
        // Builds one AttributeSupplier and hands that same instance to every type passed, so all
        // machinery types get identical attribute values; with no types passed nothing is put.
        // @SafeVarargs silences the warning about a generic varargs array.
        var supplier = MachineryEntity.createAttributes().build();
        for (var type : types) {
            // The cast narrows the wildcard holder to the LivingEntity entity type that event.put
            // expects; the parameter's bound already requires each type to produce a LivingEntity.
            event.put((EntityType<? extends net.minecraft.world.entity.LivingEntity>) type.get(), supplier);
        }
    }

    /**
     * The work here only registers configs and listeners; the registries, payloads, attributes and
     * spawn rules are filled later, when the mod bus fires the matching events.
     */
    public GeneratedMod(IEventBus modEventBus, ModContainer modContainer) {
        // The common config is registered alongside the client-only one; both specs come from
        // MachineryConfig.
        modContainer.registerConfig(net.neoforged.fml.config.ModConfig.Type.COMMON, MachineryConfig.COMMON_SPEC);
        modContainer.registerConfig(net.neoforged.fml.config.ModConfig.Type.CLIENT, MachineryConfig.CLIENT_SPEC);
        // Each register must be attached to the mod bus, or its entries never enter the game
        // registry and their get() calls fail. The order of these calls does not set the order in
        // which registries are filled, since the game fires one registry event per registry in its
        // own order.
        ITEMS.register(modEventBus);
        BLOCKS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        MENUS.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
        SOUND_EVENTS.register(modEventBus);
        MOB_EFFECTS.register(modEventBus);
        PARTICLE_TYPES.register(modEventBus);
        // The creative tab register also needs attaching, or the tab never appears.
        CREATIVE_MODE_TABS.register(modEventBus);
        // Without this the five Boolean flags above never exist, and reading or syncing them would
        // fail.
        ATTACHMENT_TYPES.register(modEventBus);
        // 网络包：图鉴记录 + 放置耙子请求
        modEventBus.addListener(net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent.class, event -> {
            // The version string "1" must match between client and server for this mod's payloads.
            var registrar = event.registrar("1");
            // playToServer means the packet only flows from client to server, where its handler
            // runs; the stream codec encodes and decodes it on each side.
            registrar.playToServer(RecordBestiaryPayload.TYPE, RecordBestiaryPayload.STREAM_CODEC, RecordBestiaryPayload::handle);
            // The rake placement request follows the same client-to-server route.
            registrar.playToServer(PlaceRakePayload.TYPE, PlaceRakePayload.STREAM_CODEC, PlaceRakePayload::handle);
        });
        // 机械能量网络登记
        modEventBus.addListener(EnergyNetwork::register);
        // Every LivingEntity type needs an attribute set before one can exist in the world, so
        // this listener covers the machines and mobs that are given one here.
        modEventBus.addListener(EntityAttributeCreationEvent.class, event -> {
            // Fourteen machine types share the machinery attribute set; OBSIDIAN is the only
            // machine left out and gets its own below.
            putMachineryAttributes(event, EMITTER, FURNACE, MINE_TNT, SMALL_EMITTER, MOONLIGHT_SENSOR, SNIPER_EMITTER, KNIFE_EMITTER, INFECTENSER, PUNCH_PISTON, SOULFORGE, SOUL_FURNACE, MAGIC_CHEST, TNT_MACHINE, GLOWSTONE);
            // Obsidian supplies its own attribute builder instead of the shared machinery one.
            event.put(OBSIDIAN.get(), ObsidianEntity.createAttributes().build());
            // Each mob builds its own attribute set from its class's createAttributes.
            event.put(INVASION_ZOMBIE.get(), InvasionZombieEntity.createAttributes().build());
            event.put(INVASION_HUSK.get(), InvasionHuskEntity.createAttributes().build());
            event.put(INVASION_DROWNED.get(), InvasionDrownedEntity.createAttributes().build());
            event.put(CHEATING_VILLAGER.get(), CheatingVillagerEntity.createAttributes().build());
            event.put(GHOST.get(), GhostEntity.createAttributes().build());
            event.put(GARGOYLE.get(), GargoyleEntity.createAttributes().build());
            event.put(WEREWOLF.get(), WerewolfEntity.createAttributes().build());
            event.put(MINI_GHAST.get(), MiniGhastEntity.createAttributes().build());
            event.put(MUMMY.get(), MummyEntity.createAttributes().build());
        });
        // 为自然生成的生物登记地面出生位置与生成规则（替换已有登记）
        modEventBus.addListener(net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent.class, event -> {
            // Heights are read from the heightmap that ignores leaves, so spawn positions sit on
            // the ground below tree canopies rather than on top of them.
            var ground = net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
            // REPLACE overrides any placement already registered for the type instead of combining
            // its check with an existing one.
            var replace = net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent.Operation.REPLACE;
            // ON_GROUND needs a suitable block below, and the entity's own rule method gives the
            // final yes or no; only these five monsters get rules here, so the invasion mobs and
            // the cheating villager have none.
            event.register(GHOST.get(), net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND, ground, cn.ixvemex.generated.machinerylegend.entity.GhostEntity::checkGhostSpawnRules, replace);
            event.register(GARGOYLE.get(), net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND, ground, cn.ixvemex.generated.machinerylegend.entity.GargoyleEntity::checkGargoyleSpawnRules, replace);
            event.register(WEREWOLF.get(), net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND, ground, cn.ixvemex.generated.machinerylegend.entity.WerewolfEntity::checkWerewolfSpawnRules, replace);
            event.register(MINI_GHAST.get(), net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND, ground, cn.ixvemex.generated.machinerylegend.entity.MiniGhastEntity::checkMiniGhastSpawnRules, replace);
            event.register(MUMMY.get(), net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND, ground, cn.ixvemex.generated.machinerylegend.entity.MummyEntity::checkMummySpawnRules, replace);
        });
        // Passing the class registers its static event handlers on the game bus, not the mod bus.
        NeoForge.EVENT_BUS.register(GameEvents.class);
        // Brewing recipes are added when the game bus fires its brewing registration event, which
        // HypnoBrewingRecipe.register handles.
        NeoForge.EVENT_BUS.addListener(net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent.class,
                HypnoBrewingRecipe::register);
        // 清理残留的灵魂锻炉光源方块
        NeoForge.EVENT_BUS.register(cn.ixvemex.generated.machinerylegend.block.SoulforgeLightResidualSweep.class);
    }
}
