// Stand-in for Minecraft's BaseFireBlock: fire, which stays only on a block
// (its spreading and burning out are the engine's).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public class BaseFireBlock extends Block {
    public BaseFireBlock(Properties properties) {
        super(properties);
    }

    /** The fire to place at the position. */
    public static BlockState getState(BlockGetter level, BlockPos pos) {
        // Always plain fire here; Minecraft gives soul fire above soul-fire base blocks.
        return Blocks.FIRE.defaultBlockState();
    }

    /** The damage it does each tick to what stands in it (1; soul fire's 2). */
    protected float fireDamage() {
        return 1.0F;
    }

    /** What stands in it catches fire for 8 seconds (unless immune) and is hurt by the fire. */
    @Override
    protected void entityInside(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.world.entity.Entity entity) {
        if (!entity.fireImmune()) {
            entity.igniteForSeconds(8.0F);
        }
        entity.hurt(level.damageSources().inFire(), fireDamage());
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return !level.getBlockState(pos.below()).isAir();
    }
    // part 090 (nether army)
    /** Whether fire may be lit at the position: the block there is air. */
    public static boolean canBePlacedAt(net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.core.Direction direction) {
        return level.getBlockState(pos).isAir();
    }


    /** Whether this fire may stand on the block (the game's fire and soul fire answer from the block). */
    protected boolean canBurn(BlockState state) {
        return !state.isAir();
    }
}
