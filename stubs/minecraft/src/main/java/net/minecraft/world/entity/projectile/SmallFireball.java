// Stand-in for Minecraft's SmallFireball: a blaze's fireball, shot by a mob along a direction
// (its flight and burning are the engine's).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SmallFireball extends Projectile {
    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) {
        super(type, level);
    }

    /** 1.21's form: shot by the entity along the direction. */
    public SmallFireball(Level level, LivingEntity shooter, net.minecraft.world.phys.Vec3 direction) {
        this(level, shooter, direction.x, direction.y, direction.z);
    }

    public SmallFireball(Level level, LivingEntity shooter, double x, double y, double z) {
        this(EntityType.SMALL_FIREBALL, level);
        setOwner(shooter);
        setPos(shooter.getX(), shooter.getY(), shooter.getZ());
        setDeltaMovement(new Vec3(x, y, z).normalize().scale(0.1D));
    }
}
