// Stand-in for Minecraft's ThrownPotion: a thrown splash or lingering potion; its item holds the contents.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ThrownPotion extends ThrowableItemProjectile {
    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) {
        super(type, level);
    }

    public ThrownPotion(EntityType<? extends ThrownPotion> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

    /** Thrown by that entity. */
    public ThrownPotion(Level level, LivingEntity shooter) {
        super(EntityType.POTION, shooter, level);
    }

    @Override
    protected net.minecraft.world.item.Item getDefaultItem() {
        return net.minecraft.world.item.Items.SPLASH_POTION;
    }
}
