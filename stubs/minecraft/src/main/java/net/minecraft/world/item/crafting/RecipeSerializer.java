// Stand-in for Minecraft's RecipeSerializer: makes a recipe of its type from a recipe file's JSON.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;

public interface RecipeSerializer<T extends Recipe<?>> {
    /** Vanilla's shaped crafting serializer (1.20 reads a recipe file through fromJson). */
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = new ShapedRecipe.Serializer();

    /** The recipe of a recipe file (1.20 form; a 1.21 serializer reads it through its codec). */
    default T fromJson(ResourceLocation id, JsonObject json) {
        return codec().read(com.mojang.serialization.JsonOps.INSTANCE, json.asMap());
    }

    /** 1.21: the recipe file's fields (a 1.20 serializer reads JSON through fromJson and has none). */
    default com.mojang.serialization.MapCodec<T> codec() {
        throw new UnsupportedOperationException(getClass().getName() + " reads recipes through fromJson");
    }

    /** 1.21: the recipe's network form (a 1.20 serializer has none in the stand-in). */
    default net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, T> streamCodec() {
        throw new UnsupportedOperationException(getClass().getName() + " has no network form");
    }

    /** Reads the recipe the server sent (recipes are not sent over the stand-in's network). */
    default T fromNetwork(ResourceLocation id, net.minecraft.network.FriendlyByteBuf buffer) {
        throw new UnsupportedOperationException("recipes are not sent over the stand-in's network");
    }

    /** Writes the recipe for a client (recipes are not sent over the stand-in's network). */
    default void toNetwork(net.minecraft.network.FriendlyByteBuf buffer, T recipe) {
        throw new UnsupportedOperationException("recipes are not sent over the stand-in's network");
    }
}
