// Stand-in for Minecraft's ComposterBlock: the composter's block (its work is the engine's; here a plain block).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class ComposterBlock extends Block {
    public ComposterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
