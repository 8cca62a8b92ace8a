// Stand-in for Minecraft's ShapedRecipe (1.20's form): a crafting recipe of a fixed pattern of
// ingredients, width by height, matched at any place in the grid, also mirrored.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Matches a 1.20 container by trying the pattern at every offset, plain and mirrored, and matches
 * a 1.21 input through its ShapedRecipePattern; the codec reads recipe JSON, and the stream codec
 * writes the grid cell by cell.
 */
public class ShapedRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final String group;
    private final CraftingBookCategory category;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> recipeItems;
    private final ItemStack result;
    /** 1.21's pattern (of a 1.20 recipe too: its width, height and ingredients). */
    public final ShapedRecipePattern pattern;
    private final boolean showNotification;

    public ShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height,
                        NonNullList<Ingredient> recipeItems, ItemStack result) {
        this(id, group, category, width, height, recipeItems, result, true);
    }

    /** With whether unlocking it shows a toast. */
    public ShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height,
                        NonNullList<Ingredient> recipeItems, ItemStack result, boolean showNotification) {
        this.showNotification = showNotification;
        this.id = id;
        this.group = group;
        this.category = category;
        this.width = width;
        this.height = height;
        this.recipeItems = recipeItems;
        this.result = result;
        this.pattern = new ShapedRecipePattern(width, height, recipeItems);
    }

    /** 1.21's form: no id (its holder has it), the pattern. */
    public ShapedRecipe(String group, CraftingBookCategory category, ShapedRecipePattern pattern, ItemStack result, boolean showNotification) {
        this.id = null;
        this.group = group;
        this.category = category;
        this.width = pattern.width();
        this.height = pattern.height();
        this.recipeItems = pattern.ingredients();
        this.result = result;
        this.pattern = pattern;
        this.showNotification = showNotification;
    }

    public ShapedRecipe(String group, CraftingBookCategory category, ShapedRecipePattern pattern, ItemStack result) {
        this(group, category, pattern, result, true);
    }

    @Override
    public String getGroup() {
        return group;
    }

    @Override
    public boolean showNotification() {
        return showNotification;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width >= this.width && height >= this.height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean matches(CraftingInput input, net.minecraft.world.level.Level level) {
        return pattern.matches(input);
    }

    public ResourceLocation getId() {
        return id;
    }

    public CraftingBookCategory category() {
        return category;
    }

    @Override
    public boolean matches(CraftingContainer container, Level level) {
        for (int x = 0; x <= container.getWidth() - width; x++) {
            for (int y = 0; y <= container.getHeight() - height; y++) {
                if (matches(container, x, y, true) || matches(container, x, y, false)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matches(CraftingContainer container, int left, int top, boolean mirrored) {
        for (int x = 0; x < container.getWidth(); x++) {
            for (int y = 0; y < container.getHeight(); y++) {
                int px = x - left;
                int py = y - top;
                Ingredient ingredient = Ingredient.EMPTY;
                if (px >= 0 && py >= 0 && px < width && py < height) {
                    ingredient = recipeItems.get((mirrored ? width - px - 1 : px) + py * width);
                }
                if (!ingredient.test(container.getItem(x + y * container.getWidth()))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack getResultItem(RegistryAccess registryAccess) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return recipeItems;
    }

    /** The serializer that made it (a subclass names its own). */
    @Override
    public RecipeSerializer<?> getSerializer() {
        // Null here, unlike Minecraft, whose shaped recipe returns RecipeSerializer.SHAPED_RECIPE.
        return null;
    }

    /** 1.20's getRemainingItems (m_7457_): what stays in the grid, the items' craft remainders (none in the stand-in). */
    public NonNullList<ItemStack> getRemainingItems$1_20(CraftingContainer container) {
        return NonNullList.withSize(container.getContainerSize(), ItemStack.EMPTY);
    }

    /** 1.21's getRemainingItems: what stays in the grid, the items' craft remainders (none in the stand-in). */
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        return NonNullList.withSize(input.size(), ItemStack.EMPTY);
    }

    /** 1.21's serializer of shaped recipes: a recipe file's fields (group, category, key, pattern, result, show_notification), and the network form. */
    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        public static final com.mojang.serialization.MapCodec<ShapedRecipe> CODEC = new com.mojang.serialization.MapCodec<>() {
            @Override
            public <T> ShapedRecipe read(com.mojang.serialization.DynamicOps<T> ops, java.util.Map<?, ?> map) {
                com.google.gson.JsonObject json = new com.google.gson.JsonObject();
                map.forEach((key, value) -> json.add(String.valueOf(key), (com.google.gson.JsonElement) value));
                java.util.Map<Character, Ingredient> key = new java.util.HashMap<>();
                // Each key keeps only its first character, and each value must be one object with
                // a tag or an item, unlike Minecraft's codec, which rejects keys that are not a
                // single character and also accepts a list of alternatives.
                json.getAsJsonObject("key").entrySet().forEach(entry -> key.put(entry.getKey().charAt(0), ingredient(entry.getValue())));
                java.util.List<String> rows = new java.util.ArrayList<>();
                json.getAsJsonArray("pattern").forEach(row -> rows.add(row.getAsString()));
                com.google.gson.JsonObject resultJson = json.getAsJsonObject("result");
                // Reads only the item, under id or item, and the count, so any components that
                // Minecraft's result codec would apply are dropped.
                ItemStack result = new ItemStack(item(resultJson.get(resultJson.has("id") ? "id" : "item").getAsString()), resultJson.has("count") ? resultJson.get("count").getAsInt() : 1);
                CraftingBookCategory category = json.has("category")
                    ? CraftingBookCategory.valueOf(json.get("category").getAsString().toUpperCase(java.util.Locale.ROOT)) : CraftingBookCategory.MISC;
                return new ShapedRecipe(json.has("group") ? json.get("group").getAsString() : "", category, ShapedRecipePattern.of(key, rows), result,
                    !json.has("show_notification") || json.get("show_notification").getAsBoolean());
            }
        };

        public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ShapedRecipe> STREAM_CODEC =
            net.minecraft.network.codec.StreamCodec.of((buffer, recipe) -> {
                buffer.writeUtf(recipe.group);
                buffer.writeEnum(recipe.category);
                buffer.writeVarInt(recipe.width);
                buffer.writeVarInt(recipe.height);
                for (Ingredient ingredient : recipe.recipeItems) {
                    ItemStack[] items = ingredient.getItems();
                    buffer.writeVarInt(items.length);
                    for (ItemStack stack : items) {
                        buffer.writeItem(stack);
                    }
                }
                buffer.writeItem(recipe.result);
                buffer.writeBoolean(recipe.showNotification);
            }, buffer -> {
                String group = buffer.readUtf();
                CraftingBookCategory category = buffer.readEnum(CraftingBookCategory.class);
                int width = buffer.readVarInt();
                int height = buffer.readVarInt();
                NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
                for (int i = 0; i < ingredients.size(); i++) {
                    ItemStack[] items = new ItemStack[buffer.readVarInt()];
                    for (int j = 0; j < items.length; j++) {
                        items[j] = buffer.readItem();
                    }
                    ingredients.set(i, items.length == 0 ? Ingredient.EMPTY : Ingredient.of(items));
                }
                ItemStack result = buffer.readItem();
                return new ShapedRecipe(group, category, new ShapedRecipePattern(width, height, ingredients), result, buffer.readBoolean());
            });

        private static net.minecraft.world.item.Item item(String id) {
            return net.minecraft.core.registries.BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        }

        private static Ingredient ingredient(com.google.gson.JsonElement json) {
            com.google.gson.JsonObject object = json.getAsJsonObject();
            if (object.has("tag")) {
                return Ingredient.of(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM, ResourceLocation.parse(object.get("tag").getAsString())));
            }
            return Ingredient.of(item(object.get("item").getAsString()));
        }

        @Override
        public com.mojang.serialization.MapCodec<ShapedRecipe> codec() {
            return CODEC;
        }

        @Override
        public net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ShapedRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
