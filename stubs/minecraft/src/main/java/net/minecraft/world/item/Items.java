// Stand-in for Minecraft's Items: the vanilla items that the mods name.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;

/**
 * Registers each listed vanilla item under its id in the built-in item registry as the class
 * initialises, attaching any item tags passed at registration. loadTags later adds further tags
 * read from data-pack JSON on the class path. Many entries are plain Item or bare BlockItem
 * objects with default properties, where Minecraft uses a dedicated subclass or extra settings, so
 * an item's behaviour here can fall short of the game's.
 */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item DRAGON_BREATH = register("dragon_breath", new Item(new Item.Properties()));
    /**
     * A plain Item here. Minecraft uses a MinecartItem that places the cart on rails.
     */
    public static final Item FURNACE_MINECART = register("furnace_minecart", new Item(new Item.Properties()));
    public static final Item GLOWSTONE_DUST = register("glowstone_dust", new Item(new Item.Properties()));
    public static final Item REDSTONE_BLOCK = register("redstone_block", new Item(new Item.Properties()));
    /**
     * TNT is a plain Item in this stub. Minecraft registers it as a BlockItem that places the TNT
     * block; CHEST, GLASS and the other plain-Item blocks below differ in the same way.
     */
    public static final Item TNT = register("tnt", new Item(new Item.Properties()));
    public static final Item MINECART = register("minecart", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item NETHER_STAR = register("nether_star", new Item(new Item.Properties()));
    public static final Item DRAGON_EGG = register("dragon_egg", new Item(new Item.Properties()));
    public static final Item HEART_OF_THE_SEA = register("heart_of_the_sea", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
    public static final Item RAW_COPPER = register("raw_copper", new Item(new Item.Properties()));
    public static final Item RAW_GOLD = register("raw_gold", new Item(new Item.Properties()));
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item(new Item.Properties()));
    public static final Item QUARTZ = register("quartz", new Item(new Item.Properties()));
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item(new Item.Properties()));
    public static final Item COBBLESTONE = register("cobblestone", new BlockItem(net.minecraft.world.level.block.Blocks.COBBLESTONE, new Item.Properties()));
    public static final Item COAL_ORE = register("coal_ore", new BlockItem(net.minecraft.world.level.block.Blocks.COAL_ORE, new Item.Properties()));
    public static final Item DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", new BlockItem(net.minecraft.world.level.block.Blocks.DEEPSLATE_COAL_ORE, new Item.Properties()));
    public static final Item IRON_ORE = register("iron_ore", new BlockItem(net.minecraft.world.level.block.Blocks.IRON_ORE, new Item.Properties()));
    public static final Item DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new BlockItem(net.minecraft.world.level.block.Blocks.DEEPSLATE_IRON_ORE, new Item.Properties()));
    public static final Item COPPER_ORE = register("copper_ore", new BlockItem(net.minecraft.world.level.block.Blocks.COPPER_ORE, new Item.Properties()));
    public static final Item DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", new BlockItem(net.minecraft.world.level.block.Blocks.DEEPSLATE_COPPER_ORE, new Item.Properties()));
    public static final Item GOLD_ORE = register("gold_ore", new BlockItem(net.minecraft.world.level.block.Blocks.GOLD_ORE, new Item.Properties()));
    public static final Item DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", new BlockItem(net.minecraft.world.level.block.Blocks.DEEPSLATE_GOLD_ORE, new Item.Properties()));
    public static final Item REDSTONE_ORE = register("redstone_ore", new BlockItem(net.minecraft.world.level.block.Blocks.REDSTONE_ORE, new Item.Properties()));
    public static final Item DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore", new BlockItem(net.minecraft.world.level.block.Blocks.DEEPSLATE_REDSTONE_ORE, new Item.Properties()));
    public static final Item EMERALD_ORE = register("emerald_ore", new BlockItem(net.minecraft.world.level.block.Blocks.EMERALD_ORE, new Item.Properties()));
    public static final Item DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", new BlockItem(net.minecraft.world.level.block.Blocks.DEEPSLATE_EMERALD_ORE, new Item.Properties()));
    public static final Item LAPIS_ORE = register("lapis_ore", new BlockItem(net.minecraft.world.level.block.Blocks.LAPIS_ORE, new Item.Properties()));
    public static final Item DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore", new BlockItem(net.minecraft.world.level.block.Blocks.DEEPSLATE_LAPIS_ORE, new Item.Properties()));
    public static final Item DIAMOND_ORE = register("diamond_ore", new BlockItem(net.minecraft.world.level.block.Blocks.DIAMOND_ORE, new Item.Properties()));
    public static final Item DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", new BlockItem(net.minecraft.world.level.block.Blocks.DEEPSLATE_DIAMOND_ORE, new Item.Properties()));
    public static final Item NETHER_GOLD_ORE = register("nether_gold_ore", new BlockItem(net.minecraft.world.level.block.Blocks.NETHER_GOLD_ORE, new Item.Properties()));
    public static final Item NETHER_QUARTZ_ORE = register("nether_quartz_ore", new BlockItem(net.minecraft.world.level.block.Blocks.NETHER_QUARTZ_ORE, new Item.Properties()));
    public static final Item OAK_LOG = register("oak_log", new BlockItem(net.minecraft.world.level.block.Blocks.OAK_LOG, new Item.Properties()), net.minecraft.tags.ItemTags.LOGS);
    public static final Item POPPY = register("poppy", new BlockItem(net.minecraft.world.level.block.Blocks.POPPY, new Item.Properties()), net.minecraft.tags.ItemTags.FLOWERS);
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    /**
     * The empty, lava and water buckets are plain Items here. Minecraft uses BucketItem, which
     * picks up and places fluids.
     */
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item(new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));
    public static final Item WATER_BUCKET = register("water_bucket", new Item(new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));
    public static final Item CHEST = register("chest", new Item(new Item.Properties()));
    public static final Item LEAD = register("lead", new Item(new Item.Properties()));
    public static final Item OAK_BOAT = register("oak_boat", new Item(new Item.Properties().stacksTo(1)));
    public static final Item OAK_CHEST_BOAT = register("oak_chest_boat", new Item(new Item.Properties().stacksTo(1)));
    public static final Item COD = register("cod", new Item(new Item.Properties().food(new FoodProperties(2, 0.4F, false, 1.6F))), net.minecraft.tags.ItemTags.FISHES);
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties().fireResistant()));
    public static final Item COPPER_BLOCK = register("copper_block", new Item(new Item.Properties()));
    public static final Item STRING = register("string", new Item(new Item.Properties()));
    public static final Item GLASS = register("glass", new Item(new Item.Properties()));
    public static final Item GLASS_PANE = register("glass_pane", new Item(new Item.Properties()));
    public static final Item FEATHER = register("feather", new Item(new Item.Properties()));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item IRON_BLOCK = register("iron_block", new Item(new Item.Properties()));
    public static final Item GOLD_BLOCK = register("gold_block", new BlockItem(net.minecraft.world.level.block.Blocks.GOLD_BLOCK, new Item.Properties()));
    public static final Item APPLE = register("apple", new Item(new Item.Properties().food(new FoodProperties(4, 2.4F, false, 1.6F))));
    public static final Item WRITTEN_BOOK = register("written_book", new WrittenBookItem(new Item.Properties().stacksTo(16)));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON, new Item.Properties()), net.minecraft.tags.ItemTags.SWORDS);
    /**
     * A plain Item outside the AXES tag. Minecraft uses an AxeItem tagged as an axe.
     */
    public static final Item DIAMOND_AXE = register("diamond_axe", new Item(new Item.Properties().durability(1561)));
    /**
     * A plain Item here. Minecraft uses a CrossbowItem that loads and fires projectiles.
     */
    public static final Item CROSSBOW = register("crossbow", new Item(new Item.Properties().durability(465)));
    public static final Item DIAMOND_BLOCK = register("diamond_block", new Item(new Item.Properties()));
    public static final Item ANCIENT_DEBRIS = register("ancient_debris", new Item(new Item.Properties().fireResistant()));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(Tiers.DIAMOND, new Item.Properties().durability(Tiers.DIAMOND.getUses())), net.minecraft.tags.ItemTags.SWORDS);
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new BlockItem(net.minecraft.world.level.block.Blocks.WHEAT, new Item.Properties()));
    public static final Item ELYTRA = register("elytra", new ElytraItem(new Item.Properties().durability(432)));
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", new PickaxeItem(Tiers.WOOD, new Item.Properties().durability(59)), net.minecraft.tags.ItemTags.PICKAXES);
    public static final Item STONE_PICKAXE = register("stone_pickaxe", new PickaxeItem(Tiers.STONE, new Item.Properties().durability(131)), net.minecraft.tags.ItemTags.PICKAXES);
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new PickaxeItem(Tiers.IRON, new Item.Properties().durability(250)), net.minecraft.tags.ItemTags.PICKAXES);
    public static final Item GOLDEN_PICKAXE = register("golden_pickaxe", new PickaxeItem(Tiers.GOLD, new Item.Properties().durability(32)), net.minecraft.tags.ItemTags.PICKAXES);
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new PickaxeItem(Tiers.DIAMOND, new Item.Properties().durability(1561)), net.minecraft.tags.ItemTags.PICKAXES);
    /**
     * Not fire resistant here, unlike the netherite axe and shovel below. In Minecraft all
     * netherite tools are fire resistant.
     */
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new PickaxeItem(Tiers.NETHERITE, new Item.Properties().durability(2031)), net.minecraft.tags.ItemTags.PICKAXES);
    public static final Item NETHERITE_AXE = register("netherite_axe", new AxeItem(Tiers.NETHERITE, 5.0F, -3.0F, new Item.Properties().durability(2031).fireResistant()), net.minecraft.tags.ItemTags.AXES);
    public static final Item NETHERITE_SHOVEL = register("netherite_shovel", new ShovelItem(Tiers.NETHERITE, new Item.Properties().durability(2031).fireResistant()), net.minecraft.tags.ItemTags.SHOVELS);
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item AMETHYST_BLOCK = register("amethyst_block", new BlockItem(net.minecraft.world.level.block.Blocks.AMETHYST_BLOCK, new Item.Properties()));
    public static final Item IRON_SHOVEL = register("iron_shovel", new ShovelItem(Tiers.IRON, new Item.Properties().durability(250)), net.minecraft.tags.ItemTags.SHOVELS);
    public static final Item IRON_HOE = register("iron_hoe", new HoeItem(Tiers.IRON, new Item.Properties().durability(250)));
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties().durability(336)));
    public static final Item SNOWBALL = register("snowball", new SnowballItem(new Item.Properties().stacksTo(16)));
    public static final Item EGG = register("egg", new EggItem(new Item.Properties().stacksTo(16)));
    public static final Item ENDER_PEARL = register("ender_pearl", new EnderpearlItem(new Item.Properties().stacksTo(16)));
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new ExperienceBottleItem(new Item.Properties()));
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new FireworkRocketItem(new Item.Properties()));
    public static final Item LEATHER = register("leather", new Item(new Item.Properties()));
    public static final Item LEATHER_HELMET = register("leather_helmet", new ArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.HELMET, new Item.Properties()));
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", new ArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final Item LEATHER_LEGGINGS = register("leather_leggings", new ArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final Item LEATHER_BOOTS = register("leather_boots", new ArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.BOOTS, new Item.Properties()));
    /**
     * These armour pieces are plain Items stacked to 1, with no armour values or durability.
     * Minecraft uses armour items with both.
     */
    public static final Item CHAINMAIL_HELMET = register("chainmail_helmet", new Item(new Item.Properties().stacksTo(1)));
    public static final Item CHAINMAIL_CHESTPLATE = register("chainmail_chestplate", new Item(new Item.Properties().stacksTo(1)));
    public static final Item CHAINMAIL_LEGGINGS = register("chainmail_leggings", new Item(new Item.Properties().stacksTo(1)));
    public static final Item IRON_HELMET = register("iron_helmet", new Item(new Item.Properties().stacksTo(1)));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new Item(new Item.Properties().stacksTo(1)));
    public static final Item IRON_LEGGINGS = register("iron_leggings", new Item(new Item.Properties().stacksTo(1)));
    public static final Item DIAMOND_HELMET = register("diamond_helmet", new Item(new Item.Properties().stacksTo(1)));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", new Item(new Item.Properties().stacksTo(1)));
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", new Item(new Item.Properties().stacksTo(1)));
    public static final Item CHAINMAIL_BOOTS = register("chainmail_boots", new Item(new Item.Properties().stacksTo(1)));
    public static final Item IRON_BOOTS = register("iron_boots", new Item(new Item.Properties().stacksTo(1)));
    public static final Item DIAMOND_BOOTS = register("diamond_boots", new Item(new Item.Properties().stacksTo(1)));
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Item(new Item.Properties().food(new FoodProperties(4, 9.6F, true, 1.6F))
        .component(DataComponents.CONSUMABLE, new net.minecraft.world.item.component.Consumable(java.util.List.of(
            new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.REGENERATION, 400, 1),
            new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE, 6000, 0),
            new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.FIRE_RESISTANCE, 6000, 0),
            new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.ABSORPTION, 2400, 3))))));
    public static final Item GOLDEN_CARROT = register("golden_carrot", new Item(new Item.Properties().food(new FoodProperties(6, 14.4F, false, 1.6F))));
    public static final Item CARROT = register("carrot", new Item(new Item.Properties().food(new FoodProperties(3, 3.6F, false, 1.6F))));
    public static final Item BREAD = register("bread", new Item(new Item.Properties().food(new FoodProperties(5, 6.0F, false, 1.6F))));
    public static final Item BAKED_POTATO = register("baked_potato", new Item(new Item.Properties().food(new FoodProperties(5, 6.0F, false, 1.6F))));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item(new Item.Properties().food(new FoodProperties(8, 12.8F, false, 1.6F))));
    public static final Item COOKED_CHICKEN = register("cooked_chicken", new Item(new Item.Properties().food(new FoodProperties(6, 7.2F, false, 1.6F))));
    public static final Item COOKED_COD = register("cooked_cod", new Item(new Item.Properties().food(new FoodProperties(5, 6.0F, false, 1.6F))));
    public static final Item COOKED_MUTTON = register("cooked_mutton", new Item(new Item.Properties().food(new FoodProperties(6, 9.6F, false, 1.6F))));
    public static final Item COOKED_PORKCHOP = register("cooked_porkchop", new Item(new Item.Properties().food(new FoodProperties(8, 12.8F, false, 1.6F))));
    public static final Item COOKED_RABBIT = register("cooked_rabbit", new Item(new Item.Properties().food(new FoodProperties(5, 6.0F, false, 1.6F))));
    public static final Item COOKED_SALMON = register("cooked_salmon", new Item(new Item.Properties().food(new FoodProperties(6, 9.6F, false, 1.6F))));
    public static final Item PUMPKIN_PIE = register("pumpkin_pie", new Item(new Item.Properties().food(new FoodProperties(8, 4.8F, false, 1.6F))));
    public static final Item RABBIT_STEW = register("rabbit_stew", new Item(new Item.Properties().stacksTo(1).food(new FoodProperties(10, 12.0F, false, 1.6F))));
    public static final Item SHEARS = register("shears", new ShearsItem(new Item.Properties().durability(238)));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties().food(new FoodProperties(4, 0.8F, false, 1.6F))));
    public static final Item SPIDER_EYE = register("spider_eye", new Item(new Item.Properties().food(new FoodProperties(2, 3.2F, false, 1.6F))));
    public static final Item PUFFERFISH = register("pufferfish", new Item(new Item.Properties().food(new FoodProperties(1, 0.2F, false, 1.6F))));
    public static final Item BEEF = register("beef", new Item(new Item.Properties().food(new FoodProperties(3, 1.8F, false, 1.6F))));
    public static final Item PORKCHOP = register("porkchop", new Item(new Item.Properties().food(new FoodProperties(3, 1.8F, false, 1.6F))));
    public static final Item CHICKEN = register("chicken", new Item(new Item.Properties().food(new FoodProperties(2, 1.2F, false, 1.6F))));
    public static final Item MUTTON = register("mutton", new Item(new Item.Properties().food(new FoodProperties(2, 1.2F, false, 1.6F))));
    public static final Item RABBIT = register("rabbit", new Item(new Item.Properties().food(new FoodProperties(3, 1.8F, false, 1.6F))));
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item(new Item.Properties()));
    public static final Item GOLDEN_BOOTS = register("golden_boots", new Item(new Item.Properties().stacksTo(1)));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new SwordItem(Tiers.NETHERITE, new Item.Properties().fireResistant()), net.minecraft.tags.ItemTags.SWORDS);
    /**
     * A plain Item stacked to 1, though it carries the SWORDS tag. Minecraft uses a SwordItem with
     * the gold tier's 32 uses.
     */
    public static final Item GOLDEN_SWORD = register("golden_sword", new Item(new Item.Properties().stacksTo(1)), net.minecraft.tags.ItemTags.SWORDS);
    public static final Item GOLDEN_HELMET = register("golden_helmet", new Item(new Item.Properties().stacksTo(1)));
    public static final Item GOLDEN_CHESTPLATE = register("golden_chestplate", new Item(new Item.Properties().stacksTo(1)));
    public static final Item GOLDEN_LEGGINGS = register("golden_leggings", new Item(new Item.Properties().stacksTo(1)));
    /**
     * The netherite armour pieces here are not fire resistant. In Minecraft they are.
     */
    public static final Item NETHERITE_HELMET = register("netherite_helmet", new Item(new Item.Properties().stacksTo(1)));
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate", new Item(new Item.Properties().stacksTo(1)));
    public static final Item NETHERITE_LEGGINGS = register("netherite_leggings", new Item(new Item.Properties().stacksTo(1)));
    public static final Item NETHERITE_BOOTS = register("netherite_boots", new Item(new Item.Properties().stacksTo(1)));
    public static final Item TRIDENT = register("trident", new TridentItem(new Item.Properties().durability(250))); // a TridentItem (part 090: mobs throw what they hold of it)
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item(new Item.Properties().stacksTo(1)
        .component(DataComponents.DEATH_PROTECTION, net.minecraft.world.item.component.DeathProtection.TOTEM_OF_UNDYING)));
    /**
     * Edible here but with no consumable effects. Minecraft's golden apple gives regeneration and
     * absorption when eaten.
     */
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item(new Item.Properties().food(new FoodProperties(4, 9.6F, true, 1.6F))));
    public static final Item MILK_BUCKET = register("milk_bucket", new MilkBucketItem(new Item.Properties().stacksTo(1)));
    public static final Item SPYGLASS = register("spyglass", new Item(new Item.Properties().stacksTo(1)));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    // part 118 (villager vehicle): recipe inputs and module items
    public static final Item BLUE_DYE = register("blue_dye", new DyeItem(DyeColor.BLUE, new Item.Properties()));
    public static final Item BROWN_DYE = register("brown_dye", new DyeItem(DyeColor.BROWN, new Item.Properties()));
    public static final Item COMPASS = register("compass", new Item(new Item.Properties()));
    public static final Item DISPENSER = register("dispenser", new Item(new Item.Properties()));
    public static final Item GLOW_INK_SAC = register("glow_ink_sac", new Item(new Item.Properties()));
    public static final Item GUNPOWDER = register("gunpowder", new Item(new Item.Properties()));
    /**
     * A plain Item with no food properties that stacks to the default size. Minecraft's honey
     * bottle is drinkable and stacks to 16.
     */
    public static final Item HONEY_BOTTLE = register("honey_bottle", new Item(new Item.Properties()));
    public static final Item INK_SAC = register("ink_sac", new Item(new Item.Properties()));
    public static final Item IRON_NUGGET = register("iron_nugget", new Item(new Item.Properties()));
    public static final Item NOTE_BLOCK = register("note_block", new Item(new Item.Properties()));
    public static final Item OAK_PLANKS = register("oak_planks", new Item(new Item.Properties()));
    public static final Item PAINTING = register("painting", new Item(new Item.Properties()));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item POTION = register("potion", new PotionItem(new Item.Properties().stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)));
    /**
     * The splash and lingering potions are plain Items, so they cannot be thrown. Minecraft gives
     * each a throwable item class.
     */
    public static final Item SPLASH_POTION = register("splash_potion", new Item(new Item.Properties().stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)));
    public static final Item LINGERING_POTION = register("lingering_potion", new Item(new Item.Properties().stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)));
    public static final Item ARROW = register("arrow", new ArrowItem(new Item.Properties()));
    /**
     * A plain Item. Minecraft's tipped arrow is an ArrowItem subclass.
     */
    public static final Item TIPPED_ARROW = register("tipped_arrow", new Item(new Item.Properties().component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)));
    public static final Item DRIED_KELP_BLOCK = register("dried_kelp_block", new BlockItem(net.minecraft.world.level.block.Blocks.DRIED_KELP_BLOCK, new Item.Properties()));
    public static final Item TORCHFLOWER = register("torchflower", new Item(new Item.Properties()));
    public static final Item PITCHER_PLANT = register("pitcher_plant", new Item(new Item.Properties()));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)));
    public static final Item OAK_SIGN = register("oak_sign", new Item(new Item.Properties().stacksTo(16)));
    public static final Item WHITE_WOOL = register("white_wool", new Item(new Item.Properties()));
    public static final Item ORANGE_WOOL = register("orange_wool", new Item(new Item.Properties()));
    public static final Item MAGENTA_WOOL = register("magenta_wool", new Item(new Item.Properties()));
    public static final Item LIGHT_BLUE_WOOL = register("light_blue_wool", new Item(new Item.Properties()));
    public static final Item YELLOW_WOOL = register("yellow_wool", new Item(new Item.Properties()));
    public static final Item LIME_WOOL = register("lime_wool", new Item(new Item.Properties()));
    public static final Item PINK_WOOL = register("pink_wool", new Item(new Item.Properties()));
    public static final Item GRAY_WOOL = register("gray_wool", new Item(new Item.Properties()));
    public static final Item LIGHT_GRAY_WOOL = register("light_gray_wool", new Item(new Item.Properties()));
    public static final Item CYAN_WOOL = register("cyan_wool", new Item(new Item.Properties()));
    public static final Item PURPLE_WOOL = register("purple_wool", new Item(new Item.Properties()));
    public static final Item BLUE_WOOL = register("blue_wool", new Item(new Item.Properties()));
    public static final Item BROWN_WOOL = register("brown_wool", new Item(new Item.Properties()));
    public static final Item GREEN_WOOL = register("green_wool", new Item(new Item.Properties()));
    public static final Item RED_WOOL = register("red_wool", new Item(new Item.Properties()));
    public static final Item BLACK_WOOL = register("black_wool", new Item(new Item.Properties()));
    public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
    public static final Item BRUSH = register("brush", new BrushItem(new Item.Properties().durability(64)));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties().stacksTo(1)));
    public static final Item NETHERITE_UPGRADE_SMITHING_TEMPLATE = register("netherite_upgrade_smithing_template", new Item(new Item.Properties()));
    public static final Item WITHER_SKELETON_SKULL = register("wither_skeleton_skull", new Item(new Item.Properties()));
    public static final Item OCHRE_FROGLIGHT = register("ochre_froglight", new Item(new Item.Properties()));
    public static final Item PEARLESCENT_FROGLIGHT = register("pearlescent_froglight", new Item(new Item.Properties()));
    public static final Item VERDANT_FROGLIGHT = register("verdant_froglight", new Item(new Item.Properties()));
    public static final Item SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE = register("sentry_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item DUNE_ARMOR_TRIM_SMITHING_TEMPLATE = register("dune_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item COAST_ARMOR_TRIM_SMITHING_TEMPLATE = register("coast_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item WILD_ARMOR_TRIM_SMITHING_TEMPLATE = register("wild_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item WARD_ARMOR_TRIM_SMITHING_TEMPLATE = register("ward_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item EYE_ARMOR_TRIM_SMITHING_TEMPLATE = register("eye_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item VEX_ARMOR_TRIM_SMITHING_TEMPLATE = register("vex_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item TIDE_ARMOR_TRIM_SMITHING_TEMPLATE = register("tide_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item SNOUT_ARMOR_TRIM_SMITHING_TEMPLATE = register("snout_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item RIB_ARMOR_TRIM_SMITHING_TEMPLATE = register("rib_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item SPIRE_ARMOR_TRIM_SMITHING_TEMPLATE = register("spire_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item WAYFINDER_ARMOR_TRIM_SMITHING_TEMPLATE = register("wayfinder_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item SHAPER_ARMOR_TRIM_SMITHING_TEMPLATE = register("shaper_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE = register("silence_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item RAISER_ARMOR_TRIM_SMITHING_TEMPLATE = register("raiser_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item HOST_ARMOR_TRIM_SMITHING_TEMPLATE = register("host_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item FLOW_ARMOR_TRIM_SMITHING_TEMPLATE = register("flow_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item BOLT_ARMOR_TRIM_SMITHING_TEMPLATE = register("bolt_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item BONE_MEAL = register("bone_meal", new BoneMealItem(new Item.Properties()));
    public static final Item SPONGE = register("sponge", new Item(new Item.Properties()));
    public static final Item WET_SPONGE = register("wet_sponge", new Item(new Item.Properties()));
    public static final Item BARRIER = register("barrier", new Item(new Item.Properties()));
    public static final Item CAMPFIRE = register("campfire", new Item(new Item.Properties()));
    public static final Item SOUL_CAMPFIRE = register("soul_campfire", new Item(new Item.Properties()));
    public static final Item RED_BED = register("red_bed", new BedItem(new Item.Properties().stacksTo(1)));
    public static final Item RAW_IRON_BLOCK = register("raw_iron_block", new Item(new Item.Properties()));
    public static final Item RAW_COPPER_BLOCK = register("raw_copper_block", new Item(new Item.Properties()));
    public static final Item RAW_GOLD_BLOCK = register("raw_gold_block", new Item(new Item.Properties()));
    public static final Item GILDED_BLACKSTONE = register("gilded_blackstone", new Item(new Item.Properties()));
    public static final Item SEAGRASS = register("seagrass", new Item(new Item.Properties()));
    public static final Item SLIME_BALL = register("slime_ball", new Item(new Item.Properties()));
    public static final Item TORCH = register("torch", new Item(new Item.Properties()));
    public static final Item SHULKER_BOX = register("shulker_box", new Item(new Item.Properties().stacksTo(1)));
    // part 081 (trolley problem): the mending librarian's book price; flint and steel lights its portal
    public static final Item BOOK = register("book", new BookItem(new Item.Properties()));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item(new Item.Properties().durability(64)));
    // part 099 (trial dungeon): its menus' icons, weapon pools and room drops
    public static final Item ANVIL = register("anvil", new Item(new Item.Properties()));
    public static final Item BARREL = register("barrel", new Item(new Item.Properties()));
    public static final Item BLACK_STAINED_GLASS_PANE = register("black_stained_glass_pane", new Item(new Item.Properties()));
    public static final Item BLAZE_POWDER = register("blaze_powder", new Item(new Item.Properties()));
    public static final Item BLAZE_ROD = register("blaze_rod", new Item(new Item.Properties()));
    public static final Item BONE = register("bone", new Item(new Item.Properties()));
    public static final Item CAKE = register("cake", new Item(new Item.Properties()));
    public static final Item CAULDRON = register("cauldron", new Item(new Item.Properties()));
    /**
     * Has no food properties here. In Minecraft chorus fruit is edible.
     */
    public static final Item CHORUS_FRUIT = register("chorus_fruit", new Item(new Item.Properties()));
    public static final Item CLOCK = register("clock", new Item(new Item.Properties()));
    public static final Item CRYING_OBSIDIAN = register("crying_obsidian", new Item(new Item.Properties()));
    public static final Item OBSIDIAN = register("obsidian", new BlockItem(net.minecraft.world.level.block.Blocks.OBSIDIAN, new Item.Properties()));
    public static final Item CYAN_DYE = register("cyan_dye", new Item(new Item.Properties()));
    public static final Item EMERALD_BLOCK = register("emerald_block", new Item(new Item.Properties()));
    public static final Item ENDER_CHEST = register("ender_chest", new Item(new Item.Properties()));
    public static final Item FERMENTED_SPIDER_EYE = register("fermented_spider_eye", new Item(new Item.Properties()));
    public static final Item FIRE_CHARGE = register("fire_charge", new Item(new Item.Properties()));
    public static final Item GHAST_TEAR = register("ghast_tear", new Item(new Item.Properties()));
    public static final Item GLISTERING_MELON_SLICE = register("glistering_melon_slice", new Item(new Item.Properties()));
    public static final Item GOLDEN_AXE = register("golden_axe", new Item(new Item.Properties()));
    public static final Item HEAVY_CORE = register("heavy_core", new Item(new Item.Properties()));
    public static final Item HOPPER = register("hopper", new Item(new Item.Properties()));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(Tiers.IRON, 6.0F, -3.1F, new Item.Properties()), net.minecraft.tags.ItemTags.AXES);
    public static final Item LEATHER_HORSE_ARMOR = register("leather_horse_armor", new Item(new Item.Properties()));
    public static final Item LIGHT_BLUE_DYE = register("light_blue_dye", new Item(new Item.Properties()));
    public static final Item LIME_DYE = register("lime_dye", new Item(new Item.Properties()));
    public static final Item MAGENTA_DYE = register("magenta_dye", new Item(new Item.Properties()));
    public static final Item MAGMA_CREAM = register("magma_cream", new Item(new Item.Properties()));
    public static final Item MAP = register("map", new Item(new Item.Properties()));
    public static final Item NAME_TAG = register("name_tag", new Item(new Item.Properties()));
    public static final Item PHANTOM_MEMBRANE = register("phantom_membrane", new Item(new Item.Properties()));
    public static final Item PURPLE_DYE = register("purple_dye", new Item(new Item.Properties()));
    public static final Item PURPLE_STAINED_GLASS_PANE = register("purple_stained_glass_pane", new Item(new Item.Properties()));
    public static final Item RABBIT_FOOT = register("rabbit_foot", new Item(new Item.Properties()));
    public static final Item RED_DYE = register("red_dye", new Item(new Item.Properties()));
    public static final Item SADDLE = register("saddle", new Item(new Item.Properties()));
    public static final Item SKELETON_SKULL = register("skeleton_skull", new Item(new Item.Properties()));
    public static final Item ZOMBIE_HEAD = register("zombie_head", new Item(new Item.Properties()));
    public static final Item CREEPER_HEAD = register("creeper_head", new Item(new Item.Properties()));
    public static final Item DRAGON_HEAD = register("dragon_head", new Item(new Item.Properties()));
    public static final Item PIGLIN_HEAD = register("piglin_head", new Item(new Item.Properties()));
    public static final Item END_CRYSTAL = register("end_crystal", new Item(new Item.Properties()));
    public static final Item LAPIS_BLOCK = register("lapis_block", new Item(new Item.Properties()));
    public static final Item SMITHING_TABLE = register("smithing_table", new Item(new Item.Properties()));
    public static final Item SOUL_TORCH = register("soul_torch", new Item(new Item.Properties()));
    /**
     * A plain Item with no durability, outside the AXES tag. Minecraft uses a stone-tier AxeItem;
     * WOODEN_AXE and GOLDEN_AXE below differ the same way.
     */
    public static final Item STONE_AXE = register("stone_axe", new Item(new Item.Properties()));
    public static final Item STONE_SWORD = register("stone_sword", new SwordItem(Tiers.STONE, new Item.Properties()), net.minecraft.tags.ItemTags.SWORDS);
    public static final Item STRUCTURE_VOID = register("structure_void", new Item(new Item.Properties()));
    public static final Item SUGAR = register("sugar", new Item(new Item.Properties()));
    public static final Item TURTLE_HELMET = register("turtle_helmet", new Item(new Item.Properties()));
    public static final Item WOODEN_AXE = register("wooden_axe", new Item(new Item.Properties()));
    /**
     * A plain Item with no durability that stacks to the default size, though it is tagged as a
     * sword. Minecraft uses a wood-tier SwordItem.
     */
    public static final Item WOODEN_SWORD = register("wooden_sword", new Item(new Item.Properties()), net.minecraft.tags.ItemTags.SWORDS);
    public static final Item WRITABLE_BOOK = register("writable_book", new WritableBookItem(new Item.Properties()));
    public static final Item YELLOW_DYE = register("yellow_dye", new Item(new Item.Properties()));
    public static final Item ALLIUM = register("allium", new Item(new Item.Properties()));
    public static final Item AZURE_BLUET = register("azure_bluet", new Item(new Item.Properties()));
    public static final Item BLUE_ORCHID = register("blue_orchid", new Item(new Item.Properties()));
    /**
     * Cookie, glow berries and sweet berries have no food properties in this stub, though
     * Minecraft makes each edible.
     */
    public static final Item COOKIE = register("cookie", new Item(new Item.Properties()));
    public static final Item CORNFLOWER = register("cornflower", new Item(new Item.Properties()));
    public static final Item DANDELION = register("dandelion", new Item(new Item.Properties()));
    public static final Item ECHO_SHARD = register("echo_shard", new Item(new Item.Properties()));
    public static final Item GLOW_BERRIES = register("glow_berries", new Item(new Item.Properties()));
    public static final Item LILY_OF_THE_VALLEY = register("lily_of_the_valley", new Item(new Item.Properties()));
    public static final Item NAUTILUS_SHELL = register("nautilus_shell", new Item(new Item.Properties()));
    public static final Item OXEYE_DAISY = register("oxeye_daisy", new Item(new Item.Properties()));
    public static final Item RED_TULIP = register("red_tulip", new Item(new Item.Properties()));
    public static final Item SWEET_BERRIES = register("sweet_berries", new Item(new Item.Properties()));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));

    private Items() {
    }

    /**
     * The server's tag loading, for items: each item tag the data packs on the class path hold
     * (data/<namespace>/tags/items/<path>.json, or 1.21's tags/item) puts the items its "values" name
     * by id into that tag (the host runs it at start, once the mods' items are registered).
     */
    public static void loadTags() {
        // Minecraft's Items class has no such method; item tags there are bound when the server
        // loads data packs, including those inside jars. Here only class-path roots with the file
        // protocol are scanned, so tag files packed in a jar are skipped. Both folder spellings
        // are read, and tags are only added, never cleared. Each entry is read with getAsString,
        // which Gson rejects for object-form entries; Minecraft accepts those.
        try {
            for (String folder : java.util.List.of("tags/items/", "tags/item/")) {
                for (java.net.URL root : java.util.Collections.list(Thread.currentThread().getContextClassLoader().getResources("data"))) {
                    if (!root.getProtocol().equals("file")) {
                        continue;
                    }
                    java.nio.file.Path data = java.nio.file.Path.of(root.toURI());
                    try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(data)) {
                        for (java.nio.file.Path file : files.filter(f -> data.relativize(f).toString().replace('\\', '/').contains("/" + folder)
                                && f.toString().endsWith(".json")).toList()) {
                            String relative = data.relativize(file).toString().replace('\\', '/');
                            String namespace = relative.substring(0, relative.indexOf('/'));
                            String path = relative.substring(relative.indexOf(folder) + folder.length(), relative.length() - ".json".length());
                            net.minecraft.tags.TagKey<Item> tag = net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM,
                                new net.minecraft.resources.ResourceLocation(namespace, path));
                            com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(java.nio.file.Files.readString(file)).getAsJsonObject();
                            for (com.google.gson.JsonElement value : json.getAsJsonArray("values")) {
                                Item item = BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse(value.getAsString()));
                                if (item != null) {
                                    item.tags.add(tag);
                                }
                            }
                        }
                    }
                }
            }
        } catch (java.io.IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    @SafeVarargs
    private static Item register(String id, Item item, net.minecraft.tags.TagKey<Item>... tags) {
        // Minecraft does not bind tags at registration. This stub copies the given tags onto the
        // item before registering it, so they hold before loadTags runs.
        item.tags.addAll(java.util.List.of(tags));
        return Registry.register(BuiltInRegistries.ITEM, id, item);
    }
    // part 090 (nether army)
    public static final Item BLACKSTONE = register("blackstone", new Item(new Item.Properties()));
    public static final Item IRON_HORSE_ARMOR = register("iron_horse_armor", new Item(new Item.Properties()));
    public static final Item MACE = register("mace", new MaceItem(new Item.Properties().durability(500)));
    public static final Item SOUL_SAND = register("soul_sand", new Item(new Item.Properties()));
    public static final Item SOUL_SOIL = register("soul_soil", new Item(new Item.Properties()));
    public static final Item STONE = register("stone", new Item(new Item.Properties()));
    public static final Item WITHER_ROSE = register("wither_rose", new Item(new Item.Properties()));
    // part 059
    public static final Item AMETHYST_CLUSTER = register("amethyst_cluster", new Item(new Item.Properties()));
    public static final Item BLAST_FURNACE = register("blast_furnace", new Item(new Item.Properties()));
    public static final Item BOWL = register("bowl", new Item(new Item.Properties()));
    public static final Item BREWING_STAND = register("brewing_stand", new Item(new Item.Properties()));
    public static final Item BUDDING_AMETHYST = register("budding_amethyst", new Item(new Item.Properties()));
    public static final Item CHARCOAL = register("charcoal", new Item(new Item.Properties()));
    public static final Item COARSE_DIRT = register("coarse_dirt", new Item(new Item.Properties()));
    public static final Item CRAFTING_TABLE = register("crafting_table", new Item(new Item.Properties()));
    public static final Item DIRT = register("dirt", new Item(new Item.Properties()));
    public static final Item DRIPSTONE_BLOCK = register("dripstone_block", new Item(new Item.Properties()));
    public static final Item FURNACE = register("furnace", new Item(new Item.Properties()));
    public static final Item GRASS_BLOCK = register("grass_block", new Item(new Item.Properties()));
    public static final Item KNOWLEDGE_BOOK = register("knowledge_book", new Item(new Item.Properties()));
    public static final Item LIGHTNING_ROD = register("lightning_rod", new Item(new Item.Properties()));
    public static final Item MOSSY_COBBLESTONE = register("mossy_cobblestone", new Item(new Item.Properties()));
    public static final Item MYCELIUM = register("mycelium", new Item(new Item.Properties()));
    public static final Item OAK_SAPLING = register("oak_sapling", new Item(new Item.Properties()));
    public static final Item PACKED_ICE = register("packed_ice", new Item(new Item.Properties()));
    public static final Item PODZOL = register("podzol", new Item(new Item.Properties()));
    public static final Item ROOTED_DIRT = register("rooted_dirt", new Item(new Item.Properties()));
    public static final Item SHORT_GRASS = register("short_grass", new Item(new Item.Properties()));
    public static final Item STONECUTTER = register("stonecutter", new Item(new Item.Properties()));
    public static final Item TRIPWIRE_HOOK = register("tripwire_hook", new Item(new Item.Properties()));
    /**
     * A plain Item here. Minecraft uses a throwable wind charge item.
     */
    public static final Item WIND_CHARGE = register("wind_charge", new Item(new Item.Properties()));
}
