/*
 * Multiblock device block: placing one builds a hollow 5x5x5 shell of the same block around it and
 * marks the placed block as the anchor. Only the anchor renders invisible and passes touching
 * entities to its block entity, which hands them to the orb it controls; shell blocks render as
 * ordinary models. Every position gets its own block entity, but the loading table and the
 * collapse scan act on anchor blocks only.
 */
package cn.ixvemex.generated.generatedmod.block;

import cn.ixvemex.generated.generatedmod.OmegaModule;
import cn.ixvemex.generated.generatedmod.blockentity.OmegaDeviceBlockEntity;
import cn.ixvemex.generated.generatedmod.entity.OmegaOrbEntity;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class OmegaDeviceBlock extends BaseEntityBlock {
    /**
     * This is set true only on the center block placed by a player; shell blocks keep the default
     * false.
     */
    public static final BooleanProperty ANCHOR = BooleanProperty.create("anchor");

    public OmegaDeviceBlock(Properties properties) {
        // noOcclusion keeps neighbouring faces drawn next to this block, including beside the
        // invisible anchor.
        super(properties.noOcclusion());
        registerDefaultState(this.stateDefinition.any().setValue(ANCHOR, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(OmegaDeviceBlock::new);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return state.getValue(ANCHOR) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OmegaDeviceBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult result) {
        // Clicks on the device do nothing; it is started through the loading table.
        return InteractionResult.PASS;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Only server-side contact with the anchor counts. Spectators, dead entities and orbs are
        // ignored, and the block entity checks again for removed entities and orbs.
        if (!level.isClientSide()
                && state.getValue(ANCHOR)
                && entity.isAlive()
                && !entity.isSpectator()
                && !(entity instanceof OmegaOrbEntity)
                && level.getBlockEntity(pos) instanceof OmegaDeviceBlockEntity omega) {
            omega.captureContact(entity);
        }
        super.entityInside(state, level, pos, entity);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The shell is placed only on the server; clients get it through the block updates.
        if (level.isClientSide()) return;
        // Build the 5x5x5 shell around the placed block, leaving openings in the faces
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -2; z <= 2; z++) {
                    // Skips the center, every interior position and the six face centers, which
                    // leaves 92 of the 125 positions as shell blocks.
                    if (x == 0 && y == 0 && z == 0 || !isShellPosition(x, y, z) || isHole(x, y, z)) continue;
                    BlockPos shellPos = pos.offset(x, y, z);
                    // Whatever stood there is destroyed without drops and then replaced with a
                    // non-anchor device block.
                    level.destroyBlock(shellPos, false);
                    level.setBlockAndUpdate(shellPos, defaultBlockState());
                }
            }
        }
        // This is set after the shell so the placed block ends as the anchor; the block stays the
        // same, so only its state changes.
        level.setBlockAndUpdate(pos, defaultBlockState().setValue(ANCHOR, true));
    }

    private static boolean isShellPosition(int x, int y, int z) {
        // A Chebyshev distance of 2 marks the outer layer: (2,1,-1) gives a max of 2 and is shell,
        // while (1,1,1) gives 1 and is interior.
        return Math.max(Math.abs(x), Math.max(Math.abs(y), Math.abs(z))) == 2;
    }

    // True for the center block of each shell face
    private static boolean isHole(int x, int y, int z) {
        // Worked example: (2,0,0) has one axis at 2, two zero coordinates and a sum of 2, so it is
        // a hole. (2,2,0) has two axes at 2, and (2,1,0) has only one zero, so neither is a hole.
        int axisFaces = (Math.abs(x) == 2 ? 1 : 0) + (Math.abs(y) == 2 ? 1 : 0) + (Math.abs(z) == 2 ? 1 : 0);
        int zeroCoordinates = (x == 0 ? 1 : 0) + (y == 0 ? 1 : 0) + (z == 0 ? 1 : 0);
        return axisFaces == 1 && zeroCoordinates >= 2 && Math.abs(x) + Math.abs(y) + Math.abs(z) <= 2;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ANCHOR);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The device ticker is attached only for this block's own block-entity type.
        return type == OmegaModule.OMEGA_DEVICE_BE.get() ? OmegaDeviceBlockEntity::tick : null;
    }
}
