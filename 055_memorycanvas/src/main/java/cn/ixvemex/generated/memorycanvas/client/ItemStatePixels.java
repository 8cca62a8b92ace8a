package cn.ixvemex.generated.memorycanvas.client;

import net.minecraft.class_1058;

/**
 * Painted pixel data and sprite carried on the item render state.
 */
public interface ItemStatePixels {

    /** 256 ARGB painted pixels, or {@code null}. */
    int[] memoryCanvas$getItemPixels();

    /** The painted atlas sprite, or {@code null}. */
    class_1058 memoryCanvas$getItemSprite();

    /** true when this state carries a painted icon. */
    boolean memoryCanvas$isItemPainted();

    /** Set pixels, sprite and painted flag in one call. */
    void memoryCanvas$setItem(int[] pixels, class_1058 sprite, boolean painted);
}
