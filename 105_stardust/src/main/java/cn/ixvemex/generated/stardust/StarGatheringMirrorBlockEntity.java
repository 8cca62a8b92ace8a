package cn.ixvemex.generated.stardust;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds no dust itself: each gather hands 1 stardust to the first neighbouring StardustStorage
 * (furnace or infusion table) with room, which then glows.
 */
public class StarGatheringMirrorBlockEntity extends BlockEntity {
    public StarGatheringMirrorBlockEntity(BlockPos pos, BlockState state) {
        super(StardustBlockEntities.STAR_GATHERING_MIRROR.get(), pos, state);
    }

    /**
     * Once a second at a clear night under open sky, with a 5% chance, as the chrysanthemum does.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, StarGatheringMirrorBlockEntity mirror) {
        // The game time modulo 20 allows one check per second, at 20 ticks a second. Any rain or
        // thunder stops it, and the sky is checked from the block above the mirror.
        if (level.m_46467_() % 20L != 0L || !level.m_46462_() || level.m_46471_() || level.m_46470_()
                || !level.m_45527_(pos.m_7494_())) {
            return;
        }
        // At 5% per check, a mirror gathers about once every 20 seconds of clear night.
        if (level.m_213780_().m_188501_() < 0.05F) {
            mirror.gather();
        }
    }

    /**
     * A starshot gathers with the furnace's odds: 40% mastered, 25% otherwise.
     */
    public void onStarshotHit(boolean mastered) {
        // This returns early before the mirror is placed in a level, and on the client, so only
        // the server rolls the odds.
        if (this.f_58857_ == null || this.f_58857_.f_46443_) {
            return;
        }
        if (this.f_58857_.m_213780_().m_188501_() < (mastered ? 0.4F : 0.25F)) {
            gather();
        }
    }

    private void gather() {
        // Neighbours are tried in Direction order: down, up, north, south, west, east. At most one
        // neighbour receives dust per gather.
        for (Direction direction : Direction.values()) {
            if (this.f_58857_.m_7702_(this.f_58858_.m_121945_(direction)) instanceof StardustStorage storage
                    && storage.receiveStardust(1) > 0) {
                storage.onStardustTransfer();
                StardustEffects.playGather(this.f_58857_, this.f_58858_);
                return;
            }
        }
    }
}
