/*
 * An invisible block with an empty shape that exists only to give off light where a blazing sun
 * currently is.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The moving light of a blazing sun: BlazingSun places and removes it each tick. */
public class BlazingSunLight extends Block {
    public static final MapCodec<BlazingSunLight> CODEC = simpleCodec(BlazingSunLight::new);

    public BlazingSunLight(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    public MapCodec<? extends Block> codec() { return CODEC; }

    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.INVISIBLE; }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An empty outline, which by default also makes the collision shape empty, so entities
        // pass through and the block cannot be targeted.
        return Shapes.empty();
    }
}
