/*
 * Runs a CHASER-variant stalker on the server as a timed chase. Each tick it keeps or reacquires
 * an observer within 65 blocks, opens nearby doors and repaths toward the player, and falls back
 * to direct movement once the path has finished. A once-per-second progress check counts stalls,
 * jumping on each one and sidestepping after three in a row. Reaching 3 blocks with the strike
 * conditions met starts a jumpscare and calls m_146870_ once it ends. Surviving the 1200-tick
 * lifetime shows the player a message instead. Remaining lifetime is mirrored into the mob's hide
 * ticks.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai;

import cn.ixvemex.generated.twixxelsstalkerltwix.BedHide;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * CHASER 的默认追击行为。
 *
 * <p>追击附近的观察者，沿途开门。靠近 ≤3 格、有视线、玩家未躲床且不在狭窄空间时
 * 触发跳吓；过了生命周期则提示幸存并移除。
 */
public class DoorChaseGoal extends Goal {

    /**
     * Serves as the observer radius and, squared to 4225, as the distance a kept target must stay
     * within.
     */
    private static final double PLAYER_RANGE = 65.0;
    private static final double ATTACK_RANGE = 3.0;
    private static final int LIFETIME_TICKS = 60 * 20;
    private static final int REPATH_INTERVAL = 8;
    private static final int DOOR_INTERVAL = 6;
    /**
     * Speed for path requests, direct movement and sidesteps alike.
     */
    private static final double SPEED = 1.2;
    /** 寻路最大搜索节点数的倍率。 */
    private static final float PATH_NODE_MULTIPLIER = 8.0F;
    /** 每 {@code PROGRESS_INTERVAL} tick（=1s）检查一次 target 距离；距离没缩 {@code PROGRESS_MIN_DROP}
     *  格视为卡位。连续 {@link #UNSTUCK_AFTER_STALLS} 次卡位才触发换路。 */
    private static final int PROGRESS_INTERVAL = 20;
    /**
     * Each 20-tick window must close at least this many blocks; 10.0 then 9.0 is a drop of 1.0 and
     * counts as a stall.
     */
    private static final double PROGRESS_MIN_DROP = 1.5;
    private static final int UNSTUCK_AFTER_STALLS = 3;
    /** 换路时切到的侧点距离（沿 target 方向的法线偏移）。 */
    private static final double SIDESTEP_DISTANCE = 2.0;

    private final StalkerEntity mob;
    private Player target;
    private int lifeTicks;
    private int repathCooldown;
    private int doorCooldown;
    /**
     * Once true, every later tick only stops navigation and waits for the jumpscare to end; only
     * start and stop reset it.
     */
    private boolean striking;

    /**
     * MAX_VALUE makes the first progress check always count as progress, so no stall is scored
     * before a real baseline exists.
     */
    private double lastDistance = Double.MAX_VALUE;
    private int progressCooldown;
    private int stallCount;

    public DoorChaseGoal(StalkerEntity mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    private Level level() {
        return this.mob.m_9236_();
    }

    @Override
    public boolean m_8036_() {
        return !this.level().m_5776_()
                && this.mob.m_6084_()
                && this.mob.getVariant() == StalkerEntity.Variant.CHASER;
    }

    /**
     * Unlike the start test, only liveness is rechecked, so a variant change does not end the
     * goal.
     */
    @Override
    public boolean m_8045_() {
        return this.mob.m_6084_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    /**
     * progressCooldown starts full, so the first progress check comes 20 ticks in. m_26529_ gets
     * PATH_NODE_MULTIPLIER on any navigation type, while the two door options apply only to
     * GroundPathNavigation.
     */
    @Override
    public void m_8056_() {
        this.lifeTicks = 0;
        this.repathCooldown = 0;
        this.doorCooldown = 0;
        this.striking = false;
        this.target = null;
        this.lastDistance = Double.MAX_VALUE;
        this.progressCooldown = PROGRESS_INTERVAL;
        this.stallCount = 0;
        this.mob.setModelVisible(true);
        PathNavigation n = this.mob.m_21573_();
        if (n instanceof GroundPathNavigation g) {
            g.m_26477_(true);
            g.m_148214_(true);
        }
        n.m_26529_(PATH_NODE_MULTIPLIER);
    }

    /**
     * Writing 0 hide ticks keeps the lifetime mirror from lingering after the goal ends.
     */
    @Override
    public void m_8041_() {
        this.mob.m_21573_().m_26573_();
        this.mob.m_21573_().m_26566_();
        this.mob.setHideTicks(0);
        this.target = null;
        this.striking = false;
        this.lastDistance = Double.MAX_VALUE;
        this.stallCount = 0;
    }

    @Override
    public void m_8037_() {
        this.lifeTicks++;
        this.mob.setModelVisible(true);
        // 把剩余存活时间写进 hideTicks，首 tick 及之后每 20 tick 更新一次
        int remaining = LIFETIME_TICKS - this.lifeTicks;
        // Tick 1 writes 1199 and tick 20 writes 1180, so the stored value lags the true remainder
        // by up to 19 ticks.
        if (this.lifeTicks == 1 || this.lifeTicks % 20 == 0) {
            this.mob.setHideTicks(remaining);
        }
        // Strike handling comes before the lifetime check, so a jumpscare started just before 1200
        // ticks finishes instead of ending in a survived message.
        if (this.striking) {
            this.mob.m_21573_().m_26573_();
            // 已开打：等待跳吓结束后移除
            if (!this.mob.isJumpscaring()) {
                this.mob.m_146870_();
            }
            return;
        }
        // notifySurvived uses the stored target; if none was ever found, m_146870_ is still
        // called, just without a message.
        if (this.lifeTicks >= LIFETIME_TICKS) {
            notifySurvived();
            this.mob.m_146870_();
            return;
        }

        Player target = ensureTarget();
        // With no target the tick ends early, so the door, path and progress timers pause until
        // one appears.
        if (target == null) {
            return;
        }
        this.mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
        double distance = this.mob.m_20270_(target);

        if (--this.doorCooldown <= 0) {
            this.doorCooldown = DOOR_INTERVAL;
            openDoorsNearby();
        }

        // Decrement-and-reload gives one path request every 8 ticks; unstuck can push this back to
        // a full 8 so a sidestep path is not replaced on the next tick.
        if (--this.repathCooldown <= 0) {
            this.repathCooldown = REPATH_INTERVAL;
            this.mob.m_21573_().m_5624_(target, SPEED);
        }

        // 寻路已结束但仍未够到时，直接朝玩家位置移动。
        if (distance > ATTACK_RANGE && this.mob.m_21573_().m_26571_()) {
            this.mob.m_21566_().m_6849_(
                    target.m_20185_(), target.m_20186_(), target.m_20189_(), SPEED);
        }

        // 卡位检测：1 秒内距离没明显缩短即计一次卡位并尝试脱困。
        if (--this.progressCooldown <= 0) {
            this.progressCooldown = PROGRESS_INTERVAL;
            // stallCount is not reset after a sidestep, so once it reaches 3 every further slow
            // second sidesteps again until a check shows progress.
            if (this.lastDistance - distance < PROGRESS_MIN_DROP) {
                this.stallCount++;
                unstuck(target);
            } else {
                // 距离在缩短 → 清零重计
                this.stallCount = 0;
            }
            this.lastDistance = distance;
        }

        // Runs after movement on each tick; a player within 3 blocks who is inside blocks, hiding
        // per BedHide, or failing m_142582_ is not struck, and the chase goes on.
        if (distance <= ATTACK_RANGE && !inTightSpace(target) && !BedHide.isHiding(target) && this.mob.m_142582_(target)) {
            this.striking = true;
            this.mob.m_21573_().m_26573_();
            this.mob.startJumpscare(target);
        }
    }

    /**
     * 卡位脱困：在地面时先跳，连续卡位达到 {@link #UNSTUCK_AFTER_STALLS} 次再横向切开。
     */
    private void unstuck(Player target) {
        // A jump is tried on every stall, but only while m_20096_ holds.
        if (this.mob.m_20096_()) {
            this.mob.m_21569_().m_24901_();
        }
        if (this.stallCount >= UNSTUCK_AFTER_STALLS) {
            // 侧移期间暂缓朝玩家重新寻路
            this.repathCooldown = REPATH_INTERVAL;
            sidestep(target);
        }
    }

    /**
     * 沿 怪—→target 法线方向横移 {@link #SIDESTEP_DISTANCE}，两侧取第一个可站立的点寻路过去。
     */
    private void sidestep(Player target) {
        // Works on the horizontal plane only. A target due +x gives direction (1, 0) and normal
        // (0, 1), so the first candidate is 2 blocks toward +z and then -z. Targets under 1e-4
        // horizontally apart return early, which avoids dividing by zero.
        double dx = target.m_20185_() - this.mob.m_20185_();
        double dz = target.m_20189_() - this.mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 1e-4) return;
        dx /= dist;
        dz /= dist;
        // 法线 (-dz, dx) 单位向量；两边各试一次
        for(int sign : new int[] { 1, -1 }) {
            double sx = this.mob.m_20185_() + (-dz) * sign * SIDESTEP_DISTANCE;
            double sz = this.mob.m_20189_() + (dx) * sign * SIDESTEP_DISTANCE;
            // Only the first standable side gets a path; if neither qualifies, nothing changes and
            // the normal repath resumes after the cooldown.
            if(isStandable(BlockPos.m_274561_(sx, this.mob.m_20186_(), sz))) {
                this.mob.m_21573_().m_26519_(sx, this.mob.m_20186_(), sz, SPEED);
                return;
            }
        }
    }

    /**
     * Standable means the m_83281_ shape test passes at the position and at the block above, and
     * fails at the block below.
     */
    private boolean isStandable(BlockPos p) {
        Level lvl = level();
        BlockPos above = p.m_7494_();
        BlockPos below = p.m_7495_();
        return lvl.m_8055_(p).m_60812_(lvl, p).m_83281_()
                && lvl.m_8055_(above).m_60812_(lvl, above).m_83281_()
                && !lvl.m_8055_(below).m_60812_(lvl, below).m_83281_();
    }

    private void notifySurvived() {
        Player p = this.target;
        // A missing, dead or m_5833_ target gets no message.
        if (p == null || !p.m_6084_() || p.m_5833_()) {
            return;
        }
        p.m_5661_(Component.m_237115_("message.what_is_that.survived"), true);
    }

    private Player ensureTarget() {
        // The current target is kept while alive, not m_5833_, and within range; otherwise
        // observer is asked again and a result failing the same checks is dropped, so null means
        // no usable player.
        if (this.target != null
                && this.target.m_6084_()
                && !this.target.m_5833_()
                && this.mob.m_20280_(this.target) <= PLAYER_RANGE * PLAYER_RANGE) {
            return this.target;
        }
        this.target = this.mob.observer(PLAYER_RANGE);
        if (this.target != null && (this.target.m_5833_() || !this.target.m_6084_())) {
            this.target = null;
        }
        return this.target;
    }

    private boolean inTightSpace(Player player) {
        // Shrinking the box by 0.05 counts only blocks the player is inside, not the floor or
        // walls it merely touches.
        return this.level().m_186434_(player, player.m_20191_().m_82406_(0.05)).iterator().hasNext();
    }

    /**
     * Scans 18 positions, from one block out at foot level to one block out one level up, and
     * opens only closed lower halves, so each door is handled once per scan.
     */
    private void openDoorsNearby() {
        Level level = this.level();
        BlockPos feet = this.mob.m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(feet.m_7918_(-1, 0, -1), feet.m_7918_(1, 1, 1))) {
            BlockState state = level.m_8055_(pos);
            if (BlockFilters.isDoor(state)) {
                if (BlockFilters.isDoorLower(state) && !BlockFilters.isDoorOpen(state)) {
                    BlockFilters.openDoor(this.mob, level, pos.m_7949_(), state);
                }
            }
        }
    }
}
