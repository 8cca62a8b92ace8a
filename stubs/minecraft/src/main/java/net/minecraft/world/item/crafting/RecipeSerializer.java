// Stand-in for Minecraft's RecipeSerializer: makes a recipe of its type from a recipe file's JSON.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;

public interface RecipeSerializer<T extends Recipe<?>> {
    T fromJson(ResourceLocation id, JsonObject json);
}
