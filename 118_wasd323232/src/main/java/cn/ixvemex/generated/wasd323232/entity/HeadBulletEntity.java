/*
 * Gravity-free projectile that flies in a straight line and, on the server, deals 3.0 thrown
 * damage to the first entity it hits before removing itself. Like the body shell, it keeps the
 * rotation given by lockVisualRotation. Its hit filter skips the owner, the owner's direct
 * vehicle, and the owner's topmost vehicle together with that vehicle's collision parts.
 */
package cn.ixvemex.generated.wasd323232.entity;

import cn.ixvemex.generated.wasd323232.item.ModItems;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/** Head projectile that flies straight and damages the entity it hits. */
public class HeadBulletEntity extends ThrowableItemProjectile {

    public HeadBulletEntity(EntityType<? extends HeadBulletEntity> type, Level level) {
        super(type, level);
    }

    public HeadBulletEntity(EntityType<? extends HeadBulletEntity> type, Level level, LivingEntity owner) {
        super(type, owner, level);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.HEAD_BULLET.get();
    }

    @Override
    protected double getDefaultGravity() {
        // No gravity: the bullet keeps a straight path.
        return 0.0D;
    }

    /** Sets the current and previous rotation so the model keeps this orientation. */
    public void lockVisualRotation(float yRot, float xRot) {
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
        // Matching the previous angles to the current ones keeps render interpolation from
        // sweeping in from an old rotation.
        xRotO = xRot;
    }

    @Override
    protected void updateRotation() {
        // Keeps the rotation set by lockVisualRotation instead of following velocity.
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // The owner is excluded outright here, whether or not it is riding.
        if (!super.canHitEntity(entity) || entity == getOwner()) return false;
        if (getOwner() != null && entity == getOwner().getVehicle()) return false;
        if (entity instanceof VillagerVehicleCollisionEntity part) {
            return part.getParent() != ownerVehicle();
        }
        // Only villager vehicles are compared with the root vehicle; any other entity that passes
        // the checks above can be hit.
        if (entity instanceof VillagerVehicleEntity vehicle) return vehicle != ownerVehicle();
        return true;
    }

    /**
     * Follows the getVehicle chain to the top; gives the owner when unmounted and null when
     * ownerless.
     */
    private Entity ownerVehicle() {
        Entity owner = getOwner();
        while (owner != null && owner.getVehicle() != null) owner = owner.getVehicle();
        return owner;
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        // The owner check is repeated so a hit result naming the shooter never causes damage.
        if (!this.level().isClientSide && hit.getEntity() != getOwner()) {
            hit.getEntity().hurt(this.damageSources().thrown(this, getOwner()), 3.0F);
        }
        this.discard();
    }

    @Override
    protected void onHit(HitResult hit) {
        // super.onHit dispatches to onHitEntity or onHitBlock; isRemoved prevents a second discard
        // after an entity hit, and block hits are removed here.
        super.onHit(hit);
        if (!this.level().isClientSide && !this.isRemoved()) this.discard();
    }
}
