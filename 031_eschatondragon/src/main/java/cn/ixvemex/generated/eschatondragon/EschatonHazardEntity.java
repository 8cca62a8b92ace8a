/*
 * A fixed, gravity-free hazard that lasts DURATION_TICKS on the server and every tick pulls nearby
 * living entities toward a point just above itself, hurting them every tenth tick. The owner is
 * held only as a UUID, saved under the "Owner" tag, looked up each tick for the damage source and
 * left out of the effect.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class EschatonHazardEntity extends Entity {
    public static final int DURATION_TICKS = 200;
    /**
     * Passed to HealingBlock.apply on each damage pulse, which comes every 10 ticks.
     */
    private static final int BLACK_HOLE_HEAL_BLOCK_TICKS = 40;

    private UUID ownerId;

    public EschatonHazardEntity(EntityType<? extends EschatonHazardEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    public void setOwner(Entity owner) {
        this.ownerId = owner.getUUID();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            this.ownerId = tag.getUUID("Owner");
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.ownerId != null) {
            tag.putUUID("Owner", this.ownerId);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Clearing velocity each tick keeps the entity in place; clients stop after this step.
        this.setDeltaMovement(Vec3.ZERO);
        if (this.level().isClientSide()) {
            return;
        }
        // At tickCount 200 the entity is removed before pulling again.
        if (this.tickCount >= DURATION_TICKS) {
            this.discard();
            return;
        }
        ServerLevel serverLevel = (ServerLevel) this.level();
        tickBlackHole(serverLevel);
    }

    private void tickBlackHole(ServerLevel level) {
        Vec3 center = this.position();
        // Owner is null when no UUID is set or the entity cannot be found.
        Entity owner = this.ownerId == null ? null : level.getEntity(this.ownerId);
        DamageSource blackHole = GeneratedMod.blackHoleDamage(level, owner);
        // Searches the bounding box grown by 10 blocks on every side.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(10.0), this::canAffect)) {
            Vec3 pull = center.add(0.0, 0.35, 0.0).subtract(target.position());
            // Clamping stops the pull strength from growing without bound near the centre. At
            // distance 4 the scale is 0.12/4 + 0.035 = 0.065, a push of 0.26; at distance 0.1 it
            // is about 0.378, a push of about 0.038.
            double distance = Math.max(pull.length(), 0.35);
            target.setDeltaMovement(target.getDeltaMovement().add(pull.scale((0.12 / distance) + 0.035)));
            // Marks the target's velocity as changed so the pull reaches its client.
            target.hurtMarked = true;
            if (this.tickCount % 10 == 0) {
                target.hurt(blackHole, 6.0F);
                GeneratedMod.trueDamageByMaxHealth(target, blackHole, 0.006F);
                HealingBlock.apply(target, BLACK_HOLE_HEAL_BLOCK_TICKS);
            }
        }
    }

    private boolean canAffect(LivingEntity target) {
        // Skips dead, spectating and invulnerable entities, and the owner when one is set.
        return target.isAlive() && !target.isSpectator() && !target.isInvulnerable()
                && (this.ownerId == null || !this.ownerId.equals(target.getUUID()));
    }
}
