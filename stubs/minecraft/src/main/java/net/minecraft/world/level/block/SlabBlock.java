// Stand-in for Minecraft's SlabBlock: a half block (the stand-in keeps no top or bottom half).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * No TYPE or WATERLOGGED state, unlike Minecraft's slab.
 */
public class SlabBlock extends Block {
    public SlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
