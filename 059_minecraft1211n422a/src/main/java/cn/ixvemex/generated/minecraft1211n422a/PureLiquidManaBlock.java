/*
 * A fluid block for pure liquid mana whose only behaviour of its own is an occasional client-side
 * bubbling sound.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;

/**
 * Pure liquid mana in the world (ManaEvents poisons what stands in it); it bubbles now and then.
 */
public final class PureLiquidManaBlock extends LiquidBlock {
    public PureLiquidManaBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) {
        super(fluid, properties);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // One chance in 100 per animation call. Pitch varies from 0.9 to 1.1 so repeated bubbles
        // differ. The final false plays the sound without distance delay, and being a local sound
        // it is heard only on this client.
        if (random.nextInt(100) == 0) {
            level.playLocalSound(pos, GeneratedMod.PURE_LIQUID_MANA_BUBBLE.get(), SoundSource.BLOCKS,
                    0.6F, 0.9F + random.nextFloat() * 0.2F, false);
        }
    }
}
