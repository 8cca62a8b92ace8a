// Stand-in for JEI's RecipeType: the id and class of a kind of recipe page.
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds a page kind's id and class but defines no equals or hashCode, so two types made with the
 * same id and class are unequal, unlike JEI's RecipeType, which compares both.
 */
public final class RecipeType<T> {
    private final ResourceLocation uid;
    private final Class<? extends T> recipeClass;

    public RecipeType(ResourceLocation uid, Class<? extends T> recipeClass) {
        this.uid = uid;
        this.recipeClass = recipeClass;
    }

    public static <T> RecipeType<T> create(String namespace, String path, Class<? extends T> recipeClass) {
        return new RecipeType<>(new ResourceLocation(namespace, path), recipeClass);
    }

    public ResourceLocation getUid() {
        return uid;
    }

    public Class<? extends T> getRecipeClass() {
        return recipeClass;
    }
}
