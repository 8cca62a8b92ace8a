// Stand-in for Minecraft's SimpleCookingSerializer: reads a cooking recipe's file (group, category,
// ingredient, result, experience, cookingtime, the time defaulting to the serializer's).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class SimpleCookingSerializer<T extends AbstractCookingRecipe> implements RecipeSerializer<T> {
    private final AbstractCookingRecipe.Factory<T> factory;
    private final int defaultCookingTime;
    private final com.mojang.serialization.MapCodec<T> codec;

    public SimpleCookingSerializer(AbstractCookingRecipe.Factory<T> factory, int defaultCookingTime) {
        this.factory = factory;
        this.defaultCookingTime = defaultCookingTime;
        this.codec = new com.mojang.serialization.MapCodec<>() {
            @Override
            public <O> T read(com.mojang.serialization.DynamicOps<O> ops, java.util.Map<?, ?> map) {
                JsonObject json = new JsonObject();
                map.forEach((key, value) -> json.add(String.valueOf(key), (JsonElement) value));
                return fromJson(json);
            }
        };
    }

    @Override
    public com.mojang.serialization.MapCodec<T> codec() {
        return codec;
    }

    private T fromJson(JsonObject json) {
        // Minecraft also accepts an ingredient written as a list of alternatives, but this stub
        // reads only a single object with a tag or an item, so such a list fails here.
        JsonObject ingredientJson = json.getAsJsonObject("ingredient");
        Ingredient ingredient = ingredientJson.has("tag")
            ? Ingredient.of(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM, ResourceLocation.parse(ingredientJson.get("tag").getAsString())))
            : Ingredient.of(BuiltInRegistries.ITEM.get(ResourceLocation.parse(ingredientJson.get("item").getAsString())));
        JsonObject resultJson = json.getAsJsonObject("result");
        ItemStack result = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(resultJson.get("id").getAsString())),
            resultJson.has("count") ? resultJson.get("count").getAsInt() : 1);
        CookingBookCategory category = json.has("category")
            ? CookingBookCategory.valueOf(json.get("category").getAsString().toUpperCase(java.util.Locale.ROOT)) : CookingBookCategory.MISC;
        return factory.create(json.has("group") ? json.get("group").getAsString() : "", category, ingredient, result,
            json.has("experience") ? json.get("experience").getAsFloat() : 0.0F,
            json.has("cookingtime") ? json.get("cookingtime").getAsInt() : defaultCookingTime);
    }
}
