/*
 * Declares every deferred register the mod uses, all under the touhou_maid_bell namespace,
 * together with the holders for its items, particles, sounds, block, block entity, cart entity,
 * mob effect and creative tab. Static fields initialise in textual order, so each holder is
 * declared below the register it is added to. It also keeps helpers for the optional
 * maid_cute_activity integration: a load flag read once at class load, a lazily resolved bell
 * item, and maid detection by entity ID or class name. The compressor and bell singularity use a
 * separate item register and appear in the tab only when that mod is loaded.
 */
package cn.ixvemex.generated.touhoumaidbell;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Centralized content registration for touhou_maid_bell.
 */
public final class ModContent {
    /**
     * Holds only static members.
     */
    private ModContent() {
    }

    /**
     * Item register for the items that are always listed; the compressor and singularity use
     * SINGULARITY_ITEMS instead.
     */
    public static final DeferredRegister.Items CORE_ITEMS =
            DeferredRegister.createItems("touhou_maid_bell");

    /**
     * Holds the single creative tab.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "touhou_maid_bell");

    /**
     * Holds the cart entity type.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "touhou_maid_bell");

    /** 皮鞭音效：抽打 / 挥舞 / 驯服。 */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "touhou_maid_bell");

    /** 粒子：金色爱心与黑色爱心。 */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, "touhou_maid_bell");

    /**
     * Gold hearts are sent when petting tames a maid; true sets the particle type's
     * override-limiter flag.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GOLD_HEART =
            PARTICLES.register("gold_heart", () -> new SimpleParticleType(true));
    /**
     * Registered the same way as GOLD_HEART.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLACK_HEART =
            PARTICLES.register("black_heart", () -> new SimpleParticleType(true));

    /**
     * Block register for the compressor.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("touhou_maid_bell");
    /** 压缩机 + 铃铛奇点的物品注册表。 */
    public static final DeferredRegister.Items SINGULARITY_ITEMS =
            DeferredRegister.createItems("touhou_maid_bell");
    /**
     * Holds the compressor block entity type.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "touhou_maid_bell");
    public static final ResourceLocation COACHMAN_UID =
            ResourceLocation.fromNamespaceAndPath("touhou_maid_bell", "coachman");
    /** 皇家女仆 UID。 */
    public static final ResourceLocation ROYAL_UID =
            ResourceLocation.fromNamespaceAndPath("touhou_maid_bell", "royal");

    /** 王血效果。 */
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "touhou_maid_bell");
    /**
     * The effect instance is created by KingBloodEffect's no-argument constructor when the
     * register fires.
     */
    public static final DeferredHolder<MobEffect, KingBloodEffect> KING_BLOOD =
            EFFECTS.register("king_blood", KingBloodEffect::new);

    // ==================== 酒狐铃铛（可选联动 maid_cute_activity） ====================
    public static final String MAID_CUTE_ACTIVITY_MODID = "maid_cute_activity";
    /** maid_cute_activity 是否已加载。 */
    public static final boolean SINGULARITY_ENABLED =
            ModList.get().isLoaded(MAID_CUTE_ACTIVITY_MODID);

    /** 酒狐铃铛物品 ID，按需解析。 */
    public static final ResourceLocation WINE_FOX_BELL_ID =
            ResourceLocation.fromNamespaceAndPath(MAID_CUTE_ACTIVITY_MODID, "winefox_bell");
    /**
     * Registry key of the maid entity type, which isMaid checks first.
     */
    public static final ResourceLocation MAID_ENTITY_ID =
            ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "maid");

    /**
     * Last result of the bell lookup; it is null until wineFoxBell is first called.
     */
    private static Item wineFoxBellCache;

    /** 酒狐铃铛（未注册时返回 Items.AIR）。 */
    public static Item wineFoxBell() {
        // Items.AIR counts as unresolved, so the lookup repeats on each call until the bell is
        // registered, and the found item is reused after that.
        if (wineFoxBellCache == null || wineFoxBellCache == Items.AIR) {
            // The item registry is a defaulted one and returns Items.AIR rather than null for an
            // unknown ID.
            wineFoxBellCache = BuiltInRegistries.ITEM.get(WINE_FOX_BELL_ID);
        }
        return wineFoxBellCache;
    }

    /** 是否酒狐铃铛（需 maid_cute_activity 加载）。 */
    public static boolean isWineFoxBell(ItemStack stack) {
        Item bell = wineFoxBell();
        // An empty stack counts as air, so without the AIR check every empty hand would match when
        // the bell is missing.
        return bell != Items.AIR && stack.is(bell);
    }

    /** 是否女仆：先比对实体注册 ID，再按类继承链兜底。 */
    public static boolean isMaid(Entity entity) {
        // Fast path: the type's registry key equals the touhou_little_maid maid ID.
        if (MAID_ENTITY_ID.equals(
                BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()))) {
            return true;
        }
        // Otherwise walks the class and each of its superclasses, matching EntityMaid by its full
        // name, so subclasses of EntityMaid also count.
        Class<?> c = entity.getClass();
        while (c != null) {
            if ("com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid".equals(c.getName())) {
                return true;
            }
            c = c.getSuperclass();
        }
        // Reached when no class up to the top of the chain carries that name.
        return false;
    }

    // ==================== 物品 ====================
    public static final DeferredItem<MaidWhipItem> MAID_WHIP = CORE_ITEMS.registerItem(
            "maid_whip",
            MaidWhipItem::new,
            new Item.Properties().stacksTo(1));

    /**
     * Plain cart; MAID_TANDEM_CART uses the same class with true passed as the second constructor
     * argument.
     */
    public static final DeferredItem<MaidCartItem> MAID_CART = CORE_ITEMS.registerItem(
            "maid_cart",
            MaidCartItem::new,
            new Item.Properties().stacksTo(1));

    public static final DeferredItem<MaidCartItem> MAID_TANDEM_CART = CORE_ITEMS.registerItem(
            "maid_tandem_cart",
            properties -> new MaidCartItem(properties, true),
            new Item.Properties().stacksTo(1));

    public static final DeferredItem<CakeFishingRodItem> CAKE_FISHING_ROD = CORE_ITEMS.registerItem(
            "cake_fishing_rod",
            CakeFishingRodItem::new,
            new Item.Properties().stacksTo(1));

    /** 黄金皇冠。 */
    public static final DeferredItem<KingsCrownItem> GOLD_CROWN = CORE_ITEMS.registerItem(
            "gold_crown",
            properties -> new KingsCrownItem(true, properties),
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));

    /** 白银皇冠。 */
    public static final DeferredItem<KingsCrownItem> SILVER_CROWN = CORE_ITEMS.registerItem(
            "silver_crown",
            properties -> new KingsCrownItem(false, properties),
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));

    public static final DeferredItem<KingsSwordItem> KINGS_SWORD = CORE_ITEMS.registerItem(
            "kings_sword",
            KingsSwordItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));

    /** 女仆契约。 */
    public static final DeferredItem<MaidContractItem> MAID_CONTRACT = CORE_ITEMS.registerItem(
            "maid_contract",
            MaidContractItem::new,
            new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON));

    public static final DeferredItem<KingsWritItem> KINGS_WRIT = CORE_ITEMS.registerItem(
            "kings_writ",
            KingsWritItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));

    public static final DeferredItem<RoyalDecreeItem> ROYAL_DECREE = CORE_ITEMS.registerItem(
            "royal_decree",
            RoyalDecreeItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));

    /**
     * The cart entity's hitbox is 1.6 blocks wide and 1.1 tall, and clients track it within 10
     * chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MaidCartEntity>> MAID_CART_ENTITY =
            ENTITY_TYPES.register(
                    "maid_cart",
                    () -> EntityType.Builder.of(MaidCartEntity::new, MobCategory.MISC)
                            .sized(1.6f, 1.1f)
                            .clientTrackingRange(10)
                            .build("maid_cart"));

    /**
     * Whip sound holders; WHIP_TAME also plays when petting tames a maid.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> WHIP_CRACK = registerSound("whip_crack");
    public static final DeferredHolder<SoundEvent, SoundEvent> WHIP_SWING = registerSound("whip_swing");
    public static final DeferredHolder<SoundEvent, SoundEvent> WHIP_TAME = registerSound("whip_tame");

    /** 注册可变距离的声音事件，注册名即声音 ID 的路径。 */
    private static DeferredHolder<SoundEvent, SoundEvent> registerSound(String name) {
        // The ID is built once, outside the supplier, and the lambda only wraps it when the
        // register fires.
        ResourceLocation id =
                ResourceLocation.fromNamespaceAndPath("touhou_maid_bell", name);
        // Each call adds one entry to SOUNDS, so it must run after SOUNDS is initialised, which
        // the field order here ensures.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(id));
    }

    // ==================== 压缩机 + 铃铛奇点 ====================
    public static final DeferredBlock<CompressorBlock> COMPRESSOR = BLOCKS.register(
            "compressor", () -> new CompressorBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.5f, 8f)
                            .sound(SoundType.METAL)));
    /**
     * Item form of the compressor block, registered under the block's name on SINGULARITY_ITEMS.
     */
    public static final DeferredItem<BlockItem> COMPRESSOR_ITEM =
            SINGULARITY_ITEMS.registerSimpleBlockItem(COMPRESSOR);
    public static final DeferredItem<BellSingularityItem> BELL_SINGULARITY = SINGULARITY_ITEMS.registerItem(
            "bell_singularity", BellSingularityItem::new,
            new Item.Properties().stacksTo(1).durability(1145)
                    .rarity(Rarity.EPIC));
    /**
     * COMPRESSOR.get() runs inside the supplier, after the block is registered, and null means no
     * data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CompressorBlockEntity>>
            COMPRESSOR_BE = BLOCK_ENTITY_TYPES.register("compressor", () ->
                    BlockEntityType.Builder
                            .of(CompressorBlockEntity::new, COMPRESSOR.get()).build(null));

    // ==================== Creative Tab ====================
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CREATIVE_TAB = CREATIVE_TABS.register(
            "touhou_maid_bell",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.touhou_maid_bell"))
                    .icon(() -> new ItemStack(SINGULARITY_ENABLED
                            ? BELL_SINGULARITY.get()
                            : ModContent.MAID_WHIP.get()))
                    .displayItems((parameters, output) -> {
                        // Tab order follows these calls.
                        output.accept(MAID_WHIP.get());
                        output.accept(MAID_CART.get());
                        output.accept(MAID_TANDEM_CART.get());
                        output.accept(CAKE_FISHING_ROD.get());
                        output.accept(GOLD_CROWN.get());
                        output.accept(SILVER_CROWN.get());
                        output.accept(KINGS_SWORD.get());
                        output.accept(MAID_CONTRACT.get());
                        output.accept(KINGS_WRIT.get());
                        output.accept(ROYAL_DECREE.get());
                        // The compressor and singularity are listed only when maid_cute_activity
                        // is loaded, matching the icon choice above.
                        if (SINGULARITY_ENABLED) {
                            output.accept(COMPRESSOR.get());
                            output.accept(BELL_SINGULARITY.get());
                        }
                    })
                    .build());
}
