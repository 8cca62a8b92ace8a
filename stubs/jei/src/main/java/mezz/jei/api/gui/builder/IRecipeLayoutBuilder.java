// Stand-in for JEI's IRecipeLayoutBuilder: where a category lays out a recipe's slots.
package mezz.jei.api.gui.builder;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addInputSlot(int x, int y);

    IRecipeSlotBuilder addOutputSlot(int x, int y);

    /** The inputs may go in any order (part 059). */
    default void setShapeless() {
    }
}
