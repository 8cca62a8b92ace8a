/*
 * Base for gravity-free fireball projectiles that keep a temporary light block at their current
 * block position. updateWorldLight() moves the light: it removes the previous block once the
 * fireball leaves it, and claims a new spot only if that spot is air or already holds the light
 * block, scheduling a block tick 40 ticks out. clearTrailingLight() and onRemovedFromLevel()
 * remove the last claimed light on the server. canHitEntity combines a subclass exclusion hook,
 * the RebellionLogic check and exclusion of the owner.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;

public abstract class SoulFireballEntity extends Snowball {
    /**
     * Also used as the delay of the tick scheduled on each placed light block.
     */
    protected static final int MAX_LIFETIME_TICKS = 40;
    /**
     * Null while no light block is claimed.
     */
    private BlockPos lightPos;

    protected SoulFireballEntity(EntityType<? extends SoulFireballEntity> entityType, Level level) {
        super(entityType, level);
        setNoGravity(true);
    }

    @Override
    protected void onDeflection(Entity entity, boolean bl) {
        super.onDeflection(entity, bl);
        setNoGravity(false);
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!isRemoved()) {
            discard();
        }
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        return !isHitExcluded(target)
                && RebellionLogic.canMachineProjectileHit(getOwner(), target)
                && target != getOwner()
                && super.canHitEntity(target);
    }

    protected boolean isHitExcluded(Entity target) {
        return false;
    }

    protected void updateWorldLight() {
        BlockPos currentPos = blockPosition();
        // The fireball has moved to another block, so the old light is released first.
        if (lightPos != null && !lightPos.equals(currentPos)) {
            removeWorldLight(lightPos);
            lightPos = null;
        }
        // An unloaded position is skipped instead of being read or written.
        if (lightPos == null && !level().isLoaded(currentPos)) {
            return;
        }
        if (lightPos == null) {
            BlockState currentState = level().getBlockState(currentPos);
            // An existing light block is claimed without placing a new one; flag 3 both updates
            // neighbors and sends the change to clients.
            if (currentState.isAir() || currentState.is(GeneratedMod.SOULFORGE_FIREBALL_LIGHT.get())) {
                if (currentState.isAir()) {
                    level().setBlock(currentPos, GeneratedMod.SOULFORGE_FIREBALL_LIGHT.get().defaultBlockState(), 3);
                }
                lightPos = currentPos;
                if (level() instanceof ServerLevel serverLevel) {
                    serverLevel.scheduleTick(currentPos, GeneratedMod.SOULFORGE_FIREBALL_LIGHT.get(), MAX_LIFETIME_TICKS);
                }
            }
        }
    }

    private void removeWorldLight(BlockPos pos) {
        if (!level().isLoaded(pos)) {
            return;
        }
        if (level().getBlockState(pos).is(GeneratedMod.SOULFORGE_FIREBALL_LIGHT.get())) {
            // Only the light block is removed, so a block that replaced it in the meantime is left
            // alone.
            level().removeBlock(pos, false);
        }
    }

    public void clearTrailingLight() {
        if (!level().isClientSide && lightPos != null) {
            removeWorldLight(lightPos);
            lightPos = null;
        }
    }

    @Override
    public void onRemovedFromLevel() {
        // lightPos is not reset here, because the entity is being removed anyway.
        if (!level().isClientSide && lightPos != null) {
            removeWorldLight(lightPos);
        }
        super.onRemovedFromLevel();
    }
}
