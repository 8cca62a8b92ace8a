// Stand-in for Minecraft's BlockColors: the tint of a block's textures (grass, leaves, water by biome).
// The stand-in has no biome colours: a tinted face is white.
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    public int getColor(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex) {
        return -1;
    }
}
