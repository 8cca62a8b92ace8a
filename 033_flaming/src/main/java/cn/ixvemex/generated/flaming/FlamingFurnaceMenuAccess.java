package cn.ixvemex.generated.flaming;

import net.minecraft.class_1263;
import net.minecraft.class_3956;

/**
 * Implemented by the furnace menu so client code can read the recipe type
 * and the furnace container.
 */
public interface FlamingFurnaceMenuAccess {
    /**
     * Used by the client to decide whether to add the storage button.
     */
    class_3956<?> flaming$getRecipeType();
    class_1263 flaming$getFurnaceContainer();
}
