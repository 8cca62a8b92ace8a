/*
 * Moves an elemental slime out of open sky during the day toward the darkest nearby standing spot.
 * canUse samples 24 random positions within ±8 horizontally and ±3 vertically. It keeps the
 * lowest-light one that is air over a solid block. start and tick then steer toward that spot's
 * centre until the slime is within about 1.2 blocks, and stop clears the spot.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * 元素史莱姆白天躲太阳的目标：白天（{@link
 * net.minecraft.world.level.Level#isDay()}）晒到天空时，在附近随机寻找亮度最低、
 * 脚下为实心方块的空气落点，并移动过去。
 */
public final class ElementalSlimeShadeGoal extends Goal {
    private final ElementalSlime slime;

    private BlockPos shade;

    public ElementalSlimeShadeGoal(ElementalSlime slime) {
        this.slime = slime;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (!this.slime.level().isDay() || !this.slime.level().canSeeSky(this.slime.blockPosition())) {
            return false; // 夜里或已在遮蔽下时不需要躲
        }
        // Starting at 16 accepts any light level from 0 to 15; each accepted sample lowers the
        // bar, so the darkest sample wins and ties keep the earlier one.
        int best = 16; // 只接受亮度低于此值的位置
        BlockPos origin = this.slime.blockPosition();
        for (int i = 0; i < 24; i++) {
            BlockPos candidate = origin.offset(
                    this.slime.getRandom().nextInt(17) - 8,
                    this.slime.getRandom().nextInt(7) - 3,
                    this.slime.getRandom().nextInt(17) - 8);
            // Passing getSkyDarken factors the current sky darkness into the light reading.
            int light = this.slime.level().getRawBrightness(candidate, this.slime.level().getSkyDarken());
            if (light < best
                    && this.slime.level().getBlockState(candidate).isAir()
                    && this.slime.level().getBlockState(candidate.below()).isSolid()) {
                best = light;
                this.shade = candidate;
            }
        }
        return this.shade != null;
    }

    @Override
    public boolean canContinueToUse() {
        // 1.5 is a squared distance, about 1.22 blocks.
        return this.shade != null && this.slime.distanceToSqr(this.shade.getCenter()) > 1.5D;
    }

    @Override
    public void start() {
        this.move();
    }

    @Override
    public void tick() {
        this.move();
    }

    @Override
    public void stop() {
        this.shade = null;
    }

    private void move() {
        if (this.shade == null) {
            return;
        }
        ElementalSlimeMoveControl move = this.slime.slimeMoveControl();
        if (move == null) {
            return;
        }
        // Adding 0.5 aims at the block's centre rather than its corner.
        double dx = this.shade.getX() + 0.5D - this.slime.getX();
        double dz = this.shade.getZ() + 0.5D - this.slime.getZ();
        move.setHeading((float) (Mth.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F, false);
        move.setWantedMovement(1.25D);
    }
}
