// Stand-in for Minecraft's LiquidBlock (Forge's form, taking a fluid supplier): the block a fluid
// stands in; LEVEL 0 is the source, whose fluid state is the fluid's own. Flowing is the engine's.
package net.minecraft.world.level.block;

import java.util.function.Supplier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;
    private final Supplier<? extends FlowingFluid> fluid;

    public LiquidBlock(Supplier<? extends FlowingFluid> fluid, Properties properties) {
        super(properties);
        this.fluid = fluid;
        registerDefaultState(defaultBlockState().setValue(LEVEL, 0));
    }

    /** 1.21's form: the fluid itself. */
    public LiquidBlock(FlowingFluid fluid, Properties properties) {
        this(() -> fluid, properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    public FlowingFluid getFluid() {
        return fluid.get();
    }

    /** The source (level 0) holds the fluid's source state; other levels its flowing form. */
    public FluidState getFluidState(BlockState state) {
        // Every level above 0 gives the same default flowing state here; Minecraft's differs by
        // level.
        return state.getValue(LEVEL) == 0 ? getFluid().getSource().defaultFluidState() : getFluid().getFlowing().defaultFluidState();
    }
    // part 090 (nether army)
    /** A full source's shape: the block's bottom half-inch-deep layer a walker stands on (8 of 16 high). */
    public static final net.minecraft.world.phys.shapes.VoxelShape STABLE_SHAPE = net.minecraft.world.phys.shapes.Shapes.box(0.0, 0.0, 0.0, 1.0, 0.5, 1.0);
}
