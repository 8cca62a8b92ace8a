/*
 * Builds a Cataclysm wither missile entity from coordinates, a direction and damage.
 */
package cn.ixvemex.generated.cataclysmcompat.compat;

import com.github.L_Ender.cataclysm.entity.projectile.Wither_Missile_Entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class CompatWitherMissile {
    public static Wither_Missile_Entity create(EntityType<?> type, LivingEntity owner,
                                               double x, double y, double z,
                                               double dx, double dy, double dz,
                                               float damage, Level level) {
        // As in the laser beam factory, the raw cast accepts any EntityType, so the caller must
        // pass one that fits this entity. The dx, dy and dz values become one Vec3.
        return new Wither_Missile_Entity((EntityType) type, owner, x, y, z,
                new Vec3(dx, dy, dz), damage, level);
    }

    private CompatWitherMissile() {}
}
