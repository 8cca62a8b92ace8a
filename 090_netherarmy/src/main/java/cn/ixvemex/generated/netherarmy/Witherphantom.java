/*
 * Defines a flying hostile mob built on the vanilla Phantom. It targets the highest attackable
 * player, fires a wither skull at most once per 100 server AI steps, adds Wither and Blindness to
 * melee hits, and sidesteps incoming projectiles. Each server AI step runs the climb-stall check
 * before the skull timer. The stall check can open a 40-tick window during which the wrapping move
 * control hands movement to the escape routine instead of the vanilla controller. The dodge goal
 * writes a unit horizontal direction into dodgeUnitX and dodgeUnitZ; the move control and the
 * escape routine read it, and zero in both means no dodge.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * 凋零幻灵 —— 下界入侵手。
 *
 * <p>设计要点：
 * <ul>
 *   <li>移动加速度为原版幻翼的 2 倍（{@link DoubledFlightMoveControl}）；</li>
 *   <li>近战攻击附带凋零效果（{@link MobEffects#WITHER}）与失明效果（{@link MobEffects#BLINDNESS}）；</li>
 *   <li>自然刷怪要求脚下为岩浆且生成位置及其上方为空；其他方式生成不受限制；</li>
 *   <li>难度为 PEACEFUL 时禁止刷出；</li>
 *   <li>主动追踪：以搜索范围内 Y 轴最高、且可攻击的玩家为目标；</li>
 *   <li>每 5 秒向目标发射凋零之颅，但目标距离 ≤ 5 格或超出跟随范围时停火；</li>
 *   <li>会侧向躲避飞来的投射物。</li>
 * </ul>
 */
public class Witherphantom extends Phantom {

    /** 凋零之颅发射间隔（tick） —— 5 秒。 */
    private static final int SKULL_INTERVAL_TICKS = 100;
    /** 目標距離大於此值才會嘗試發射。 */
    private static final double SKULL_MIN_DISTANCE_SQR = 5 * 5;
    /** 記錄固定 Y 陷阱檢測窗口（tick） —— 3 秒。 */
    private static final int CLIMB_STUCK_WINDOW_TICKS = 60;
    /** 判定「沒有有效爬升」的垂直位移閾值。 */
    private static final double CLIMB_PROGRESS_THRESHOLD = 0.5;
    /** 只要頭頂姿態還偏向上仰就會進入固定 Y 檢測。 */
    private static final float CLIMB_MIN_PITCH_DEGREES = 5.0F;
    /** 強制逃生持續的 tick 數，期間跳過原版移動控制。 */
    private static final int CLIMB_SUPPRESS_TICKS = 40;
    /** 逃生時依目前水平方向加速推開。 */
    private static final double ESCAPE_HORIZONTAL_SPEED = 1.8;
    /** 迴避投射物時的水平速度，不改寫垂直速度。 */
    private static final double DODGE_LATERAL_SPEED = 2.0;

    /** 距上次發射已經 tick 數 —— 初始即滿冷卻，首次鎖定目標即可發射。 */
    private int ticksSinceLastSkull = SKULL_INTERVAL_TICKS;

    /** 當前爬升檢測窗口起點的 Y 座標。 */
    private double climbWindowY = Double.NaN;
    /**
     * Counts consecutive climbing steps whose Y stayed within 0.5 of the window start; reset
     * whenever the window restarts or a stall is declared.
     */
    private int climbStuckTicks;
    /**
     * Remaining steps of the forced-escape window; any value above zero makes the move control
     * skip vanilla steering.
     */
    private int climbSuppressTicks;
    /**
     * Horizontal unit dodge direction written by the dodge goal; the pair (0, 0) means no dodge is
     * active.
     */
    private double dodgeUnitX;
    private double dodgeUnitZ;

    public Witherphantom(EntityType<? extends Witherphantom> type, Level level) {
        super(type, level);
        // Phantom's constructor has already installed its own move control, so wrapping it keeps
        // that steering as the delegate whose per-tick velocity change gets doubled.
        this.moveControl = new DoubledFlightMoveControl(this, this.moveControl);
        this.xpReward = 10;
    }

    /**
     * 屬性表基於 {@link net.minecraft.world.entity.monster.Monster#createMonsterAttributes()}，
     * 跟隨範圍為 32。
     */
    public static AttributeSupplier.Builder createAttributes() {
        // The 32-block follow range also caps how far away the skull attack will fire, since
        // customServerAiStep compares against this attribute.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 25)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.MOVEMENT_SPEED, 0.5)
                .add(Attributes.ATTACK_DAMAGE, 6)
                .add(Attributes.ARMOR, 6);
    }

    // ===========================================================
    // AI 目标
    // ===========================================================

    /**
     * 在原版 {@link Phantom} 已注册的目标之上叠加：
     * <ol>
     *   <li>{@link WitherphantomProjectileDodgeGoal} —— 躲避飞来的投射物；</li>
     *   <li>{@link WitherphantomAttackPlayerTargetGoal} —— 以 Y 轴最高、且满足攻击条件的玩家为攻击目标；</li>
     *   <li>{@link InstantLockTargetGoal} —— 锁定猪灵与铁傀儡。</li>
     * </ol>
     */
    @Override
    protected void registerGoals() {
        // The parent goals are registered first so the Phantom's own behaviour stays and these
        // goals are added on top; the piglin and iron golem goals share priority 3.
        super.registerGoals();
        this.goalSelector.addGoal(1, new WitherphantomProjectileDodgeGoal(this));
        this.targetSelector.addGoal(2, new WitherphantomAttackPlayerTargetGoal());
        this.targetSelector.addGoal(3, new InstantLockTargetGoal<>(this, AbstractPiglin.class, true));
        this.targetSelector.addGoal(3, new InstantLockTargetGoal<>(this, IronGolem.class, true));
    }

    /**
     * 只发现与追击攻击玩家目标。
     */
    private final class WitherphantomAttackPlayerTargetGoal extends Goal {
        /**
         * Accepts players up to 128 blocks away, which matches the vertical reach of the search
         * box used below.
         */
        private final TargetingConditions attackTargeting = TargetingConditions.forCombat().range(128.0);
        /**
         * The first scan waits a reduced 20-tick delay, and later scans wait a reduced 60-tick
         * delay, so canUse returns false on every call in between.
         */
        private int nextScanTick = reducedTickDelay(20);

        @Override
        public boolean canUse() {
            if (this.nextScanTick > 0) {
                --this.nextScanTick;
                return false;
            } else {
                this.nextScanTick = reducedTickDelay(60);
                List<Player> list = Witherphantom.this.level()
                        .getNearbyPlayers(this.attackTargeting, Witherphantom.this, Witherphantom.this.getBoundingBox().inflate(32.0, 128.0, 32.0));
                if (!list.isEmpty()) {
                    // Sorts by Y, highest first. With players at Y 64, 90 and 72, they are tried
                    // in the order 90, 72, 64; the first one that passes canAttack becomes the
                    // target and the rest are ignored.
                    list.sort(Comparator.<Entity, Double>comparing(Entity::getY).reversed());

                    for (Player player : list) {
                        if (Witherphantom.this.canAttack(player, TargetingConditions.DEFAULT)) {
                            Witherphantom.this.setTarget(player);
                            return true;
                        }
                    }
                }
                return false;
            }
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity livingentity = Witherphantom.this.getTarget();
            // The goal keeps running only while the current target, whichever goal set it, can
            // still be attacked; a null target ends it.
            return livingentity != null ? Witherphantom.this.canAttack(livingentity, TargetingConditions.DEFAULT) : false;
        }
    }

    /**
     * 近戰命中時在原版伤害之上附加凋零與失明效果。
     */
    @Override
    public boolean doHurtTarget(Entity target) {
        // Effects are added only when the vanilla hit landed; a failed hit returns false without
        // touching the target.
        if (!super.doHurtTarget(target)) {
            return false;
        }
        if (target instanceof LivingEntity livingTarget) {
            // Applies 200 ticks of Wither (10 seconds) and 100 ticks of Blindness (5 seconds),
            // both credited to this mob.
            livingTarget.addEffect(new MobEffectInstance(MobEffects.WITHER, 200), this);
            livingTarget.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100), this);
        }
        return true;
    }

    // ===========================================================
    // 凋零之颅投射物（每 5 秒一发）
    // ===========================================================

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The stall check runs on every step, even with no target, so escape windows open and
        // expire independently of combat.
        this.updateClimbStuckDetection();
        // The counter grows every step, including steps without a target. Because it starts at
        // 100, a freshly acquired target can be shot at once.
        this.ticksSinceLastSkull++;
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive()) {
            return;
        }
        if (this.ticksSinceLastSkull < SKULL_INTERVAL_TICKS) {
            return;
        }
        double distSqr = this.distanceToSqr(target);
        // The target must be more than 5 blocks away and no farther than the follow range. With
        // range 32, a target 20 blocks away (400 squared) is shot, while targets 4 blocks (16) or
        // 40 blocks (1600) away are not. The counter is not reset in those cases, so firing
        // resumes on the first step the target is back in range.
        if (distSqr <= SKULL_MIN_DISTANCE_SQR) {
            return;
        }
        double followNeutralization = this.getAttributeValue(Attributes.FOLLOW_RANGE);
        if (distSqr > followNeutralization * followNeutralization) {
            return;
        }
        this.fireWitherSkull(target);
        this.ticksSinceLastSkull = 0;
    }

    // ===========================================================
    // 爬升卡住檢測
    //
    // 上仰姿態下若在檢測窗口內垂直位移不足，則進入強制逃生期，
    // 期間由 {@link #escapeFromStalledClimb()} 接管移動。
    // ===========================================================

    /**
     * 結合頭頂姿態與垂直位移判定爬升是否卡住。
     */
    private void updateClimbStuckDetection() {
        // The escape window is counted down first, so a window of 40 lasts exactly 40 calls to
        // this method.
        if (this.climbSuppressTicks > 0) {
            this.climbSuppressTicks--;
        }
        // A pitch above 5 degrees counts as climbing. Any other pitch clears the window, so stuck
        // steps only add up across unbroken climbing.
        boolean climbing = this.getXRot() > CLIMB_MIN_PITCH_DEGREES;
        if (!climbing) {
            this.climbWindowY = Double.NaN;
            this.climbStuckTicks = 0;
            return;
        }
        // NaN marks that no window is open; the first climbing step only records the starting Y.
        if (Double.isNaN(this.climbWindowY)) {
            this.climbWindowY = this.getY();
            this.climbStuckTicks = 0;
            return;
        }
        // A move of 0.5 or more in either direction counts as progress and restarts the window
        // from the current Y.
        if (Math.abs(this.getY() - this.climbWindowY) >= CLIMB_PROGRESS_THRESHOLD) {
            this.climbWindowY = this.getY();
            this.climbStuckTicks = 0;
            return;
        }
        // Trace with Y held still: the counter climbs from 1 to 60 over the 60 steps after the
        // window opens, and the next step triggers. While an escape window is still active the
        // counter keeps growing instead of retriggering.
        if (this.climbStuckTicks < CLIMB_STUCK_WINDOW_TICKS || this.climbSuppressTicks > 0) {
            this.climbStuckTicks++;
            return;
        }
        // Opens a 40-step escape window and clears the window, so after it another stall needs a
        // fresh 60 stuck steps to trigger.
        this.climbSuppressTicks = CLIMB_SUPPRESS_TICKS;
        this.climbWindowY = Double.NaN;
        this.climbStuckTicks = 0;
    }

    /**
     * 固定Y抑制期間不讓原版垂直控制重新把自身貼到牆裡，改為水平推開並壓低仰角。
     */
    private void escapeFromStalledClimb() {
        Vec3 forward = this.getForward();
        double escapeX = forward.x;
        double escapeZ = forward.z;
        // An active dodge direction takes precedence over the facing direction for the horizontal
        // push.
        if (this.dodgeUnitX != 0.0 || this.dodgeUnitZ != 0.0) {
            escapeX = this.dodgeUnitX;
            escapeZ = this.dodgeUnitZ;
        }

        Vec3 motion = this.getDeltaMovement();
        // The mob counts as near ground when either of the two blocks beneath it is not empty.
        boolean beforeGround = !this.level().isEmptyBlock(this.blockPosition().below(1))
                || !this.level().isEmptyBlock(this.blockPosition().below(2));
        // Near ground, upward speed is cancelled and downward speed is halved (-0.4 becomes -0.2).
        // Otherwise it sinks slowly and is capped: 0.1 becomes 0, -0.2 becomes -0.24, and -0.5 is
        // clamped to -0.45.
        double ease = beforeGround ? Math.min(motion.y, 0.0) * 0.5 : Mth.clamp(motion.y - 0.04, -0.45, 0.0);
        this.setDeltaMovement(escapeX * ESCAPE_HORIZONTAL_SPEED, ease, escapeZ * ESCAPE_HORIZONTAL_SPEED);
        // Pitch moves toward -12 by at most 3 degrees per call. From 20 it reaches 5 after five
        // calls, and from then on the stall check no longer treats the mob as climbing.
        this.setXRot(Mth.approach(this.getXRot(), -12.0F, 3.0F));

    }

    /**
     * 是否處於爬升抑制（強制逃生）期。
     */
    private boolean isClimbSuppressed() {
        // Read by the move control every tick to choose between the escape routine and the doubled
        // vanilla steering.
        return this.climbSuppressTicks > 0;
    }

    private void fireWitherSkull(LivingEntity target) {
        Vec3 eye = this.getEyePosition();
        Vec3 toTarget = target.getEyePosition().subtract(eye);
        // Skips firing when the two eye positions nearly coincide, because that direction has no
        // usable length to normalize.
        if (toTarget.lengthSqr() < 1.0E-6) {
            return;
        }
        Vec3 direction = toTarget.normalize();
        WitherSkull skull = new WitherSkull(this.level(), this, direction);
        // The skull starts half a block from the eye along the aim line.
        skull.setPos(eye.x + direction.x * 0.5,
                eye.y + direction.y * 0.5,
                eye.z + direction.z * 0.5);
        // Keeps the regular wither skull rather than the dangerous variant.
        skull.setDangerous(false);
        this.level().addFreshEntity(skull);
        // The sound pitch is 1 divided by a value from 0.8 to 1.2, so it falls between about 0.83
        // and 1.25.
        this.playSound(SoundEvents.WITHER_SHOOT, 2.0F, 1.0F / (this.getRandom().nextFloat() * 0.4F + 0.8F));
    }

    /**
     * 偵測即將擊中自身的投射物，並選擇遠離其飛行路徑的水平方向閃避。
     */
    private static final class WitherphantomProjectileDodgeGoal extends Goal {
        /**
         * Projectiles are searched within 16 blocks of the bounding box. One counts as a threat if
         * it reaches its closest approach within 30 ticks and passes within 2.5 blocks; the
         * 4-block dodge distance is used only to score candidate directions.
         */
        private static final double DETECTION_RADIUS = 16.0;
        private static final double MAX_THREAT_TIME = 30.0;
        private static final double THREAT_DISTANCE = 2.5;
        private static final double DODGE_DISTANCE = 4.0;

        private final Witherphantom phantom;
        private Projectile incomingProjectile;
        /**
         * Steps of dodging left; each newly detected threat resets it to 8.
         */
        private int dodgeTime;
        private double dodgeX;
        private double dodgeZ;

        private WitherphantomProjectileDodgeGoal(Witherphantom phantom) {
            this.phantom = phantom;
            // Claims MOVE and LOOK so that, while dodging, lower-priority goals needing those
            // flags cannot run.
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            this.incomingProjectile = this.findIncomingProjectile();
            return this.incomingProjectile != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Dodging continues for up to 8 ticks after the last threat disappears, because the
            // countdown only runs out in tick.
            return this.dodgeTime > 0 && this.phantom.isAlive();
        }

        @Override
        public void start() {
            this.dodgeTime = 8;
            this.updateDodgeDirection();
        }

        @Override
        public void tick() {
            // A rescan on every tick switches to the soonest-arriving threat and restarts the
            // 8-tick hold.
            Projectile projectile = this.findIncomingProjectile();
            if (projectile != null) {
                this.incomingProjectile = projectile;
                this.dodgeTime = 8;
                this.updateDodgeDirection();
            } else {
                this.dodgeTime--;
            }

            if (this.dodgeTime > 0) {
                this.phantom.dodgeUnitX = this.dodgeX;
                this.phantom.dodgeUnitZ = this.dodgeZ;
            }
        }

        @Override
        public void stop() {
            this.incomingProjectile = null;
            this.dodgeTime = 0;
            // Zeroing both components is the "no dodge" signal read by the move control and the
            // escape routine.
            this.phantom.dodgeUnitX = 0.0;
            this.phantom.dodgeUnitZ = 0.0;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Makes the 8-tick countdown run in real ticks instead of every other tick.
            return true;
        }

        /**
         * Blends a push away from the projectile with a sidestep across its flight line, then
         * keeps the sidestep side whose endpoint lies farther from the line. Trace: a projectile
         * at (0, 0) moving +X with the mob at (5, 1) gives away ≈ (0.98, 0.20) and perpendicular
         * (0, 1). The candidates are ≈ (0.72, 0.70) and (0.87, -0.50). Their endpoints 4 blocks
         * out lie about 14.4 and 1.0 squared blocks from the line, so the first is kept.
         */
        private void updateDodgeDirection() {
            if (this.incomingProjectile == null) return;
            Vec3 velocity = this.incomingProjectile.getDeltaMovement();
            Vec3 awayFromShot = new Vec3(
                    this.phantom.getX() - this.incomingProjectile.getX(),
                    0.0,
                    this.phantom.getZ() - this.incomingProjectile.getZ()
            );
            if (awayFromShot.lengthSqr() < 1.0E-6) {
                // When the mob and the projectile overlap horizontally, the reverse of the
                // projectile's horizontal velocity serves as "away" instead.
                awayFromShot = new Vec3(-velocity.x, 0.0, -velocity.z);
            }
            awayFromShot = awayFromShot.normalize();

            Vec3 horizontalVelocity = new Vec3(velocity.x, 0.0, velocity.z);
            Vec3 perpendicular;
            if (horizontalVelocity.lengthSqr() < 1.0E-6) {
                // For a purely vertical shot there is no flight line to cross, so the sidestep is
                // taken perpendicular to "away" instead.
                perpendicular = new Vec3(-awayFromShot.z, 0.0, awayFromShot.x);
            } else {
                horizontalVelocity = horizontalVelocity.normalize();
                perpendicular = new Vec3(-horizontalVelocity.z, 0.0, horizontalVelocity.x).normalize();
            }

            Vec3 first = awayFromShot.scale(0.85).add(perpendicular.scale(0.65)).normalize();
            Vec3 second = awayFromShot.scale(0.85).add(perpendicular.scale(-0.65)).normalize();
            this.dodgeX = first.x;
            this.dodgeZ = first.z;

            // Both scores are squared distances, so comparing them directly is valid. A vertical
            // shot scores 0 for both, and the first candidate is kept.
            if (this.distanceToProjectilePath(second) > this.distanceToProjectilePath(first)) {
                this.dodgeX = second.x;
                this.dodgeZ = second.z;
            }
        }

        /**
         * Returns the squared horizontal distance from the point 4 blocks along the direction to
         * the projectile's ray. Points behind the projectile are measured to its current position,
         * because the projection is clamped at 0.
         */
        private double distanceToProjectilePath(Vec3 direction) {
            Vec3 velocity = this.incomingProjectile.getDeltaMovement();
            Vec3 horizontalVelocity = new Vec3(velocity.x, 0.0, velocity.z);
            if (horizontalVelocity.lengthSqr() < 1.0E-6) {
                return 0.0;
            }
            horizontalVelocity = horizontalVelocity.normalize();
            Vec3 endpoint = new Vec3(this.phantom.getX() + direction.x * DODGE_DISTANCE,
                    0.0,
                    this.phantom.getZ() + direction.z * DODGE_DISTANCE);
            Vec3 start = new Vec3(this.incomingProjectile.getX(), 0.0, this.incomingProjectile.getZ());
            Vec3 projectileToEvade = endpoint.subtract(start);
            double alongLine = Math.max(0.0, projectileToEvade.dot(horizontalVelocity));
            Vec3 projectedPoint = start.add(horizontalVelocity.scale(alongLine));
            return endpoint.distanceToSqr(projectedPoint);
        }

        private Projectile findIncomingProjectile() {
            List<Projectile> projectiles = this.phantom.level().getEntitiesOfClass(
                    Projectile.class,
                    this.phantom.getBoundingBox().inflate(DETECTION_RADIUS),
                    projectile -> {
                        if (!projectile.isAlive()) return false;
                        Entity owner = projectile.getOwner();
                        // Skips the mob's own projectiles, whether matched by object or by UUID.
                        if (owner == this.phantom || owner != null && owner.getUUID().equals(this.phantom.getUUID())) return false;

                        Vec3 velocity = projectile.getDeltaMovement();
                        if (velocity.lengthSqr() <= 1.0E-6) return false;

                        Vec3 relative = new Vec3(
                                this.phantom.getX() - projectile.getX(),
                                this.phantom.getEyeY() - projectile.getY(),
                                this.phantom.getZ() - projectile.getZ()
                        );
                        double speedSqr = velocity.lengthSqr();
                        // Gives the tick of closest approach along the current velocity. For
                        // example, a relative offset of (10, 0, 0) with velocity (2, 0, 0) gives
                        // 20 / 4 = 5 ticks, and the closest point then lands on the mob, within
                        // 2.5. A negative value means the projectile is moving away.
                        double timeToClosest = relative.dot(velocity) / speedSqr;
                        if (timeToClosest < 0.0 || timeToClosest > MAX_THREAT_TIME) return false;

                        Vec3 closestPoint = projectile.position().add(velocity.scale(timeToClosest));
                        if (closestPoint.distanceTo(this.phantom.position()) > THREAT_DISTANCE) return false;

                        // Only projectiles that also pass ProjectileFlightTracker.isActuallyFlying
                        // count as threats.
                        return ProjectileFlightTracker.isActuallyFlying(projectile);
                    }
            );

            Projectile closestProjectile = null;
            double closestTime = Double.MAX_VALUE;
            // Picks the threat with the smallest time to closest approach, this time measured to
            // the mob's position rather than its eye.
            for (Projectile projectile : projectiles) {
                Vec3 velocity = projectile.getDeltaMovement();
                Vec3 toTarget = this.phantom.position().subtract(projectile.position());
                double time = toTarget.dot(velocity) / velocity.lengthSqr();
                if (time < closestTime) {
                    closestTime = time;
                    closestProjectile = projectile;
                }
            }
            return closestProjectile;
        }
    }

    public boolean canAttackType(EntityType<?> type) {
        // Passes this mob and the entity type to WitherFactionSupremeHostility.canLegionAttackType
        // and returns its answer unchanged.
        return WitherFactionSupremeHostility.canLegionAttackType(this, type);
    }

    /**
     * 將原版移動控制每 tick 產生的速度變化放大為 2 倍；閃避或逃生期間改寫水平速度。
     */
    private static final class DoubledFlightMoveControl extends MoveControl {
        private final Witherphantom witherphantom;
        private final MoveControl delegate;

        DoubledFlightMoveControl(Witherphantom witherphantom, MoveControl delegate) {
            super(witherphantom);
            this.witherphantom = witherphantom;
            this.delegate = delegate;
        }

        @Override
        public void tick() {
            // During an escape window the delegate is not ticked at all, so vanilla steering
            // cannot pull the mob back into the stall.
            if (this.witherphantom.isClimbSuppressed()) {
                this.witherphantom.escapeFromStalledClimb();
                return;
            }
            Vec3 movementBeforeDelegate = this.mob.getDeltaMovement();
            this.delegate.tick();
            Vec3 movementAfterDelegate = this.mob.getDeltaMovement();
            // Doubles only the velocity change the delegate made this tick. For example, 0.10
            // before and 0.15 after gives 0.10 + 2 × 0.05 = 0.20.
            Vec3 doubledMovement = movementBeforeDelegate.add(movementAfterDelegate.subtract(movementBeforeDelegate).scale(2.0));
            // While dodging, horizontal speed is replaced by the dodge direction times 2.0, and
            // the doubled vertical speed is kept.
            if (this.witherphantom.dodgeUnitX != 0.0 || this.witherphantom.dodgeUnitZ != 0.0) {
                doubledMovement = new Vec3(
                        this.witherphantom.dodgeUnitX * DODGE_LATERAL_SPEED,
                        doubledMovement.y(),
                        this.witherphantom.dodgeUnitZ * DODGE_LATERAL_SPEED);
            }
            this.mob.setDeltaMovement(doubledMovement);
        }
    }

    /**
     * 刷新規則：
     *
     * <ol>
     *   <li>難度為 PEACEFUL 時不刷新；</li>
     *   <li>非自然刷新（NATURAL / CHUNK_GENERATION 以外）一律允許；</li>
     *   <li>自然刷新需同時滿足：1/20 機率、腳下為岩漿、生成位置及其上方為可用的空格。</li>
     * </ol>
     */
    public static boolean checkWitherphantomSpawnRules(
            EntityType<Witherphantom> type,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random) {
        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }

        boolean naturalSpawn = spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION;
        if (!naturalSpawn) {
            return true;
        }
        // The 1-in-20 roll is checked first, so the block lookups happen on only about 5% of
        // natural spawn attempts.
        return random.nextInt(20) == 0
                && level.getBlockState(pos.below()).is(Blocks.LAVA)
                && isFreeSpawnCell(type, level, pos)
                && isFreeSpawnCell(type, level, pos.above());
    }

    private static boolean isFreeSpawnCell(EntityType<Witherphantom> type, BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Checks the block state and its fluid state through the library's empty-spawn-block rule
        // for this entity type.
        return NaturalSpawner.isValidEmptySpawnBlock(level, pos, state, state.getFluidState(), type);
    }
}
