package cn.ixvemex.generated.machinerylegend.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Base of the invisible light blocks that machines carry along (see BodyLightTracker): no shape,
 * nothing drawn, only the light level of its properties.
 */
public class MachineryLightBlock extends Block {
    public MachineryLightBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Nothing is drawn; the block only gives off light.
     */
    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.INVISIBLE;
    }

    /**
     * An empty shape gives no outline and, by default, no collision.
     */
    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        return Shapes.empty();
    }

    /**
     * The state giving the asked light level; a block with one fixed level has only its default.
     */
    public BlockState stateForLevel(final int level) {
        return defaultBlockState();
    }
}
