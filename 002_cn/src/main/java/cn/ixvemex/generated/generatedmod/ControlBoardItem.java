package cn.ixvemex.generated.generatedmod;

import net.minecraft.world.item.Item;

/** Drone control board, a crafting part; it has no use of its own. */
public final class ControlBoardItem extends Item {
    /**
     * Adds no behaviour; every property comes from the caller's Properties.
     */
    public ControlBoardItem(Properties properties) {
        super(properties);
    }
}
