// Stand-in for Minecraft's ThrownEgg: the projectile a thrown egg item makes (a thrown item), leaving
// from its thrower's eyes; what it hits takes 0 thrown damage, and on any hit it breaks, hatching a
// baby chicken one time in 8 (four of them one time in 32 of those).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.level.Level;

public class ThrownEgg extends ThrowableItemProjectile {
    public ThrownEgg(EntityType<? extends ThrownEgg> type, Level level) {
        super(type, level);
    }

    public ThrownEgg(Level level, LivingEntity thrower) {
        super(EntityType.EGG, thrower, level);
    }

    @Override
    protected net.minecraft.world.item.Item getDefaultItem() {
        return net.minecraft.world.item.Items.EGG;
    }

    @Override
    protected void onHitEntity(net.minecraft.world.phys.EntityHitResult hit) {
        hit.getEntity().hurt(damageSources().thrown(this, getOwner()), 0.0F);
    }

    @Override
    protected void onHit(net.minecraft.world.phys.HitResult result) {
        super.onHit(result);
        if (level().isClientSide()) {
            return;
        }
        if (random.nextInt(8) == 0) {
            for (int i = random.nextInt(32) == 0 ? 4 : 1; i > 0; i--) {
                Chicken chick = EntityType.CHICKEN.create(level());
                chick.setAge(-24000);
                chick.moveTo(getX(), getY(), getZ(), getYRot(), 0.0F);
                level().addFreshEntity(chick);
            }
        }
        // This stub sends no break event first, unlike Minecraft's egg.
        discard();
    }
}
