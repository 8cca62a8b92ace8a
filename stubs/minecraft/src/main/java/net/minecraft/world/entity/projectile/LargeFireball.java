// Stand-in for Minecraft's LargeFireball: a ghast's fireball with its explosion power, shot by a mob
// along a direction (its flight and explosion are the engine's).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LargeFireball extends Projectile {
    public int explosionPower = 1;

    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) {
        super(type, level);
    }

    public LargeFireball(Level level, LivingEntity shooter, double x, double y, double z, int explosionPower) {
        this(EntityType.FIREBALL, level);
        setOwner(shooter);
        setPos(shooter.getX(), shooter.getY(), shooter.getZ());
        setDeltaMovement(new Vec3(x, y, z).normalize().scale(0.1D));
        this.explosionPower = explosionPower;
    }
}
