// Stand-in for Minecraft's BonemealableBlock: a block that bone meal makes grow.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public interface BonemealableBlock {
    /** 1.20's form (each block answers in one of the two forms, and each form asks the other). */
    default boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state, boolean isClient) {
        // If a block overrides neither form, the two defaults call each other forever; in
        // Minecraft the form is abstract.
        return isValidBonemealTarget(level, pos, state);
    }

    /** 1.21's form, without the side. */
    default boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return isValidBonemealTarget(level, pos, state, level instanceof Level l && l.isClientSide);
    }

    boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state);

    void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state);
}
