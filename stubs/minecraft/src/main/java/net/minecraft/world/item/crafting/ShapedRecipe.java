// Stand-in for Minecraft's ShapedRecipe (1.20's form): a crafting recipe of a fixed pattern of
// ingredients, width by height, matched at any place in the grid, also mirrored.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final String group;
    private final CraftingBookCategory category;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> recipeItems;
    private final ItemStack result;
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
    }

    public ResourceLocation getId() {
        return id;
    }

    public String getGroup() {
        return group;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean showNotification() {
        return showNotification;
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
    public RecipeSerializer<?> getSerializer() {
        return null;
    }

    /** 1.20's getRemainingItems (m_7457_): what stays in the grid, the items' craft remainders (none in the stand-in). */
    public NonNullList<ItemStack> getRemainingItems$1_20(CraftingContainer container) {
        return NonNullList.withSize(container.getContainerSize(), ItemStack.EMPTY);
    }

    /** Reads a "minecraft:crafting_shaped" recipe file: pattern rows, the key of each symbol, the result. */
    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        @Override
        public ShapedRecipe fromJson(ResourceLocation id, com.google.gson.JsonObject json) {
            com.google.gson.JsonArray rows = json.getAsJsonArray("pattern");
            com.google.gson.JsonObject key = json.getAsJsonObject("key");
            int height = rows.size();
            int width = 0;
            for (com.google.gson.JsonElement row : rows) {
                width = Math.max(width, row.getAsString().length());
            }
            NonNullList<Ingredient> items = NonNullList.withSize(width * height, Ingredient.EMPTY);
            for (int y = 0; y < height; y++) {
                String row = rows.get(y).getAsString();
                for (int x = 0; x < row.length(); x++) {
                    String symbol = String.valueOf(row.charAt(x));
                    if (!symbol.equals(" ")) {
                        if (!key.has(symbol)) {
                            throw new com.google.gson.JsonSyntaxException("Pattern references symbol '" + symbol + "' but it's not defined in the key");
                        }
                        items.set(x + y * width, ingredient(key.get(symbol)));
                    }
                }
            }
            com.google.gson.JsonObject result = json.getAsJsonObject("result");
            net.minecraft.world.item.Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(new ResourceLocation(result.get("item").getAsString()));
            ItemStack stack = new ItemStack(item, result.has("count") ? result.get("count").getAsInt() : 1);
            String group = json.has("group") ? json.get("group").getAsString() : "";
            boolean notify = !json.has("show_notification") || json.get("show_notification").getAsBoolean();
            return new ShapedRecipe(id, group, CraftingBookCategory.MISC, width, height, items, stack, notify);
        }

        private static Ingredient ingredient(com.google.gson.JsonElement json) {
            if (json.isJsonArray()) {
                java.util.List<Ingredient> options = new java.util.ArrayList<>();
                json.getAsJsonArray().forEach(element -> options.add(ingredient(element)));
                return new Ingredient(stack -> options.stream().anyMatch(option -> option.test(stack)));
            }
            com.google.gson.JsonObject object = json.getAsJsonObject();
            if (object.has("tag")) {
                return Ingredient.of(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM, new ResourceLocation(object.get("tag").getAsString())));
            }
            return Ingredient.of(net.minecraft.core.registries.BuiltInRegistries.ITEM.get(new ResourceLocation(object.get("item").getAsString())));
        }
    }
}
