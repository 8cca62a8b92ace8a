/*
 * Keeps a light block at the owner's block position. Each update places the block and deletes it
 * from the old cell once the owner moves, and the last placed position is the only state. Without
 * a level supplier the block's default state is used. With one, level 0 removes the light and any
 * other level picks a state from MachineryLightBlock, so the block must be of that type.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.block.MachineryLightBlock;

import java.util.function.IntSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;

final class BodyLightTracker {
    private final Mob owner;
    private final Block lightBlock;
    private final IntSupplier lightLevel;
    private BlockPos pos;

    BodyLightTracker(Mob owner, Block lightBlock) {
        this(owner, lightBlock, null);
    }

    BodyLightTracker(Mob owner, Block lightBlock, IntSupplier lightLevel) {
        this.owner = owner;
        this.lightBlock = lightBlock;
        this.lightLevel = lightLevel;
    }

    BlockPos pos() {
        return this.pos;
    }

    void update() {
        final var currentPos = this.owner.blockPosition();
        if (this.pos != null && !this.pos.equals(currentPos))
            this.remove(this.pos);

        // -1 marks "no supplier", so the default state is chosen below, while 0 turns the light
        // off.
        final var level = this.lightLevel == null ? -1 : this.lightLevel.getAsInt();
        if (level == 0) {
            if (this.pos != null) {
                this.remove(this.pos);
                this.pos = null;
            }
            return;
        }

        if (!this.owner.level().isLoaded(currentPos))
            return;

        final var currentState = this.owner.level().getBlockState(currentPos);
        // A cell already holding any other block is left untouched and tracking stops, so the
        // light never overwrites existing blocks.
        if (!currentState.isAir() && !currentState.is(this.lightBlock)) {
            this.pos = null;
            return;
        }

        final var lightState = level < 0
                ? this.lightBlock.defaultBlockState()
                : ((MachineryLightBlock) this.lightBlock).stateForLevel(level);
        if (!currentState.equals(lightState))
            this.owner.level().setBlock(currentPos, lightState, Block.UPDATE_ALL);
        this.pos = currentPos;
    }

    void remove(BlockPos target) {
        if (!this.owner.level().isLoaded(target))
            return;
        // Only deletes the block if it is still the light block, so whatever replaced it is kept.
        if (this.owner.level().getBlockState(target).is(this.lightBlock))
            this.owner.level().removeBlock(target, false);
    }

    void clear() {
        if (this.owner.level().isClientSide)
            return;
        if (this.pos != null) {
            this.remove(this.pos);
            this.pos = null;
        }
    }

    /**
     * Drops the tracked position without touching the world.
     */
    void forget() {
        this.pos = null;
    }
}
