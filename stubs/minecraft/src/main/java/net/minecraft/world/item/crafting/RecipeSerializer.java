// Stand-in for Minecraft's RecipeSerializer: makes a recipe of its type from a recipe file's JSON.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;

public interface RecipeSerializer<T extends Recipe<?>> {
    T fromJson(ResourceLocation id, JsonObject json);

    /** Reads the recipe the server sent (recipes are not sent over the stand-in's network). */
    default T fromNetwork(ResourceLocation id, net.minecraft.network.FriendlyByteBuf buffer) {
        throw new UnsupportedOperationException("recipes are not sent over the stand-in's network");
    }

    /** Writes the recipe for a client (recipes are not sent over the stand-in's network). */
    default void toNetwork(net.minecraft.network.FriendlyByteBuf buffer, T recipe) {
        throw new UnsupportedOperationException("recipes are not sent over the stand-in's network");
    }
}
