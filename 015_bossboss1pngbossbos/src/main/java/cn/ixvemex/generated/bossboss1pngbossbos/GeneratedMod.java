/*
 * Declares this mod's content to Forge and wires it into loading. Each kind of content (blocks,
 * items, entity types, creative tabs, mob effects, particle types, sound events) gets a
 * DeferredRegister under MOD_ID, and each entry is a RegistryObject whose supplier runs only when
 * that register's event fires. The constructor attaches every register to the mod event bus. It
 * also adds two listeners, one giving the two boss entity types their attributes and one for spawn
 * placements. Fields are initialised top to bottom, so each register must be declared above the
 * first entry that uses it.
 */
package cn.ixvemex.generated.bossboss1pngbossbos;

import cn.ixvemex.generated.bossboss1pngbossbos.block.BloodFireBlock;
import cn.ixvemex.generated.bossboss1pngbossbos.effect.SevereWoundEffect;
import cn.ixvemex.generated.bossboss1pngbossbos.effect.StarlightGlareEffect;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.BossSpawning;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.ChiyouDimensionSlashEntity;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.ChiyouExterminationEntity;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.ChiyouWaveEntity;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.LegendaryWither;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.MoonRainbowWarden;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongContent;
import cn.ixvemex.generated.bossboss1pngbossbos.item.BloodArmorItems;
import cn.ixvemex.generated.bossboss1pngbossbos.item.ChiyouSwordItem;
import cn.ixvemex.generated.bossboss1pngbossbos.item.DemonWingsItem;
import cn.ixvemex.generated.bossboss1pngbossbos.item.FreedomWatchItem;
import cn.ixvemex.generated.bossboss1pngbossbos.item.LegendaryWitherSpawnEggItem;
import cn.ixvemex.generated.bossboss1pngbossbos.item.MagicSwordCoreItem;
import cn.ixvemex.generated.bossboss1pngbossbos.item.MoonRainbowHeadItem;
import cn.ixvemex.generated.bossboss1pngbossbos.item.MoonRainbowWardenSpawnEggItem;
import cn.ixvemex.generated.bossboss1pngbossbos.item.PurpleSwordItem;
import cn.ixvemex.generated.bossboss1pngbossbos.item.TathagataPalmManualItem;
import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    /**
     * Namespace for every register below, every sound's ResourceLocation and the tab's translation
     * key "itemGroup." + MOD_ID. Changing it changes every registry ID this mod owns.
     */
    public static final String MOD_ID = "boss_boss_1_png_boss_bos";

    /**
     * Entries queued here become real only after ENTITY_TYPES.register(bus) runs in the
     * constructor. Calling get() on any RegistryObject before its registry event has fired gets no
     * value.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MOD_ID);
    /**
     * This entry sits directly under BLOCKS on purpose. Static initialisers run in textual order,
     * so moving the BLOCKS declaration below this line would leave it null when register is
     * called. The light-level style lambda returns 15 for every block state, whatever its
     * properties.
     */
    public static final RegistryObject<Block> BLOOD_FIRE = BLOCKS.register("blood_fire", () -> new BloodFireBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283913_).m_280170_().m_60910_().m_60966_().m_60953_(s -> 15).m_60918_(SoundType.f_56745_).m_222994_()));
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    /**
     * Unlike the other registers, this one is created from a vanilla Registries key instead of a
     * ForgeRegistries entry.
     */
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, MOD_ID);
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MOD_ID);
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, MOD_ID);
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MOD_ID);
    // 时停语音 + 二阶段战斗音乐
    public static final RegistryObject<SoundEvent> TIMESTOP_SOUND = SOUND_EVENTS.register("timestop", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "timestop")));
    public static final RegistryObject<SoundEvent> PHASE2_BATTLE_MUSIC = SOUND_EVENTS.register("phase2_battle_music", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "phase2_battle_music")));
    public static final RegistryObject<SoundEvent> BOSS_CRIT_SOUND = SOUND_EVENTS.register("boss_crit", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "boss_crit")));
    public static final RegistryObject<SoundEvent> DIMENSION_SLASH_SOUND = SOUND_EVENTS.register("dimension_slash", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "dimension_slash")));
    public static final RegistryObject<SoundEvent> CHIYOU_EXTERMINATION_SOUND = SOUND_EVENTS.register("chiyou_extermination", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "chiyou_extermination")));
    /**
     * All three particle types use the plain SimpleParticleType with the same false flag, so none
     * carries extra data beyond its type.
     */
    public static final RegistryObject<SimpleParticleType> RAINBOW_SONIC_BOOM = PARTICLE_TYPES.register("rainbow_sonic_boom", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BLOOD_SONIC_BOOM = PARTICLE_TYPES.register("blood_sonic_boom", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> DEMON_WING_SPARK = PARTICLE_TYPES.register("demon_wing_spark", () -> new SimpleParticleType(false));
    /**
     * The constructor references are suppliers, so neither effect instance exists until
     * MOB_EFFECTS receives its registry event.
     */
    public static final RegistryObject<MobEffect> STARLIGHT_GLARE = MOB_EFFECTS.register("starlight_glare", StarlightGlareEffect::new);
    public static final RegistryObject<MobEffect> SEVERE_WOUND = MOB_EFFECTS.register("severe_wound", SevereWoundEffect::new);
    /**
     * The final string passed to the builder repeats the registry name. The legendary wither's
     * chain differs only by the 3.5 second size argument and an extra m_20717_(1) call.
     */
    public static final RegistryObject<EntityType<MoonRainbowWarden>> MOON_RAINBOW_WARDEN = ENTITY_TYPES.register("moon_rainbow_warden", () -> EntityType.Builder.m_20704_(MoonRainbowWarden::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20719_().m_20702_(10).m_20712_("moon_rainbow_warden"));
    public static final RegistryObject<EntityType<LegendaryWither>> LEGENDARY_WITHER = ENTITY_TYPES.register("legendary_wither", () -> EntityType.Builder.m_20704_(LegendaryWither::new, MobCategory.MONSTER).m_20699_(0.9f, 3.5f).m_20719_().m_20702_(10).m_20717_(1).m_20712_("legendary_wither"));
    // 蚩尤系列实体
    public static final RegistryObject<EntityType<ChiyouWaveEntity>> CHIYOU_WAVE = ENTITY_TYPES.register("chiyou_wave",
        () -> EntityType.Builder.m_20704_(ChiyouWaveEntity::new, MobCategory.MISC).m_20699_(0.25f, 0.25f).m_20702_(8).m_20717_(1).m_20716_().m_20719_().m_20712_("chiyou_wave"));
    /**
     * The three Chiyou entity types use MobCategory.MISC and share one builder chain. Only
     * CHIYOU_EXTERMINATION differs, passing 10 instead of 8 to m_20702_.
     */
    public static final RegistryObject<EntityType<ChiyouDimensionSlashEntity>> CHIYOU_DIMENSION_SLASH = ENTITY_TYPES.register("chiyou_dimension_slash",
        () -> EntityType.Builder.m_20704_(ChiyouDimensionSlashEntity::new, MobCategory.MISC).m_20699_(0.25f, 0.25f).m_20702_(8).m_20717_(1).m_20716_().m_20719_().m_20712_("chiyou_dimension_slash"));
    public static final RegistryObject<EntityType<ChiyouExterminationEntity>> CHIYOU_EXTERMINATION = ENTITY_TYPES.register("chiyou_extermination",
        () -> EntityType.Builder.m_20704_(ChiyouExterminationEntity::new, MobCategory.MISC).m_20699_(0.25f, 0.25f).m_20702_(10).m_20717_(1).m_20716_().m_20719_().m_20712_("chiyou_extermination"));
    /**
     * The two spawn eggs take different constructors: the warden egg gets two int literals before
     * its properties, the wither egg only properties.
     */
    public static final RegistryObject<Item> MOON_RAINBOW_WARDEN_SPAWN_EGG = ITEMS.register("moon_rainbow_warden_spawn_egg", () -> new MoonRainbowWardenSpawnEggItem(0x7b2fbe, 0x2fd9ff, new Item.Properties()));
    public static final RegistryObject<Item> LEGENDARY_WITHER_SPAWN_EGG = ITEMS.register("legendary_wither_spawn_egg", () -> new LegendaryWitherSpawnEggItem(new Item.Properties()));
    /**
     * CHIYOU_SWORD and DEMON_WINGS are the only items given m_41503_, with 4096 and 864
     * respectively.
     */
    public static final RegistryObject<Item> CHIYOU_SWORD = ITEMS.register("chiyou_sword", () -> new ChiyouSwordItem(new Item.Properties().m_41487_(1).m_41503_(4096).m_41486_()));
    public static final RegistryObject<Item> PURPLE_SWORD = ITEMS.register("purple_sword", () -> new PurpleSwordItem(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> MAGIC_SWORD_CORE = ITEMS.register("magic_sword_core", () -> new MagicSwordCoreItem(new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> MOON_RAINBOW_HEAD = ITEMS.register("moon_rainbow_head", () -> new MoonRainbowHeadItem(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC)));

    /**
     * These three items are built through static create factories instead of constructors, so any
     * setup they do lives in those factories.
     */
    public static final RegistryObject<Item> TATHAGATA_PALM_MANUAL = ITEMS.register("tathagata_palm_manual", () -> TathagataPalmManualItem.create(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> DEMON_WINGS = ITEMS.register("demon_wings", () -> DemonWingsItem.create(new Item.Properties().m_41487_(1).m_41503_(864).m_41486_().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> FREEDOM_WATCH = ITEMS.register("freedom_watch", () -> FreedomWatchItem.create(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.RARE)));
    // 血之装备：锻造模板 + 四件盔甲
    public static final RegistryObject<Item> BLOOD_SMITHING_TEMPLATE = ITEMS.register("blood_armor_smithing_template", () -> new Item(new Item.Properties().m_41497_(Rarity.RARE)));
    /**
     * Each armour piece is a nested class of BloodArmorItems and receives the same two property
     * calls; slot-specific behaviour lives in those classes.
     */
    public static final RegistryObject<Item> BLOOD_HELMET = ITEMS.register("blood_helmet", () -> new BloodArmorItems.BloodHelmet(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> BLOOD_CHESTPLATE = ITEMS.register("blood_chestplate", () -> new BloodArmorItems.BloodChestplate(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> BLOOD_LEGGINGS = ITEMS.register("blood_leggings", () -> new BloodArmorItems.BloodLeggings(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> BLOOD_BOOTS = ITEMS.register("blood_boots", () -> new BloodArmorItems.BloodBoots(new Item.Properties().m_41487_(1).m_41486_()));
    // 掌法招式音效
    public static final RegistryObject<SoundEvent> PALM_SKILL_SOUND = SOUND_EVENTS.register("palm_skill", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "palm_skill")));
    // 奶龙专属：吼叫语音 + 技能音效
    public static final RegistryObject<SoundEvent> NAILONG_ROAR_1 = SOUND_EVENTS.register("nailong_roar_1", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "nailong_roar_1")));
    /**
     * The three roar sounds are separate events, so anything choosing among them has to refer to
     * each field by name.
     */
    public static final RegistryObject<SoundEvent> NAILONG_ROAR_2 = SOUND_EVENTS.register("nailong_roar_2", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "nailong_roar_2")));
    public static final RegistryObject<SoundEvent> NAILONG_ROAR_3 = SOUND_EVENTS.register("nailong_roar_3", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "nailong_roar_3")));
    public static final RegistryObject<SoundEvent> NAILONG_CYCLONE = SOUND_EVENTS.register("nailong_cyclone", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "nailong_cyclone")));
    public static final RegistryObject<SoundEvent> NAILONG_POISON = SOUND_EVENTS.register("nailong_poison", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "nailong_poison")));
    public static final RegistryObject<SoundEvent> NAILONG_FLAME = SOUND_EVENTS.register("nailong_flame", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "nailong_flame")));
    /**
     * The icon and display-items lambdas call get() lazily, when the tab is built or shown, which
     * is after item registration. Evaluating those get() calls at field-initialisation time would
     * fail because the items would not yet exist.
     */
    public static final RegistryObject<CreativeModeTab> MOON_RAINBOW_TAB = TABS.register("moon_rainbow", () -> CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup." + MOD_ID)).m_257737_(() -> new ItemStack(MOON_RAINBOW_WARDEN_SPAWN_EGG.get())).m_257501_((p, o) -> {
        // Items appear in the tab in exactly this call order.
        o.m_246342_(new ItemStack(MOON_RAINBOW_WARDEN_SPAWN_EGG.get()));
        o.m_246342_(new ItemStack(LEGENDARY_WITHER_SPAWN_EGG.get()));
        // This egg comes from NailongContent's own register, so it only exists because the
        // constructor calls NailongContent.register(bus).
        o.m_246342_(new ItemStack(NailongContent.EGG.get()));
        o.m_246342_(new ItemStack(CHIYOU_SWORD.get()));
        o.m_246342_(new ItemStack(PURPLE_SWORD.get()));
        o.m_246342_(new ItemStack(MAGIC_SWORD_CORE.get()));
        o.m_246342_(new ItemStack(MOON_RAINBOW_HEAD.get()));
        o.m_246342_(new ItemStack(TATHAGATA_PALM_MANUAL.get()));
        o.m_246342_(new ItemStack(DEMON_WINGS.get()));
        o.m_246342_(new ItemStack(FREEDOM_WATCH.get()));
        o.m_246342_(new ItemStack(BLOOD_SMITHING_TEMPLATE.get()));
        o.m_246342_(new ItemStack(BLOOD_HELMET.get()));
        o.m_246342_(new ItemStack(BLOOD_CHESTPLATE.get()));
        o.m_246342_(new ItemStack(BLOOD_LEGGINGS.get()));
        o.m_246342_(new ItemStack(BLOOD_BOOTS.get()));
    }).m_257652_());

    public GeneratedMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        // NailongContent attaches its own registers first, and the tab's display list depends on
        // them.
        NailongContent.register(bus);
        BLOCKS.register(bus);
        ITEMS.register(bus);
        // The only call here that is not a bus attachment or listener; it runs during mod
        // construction.
        Phase2Network.init();
        ENTITY_TYPES.register(bus);
        TABS.register(bus);
        MOB_EFFECTS.register(bus);
        PARTICLE_TYPES.register(bus);
        SOUND_EVENTS.register(bus);
        // The method reference binds this instance, and the listener's parameter type selects
        // EntityAttributeCreationEvent on the mod bus.
        bus.addListener(this::registerAttributes);
        // A static method reference on the same mod bus, so spawn-placement setup also happens
        // during mod loading.
        bus.addListener(BossSpawning::registerPlacements);
    }

    /**
     * Only MOON_RAINBOW_WARDEN and LEGENDARY_WITHER get attribute sets here; the three MISC Chiyou
     * types receive none. Each builder comes from a static method on the entity class and is
     * finished with m_22265_ before being stored, so the get() calls succeed because entity types
     * are registered before this event fires.
     */
    private void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(MOON_RAINBOW_WARDEN.get(), MoonRainbowWarden.m_219463_().m_22265_());
        event.put(LEGENDARY_WITHER.get(), LegendaryWither.m_31501_().m_22265_());
    }
}
