package cn.ixvemex.generated.bossboss1pngbossbos.item;

import net.minecraft.world.item.Item;

/** The magic sword core dropped by the ender dragon and wardens and found in chests: a plain item. */
public class MagicSwordCoreItem extends Item {
    /**
     * No overrides, so this behaves exactly as a plain Item with the given properties.
     */
    public MagicSwordCoreItem(Item.Properties properties) {
        super(properties);
    }
}
