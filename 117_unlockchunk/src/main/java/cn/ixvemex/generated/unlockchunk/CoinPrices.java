/*
 * Holds the coin price per item, drawn from two places: a built-in table keyed by full registry id
 * and filled once when the class loads, and admin prices from AdminConfig, which take priority.
 * priceOf is the lookup CoinCategories uses for per-item prices. basePriceOf reads only the table,
 * and hasCustomPrice reports only an admin price. Each of these three first rejects the never-sold
 * potions from CoinCategories, so those items give null or false whatever the table or the admin
 * settings hold.
 */
package cn.ixvemex.generated.unlockchunk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public final class CoinPrices {

    private CoinPrices() {}

    /**
     * Keys are full ids such as minecraft:diamond. Entries are added only by the static block
     * below, so the contents are fixed once the class has loaded.
     */
    private static final Map<String, Integer> PRICES = new HashMap<>();

    static {
        // These prices take precedence over the flat category prices in CoinCategories, so diamond
        // sells at 25 each instead of a category price.
        price("coal", 1); price("charcoal", 1);
        price("diamond", 25); price("emerald", 20); price("lapis_lazuli", 5);
        price("redstone", 2);
        price("iron_ingot", 4); price("gold_ingot", 8); price("copper_ingot", 2);
        price("netherite_ingot", 80); price("netherite_scrap", 45);
        price("iron_nugget", 1); price("gold_nugget", 1); price("copper_nugget", 1);
        price("raw_iron", 3); price("raw_gold", 6); price("raw_copper", 2);

        price("stick", 1); price("string", 1); price("leather", 2); price("slime_ball", 4);
        price("blaze_rod", 12); price("blaze_powder", 6); price("ghast_tear", 15); price("gunpowder", 3);
        price("glowstone_dust", 4); price("quartz", 3);
        price("prismarine_shard", 6); price("prismarine_crystals", 10);

        price("bone", 1); price("bone_meal", 1); price("rotten_flesh", 1);
        price("spider_eye", 2); price("fermented_spider_eye", 4); price("sugar", 1);
        price("paper", 1); price("book", 5); price("ink_sac", 2); price("glow_ink_sac", 8);
        price("feather", 1); price("egg", 1); price("honeycomb", 5); price("honey_bottle", 6);
        price("amethyst_shard", 7); price("turtle_scute", 10); price("armadillo_scute", 12);

        // All sixteen dyes are listed, each at 1 or 2 coins.
        price("white_dye", 1); price("orange_dye", 1); price("magenta_dye", 2);
        price("light_blue_dye", 2); price("yellow_dye", 1); price("lime_dye", 1);
        price("pink_dye", 2); price("gray_dye", 1); price("light_gray_dye", 1);
        price("cyan_dye", 2); price("purple_dye", 2); price("blue_dye", 1);
        price("brown_dye", 1); price("green_dye", 1); price("red_dye", 1);
        price("black_dye", 1);

        price("brick", 1); price("clay_ball", 1); price("nether_brick", 2); price("flint", 1);
        price("nautilus_shell", 18); price("heart_of_the_sea", 50); price("breeze_rod", 22);

        price("wheat", 1); price("wheat_seeds", 1);
        price("carrot", 1); price("potato", 1);
        price("beetroot", 1); price("beetroot_seeds", 1);
        price("pumpkin_seeds", 1); price("melon_seeds", 1);
        price("melon_slice", 1); price("cocoa_beans", 2);
        price("sugar_cane", 1); price("kelp", 1); price("dried_kelp", 1);
        price("sweet_berries", 1); price("glow_berries", 3);
        price("torchflower_seeds", 4); price("pitcher_pod", 10);

        // Cooked meat and fish are always priced above the raw form, for example beef 1 against
        // cooked_beef 2 and salmon 2 against cooked_salmon 3.
        price("apple", 1); price("golden_apple", 35); price("enchanted_golden_apple", 100);
        price("baked_potato", 1); price("poisonous_potato", 1); price("beetroot_soup", 2);
        price("bread", 1); price("cake", 3); price("cookie", 1);
        price("mushroom_stew", 2); price("pumpkin_pie", 2); price("rabbit_stew", 4);
        price("suspicious_stew", 6);
        price("beef", 1); price("cooked_beef", 2);
        price("chicken", 1); price("cooked_chicken", 2);
        price("porkchop", 1); price("cooked_porkchop", 2);
        price("mutton", 1); price("cooked_mutton", 2);
        price("rabbit", 2); price("cooked_rabbit", 3);
        price("cod", 1); price("cooked_cod", 2);
        price("salmon", 2); price("cooked_salmon", 3);
        price("tropical_fish", 2); price("pufferfish", 4);
        price("chorus_fruit", 8); price("golden_carrot", 10);

        price("zombie_head", 10); price("skeleton_skull", 10);
        price("wither_skeleton_skull", 30); price("creeper_head", 12);
        price("dragon_head", 90); price("player_head", 15);

        price("music_disc_13", 15); price("music_disc_cat", 15);
        price("music_disc_blocks", 18); price("music_disc_chirp", 18);
        price("music_disc_far", 18); price("music_disc_mall", 18);
        price("music_disc_mellohi", 20); price("music_disc_stal", 20);
        price("music_disc_strad", 20); price("music_disc_ward", 40);
        price("music_disc_11", 22); price("music_disc_wait", 22);
        price("music_disc_pigstep", 30); price("music_disc_otherside", 35);
        price("music_disc_5", 45); price("music_disc_relic", 45);

        price("ender_pearl", 8); price("ender_eye", 12);
        price("shulker_shell", 28); price("totem_of_undying", 75);
        // Trident resolves to GEAR by its class, but this table price of 45 replaces the GEAR
        // price of 8.
        price("trident", 45); price("arrow", 1); price("spectral_arrow", 4); price("tipped_arrow", 6);
        price("experience_bottle", 12); price("name_tag", 10); price("lead", 3); price("chain", 2);
        price("disc_fragment_5", 5);

        // In each armor slot the price rises through leather, chainmail, iron, golden, diamond and
        // netherite, for example helmets go from 2 up to 100.
        price("leather_helmet", 2); price("chainmail_helmet", 8); price("iron_helmet", 10);
        price("golden_helmet", 15); price("diamond_helmet", 30); price("netherite_helmet", 100);
        price("leather_chestplate", 3); price("chainmail_chestplate", 10); price("iron_chestplate", 12);
        price("golden_chestplate", 18); price("diamond_chestplate", 35); price("netherite_chestplate", 110);
        price("leather_leggings", 3); price("chainmail_leggings", 9); price("iron_leggings", 11);
        price("golden_leggings", 16); price("diamond_leggings", 32); price("netherite_leggings", 105);
        price("leather_boots", 2); price("chainmail_boots", 7); price("iron_boots", 9);
        price("golden_boots", 14); price("diamond_boots", 28); price("netherite_boots", 95);

        // Tools follow the same material order, with shovels and hoes a step lower, for example
        // iron_sword 10 against iron_shovel 8.
        price("wooden_sword", 1); price("stone_sword", 2); price("iron_sword", 10);
        price("golden_sword", 12); price("diamond_sword", 30); price("netherite_sword", 100);
        price("bow", 8); price("crossbow", 18);
        price("wooden_pickaxe", 1); price("stone_pickaxe", 2); price("iron_pickaxe", 10);
        price("golden_pickaxe", 12); price("diamond_pickaxe", 30); price("netherite_pickaxe", 100);
        price("wooden_axe", 1); price("stone_axe", 2); price("iron_axe", 10);
        price("golden_axe", 12); price("diamond_axe", 30); price("netherite_axe", 100);
        price("wooden_shovel", 1); price("stone_shovel", 1); price("iron_shovel", 8);
        price("golden_shovel", 10); price("diamond_shovel", 24); price("netherite_shovel", 90);
        price("wooden_hoe", 1); price("stone_hoe", 1); price("iron_hoe", 8);
        price("golden_hoe", 10); price("diamond_hoe", 24); price("netherite_hoe", 90);
        price("shears", 4); price("fishing_rod", 5);
        price("carrot_on_a_stick", 3); price("warped_fungus_on_a_stick", 4);
        price("shield", 7);
        price("leather_horse_armor", 6); price("iron_horse_armor", 14);
        price("golden_horse_armor", 22); price("diamond_horse_armor", 40);

        price("netherite_upgrade_smithing_template", 60);
        price("spire_armor_trim_smithing_template", 35);
        price("wayfinder_armor_trim_smithing_template", 35);
        price("raiser_armor_trim_smithing_template", 35);
        price("shaper_armor_trim_smithing_template", 35);
        price("host_armor_trim_smithing_template", 35);
        price("silence_armor_trim_smithing_template", 45);
        price("vex_armor_trim_smithing_template", 35);
        price("tide_armor_trim_smithing_template", 40);
        price("snout_armor_trim_smithing_template", 35);
        price("rib_armor_trim_smithing_template", 35);
        price("coast_armor_trim_smithing_template", 30);
        price("dune_armor_trim_smithing_template", 30);
        price("eye_armor_trim_smithing_template", 42);
        price("wild_armor_trim_smithing_template", 38);

        price("cactus", 1); price("pumpkin", 2); price("melon", 2); price("bamboo", 1);
        price("sea_pickle", 2); price("vine", 1); price("short_grass", 1);
        price("red_mushroom", 1); price("brown_mushroom", 1);
        price("nether_wart", 3); price("magma_cream", 10);
        price("phantom_membrane", 10); price("echo_shard", 25);
        price("piglin_head", 12); price("milk_bucket", 3);

        // Plain and deepslate ores cost the same. Each storage block is priced at nine times its
        // item, so iron_block is 36 from iron_ingot at 4 and diamond_block is 225 from diamond at
        // 25.
        price("coal_ore", 1); price("deepslate_coal_ore", 1);
        price("iron_ore", 3); price("deepslate_iron_ore", 3);
        price("copper_ore", 2); price("deepslate_copper_ore", 2);
        price("gold_ore", 6); price("deepslate_gold_ore", 6);
        price("ancient_debris", 35); price("obsidian", 3);
        price("iron_block", 36); price("gold_block", 72); price("copper_block", 18);
        price("diamond_block", 225); price("emerald_block", 180);

        price("mace", 65); price("elytra", 200);
        price("flint_and_steel", 4); price("spyglass", 8); price("brush", 3);
    }

    /**
     * Prefixes minecraft:, so the table matches only vanilla items. HashMap.put replaces an
     * earlier entry, so an id listed twice keeps its last price.
     */
    private static void price(String itemId, int coins) {
        PRICES.put("minecraft:" + itemId, coins);
    }

    /**
     * An admin price wins over the table. A null result means neither source has the item, and
     * CoinCategories then falls back to the category price. An admin price of 0 or less is still
     * returned here, and rawUnitPrice then uses the category price instead.
     */
    public static Integer priceOf(Item item) {
        if (CoinCategories.isNeverSold(item)) return null;
        Integer admin = AdminConfig.priceOf(item);
        if (admin != null) return admin;
        return basePriceOf(item);
    }
    public static Integer basePriceOf(Item item) {
        if (CoinCategories.isNeverSold(item)) return null;
        // Looks up by the full id string, which is why every table key carries the namespace.
        return PRICES.get(BuiltInRegistries.ITEM.getKey(item).toString());
    }
    /**
     * True only for admin prices. A table-only price does not count, which decides whether
     * uncategorised items pass the check in CoinCategories.stackValue.
     */
    public static boolean hasCustomPrice(Item item) {
        if (CoinCategories.isNeverSold(item)) return false;
        return AdminConfig.priceOf(item) != null;
    }

    public static Map<String, Integer> snapshot() {
        // Returns a read-only view of the table itself, not a copy, and it holds the built-in
        // prices only, without admin overrides.
        return Collections.unmodifiableMap(PRICES);
    }
}
