// Stand-in for Minecraft's Snowball: the projectile a thrown snowball item makes (a thrown item),
// leaving from its thrower's eyes.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Snowball extends ThrowableItemProjectile {
    public Snowball(EntityType<? extends Snowball> type, Level level) {
        super(type, level);
    }

    @Override
    protected net.minecraft.world.item.Item getDefaultItem() {
        return net.minecraft.world.item.Items.SNOWBALL;
    }

    public Snowball(Level level, LivingEntity thrower) {
        this(EntityType.SNOWBALL, level);
        setOwner(thrower);
        setPos(thrower.getX(), thrower.getEyeY() - 0.1D, thrower.getZ());
    }
}
