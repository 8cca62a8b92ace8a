// Stand-in for Minecraft's ShapedRecipePattern (1.21): a shaped recipe's ingredients, width by height, matched at any
// place in the grid, also mirrored.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Map;
import net.minecraft.core.NonNullList;

public final class ShapedRecipePattern {
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;

    public ShapedRecipePattern(int width, int height, NonNullList<Ingredient> ingredients) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
    }

    /** The pattern's rows, each symbol standing for its key's ingredient (a space for none). */
    public static ShapedRecipePattern of(Map<Character, Ingredient> key, List<String> pattern) {
        // Unlike Minecraft's of(), which trims blank outer rows and columns and rejects key
        // symbols the pattern never uses, this stub keeps the pattern as given and ignores unused
        // symbols.
        int width = pattern.isEmpty() ? 0 : pattern.get(0).length();
        NonNullList<Ingredient> ingredients = NonNullList.withSize(width * pattern.size(), Ingredient.EMPTY);
        for (int y = 0; y < pattern.size(); y++) {
            String row = pattern.get(y);
            for (int x = 0; x < width; x++) {
                char symbol = row.charAt(x);
                if (symbol != ' ') {
                    Ingredient ingredient = key.get(symbol);
                    if (ingredient == null) {
                        throw new IllegalArgumentException("Pattern references symbol '" + symbol + "' but it's not defined in the key");
                    }
                    ingredients.set(x + y * width, ingredient);
                }
            }
        }
        return new ShapedRecipePattern(width, pattern.size(), ingredients);
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public NonNullList<Ingredient> ingredients() {
        return ingredients;
    }

    public boolean matches(CraftingInput input) {
        for (int left = 0; left <= input.width() - width; left++) {
            for (int top = 0; top <= input.height() - height; top++) {
                if (matches(input, left, top, true) || matches(input, left, top, false)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matches(CraftingInput input, int left, int top, boolean mirrored) {
        for (int x = 0; x < input.width(); x++) {
            for (int y = 0; y < input.height(); y++) {
                int px = x - left;
                int py = y - top;
                Ingredient ingredient = Ingredient.EMPTY;
                if (px >= 0 && py >= 0 && px < width && py < height) {
                    ingredient = ingredients.get((mirrored ? width - px - 1 : px) + py * width);
                }
                if (!ingredient.test(input.getItem(x, y))) {
                    return false;
                }
            }
        }
        return true;
    }
}
