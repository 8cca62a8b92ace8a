package cn.ixvemex.generated.modf9eb8b1b.block;

import cn.ixvemex.generated.modf9eb8b1b.content.ModContent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Registers its position with GrailZones while loaded on the server. */
public class GrailBlockEntity extends BlockEntity {
    public GrailBlockEntity(BlockPos pos, BlockState state) {
        super(ModContent.GRAIL_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only the server tracks grails, so client-side loads never touch GrailZones.
        if (level != null && !level.isClientSide) {
            GrailZones.add(level, worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // This runs on both sides, but removal is keyed only by position, so only the server
        // side may remove its entry.
        if (level != null && !level.isClientSide) {
            GrailZones.remove(worldPosition);
        }
    }
}
