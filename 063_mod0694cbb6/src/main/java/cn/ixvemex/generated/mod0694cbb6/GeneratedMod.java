/*
 * Sets up the mod: it declares the effect ids and registers the soul items, summon items, entity
 * types and one creative tab through Forge deferred registers. The constructor attaches those
 * registers to the mod event bus and wires the config, attribute and game-event listeners. The
 * static fields only hold suppliers until the registry events run, so RegistryObject.get() is only
 * called later, inside the tab's display lambda and the helper methods. The helpers turn effect
 * ids into item stacks and back: slashArtStack tags a SlashBlade sphere, specialEffectStack
 * searches the registered items, and soulEffect maps a stack to its effect id.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.mojang.logging.LogUtils;

import mods.flammpfeil.slashblade.registry.SlashBladeItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * 模组入口
 * 注册：特效魂物品 / 绘光刀气 / 召唤物 / 实体 / 创造标签页 / 配置 / 事件
 */
@Mod("slashblade_brainhole_sa_se")
public final class GeneratedMod {

    public static final String MOD_ID = "slashblade_brainhole_sa_se";
    /**
     * Shared logger, fetched once when the class loads.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    // ---- 魂格 ----
    public static final ResourceLocation FORMLESS = id("formless");

    // ---- 十大套装特效 ----
    public static final ResourceLocation PHASE_SLIDE = id("phase_slide");
    /**
     * Effect ids are plain namespaced ResourceLocations. The soul items below carry them, and
     * soulEffect returns them, so callers compare effects with equals on these constants.
     */
    public static final ResourceLocation DISINTEGRATION = id("disintegration");
    public static final ResourceLocation CHAOS_RELEASE = id("chaos_release");
    public static final ResourceLocation EVOLUTION_ECHO = id("evolution_echo");
    public static final ResourceLocation UPRIGHT_SHADOW = id("upright_shadow");
    public static final ResourceLocation ABSOLUTE_DAMAGE = id("absolute_damage");
    public static final ResourceLocation ABSOLUTE_RETENTION = id("absolute_retention");
    public static final ResourceLocation BUFF_RECURSION = id("buff_recursion");
    public static final ResourceLocation FPS_POWER = id("fps_power");
    public static final ResourceLocation ALL_GROWTH = id("all_growth");

    // ---- 飞剑/技能特效 ----
    public static final ResourceLocation SWORD_SPIRIT = id("sword_spirit");
    public static final ResourceLocation SWORD_SPIRIT_SHURIKEN = id("sword_spirit_shuriken");
    public static final ResourceLocation SWORD_SPIRIT_SAW = id("sword_spirit_saw");
    public static final ResourceLocation SWORD_SPIRIT_TECHNIQUE = id("sword_spirit_technique");
    public static final ResourceLocation KUNPENG_WINGS = id("kunpeng_wings");
    public static final ResourceLocation ABSOLUTE_HIT = id("absolute_hit");
    public static final ResourceLocation CHAOS_STRIPPING = id("chaos_stripping");

    // ---- 地系特效 ----
    public static final ResourceLocation EARTHLY_FIRE = id("earthly_fire");
    public static final ResourceLocation EARTHLY_WATER = id("earthly_water");
    public static final ResourceLocation EARTHLY_ROOT = id("earthly_root");
    public static final ResourceLocation EARTHLY_FASTING = id("earthly_fasting");
    public static final ResourceLocation EARTHLY_FOG = id("earthly_fog");
    public static final ResourceLocation QI_BAN = id("qi_ban");
    public static final ResourceLocation EARTHLY_SEVERANCE = id("earthly_severance");
    public static final ResourceLocation DEATH_GAZE = id("death_gaze");
    public static final ResourceLocation THREE_FLOWERS = id("three_flowers");

    // ---- 仙侠绘剑特效 ----
    public static final ResourceLocation HONGMENG_PURPLE_QI = id("hongmeng_purple_qi");
    public static final ResourceLocation MYRIAD_THUNDER = id("myriad_thunder");
    public static final ResourceLocation HONGMENG_DAO = id("hongmeng_dao");
    public static final ResourceLocation BURNING_RED_LOTUS = id("burning_red_lotus");
    public static final ResourceLocation HUNYUAN_WUJI = id("hunyuan_wuji");
    public static final ResourceLocation BLOOD_SEA = id("blood_sea");
    public static final ResourceLocation ZHIMIAO_XUANWEI = id("zhimiao_xuanwei");
    public static final ResourceLocation HONGMENG_LIETIAN = id("hongmeng_lietian");
    public static final ResourceLocation SLASH_ONE = id("slash_one");
    public static final ResourceLocation DAO_LIGHT_ONE = id("dao_light_one");

    // ---- 绘光刀气 ----
    public static final ResourceLocation HATRED_MIRROR = id("hatred_mirror");
    /**
     * These slash-art ids never become items of their own. slashArtStack writes them as strings
     * into a SlashBlade sphere's NBT, and the creative tab lambda is their only use in this class.
     */
    public static final ResourceLocation CHAOS_BLADE_ART = id("chaos_blade_art");
    public static final ResourceLocation CHUNK_DECONSTRUCTION = id("chunk_deconstruction");
    public static final ResourceLocation CHUNK_ORE_STRUCTURE = id("chunk_ore_structure");
    public static final ResourceLocation HONGMENG_REFINING = id("hongmeng_refining");
    public static final ResourceLocation KUNPENG = id("kunpeng");
    public static final ResourceLocation RETURN_FIRE = id("return_fire");
    public static final ResourceLocation WORLD_CLEAVING = id("world_cleaving");
    public static final ResourceLocation SPIRIT_TRAVEL = id("spirit_travel");
    public static final ResourceLocation SEVEN_ARROWS = id("seven_arrows");
    public static final ResourceLocation CELESTIAL_AVATAR = id("celestial_avatar");

    /**
     * Nothing is created here. The register only collects suppliers until the constructor attaches
     * it to the mod bus, and each supplier runs during the item registry event.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);

    /**
     * Same deferred pattern for entity types. Each builder supplier runs only once the entity
     * registry event fires.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);

    /**
     * Creative tabs have no ForgeRegistries entry here, so this register is created from the
     * vanilla registry key instead.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, MOD_ID);

    // ---- 魂格道具 ----
    public static final RegistryObject<Item> FORMLESS_SOUL =
            ITEMS.register("formless_soul", FormlessSoulItem::new);

    // ---- 十大特效魂 ----
    public static final RegistryObject<Item> PHASE_SLIDE_SOUL =
            ITEMS.register("phase_slide_soul", () -> new SpecialEffectSoulItem(PHASE_SLIDE));
    /**
     * Each soul from here on hands its effect id to SpecialEffectSoulItem. soulEffect does the
     * reverse lookup by comparing item identity, not by reading that constructor argument back.
     */
    public static final RegistryObject<Item> DISINTEGRATION_SOUL =
            ITEMS.register("disintegration_soul", () -> new SpecialEffectSoulItem(DISINTEGRATION));
    public static final RegistryObject<Item> CHAOS_RELEASE_SOUL =
            ITEMS.register("chaos_release_soul", () -> new SpecialEffectSoulItem(CHAOS_RELEASE));
    public static final RegistryObject<Item> EVOLUTION_ECHO_SOUL =
            ITEMS.register("evolution_echo_soul", () -> new SpecialEffectSoulItem(EVOLUTION_ECHO));
    public static final RegistryObject<Item> UPRIGHT_SHADOW_SOUL =
            ITEMS.register("upright_shadow_soul", () -> new SpecialEffectSoulItem(UPRIGHT_SHADOW));
    public static final RegistryObject<Item> ABSOLUTE_DAMAGE_SOUL =
            ITEMS.register("absolute_damage_soul", () -> new SpecialEffectSoulItem(ABSOLUTE_DAMAGE));
    public static final RegistryObject<Item> ABSOLUTE_RETENTION_SOUL =
            ITEMS.register("absolute_retention_soul", () -> new SpecialEffectSoulItem(ABSOLUTE_RETENTION));
    public static final RegistryObject<Item> BUFF_RECURSION_SOUL =
            ITEMS.register("buff_recursion_soul", () -> new SpecialEffectSoulItem(BUFF_RECURSION));
    public static final RegistryObject<Item> FPS_POWER_SOUL =
            ITEMS.register("fps_power_soul", () -> new SpecialEffectSoulItem(FPS_POWER));
    public static final RegistryObject<Item> ALL_GROWTH_SOUL =
            ITEMS.register("all_growth_soul", () -> new SpecialEffectSoulItem(ALL_GROWTH));

    // ---- 飞剑/技能特效魂 ----
    public static final RegistryObject<Item> SWORD_SPIRIT_SOUL =
            ITEMS.register("sword_spirit_soul", () -> new SpecialEffectSoulItem(SWORD_SPIRIT));
    public static final RegistryObject<Item> SWORD_SPIRIT_SHURIKEN_SOUL =
            ITEMS.register("sword_spirit_shuriken_soul", () -> new SpecialEffectSoulItem(SWORD_SPIRIT_SHURIKEN));
    public static final RegistryObject<Item> SWORD_SPIRIT_SAW_SOUL =
            ITEMS.register("sword_spirit_saw_soul", () -> new SpecialEffectSoulItem(SWORD_SPIRIT_SAW));
    public static final RegistryObject<Item> SWORD_SPIRIT_TECHNIQUE_SOUL =
            ITEMS.register("sword_spirit_technique_soul", () -> new SpecialEffectSoulItem(SWORD_SPIRIT_TECHNIQUE));
    public static final RegistryObject<Item> KUNPENG_WINGS_SOUL =
            ITEMS.register("kunpeng_wings_soul", () -> new SpecialEffectSoulItem(KUNPENG_WINGS));
    public static final RegistryObject<Item> ABSOLUTE_HIT_SOUL =
            ITEMS.register("absolute_hit_soul", () -> new SpecialEffectSoulItem(ABSOLUTE_HIT));
    public static final RegistryObject<Item> CHAOS_STRIPPING_SOUL =
            ITEMS.register("chaos_stripping_soul", () -> new SpecialEffectSoulItem(CHAOS_STRIPPING));

    // ---- 地系特效魂 ----
    public static final RegistryObject<Item> EARTHLY_FIRE_SOUL =
            ITEMS.register("earthly_fire_soul", () -> new SpecialEffectSoulItem(EARTHLY_FIRE));
    public static final RegistryObject<Item> EARTHLY_WATER_SOUL =
            ITEMS.register("earthly_water_soul", () -> new SpecialEffectSoulItem(EARTHLY_WATER));
    public static final RegistryObject<Item> EARTHLY_ROOT_SOUL =
            ITEMS.register("earthly_root_soul", () -> new SpecialEffectSoulItem(EARTHLY_ROOT));
    public static final RegistryObject<Item> EARTHLY_FASTING_SOUL =
            ITEMS.register("earthly_fasting_soul", () -> new SpecialEffectSoulItem(EARTHLY_FASTING));
    public static final RegistryObject<Item> EARTHLY_FOG_SOUL =
            ITEMS.register("earthly_fog_soul", () -> new SpecialEffectSoulItem(EARTHLY_FOG));
    public static final RegistryObject<Item> QI_BAN_SOUL =
            ITEMS.register("qi_ban_soul", () -> new SpecialEffectSoulItem(QI_BAN));
    public static final RegistryObject<Item> EARTHLY_SEVERANCE_SOUL =
            ITEMS.register("earthly_severance_soul", () -> new SpecialEffectSoulItem(EARTHLY_SEVERANCE));
    public static final RegistryObject<Item> DEATH_GAZE_SOUL =
            ITEMS.register("death_gaze_soul", () -> new SpecialEffectSoulItem(DEATH_GAZE));
    public static final RegistryObject<Item> THREE_FLOWERS_SOUL =
            ITEMS.register("three_flowers_soul", () -> new SpecialEffectSoulItem(THREE_FLOWERS));

    // ---- 召唤物（三种）----
    public static final RegistryObject<Item> MYRIAD_SUMMON =
            ITEMS.register("myriad_incarnation_summon", MyriadSummonItem::new);
    /**
     * All three summon items are MyriadSummonItem and differ only in the constructor used: no
     * arguments above, a single true here, and (false, true) below.
     */
    public static final RegistryObject<Item> MYRIAD_DAO_SUMMON =
            ITEMS.register("myriad_dao_summon", () -> new MyriadSummonItem(true));
    public static final RegistryObject<Item> MYRIAD_OMEGA_SUMMON =
            ITEMS.register("myriad_omega_summon", () -> new MyriadSummonItem(false, true));

    // ---- 伤害检测道具 ----
    public static final RegistryObject<Item> MYRIAD_DAMAGE_INSPECTOR =
            ITEMS.register("myriad_damage_inspector", MyriadDamageInspectorItem::new);

    // ---- BOSS 实体 ----
    public static final RegistryObject<EntityType<MyriadSwordBoss>> MYRIAD_SWORD_BOSS =
            ENTITIES.register("myriad_sword_incarnation",
                    () -> EntityType.Builder.<MyriadSwordBoss>m_20704_(MyriadSwordBoss::new,
                                    MobCategory.MONSTER)
                            .m_20699_(0.6F, 1.8F)
                            .m_20702_(12)
                            .m_20717_(1)
                            .m_20712_(id("myriad_sword_incarnation").toString()));

    // ---- 鸿蒙气道具 ----
    public static final RegistryObject<Item> HONGMENG_QI =
            ITEMS.register("hongmeng_qi", HongmengQiItem::new);

    // ---- 仙侠绘剑特效魂 ----
    public static final RegistryObject<Item> HONGMENG_PURPLE_QI_SOUL =
            ITEMS.register("hongmeng_purple_qi_soul", () -> new SpecialEffectSoulItem(HONGMENG_PURPLE_QI));
    /**
     * Registration order here is the order that ITEMS.getEntries() returns. specialEffectStack
     * walks entries in that order and stops at the first match.
     */
    public static final RegistryObject<Item> MYRIAD_THUNDER_SOUL =
            ITEMS.register("myriad_thunder_soul", () -> new SpecialEffectSoulItem(MYRIAD_THUNDER));
    public static final RegistryObject<Item> HONGMENG_DAO_SOUL =
            ITEMS.register("hongmeng_dao_soul", () -> new SpecialEffectSoulItem(HONGMENG_DAO));
    public static final RegistryObject<Item> BURNING_RED_LOTUS_SOUL =
            ITEMS.register("burning_red_lotus_soul", () -> new SpecialEffectSoulItem(BURNING_RED_LOTUS));
    public static final RegistryObject<Item> HUNYUAN_WUJI_SOUL =
            ITEMS.register("hunyuan_wuji_soul", () -> new SpecialEffectSoulItem(HUNYUAN_WUJI));
    public static final RegistryObject<Item> BLOOD_SEA_SOUL =
            ITEMS.register("blood_sea_soul", () -> new SpecialEffectSoulItem(BLOOD_SEA));
    public static final RegistryObject<Item> ZHIMIAO_XUANWEI_SOUL =
            ITEMS.register("zhimiao_xuanwei_soul", () -> new SpecialEffectSoulItem(ZHIMIAO_XUANWEI));
    public static final RegistryObject<Item> HONGMENG_LIETIAN_SOUL =
            ITEMS.register("hongmeng_lietian_soul", () -> new SpecialEffectSoulItem(HONGMENG_LIETIAN));
    public static final RegistryObject<Item> SLASH_ONE_SOUL =
            ITEMS.register("slash_one_soul", () -> new SpecialEffectSoulItem(HONGMENG_LIETIAN));
    public static final RegistryObject<Item> DAO_LIGHT_ONE_SOUL =
            ITEMS.register("dao_light_one_soul", () -> new SpecialEffectSoulItem(DAO_LIGHT_ONE));

    // ---- 绘光召唤物 ----
    public static final RegistryObject<EntityType<HatredMirrorEntity>> HATRED_MIRROR_ENTITY =
            ENTITIES.register("hatred_mirror",
                    () -> EntityType.Builder.<HatredMirrorEntity>m_20704_(HatredMirrorEntity::new,
                                    MobCategory.MISC)
                            .m_20699_(0.6F, 1.8F)
                            .m_20702_(10)
                            .m_20717_(2)
                            .m_20712_(id("hatred_mirror").toString()));

    // ---- 绘光召唤物：鲲鹏 ----
    public static final RegistryObject<EntityType<KunpengEntity>> KUNPENG_ENTITY =
            ENTITIES.register("kunpeng",
                    () -> EntityType.Builder.<KunpengEntity>m_20704_(KunpengEntity::new,
                                    MobCategory.MISC)
                            .m_20699_(0.3F, 0.6F)
                            .m_20702_(16)
                            .m_20717_(1)
                            .m_20712_(id("kunpeng").toString()));

    // ---- 绘光召唤物：灵体 ----
    public static final RegistryObject<EntityType<SpiritBodyEntity>> SPIRIT_BODY_ENTITY =
            ENTITIES.register("spirit_body",
                    () -> EntityType.Builder.<SpiritBodyEntity>m_20704_(SpiritBodyEntity::new,
                                    MobCategory.MISC)
                            .m_20699_(0.6F, 1.8F)
                            .m_20702_(16)
                            .m_20717_(2)
                            .m_20712_(id("spirit_body").toString()));

    // ---- 绘光召唤物：七箭飞剑 ----
    public static final RegistryObject<EntityType<SevenArrowsSwordEntity>> SEVEN_ARROWS_SWORD_ENTITY =
            ENTITIES.register("seven_arrows_sword",
                    () -> EntityType.Builder.<SevenArrowsSwordEntity>m_20704_(SevenArrowsSwordEntity::new,
                                    MobCategory.MISC)
                            .m_20699_(0.5F, 0.5F)
                            .m_20702_(16)
                            .m_20717_(1)
                            .m_20712_(id("seven_arrows_sword").toString()));

    // ---- 创造标签页 ----
    public static final RegistryObject<CreativeModeTab> SA_SE_TAB =
            CREATIVE_TABS.register("sa_se", () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup." + MOD_ID + ".sa_se"))
                    .m_257737_(GeneratedMod::formlessSoulStack)
                    .m_257501_((parameters, output) -> {
                        // 绘光刀气：写入 SlashBlade 原版刀气道具（PROUDSOUL_SPHERE + SpecialAttackType）
                        output.m_246342_(slashArtStack(HATRED_MIRROR));
                        // Each slashArtStack call builds a new sphere stack with its own tag, so
                        // no two tab entries share NBT. The tab lists entries in the order of
                        // these accept calls.
                        output.m_246342_(slashArtStack(CHAOS_BLADE_ART));
                        output.m_246342_(slashArtStack(CHUNK_DECONSTRUCTION));
                        output.m_246342_(slashArtStack(CHUNK_ORE_STRUCTURE));
                        output.m_246342_(slashArtStack(HONGMENG_REFINING));
                        output.m_246342_(slashArtStack(KUNPENG));
                        output.m_246342_(slashArtStack(RETURN_FIRE));
                        output.m_246342_(slashArtStack(WORLD_CLEAVING));
                        output.m_246342_(slashArtStack(SPIRIT_TRAVEL));
                        output.m_246342_(slashArtStack(SEVEN_ARROWS));
                        output.m_246342_(slashArtStack(CELESTIAL_AVATAR));
                        // The formless soul is both the tab icon and an entry in the list, placed
                        // right after the eleven slash-art spheres.
                        output.m_246342_(formlessSoulStack());

                        // The get() calls are legal here because the display lambda runs when the
                        // tab contents are built, after item registration has finished. Calling
                        // get() in a static initializer instead would find the object not yet
                        // present.
                        output.m_246342_(PHASE_SLIDE_SOUL.get().m_7968_());
                        output.m_246342_(DISINTEGRATION_SOUL.get().m_7968_());
                        output.m_246342_(CHAOS_RELEASE_SOUL.get().m_7968_());
                        output.m_246342_(EVOLUTION_ECHO_SOUL.get().m_7968_());
                        output.m_246342_(UPRIGHT_SHADOW_SOUL.get().m_7968_());
                        output.m_246342_(ABSOLUTE_DAMAGE_SOUL.get().m_7968_());
                        output.m_246342_(BUFF_RECURSION_SOUL.get().m_7968_());
                        output.m_246342_(FPS_POWER_SOUL.get().m_7968_());
                        output.m_246342_(ALL_GROWTH_SOUL.get().m_7968_());
                        output.m_246342_(SWORD_SPIRIT_SOUL.get().m_7968_());
                        output.m_246342_(SWORD_SPIRIT_SHURIKEN_SOUL.get().m_7968_());
                        output.m_246342_(SWORD_SPIRIT_SAW_SOUL.get().m_7968_());
                        output.m_246342_(SWORD_SPIRIT_TECHNIQUE_SOUL.get().m_7968_());
                        output.m_246342_(KUNPENG_WINGS_SOUL.get().m_7968_());
                        output.m_246342_(ABSOLUTE_HIT_SOUL.get().m_7968_());
                        output.m_246342_(CHAOS_STRIPPING_SOUL.get().m_7968_());
                        output.m_246342_(EARTHLY_FIRE_SOUL.get().m_7968_());
                        output.m_246342_(EARTHLY_WATER_SOUL.get().m_7968_());
                        output.m_246342_(EARTHLY_ROOT_SOUL.get().m_7968_());
                        output.m_246342_(EARTHLY_FASTING_SOUL.get().m_7968_());
                        output.m_246342_(EARTHLY_FOG_SOUL.get().m_7968_());
                        output.m_246342_(QI_BAN_SOUL.get().m_7968_());
                        output.m_246342_(EARTHLY_SEVERANCE_SOUL.get().m_7968_());
                        output.m_246342_(DEATH_GAZE_SOUL.get().m_7968_());
                        output.m_246342_(THREE_FLOWERS_SOUL.get().m_7968_());
                        output.m_246342_(HONGMENG_PURPLE_QI_SOUL.get().m_7968_());
                        // The non-soul items (hongmeng qi, the three summons and the damage
                        // inspector) sit between the purple-qi soul and the rest of the xianxia
                        // souls. Reordering these lines reorders the tab.
                        output.m_246342_(HONGMENG_QI.get().m_7968_());
                        output.m_246342_(MYRIAD_SUMMON.get().m_7968_());
                        output.m_246342_(MYRIAD_DAO_SUMMON.get().m_7968_());
                        output.m_246342_(MYRIAD_OMEGA_SUMMON.get().m_7968_());
                        output.m_246342_(MYRIAD_DAMAGE_INSPECTOR.get().m_7968_());
                        output.m_246342_(MYRIAD_THUNDER_SOUL.get().m_7968_());
                        output.m_246342_(HONGMENG_DAO_SOUL.get().m_7968_());
                        output.m_246342_(BURNING_RED_LOTUS_SOUL.get().m_7968_());
                        output.m_246342_(HUNYUAN_WUJI_SOUL.get().m_7968_());
                        output.m_246342_(BLOOD_SEA_SOUL.get().m_7968_());
                        output.m_246342_(ZHIMIAO_XUANWEI_SOUL.get().m_7968_());
                        output.m_246342_(HONGMENG_LIETIAN_SOUL.get().m_7968_());
                        // The list ends here. Every entry is either a default instance of a
                        // registered item or a freshly tagged sphere.
                        output.m_246342_(DAO_LIGHT_ONE_SOUL.get().m_7968_());
                    })
                    .m_257652_());

    /**
     * Forge builds this instance once while loading the mod, and all wiring happens here. The
     * deferred registers must be attached to the bus before the registry events fire, or their
     * RegistryObjects would never be filled.
     */
    public GeneratedMod() {
        // This is the mod-specific bus that carries registry, attribute and config events.
        // Game-time events go to MinecraftForge.EVENT_BUS at the end of the constructor instead.
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        // Attaching the register lets it react to the matching registry event. Each of the three
        // registers has to be attached, or its entries are never created.
        ITEMS.register(bus);
        ENTITIES.register(bus);
        CREATIVE_TABS.register(bus);

        // 主配置加载
        bus.addListener(AddonConfig::onLoad);
        // 能力配置：加载与重载
        bus.addListener(AbilityConfig::onLoad);
        // The ability config subscribes to both the load and the reload events, so its values are
        // refreshed when the config file changes at runtime as well as at first load.
        bus.addListener(AbilityConfig::onReload);
        // 实体属性注册
        bus.addListener(HatredMirrorEntity::registerAttributes);
        // Attribute listeners are added for the hatred mirror, spirit body and boss types. Kunpeng
        // and seven-arrows entity types get no attribute listener in this constructor.
        bus.addListener(SpiritBodyEntity::registerAttributes);
        // BOSS：属性注册 + 独立配置文件
        bus.addListener(MyriadSwordBoss::registerAttributes);
        // The boss config has its own listener and its own COMMON file, separate from the main
        // addon config registered below.
        bus.addListener(MyriadBossConfig::onLoad);
        // The file name is given explicitly, so Forge uses this name instead of the default
        // derived from the mod id.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, MyriadBossConfig.SPEC,
                "slashblade-brainhole-myriad-boss.toml");
        // Passes the same mod bus on, so any further deferred registers or listeners created there
        // take part in the same registry events.
        AddonRegistries.register(bus);
        // 精炼网络通道
        RefiningNetwork.register();
        // 旧版配置迁移 + 配置注册
        AddonConfig.migrateLegacyConfig();
        // Runs after AddonConfig.migrateLegacyConfig(), so whatever that call does to files on
        // disk happens before this spec is registered and loaded.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, AddonConfig.SPEC,
                "slashblade-brainhole-sa-se-common.toml");
        // 游戏事件
        MinecraftForge.EVENT_BUS.register(GameEvents.class);
    }

    /** 创造栏展示用的魂格物品栈 */
    public static ItemStack formlessSoulStack() {
        // Returns a fresh default stack on every call, so callers may change it without affecting
        // other users. It is valid only after item registration, because get() is called each
        // time.
        return FORMLESS_SOUL.get().m_7968_();
    }

    /** 构造绘光刀气展示/获取用物品栈：SlashBlade 原版刀气魂（PROUDSOUL_SPHERE + SpecialAttackType） */
    public static ItemStack slashArtStack(ResourceLocation specialAttack) {
        // The base item is SlashBlade's proud-soul sphere. Only the string tag written below tells
        // one slash art apart from another.
        ItemStack stack = new ItemStack(SlashBladeItems.PROUDSOUL_SPHERE.get());
        // Gets the stack's root tag, creating it when absent, so the put below always has a tag to
        // write into.
        CompoundTag tag = stack.m_41784_();
        // Stores the full namespaced id as text. For example, slashArtStack(KUNPENG) writes
        // SpecialAttackType = "slashblade_brainhole_sa_se:kunpeng" onto the sphere.
        tag.m_128359_("SpecialAttackType", specialAttack.toString());
        return stack;
    }

    /** 按 effectId 匹配注册好的特效魂物品 */
    public static ItemStack specialEffectStack(ResourceLocation effectId) {
        // Linear search over every item this mod registered, in registration order. effectId must
        // be non-null, because equals is called on it. For DISINTEGRATION, the loop passes
        // formless and phase slide, and soulEffect of the disintegration soul's default stack
        // equals DISINTEGRATION, so that stack is returned.
        for (RegistryObject<Item> entry : ITEMS.getEntries()) {
            // 这两种魂不参与按特效匹配
            if (entry == SLASH_ONE_SOUL || entry == ABSOLUTE_RETENTION_SOUL) continue;
            // Builds a default instance for each entry it checks. Summons, the inspector and
            // hongmeng qi also pass through, but soulEffect gives null for them, and equals(null)
            // is false.
            ItemStack stack = entry.get().m_7968_();
            // FORMLESS also matches here, because the formless soul is in ITEMS and soulEffect
            // maps it to FORMLESS.
            if (effectId.equals(soulEffect(stack))) return stack;
        }
        // Returns the shared empty stack instead of null, so callers should test isEmpty() rather
        // than compare with null.
        return ItemStack.f_41583_;
    }

    /** 特效魂物品栈 → 其特效 ID，无匹配时返回 null */
    public static ResourceLocation soulEffect(ItemStack stack) {
        // Each check compares only the stack's item, ignoring count and NBT, and the first true
        // check wins. An empty stack matches none of them and falls through to null.
        if (stack.m_150930_(FORMLESS_SOUL.get())) return FORMLESS;
        if (stack.m_150930_(PHASE_SLIDE_SOUL.get())) return PHASE_SLIDE;
        if (stack.m_150930_(DISINTEGRATION_SOUL.get())) return DISINTEGRATION;
        if (stack.m_150930_(CHAOS_RELEASE_SOUL.get())) return CHAOS_RELEASE;
        if (stack.m_150930_(EVOLUTION_ECHO_SOUL.get())) return EVOLUTION_ECHO;
        if (stack.m_150930_(UPRIGHT_SHADOW_SOUL.get())) return UPRIGHT_SHADOW;
        if (stack.m_150930_(ABSOLUTE_DAMAGE_SOUL.get())) return ABSOLUTE_DAMAGE;
        if (stack.m_150930_(BUFF_RECURSION_SOUL.get())) return BUFF_RECURSION;
        if (stack.m_150930_(FPS_POWER_SOUL.get())) return FPS_POWER;
        if (stack.m_150930_(ALL_GROWTH_SOUL.get())) return ALL_GROWTH;
        if (stack.m_150930_(SWORD_SPIRIT_SOUL.get())) return SWORD_SPIRIT;
        if (stack.m_150930_(SWORD_SPIRIT_SHURIKEN_SOUL.get())) return SWORD_SPIRIT_SHURIKEN;
        if (stack.m_150930_(SWORD_SPIRIT_SAW_SOUL.get())) return SWORD_SPIRIT_SAW;
        if (stack.m_150930_(SWORD_SPIRIT_TECHNIQUE_SOUL.get())) return SWORD_SPIRIT_TECHNIQUE;
        if (stack.m_150930_(KUNPENG_WINGS_SOUL.get())) return KUNPENG_WINGS;
        if (stack.m_150930_(ABSOLUTE_HIT_SOUL.get())) return ABSOLUTE_HIT;
        if (stack.m_150930_(CHAOS_STRIPPING_SOUL.get())) return CHAOS_STRIPPING;
        if (stack.m_150930_(EARTHLY_FIRE_SOUL.get())) return EARTHLY_FIRE;
        if (stack.m_150930_(EARTHLY_WATER_SOUL.get())) return EARTHLY_WATER;
        if (stack.m_150930_(EARTHLY_ROOT_SOUL.get())) return EARTHLY_ROOT;
        if (stack.m_150930_(EARTHLY_FASTING_SOUL.get())) return EARTHLY_FASTING;
        if (stack.m_150930_(EARTHLY_FOG_SOUL.get())) return EARTHLY_FOG;
        if (stack.m_150930_(QI_BAN_SOUL.get())) return QI_BAN;
        if (stack.m_150930_(EARTHLY_SEVERANCE_SOUL.get())) return EARTHLY_SEVERANCE;
        if (stack.m_150930_(DEATH_GAZE_SOUL.get())) return DEATH_GAZE;
        if (stack.m_150930_(THREE_FLOWERS_SOUL.get())) return THREE_FLOWERS;
        if (stack.m_150930_(HONGMENG_PURPLE_QI_SOUL.get())) return HONGMENG_PURPLE_QI;
        if (stack.m_150930_(MYRIAD_THUNDER_SOUL.get())) return MYRIAD_THUNDER;
        if (stack.m_150930_(HONGMENG_DAO_SOUL.get())) return HONGMENG_DAO;
        if (stack.m_150930_(BURNING_RED_LOTUS_SOUL.get())) return BURNING_RED_LOTUS;
        if (stack.m_150930_(HUNYUAN_WUJI_SOUL.get())) return HUNYUAN_WUJI;
        if (stack.m_150930_(BLOOD_SEA_SOUL.get())) return BLOOD_SEA;
        if (stack.m_150930_(ZHIMIAO_XUANWEI_SOUL.get())) return ZHIMIAO_XUANWEI;
        if (stack.m_150930_(HONGMENG_LIETIAN_SOUL.get())) return HONGMENG_LIETIAN;
        if (stack.m_150930_(SLASH_ONE_SOUL.get())) return HONGMENG_LIETIAN;
        if (stack.m_150930_(DAO_LIGHT_ONE_SOUL.get())) return DAO_LIGHT_ONE;
        // Reached for any item not listed above, including the summons, the inspector, hongmeng
        // qi, SlashBlade spheres and empty stacks. Callers must handle null.
        return null;
    }

    /**
     * The static fields call this during class initialisation. MOD_ID is a compile-time constant,
     * so it is already set even though these fields are declared before it is read. For example,
     * id("kunpeng") gives slashblade_brainhole_sa_se:kunpeng.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
