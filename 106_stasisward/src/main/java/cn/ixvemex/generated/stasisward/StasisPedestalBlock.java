/*
 * Implements a two-block pedestal whose HALF property marks the lower base and the upper capital.
 * Only the lower half gets a StasisPedestalBlockEntity, and every interaction, break and removal
 * is redirected to the lower position before it reaches FieldService. Placement returns the lower
 * state, and m_6402_ then writes the upper half above it. m_7898_ and m_7417_ keep the pair
 * together by turning a half into the default state of Blocks.f_50016_ once its partner is gone.
 * Breaking runs in two steps: m_5707_ records on the block entity whether fuel should drop, and
 * m_6810_ reads that flag when the base is replaced and passes it to
 * FieldService.onPedestalRemoved.
 */
package cn.ixvemex.generated.stasisward;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Two-block pedestal. The lower half is the base and holds the block entity;
 * the upper half is a smaller capital.
 */
@SuppressWarnings("deprecation")
public class StasisPedestalBlock extends Block implements EntityBlock {
    /**
     * HALF decides both the shape and whether a block entity is created.
     */
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.f_61401_;

    /**
     * Base shape: three stacked tiers that narrow upward on the 0–16 coordinate grid, from a
     * 0.8–15.2 footing through 2–14 to a 3.8–12.2 column that reaches the top at 16, so it meets
     * the capital above.
     */
    private static final VoxelShape LOWER = Shapes.m_83124_(
            Block.m_49796_(0.8D, 0.0D, 0.8D, 15.2D, 3.0D, 15.2D),
            Block.m_49796_(2.0D, 3.0D, 2.0D, 14.0D, 6.0D, 14.0D),
            Block.m_49796_(3.8D, 6.0D, 3.8D, 12.2D, 16.0D, 12.2D));
    /**
     * Capital shape: four tiers, from a 3.8–12.2 neck that matches the base column up to a
     * 5.5–10.5 cap, ending at height 8 so the upper half fills only its lower part.
     */
    private static final VoxelShape UPPER = Shapes.m_83124_(
            Block.m_49796_(3.8D, 0.0D, 3.8D, 12.2D, 2.0D, 12.2D),
            Block.m_49796_(2.3D, 2.0D, 2.3D, 13.7D, 4.0D, 13.7D),
            Block.m_49796_(4.5D, 4.0D, 4.5D, 11.5D, 6.0D, 11.5D),
            Block.m_49796_(5.5D, 6.0D, 5.5D, 10.5D, 8.0D, 10.5D));

    public StasisPedestalBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283889_)
                .m_60913_(30.0F, 1200.0F)
                .m_60999_()
                .m_60955_()
                .m_60988_()
                .m_278166_(PushReaction.BLOCK)
                .m_60918_(SoundType.f_154654_)
                .m_60953_(state -> 7)
                .m_60960_((state, level, pos) -> false)
                .m_60971_((state, level, pos) -> false));
        // Registers HALF LOWER as the default state, which is what m_5573_ returns, so a freshly
        // placed block is always the base.
        m_49959_(f_49792_.m_61090_().m_61124_(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(HALF);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
                              CollisionContext context) {
        return state.m_61143_(HALF) == DoubleBlockHalf.UPPER ? UPPER : LOWER;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos,
                              CollisionContext context) {
        // Reuses the same shape for this second shape query, so both queries agree for each half.
        return m_5940_(state, level, pos, context);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos lower = context.m_8083_();
        Level level = context.m_43725_();
        // There must be room for the upper half: with m_151558_ at 320, a base at y 319 fails
        // because 319 >= 319, while y 318 works and the capital goes to 319; returning null
        // cancels placement.
        if (lower.m_123342_() >= level.m_151558_() - 1) return null;
        // The block above must pass m_60629_ for this placement context, because m_6402_ writes
        // the capital there without checking again.
        if (!level.m_8055_(lower.m_7494_()).m_60629_(context)) return null;
        return m_49966_();
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
                        @Nullable LivingEntity placer, ItemStack stack) {
        // Writes the capital above the base with flag 3 right after placement.
        level.m_7731_(pos.m_7494_(), state.m_61124_(HALF, DoubleBlockHalf.UPPER), 3);
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // Only the upper half depends on support; the base always passes.
        if (state.m_61143_(HALF) != DoubleBlockHalf.UPPER) return true;
        BlockState lower = level.m_8055_(pos.m_7495_());
        return lower.m_60713_(this) && lower.m_61143_(HALF) == DoubleBlockHalf.LOWER;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor,
                              LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Each half watches only the neighbor on its partner's side. If that neighbor is not this
        // block in the opposite half, this half becomes the default state of Blocks.f_50016_,
        // which in turn updates the other half. Updates from any other direction fall through to
        // super.
        if (state.m_61143_(HALF) == DoubleBlockHalf.LOWER
                && direction == Direction.UP) {
            return neighbor.m_60713_(this)
                    && neighbor.m_61143_(HALF) == DoubleBlockHalf.UPPER
                    ? state : Blocks.f_50016_.m_49966_();
        }
        if (state.m_61143_(HALF) == DoubleBlockHalf.UPPER
                && direction == Direction.DOWN) {
            return neighbor.m_60713_(this)
                    && neighbor.m_61143_(HALF) == DoubleBlockHalf.LOWER
                    ? state : Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, direction, neighbor, level, pos, neighborPos);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos clickedPos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        // Clicks on the capital are handled as clicks on the base, since only the base has the
        // block entity and fields are matched to pedestals by the base position.
        BlockPos lower = state.m_61143_(HALF) == DoubleBlockHalf.UPPER
                ? clickedPos.m_7495_() : clickedPos;
        ItemStack held = player.m_21120_(hand);
        // Returns before any change when level.f_46443_ is set, so fuel moves and status messages
        // happen only on a ServerLevel.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(level instanceof ServerLevel server)) return InteractionResult.PASS;

        // Sneaking takes priority over the held item: a sneaking player extracts fuel even while
        // holding Items.f_150998_.
        if (player.m_36341_()) {
            FieldService.extractFuel(server, lower, player);
        } else if (held.m_150930_(Items.f_150998_)) {
            // One item is used only when FieldService accepts the insertion and the player's
            // f_35937_ ability flag is off.
            if (FieldService.insertFuel(server, lower, player) && !player.m_150110_().f_35937_) {
                held.m_41774_(1);
            }
        } else {
            StasisFieldData.Field field = FieldService.fieldAtPoint(server, lower);
            // A field that covers this spot but belongs to another pedestal reports 0 fuel here.
            // With no fuel the remaining time is 0, so field is never dereferenced when it is
            // null.
            int fuel = field != null && lower.equals(field.pedestal) ? field.fuel : 0;
            long remaining = fuel <= 0 ? 0L : Math.max(0L, field.fuelEnd - level.m_46467_());
            // Remaining fuel time in whole minutes, rounded up
            long minutes = (remaining + 1199L) / 1200L;
            // The status shows the current fuel against the fixed cap of 7, the same cap the block
            // entity clamps to when it reads a tag.
            player.m_5661_(Component.m_237110_(
                    "message.stasis_ward.pedestal_status", fuel, 7, minutes), true);
        }
        // Every path on a ServerLevel consumes the interaction, even when extraction or insertion
        // did nothing.
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        BlockPos lower = state.m_61143_(HALF) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
        // The drop policy is stored on the base's block entity before removal starts, so m_6810_
        // can later tell a player without m_7500_ (fuel drops) from one with it (no drop).
        if (!level.f_46443_
                && level.m_7702_(lower) instanceof StasisPedestalBlockEntity be) {
            be.dropFuelOnRemove = !player.m_7500_();
        }
        // Breaking the capital clears the base directly with flag 35 and, for a player without
        // m_7500_, spawns one pedestal item at the capital's position. When the base is broken
        // instead, m_7417_ removes the capital.
        if (!level.f_46443_ && state.m_61143_(HALF) == DoubleBlockHalf.UPPER) {
            level.m_7731_(lower, Blocks.f_50016_.m_49966_(), 35);
            if (!player.m_7500_()) {
                Block.m_49840_(level, pos, droppedItem());
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos,
                        BlockState newState, boolean moved) {
        // Runs only when the block is replaced by a different block rather than a HALF change,
        // only for the base, only on a ServerLevel and only for this exact class, so subclasses
        // skip the FieldService call.
        if (!state.m_60713_(newState.m_60734_())
                && state.m_61143_(HALF) == DoubleBlockHalf.LOWER
                && level instanceof ServerLevel server
                && getClass() == StasisPedestalBlock.class) {
            // Fuel drops by default: a missing block entity, or a removal not preceded by m_5707_,
            // leaves the flag true.
            boolean drop = !(level.m_7702_(pos) instanceof StasisPedestalBlockEntity be)
                    || be.dropFuelOnRemove;
            FieldService.onPedestalRemoved(server, pos, drop);
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Only a fueled base emits, and only on about 35% of calls, since the random draw must be
        // at most 0.35.
        if (state.m_61143_(HALF) != DoubleBlockHalf.LOWER
                || !(level.m_7702_(pos) instanceof StasisPedestalBlockEntity be)
                || be.fuel <= 0 || random.m_188501_() > 0.35F) return;
        // Spawns one particle within ±0.275 of the base's center horizontally and 1.45 to 1.9
        // above its bottom, inside the capital's space, drifting slowly upward.
        level.m_7106_(ParticleTypes.f_123810_,
                pos.m_123341_() + 0.5D + (random.m_188500_() - 0.5D) * 0.55D,
                pos.m_123342_() + 1.45D + random.m_188500_() * 0.45D,
                pos.m_123343_() + 0.5D + (random.m_188500_() - 0.5D) * 0.55D,
                0.0D, 0.015D, 0.0D);
    }

    /**
     * Overridable so a subclass can drop a different item when its capital is broken.
     */
    protected ItemStack droppedItem() {
        return new ItemStack(GeneratedMod.STASIS_PEDESTAL_ITEM.get());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The capital gets no block entity; code that needs one maps to the base position first.
        return state.m_61143_(HALF) == DoubleBlockHalf.LOWER
                ? new StasisPedestalBlockEntity(pos, state) : null;
    }
}
