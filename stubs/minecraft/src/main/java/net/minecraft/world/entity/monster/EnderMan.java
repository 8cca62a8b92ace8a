// Stand-in for Minecraft's EnderMan: a mob that projectiles don't hurt (it teleports away from
// them in the game; moving is the engine's).
package net.minecraft.world.entity.monster;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class EnderMan extends Mob {
    public EnderMan(EntityType<? extends EnderMan> type, Level level) {
        super(type, level);
        setHealth(getMaxHealth());
    }

    @Override
    public float getMaxHealth() {
        return 40.0F;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return !(source.getDirectEntity() instanceof Projectile) && super.hurt(source, amount);
    }
}
