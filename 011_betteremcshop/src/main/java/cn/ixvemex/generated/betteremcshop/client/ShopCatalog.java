/*
 * Holds the client-side shop catalog. It feeds catalog packets into a CatalogCache and indexes 128
 * products per tick. Indexing groups products into categories by item namespace and counts them.
 * Once everything is indexed, it sorts the categories by name and marks itself ready.
 * withCurrentLanguage keeps this instance unless the language instance or resources value changed.
 * In that case it builds a new one from the downloaded products with the index and categories
 * rebuilt from scratch.
 */
package cn.ixvemex.generated.betteremcshop.client;

import cn.ixvemex.generated.betteremcshop.ShopNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;

final class ShopCatalog {
    static final class Indexed {
        final ShopNetwork.Product product;
        final String name;
        final String mod;
        final String[] search;

        Indexed(ShopNetwork.Product product, String name, String mod, String[] search) {
            this.product = product;
            this.name = name;
            this.mod = mod;
            this.search = search;
        }
    }

    static final class Category {
        final String id;
        final String name;
        final ItemStack icon;
        /**
         * Incremented while indexing; the all-mods category counts every product.
         */
        int count;

        Category(String id, String name, ItemStack icon) {
            this.id = id;
            this.name = name;
            this.icon = icon;
        }
    }

    final CatalogCache<ShopNetwork.Product, Indexed> data;
    final List<ShopNetwork.Product> products;
    final List<Indexed> indexed;
    final List<Category> categories = new ArrayList<>();
    private final Map<String, Category> categoryMap = new HashMap<>();
    /**
     * Captured at construction and later compared by identity to detect a language change.
     */
    private final Language language = Language.getInstance();
    private final int resources;
    private boolean finalized;

    ShopCatalog(int revision, int expected, int resources) {
        this(new CatalogCache<>(revision, expected), resources);
    }

    private ShopCatalog(CatalogCache<ShopNetwork.Product, Indexed> data, int resources) {
        this.data = data;
        this.resources = resources;
        this.products = data.products();
        this.indexed = data.indexed();
        // These two fixed categories take indices 0 and 1, which tick relies on.
        categories.add(new Category("", Component.translatable("shop.better_emc_shop.all_mods")
                .getString(), new ItemStack(Items.NETHER_STAR)));
        categories.add(new Category(MarketCategory.ID, Component
                .translatable("shop.better_emc_shop.discount_items").getString(),
                new ItemStack(Items.EMERALD)));
    }

    ShopCatalog withCurrentLanguage(int resources) {
        return language == Language.getInstance() && this.resources == resources
                ? this : new ShopCatalog(data.withoutIndex(), resources);
    }

    void receive(ShopNetwork.Catalog packet) {
        for (int i = 0; i < packet.products().size(); i++) {
            // Each product id must equal its position in the whole catalog; with 256 held, the
            // packet must start at 256. Any mismatch drops the packet silently.
            if (packet.products().get(i).id() != products.size() + i) return;
        }
        // The append result is ignored, so a chunk out of sequence is simply not stored.
        data.append(packet.revision(), packet.total(), packet.first(),
                packet.last(), packet.products());
    }

    boolean ready() {
        return finalized;
    }

    void tick() {
        if (finalized) return;
        data.indexBatch(128, product -> {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(product.stack().getItem());
            String mod = id.getNamespace();
            var category = categoryMap.computeIfAbsent(mod, key -> {
                // The display name is "Minecraft" for the minecraft namespace, otherwise the mod's
                // display name, or the namespace if no such mod is loaded. The icon is the first
                // product seen in that namespace.
                String name = key.equals("minecraft") ? "Minecraft"
                        : ModList.get().getModContainerById(key)
                        .map(c -> c.getModInfo().getDisplayName()).orElse(key);
                var result = new Category(key, name, product.stack());
                categories.add(result);
                return result;
            });
            category.count++;
            // Index 0 is the all-mods category.
            categories.get(0).count++;
            String name = product.stack().getHoverName().getString();
            // The search fields use the category display name as the mod, so a query can match a
            // mod's display name.
            return new Indexed(product, name, mod, SearchIndex.build(name, id.toString(),
                    category.name));
        });
        // Sorting and finishing wait until every product is indexed, so ready stays false while
        // batches remain.
        if (data.ready()) {
            // The first two categories (all mods, discounts) stay pinned at the top.
            categories.subList(2, categories.size()).sort(Comparator
                    .comparing(c -> c.name.toLowerCase(Locale.ROOT)));
            finalized = true;
        }
    }
}
