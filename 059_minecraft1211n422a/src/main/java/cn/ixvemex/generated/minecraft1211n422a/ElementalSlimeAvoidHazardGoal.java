/*
 * Decides whether an elemental slime should run from something and steers it each tick while it
 * does. canUse rescans only every SCAN_INTERVAL calls. scanHazards fills either shelter, a fixed
 * point to reach, or fleeFrom, a point to run directly away from. tick keeps rescanning while the
 * slime moves and heads for shelter when it is set, otherwise for awayPoint(fleeFrom), recomputed
 * from the slime's current position. fleeTicks counts the run down, and the goal ends when it
 * reaches zero or a rescan finds nothing; stop then clears both targets.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 元素史莱姆主动逃避危险的目标：
 * <ul>
 *   <li>会被雨水伤害时寻找头顶有遮挡的落脚点躲雨；</li>
 *   <li>水元素史莱姆在下雪或接触冰雪时逃进附近的水里；</li>
 *   <li>远离最近攻击自己的生物；</li>
 *   <li>远离弱点元素的其他元素史莱姆、点燃的 TNT 以及点燃或正在膨胀的苦力怕；</li>
 *   <li>远离附近的 {@link ElementalSlime#isDangerousEnvironment(BlockPos) 危险环境} 方块。</li>
 * </ul>
 *
 * <p>每次逃跑至少持续约 3 秒（{@link #FLEE_TICKS}）。
 */
public final class ElementalSlimeAvoidHazardGoal extends Goal {
    /** 威胁扫描间隔（tick）。 */
    private static final int SCAN_INTERVAL = 10;
    /** 扫描实体的水平半径。 */
    private static final double ENTITY_RADIUS = 10.0D;
    /** 扫描危险方块的水平半径。 */
    private static final int BLOCK_RADIUS = 5;
    /** 每次逃离的距离。 */
    private static final double FLEE_DISTANCE = 9.0D;
    /** 每次逃跑持续的 tick：3 秒。 */
    private static final int FLEE_TICKS = 60;

    private final ElementalSlime slime;

    /**
     * Point the slime runs directly away from; null whenever shelter is set or no threat was
     * found.
     */
    private Vec3 fleeFrom;
    /**
     * Fixed spot the slime heads straight for, either a covered block or a water block centre;
     * tick prefers it over fleeFrom.
     */
    private Vec3 shelter;
    /**
     * Ticks until the next hazard scan; its initial 0 means the first canUse call decrements it to
     * -1 and scans at once.
     */
    private int scanCooldown;
    /**
     * Remaining ticks of the current run; scanHazards only raises it through Math.max, so a rescan
     * can extend a run but never shorten it.
     */
    private int fleeTicks;

    /** 简单缓存：最近一次找到的避寒水源。 */
    private Vec3 waterCache;
    /**
     * Game time before which findWaterRefuge returns waterCache without scanning; a null result is
     * cached too, so a failed search is not repeated for 60 ticks.
     */
    private long waterScanAt;

    public ElementalSlimeAvoidHazardGoal(ElementalSlime slime) {
        this.slime = slime;
        // 逃跑需要移动和环视，两个标志都占下。
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (this.slime.isVehicle()) {
            return false;
        }
        // The scan does block and entity queries, so it runs at most once every SCAN_INTERVAL (10)
        // calls.
        if (--this.scanCooldown > 0) {
            return false;
        }
        this.scanCooldown = SCAN_INTERVAL;
        this.scanHazards();
        return this.fleeFrom != null || this.shelter != null;
    }

    @Override
    public boolean canContinueToUse() {
        // The rescan in tick can clear both targets, which ends the goal before fleeTicks runs
        // out.
        return !this.slime.isVehicle() && this.fleeTicks > 0 && (this.fleeFrom != null || this.shelter != null);
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        // start overwrites whatever fleeTicks scanHazards set during canUse, so every run begins
        // at 60 ticks; zeroing scanCooldown makes the first tick rescan immediately.
        this.fleeTicks = FLEE_TICKS;
        this.scanCooldown = 0;
    }

    @Override
    public void tick() {
        if (--this.scanCooldown <= 0) {
            this.scanCooldown = SCAN_INTERVAL;
            this.scanHazards(); // 逃跑途中定期重新判定危险
        }
        this.fleeTicks--;
        // awayPoint is recomputed every tick, so the slime keeps running along the line from the
        // danger through its current position.
        Vec3 destination = this.shelter != null ? this.shelter : awayPoint(this.fleeFrom);
        if (destination == null) {
            return;
        }
        ElementalSlimeMoveControl move = this.slime.slimeMoveControl();
        if (move == null) {
            return;
        }
        double dx = destination.x - this.slime.getX();
        double dz = destination.z - this.slime.getZ();
        // Converts the planar direction to Minecraft yaw: atan2 measures from +X, and subtracting
        // 90 makes 0 face +Z; for example dx=0, dz=1 gives 90 - 90 = 0.
        move.setHeading((float) (Mth.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F, true);
        move.setWantedMovement(1.35D);
        if (this.slime.isInWaterOrBubble()) {
            // 在水中靠跳跃上浮划水
            this.slime.getJumpControl().jump();
        }
    }

    @Override
    public void stop() {
        this.fleeFrom = null;
        this.shelter = null;
        this.fleeTicks = 0;
    }

    /** 按优先级扫描危险：躲雨 → 冰雪 → 攻击者 → 危险生物 → 危险环境方块。 */
    private void scanHazards() {
        // Both targets are cleared first, so a scan that finds no hazard leaves the goal without a
        // destination.
        this.shelter = null;
        this.fleeFrom = null;
        // 1) 会被雨水伤害的史莱姆必须躲雨，优先级最高。
        if (this.slime.isHurtByRain()) {
            this.shelter = this.findShelter();
            if (this.shelter == null) {
                // 附近没有遮蔽处：以自身位置为危险源，向随机方向跑开
                this.fleeFrom = this.slime.position().add(0.0D, 0.0D, 0.0D);
            }
            this.fleeTicks = Math.max(this.fleeTicks, FLEE_TICKS);
            return;
        }
        // 2) 水元素史莱姆在下雪或接触冰雪时逃进附近的水里。
        if (this.slime.variant() == ElementalSlimeVariant.WATER
                && !this.slime.isInWaterOrBubble()
                && (this.slime.isSnowingHere() || this.slime.isTouchingSnowOrIce())) {
            Vec3 water = this.findWaterRefuge();
            if (water != null) {
                this.shelter = water;
                // Water refuge runs get 80 ticks, 20 more than a rain run; attacker, dangerous
                // entity and dangerous block runs get 50.
                this.fleeTicks = Math.max(this.fleeTicks, FLEE_TICKS + 20);
                return;
            }
            // 找不到水就继续检查其他危险。
        }
        // Only an attacker that is alive and hit within the last 80 ticks (4 seconds) is fled
        // from.
        LivingEntity recent = this.slime.getLastHurtByMob();
        if (recent != null && recent.isAlive()
                && this.slime.tickCount - this.slime.getLastHurtByMobTimestamp() <= 80) {
            this.fleeFrom = recent.position();
            this.fleeTicks = Math.max(this.fleeTicks, FLEE_TICKS - 10);
            return;
        }
        Entity dangerousEntity = this.nearestDangerousEntity();
        if (dangerousEntity != null) {
            this.fleeFrom = dangerousEntity.position();
            this.fleeTicks = Math.max(this.fleeTicks, FLEE_TICKS - 10);
            return;
        }
        BlockPos dangerousBlock = this.nearestDangerousBlock();
        if (dangerousBlock != null) {
            // getCenter puts the flee origin at the block's middle, offset 0.5 on each axis.
            this.fleeFrom = dangerousBlock.getCenter();
            this.fleeTicks = Math.max(this.fleeTicks, FLEE_TICKS - 10);
        }
    }

    /** 附近最近的危险实体。 */
    private Entity nearestDangerousEntity() {
        // The box extends 10 blocks horizontally but only BLOCK_RADIUS (5) vertically beyond the
        // slime's own bounding box.
        AABB area = this.slime.getBoundingBox().inflate(ENTITY_RADIUS, BLOCK_RADIUS, ENTITY_RADIUS);
        Entity nearest = null;
        double best = Double.MAX_VALUE;
        for (Entity entity : this.slime.level().getEntities(this.slime, area, this::isDangerousEntity)) {
            // Squared distances order the same as real ones, so no square root is needed; on a tie
            // the first entity found is kept.
            double distance = this.slime.distanceToSqr(entity);
            if (distance < best) {
                best = distance;
                nearest = entity;
            }
        }
        return nearest;
    }

    private boolean isDangerousEntity(Entity entity) {
        // Another slime counts only if it is a different variant, untamed, and its element is one
        // this slime is vulnerable to.
        if (entity instanceof ElementalSlime other) {
            return other.variant() != this.slime.variant()
                    && !other.isTamed()
                    && this.slime.isVulnerableTo(other.variant().element());
        }
        if (entity instanceof PrimedTnt) {
            // 点燃的 TNT 随时会爆炸。
            return true;
        }
        if (entity instanceof Creeper creeper) {
            // 只躲已点燃或正在膨胀的苦力怕。
            return creeper.isIgnited() || creeper.getSwellDir() > 0;
        }
        return false;
    }

    /** 周围最近的危险环境方块。 */
    private BlockPos nearestDangerousBlock() {
        BlockPos origin = this.slime.blockPosition();
        BlockPos nearest = null;
        double best = Double.MAX_VALUE;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Checks an 11 x 5 x 11 box (605 positions) around the slime's block, two layers up and
        // two down.
        for (int x = -BLOCK_RADIUS; x <= BLOCK_RADIUS; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -BLOCK_RADIUS; z <= BLOCK_RADIUS; z++) {
                    cursor.setWithOffset(origin, x, y, z);
                    if (!this.slime.isDangerousEnvironment(cursor)) {
                        continue;
                    }
                    double distance = cursor.distSqr(origin);
                    if (distance < best) {
                        best = distance;
                        // immutable copies the position, because cursor is reused for the next
                        // offset and nearest would otherwise keep changing with it.
                        nearest = cursor.immutable();
                    }
                }
            }
        }
        return nearest;
    }

    /**
     * 在附近水平 ±12 格、上下 3 格内找一处上方无碰撞箱的水方块作为避寒处。
     * 结果缓存 3 秒（60 tick），避免每次扫描都遍历整个区域。
     */
    private Vec3 findWaterRefuge() {
        long now = this.slime.level().getGameTime();
        if (now < this.waterScanAt) {
            return this.waterCache;
        }
        this.waterScanAt = now + 60L;
        this.waterCache = null;
        BlockPos origin = this.slime.blockPosition();
        BlockPos best = null;
        double bestScore = Double.MAX_VALUE;
        // Steps by 2 horizontally, so only every other column is sampled: 13 x 13 columns of 7
        // heights, 1183 checks.
        for (int x = -12; x <= 12; x += 2) {
            for (int z = -12; z <= 12; z += 2) {
                for (int y = -3; y <= 3; y++) {
                    BlockPos pos = origin.offset(x, y, z);
                    if (!this.slime.level().getFluidState(pos).is(FluidTags.WATER)) {
                        continue;
                    }
                    BlockPos above = pos.above();
                    // 水面上方须无碰撞箱
                    if (!this.slime.level().getBlockState(above)
                            .getCollisionShape(this.slime.level(), above).isEmpty()) {
                        continue;
                    }
                    // Example: water at offset (4,-1,0) scores 16+1 = 17, while (4,1,0) scores
                    // 16+1+4 = 21, so the lower one wins.
                    double score = pos.distSqr(origin) + (y > 0 ? 4.0D : 0.0D); // 偏好同层或下方的水
                    if (score < bestScore) {
                        bestScore = score;
                        best = pos.immutable();
                    }
                }
            }
        }
        if (best != null) {
            this.waterCache = best.getCenter();
        }
        return this.waterCache;
    }

    /** 找一处躲雨落脚点：看不到天空、两格空气、脚下实心，且自身和脚下都不是危险环境。 */
    private Vec3 findShelter() {
        BlockPos origin = this.slime.blockPosition();
        BlockPos best = null;
        double bestScore = Double.MAX_VALUE;
        // Samples 48 random offsets within ±12 horizontally and ±4 vertically rather than scanning
        // every block, so results vary between calls and can be null even where cover exists.
        for (int i = 0; i < 48; i++) {
            BlockPos candidate = origin.offset(
                    this.slime.getRandom().nextInt(25) - 12,
                    this.slime.getRandom().nextInt(9) - 4,
                    this.slime.getRandom().nextInt(25) - 12);
            if (this.slime.level().canSeeSky(candidate)) {
                continue;
            }
            // The candidate and the block above it must both be air, and the block below must have
            // a sturdy top face to stand on.
            if (!this.slime.level().getBlockState(candidate).isAir()
                    || !this.slime.level().getBlockState(candidate.above()).isAir()) {
                continue;
            }
            if (!this.slime.level().getBlockState(candidate.below())
                    .isFaceSturdy(this.slime.level(), candidate.below(), Direction.UP)) {
                continue;
            }
            if (this.slime.isDangerousEnvironment(candidate)
                    || this.slime.isDangerousEnvironment(candidate.below())) {
                continue;
            }
            // The closest valid sample by squared distance wins; ties keep the earlier one.
            double score = candidate.distSqr(origin);
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best == null ? null : best.getCenter();
    }

    /** 以当前位置为起点，沿远离 danger 的方向取一个避险点（与 danger 几乎重合时随机一个方向；danger 为 null 时返回 null）。 */
    private Vec3 awayPoint(Vec3 danger) {
        if (danger == null) {
            return null;
        }
        double dx = this.slime.getX() - danger.x;
        double dz = this.slime.getZ() - danger.z;
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length < 0.05D) {
            double angle = this.slime.getRandom().nextDouble() * Math.PI * 2.0D;
            dx = Math.cos(angle);
            dz = Math.sin(angle);
            length = 1.0D;
        }
        // Example: slime at (0,0) and danger at (3,4) give dx=-3, dz=-4, length 5, so the point is
        // 9 blocks away at offset (-5.4, 0, -7.2); Y stays unchanged.
        return this.slime.position().add(dx / length * FLEE_DISTANCE, 0.0D, dz / length * FLEE_DISTANCE);
    }
}
