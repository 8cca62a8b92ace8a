/*
 * Sets the slime's target to its most recent attacker, once per hurt event. canUse compares the
 * last-hurt timestamp with the one start recorded, so a given hit causes at most one retarget.
 * start both sets the target and records the timestamp.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * 元素史莱姆的报复目标：受到新的攻击时，把最近的攻击者设为追击目标。
 * 再挨揍会改选最新攻击者。
 */
public final class ElementalSlimeRetaliateGoal extends Goal {
    private final ElementalSlime slime;

    private int lastTimestamp;
    private LivingEntity attacker;

    public ElementalSlimeRetaliateGoal(ElementalSlime slime) {
        this.slime = slime;
        this.setFlags(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        int timestamp = this.slime.getLastHurtByMobTimestamp();
        if (timestamp == this.lastTimestamp) {
            return false; // 同一次受击别按两遍
        }
        this.attacker = this.slime.getLastHurtByMob();
        return this.attacker != null && this.slime.canAttack(attacker);
    }

    @Override
    public void start() {
        this.slime.setTarget(this.attacker);
        this.lastTimestamp = this.slime.getLastHurtByMobTimestamp();
        this.attacker = null;
    }
}
