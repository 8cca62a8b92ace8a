// Stand-in for Forge's CraftingHelper: the registry of custom ingredient types by id, and reading an
// ingredient of such a type ({"type": id, ...}) from recipe JSON.
package net.minecraftforge.common.crafting;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;

public final class CraftingHelper {
    private static final Map<ResourceLocation, IIngredientSerializer<?>> INGREDIENTS = new HashMap<>();

    private CraftingHelper() {
    }

    public static <T extends Ingredient> IIngredientSerializer<T> register(ResourceLocation id, IIngredientSerializer<T> serializer) {
        if (INGREDIENTS.containsKey(id)) {
            throw new IllegalStateException("Duplicate recipe ingredient serializer: " + id);
        }
        INGREDIENTS.put(id, serializer);
        return serializer;
    }

    /** The ingredient of a custom type; null when the type is not registered. */
    public static Ingredient getIngredient(JsonObject json) {
        // Forge parses typeless JSON and throws on unknown types; here both give null.
        IIngredientSerializer<?> serializer = json.has("type") ? INGREDIENTS.get(new ResourceLocation(json.get("type").getAsString())) : null;
        return serializer == null ? null : serializer.parse(json);
    }
}
