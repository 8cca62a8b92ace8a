// Stand-in for Minecraft's JigsawBlock: the jigsaw block, as a kind of block (its use screen is not built here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * No orientation state, unlike Minecraft's jigsaw block.
 */
public class JigsawBlock extends Block {
    public JigsawBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
