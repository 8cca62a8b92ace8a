// Stand-in for Minecraft's ThrowableItemProjectile (its later package): a thrown projectile shown as
// an item. Each tick it falls by its gravity and flies by its motion; it hits the first block on
// its path (onHitBlock), and an entity as a Projectile does (onHitEntity).
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableItemProjectile extends Projectile {
    private ItemStack item;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
        this.item = ItemStack.EMPTY;
    }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity owner, Level level, ItemStack item) {
        this(type, level);
        setOwner(owner);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        this.item = item;
    }

    protected abstract Item getDefaultItem();

    protected double getDefaultGravity() {
        return 0.03;
    }

    public ItemStack getItem() {
        return item.isEmpty() ? new ItemStack(getDefaultItem()) : item;
    }

    @Override
    public void tick() {
        Vec3 motion = getDeltaMovement();
        BlockHitResult wall = level().clip(new net.minecraft.world.level.ClipContext(position(), position().add(motion),
            net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this));
        if (wall.getType() == BlockHitResult.Type.BLOCK) {
            onHitBlock(wall);
            return;
        }
        super.tick();
        // Gravity only here; Minecraft's projectile also keeps 0.99 of its motion each tick, 0.8
        // in water.
        setDeltaMovement(getDeltaMovement().add(0, -getDefaultGravity(), 0));
    }

    /** What the projectile does to a block it hits. */
    protected void onHitBlock(BlockHitResult hit) {
    }
}
