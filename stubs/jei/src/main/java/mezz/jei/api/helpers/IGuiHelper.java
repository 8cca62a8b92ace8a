// Stand-in for JEI's IGuiHelper: JEI's ready-made drawables.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;

public interface IGuiHelper {
    /** The plain 18x18 slot. */
    IDrawable getSlotDrawable();
}
