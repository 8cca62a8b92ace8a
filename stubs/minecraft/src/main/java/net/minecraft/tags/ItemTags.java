// Stand-in for Minecraft's ItemTags: the vanilla item tags that the mods name (their members are
// given where Items registers them).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    /** Forge's: the item tag of that id. */
    public static TagKey<Item> create(ResourceLocation id) {
        return TagKey.create(Registries.ITEM, id);
    }

    public static final TagKey<Item> LOGS = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("logs"));
    public static final TagKey<Item> FLOWERS = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("flowers"));
    public static final TagKey<Item> SHOVELS = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("shovels"));
    public static final TagKey<Item> FISHES = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("fishes"));
    public static final TagKey<Item> PICKAXES = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("pickaxes"));
    public static final TagKey<Item> AXES = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("axes"));
    public static final TagKey<Item> HOES = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("hoes"));
    public static final TagKey<Item> BOOKSHELF_BOOKS = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("bookshelf_books"));
    public static final TagKey<Item> MUSIC_DISCS = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("music_discs"));
    public static final TagKey<Item> SAPLINGS = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("saplings"));
    public static final TagKey<Item> SWORDS = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("swords"));

    private ItemTags() {
    }
    // part 090 (nether army)
    public static final TagKey<Item> ARROWS = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("arrows"));
    public static final TagKey<Item> SKULLS = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("skulls"));
}
