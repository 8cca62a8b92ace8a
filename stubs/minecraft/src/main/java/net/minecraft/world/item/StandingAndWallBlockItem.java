// Stand-in for Minecraft's StandingAndWallBlockItem: a block item placing one block on the ground and
// another against a wall.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;

public class StandingAndWallBlockItem extends BlockItem {
    protected final Block wallBlock;

    /**
     * Unlike Minecraft, attachmentDirection is ignored.
     */
    public StandingAndWallBlockItem(Block block, Block wallBlock, Item.Properties properties, Direction attachmentDirection) {
        super(block, properties);
        this.wallBlock = wallBlock;
    }
}
