/*
 * Places a stationary trap without gravity that, on the server, hurts the nearest attackable
 * living entity touching it and removes itself on the following tick. A synced activated flag
 * links the hit to the removal and is saved, so a trap saved after firing is removed on its first
 * tick after loading. A player with an empty hand can remove it by interacting with it.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RakeEntity extends Entity {
    private static final EntityDataAccessor<Boolean> DATA_ACTIVATED = SynchedEntityData.defineId(
            RakeEntity.class,
            EntityDataSerializers.BOOLEAN
    );
    private static final float DAMAGE = 60.0F;
    private static final String ACTIVATED_TAG = "Activated";

    public RakeEntity(EntityType<? extends RakeEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ACTIVATED, false);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return EntityDimensions.fixed(1.5F, 1.0F);
    }

    /**
     * Being pickable lets players target it for interaction, while canBeCollidedWith returning
     * false lets entities walk into it.
     */
    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public InteractionResult interactAt(Player player, Vec3 location, InteractionHand hand) {
        // Only an empty hand removes it; removal runs on the server while both sides report
        // success.
        if (!player.getItemInHand(hand).isEmpty()) {
            return InteractionResult.PASS;
        }
        if (!level().isClientSide()) {
            discard();
        }
        return InteractionResult.sidedSuccess(level().isClientSide());
    }

    @Override
    public void tick() {
        // Calls only baseTick and zeroes velocity, so the trap never moves.
        baseTick();
        setDeltaMovement(0.0D, 0.0D, 0.0D);
        if (level().isClientSide()) {
            return;
        }
        // A fired trap is removed on the next tick, so each trap hits at most once.
        if (isActivated()) {
            discard();
            return;
        }

        // Of all qualifying entities in the box grown by 0.08, only the one nearest by squared
        // distance is hit.
        AABB contactBox = getBoundingBox().inflate(0.08D);
        LivingEntity target = level().getEntitiesOfClass(
                        LivingEntity.class,
                        contactBox,
                        entity -> entity.isAlive() && RebellionLogic.canMachineAttack(this, entity)
                )
                .stream()
                .min((first, second) -> Double.compare(distanceToSqr(first), distanceToSqr(second)))
                .orElse(null);
        if (target == null) {
            return;
        }

        // The flag is set before the damage, so the trap is spent even if hurt refuses the hit.
        entityData.set(DATA_ACTIVATED, true);
        MachineryEntity.clearInvulnerabilityForMachineryAttack(target);
        target.hurt(level().damageSources().magic(), DAMAGE);
    }

    public boolean isActivated() {
        return entityData.get(DATA_ACTIVATED);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putBoolean(ACTIVATED_TAG, isActivated());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        entityData.set(DATA_ACTIVATED, tag.getBoolean(ACTIVATED_TAG));
    }
}
