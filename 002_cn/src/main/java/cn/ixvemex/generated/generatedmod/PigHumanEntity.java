/*
 * A pig-sounding pathfinding mob that hunts for light weighted pressure plates and parks on their
 * centre. A top-priority goal scans a 49×13×49 block box around the mob every 10–19 ticks. It
 * picks the nearest light weighted plate that no other such mob holds, then paths to it, re-paths
 * every 10 ticks and freezes horizontally once over the centre. The chosen plate lives in the
 * outer targetPlate field, which other mobs of this class read through getTargetPlate. A UUID
 * tie-break lets only one of them keep a plate. Lower-priority goals stroll, look at players and
 * glance around when no plate is wanted.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BasePressurePlateBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class PigHumanEntity extends PathfinderMob {
    /**
     * Written only by the goal: set on each search (null when none is found) and cleared in stop.
     * Other instances read it to decide claims.
     */
    private BlockPos targetPlate;

    public PigHumanEntity(EntityType<? extends PigHumanEntity> type, Level level) {
        super(type, level);
    }

    /**
     * True only when a pressure plate is found under the feet and it is not the light weighted
     * kind; on a light weighted plate or on no plate this is false.
     */
    public boolean isIgnoringBlockTriggers() {
        BlockState state = pressurePlateUnderFeet();
        return state != null && !isLightWeightedPressurePlate(state);
    }

    /**
     * Tries five candidate positions in order and returns the first that holds any pressure plate,
     * or null.
     */
    private BlockState pressurePlateUnderFeet() {
        // A plate is only a sixteenth of a block tall, so the feet usually sit inside the plate's
        // own block. Standing on a plate at y=64, minY is about 64.0625, and 0.01 lower is still
        // block 64. Standing on the ground at minY=64.0 gives block 63, so below.above() is also
        // checked.
        BlockPos below = BlockPos.containing(getX(), getBoundingBox().minY - 0.01, getZ());
        for (BlockPos pos : new BlockPos[]{getOnPos(), getOnPosLegacy(), getBlockPosBelowThatAffectsMyMovement(), below, below.above()}) {
            BlockState state = level().getBlockState(pos);
            if (state.getBlock() instanceof BasePressurePlateBlock) {
                return state;
            }
        }
        return null;
    }

    private static boolean isLightWeightedPressurePlate(BlockState state) {
        return state.is(Blocks.LIGHT_WEIGHTED_PRESSURE_PLATE);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /**
     * The plate goal at priority 0 outranks the stroll and look goals, which share its MOVE/LOOK
     * flags.
     */
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new StepOnPressurePlateGoal(this));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.85));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
    }

    protected SoundEvent getAmbientSound() {
        return SoundEvents.PIG_AMBIENT;
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PIG_HURT;
    }

    protected SoundEvent getDeathSound() {
        return SoundEvents.PIG_DEATH;
    }

    public BlockPos getTargetPlate() {
        return this.targetPlate;
    }

    private final class StepOnPressurePlateGoal extends Goal {
        private static final int SEARCH_RADIUS = 24;
        private static final int VERTICAL_RADIUS = 6;
        /**
         * Counted in goal ticks. It is also the base of the randomised search delay and the search
         * delay set after stopping.
         */
        private static final int PATH_RECALC_INTERVAL = 10;
        private static final double MOVE_SPEED = 1.10;
        /**
         * 0.04 is 0.2 squared, so the mob counts as centred within 0.2 blocks horizontally.
         */
        private static final double HOLD_DISTANCE_SQR = 0.04;
        /**
         * Ticks left before canUse may scan again; decremented on every canUse call.
         */
        private int searchDelay;
        private int pathDelay;

        private StepOnPressurePlateGoal(PigHumanEntity entity) {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        /**
         * While the delay is positive this only counts down. When it expires it rescans and stores
         * the result straight into targetPlate, even when that result is null.
         */
        public boolean canUse() {
            if (this.searchDelay-- > 0) {
                return false;
            }
            // 10 + nextInt(10) gives 10 to 19 ticks, so nearby mobs do not all scan on the same
            // tick.
            this.searchDelay = PATH_RECALC_INTERVAL + PigHumanEntity.this.getRandom().nextInt(PATH_RECALC_INTERVAL);
            PigHumanEntity.this.targetPlate = this.findNearestFreePlate();
            return PigHumanEntity.this.targetPlate != null;
        }

        /**
         * 676 is 26 squared: the goal ends once the mob is over 26 blocks from the plate, or the
         * block is no longer a light weighted plate, or another mob now holds it.
         */
        public boolean canContinueToUse() {
            return PigHumanEntity.this.targetPlate != null
                    && this.isLightWeightedPressurePlate(PigHumanEntity.this.targetPlate)
                    && PigHumanEntity.this.distanceToSqr(
                            PigHumanEntity.this.targetPlate.getX() + 0.5,
                            PigHumanEntity.this.targetPlate.getY(),
                            PigHumanEntity.this.targetPlate.getZ() + 0.5) <= 676.0
                    && !this.claimedByOther(PigHumanEntity.this.targetPlate);
        }

        public void start() {
            this.pathDelay = 0;
            this.moveToPlate();
        }

        /**
         * Runs every tick: look at the plate, hold still if centred, otherwise re-path on the
         * interval and steer directly between re-paths.
         */
        public void tick() {
            if (PigHumanEntity.this.targetPlate == null) {
                return;
            }

            double centerX = PigHumanEntity.this.targetPlate.getX() + 0.5;
            // Plate top surface, one sixteenth above the block's base.
            double stepY = PigHumanEntity.this.targetPlate.getY() + 0.0625;
            double centerZ = PigHumanEntity.this.targetPlate.getZ() + 0.5;
            PigHumanEntity.this.getLookControl().setLookAt(centerX, stepY + 0.25, centerZ, 30.0F, 30.0F);

            double dx = PigHumanEntity.this.getX() - centerX;
            double dz = PigHumanEntity.this.getZ() - centerZ;
            // The vertical allowance of 0.75 accepts the mob being slightly above or below the
            // plate surface while centred.
            boolean onPlate = dx * dx + dz * dz <= HOLD_DISTANCE_SQR
                    && Math.abs(PigHumanEntity.this.getBoundingBox().minY - stepY) <= 0.75;
            if (onPlate) {
                PigHumanEntity.this.getNavigation().stop();
                // Only horizontal motion is zeroed, so gravity and jumps still act.
                PigHumanEntity.this.setDeltaMovement(0.0, PigHumanEntity.this.getDeltaMovement().y, 0.0);
                return;
            }

            if (--this.pathDelay <= 0) {
                this.pathDelay = PATH_RECALC_INTERVAL;
                this.moveToPlate();
            } else if (PigHumanEntity.this.getNavigation().isDone()) {
                PigHumanEntity.this.getMoveControl().setWantedPosition(centerX, stepY, centerZ, MOVE_SPEED);
            }
        }

        public void stop() {
            PigHumanEntity.this.getNavigation().stop();
            // Clearing the target releases the claim other mobs see through getTargetPlate.
            PigHumanEntity.this.targetPlate = null;
            this.searchDelay = PATH_RECALC_INTERVAL;
            this.pathDelay = 0;
        }

        /**
         * Makes the goal tick every game tick, so the countdowns and the hold check count real
         * ticks.
         */
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        private void moveToPlate() {
            if (PigHumanEntity.this.targetPlate == null) {
                return;
            }
            double centerX = PigHumanEntity.this.targetPlate.getX() + 0.5;
            double stepY = PigHumanEntity.this.targetPlate.getY() + 0.0625;
            double centerZ = PigHumanEntity.this.targetPlate.getZ() + 0.5;
            // If no path can be built, falls back to steering straight at the plate centre.
            if (!PigHumanEntity.this.getNavigation().moveTo(centerX, stepY, centerZ, MOVE_SPEED)) {
                PigHumanEntity.this.getMoveControl().setWantedPosition(centerX, stepY, centerZ, MOVE_SPEED);
            }
        }

        private boolean isLightWeightedPressurePlate(BlockPos pos) {
            return PigHumanEntity.isLightWeightedPressurePlate(PigHumanEntity.this.level().getBlockState(pos));
        }

        private BlockPos findNearestFreePlate() {
            BlockPos origin = PigHumanEntity.this.blockPosition();
            // Visits 49×49×13 positions. immutable() is needed because the stream reuses one
            // mutable position. Distance is measured block to block from the mob's own block.
            return BlockPos.betweenClosedStream(
                            origin.offset(-SEARCH_RADIUS, -VERTICAL_RADIUS, -SEARCH_RADIUS),
                            origin.offset(SEARCH_RADIUS, VERTICAL_RADIUS, SEARCH_RADIUS))
                    .filter(this::isLightWeightedPressurePlate)
                    .filter(pos -> !this.claimedByOther(pos))
                    .map(BlockPos::immutable)
                    .min(Comparator.comparingDouble(pos -> pos.distSqr(origin)))
                    .orElse(null);
        }

        // A plate counts as taken if another pig stands on it, or targets it and wins the UUID tie-break.
        private boolean claimedByOther(BlockPos pos) {
            // Only mobs inside the plate block grown by 24 horizontally and 8 vertically are
            // considered.
            AABB area = new AABB(pos).inflate(24.0, 8.0, 24.0);
            double centerX = pos.getX() + 0.5;
            double stepY = pos.getY() + 0.0625;
            double centerZ = pos.getZ() + 0.5;
            // 0.60 is a squared distance, about 0.77 blocks from the plate surface point. For the
            // tie-break, if mobs A and B both target a plate and A's UUID is lower, B sees it as
            // claimed and drops it while A keeps it.
            return !PigHumanEntity.this.level().getEntitiesOfClass(
                    PigHumanEntity.class,
                    area,
                    entity -> entity != PigHumanEntity.this
                            && (entity.distanceToSqr(centerX, stepY, centerZ) < 0.60
                            || pos.equals(entity.getTargetPlate())
                            && entity.getUUID().compareTo(PigHumanEntity.this.getUUID()) < 0)
            ).isEmpty();
        }
    }
}
