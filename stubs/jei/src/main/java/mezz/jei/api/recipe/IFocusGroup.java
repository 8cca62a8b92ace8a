// Stand-in for JEI's IFocusGroup: the ingredients the player looked up (the stand-in keeps none).
package mezz.jei.api.recipe;

public interface IFocusGroup {
    boolean isEmpty();
}
