// Stand-in for Minecraft's BasePressurePlateBlock: a pressure plate (what presses it, and its signal, are the engine's).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BasePressurePlateBlock extends Block {
    public BasePressurePlateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
