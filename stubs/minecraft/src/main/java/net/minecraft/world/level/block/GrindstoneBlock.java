// Stand-in for Minecraft's GrindstoneBlock: the grindstone, as a kind of block (its use screen is not built here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * No face or facing state, unlike Minecraft's grindstone.
 */
public class GrindstoneBlock extends Block {
    public GrindstoneBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
