/*
 * Gives a mob a directed escape from the nearest WitherZombie within its radius. canUse scans for
 * a threat once after every five skipped calls, builds an escape path, and keeps the danger and
 * path in fields for start to follow. While running, tick sets walk or sprint speed each tick and,
 * every ten ticks once navigation has finished, asks escapeCandidates and createEscapePath for a
 * new path. In water, points further along the direction away from the threat are preferred, with
 * a random land point as the last candidate.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 让可感染的生物逃离附近凋零僵尸的定向逃跑 Goal。
 * 在水中时优先沿远离方向寻找水中落点，否则退回到陆地随机远离点。
 */
public final class WitherZombiePreyFleeGoal extends Goal {

    /**
     * Squared so it compares directly with distanceToSqr: the mob sprints while the threat is
     * within 7 blocks.
     */
    private static final double SPRINT_DISTANCE_SQR = 7.0 * 7.0;
    private static final int SCAN_INTERVAL_TICKS = 5;
    private static final int REPATH_INTERVAL_TICKS = 10;
    private static final int MAX_ESCAPE_ATTEMPTS = 3;
    private static final int MAX_FAILED_REPATHS = 3;
    /**
     * Water probes go furthest first, each at three heights, giving up to 12 points; only the
     * first three valid points are ever pathed.
     */
    private static final double[] WATER_PROBE_DISTANCES = {6.0, 4.0, 3.0, 2.0};
    private static final double[] WATER_PROBE_HEIGHT_OFFSETS = {0.0, 0.7, -0.7};
    /**
     * Horizontal and vertical ranges passed to DefaultRandomPos.getPosAway.
     */
    private static final int LAND_PROBE_RADIUS = 16;
    private static final int LAND_PROBE_HEIGHT = 7;

    private final PathfinderMob mob;
    private final float maxDist;
    /**
     * Stopping range is wider than detection: with radius 8 the flight continues until the threat
     * is beyond 12 blocks.
     */
    private final double stopDist;
    private final double walkSpeedModifier;
    private final double sprintSpeedModifier;
    /**
     * Limits the nearest-entity pick to the radius and drops creative or spectator entities.
     */
    private final TargetingConditions avoidTargeting;

    private LivingEntity danger;
    private Path path;
    private int repathCooldown;
    private int scanCooldown;
    /**
     * Counts consecutive repath attempts that found no path; three of them end the goal.
     */
    private int failedRepathStrikes;

    public WitherZombiePreyFleeGoal(PathfinderMob mob, float radius, double walkSpeedModifier, double sprintSpeedModifier) {
        this.mob = mob;
        this.maxDist = radius;
        this.stopDist = radius * 1.5D;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        this.avoidTargeting = TargetingConditions.forCombat()
            .range(radius)
            .selector(EntitySelector.NO_CREATIVE_OR_SPECTATOR::test);
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Ticks every game tick so the cooldowns count real ticks and the speed keeps up with the
        // distance.
        return true;
    }

    @Override
    public boolean canUse() {
        // A mob attacking the WitherZombie that last hurt it does not flee.
        if (this.isFightBackAgainstGhoul()) {
            return false;
        }
        if (this.scanCooldown > 0) {
            this.scanCooldown--;
            return false;
        }
        // Threat scans are throttled because each one queries entities and may build paths.
        this.scanCooldown = SCAN_INTERVAL_TICKS;

        LivingEntity nearest = this.findNearestGhoul();
        if (nearest == null) {
            return false;
        }

        // Fleeing starts only when a reachable escape path exists; otherwise the threat is ignored
        // until the next scan.
        Path escapePath = this.createEscapePath(nearest);
        if (escapePath == null) {
            return false;
        }

        this.danger = nearest;
        this.path = escapePath;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // The goal ends when the threat dies or the mob fights back, after three failed repaths,
        // or once the threat is beyond stopDist.
        return this.danger != null
            && this.danger.isAlive()
            && !this.isFightBackAgainstGhoul()
            && this.failedRepathStrikes < MAX_FAILED_REPATHS
            && this.mob.distanceToSqr(this.danger) <= this.stopDist * this.stopDist;
    }

    @Override
    public void start() {
        // The first repath check comes ten ticks after the initial path starts.
        this.repathCooldown = REPATH_INTERVAL_TICKS;
        this.failedRepathStrikes = 0;
        if (this.path != null && this.danger != null) {
            this.mob.getNavigation().moveTo(this.path, this.speedFor(this.danger));
        }
    }

    @Override
    public void stop() {
        this.danger = null;
        this.path = null;
        this.repathCooldown = 0;
        this.failedRepathStrikes = 0;
    }

    @Override
    public void tick() {
        LivingEntity currentDanger = this.danger;
        if (currentDanger == null) {
            return;
        }

        PathNavigation navigation = this.mob.getNavigation();
        double speed = this.speedFor(currentDanger);
        // Set before the cooldown check so the switch between walk and sprint happens on any tick.
        navigation.setSpeedModifier(speed);
        if (this.repathCooldown > 0) {
            this.repathCooldown--;
            return;
        }
        this.repathCooldown = REPATH_INTERVAL_TICKS;

        // While the current path is still being followed, no new path is made and the strike count
        // resets.
        if (!navigation.isDone()) {
            this.failedRepathStrikes = 0;
            return;
        }

        Path escapePath = this.createEscapePath(currentDanger);
        if (escapePath == null) {
            // Three strikes in a row, about thirty ticks without a path, make canContinueToUse
            // return false.
            this.failedRepathStrikes++;
            return;
        }

        this.failedRepathStrikes = 0;
        this.path = escapePath;
        navigation.moveTo(escapePath, speed);
    }

    private boolean isFightBackAgainstGhoul() {
        return this.mob.getTarget() instanceof WitherZombie
            && this.mob.getTarget() == this.mob.getLastHurtByMob();
    }

    private LivingEntity findNearestGhoul() {
        Level level = this.mob.level();
        // The box extends only 3 blocks vertically; the targeting range then trims the square
        // corners to the radius.
        AABB box = this.mob.getBoundingBox().inflate(this.maxDist, 3.0D, this.maxDist);
        java.util.List<WitherZombie> nearby = level.getEntitiesOfClass(WitherZombie.class, box, entity -> true);
        return level.getNearestEntity(nearby, this.avoidTargeting, this.mob, this.mob.getX(), this.mob.getY(), this.mob.getZ());
    }

    private double speedFor(LivingEntity danger) {
        return danger != null && this.mob.distanceToSqr(danger) < SPRINT_DISTANCE_SQR
            ? this.sprintSpeedModifier
            : this.walkSpeedModifier;
    }

    /**
     * Candidates are tried in order, water points first, and the first one that createPath can
     * reach is returned.
     */
    private Path createEscapePath(LivingEntity danger) {
        PathNavigation navigation = this.mob.getNavigation();
        java.util.List<Vec3> candidates = this.escapeCandidates(danger);
        int maxAttempts = Math.min(candidates.size(), MAX_ESCAPE_ATTEMPTS);

        for (int i = 0; i < maxAttempts; i++) {
            Vec3 target = candidates.get(i);
            Path path = navigation.createPath(target.x, target.y, target.z, 0);
            if (path != null) {
                return path;
            }
        }
        return null;
    }

    private java.util.List<Vec3> escapeCandidates(LivingEntity danger) {
        java.util.List<Vec3> candidates = new java.util.ArrayList<>();
        Vec3 self = this.mob.position();
        // Squared baseline distance: no candidate may lie closer to the threat than the mob is
        // now.
        double dangerDistance = danger.distanceToSqr(self.x, self.y, self.z);

        if (this.mob.isInWater()) {
            Vec3 away = this.awayDirection(danger);
            for (double distance : WATER_PROBE_DISTANCES) {
                for (double heightOffset : WATER_PROBE_HEIGHT_OFFSETS) {
                    // For example, away (1, 0, 0), distance 6 and offset 0.7 give the point self +
                    // (6, 0.7, 0).
                    Vec3 target = self.add(away.x * distance, heightOffset, away.z * distance);
                    if (this.isWaterAt(target) && danger.distanceToSqr(target.x, target.y, target.z) >= dangerDistance) {
                        candidates.add(target);
                    }
                }
            }
        }

        // Added after the water points, so when three or more water points qualify the land point
        // is never tried.
        Vec3 landTarget = DefaultRandomPos.getPosAway(
            this.mob,
            LAND_PROBE_RADIUS,
            LAND_PROBE_HEIGHT,
            danger.position()
        );
        if (landTarget != null && danger.distanceToSqr(landTarget.x, landTarget.y, landTarget.z) >= dangerDistance) {
            candidates.add(landTarget);
        }

        return candidates;
    }

    private Vec3 awayDirection(LivingEntity danger) {
        double dx = this.mob.getX() - danger.getX();
        double dz = this.mob.getZ() - danger.getZ();
        double length = Math.sqrt(dx * dx + dz * dz);
        // When the mob and the threat are horizontally on top of each other there is no away
        // direction, so a random one is used.
        if (length < 0.0001D) {
            double angle = this.mob.getRandom().nextFloat() * (float) Math.PI * 2.0F;
            return new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
        }
        return new Vec3(dx / length, 0.0D, dz / length);
    }

    private boolean isWaterAt(Vec3 target) {
        // BlockPos.containing floors each coordinate to the block that holds the point.
        return this.mob.level().getFluidState(BlockPos.containing(target)).is(FluidTags.WATER);
    }
}
