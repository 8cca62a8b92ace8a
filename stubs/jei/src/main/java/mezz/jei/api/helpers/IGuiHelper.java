// Stand-in for JEI's IGuiHelper: JEI's ready-made drawables.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import net.minecraft.world.item.ItemStack;

public interface IGuiHelper {
    IDrawable createDrawableItemStack(ItemStack stack);

    IDrawable getRecipeArrow();

    /** The plain 18x18 slot. */
    IDrawable getSlotDrawable();
}
