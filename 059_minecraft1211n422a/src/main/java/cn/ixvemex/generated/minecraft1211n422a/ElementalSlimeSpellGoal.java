/*
 * A one-shot goal that turns the slime toward its target and casts its basic spell. It runs only
 * when the spell is ready and the target is attackable, within 16 blocks and visible.
 * canContinueToUse returns false, so each activation casts once and ends.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * 元素史莱姆的施法目标：技能就绪（{@link ElementalSlime#isSpellReady()}）、
 * 可以攻击目标（{@link ElementalSlime#canAttack(LivingEntity)}）、目标在 16 格内且可见时，
 * 朝目标施放一次基础法术，放完立即结束。只占视线控制标志。
 */
public final class ElementalSlimeSpellGoal extends Goal {
    private final ElementalSlime slime;

    public ElementalSlimeSpellGoal(ElementalSlime slime) {
        this.slime = slime;
        this.setFlags(EnumSet.of(Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = this.slime.getTarget();
        return target != null
                && this.slime.canAttack(target)
                && this.slime.isSpellReady()
                && this.slime.distanceToSqr(target) <= 16.0D * 16.0D
                && this.slime.getSensing().hasLineOfSight(target); // 看不到目标时不施法
    }

    @Override
    public boolean canContinueToUse() {
        return false; // 只施放一次
    }

    @Override
    public void start() {
        LivingEntity target = this.slime.getTarget();
        if (target == null) {
            // The target is re-read here rather than carried over from canUse, so it is
            // null-checked again before use.
            return;
        }
        this.slime.getLookControl().setLookAt(target, 30.0F, 30.0F);
        this.slime.castBasicSpell(target);
    }
}
