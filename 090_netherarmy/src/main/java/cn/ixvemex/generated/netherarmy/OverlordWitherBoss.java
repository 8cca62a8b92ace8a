/*
 * Runs a five-phase wither boss whose phase is read from lost health, 200 points per phase, and
 * sets its armor, skull type, summon pool and projectile immunity. Each server AI tick either
 * counts down the spawn invulnerability or runs side-head aiming, steering around walls, block
 * crushing, phase updates, regeneration, timed summons and the rise/dash ticks in
 * WitherEnhancementHandler. hurt raises damageSettling around the parent damage pass, and
 * setHealth accepts a zero value only while that flag is set. die, kill and remove refuse while
 * health is positive. A purple boss bar follows progress, player visibility and the custom name.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

/**
 * 霸主凋灵。
 *
 * 阶段：由已损失血量通过 {@link #getPhase()} 计算，阶段推进时按 {@code lastPhase}
 * 执行对应的属性/能力调整。
 */
public final class OverlordWitherBoss extends WitherBoss implements RangedAttackMob {
    /**
     * Used for the attribute default and for PHASE_STEP; getPhase reads getMaxHealth at runtime
     * but still divides by this fixed step.
     */
    public static final int MAX_HEALTH = 1000;
    private static final int PHASE_COUNT = 5;
    /**
     * Example: at 650 health, 350 is lost, 350 / 200 = 1, so getPhase returns phase 2.
     */
    private static final int PHASE_STEP = MAX_HEALTH / PHASE_COUNT; // 200
    /**
     * makeInvulnerable sets the counter to this, and the countdown fills the boss bar from 0 to 1
     * over the same span.
     */
    private static final int INVULNERABLE_DURATION = 220; // 复用原版无敌计时
    private static final int SUMMON_INTERVAL = 200; // 10 秒
    private static final int HAMMER_SUMMON_PHASE = 3;
    /**
     * Shared by the side-head search and the target-locking goal, so no targeting path picks a
     * wither skeleton faction member.
     */
    private static final Predicate<LivingEntity> TARGET_SELECTOR =
            target -> target.attackable() && !MesmerizerControl.isWitherSkeletonFaction(target);
    private static final TargetingConditions SIDE_HEAD_TARGETING =
            TargetingConditions.forCombat().range(100.0).selector(TARGET_SELECTOR);
    /**
     * crushTick is decremented every tick and a scan runs when it reaches zero, so with 2 the body
     * scans every second tick.
     */
    private static final int CRUSH_INTERVAL = 2; // 破坏扫描间隔（tick）
    /**
     * Widens the body box so a block whose face lies exactly on the box boundary still counts as
     * touching.
     */
    private static final double CONTACT_EPSILON = 1.0E-7; // 判定“恰好贴合”接触的微扰
    private static final double ADVANCE_STANDOFF = 4.0;
    private static final double ADVANCE_PROBE_REACH = 3.0;
    private static final double ADVANCE_WAYPOINT_DISTANCE = 4.0;
    private static final double ADVANCE_DETOUR_ANGLE = 55.0;
    private static final int ADVANCE_DETOUR_HOLD = 30;
    private static final double ADVANCE_CLIMB = 2.5;
    private static final double ADVANCE_SPEED = 1.0;
    private final ServerBossEvent overlordBossEvent;
    // 左右侧头部的下一次瞄准 tick。
    private final int[] nextHeadUpdate = new int[2];
    /**
     * Counts head updates on Normal and Hard without a shot at a target; past 15 the head fires at
     * a random point, and each successful hurt adds 3.
     */
    private final int[] idleHeadUpdates = new int[2];
    private int crushTick; // 本体破坏扫描节拍
    private int summonTicks; // 10 秒定时刷兵计时
    /**
     * Starts at 1 so the first phase change updatePhase sees is the move into phase 2.
     */
    private int lastPhase = 1;
    private Vec3 heading = new Vec3(0, 0, 1); // 当前移动方向
    private int detourSide; // 绕墙方向：0 直推 / 1 与 -1 为两侧绕行
    private int detourTicks; // 当前绕墙剩余保持时间（滞回，防抖动）
    private static final int PROTECTION_LOG_LIMIT = 10;
    private int protectionLogs;
    /**
     * True only while super.hurt runs, which is the only time setHealth lets health drop to zero.
     */
    private boolean damageSettling;

    public OverlordWitherBoss(EntityType<? extends OverlordWitherBoss> type, Level level) {
        super(type, level);
        // Replaces the parent's movement with flying control at a turn limit of 10 and without
        // hovering, so updateAdvancement's wanted positions are flown to directly.
        this.moveControl = new FlyingMoveControl(this, 10, false);
        this.xpReward = 1000;
        // A boss bar separate from the parent's, updated from customServerAiStep and
        // makeInvulnerable and tied to player tracking below.
        this.overlordBossEvent = new ServerBossEvent(this.getDisplayName(), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);
        this.overlordBossEvent.setDarkenScreen(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, 0.6)
                .add(Attributes.FLYING_SPEED, 0.6)
                .add(Attributes.FOLLOW_RANGE, 100.0)
                .add(Attributes.ARMOR, 0.0);
    }

    /**
     * Phase is forced to 1 while invulnerable so powered state and skull odds stay at their base
     * during spawn.
     */
    public int getPhase() {
        if (this.getInvulnerableTicks() > 0) return 1; // 无敌期间强制 1 阶
        // At 0 health the raw value is 1 + 1000 / 200 = 6, which the clamp brings back to 5; at
        // full health it is 1.
        int phase = 1 + (int) ((this.getMaxHealth() - this.getHealth()) / PHASE_STEP);
        return Mth.clamp(phase, 1, PHASE_COUNT);
    }

    public float getBossProgress() {
        // The clamp keeps the bar within 0..1 even if health exceeds a lowered max health.
        return Mth.clamp(this.getHealth() / this.getMaxHealth(), 0F, 1F);
    }

    @Override
    public boolean isPowered() { // 三阶后进入充能外观
        // Powered state, which the parent uses for its armor look, switches on from phase 3, the
        // same threshold as projectile immunity and dashing.
        return this.getInvulnerableTicks() <= 0 && getPhase() >= HAMMER_SUMMON_PHASE;
    }

    @Override
    protected void registerGoals() {
        // 目标选择排除凋灵骷髅阵营。
        this.goalSelector.addGoal(0, new DoNothingGoal());
        // The central head fires through performRangedAttack every 40 ticks at targets up to 100
        // blocks away.
        this.goalSelector.addGoal(2, new RangedAttackGoal(this, 1.0, 40, 100.0F));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomFlyingGoal(this, 1.0));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new InstantLockTargetGoal<LivingEntity>(this, LivingEntity.class, 0, false, false, TARGET_SELECTOR));
    }

    // 中央头向目标发射骷髅。
    @Override
    public void performRangedAttack(LivingEntity target, float distanceFactor) {
        // Aims at half the target's eye height so skulls hit the body instead of passing over it.
        this.fireSkullAt(0, target.getX(), target.getY() + target.getEyeHeight() * 0.5, target.getZ());
    }

    @Override
    protected void customServerAiStep() {
        // 无敌期：倒计时并逐渐回血，结束时回满血量并爆炸
        if (this.getInvulnerableTicks() > 0) {
            // t is the remaining count after this tick; it is written back only after the
            // end-of-countdown checks.
            int t = this.getInvulnerableTicks() - 1;
            // Example: with t = 110 the bar shows 1 - 110/220 = 0.5, so it fills as the countdown
            // runs down.
            this.overlordBossEvent.setProgress(1.0F - (float) t / INVULNERABLE_DURATION);
            if (t <= 0) {
                // Health is reset to full before the power 7 explosion, whatever regeneration was
                // reached during the countdown.
                this.setHealth(this.getMaxHealth());
                this.level().explode(this, this.getX(), this.getEyeY(), this.getZ(), 7F, false, Level.ExplosionInteraction.MOB);
                if (!this.isSilent()) {
                    this.level().globalLevelEvent(1023, this.blockPosition(), 0);
                }
            }
            // Once this reaches 0, getInvulnerableTicks stops gating and the normal branch runs
            // from the next tick on.
            this.setInvulnerableTicks(t);
            // Heals 10 every 10 ticks during the countdown, which only matters until the final
            // reset to full health.
            if (this.tickCount % 10 == 0) this.heal(10F);
            // The early return skips heads, movement, summons and the boss bar progress update
            // while invulnerable.
            return;
        }

        this.updateSideHeads();
        this.updateAdvancement();
        this.updateBlockBreaking();
        this.updatePhase();
        if (this.tickCount % 20 == 0) {
            // Regeneration per second rises by phase: 1 in phase 1, 2 in phases 2–3, 4 in phases
            // 4–5.
            this.heal(this.getPhase() >= 4 ? 4F : this.getPhase() >= 2 ? 2F : 1F);
            // From phase 2, touching creatures get the wither effect once per second, which keeps
            // its 200-tick effect refreshed.
            if (this.getPhase() >= 2) this.applyContactWither();
        }
        // 每 10 秒召唤一批 5-7 只
        if (++this.summonTicks >= SUMMON_INTERVAL) {
            this.summonTicks = 0;
            this.summonMinions();
        }
        // 升空逻辑，以及三阶后的冲刺周期
        if (this.level() instanceof ServerLevel level) {
            // Rise ticks every tick outside invulnerability, while the dash cycle only advances
            // from phase 3.
            WitherEnhancementHandler.tickRise(this);
            if (this.getPhase() >= HAMMER_SUMMON_PHASE) {
                WitherEnhancementHandler.tickDash(level, this);
            }
        }
        // Written each tick so the bar follows health in both directions, including regeneration.
        this.overlordBossEvent.setProgress(this.getBossProgress());
    }

    private void updateSideHeads() {
        // 左侧和右侧头部独立计时：空闲过久时随机射击，否则维护并攻击各自的替代目标。
        for (int visibleHead = 1; visibleHead < 3; visibleHead++) {
            int head = visibleHead - 1;
            if (this.tickCount < this.nextHeadUpdate[head]) {
                continue;
            }
            // Next update comes 10–19 ticks later unless a shot at a target pushes it further
            // below.
            this.nextHeadUpdate[head] = this.tickCount + 10 + this.random.nextInt(10);
            // The difficulty check short-circuits, so on Peaceful and Easy the idle counter never
            // grows; on Normal or Hard the 17th idle update sees 16 and fires at a random point
            // within ±10 horizontally and ±5 vertically.
            if ((this.level().getDifficulty() == Difficulty.NORMAL || this.level().getDifficulty() == Difficulty.HARD) && this.idleHeadUpdates[head]++ > 15) {
                this.fireSkullAt(visibleHead, Mth.nextDouble(this.random, this.getX() - 10.0, this.getX() + 10.0), Mth.nextDouble(this.random, this.getY() - 5.0, this.getY() + 5.0), Mth.nextDouble(this.random, this.getZ() - 10.0, this.getZ() + 10.0));
                this.idleHeadUpdates[head] = 0;
            }
            int alternativeTarget = this.getAlternativeTarget(visibleHead);
            // Fires only at a stored target that still exists, is attackable, lies within 100
            // blocks (10000 squared) and is visible.
            if (alternativeTarget > 0 && this.level().getEntity(alternativeTarget) instanceof LivingEntity target && this.canAttack(target) && this.distanceToSqr(target) <= 10000.0 && this.hasLineOfSight(target)) {
                this.fireSkullAt(visibleHead, target.getX(), target.getY() + target.getEyeHeight() * 0.5, target.getZ());
                // After a real shot the head waits 40–59 ticks, longer than an idle update.
                this.nextHeadUpdate[head] = this.tickCount + 40 + this.random.nextInt(20);
                this.idleHeadUpdates[head] = 0;
            } else {
                if (alternativeTarget > 0) {
                    // An invalid stored target is cleared first; a new one is picked on that
                    // head's next update.
                    this.setAlternativeTarget(visibleHead, 0);
                } else {
                    // Candidates come from the same selector as the main targeting, within 100
                    // blocks on each axis, and one is chosen uniformly at random.
                    List<LivingEntity> visibleTargets = this.level().getNearbyEntities(LivingEntity.class, SIDE_HEAD_TARGETING, this, this.getBoundingBox().inflate(100.0, 100.0, 100.0));
                    if (!visibleTargets.isEmpty()) {
                        this.setAlternativeTarget(visibleHead, visibleTargets.get(this.random.nextInt(visibleTargets.size())).getId());
                    }
                }
            }
        }
        // 中央头跟随当前目标。
        LivingEntity centralTarget = this.getTarget();
        // Slot 0 mirrors the goal-selected target so the central head looks where
        // performRangedAttack aims.
        this.setAlternativeTarget(0, centralTarget == null ? 0 : centralTarget.getId());
    }

    /**
     * 本体触碰破坏：每 {@value #CRUSH_INTERVAL} tick 扫描一次与本体接触的方块并破坏。
     * 需要生物破坏规则允许，逐块经 `EventHooks.onEntityDestroyBlock` 确认；
     * 不破坏凋灵免疫块（`WITHER_IMMUNE`）、不可破坏块（硬度 <0）与含流体的方块，
     * 掉落由 `destroyBlock` 常规处理。
     */
    private void updateBlockBreaking() {
        // Destroying blocks and firing block events need the server level, so clients skip the
        // scan.
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        // When the griefing check fails crushTick is left as it is, so the scan runs on the first
        // tick it passes again.
        if (!EventHooks.canEntityGrief(level, this)) {
            return;
        }
        // Pre-decrement: after hurt sets crushTick to 0, the next tick yields -1 and scans at
        // once.
        if (--this.crushTick > 0) {
            return;
        }
        this.crushTick = CRUSH_INTERVAL;
        // The level event is sent only when at least one block was destroyed in this scan.
        if (this.crushTouchingBlocks(level)) {
            // 仅当真实破坏了方块才播放破坏事件
            level.levelEvent(null, 1022, this.blockPosition(), 0);
        }
    }

    private boolean crushTouchingBlocks(ServerLevel level) {
        AABB body = this.getBoundingBox();
        // Example: a body minX of 5.0 becomes 4.9999999, which floors to 4, so the block whose
        // face sits at x = 5 is included.
        int minX = Mth.floor(body.minX - CONTACT_EPSILON);
        int minY = Mth.floor(body.minY - CONTACT_EPSILON);
        int minZ = Mth.floor(body.minZ - CONTACT_EPSILON);
        int maxX = Mth.floor(body.maxX + CONTACT_EPSILON);
        int maxY = Mth.floor(body.maxY + CONTACT_EPSILON);
        int maxZ = Mth.floor(body.maxZ + CONTACT_EPSILON);
        boolean destroyed = false;
        for (BlockPos pos : BlockPos.betweenClosed(minX, minY, minZ, maxX, maxY, maxZ)) {
            BlockState state = level.getBlockState(pos);
            // Cheap state checks run first; the shape test and the cancellable destroy event run
            // only for blocks that pass them.
            if (this.canCrush(level, pos, state) && this.touchesBody(level, pos, state, body)
                    && EventHooks.onEntityDestroyBlock(this, pos, state)) {
                // destroyBlock is called before the OR, so each qualifying block is broken even
                // after an earlier one already set destroyed.
                destroyed = level.destroyBlock(pos, true, this) || destroyed;
            }
        }
        return destroyed;
    }

    private boolean touchesBody(ServerLevel level, BlockPos pos, BlockState state, AABB body) {
        // A block with an empty collision shape yields no boxes and so never counts as touching.
        for (AABB local : state.getCollisionShape(level, pos).toAabbs()) {
            AABB worldShape = local.move(pos.getX(), pos.getY(), pos.getZ());
            // The same epsilon-widened body as the scan bounds, so flush contact counts but a gap
            // of a block face does not.
            if (worldShape.intersects(body.minX - CONTACT_EPSILON, body.minY - CONTACT_EPSILON,
                    body.minZ - CONTACT_EPSILON, body.maxX + CONTACT_EPSILON,
                    body.maxY + CONTACT_EPSILON, body.maxZ + CONTACT_EPSILON)) {
                return true;
            }
        }
        return false;
    }

    private boolean canCrush(BlockGetter level, BlockPos pos, BlockState state) {
        // A negative destroy speed marks unbreakable blocks; blocks holding any fluid are skipped
        // so crushing never releases or removes liquid.
        return !state.isAir() && !state.is(BlockTags.WITHER_IMMUNE)
                && state.getDestroySpeed(level, pos) >= 0.0F && state.getFluidState().isEmpty()
                && state.canEntityDestroy(level, pos, this);
    }

    /**
     * 前方 {@code ADVANCE_PROBE_REACH} 格内是否存在无法碾碎的固体方块。
     *
     * 沿中心线与左右两翼（本体半宽）、在三个高度上逐段探测。空气、含流体的方块、
     * 无碰撞体的方块不算阻碍；可破坏规则允许时，能被碾碎的方块也不算阻碍。
     * 非服务端视为无阻。
     */
    private boolean isBlockedAhead(Vec3 dir) {
        if (!(this.level() instanceof ServerLevel level)) {
            return false;
        }
        boolean crushes = EventHooks.canEntityGrief(level, this);
        Vec3 base = this.position();
        // Perpendicular of the horizontal unit direction, scaled to half the body width, gives the
        // left and right probe lines.
        Vec3 side = new Vec3(-dir.z, 0.0, dir.x).scale(this.getBbWidth() * 0.5);
        // Probe heights are 0.6 above the feet, mid-body and 0.6 below the top of the box.
        double[] rows = {0.6, this.getBbHeight() * 0.5, this.getBbHeight() - 0.6};
        // Samples at 0.8, 1.6 and 2.4 blocks; 3.2 exceeds 3.000001, so at most 3 steps × 3 heights
        // × 3 lines = 27 block lookups.
        for (double reach = 0.8; reach <= ADVANCE_PROBE_REACH + 1e-6; reach += 0.8) {
            double cx = base.x + dir.x * reach;
            double cz = base.z + dir.z * reach;
            for (double dy : rows) {
                double wy = base.y + dy;
                if (this.isImmovableSolid(level, BlockPos.containing(cx, wy, cz), crushes)
                        || this.isImmovableSolid(level, BlockPos.containing(cx + side.x, wy, cz + side.z), crushes)
                        || this.isImmovableSolid(level, BlockPos.containing(cx - side.x, wy, cz - side.z), crushes)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isImmovableSolid(ServerLevel level, BlockPos pos, boolean crushes) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || !state.getFluidState().isEmpty()) {
            return false;
        }
        // Crushable blocks are ignored only when griefing is allowed, because only then will
        // updateBlockBreaking actually clear them.
        if (crushes && this.canCrush(level, pos, state)) {
            return false;
        }
        // Anything left with a non-empty collision shape counts as a wall.
        return !state.getCollisionShape(level, pos).isEmpty();
    }

    /** 绕墙方向选择：从 {@code ADVANCE_DETOUR_ANGLE} 起每次加 45°，两侧交替尝试，
     *  返回首个畅通的一侧。全堵返回 0（放弃横移、改从上方越过）。 */
    private int pickDetourSide(Vec3 dir) {
        // Tries 55°, 100° and 145°; the next value, 190°, exceeds 150 and stops the loop. At each
        // angle the positive side is tried before the negative.
        for (double angle = ADVANCE_DETOUR_ANGLE; angle <= 150.0; angle += 45.0) {
            if (!this.isBlockedAhead(rotateYaw(dir, angle))) {
                // Only the side's sign is returned; the caller turns by ADVANCE_DETOUR_ANGLE times
                // that sign, not by the angle that was found clear.
                return 1;
            }
            if (!this.isBlockedAhead(rotateYaw(dir, -angle))) {
                return -1;
            }
        }
        return 0;
    }

    /** 绕 Y 轴旋转水平方向向量（度数）。 */
    private static Vec3 rotateYaw(Vec3 dir, double degrees) {
        double r = degrees * Mth.DEG_TO_RAD;
        double cos = Mth.cos((float) r);
        double sin = Mth.sin((float) r);
        // Standard 2D rotation in the XZ plane; y is dropped and the result is normalised to undo
        // float rounding from the float trig calls.
        return new Vec3(dir.x * cos - dir.z * sin, 0.0, dir.x * sin + dir.z * cos).normalize();
    }

    /** 目标平面距离 < {@code ADVANCE_STANDOFF} 时改为横向环绕目标；更远则直接推进。
     *  推进方向遇墙时绕行（见 {@link #pickDetourSide}），两侧都堵时抬升越过。
     *  冲刺中原地保持，朝向取冲刺方向。 */
    private void updateAdvancement() {
        // While dashing the wanted position is the current spot at speed 0, so movement comes from
        // the dash code alone, and heading follows the dash.
        if (WitherEnhancementHandler.isDashing(this)) {
            this.heading = WitherEnhancementHandler.dashDirection(this);
            this.getMoveControl().setWantedPosition(this.getX(), this.getY(), this.getZ(), 0.0d);
            return;
        }
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive()) {
            this.detourSide = 0;
            this.detourTicks = 0;
            // Without a live target no new wanted position is set and any held detour is dropped.
            this.heading = this.getForward();
            return;
        }
        // Horizontal offset to the target; its length is the planar distance used for the standoff
        // check.
        Vec3 tangent = new Vec3(target.getX() - this.getX(), 0.0d, target.getZ() - this.getZ());
        double distance = Math.hypot(tangent.x, tangent.z);
        // When the boss sits on top of the target the offset has no direction, so the facing
        // vector is used instead.
        Vec3 desired = tangent.lengthSqr() < 1.0E-6 ? this.getForward() : tangent;
        desired = new Vec3(desired.x, 0.0d, desired.z).normalize();
        if (distance < ADVANCE_STANDOFF) {
            // Inside 4 blocks the direction turns 90° ((x, z) to (-z, x)), so the boss circles the
            // target rather than pushing into it.
            desired = new Vec3(-desired.z, 0.0d, desired.x);
        }
        if (this.detourTicks > 0) {
            // A chosen side is kept for 30 ticks before it is cleared, so the boss does not flip
            // sides each tick at a wall edge.
            this.detourTicks--;
        } else {
            this.detourSide = 0;
        }
        double climb = 0.0d;
        if (this.isBlockedAhead(desired)) {
            if (this.detourSide == 0) {
                this.detourSide = this.pickDetourSide(desired);
                // The hold is set even when no side was free, so a fully walled boss keeps
                // climbing for 30 ticks before checking sides again.
                this.detourTicks = ADVANCE_DETOUR_HOLD;
            }
            if (this.detourSide == 0) {
                // 四面皆墙：放弃横移，直接从上方越过
                climb = ADVANCE_CLIMB;
            } else {
                // Example: heading +Z with side 1 turns 55° toward -X via rotateYaw, and only
                // while the straight path is blocked.
                desired = rotateYaw(desired, this.detourSide * ADVANCE_DETOUR_ANGLE);
            }
        }
        this.heading = desired;
        Vec3 waypoint = this.position().add(desired.scale(ADVANCE_WAYPOINT_DISTANCE));
        // Aims 1 block above the target, limited to ±2 per step, plus 2.5 when climbing; a target
        // 10 below with climbing gives -2 + 2.5 = +0.5.
        double heightDelta = Mth.clamp(target.getY() + 1.0d - this.getY(), -2.0d, 2.0d) + climb;
        this.getMoveControl().setWantedPosition(waypoint.x, this.getY() + heightDelta, waypoint.z, ADVANCE_SPEED);
    }

    private void updatePhase() {
        int phase = this.getPhase();
        // Any change counts, including a drop back to a lower phase after regeneration, which
        // lowers the armor again.
        if (phase != this.lastPhase) {
            this.lastPhase = phase;
            // 阶段改变 -> 属性强化
            if (this.getAttribute(Attributes.ARMOR) != null) {
                // Armor is 0, 20, 40, 60 and 80 for phases 1–5.
                this.getAttribute(Attributes.ARMOR).setBaseValue(20D * (phase - 1));
            }
            if (phase >= HAMMER_SUMMON_PHASE) {
                // Each change into phase 3 or higher restarts the dash cycle, including a drop
                // from 4 to 3.
                WitherEnhancementHandler.initDashCycle(this);
            }
        }
    }

    private void applyContactWither() {
        // Inflating by 0.25 catches creatures standing against the body, not only those
        // overlapping it.
        AABB box = this.getBoundingBox().inflate(0.25);
        for (LivingEntity entity : this.level().getEntitiesOfClass(LivingEntity.class, box, entity ->
                entity != this && entity.isAlive() && !MesmerizerControl.isWitherSkeletonFaction(entity))) {
            // Amplifier 5 is Wither VI for 200 ticks, passed with this boss as the source entity.
            entity.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 5), this);
        }
    }

    // 从指定头部向目标点发射骷髅
    private void fireSkullAt(int head, double x, double y, double z) {
        if (!this.isSilent()) {
            // Skipped when silent, like the global event at the end of the countdown.
            this.level().levelEvent(null, 1024, this.blockPosition(), 0);
        }
        double sx = this.getHeadX(head), sy = this.getHeadY(head), sz = this.getHeadZ(head);
        Vec3 direction = new Vec3(x - sx, y - sy, z - sz);
        // A target point at the head's own position would normalise to NaN, so a fixed +Z
        // direction is used instead.
        if (direction.lengthSqr() < 1.0E-8) {
            direction = new Vec3(0.0, 0.0, 1.0);
        }
        OverlordWitherSkull skull = new OverlordWitherSkull(this.level(), this, direction.normalize(), this.shouldFirePurgatory(head));
        // The skull is placed at the head position, not the entity's origin, before it is added.
        skull.setPosRaw(sx, sy, sz);
        this.level().addFreshEntity(skull);
    }

    private boolean shouldFirePurgatory(int head) {
        int phase = this.getPhase();
        // In phases 1–3 side heads never fire the special skull; only the central head rolls.
        if (phase < 4 && head != 0) {
            return false;
        }
        // Example: phase 4 side head rolls 0.75; phase 5 reaches default and every head always
        // fires it.
        float chance = switch (phase) {
            case 1 -> 0.10F;
            case 2 -> 0.175F;
            case 3 -> 0.50F;
            case 4 -> 0.75F;
            default -> 1.0F;
        };
        return this.random.nextFloat() < chance;
    }

    private double getHeadX(int head) {
        if (head <= 0) return this.getX();
        // Head 1 is offset along yBodyRot and head 2 along yBodyRot + 180°, 1.3 blocks times scale
        // from the center.
        float r = (this.yBodyRot + 180 * (head - 1)) * Mth.DEG_TO_RAD;
        return this.getX() + Mth.cos(r) * 1.3 * this.getScale();
    }

    private double getHeadY(int head) {
        // The central head sits 3.0 and the side heads 2.2 blocks up, scaled with the entity.
        return this.getY() + (head <= 0 ? 3.0 : 2.2) * this.getScale();
    }

    private double getHeadZ(int head) {
        if (head <= 0) return this.getZ();
        float r = (this.yBodyRot + 180 * (head - 1)) * Mth.DEG_TO_RAD;
        return this.getZ() + Mth.sin(r) * 1.3 * this.getScale();
    }

    // 按阶段从对应兵种池随机召唤 5-7 只；三阶段第一只固定为战锤兵
    private void summonMinions() {
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        int phase = this.getPhase();
        // Phase 5 and any higher value fall to default, which has four types instead of five.
        EntityType<?>[] pool = switch (phase) {
            case 1 -> new EntityType<?>[]{GeneratedMod.WITHER_ZOMBIE.get(), EntityType.WITHER_SKELETON, GeneratedMod.EMBERBONE.get(), GeneratedMod.BERSERKER.get(), GeneratedMod.NETHER_HUNTER.get()};
            case 2 -> new EntityType<?>[]{GeneratedMod.WITHERPHANTOM.get(), GeneratedMod.BERSERKER.get(), GeneratedMod.NETHER_HUNTER.get(), GeneratedMod.WITHER_GHOST.get(), GeneratedMod.IMMORTAL_WARRIOR.get()};
            case 3 -> new EntityType<?>[]{GeneratedMod.WITHER_HAMMER_SOLDIER.get(), GeneratedMod.DULLAHAN_BODY.get(), GeneratedMod.WITHERPHANTOM.get(), GeneratedMod.NETHER_COURIER.get(), GeneratedMod.HACKER.get()};
            case 4 -> new EntityType<?>[]{GeneratedMod.NETHER_COURIER.get(), GeneratedMod.DULLAHAN_BODY.get(), GeneratedMod.MESMERIZER.get(), GeneratedMod.BERSERKER.get(), GeneratedMod.SHADOW_APOSTLE.get()};
            default -> new EntityType<?>[]{GeneratedMod.NETHER_COURIER.get(), GeneratedMod.DULLAHAN_BODY.get(), GeneratedMod.MESMERIZER.get(), GeneratedMod.SUPPRESSOR.get()};
        };
        // nextInt(3) gives 0–2, so each wave has 5–7 spawn attempts.
        int count = 5 + this.random.nextInt(3);
        for (int i = 0; i < count; i++) {
            // In phase 3 the first attempt of every wave is the hammer soldier; the rest draw from
            // the pool.
            EntityType<?> type = phase == HAMMER_SUMMON_PHASE && i == 0
                    ? GeneratedMod.WITHER_HAMMER_SOLDIER.get()
                    : pool[this.random.nextInt(pool.length)];
            Entity created = type.create(level);
            // The pattern test also rejects a null result from create, so failed creations are
            // skipped instead of crashing.
            if (!(created instanceof Mob mob)) {
                continue;
            }
            // Spreads spawns within ±6 blocks horizontally and up to 3 blocks above the boss with
            // a random yaw.
            mob.moveTo(this.getX() + (this.random.nextDouble() - 0.5) * 12.0, this.getY() + this.random.nextDouble() * 3.0, this.getZ() + (this.random.nextDouble() - 0.5) * 12.0, this.random.nextFloat() * 360F, 0F);
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.TRIGGERED, null);
            // Keeps summoned mobs from despawning when players move away.
            mob.setPersistenceRequired();
            boolean blitz = mob instanceof BlitzDullahanBody;
            OverlordSummonGear.equip(mob, phase, blitz, this.random);
            WitherEnhancementHandler.markSummonedBy(mob, this);
            // Resistance amplifier is 0 in phase 3, 1 in phase 4 and 2 in phase 5, for 200 ticks.
            if (phase >= HAMMER_SUMMON_PHASE) mob.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, phase - HAMMER_SUMMON_PHASE), this);
            level.addFreshEntityWithPassengers(mob);
        }
    }

    private void summonCarrier(ServerLevel level) {
        Mob carrier = GeneratedMod.NETHER_CARRIER.get().create(level);
        if (carrier == null) return;
        // Placed 2 blocks along +X and +Z and facing the boss's yaw.
        carrier.moveTo(this.getX() + 2.0, this.getY(), this.getZ() + 2.0, this.getYRot(), 0F);
        carrier.finalizeSpawn(level, level.getCurrentDifficultyAt(carrier.blockPosition()), MobSpawnType.TRIGGERED, null);
        carrier.setPersistenceRequired();
        WitherEnhancementHandler.markSummonedBy(carrier, this);
        level.addFreshEntityWithPassengers(carrier);
    }

    // 三阶后免疫非凋灵阵营的投射物伤害；受击后触发升空、冲刺与召唤等反应
    @Override
    public boolean hurt(DamageSource source, float amount) {
        Entity direct = source.getDirectEntity();
        // From phase 3 any projectile hit is ignored unless its owner is a wither or of the wither
        // skeleton faction; an ownerless projectile is always ignored.
        if (this.getPhase() >= HAMMER_SUMMON_PHASE && direct instanceof Projectile && !(source.getEntity() instanceof WitherBoss)
                && (source.getEntity() == null || !MesmerizerControl.isWitherSkeletonFaction(source.getEntity()))) {
            return false;
        }
        // The flag lets setHealth reach zero inside the parent damage pass; finally clears it even
        // if that pass throws.
        this.damageSettling = true;
        boolean hurt;
        try {
            hurt = super.hurt(source, amount);
        } finally {
            this.damageSettling = false;
        }
        if (hurt) {
            // Zero makes the next tick's pre-decrement go negative, forcing a scan right away.
            this.crushTick = 0; // 受击后立刻补一轮破坏扫描
            // Each hit brings both side heads 3 updates closer to a random shot.
            this.idleHeadUpdates[0] += 3;
            this.idleHeadUpdates[1] += 3;
            if (this.getPhase() >= 2 && this.level() instanceof ServerLevel level) {
                WitherEnhancementHandler.triggerRise(this);
                // Suffocation damage in phase 3 or higher starts a dash so the boss can get out of
                // a wall.
                if (source.is(DamageTypes.IN_WALL) && this.getPhase() >= HAMMER_SUMMON_PHASE) {
                    // 窒息伤害：触发一次冲刺脱困
                    WitherEnhancementHandler.triggerSuffocationDash(this);
                }
                // 五阶受击有 10% 概率召唤运载者
                if (this.getPhase() >= 5 && this.random.nextFloat() < 0.10F) this.summonCarrier(level);
            }
            // 半血以下受击有 10% 概率在附近召唤床怪
            if (this.getHealth() > 0F && this.getHealth() < this.getMaxHealth() * 0.5F && this.random.nextFloat() < 0.10F && this.level() instanceof ServerLevel level) {
                BedserkerHandler.summonNear(level, this);
            }
        }
        return hurt;
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        // Clearing the fall distance stops it from building up across drops.
        this.resetFallDistance();
        return false;
    }

    public boolean isErasureProtected() {
        // Protection holds only while the boss is live with positive health, so removal after
        // death proceeds normally.
        return !this.isRemoved() && !this.isDeadOrDying() && this.getHealth() > 0F;
    }

    public boolean blocksRemoval(Entity.RemovalReason reason) {
        // Unloading and dimension changes always pass, so chunk saving and portals work.
        if (reason == Entity.RemovalReason.UNLOADED_TO_CHUNK || reason == Entity.RemovalReason.UNLOADED_WITH_PLAYER || reason == Entity.RemovalReason.CHANGED_DIMENSION) {
            return false;
        }
        // On Peaceful removal passes, which lets the despawn enabled below take effect.
        if (this.level().getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        return this.isErasureProtected();
    }

    @Override
    protected boolean shouldDespawnInPeaceful() { return true; }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Blocked removals are logged and dropped without calling the parent.
        if (this.blocksRemoval(reason)) {
            reportProtection("实体抹除（" + reason + "）", null);
            return;
        }
        super.remove(reason);
    }

    @Override
    public void kill() {
        // Logs and never calls the parent, so kill has no effect.
        reportProtection("强制秒杀（kill）", null);
    }

    @Override
    public void setHealth(float health) {
        // A zero from outside hurt on a live boss is refused; positive values such as the
        // invulnerable reset always pass.
        if (health <= 0F && !this.damageSettling && this.getHealth() > 0F && !this.isRemoved() && !this.isDeadOrDying()) {
            reportProtection("血量被直接清零", null);
            return;
        }
        super.setHealth(health);
    }

    public void reportProtection(String kind, DamageSource source) {
        // Post-increment: the first 10 reports on this instance are logged, later ones are silent.
        if (this.protectionLogs++ >= PROTECTION_LOG_LIMIT) {
            return;
        }
        GeneratedMod.LOGGER.info("[netherarmy] 霸主凋灵免疫{}：victim={}，source={}", kind, this.getType().toShortString(), source == null ? "none" : source.getMsgId());
    }

    @Override
    public void makeInvulnerable() {
        // Starts the 220-tick countdown at one third health; customServerAiStep then sets full
        // health when it ends.
        this.setInvulnerableTicks(INVULNERABLE_DURATION);
        this.overlordBossEvent.setProgress(0F);
        this.setHealth(this.getMaxHealth() / 3F);
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Players see this bar while the boss is tracked for them and lose it when tracking stops.
        this.overlordBossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.overlordBossEvent.removePlayer(player);
    }

    @Override
    public void setCustomName(Component name) {
        super.setCustomName(name);
        // Keeps the bar title in step with a renamed boss.
        this.overlordBossEvent.setName(name);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // 不掉落原版凋灵的下界之星
    }

    // 血量未归零时拦截致死；阵亡后产生不伤害实体的爆炸，并对 10 格内其他生物造成 50 点魔法伤害
    @Override
    public void die(DamageSource source) {
        // A die call while health is positive is logged and ignored; normal deaths come after hurt
        // has set health to 0.
        if (this.getHealth() > 0F) {
            reportProtection("强制致死（die）", source);
            return;
        }
        super.die(source);
        if (this.level() instanceof ServerLevel level) {
            // Power 10 explosion whose calculator deals no entity damage, so only blocks are
            // affected under the mob rule.
            level.explode(this, this.damageSources().magic(), new ExplosionDamageCalculator() {
                @Override
                public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
                    return false;
                }

                @Override
                public float getEntityDamageAmount(Explosion explosion, Entity entity) {
                    return 0F;
                }
            }, this.getX(), this.getY(), this.getZ(), 10F, false, Level.ExplosionInteraction.MOB);
            DamageSource deathBlast = level.damageSources().magic();
            // The box is a cube grown 10 blocks on each side, so corner creatures up to about 17
            // blocks away are also hit.
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(10.0), e -> e != this && e.isAlive())) {
                // Clearing invulnerableTime before the hit makes it land despite recent damage;
                // clearing it again lets later hits land too.
                entity.invulnerableTime = 0;
                entity.hurt(deathBlast, 50F);
                entity.invulnerableTime = 0;
            }
        }
    }

    /**
     * A goal active only during the invulnerable countdown; Goal's default continue check reuses
     * canUse, so it stops as soon as the countdown ends.
     */
    private final class DoNothingGoal extends Goal {
        DoNothingGoal() {
            // Holding move, jump and look keeps the flying and ranged attack goals idle.
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return OverlordWitherBoss.this.getInvulnerableTicks() > 0;
        }
    }
}
