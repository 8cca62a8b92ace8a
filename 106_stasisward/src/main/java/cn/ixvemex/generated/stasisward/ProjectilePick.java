/*
 * Finds an entity that a moving entity would hit between two points, using ProjectileUtil with a
 * caller-supplied filter.
 */
package cn.ixvemex.generated.stasisward;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectilePick {

    private ProjectilePick() {}

    public static EntityHitResult entityHit(Level level, Entity self, Vec3 from, Vec3 to,
                                            Predicate<Entity> filter) {
        // The search box is built from the entity's box, the to-minus-from step and a 0.5 margin,
        // and 0.4F is passed alongside the filter.
        AABB box = self.m_20191_().m_82369_(to.m_82546_(from)).m_82400_(0.5);
        return ProjectileUtil.m_150175_(level, self, from, to, box, filter, 0.4F);
    }
}
