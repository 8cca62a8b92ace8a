// Stand-in for Minecraft's LecternBlock: the lectern's block (its work is the engine's; here a plain block).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * No facing, powered or book state, unlike Minecraft's lectern.
 */
public class LecternBlock extends Block {
    public LecternBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
