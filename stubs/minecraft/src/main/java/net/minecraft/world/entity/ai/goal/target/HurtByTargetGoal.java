// Stand-in for Minecraft's HurtByTargetGoal: the mob takes the last one that hurt it for its target,
// once per hit (others of its kind are not alerted).
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        // The ignore list is dropped here, unlike Minecraft.
        super(mob, true);
    }

    @Override
    public boolean canUse() {
        return mob.getLastHurtByMobTimestamp() != timestamp && mob.getLastHurtByMob() != null
            && mob.canAttack(mob.getLastHurtByMob()) && mob.getLastHurtByMob().isAlive();
    }

    @Override
    public void start() {
        mob.setTarget(mob.getLastHurtByMob());
        targetMob = mob.getTarget();
        timestamp = mob.getLastHurtByMobTimestamp();
    }
}
