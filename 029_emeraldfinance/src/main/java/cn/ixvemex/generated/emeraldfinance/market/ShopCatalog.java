/*
 * Defines the fixed shop shelf as an array of entries. Each entry pairs a display stack and price
 * with a factory that builds the stack actually handed out. icon() and grant() both index that
 * array, so one slot index picks both what is shown and what is delivered. The trim and mending
 * entries build their goods at grant time instead of reusing the display.
 */
package cn.ixvemex.generated.emeraldfinance.market;

import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * 常驻商店货架。
 * <p>
 * 每条只存一份配方（display + 取时调用的工厂），展示与发货天然对齐，金额不存在第二处。
 */
public final class ShopCatalog {

    /**
     * SIZE must equal ITEMS.length, which holds 15 entries. As a compile-time constant it can be
     * read, as WalletData does, without initializing this class.
     */
    public static final int SIZE = 15;

    /**
     * @param displayName 覆盖名；为 null 时用 display 的默认名。
     * @param unit        取一件时调用，生成要发出的物品。
     */
    public record Entry(ItemStack display, Component displayName, long price,
                        Function<HolderLookup.Provider, ItemStack> unit) {
        /**
         * Entries built with simple() pass null here, so their name comes from the display stack;
         * the two custom entries use translation keys.
         */
        public Component name() {
            return displayName != null ? displayName : display.getHoverName();
        }
    }

    private static Entry simple(Item item, long price) {
        // The factory makes a new stack on every call, so delivered items never share the display
        // stack.
        return new Entry(new ItemStack(item), null, price, reg -> new ItemStack(item));
    }

    /** 每次取货随机一枚盔甲纹饰——图标固定，乐趣在抽奖。 */
    private static final Item[] ALL_TRIM_TEMPLATES = {
            Items.SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE, Items.DUNE_ARMOR_TRIM_SMITHING_TEMPLATE,
            Items.COAST_ARMOR_TRIM_SMITHING_TEMPLATE, Items.WILD_ARMOR_TRIM_SMITHING_TEMPLATE,
            Items.WARD_ARMOR_TRIM_SMITHING_TEMPLATE, Items.EYE_ARMOR_TRIM_SMITHING_TEMPLATE,
            Items.VEX_ARMOR_TRIM_SMITHING_TEMPLATE, Items.TIDE_ARMOR_TRIM_SMITHING_TEMPLATE,
            Items.SNOUT_ARMOR_TRIM_SMITHING_TEMPLATE, Items.RIB_ARMOR_TRIM_SMITHING_TEMPLATE,
            Items.SPIRE_ARMOR_TRIM_SMITHING_TEMPLATE, Items.WAYFINDER_ARMOR_TRIM_SMITHING_TEMPLATE,
            Items.SHAPER_ARMOR_TRIM_SMITHING_TEMPLATE, Items.SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE,
            Items.RAISER_ARMOR_TRIM_SMITHING_TEMPLATE, Items.HOST_ARMOR_TRIM_SMITHING_TEMPLATE,
            Items.FLOW_ARMOR_TRIM_SMITHING_TEMPLATE, Items.BOLT_ARMOR_TRIM_SMITHING_TEMPLATE,
    };

    private static ItemStack randomTrim(HolderLookup.Provider registries) {
        // Each call draws uniformly from the 18 templates, independent of the VEX template shown
        // as the icon.
        return new ItemStack(ALL_TRIM_TEMPLATES[
                ThreadLocalRandom.current().nextInt(ALL_TRIM_TEMPLATES.length)]);
    }

    private static ItemStack mendingBook(HolderLookup.Provider registries) {
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        // The enchantment lookup needs the provider passed in, and getOrThrow throws if the
        // enchantment is missing from that registry.
        book.enchant(registries.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.MENDING), 1);
        return book;
    }

    /** 货架表：顺序即展示顺序，也是发货下标。 */
    public static final Entry[] ITEMS = {
            simple(ModItems.KING_BADGE.get(), 1_000_000),           // 徽章 100万
            simple(Items.ENCHANTED_GOLDEN_APPLE, 3_000),            // 附魔金苹果 3千
            simple(Items.NETHER_STAR, 12_800),                      // 下界之星 12800
            simple(Items.WITHER_SKELETON_SKULL, 3_000),             // 凋灵头颅 3千
            simple(Items.ELYTRA, 12_000),                           // 鞘翅 1万2
            simple(Items.NETHERITE_INGOT, 6_400),                   // 下界合金 6400
            simple(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE, 4_500),
            new Entry(new ItemStack(Items.VEX_ARMOR_TRIM_SMITHING_TEMPLATE),   // 随机盔甲纹饰
                    Component.translatable("shop.emerald_finance.random_trim"), 1_200,
                    ShopCatalog::randomTrim),
            simple(Items.TOTEM_OF_UNDYING, 2_000),                  // 不死图腾 2千
            simple(Items.DIAMOND, 500),                             // 钻石 500
            simple(Items.VERDANT_FROGLIGHT, 100),
            simple(Items.OCHRE_FROGLIGHT, 100),
            simple(Items.PEARLESCENT_FROGLIGHT, 100),
            new Entry(new ItemStack(Items.ENCHANTED_BOOK),          // 经验修补·1 附魔书
                    Component.translatable("shop.emerald_finance.mending_book"), 2_000,
                    ShopCatalog::mendingBook),
            simple(Items.EXPERIENCE_BOTTLE, 100),                   // 经验瓶 100
    };

    private ShopCatalog() {}

    /**
     * An index outside 0 to SIZE - 1 throws ArrayIndexOutOfBoundsException, both here and in
     * grant().
     */
    public static ItemStack icon(int index) {
        return ITEMS[index].display();
    }

    /** 取一件成品。 */
    public static ItemStack grant(int index, HolderLookup.Provider registries) {
        return ITEMS[index].unit().apply(registries);
    }
}
