/*
 * Defines the altar block with one fixed outline made from fourteen boxes and an empty occlusion
 * shape, so faces of neighbouring blocks keep rendering through its gaps.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class GolemAltarBlock extends Block {
    public static final MapCodec<GolemAltarBlock> CODEC = simpleCodec(GolemAltarBlock::new);
    /**
     * Coordinates are sixteenths of a block: a base plate, a narrower pillar, a full-width slab
     * from height 11 to 14, a stepped cap, four corner posts up to 16 and two thin plates on the
     * pillar's sides.
     */
    private static final VoxelShape SHAPE = Shapes.or(
        box(1, 0, 1, 15, 3, 15), box(2, 3, 2, 14, 4, 14), box(4, 4, 4, 12, 10, 12),
        box(3, 10, 3, 13, 11, 13), box(0, 11, 0, 16, 14, 16), box(2, 14, 2, 14, 14.5, 14),
        box(5, 14.5, 5, 11, 15, 11), box(6, 15, 6, 10, 16, 10), box(1, 14, 1, 4, 16, 4),
        box(12, 14, 1, 15, 16, 4), box(1, 14, 12, 4, 16, 15), box(12, 14, 12, 15, 16, 15),
        box(6, 5, 3.5, 10, 9, 4), box(6, 5, 12, 10, 9, 12.5));

    public GolemAltarBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override protected MapCodec<? extends Block> codec() { return CODEC; }
    /**
     * The same shape is returned for every state and context, and the default collision shape
     * falls back to it as well.
     */
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return SHAPE; }
    @Override protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) { return Shapes.empty(); }
}
