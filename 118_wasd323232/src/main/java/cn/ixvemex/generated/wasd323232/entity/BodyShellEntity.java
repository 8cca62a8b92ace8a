/*
 * Projectile that detonates at its impact point on the server with a 2.5-power explosion, which
 * hurts entities but breaks no blocks. When breakBlocks is set, it also destroys blocks around the
 * impact. Its rotation is fixed by lockVisualRotation and never follows velocity. Hit filtering
 * ignores the owner's own vehicle chain, including collision parts whose parent is the topmost
 * vehicle the owner rides.
 */
package cn.ixvemex.generated.wasd323232.entity;

import cn.ixvemex.generated.wasd323232.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/** Body-hull projectile that explodes on impact and can optionally break nearby blocks. */
public class BodyShellEntity extends ThrowableItemProjectile {

    /**
     * Defaults to false, so the 3x3x3 block-breaking pass in detonate runs only after
     * setBreakBlocks(true).
     */
    private boolean breakBlocks;

    public BodyShellEntity(EntityType<? extends BodyShellEntity> type, Level level) {
        super(type, level);
    }

    public BodyShellEntity(EntityType<? extends BodyShellEntity> type, Level level, LivingEntity owner) {
        super(type, owner, level);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.BODY_SHELL.get();
    }

    public void setBreakBlocks(boolean value) {
        this.breakBlocks = value;
    }

    /** Sets the current and previous rotation so the model keeps this orientation. */
    public void lockVisualRotation(float yRot, float xRot) {
        setYRot(yRot);
        setXRot(xRot);
        // Matching the previous rotation to the current one means render interpolation starts at
        // the new angle rather than swinging from the old one.
        yRotO = yRot;
        xRotO = xRot;
    }

    @Override
    protected void updateRotation() {
        // Throwable projectiles normally turn from velocity every tick;
        // this one keeps the rotation set by lockVisualRotation.
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        if (!super.canHitEntity(entity)) return false;
        if (getOwner() != null && entity == getOwner().getVehicle()) return false;
        // Collision parts are judged by their parent, so the shell passes through every hitbox of
        // the vehicle the shooter ultimately rides.
        if (entity instanceof VillagerVehicleCollisionEntity part) {
            return part.getParent() != ownerVehicle();
        }
        // When the owner rides nothing, ownerVehicle returns the owner itself, so this line also
        // keeps the shell from hitting its shooter.
        return entity != ownerVehicle();
    }

    /**
     * Climbs getVehicle until the topmost entity. It returns the owner when the owner is not
     * riding, and null when there is no owner.
     */
    private Entity ownerVehicle() {
        Entity owner = getOwner();
        while (owner != null && owner.getVehicle() != null) owner = owner.getVehicle();
        return owner;
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        if (!this.level().isClientSide) {
            detonate(hit.getLocation().x, hit.getLocation().y, hit.getLocation().z);
        }
        // Discards on both sides, while onHit discards only on the server.
        this.discard();
    }

    @Override
    protected void onHit(HitResult hit) {
        if (!this.level().isClientSide) {
            // Detonates at the hit location for any kind of hit, entity or block.
            detonate(hit.getLocation().x, hit.getLocation().y, hit.getLocation().z);
            this.discard();
        }
    }

    private void detonate(double x, double y, double z) {
        // A null damage calculator gives the default one, false means no fire, and
        // ExplosionInteraction.NONE leaves terrain intact, so any block loss comes only from the
        // loop below.
        this.level().explode(this, this.damageSources().explosion(this, getOwner()), null,
                x, y, z, 2.5F, false, Level.ExplosionInteraction.NONE);
        if (!breakBlocks) return;
        BlockPos center = BlockPos.containing(x, y, z);
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-1, -1, -1), center.offset(1, 1, 1))) {
            BlockState state = this.level().getBlockState(pos);
            // A negative destroy speed marks an unbreakable block, so it is skipped along with
            // air.
            if (state.isAir() || state.getDestroySpeed(this.level(), pos) < 0.0F) continue;
            // Only blocks with hardness below 20 break, with drops credited to the owner; stone at
            // 1.5 breaks, obsidian at 50 survives.
            if (state.getDestroySpeed(this.level(), pos) < 20.0F) {
                this.level().destroyBlock(pos, true, getOwner());
            }
        }
    }
}
