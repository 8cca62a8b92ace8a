// Stand-in for Minecraft's DoorInteractGoal: a mob that has walked into a door (doorPos) works with it; the door
// is open when its OPEN state says so.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

public abstract class DoorInteractGoal extends Goal {
    protected Mob mob;
    protected BlockPos doorPos = BlockPos.ZERO;
    protected boolean hasDoor;
    private boolean passed;
    private float doorOpenDirX;
    private float doorOpenDirZ;

    public DoorInteractGoal(Mob mob) {
        this.mob = mob;
    }

    protected boolean isOpen() {
        if (!this.hasDoor) {
            return false;
        }
        BlockState state = this.mob.level().getBlockState(this.doorPos);
        if (!(state.getBlock() instanceof DoorBlock)) {
            this.hasDoor = false;
            return false;
        }
        return state.getValue(DoorBlock.OPEN);
    }

    protected void setOpen(boolean open) {
        if (this.hasDoor) {
            BlockState state = this.mob.level().getBlockState(this.doorPos);
            if (state.getBlock() instanceof DoorBlock) {
                // Sets the state directly, skipping the sound and game event of Minecraft's
                // DoorBlock.setOpen.
                this.mob.level().setBlock(this.doorPos, state.setValue(DoorBlock.OPEN, open), 10);
            }
        }
    }

    @Override
    public boolean canUse() {
        // Only returns hasDoor, which nothing here sets; Minecraft searches the mob's path for a
        // door after it collides.
        return this.hasDoor;
    }

    @Override
    public boolean canContinueToUse() {
        return !this.passed;
    }

    @Override
    public void start() {
        this.passed = false;
        this.doorOpenDirX = (float) (this.doorPos.getX() + 0.5 - this.mob.getX());
        this.doorOpenDirZ = (float) (this.doorPos.getZ() + 0.5 - this.mob.getZ());
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        float dx = (float) (this.doorPos.getX() + 0.5 - this.mob.getX());
        float dz = (float) (this.doorPos.getZ() + 0.5 - this.mob.getZ());
        if (this.doorOpenDirX * dx + this.doorOpenDirZ * dz < 0.0F) {
            this.passed = true;
        }
    }
}
