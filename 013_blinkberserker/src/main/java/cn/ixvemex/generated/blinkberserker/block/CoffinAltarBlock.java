/*
 * Implements a two-cell coffin altar whose state carries a facing and a PART value, 0 for the head
 * and 1 for the foot. Placement derives facing from the player's look and checks the foot cell;
 * once the head is in the world it writes its own foot and spawns a sleeper at the head position.
 * Interacting with either half resolves to the head position and wakes the nearby sleeper, or
 * spawns one if none is found. Removal breaks the other half and discards the head's sleeper.
 * footPos and headPos step one block against or along facing, so each undoes the other.
 */
package cn.ixvemex.generated.blinkberserker.block;

import cn.ixvemex.generated.blinkberserker.entity.BlinkBerserker;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Two-block coffin altar. The head cell holds the sleeper; the foot is a
 * shell. Interacting wakes the sleeper, or spawns one if none is found.
 * Breaking either half removes the other and discards the sleeper.
 */
public class CoffinAltarBlock extends Block {

    /** 0 = head (carries the sleeper), 1 = foot. */
    public static final IntegerProperty PART = IntegerProperty.m_61631_("part", 0, 1);

    /** Full-width box, 14/16 of a block tall. */
    private static final VoxelShape SHAPE = Shapes.m_83048_(0.0, 0.0, 0.0, 1.0, 14.0 / 16.0, 1.0);

    public CoffinAltarBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283913_)
                .m_60913_(5.0F, 1200.0F)
                .m_60999_()
                .m_60953_(state -> 4)
                .m_278166_(PushReaction.BLOCK)); // never piston-moved
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(BlockStateProperties.f_61374_, Direction.NORTH)
                .m_61124_(PART, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Both facing and PART are registered here because the constructor and the placement code
        // set both on every state.
        builder.m_61104_(BlockStateProperties.f_61374_, PART);
    }

    // ---- Two-cell layout helpers (head cell = state.facing) ----

    /** Facing points foot → head; the head is on the side facing away from the player's look. */
    public static Direction headFacing(Direction placementLookDirection) {
        // player looks north -> head faces south; foot on the north side
        return placementLookDirection == null ? Direction.NORTH : placementLookDirection.m_122424_();
    }

    /**
     * Example: a head at (0,64,0) facing SOUTH has its foot one block north at (0,64,-1), and
     * headPos of that foot with SOUTH gives back (0,64,0).
     */
    public static BlockPos footPos(BlockPos head, Direction headFacing) {
        return head.m_121945_(headFacing.m_122424_());
    }

    public static BlockPos headPos(BlockPos foot, Direction headFacing) {
        return foot.m_121945_(headFacing);
    }

    /**
     * The block type is checked first, so states of other blocks, which lack PART, are never asked
     * for it.
     */
    private static boolean isPart(BlockState state, int part) {
        return state.m_60734_() instanceof CoffinAltarBlock && state.m_61143_(PART) == part;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // A player looking north gets a south-facing head, so the cell checked for the foot is the
        // one north of the target position.
        Direction facing = headFacing(context.m_8125_());
        BlockPos footPos = footPos(context.m_8083_(), facing);
        BlockState footState = context.m_43725_().m_8055_(footPos);
        // A matching foot already in place is accepted as the mate
        boolean mateReady = isPart(footState, 1)
                && footState.m_61143_(BlockStateProperties.f_61374_) == facing;
        // The foot cell may be air or either of two listed vanilla blocks. Anything else cancels
        // placement by returning null, and the message is sent only when m_7500_ is false for the
        // player.
        if (!mateReady) {
            boolean canReplaceFoot = footState.m_60795_()
                    || footState.m_60713_(Blocks.f_50125_)
                    || footState.m_60713_(Blocks.f_50083_);
            if (!canReplaceFoot) {
                Player player = context.m_43723_();
                if (player != null && !player.m_7500_()) {
                    player.m_5661_(Component.m_237113_("棺材有两格长：头挡板后面还得空一格"), true);
                }
                return null;
            }
        }
        // The returned state is always a head; the foot cell is written only after the head is in
        // the world.
        return this.m_49966_()
                .m_61124_(BlockStateProperties.f_61374_, facing)
                .m_61124_(PART, 0);
    }

    // Once the head is in the world it places its foot cell and spawns the sleeper.
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // Runs only when the level is not client-side and the block is not moving, which keeps the
        // ServerLevel casts below valid.
        if (level.f_46443_ || isMoving) return;

        // Only the head acts here. The foot written below is a PART 1 state, so it falls outside
        // this branch and cannot start a loop.
        if (isPart(state, 0)) {
            Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
            BlockPos footPos = footPos(pos, facing);
            BlockState footState = level.m_8055_(footPos);
            // The foot is copied from this state with PART 1, so it shares the facing. A foot
            // already in place is kept, not rewritten.
            if (!isPart(footState, 1)) {
                level.m_7731_(footPos, state.m_61124_(PART, 1), 3);
            }
            BlinkBerserker.spawnCoffinSleeper((ServerLevel) level, pos);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        if (!level.f_46443_) {
            // A click on the foot steps one block along facing to reach the head, where the
            // sleeper is searched for or spawned.
            BlockPos headPos = isPart(state, 1) ? headPos(pos, state.m_61143_(BlockStateProperties.f_61374_)) : pos;
            BlinkBerserker sleeper = findSleeper(level, headPos);
            if (sleeper == null) {
                BlinkBerserker.spawnCoffinSleeper((ServerLevel) level, headPos);
            } else {
                sleeper.beginCoffinAwakening(player);
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Cleanup runs only on the server, and only when the new state belongs to a different
        // block. A state change that keeps this block does not tear the pair down.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_) {
            Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
            BlockPos otherPos = isPart(state, 1) ? headPos(pos, facing) : footPos(pos, facing);
            BlockState otherState = level.m_8055_(otherPos);
            // The other cell is broken without drops, and only when it is this block with the
            // opposite PART value.
            if (otherState.m_60713_(this) && otherState.m_61143_(PART) != state.m_61143_(PART)) {
                level.m_46953_(otherPos, false, null);
            }
            // Only the head carries a sleeper, so only its removal discards one.
            if (isPart(state, 0)) {
                BlinkBerserker sleeper = findSleeper(level, pos);
                if (sleeper != null) sleeper.m_146870_();
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    /**
     * Searches a box grown by 2.5 blocks around the head cell and keeps only entities that report
     * being the sleeper at this exact head position. It returns null when none match, and the
     * first match when several do.
     */
    private static BlinkBerserker findSleeper(Level level, BlockPos headPos) {
        return level.m_6443_(BlinkBerserker.class, new AABB(headPos).m_82400_(2.5),
                        sleeper -> sleeper.isCoffinSleeperAt(headPos))
                .stream()
                .findFirst()
                .orElse(null);
    }
}
