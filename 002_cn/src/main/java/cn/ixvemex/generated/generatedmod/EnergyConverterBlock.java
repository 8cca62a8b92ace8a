/*
 * Implements a two-block-tall converter whose lower half counts how many of its four horizontal
 * sides receive a redstone signal, and stores that count as ENERGY in both halves. Placement sets
 * the lower half, and setPlacedBy then adds the upper half. updateShape turns a half into air once
 * its partner no longer matches, so losing one half clears the other. First placement, neighbour
 * changes and placing the upper half all call updateEnergy at the lower position, which writes the
 * count and reports it to EnergyNetworkState; removal drops that position from the state.
 * Right-clicking shows the charge, or sends a prompt payload when the converter is full inside a
 * microcosm dimension.
 */
package cn.ixvemex.generated.generatedmod;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class EnergyConverterBlock extends Block {
    public static final MapCodec<EnergyConverterBlock> CODEC = simpleCodec(EnergyConverterBlock::new);
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    /**
     * The range 0..4 matches the four horizontal sides counted in updateEnergy. MAX_ENERGY must
     * equal the property's upper bound, or isFullyPowered and the full checks could never pass.
     */
    public static final IntegerProperty ENERGY = IntegerProperty.create("energy", 0, 4);
    public static final int MAX_ENERGY = 4;

    /**
     * The lower half is 14 pixels wide and the upper half 12. Both span the full block height, so
     * together they form one column.
     */
    private static final VoxelShape LOWER_SHAPE = Block.box(1, 0, 1, 15, 16, 15);
    private static final VoxelShape UPPER_SHAPE = Block.box(2, 0, 2, 14, 16, 14);

    public EnergyConverterBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(HALF, DoubleBlockHalf.LOWER)
                .setValue(ENERGY, 0));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos position = context.getClickedPos();
        Level level = context.getLevel();
        // The block above must also be free for the upper half: the clicked row must be below the
        // top build row, the position above must be inside the world border, and it must be
        // replaceable. Returning null cancels placement. For example, with a max build height of
        // 320, y 318 is accepted because the upper half lands at 319.
        return position.getY() < level.getMaxBuildHeight() - 1
                && level.getWorldBorder().isWithinBounds(position.above())
                && level.getBlockState(position.above()).canBeReplaced(context)
                ? defaultBlockState().setValue(HALF, DoubleBlockHalf.LOWER).setValue(ENERGY, 0)
                : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos position, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        BlockPos upper = position.above();
        // The upper half copies the placed state, so it starts at ENERGY 0 until updateEnergy sets
        // both halves.
        level.setBlock(upper, state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        if (!level.isClientSide && level instanceof ServerLevel serverLevel) {
            updateEnergy(serverLevel, position);
        }
    }

    @Override
    protected BlockState updateShape(
            BlockState state,
            Direction direction,
            BlockState neighbourState,
            LevelAccessor level,
            BlockPos position,
            BlockPos neighbourPosition
    ) {
        // Each half watches only its partner's side: the lower half looks up and the upper half
        // looks down. Other directions fall back to the default behaviour.
        Direction linkedHalf = state.getValue(HALF) == DoubleBlockHalf.LOWER ? Direction.UP : Direction.DOWN;
        if (direction != linkedHalf) {
            return super.updateShape(state, direction, neighbourState, level, position, neighbourPosition);
        }
        // The partner must be this block with the opposite HALF. If it was broken or replaced,
        // this half becomes air as well.
        boolean linked = neighbourState.is(this) && neighbourState.getValue(HALF) != state.getValue(HALF);
        return linked ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    protected void neighborChanged(
            BlockState state,
            Level level,
            BlockPos position,
            Block block,
            BlockPos fromPosition,
            boolean movedByPiston
    ) {
        // Redstone changes can reach either half, and both are resolved to the lower position,
        // where the charge is counted.
        if (!level.isClientSide && level instanceof ServerLevel serverLevel) {
            updateEnergy(serverLevel, lowerPos(position, state));
        }
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos position, BlockState oldState, boolean movedByPiston) {
        // Skipped when the old state was already this block, as happens when updateEnergy rewrites
        // ENERGY, so that rewrite does not start another recount.
        if (!level.isClientSide && !oldState.is(this) && level instanceof ServerLevel serverLevel) {
            updateEnergy(serverLevel, lowerPos(position, state));
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos position, BlockState newState, boolean movedByPiston) {
        // Runs only when the block becomes something else. ENERGY changes keep the same block and
        // must not drop the converter from the network.
        if (!level.isClientSide && !newState.is(this) && level instanceof ServerLevel serverLevel) {
            EnergyNetworkState.removeConverter(serverLevel, lowerPos(position, state));
        }
        super.onRemove(state, level, position, newState, movedByPiston);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos position, BlockState state, Player player) {
        // Breaking the upper half by hand also destroys the lower half, with drops unless the
        // player is in creative mode.
        if (!level.isClientSide && state.getValue(HALF) == DoubleBlockHalf.UPPER) {
            BlockPos lower = position.below();
            if (level.getBlockState(lower).is(this)) {
                level.destroyBlock(lower, !player.isCreative(), player);
            }
        }
        return super.playerWillDestroy(level, position, state, player);
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos position,
            Player player,
            BlockHitResult hitResult
    ) {
        int energy = state.getValue(ENERGY);
        if (!level.isClientSide) {
            // The prompt needs a full charge, a microcosm level and a ServerPlayer. Otherwise the
            // action bar shows the count out of 4, using the "full" key if only the player check
            // failed.
            if (energy >= MAX_ENERGY && MicrocosmDimensions.isMicrocosm(level) && player instanceof ServerPlayer serverPlayer) {
                ModNetworking.sendToPlayer(serverPlayer, new ModNetworking.EnergyConverterPromptPayload(position));
            } else {
                String path = energy >= MAX_ENERGY && MicrocosmDimensions.isMicrocosm(level)
                        ? "message.generated_mod.converter_full"
                        : "message.generated_mod.converter_energy";
                player.displayClientMessage(Component.translatable(path, energy, MAX_ENERGY), true);
            }
        }
        // Reports success on both sides, so the client's interaction matches the server's.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? LOWER_SHAPE : UPPER_SHAPE;
    }

    /**
     * Maps either half to the lower position, which holds the counted charge and serves as the
     * network key.
     */
    public static BlockPos lowerPos(BlockPos position, BlockState state) {
        return state.getValue(HALF) == DoubleBlockHalf.UPPER ? position.below() : position;
    }

    public static boolean isFullyPowered(Level level, BlockPos position) {
        BlockState state = level.getBlockState(position);
        if (!state.is(GeneratedMod.ENERGY_CONVERTER.get())) {
            return false;
        }
        // Either half may be passed in; the read is redirected to the lower half.
        return readEnergy(level, lowerPos(position, state)) >= MAX_ENERGY;
    }

    public static int readEnergy(Level level, BlockPos position) {
        BlockState state = level.getBlockState(position);
        // Any other block reads as 0, so a missing or replaced converter counts as empty.
        return state.is(GeneratedMod.ENERGY_CONVERTER.get()) ? state.getValue(ENERGY) : 0;
    }

    public static void updateEnergy(ServerLevel level, BlockPos lowerPos) {
        BlockState lower = level.getBlockState(lowerPos);
        // If the position no longer holds a lower half, it is removed from the network instead of
        // being recounted.
        if (!lower.is(GeneratedMod.ENERGY_CONVERTER.get()) || lower.getValue(HALF) != DoubleBlockHalf.LOWER) {
            EnergyNetworkState.removeConverter(level, lowerPos);
            return;
        }

        int power = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            // Each horizontal neighbour with a signal toward the converter adds one. Powering all
            // four sides gives 4 (full), and three sides give 3.
            if (level.hasSignal(lowerPos.relative(direction), direction)) {
                power++;
            }
        }
        if (lower.getValue(ENERGY) != power) {
            // UPDATE_CLIENTS only resends the state to clients without notifying neighbours, so
            // this write does not cause another neighborChanged.
            level.setBlock(lowerPos, lower.setValue(ENERGY, power), Block.UPDATE_CLIENTS);
        }
        BlockPos upperPos = lowerPos.above();
        BlockState upper = level.getBlockState(upperPos);
        if (upper.is(GeneratedMod.ENERGY_CONVERTER.get()) && upper.getValue(ENERGY) != power) {
            level.setBlock(upperPos, upper.setValue(ENERGY, power), Block.UPDATE_CLIENTS);
        }
        // Called on every recount, even when nothing changed; updateConverter marks the data dirty
        // only when the set actually changes.
        EnergyNetworkState.updateConverter(level, lowerPos, power);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HALF, ENERGY);
    }
}
