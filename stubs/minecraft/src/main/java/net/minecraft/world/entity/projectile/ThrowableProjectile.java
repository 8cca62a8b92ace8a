// Stand-in for Minecraft's ThrowableProjectile: a thrown projectile, starting at its thrower's eyes. Each
// tick it falls by its gravity and flies by its motion; it hits the first block on its path (onHit, which hands a block hit to onHitBlock).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    /** Made at a position (a dispenser's shot). */
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        setPos(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, level);
        setPos(shooter.getX(), shooter.getEyeY() - 0.1D, shooter.getZ());
        setOwner(shooter);
    }

    /** The fall each tick: a mod's own (1.21, or 1.20's getGravity), else none (vanilla's 0.03 is the engine's; the 1.20 parts' shots fly straight). */
    protected double getDefaultGravity() {
        return getGravity$1_20();
    }

    /** 1.20's getGravity (a float; 1.21's Entity.getGravity returns a double): a mod's own, else none. */
    protected float getGravity$1_20() {
        return 0.0F;
    }

    @Override
    public void tick() {
        Vec3 motion = getDeltaMovement();
        BlockHitResult wall = level().clip(new net.minecraft.world.level.ClipContext(position(), position().add(motion),
            net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this));
        if (wall.getType() == BlockHitResult.Type.BLOCK) {
            onHit(wall);
            return;
        }
        super.tick();
        // This stub applies no drag, while Minecraft scales the motion by 0.99 each tick (0.8 in
        // water) before adding gravity.
        setDeltaMovement(getDeltaMovement().add(0, -getDefaultGravity(), 0));
    }

    /** A hit: a block's goes to onHitBlock, an entity's as Projectile's. */
    @Override
    protected void onHit(net.minecraft.world.phys.HitResult result) {
        if (result instanceof BlockHitResult hit) {
            onHitBlock(hit);
        } else {
            super.onHit(result);
        }
    }

    /** What the projectile does to a block it hits. */
    protected void onHitBlock(BlockHitResult hit) {
    }
}
