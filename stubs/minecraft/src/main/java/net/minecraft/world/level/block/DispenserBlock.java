// Stand-in for Minecraft's DispenserBlock: the dispenser's block (its work is the engine's; here a plain block).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class DispenserBlock extends Block {
    public DispenserBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
