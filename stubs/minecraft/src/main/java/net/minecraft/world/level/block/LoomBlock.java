// Stand-in for Minecraft's LoomBlock: the loom, as a kind of block (its use screen is not built here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * No facing state, unlike Minecraft's loom.
 */
public class LoomBlock extends Block {
    public LoomBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
