/*
 * Sorts item stacks into five sale categories and turns them into coin prices. resolve picks a
 * category from the item's class and its unlockchunk tags. rawUnitPrice prefers a positive
 * per-item price from CoinPrices over the category price and adds chunk bonuses. unitPrice passes
 * that result through WheelBoost.apply, and stackValue multiplies it by the stack count.
 */
package cn.ixvemex.generated.unlockchunk;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

public final class CoinCategories {

    private CoinCategories() {}

    public enum Category { FOOD, CROP, MATERIAL, DROP, GEAR }

    /**
     * Flat coins per item, used only when CoinPrices gives no positive price for the item.
     */
    public static final int PRICE_FOOD = 1;
    public static final int PRICE_CROP = 2;
    public static final int PRICE_MATERIAL = 3;
    public static final int PRICE_DROP = 5;
    public static final int PRICE_GEAR = 8;

    /**
     * Builds keys under the unlockchunk namespace, so tag("food") names
     * unlockchunk:coin_value/food; an item joins a category by being listed in that item tag.
     */
    private static TagKey<Item> tag(String path) {
        return TagKey.create(Registries.ITEM,
                ResourceLocation.fromNamespaceAndPath("unlockchunk", "coin_value/" + path));
    }

    public static final TagKey<Item> TAG_FOOD = tag("food");
    public static final TagKey<Item> TAG_CROP = tag("crop");
    public static final TagKey<Item> TAG_MATERIAL = tag("material");
    public static final TagKey<Item> TAG_DROP = tag("drop");
    public static final TagKey<Item> TAG_GEAR = tag("gear");
    public static final TagKey<Item> TAG_ORE = tag("ore");

    private static final Set<String> NEVER_SOLD_PATHS = Set.of("potion", "splash_potion", "lingering_potion");

    public static boolean isNeverSold(ItemStack stack) {
        return stack != null && !stack.isEmpty() && isNeverSold(stack.getItem());
    }
    public static boolean isNeverSold(Item item) {
        if (item == null) return false;
        return isNeverSoldId(BuiltInRegistries.ITEM.getKey(item).toString());
    }
    // An id without a namespace is treated as a vanilla id.
    public static boolean isNeverSoldId(String itemId) {
        if (itemId == null) return false;
        // Splits at the first colon: minecraft:splash_potion gives namespace minecraft and path
        // splash_potion and matches, while othermod:potion has a listed path but fails the
        // namespace test.
        int colon = itemId.indexOf(':');
        String path = colon < 0 ? itemId : itemId.substring(colon + 1);
        return NEVER_SOLD_PATHS.contains(path) && (colon < 0 || "minecraft".equals(itemId.substring(0, colon)));
    }

    /**
     * Empty stacks, never-sold items and items matching no rule give empty, and stackValue then
     * treats them as worthless unless an admin price exists.
     */
    public static Optional<Category> resolve(ItemStack stack) {
        if (stack.isEmpty()) return Optional.empty();
        Item item = stack.getItem();
        if (isNeverSold(item)) return Optional.empty();
        // Gear is tested before any other tag, so a sword placed in the food tag still resolves to
        // GEAR.
        if (item instanceof SwordItem
                || item instanceof PickaxeItem
                || item instanceof AxeItem
                || item instanceof ShovelItem
                || item instanceof HoeItem
                || item instanceof ArmorItem
                || item instanceof BowItem
                || item instanceof CrossbowItem
                || item instanceof ShieldItem
                || item instanceof TridentItem
                || item instanceof MaceItem
                || stack.is(TAG_GEAR)) {
            return Optional.of(Category.GEAR);
        }
        // The tags are tested in a fixed order, so an item in both the material and drop tags
        // resolves to MATERIAL.
        if (stack.is(TAG_MATERIAL)) return Optional.of(Category.MATERIAL);
        if (stack.is(TAG_DROP)) return Optional.of(Category.DROP);
        if (stack.is(TAG_CROP)) return Optional.of(Category.CROP);
        // An item with food properties counts as FOOD even when it is missing from the food tag.
        return (stack.is(TAG_FOOD) || stack.getFoodProperties(null) != null)
                ? Optional.of(Category.FOOD) : Optional.empty();
    }

    public static int unitPrice(Category category) {
        return switch (category) {
            case FOOD -> PRICE_FOOD;
            case CROP -> PRICE_CROP;
            case MATERIAL -> PRICE_MATERIAL;
            case DROP -> PRICE_DROP;
            case GEAR -> PRICE_GEAR;
        };
    }

    public static int unitPrice(ItemStack stack) { return unitPrice(stack, ChunkSpecials.Bonus.NONE); }
    public static int unitPrice(ItemStack stack, ChunkSpecials.Bonus bonus) {
        return WheelBoost.apply(stack, rawUnitPrice(stack, bonus));
    }
    private static int rawUnitPrice(ItemStack stack, ChunkSpecials.Bonus bonus) {
        if (stack.isEmpty()) return 0;
        Integer custom = CoinPrices.priceOf(stack.getItem());
        Optional<Category> cat = resolve(stack);
        // A positive per-item price replaces the category price. With neither, unit stays 0 and no
        // bonus is added; for example, diamond has no admin price, so it takes its table price of
        // 25.
        int unit = (custom != null && custom > 0) ? custom : cat.map(CoinCategories::unitPrice).orElse(0);
        if (unit > 0 && bonus != null && bonus.any()) {
            // The ore test runs before the category test, so an ore that is also food gets only
            // the ore bonus. MATERIAL, CROP and GEAR items get no bonus. Example: unit 25 with an
            // ores bonus of 2 returns 27.
            if (isOre(stack)) return unit + bonus.ores();
            if (cat.isPresent()) {
                if (cat.get() == CoinCategories.Category.FOOD) return unit + bonus.food();
                if (cat.get() == CoinCategories.Category.DROP) return unit + bonus.drops();
            }
        }
        return unit;
    }

    public static int stackValue(ItemStack stack) { return stackValue(stack, ChunkSpecials.Bonus.NONE); }
    public static int stackValue(ItemStack stack, ChunkSpecials.Bonus bonus) {
        if (stack.isEmpty()) return 0;
        // A stack passes this check only with a category or an admin price; a price found only in
        // the built-in table does not count here.
        if (resolve(stack).isEmpty() && !CoinPrices.hasCustomPrice(stack.getItem())) return 0;
        // Multiplies as long and clamps, so a huge unit price times the count cannot wrap to a
        // negative int; 64 items at 8 coins give 512.
        long total = (long) unitPrice(stack, bonus) * stack.getCount();
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    /**
     * Paths counted as ores even though they lack the affixes tested below.
     */
    private static final java.util.Set<String> ORE_NAMES =
            java.util.Set.of("coal", "diamond", "emerald", "redstone", "lapis_lazuli", "quartz",
                    "amethyst_shard", "netherite_scrap", "netherite_ingot", "ancient_debris");

    public static boolean isOre(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.is(TAG_ORE)) return true;
        // Only the path is checked, so an item from any namespace named like raw_tin or tin_ingot
        // counts as an ore.
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        return ORE_NAMES.contains(path)
                || path.endsWith("_ore") || path.startsWith("raw_") || path.endsWith("_ingot")
                || path.endsWith("_nugget") || path.endsWith("_gem");
    }
}
