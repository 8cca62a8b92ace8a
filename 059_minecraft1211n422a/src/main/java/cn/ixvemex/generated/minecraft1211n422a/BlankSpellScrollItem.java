package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.world.item.Item;

/** A material only: the adventurer takes it as a trade cost. */
public final class BlankSpellScrollItem extends Item {
    /**
     * No overrides: stack size and other traits come from the properties.
     */
    public BlankSpellScrollItem(Properties properties) { super(properties); }
}
