package cn.ixvemex.generated.machinerylegend.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Light trailing a soulforge fireball; SoulFireballEntity schedules a tick on it so that it
 * removes itself even if the fireball never cleans up.
 */
public class SoulforgeFireballLightBlock extends MachineryLightBlock {
    public SoulforgeFireballLightBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void tick(final BlockState state, final ServerLevel level, final BlockPos pos, final RandomSource random) {
        // Any scheduled tick removes the light unconditionally, even if the fireball is still
        // nearby; false is the isMoving flag.
        level.removeBlock(pos, false);
    }
}
