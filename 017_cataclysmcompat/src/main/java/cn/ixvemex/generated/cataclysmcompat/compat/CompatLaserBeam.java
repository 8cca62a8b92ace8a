/*
 * Builds a Cataclysm laser beam entity from plain coordinates, a direction and a damage value.
 */
package cn.ixvemex.generated.cataclysmcompat.compat;

import com.github.L_Ender.cataclysm.entity.projectile.Laser_Beam_Entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Factory for Cataclysm's laser beam entity.
 */
public final class CompatLaserBeam {
    public static Laser_Beam_Entity create(EntityType<?> type, LivingEntity owner,
                                           double x, double y, double z,
                                           double dx, double dy, double dz,
                                           float damage, Level level) {
        // The raw cast lets any EntityType through at compile time, so the caller must supply one
        // that fits this entity. The dx, dy and dz values are packed into a single Vec3.
        return new Laser_Beam_Entity((EntityType) type, owner, x, y, z,
                new Vec3(dx, dy, dz), damage, level);
    }

    private CompatLaserBeam() {}
}
