// Stand-in for JEI's IRecipeExtrasBuilder: what a category draws over a recipe besides its slots
// (an arrow, lines of text); the stand-in keeps what was added.
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.placement.IPlaceable;
import net.minecraft.network.chat.FormattedText;

public interface IRecipeExtrasBuilder {
    IPlaceable<?> addRecipeArrow();

    IPlaceable<?> addText(FormattedText text, int maxWidth, int maxHeight);
}
