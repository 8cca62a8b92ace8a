// Stand-in for Minecraft's StonecutterBlock: the stonecutter, as a kind of block (its use screen is not built here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class StonecutterBlock extends Block {
    /**
     * No facing here, unlike Minecraft's stonecutter.
     */
    public StonecutterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
