// Stand-in for Minecraft's AbstractCookingRecipe: one input item cooked into a result, with its time and experience.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Holds one ingredient, a result, experience and cooking time; matches tests only slot 0 of the
 * container, and assemble gives a copy of the result while getResultItem returns the stored stack.
 */
public abstract class AbstractCookingRecipe implements Recipe<Container> {
    protected final RecipeType<?> type;
    protected final ResourceLocation id;
    protected final Ingredient ingredient;
    protected final ItemStack result;
    protected final float experience;
    protected final int cookingTime;

    protected String group = "";
    protected CookingBookCategory category = CookingBookCategory.MISC;

    /** 1.21's form: the recipe manager holds the id (part 059). */
    public AbstractCookingRecipe(RecipeType<?> type, String group, CookingBookCategory category, Ingredient ingredient,
                                 ItemStack result, float experience, int cookingTime) {
        this(type, null, group, category, ingredient, result, experience, cookingTime);
    }

    public AbstractCookingRecipe(RecipeType<?> type, ResourceLocation id, String group, CookingBookCategory category, Ingredient ingredient,
                                 ItemStack result, float experience, int cookingTime) {
        this.group = group;
        this.category = category;
        this.type = type;
        this.id = id;
        this.ingredient = ingredient;
        this.result = result;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    @Override
    public boolean matches(Container container, Level level) {
        return ingredient.test(container.getItem(0));
    }

    @Override
    public ItemStack assemble(Container container, RegistryAccess registryAccess) {
        return result.copy();
    }

    @Override
    public ItemStack getResultItem(RegistryAccess registryAccess) {
        return result;
    }

    @Override
    public net.minecraft.core.NonNullList<Ingredient> getIngredients() {
        return net.minecraft.core.NonNullList.withSize(1, ingredient);
    }

    /** The recipe's id (1.20: the recipe knows it; the recipe manager holds it by it). */
    public ResourceLocation getId() {
        return id;
    }

    @Override
    public RecipeType<?> getType() {
        return type;
    }

    public float getExperience() {
        return experience;
    }

    public int getCookingTime() {
        return cookingTime;
    }

    public CookingBookCategory category() {
        return category;
    }

    public String getGroup() {
        return group;
    }

    /** The furnace shown on the recipe's toast. */
    public ItemStack getToastSymbol() {
        // Every cooking recipe shows a furnace here, even a BlastingRecipe, unlike Minecraft,
        // whose blasting recipe shows a blast furnace.
        return new ItemStack(net.minecraft.world.item.Items.FURNACE);
    }

    /** Makes a cooking recipe of its fields (1.21). */
    @FunctionalInterface
    public interface Factory<T extends AbstractCookingRecipe> {
        T create(String group, CookingBookCategory category, Ingredient ingredient, ItemStack result, float experience, int cookingTime);
    }
}
