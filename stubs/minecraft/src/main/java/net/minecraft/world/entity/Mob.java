// Stand-in for Minecraft's Mob: a living entity with a melee reach (its AI and path finding are the
// engine's).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class Mob extends LivingEntity {
    /** How far a mob's attack box reaches beyond its own box sideways: sqrt(2.04) - 0.6. */
    private static final double DEFAULT_ATTACK_REACH = Math.sqrt(2.04F) - 0.6F;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    protected AABB getAttackBoundingBox() {
        return getBoundingBox().inflate(DEFAULT_ATTACK_REACH, 0.0, DEFAULT_ATTACK_REACH);
    }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        return getAttackBoundingBox().intersects(target.getBoundingBox());
    }
}
