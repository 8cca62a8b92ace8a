// Stand-in for Minecraft's Snowball: the projectile a thrown snowball item makes (a thrown item),
// leaving from its thrower's eyes; it breaks on what it hits.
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

    /** An entity hit: thrown damage, 3 to a blaze, else 0 (heard by the loaders all the same: part 090's snowball bane). */
    @Override
    protected void onHitEntity(net.minecraft.world.phys.EntityHitResult hit) {
        hit.getEntity().hurt(damageSources().thrown(this, getOwner()), hit.getEntity() instanceof net.minecraft.world.entity.monster.Blaze ? 3.0F : 0.0F);
    }

    /** Any hit ends it. */
    @Override
    protected void onHit(net.minecraft.world.phys.HitResult result) {
        super.onHit(result);
        // This stub discards on either side with no break event, while Minecraft discards on the
        // server only.
        discard();
    }

    public Snowball(Level level, LivingEntity thrower) {
        this(EntityType.SNOWBALL, level);
        setOwner(thrower);
        setPos(thrower.getX(), thrower.getEyeY() - 0.1D, thrower.getZ());
    }
}
