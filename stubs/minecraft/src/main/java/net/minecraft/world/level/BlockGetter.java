// Stand-in for Minecraft's BlockGetter: what reads the blocks and fluids at positions.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    /** The block entity there (none unless the getter keeps them). */
    default net.minecraft.world.level.block.entity.BlockEntity getBlockEntity(BlockPos pos) {
        // Null for every getter here; Minecraft leaves this abstract.
        return null;
    }

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }
}
