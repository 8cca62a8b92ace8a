/*
 * Sets up the mod's content with NeoForge deferred registers: blocks, items, one block entity type
 * and one creative tab. Each static holder wraps a supplier that only runs when its registry
 * fires. This is why item suppliers can call .get() on block holders, since blocks register before
 * items. The constructor attaches the four registers to the mod bus and starts the game-event
 * helpers. It runs client-only setup only on a physical client.
 */
package cn.ixvemex.generated.moda119c52d;

import cn.ixvemex.generated.moda119c52d.client.DreamMelonClient;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    /**
     * Namespace for all four registers; it also forms the tab title key "itemGroup.mod_a119c52d".
     */
    public static final String MOD_ID = "mod_a119c52d";

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);

    /**
     * The block keeps the normal loot table from melonLikeProperties, unlike the slice below.
     */
    public static final DeferredBlock<DreamMelonBlock> DREAM_MELON =
            BLOCKS.register("dream_melon", () -> new DreamMelonBlock(melonLikeProperties()));

    /**
     * noLootTable means breaking a slice gives no drops from a loot table.
     */
    public static final DeferredBlock<MelonSliceBlock> DREAM_MELON_SLICE =
            BLOCKS.register("dream_melon_slice", () -> new MelonSliceBlock(melonLikeProperties().noLootTable()));

    public static final DeferredBlock<MelonSeedlingBlock> MELON_SEEDLING =
            BLOCKS.register("melon_seedling", () -> new MelonSeedlingBlock(plantProperties()));

    public static final DeferredBlock<MelonSproutBlock> MELON_SPROUT =
            BLOCKS.register("melon_sprout", () -> new MelonSproutBlock(plantProperties()));

    /**
     * The three fruit plants share one class and differ only in Kind, which picks the produce they
     * drop and the item they return as themselves.
     */
    public static final DeferredBlock<MelonFruitPlantBlock> MELON_PLANT =
            BLOCKS.register("melon_plant", () -> new MelonFruitPlantBlock(plantProperties(), MelonFruitPlantBlock.Kind.NORMAL));

    public static final DeferredBlock<MelonFruitPlantBlock> ABUNDANT_MELON_PLANT =
            BLOCKS.register("abundant_melon_plant", () -> new MelonFruitPlantBlock(plantProperties(), MelonFruitPlantBlock.Kind.ABUNDANT));

    public static final DeferredBlock<MelonFruitPlantBlock> STRANGE_MELON_PLANT =
            BLOCKS.register("strange_melon_plant", () -> new MelonFruitPlantBlock(plantProperties(), MelonFruitPlantBlock.Kind.STRANGE));

    /** 竹笋：生长在泥土/草方块上，竹子有概率在附近长出来。 */
    public static final DeferredBlock<BambooShootBlock> BAMBOO_SHOOT =
            BLOCKS.register("bamboo_shoot", () -> new BambooShootBlock(shootProperties()));

    /**
     * Only this food uses alwaysEdible, so the dream melon can be eaten on a full hunger bar; it
     * also gives the most nutrition (18).
     */
    public static final FoodProperties MELON_FOOD = new FoodProperties.Builder().nutrition(18).saturationModifier(0.5F).alwaysEdible().build();
    /**
     * Plain and strange melons give 4 nutrition and the abundant melon gives 8; all share
     * saturation modifier 0.5.
     */
    public static final FoodProperties PLAIN_MELON_FOOD = new FoodProperties.Builder().nutrition(4).saturationModifier(0.5F).build();
    public static final FoodProperties ABUNDANT_MELON_FOOD = new FoodProperties.Builder().nutrition(8).saturationModifier(0.5F).build();
    public static final FoodProperties STRANGE_MELON_FOOD = new FoodProperties.Builder().nutrition(4).saturationModifier(0.5F).build();

    /**
     * DREAM_MELON.get() runs inside the supplier, so it is read at item registration after the
     * block exists, not during class loading.
     */
    public static final DeferredItem<DreamMelonItem> DREAM_MELON_ITEM =
            ITEMS.register("dream_melon", () -> new DreamMelonItem(DREAM_MELON.get(), new Item.Properties().food(MELON_FOOD)));

    public static final DeferredItem<MelonSeedItem> MELON_SEEDS =
            ITEMS.register("melon_seeds", () -> new MelonSeedItem(new Item.Properties()));

    public static final DeferredItem<Item> MELON =
            ITEMS.register("melon", () -> new Item(new Item.Properties().food(PLAIN_MELON_FOOD)));

    public static final DeferredItem<Item> ABUNDANT_MELON =
            ITEMS.register("abundant_melon", () -> new Item(new Item.Properties().food(ABUNDANT_MELON_FOOD)));

    public static final DeferredItem<StrangeMelonItem> STRANGE_MELON =
            ITEMS.register("strange_melon", () -> new StrangeMelonItem(new Item.Properties().food(STRANGE_MELON_FOOD)));

    /**
     * The tea, salad, pie and soup each keep their food properties beside their item: tea 12
     * nutrition, the other three 16.
     */
    public static final FoodProperties MELON_FLOWER_TEA_FOOD = new FoodProperties.Builder().nutrition(12).saturationModifier(0.5F).build();
    public static final DeferredItem<MelonFlowerTeaItem> MELON_FLOWER_TEA =
            ITEMS.register("melon_flower_tea", () -> new MelonFlowerTeaItem(new Item.Properties().food(MELON_FLOWER_TEA_FOOD)));

    public static final FoodProperties FRUIT_VEGGIE_SALAD_FOOD = new FoodProperties.Builder().nutrition(16).saturationModifier(0.5F).build();
    public static final DeferredItem<Item> FRUIT_VEGGIE_SALAD =
            ITEMS.register("fruit_veggie_salad", () -> new Item(new Item.Properties().food(FRUIT_VEGGIE_SALAD_FOOD)));

    public static final FoodProperties MELON_FLOWER_PIE_FOOD = new FoodProperties.Builder().nutrition(16).saturationModifier(0.5F).build();
    public static final DeferredItem<MelonFlowerPieItem> MELON_FLOWER_PIE =
            ITEMS.register("melon_flower_pie", () -> new MelonFlowerPieItem(new Item.Properties().food(MELON_FLOWER_PIE_FOOD)));

    public static final FoodProperties FISH_SOUP_FOOD = new FoodProperties.Builder().nutrition(16).saturationModifier(0.5F).build();
    public static final DeferredItem<FishSoupItem> FISH_SOUP =
            ITEMS.register("fish_soup", () -> new FishSoupItem(new Item.Properties().food(FISH_SOUP_FOOD)));

    /**
     * These block items let players place the growth stages and fruit plants directly, for example
     * from the creative tab.
     */
    public static final DeferredItem<BlockItem> MELON_SEEDLING_ITEM =
            ITEMS.register("melon_seedling", () -> new BlockItem(MELON_SEEDLING.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> MELON_SPROUT_ITEM =
            ITEMS.register("melon_sprout", () -> new BlockItem(MELON_SPROUT.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> MELON_PLANT_ITEM =
            ITEMS.register("melon_plant", () -> new BlockItem(MELON_PLANT.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> ABUNDANT_MELON_PLANT_ITEM =
            ITEMS.register("abundant_melon_plant", () -> new BlockItem(ABUNDANT_MELON_PLANT.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> STRANGE_MELON_PLANT_ITEM =
            ITEMS.register("strange_melon_plant", () -> new BlockItem(STRANGE_MELON_PLANT.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> BAMBOO_SHOOT_ITEM =
            ITEMS.register("bamboo_shoot", () -> new BlockItem(BAMBOO_SHOOT.get(), new Item.Properties()));

    public static final DeferredItem<Item> GENERATED_ITEM =
            ITEMS.register("generated_item", () -> new Item(new Item.Properties()));

    /**
     * The type is valid only for the DREAM_MELON block; null is passed for the data-fixer type
     * argument.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DreamMelonBlockEntity>> DREAM_MELON_BE =
            BLOCK_ENTITIES.register("dream_melon", () -> new BlockEntityType<>(
                    DreamMelonBlockEntity::new, Set.of(DREAM_MELON.get()), null));

    /**
     * Both the icon and displayItems are lambdas that run after registration, so calling .get() on
     * item holders inside them is fine.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MOD_TAB =
            TABS.register("dream_melon_tab", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup." + MOD_ID))
                    .icon(() -> new ItemStack(DREAM_MELON_ITEM.get()))
                    .displayItems((parameters, output) -> {
                        // Items appear in the tab in this accept order: seeds and plant stages
                        // first, then produce, dishes and the dream melon.
                        output.accept(MELON_SEEDS.get());
                        output.accept(MELON_SEEDLING_ITEM.get());
                        output.accept(MELON_SPROUT_ITEM.get());
                        output.accept(MELON_PLANT_ITEM.get());
                        output.accept(ABUNDANT_MELON_PLANT_ITEM.get());
                        output.accept(STRANGE_MELON_PLANT_ITEM.get());
                        output.accept(BAMBOO_SHOOT_ITEM.get());
                        output.accept(MELON.get());
                        output.accept(ABUNDANT_MELON.get());
                        output.accept(STRANGE_MELON.get());
                        output.accept(MELON_FLOWER_TEA.get());
                        output.accept(FRUIT_VEGGIE_SALAD.get());
                        output.accept(MELON_FLOWER_PIE.get());
                        output.accept(FISH_SOUP.get());
                        output.accept(DREAM_MELON_ITEM.get());
                    })
                    .build());

    /**
     * NeoForge passes the mod-specific event bus to this constructor.
     */
    public GeneratedMod(IEventBus modBus) {
        // The registers must be attached before the bus fires registry events, or none of the
        // holders above would resolve.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        TABS.register(modBus);

        // 游戏事件监听的注册
        VillageIntegration.init();
        // BambooShootGrowth and MelonFarmland register on NeoForge.EVENT_BUS, the game bus, not on
        // modBus.
        BambooShootGrowth.init();    // 竹笋生长
        MelonFarmland.init();        // 梦幻西瓜及西瓜片下方的农田不被踩坏

        // Checking the physical side keeps client-only setup out of dedicated servers.
        if (FMLEnvironment.dist.isClient()) {
            DreamMelonClient.init(modBus);
        }
    }

    /** 梦幻西瓜与梦幻西瓜片方块的共同属性。 */
    public static BlockBehaviour.Properties melonLikeProperties() {
        // Shared by the dream melon and its slice: stem sound, hardness and blast resistance of 2,
        // pistons cannot move them, no occlusion, and the blocks never block vision or suffocate.
        return BlockBehaviour.Properties.of()
                .sound(SoundType.STEM)
                .destroyTime(2.0F)
                .explosionResistance(2.0F)
                .pushReaction(PushReaction.BLOCK)
                .noOcclusion()
                .isViewBlocking((s, level, pos) -> false)
                .isSuffocating((s, level, pos) -> false);
    }

    public static BlockBehaviour.Properties shootProperties() {
        // Uses the same settings as plantProperties: no collision, instant break, random
        // horizontal offset, destroyed by pistons, no loot table.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.PLANT)
                .noCollission()
                .instabreak()
                .sound(SoundType.CROP)
                .offsetType(BlockBehaviour.OffsetType.XZ)
                .pushReaction(PushReaction.DESTROY)
                .noLootTable();
    }

    public static BlockBehaviour.Properties plantProperties() {
        // Used by all five melon plant blocks; noLootTable means their drops must come from code,
        // such as the normalDrops override in MelonFruitPlantBlock.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.PLANT)
                .noCollission()
                .instabreak()
                .sound(SoundType.CROP)
                .offsetType(BlockBehaviour.OffsetType.XZ)
                .pushReaction(PushReaction.DESTROY)
                .noLootTable();
    }
}
