package cn.ixvemex.generated.gshifthudhud.common;

import net.minecraft.world.item.Item;

/**
 * The repair tool: a plain item with 20 uses; XiGundamEntity.interact does the repair.
 */
public class GundamRepairToolItem extends Item {
    /**
     * The 20 uses come from the properties passed in, not from this class.
     */
    public GundamRepairToolItem(Item.Properties properties) {
        super(properties);
    }
}
