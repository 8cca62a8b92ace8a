/*
 * Gives the soul meteorite block an item form; the constructor passes its block and properties
 * straight to BlockItem.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/** The soul meteorite block's item. */
public final class SoulMeteoriteItem extends BlockItem {
    public SoulMeteoriteItem(Block block, Properties properties) {
        super(block, properties);
    }
}
