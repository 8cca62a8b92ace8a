// Stand-in for Minecraft's ShulkerBoxBlock: a shulker box, as a kind of block (its use screen is not built here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * No FACING state, unlike Minecraft's shulker box.
 */
public class ShulkerBoxBlock extends Block {
    public ShulkerBoxBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
