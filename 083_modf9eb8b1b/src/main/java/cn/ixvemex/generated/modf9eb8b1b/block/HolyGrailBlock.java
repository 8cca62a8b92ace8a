/*
 * Defines a goblet-shaped block that carries a GrailBlockEntity. When a player uses it with an
 * empty hand, the server asks ModNetwork to open the grail screen for that player at the block's
 * position. The outline and the collision use one shared VoxelShape built from boxes measured in
 * 1/16-block pixels. The occlusion shape is empty, so the block never counts as covering its
 * neighbours' faces.
 */
package cn.ixvemex.generated.modf9eb8b1b.block;

import cn.ixvemex.generated.modf9eb8b1b.network.ModNetwork;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class HolyGrailBlock extends BaseEntityBlock {
    /**
     * Built by simpleCodec from the block properties alone and returned by codec(), since the
     * block has no other configurable state.
     */
    public static final MapCodec<HolyGrailBlock> CODEC = simpleCodec(HolyGrailBlock::new);

    /**
     * One model pixel as a fraction of a block.
     */
    private static final double PX = 1.0 / 16.0;

    /**
     * Converts pixel coordinates to block units, e.g. box(2.5, 0, 2.5, 13.5, 1, 13.5) becomes
     * 0.15625 to 0.84375 across and 0.0625 tall.
     */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 * PX, y1 * PX, z1 * PX, x2 * PX, y2 * PX, z2 * PX);
    }

    /** Goblet: stepped base, stem, widening cup with an open rim, and two side handles. */
    private static final VoxelShape SHAPE = Shapes.or(
            box(2.5, 0, 2.5, 13.5, 1, 13.5),
            box(3.5, 1, 3.5, 12.5, 2, 12.5),
            box(4.5, 2, 4.5, 11.5, 3, 11.5),
            box(6.5, 3, 6.5, 9.5, 5, 9.5),
            box(5.5, 5, 5.5, 10.5, 8, 10.5),
            box(6.75, 8, 6.75, 9.25, 9, 9.25),
            box(6, 9, 6, 10, 10.5, 10),
            box(5, 10.5, 5, 11, 12, 11),
            box(4, 12, 4, 12, 13.5, 12),
            box(3.5, 13.5, 3.5, 12.5, 14.5, 12.5),
            box(2.5, 15, 2.5, 13.5, 16, 4),
            box(2.5, 15, 12, 13.5, 16, 13.5),
            box(2.5, 15, 4, 4, 16, 12),
            box(12, 15, 4, 13.5, 16, 12),
            box(1, 10.5, 6, 2.5, 15, 10),
            box(2.5, 13.5, 6.5, 4, 14.75, 9.5),
            box(2.5, 10.5, 6.5, 6, 11.75, 9.5),
            box(13.5, 10.5, 6, 15, 15, 10),
            box(12, 13.5, 6.5, 13.5, 14.75, 9.5),
            box(10, 10.5, 6.5, 13.5, 11.75, 9.5)
    );

    public HolyGrailBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * Outline and collision return the same shape, so players bump into the handles and rim
     * exactly where the selection box shows them.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /**
     * An empty occlusion shape keeps the faces of neighbouring blocks drawn around the open
     * goblet.
     */
    @Override
    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.empty();
    }

    /**
     * Each placed grail gets its own entity, which adds its position to GrailZones on load.
     */
    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GrailBlockEntity(pos, state);
    }

    /**
     * Only the server, and only for a ServerPlayer, triggers opening the screen. sidedSuccess
     * returns SUCCESS on the client and CONSUME on the server, so the hand swing still plays
     * client-side.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            ModNetwork.openGrail(sp, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
