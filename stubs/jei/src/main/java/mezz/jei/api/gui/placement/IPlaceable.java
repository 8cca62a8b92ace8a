// Stand-in for JEI's IPlaceable: something drawn on a recipe page that can be moved.
package mezz.jei.api.gui.placement;

public interface IPlaceable<THIS extends IPlaceable<THIS>> {
    THIS setPosition(int x, int y);
}
