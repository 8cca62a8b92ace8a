// Stand-in for Minecraft's BrewingStandBlock: the brewing stand's block (its work is the engine's; here a plain block).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BrewingStandBlock extends Block {
    public BrewingStandBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
