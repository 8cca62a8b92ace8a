// Stand-in for Minecraft's NetherPortalBlock: the portal block (its random zombified piglin spawns
// and the travel between dimensions are the engine's).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * No AXIS state here, unlike Minecraft's portal block.
 */
public class NetherPortalBlock extends Block {
    public NetherPortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }
}
