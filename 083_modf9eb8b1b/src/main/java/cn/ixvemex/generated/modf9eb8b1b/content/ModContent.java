/*
 * Declares the mod's deferred registers under the "mod_f9eb8b1b" namespace and the content queued
 * into them: the grail block with its item and block entity type, two more items, three marker
 * effects, a creative tab, two advancement triggers and two loot modifier codecs. Each holder's
 * factory runs only when its registry fires, so entries built on another entry (the grail item and
 * block entity type on the block, the tab on the items) fetch it with get() inside their lambdas.
 * register(bus) must run once during mod construction, before the registry events, since trigger
 * and loot codec entries are only queued inside it. DRAINED is only a damage type key; nothing in
 * this class registers a damage type.
 */
package cn.ixvemex.generated.modf9eb8b1b.content;

import cn.ixvemex.generated.modf9eb8b1b.GeneratedMod;
import cn.ixvemex.generated.modf9eb8b1b.block.GrailBlockEntity;
import cn.ixvemex.generated.modf9eb8b1b.block.HolyGrailBlock;
import cn.ixvemex.generated.modf9eb8b1b.effect.MarkerEffect;
import cn.ixvemex.generated.modf9eb8b1b.item.HistoryBookItem;
import cn.ixvemex.generated.modf9eb8b1b.item.HolyGrailItem;
import cn.ixvemex.generated.modf9eb8b1b.item.SixEyesItem;
import cn.ixvemex.generated.modf9eb8b1b.loot.GrailLootModifier;
import cn.ixvemex.generated.modf9eb8b1b.loot.SixEyesLootModifier;
import cn.ixvemex.generated.modf9eb8b1b.trigger.SimpleModTrigger;

import com.mojang.serialization.MapCodec;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * All registrations.
 */
public final class ModContent {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private ModContent() {}

    // ---- registers ----
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("mod_f9eb8b1b");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("mod_f9eb8b1b");
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "mod_f9eb8b1b");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "mod_f9eb8b1b");
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "mod_f9eb8b1b");
    public static final DeferredRegister<CriterionTrigger<?>> TRIGGERS =
            DeferredRegister.create(Registries.TRIGGER_TYPE, "mod_f9eb8b1b");
    /**
     * Global loot modifier entries are codecs registered in NeoForge's serializer registry; loot
     * modifier data picks one by its registered name.
     */
    public static final DeferredRegister<
            MapCodec<? extends IGlobalLootModifier>>
            LOOT_MODIFIERS = DeferredRegister.create(
                    NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                    "mod_f9eb8b1b");

    // Triggers
    public static final SimpleModTrigger WRITE_THRONE = new SimpleModTrigger();
    /**
     * Both trigger objects are created eagerly so other code can fire them through these fields;
     * register() hands these same instances to TRIGGERS.
     */
    public static final SimpleModTrigger FIRST_SUMMON = new SimpleModTrigger();

    // ---- content ----
    public static final DeferredHolder<Block, HolyGrailBlock> HOLY_GRAIL_BLOCK = BLOCKS.register(
            "holy_grail", () -> new HolyGrailBlock(BlockBehaviour.Properties.of()
                    .strength(50.0f, 1200.0f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)
                    .lightLevel(s -> 8)
                    .noCollission()
                    .noOcclusion()));

    /**
     * The grail item wraps the grail block, which is resolved inside the lambda at item
     * registration, after blocks are registered.
     */
    public static final DeferredHolder<Item, HolyGrailItem> HOLY_GRAIL_ITEM = ITEMS.register(
            "holy_grail", () -> new HolyGrailItem(HOLY_GRAIL_BLOCK.get(),
                    new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC)));

    public static final DeferredHolder<Item, HistoryBookItem> HISTORY_BOOK = ITEMS.register(
            "history_book", () -> new HistoryBookItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    public static final DeferredHolder<Item, SixEyesItem> SIX_EYES_ITEM = ITEMS.register(
            "six_eyes", () -> new SixEyesItem(
                    new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC)));

    /**
     * The three effects share MarkerEffect and differ only in name and colour; other code checks
     * for them with hasEffect.
     */
    public static final DeferredHolder<MobEffect, MarkerEffect> SIX_EYES_EFFECT = EFFECTS.register(
            "six_eyes", () -> new MarkerEffect(MobEffectCategory.BENEFICIAL, 0x59E5FF));
    public static final DeferredHolder<MobEffect, MarkerEffect> PRESENT_WORLD_EFFECT = EFFECTS.register(
            "present_world", () -> new MarkerEffect(MobEffectCategory.BENEFICIAL, 0xFFD700));
    public static final DeferredHolder<MobEffect, MarkerEffect> DODGE_EFFECT = EFFECTS.register(
            "dodge", () -> new MarkerEffect(MobEffectCategory.BENEFICIAL, 0x7CFC00));

    /**
     * The block entity type is valid only on the grail block; build(null) passes no data-fixer
     * type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GrailBlockEntity>> GRAIL_BE =
            BLOCK_ENTITIES.register("grail", () -> BlockEntityType.Builder
                    .of(GrailBlockEntity::new, HOLY_GRAIL_BLOCK.get()).build(null));

    /** Damage type key "drained". */
    public static final ResourceKey<DamageType> DRAINED =
            ResourceKey.create(Registries.DAMAGE_TYPE, GeneratedMod.id("drained"));

    /**
     * The icon supplier and displayItems run lazily, after items exist; entries appear in the
     * order book, grail, six eyes.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB = TABS.register(
            "main", () -> CreativeModeTab.builder()
                    .title(Component.translatable(
                            "itemGroup.mod_f9eb8b1b.main"))
                    .icon(() -> new ItemStack(HOLY_GRAIL_ITEM.get()))
                    .displayItems((params, output) -> {
                        output.accept(new ItemStack(HISTORY_BOOK.get()));
                        output.accept(new ItemStack(HOLY_GRAIL_ITEM.get()));
                        output.accept(new ItemStack(SIX_EYES_ITEM.get()));
                    }).build());

    /**
     * Attaches every register to the mod bus; calling it twice would queue the trigger and loot
     * names again.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        EFFECTS.register(bus);
        BLOCK_ENTITIES.register(bus);
        TABS.register(bus);
        // The supplier returns the existing field object, so the registry holds the very instance
        // used to fire the trigger.
        TRIGGERS.register("write_throne", () -> WRITE_THRONE);
        TRIGGERS.register("first_summon", () -> FIRST_SUMMON);
        TRIGGERS.register(bus);
        LOOT_MODIFIERS.register("grail_loot",
                () -> GrailLootModifier.CODEC);
        LOOT_MODIFIERS.register("six_eyes_loot",
                () -> SixEyesLootModifier.CODEC);
        LOOT_MODIFIERS.register(bus);
    }
}
