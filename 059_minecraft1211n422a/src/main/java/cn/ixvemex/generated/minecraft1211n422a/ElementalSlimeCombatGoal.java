/*
 * Chases an elemental slime's attack target and hits it in melee while its spell is not ready.
 * Each tick, tick turns the slime toward the target, passes position tracking to trackStuck, and
 * hits once the target is in melee range and the 20-tick cooldown has elapsed. trackStuck counts
 * ticks with almost no horizontal movement. After 40 such ticks it starts a 30-tick sideways
 * detour with a jump. After enough of these bursts it clears the target, and canUse then ends the
 * goal.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.EnumSet;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * 元素史莱姆的近战追击目标（技能未就绪时生效）：
 * <ul>
 *   <li>朝目标跳跃前进，进入近战范围后每 20 tick 攻击一次；</li>
 *   <li>连续约 2 秒几乎没有移动时临时偏转航向绕路并起跳；反复卡住仍无进展时放弃目标。</li>
 * </ul>
 */
public final class ElementalSlimeCombatGoal extends Goal {
    /** 连续多少 tick 几乎未移动（每 tick 位移不足 0.05 格）即判定卡住。 */
    private static final int STUCK_LIMIT = 40;

    private final ElementalSlime slime;

    /**
     * Ticks until the next hit; start does not reset it, so a cooldown carries over between
     * activations.
     */
    private int attackCooldown;
    private double lastX;
    private double lastZ;
    private int stuckTicks;
    /** 卡住后临时叠加的绕路航向偏移（度）。 */
    private float detourYaw;
    private int detourTicks;
    /** 连续卡住触发绕路的次数。 */
    private int stuckBursts;

    public ElementalSlimeCombatGoal(ElementalSlime slime) {
        this.slime = slime;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = this.slime.getTarget();
        return target != null && this.slime.canAttack(target) && !this.slime.isSpellReady();
    }

    @Override
    public boolean canContinueToUse() {
        // Re-evaluated every tick, so the goal stops as soon as the spell becomes ready or the
        // target is lost.
        return this.canUse();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        this.lastX = this.slime.getX();
        this.lastZ = this.slime.getZ();
        this.stuckTicks = 0;
        this.stuckBursts = 0;
        this.detourTicks = 0;
    }

    @Override
    public void tick() {
        LivingEntity target = this.slime.getTarget();
        if (target == null) {
            return;
        }
        ElementalSlimeMoveControl move = this.slime.slimeMoveControl();
        if (move != null) {
            double dx = target.getX() - this.slime.getX();
            double dz = target.getZ() - this.slime.getZ();
            float yaw = (float) (Mth.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
            if (this.detourTicks > 0) {
                this.detourTicks--;
                yaw += this.detourYaw; // 绕路期间斜向偏开
            }
            move.setHeading(yaw, true);
            move.setWantedMovement(1.2D);
        }
        this.trackStuck(target);
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }
        if (this.attackCooldown <= 0 && this.slime.isWithinMeleeAttackRange(target)) {
            this.attackCooldown = 20;
            this.slime.doHurtTarget(target);
        }
    }

    /** 连续 2 秒位移接近零即触发绕路跳跃；反复绕路仍卡住则放弃目标。 */
    private void trackStuck(LivingEntity target) {
        double moved = (this.slime.getX() - this.lastX) * (this.slime.getX() - this.lastX)
                + (this.slime.getZ() - this.lastZ) * (this.slime.getZ() - this.lastZ);
        this.lastX = this.slime.getX();
        this.lastZ = this.slime.getZ();
        // 0.0025 is 0.05 squared, the per-tick displacement threshold named in STUCK_LIMIT's
        // comment.
        if (moved < 0.0025D) {
            this.stuckTicks++;
        } else {
            this.stuckTicks = 0;
        }
        if (this.stuckTicks < STUCK_LIMIT) {
            return;
        }
        this.stuckTicks = 0;
        this.stuckBursts++;
        this.detourTicks = 30; // 约 1.5 秒内随机向左或右偏 55~100 度绕路
        this.detourYaw = (this.slime.getRandom().nextBoolean() ? 1.0F : -1.0F)
                * (55.0F + this.slime.getRandom().nextFloat() * 45.0F);
        this.slime.getJumpControl().jump();
        // 离目标较远时更早放弃。
        boolean far = this.slime.distanceToSqr(target) > 24.0D * 24.0D;
        // Example: a target more than 24 blocks away is dropped after the third burst, and a
        // closer one only after the sixth.
        if (this.stuckBursts >= 6 || (this.stuckBursts >= 3 && far)) {
            this.slime.setTarget(null);
            // Outside start, this is the only reset, so bursts from separate stalls during one
            // activation add up.
            this.stuckBursts = 0;
        }
    }
}
