/*
 * Bootstraps the mod by declaring deferred registers for entity types, blocks, items, sound events
 * and a creative tab, and filling them through static RegistryObject fields. The constructor
 * attaches those registers, plus the ones owned by VampireInit and CopyMarkPotions, to the mod
 * event bus so Forge creates the objects during its registry phase. It also subscribes listeners
 * that supply entity attributes, a model layer, entity renderers and creative tab contents, and
 * that start two network sync channels after common setup. Static fields initialise top to bottom
 * before the constructor runs, so each register must be declared above the first RegistryObject
 * that uses it.
 */
package cn.ixvemex.generated.blinkberserker;

import cn.ixvemex.generated.blinkberserker.block.CoffinAltarBlock;
import cn.ixvemex.generated.blinkberserker.client.BlinkBerserkerRenderer;
import cn.ixvemex.generated.blinkberserker.client.GazeLaserRenderer;
import cn.ixvemex.generated.blinkberserker.client.GazePhantomRenderer;
import cn.ixvemex.generated.blinkberserker.client.PlayerCopyShadowRenderer;
import cn.ixvemex.generated.blinkberserker.client.RendererFailsafe;
import cn.ixvemex.generated.blinkberserker.entity.BlinkBerserker;
import cn.ixvemex.generated.blinkberserker.entity.GazeLaser;
import cn.ixvemex.generated.blinkberserker.entity.GazePhantom;
import cn.ixvemex.generated.blinkberserker.entity.PhantomShell;
import cn.ixvemex.generated.blinkberserker.entity.PlayerCopyShadow;
import cn.ixvemex.generated.blinkberserker.item.CopyMarkPotions;
import cn.ixvemex.generated.blinkberserker.item.DiamondFormSpawnEggItem;
import cn.ixvemex.generated.blinkberserker.item.EnergyWardItem;
import cn.ixvemex.generated.blinkberserker.item.GazeKatanaItem;
import cn.ixvemex.generated.blinkberserker.item.NetheriteFormSpawnEggItem;
import cn.ixvemex.generated.blinkberserker.item.OverchargeCoreItem;
import cn.ixvemex.generated.blinkberserker.item.ZechengWingsItem;
import cn.ixvemex.generated.blinkberserker.network.CopyMarkSync;
import cn.ixvemex.generated.blinkberserker.network.GazeSync;
import cn.ixvemex.generated.blinkberserker.vampire.entity.VampireBatEntity;
import cn.ixvemex.generated.blinkberserker.vampire.entity.girls.VampireChickenGirl;
import cn.ixvemex.generated.blinkberserker.vampire.entity.girls.VampireCowGirl;
import cn.ixvemex.generated.blinkberserker.vampire.entity.girls.VampireCreeperGirl;
import cn.ixvemex.generated.blinkberserker.vampire.entity.girls.VampireEndermanGirl;
import cn.ixvemex.generated.blinkberserker.vampire.entity.girls.VampirePigGirl;
import cn.ixvemex.generated.blinkberserker.vampire.entity.girls.VampireSheepGirl;
import cn.ixvemex.generated.blinkberserker.vampire.entity.girls.VampireSkeletonGirl;
import cn.ixvemex.generated.blinkberserker.vampire.entity.girls.VampireZombieGirl;
import cn.ixvemex.generated.blinkberserker.vampire.init.VampireInit;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The annotation value must match the mod id the loader expects for this class to be picked up as
 * the mod entry point.
 */
@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {

    /**
     * Serves as the namespace for every register and every sound resource location, so changing it
     * renames all registered ids and the asset paths they resolve to.
     */
    public static final String MOD_ID = "blink_berserker";

    /**
     * 构造函数里只挂总线 + 建 Registry + 注册监听。
     */
    public GeneratedMod() {
        // The mod bus carries the registry and lifecycle events; nothing in this class subscribes
        // to the game bus.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Attaching a register lets Forge fill it during the matching registry event; a register
        // that is never attached leaves its RegistryObjects empty, and calling get() on them
        // fails.
        ENTITY_TYPES.register(modEventBus);
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        SOUND_EVENTS.register(modEventBus);
        // CREATIVE_TABS is declared near the end of the class, but all static fields are set
        // before any constructor runs, so the field is not null here.
        CREATIVE_TABS.register(modEventBus);

        // 吸血鬼附属与复制标记药水各自建 DeferredRegister，必须手动挂到 bus
        VampireInit.EFFECTS.register(modEventBus);
        CopyMarkPotions.ITEMS.register(modEventBus);
        // Attach order does not decide creation order, since Forge fires one registry event per
        // registry type in its own fixed sequence.
        VampireInit.ENTITIES.register(modEventBus);
        VampireInit.ITEMS.register(modEventBus);
        VampireInit.TABS.register(modEventBus);

        // The layer and renderer events are client-only, so on a dedicated server those two
        // listeners are never called.
        modEventBus.addListener(this::registerAttributes);
        modEventBus.addListener(this::registerLayerDefinitions);
        modEventBus.addListener(this::registerRenderers);
        modEventBus.addListener(this::addCreative);

        // Common setup fires after the registry events, so the channel inits run with all objects
        // above already created.
        modEventBus.addListener(this::onCommonSetup);
    }

    // ── 联机同步通道注册 ──
    private void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the lambda to the main thread after the parallel setup phase, so the
        // two channel inits run one after the other and not alongside other mods' setup work.
        event.enqueueWork(() -> {
            CopyMarkSync.init();
            GazeSync.init();
        });
    }

    // ── 属性 ──
    private void registerAttributes(EntityAttributeCreationEvent event) {
        // Every living entity type needs an attribute supplier registered here before it can
        // spawn, and each createAttributes builder is finished into that supplier. A living type
        // left out of this list would have no attributes when spawned.
        event.put(BLINK_BERSERKER.get(), BlinkBerserker.createAttributes().m_22265_());
        event.put(PHANTOM_SHELL.get(), PhantomShell.createAttributes().m_22265_());
        event.put(VampireInit.VAMPIRE_BAT.get(), VampireBatEntity.createAttributes().m_22265_());
        event.put(VampireInit.VAMPIRE_PIG_GIRL.get(), VampirePigGirl.createAttributes().m_22265_());
        event.put(VampireInit.VAMPIRE_SHEEP_GIRL.get(), VampireSheepGirl.createAttributes().m_22265_());
        event.put(VampireInit.VAMPIRE_COW_GIRL.get(), VampireCowGirl.createAttributes().m_22265_());
        event.put(VampireInit.VAMPIRE_CHICKEN_GIRL.get(), VampireChickenGirl.createAttributes().m_22265_());
        event.put(VampireInit.VAMPIRE_ZOMBIE_GIRL.get(), VampireZombieGirl.createAttributes().m_22265_());
        event.put(VampireInit.VAMPIRE_SKELETON_GIRL.get(), VampireSkeletonGirl.createAttributes().m_22265_());
        event.put(VampireInit.VAMPIRE_CREEPER_GIRL.get(), VampireCreeperGirl.createAttributes().m_22265_());
        event.put(VampireInit.VAMPIRE_ENDERMAN_GIRL.get(), VampireEndermanGirl.createAttributes().m_22265_());
        event.put(PLAYER_COPY_SHADOW.get(), PlayerCopyShadow.createAttributes().m_22265_());
        event.put(GAZE_PHANTOM.get(), GazePhantom.createAttributes().m_22265_());
    }

    // ── 模型层定义 ──
    private void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Binds the layer location to its mesh factory so the client can bake
        // BlinkBerserkerRenderer.LAYER; it is the only layer definition this class registers.
        event.registerLayerDefinition(BlinkBerserkerRenderer.LAYER, BlinkBerserkerRenderer::createBodyLayer);
    }

    // ── 所有实体渲染器统一包 RendererFailsafe.guard ──
    private void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each renderer constructor is handed to RendererFailsafe.guard together with a display
        // label, and the provider that guard returns is what Forge calls when it builds the
        // renderers.
        event.registerEntityRenderer(BLINK_BERSERKER.get(), RendererFailsafe.guard(BlinkBerserkerRenderer::new, "周远航"));
        event.registerEntityRenderer(PHANTOM_SHELL.get(), RendererFailsafe.guard(BlinkBerserkerRenderer.PhantomShellRenderer::new, "幻影受击壳"));
        event.registerEntityRenderer(PLAYER_COPY_SHADOW.get(), RendererFailsafe.guard(PlayerCopyShadowRenderer::new, "人形影子"));
        event.registerEntityRenderer(GAZE_PHANTOM.get(), RendererFailsafe.guard(GazePhantomRenderer::new, "远航幻影"));
        event.registerEntityRenderer(GAZE_LASER.get(), RendererFailsafe.guard(GazeLaserRenderer::new, "幻影激光"));
    }

    // ── 创造物品栏 ──
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        // The event fires once for each tab. Comparing keys with == works because resource keys
        // are interned, so the same tab key is always the same instance.
        if (event.getTabKey() == CreativeModeTabs.f_256731_) {
            event.m_246326_(BLINK_BERSERKER_SPAWN_EGG.get());
            event.m_246326_(BLINK_BERSERKER_DIAMOND_SPAWN_EGG.get());
        }
    }

    // ══════════════════════════════════════
    //  注册表
    // ══════════════════════════════════════
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.Keys.ENTITY_TYPES, MOD_ID);
    /**
     * These registers sit above every RegistryObject that calls register on them. Moving a
     * RegistryObject above its register would dereference a null field during class
     * initialisation.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.Keys.BLOCKS, MOD_ID);
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.Keys.ITEMS, MOD_ID);
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.Keys.SOUND_EVENTS, MOD_ID);

    // ── 音效 ──
    public static final RegistryObject<SoundEvent> BOSS_THEME_STAGE1 =
            SOUND_EVENTS.register("boss_theme_stage1",
                    () -> SoundEvent.m_262824_(
                            ResourceLocation.fromNamespaceAndPath(MOD_ID, "boss_theme_stage1")));
    /**
     * Each sound's registry name equals the path of its resource location, and that is the id the
     * client resolves against the mod's sound definitions.
     */
    public static final RegistryObject<SoundEvent> BOSS_THEME_STAGE2 =
            SOUND_EVENTS.register("boss_theme_stage2",
                    () -> SoundEvent.m_262824_(
                            ResourceLocation.fromNamespaceAndPath(MOD_ID, "boss_theme_stage2")));
    public static final RegistryObject<SoundEvent> BOSS_THEME_STAGE3 =
            SOUND_EVENTS.register("boss_theme_stage3",
                    () -> SoundEvent.m_262824_(
                            ResourceLocation.fromNamespaceAndPath(MOD_ID, "boss_theme_stage3")));
    /**
     * The field name drops the stage suffix, but the registered id and resource path are
     * berserker_laugh_stage4, so any lookup by id must use the suffixed name.
     */
    public static final RegistryObject<SoundEvent> BERSERKER_LAUGH =
            SOUND_EVENTS.register("berserker_laugh_stage4",
                    () -> SoundEvent.m_262824_(
                            ResourceLocation.fromNamespaceAndPath(MOD_ID, "berserker_laugh_stage4")));

    // ── 实体 ──
    public static final RegistryObject<EntityType<BlinkBerserker>> BLINK_BERSERKER =
            ENTITY_TYPES.register("blink_berserker", () -> EntityType.Builder.m_20704_(
                    BlinkBerserker::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.8f).m_20702_(12).m_20717_(1)
                    .m_20712_("blink_berserker"));

    /**
     * The MISC category keeps the shell out of monster spawn caps. Compared with the boss it is
     * wider at 0.9, tracked over a shorter range of 8 instead of 12, and sends position updates
     * every 10 ticks instead of every tick.
     */
    public static final RegistryObject<EntityType<PhantomShell>> PHANTOM_SHELL =
            ENTITY_TYPES.register("phantom_shell", () -> EntityType.Builder.m_20704_(
                    PhantomShell::new, MobCategory.MISC)
                    .m_20699_(0.9f, 1.8f).m_20702_(8).m_20717_(10)
                    .m_20712_("phantom_shell"));

    /**
     * 玩家影拷贝：敌对人形个体。
     */
    public static final RegistryObject<EntityType<PlayerCopyShadow>> PLAYER_COPY_SHADOW =
            ENTITY_TYPES.register("player_copy_shadow", () -> EntityType.Builder.m_20704_(
                    PlayerCopyShadow::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.95f).m_20702_(10).m_20717_(2)
                    .m_20712_("player_copy_shadow"));

    // ── 生成蛋 ──
    public static final RegistryObject<Item> BLINK_BERSERKER_SPAWN_EGG =
            ITEMS.register("blink_berserker_spawn_egg",
                    () -> new ForgeSpawnEggItem(BLINK_BERSERKER::get, 0x141414, 0x4D72A0,
                            new Item.Properties()));

    /** 钻石形态生成蛋 */
    public static final RegistryObject<Item> BLINK_BERSERKER_DIAMOND_SPAWN_EGG =
            ITEMS.register("blink_berserker_diamond_spawn_egg",
                    () -> new DiamondFormSpawnEggItem(BLINK_BERSERKER::get, 0x1F7F8C, 0xC21824,
                            new Item.Properties()));

    /** 下界合金形态生成蛋 */
    public static final RegistryObject<Item> BLINK_BERSERKER_NETHERITE_SPAWN_EGG =
            ITEMS.register("blink_berserker_netherite_spawn_egg",
                    () -> new NetheriteFormSpawnEggItem(BLINK_BERSERKER::get, 0x1B1B1F, 0xE8E8EC,
                            new Item.Properties()));

    // ── 基础武士刀（普通物品，无额外属性） ──
    public static final RegistryObject<Item> KATANA_WOOD =
            ITEMS.register("katana_wood", () -> new Item(new Item.Properties()));
    /**
     * Being plain Item instances with default properties, the katanas carry no attack attributes
     * of their own; KATANA_DIAMOND also serves as BLINK_TAB's icon.
     */
    public static final RegistryObject<Item> KATANA_STONE =
            ITEMS.register("katana_stone", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> KATANA_IRON =
            ITEMS.register("katana_iron", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> KATANA_DIAMOND =
            ITEMS.register("katana_diamond", () -> new Item(new Item.Properties()));

    // ── 能量护盾：不可堆叠，耐久 100 ──
    public static final RegistryObject<Item> ENERGY_WARD =
            ITEMS.register("energy_ward",
                    () -> new EnergyWardItem(new Item.Properties().m_41487_(1).m_41503_(100)));

    // ── 过充核心：最多堆叠 16 ──
    public static final RegistryObject<Item> OVERCHARGE_CORE =
            ITEMS.register("overcharge_core",
                    () -> new OverchargeCoreItem(new Item.Properties().m_41487_(16)));

    // ── 凝视武士刀：史诗稀有度，防火 ──
    public static final RegistryObject<Item> GAZE_KATANA =
            ITEMS.register("gaze_katana",
                    () -> new GazeKatanaItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    // ── 翅膀：不可堆叠，史诗稀有度，防火 ──
    public static final RegistryObject<Item> ZECHENG_WINGS =
            ITEMS.register("zecheng_wings",
                    () -> new ZechengWingsItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    // ── 凝视幻影与激光 ──
    public static final RegistryObject<EntityType<GazePhantom>> GAZE_PHANTOM =
            ENTITY_TYPES.register("gaze_phantom", () -> EntityType.Builder.m_20704_(
                    GazePhantom::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f).m_20702_(10).m_20717_(2)
                    .m_20712_("gaze_phantom"));

    /**
     * The laser has the smallest hitbox, 0.4 by 0.4, is flagged immune to fire, and like the
     * phantom is tracked at range 10. It sends position updates every tick.
     */
    public static final RegistryObject<EntityType<GazeLaser>> GAZE_LASER =
            ENTITY_TYPES.register("gaze_laser", () -> EntityType.Builder.m_20704_(
                    GazeLaser::new, MobCategory.MISC)
                    .m_20699_(0.4f, 0.4f).m_20702_(10).m_20717_(1).m_20719_()
                    .m_20712_("gaze_laser"));

    // ── 方块 ──
    public static final RegistryObject<Block> COFFIN_ALTAR =
            BLOCKS.register("coffin_altar", CoffinAltarBlock::new);

    /**
     * 标记石系列方块共用的方块属性。
     */
    private static BlockBehaviour.Properties markProps() {
        // A fresh Properties object is built on each call, so the noOcclusion added for stairs,
        // slab, fence and wall never leaks into the full MARK_STONE block. Strength sets destroy
        // time 6 and explosion resistance 12, drops require the correct tool, and every state
        // emits light level 4.
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283927_)
                .m_60913_(6.0f, 12.0f).m_60999_().m_60953_(state -> 4)
                .m_60918_(SoundType.f_56717_);
    }

    public static final RegistryObject<Block> MARK_STONE =
            BLOCKS.register("mark_stone", () -> new Block(markProps()));
    /**
     * The stair receives its base state through a supplier, so MARK_STONE is only resolved later,
     * once both blocks exist. noOcclusion keeps the partial shape from culling the faces of
     * neighbouring blocks.
     */
    public static final RegistryObject<Block> MARK_STONE_STAIRS =
            BLOCKS.register("mark_stone_stairs", () -> new StairBlock(
                    () -> MARK_STONE.get().m_49966_(), markProps().m_60955_()));
    public static final RegistryObject<Block> MARK_STONE_SLAB =
            BLOCKS.register("mark_stone_slab", () -> new SlabBlock(markProps().m_60955_()));
    public static final RegistryObject<Block> MARK_STONE_FENCE =
            BLOCKS.register("mark_stone_fence", () -> new FenceBlock(markProps().m_60955_()));
    public static final RegistryObject<Block> MARK_STONE_WALL =
            BLOCKS.register("mark_stone_wall", () -> new WallBlock(markProps().m_60955_()));

    /**
     * Block items call get() on their block inside the supplier. This works because Forge
     * registers blocks before items; calling get() at class load, outside the supplier, would fail
     * because the block does not exist yet.
     */
    public static final RegistryObject<Item> COFFIN_ALTAR_ITEM =
            ITEMS.register("coffin_altar", () -> new BlockItem(COFFIN_ALTAR.get(), new Item.Properties()));

    /**
     * Each block item is registered under the same id as its block.
     */
    public static final RegistryObject<Item> MARK_STONE_ITEM =
            ITEMS.register("mark_stone", () -> new BlockItem(MARK_STONE.get(), new Item.Properties()));
    public static final RegistryObject<Item> MARK_STONE_STAIRS_ITEM =
            ITEMS.register("mark_stone_stairs", () -> new BlockItem(MARK_STONE_STAIRS.get(), new Item.Properties()));
    public static final RegistryObject<Item> MARK_STONE_SLAB_ITEM =
            ITEMS.register("mark_stone_slab", () -> new BlockItem(MARK_STONE_SLAB.get(), new Item.Properties()));
    public static final RegistryObject<Item> MARK_STONE_FENCE_ITEM =
            ITEMS.register("mark_stone_fence", () -> new BlockItem(MARK_STONE_FENCE.get(), new Item.Properties()));
    public static final RegistryObject<Item> MARK_STONE_WALL_ITEM =
            ITEMS.register("mark_stone_wall", () -> new BlockItem(MARK_STONE_WALL.get(), new Item.Properties()));

    // ══ 创造模式物品栏标签页 ══
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, MOD_ID);

    /**
     * The title is a translation key resolved by the client's language files, and the icon stack
     * is built lazily from KATANA_DIAMOND. withTabsBefore places this tab after the same vanilla
     * tab that addCreative checks for.
     */
    public static final RegistryObject<CreativeModeTab> BLINK_TAB = CREATIVE_TABS.register(
            "blink_berserker",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.blink_berserker"))
                    .m_257737_(() -> new ItemStack(KATANA_DIAMOND.get()))
                    .withTabsBefore(CreativeModeTabs.f_256731_)
                    .m_257501_((params, output) -> {
                        // The lambda runs each time the tab contents are built, and entries appear
                        // in this order. Adding an item that is already listed would throw,
                        // because the output rejects duplicate stacks.
                        output.m_246326_(COFFIN_ALTAR.get());
                        output.m_246326_(MARK_STONE.get());
                        output.m_246326_(MARK_STONE_STAIRS.get());
                        output.m_246326_(MARK_STONE_SLAB.get());
                        output.m_246326_(MARK_STONE_FENCE.get());
                        output.m_246326_(MARK_STONE_WALL.get());
                        // These two eggs are also added to the vanilla tab in addCreative, so they
                        // show up in both tabs.
                        output.m_246326_(BLINK_BERSERKER_SPAWN_EGG.get());
                        output.m_246326_(BLINK_BERSERKER_DIAMOND_SPAWN_EGG.get());
                        output.m_246326_(KATANA_WOOD.get());
                        output.m_246326_(KATANA_STONE.get());
                        output.m_246326_(KATANA_IRON.get());
                        output.m_246326_(KATANA_DIAMOND.get());
                        output.m_246326_(ENERGY_WARD.get());
                        output.m_246326_(OVERCHARGE_CORE.get());
                        output.m_246326_(GAZE_KATANA.get());
                        // The entries list ends with the wings; any new item meant for this tab
                        // has to be added to this lambda.
                        output.m_246326_(ZECHENG_WINGS.get());
                    })
                    .m_257652_());
}
