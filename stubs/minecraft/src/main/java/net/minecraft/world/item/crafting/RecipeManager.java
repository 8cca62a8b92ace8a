// Stand-in for Minecraft's RecipeManager: the server's recipes by id (no recipe data is read; a
// caller puts them in); 1.20 recipes are looked up by kind as the furnaces do.
package net.minecraft.world.item.crafting;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final Map<ResourceLocation, RecipeHolder<?>> byName = new LinkedHashMap<>();

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byName.get(id));
    }

    /** Puts the recipes in place of all there were, as a reload does. */
    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        byName.clear();
        recipes.forEach(recipe -> byName.put(recipe.id(), recipe));
    }

    /** The first recipe of that kind that the container's items match (1.20 form). */
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> Optional<T> getRecipeFor(RecipeType<T> type, C container, Level level) {
        return byName.values().stream().map(RecipeHolder::value)
            .filter(recipe -> recipe instanceof Recipe<?> r && r.getType() == type && ((Recipe<C>) r).matches(container, level))
            .map(recipe -> (T) recipe).findFirst();
    }

    @SuppressWarnings("unchecked")
    public static <C extends Container, T extends Recipe<C>> CachedCheck<C, T> createCheck(RecipeType<? extends T> type) {
        // Nothing is cached: each call searches every recipe, unlike Minecraft's check, which
        // first retries the recipe it last matched.
        return (container, level) -> level.getRecipeManager().getRecipeFor((RecipeType<T>) type, container, level);
    }

    public interface CachedCheck<C extends Container, T extends Recipe<C>> {
        Optional<T> getRecipeFor(C container, Level level);
    }

    /** The recipes of that type that the container's items make, in the order they were put. */
    @SuppressWarnings("unchecked")
    public <C extends net.minecraft.world.Container, T extends Recipe<C>> java.util.List<T> getRecipesFor(RecipeType<T> type, C container, net.minecraft.world.level.Level level) {
        // Kept in insertion order, where Minecraft sorts the matches by their results' description
        // ids.
        java.util.List<T> result = new java.util.ArrayList<>();
        for (RecipeHolder<?> holder : byName.values()) {
            if (holder.value() instanceof Recipe<?> recipe && recipe.getType() == type && ((T) recipe).matches(container, level)) {
                result.add((T) recipe);
            }
        }
        return result;
    }

    /** Every recipe, in the order they were put. */
    public java.util.Collection<RecipeHolder<?>> getRecipes() {
        return byName.values();
    }

    /** 1.20's getRecipes (m_44051_): every recipe itself, in the order they were put. */
    public java.util.Collection<Recipe<?>> getRecipes$1_20() {
        java.util.List<Recipe<?>> recipes = new java.util.ArrayList<>();
        for (RecipeHolder<?> holder : byName.values()) {
            recipes.add((Recipe<?>) holder.value());
        }
        return recipes;
    }

    /** 1.21 form: the first recipe of that kind whose input slot the single item matches, with its id. */
    @SuppressWarnings("unchecked")
    public <T extends Recipe<?>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, SingleRecipeInput input, Level level) {
        net.minecraft.world.SimpleContainer container = new net.minecraft.world.SimpleContainer(1);
        container.setItem(0, input.item());
        return byName.values().stream()
            .filter(holder -> holder.value() instanceof Recipe<?> r && r.getType() == type && ((Recipe<Container>) r).matches(container, level))
            .map(holder -> (RecipeHolder<T>) holder).findFirst();
    }

    /** 1.21 form: the first recipe of that kind that the crafting grid's items match, with its id. */
    @SuppressWarnings("unchecked")
    public <T extends Recipe<?>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, CraftingInput input, Level level) {
        return byName.values().stream()
            .filter(holder -> holder.value() instanceof Recipe<?> r && r.getType() == type && r.matches(input, level))
            .map(holder -> (RecipeHolder<T>) holder).findFirst();
    }

    /** 1.21 form: every recipe of that kind, with its id. */
    @SuppressWarnings("unchecked")
    public <T extends Recipe<?>> java.util.List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        java.util.List<RecipeHolder<T>> result = new java.util.ArrayList<>();
        for (RecipeHolder<?> holder : byName.values()) {
            if (holder.value() instanceof Recipe<?> recipe && recipe.getType() == type) {
                result.add((RecipeHolder<T>) holder);
            }
        }
        return result;
    }

    /** Every recipe, in the manager's order (1.21; part 059). */
    public java.util.Collection<RecipeHolder<?>> getOrderedRecipes() {
        return java.util.List.copyOf(getRecipes());
    }
}
