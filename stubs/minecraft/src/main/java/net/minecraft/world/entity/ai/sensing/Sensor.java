// Stand-in for Minecraft's Sensor: a brain's sensor, and the attackability checks sensors share.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public abstract class Sensor<E extends LivingEntity> {
    private static final TargetingConditions ATTACK_TARGET_CONDITIONS_IGNORE_LINE_OF_SIGHT =
        TargetingConditions.forCombat().range(16.0).ignoreLineOfSight();

    /** Whether the entity may attack the target within 16 blocks, whether it sees it or not. */
    public static boolean isEntityAttackableIgnoringLineOfSight(LivingEntity entity, LivingEntity target) {
        return ATTACK_TARGET_CONDITIONS_IGNORE_LINE_OF_SIGHT.test(entity, target);
    }
}
