/*
 * Block entity that attaches the registered linear-seat type to each linear-seat block position.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class LinearSeatBlockEntity extends BlockEntity {
    public LinearSeatBlockEntity(BlockPos position, BlockState state) {
        super((BlockEntityType<?>) ModBlocks.LINEAR_SEAT_ENTITY.get(), position, state);
    }
}
