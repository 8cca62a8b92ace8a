// Stand-in for Minecraft's Snowball: the projectile a thrown snowball item makes, leaving from its
// thrower's eyes.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Snowball extends Projectile {
    public Snowball(EntityType<? extends Snowball> type, Level level) {
        super(type, level);
    }

    public Snowball(Level level, LivingEntity thrower) {
        this(EntityType.SNOWBALL, level);
        setOwner(thrower);
        setPos(thrower.getX(), thrower.getEyeY() - 0.1D, thrower.getZ());
    }
}
