// Stand-in for Sophisticated Core's RecipeHelper: the recipes a container's items make, from the server's recipes.
package net.p3pp3rf1y.sophisticatedcore.util;

import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Container;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class RecipeHelper {
    private RecipeHelper() {
    }

    public static <C extends Container, T extends Recipe<C>> List<T> safeGetRecipesFor(RecipeType<T> recipeType, C container, Level level) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? List.of() : server.getRecipeManager().getRecipesFor(recipeType, container, level);
    }
}
