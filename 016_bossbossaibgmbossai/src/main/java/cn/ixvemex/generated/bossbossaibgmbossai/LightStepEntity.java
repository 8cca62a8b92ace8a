/*
 * A flat, gravity-free disc entity tied to one player: configure records the owner, sets the
 * synced radius and expiry tick from ContentConfig, and places it under the player's feet. Each
 * server tick removes it once it has expired, or once its owner is gone, dead or fails the
 * AccessoryEffects.hasSigil check. A projectile hit credited to the owner goes through hurt into
 * shatter, which fires a fan of bolts at the nearest enemy and then removes the disc. configure
 * must run after construction, because a null owner makes the first server tick discard the disc.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class LightStepEntity extends Entity {
    /**
     * Radius and expiry are synced so the client can size the hitbox, while the owner UUID stays
     * on the server and is never written to save data.
     */
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.defineId(
            LightStepEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Long> EXPIRES = SynchedEntityData.defineId(
            LightStepEntity.class, EntityDataSerializers.LONG);
    private UUID owner;

    public LightStepEntity(EntityType<? extends LightStepEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(RADIUS, 0.6F); b.define(EXPIRES, 0L);
    }

    public void configure(Player player) {
        owner = player.getUUID();
        entityData.set(RADIUS, (float) ContentConfig.current.stepRadius);
        entityData.set(EXPIRES, level().getGameTime() + ContentConfig.current.stepLifetime);
        refreshDimensions();
        // refreshDimensions runs after RADIUS is set so the server hitbox takes the new width, and
        // the 0.14 drop puts the 0.12-tall disc just below the player's feet.
        setPos(player.getX(), player.getY() - 0.14, player.getZ());
    }

    public float radius() { return entityData.get(RADIUS); }

    /**
     * Goes negative once the expiry tick has passed, and tick treats zero or less as expired.
     */
    public long remaining() { return entityData.get(EXPIRES) - level().getGameTime(); }

    public UUID ownerId() { return owner; }

    @Override public EntityDimensions getDimensions(Pose pose) {
        // Width is the diameter, so the default radius of 0.6 gives a box 1.2 wide and 0.12 tall.
        return EntityDimensions.fixed(radius() * 2.0F, 0.12F);
    }

    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (RADIUS.equals(key)) refreshDimensions();
    }

    @Override public boolean canBeCollidedWith() { return !isRemoved(); }
    @Override public boolean isPickable() { return !isRemoved(); }
    @Override public boolean canBeHitByProjectile() { return !isRemoved(); }
    @Override public boolean isPushable() { return false; }
    /**
     * A disc loaded from saved data is discarded at once, so it never survives a reload.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) { discard(); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override public void push(Entity other) {}

    @Override public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel world)) return;
        Entity player = owner == null ? null : world.getEntity(owner);
        if (remaining() <= 0L || !(player instanceof Player p) || !p.isAlive()
                || !AccessoryEffects.hasSigil(p)) discard();
    }

    @Override public boolean hurt(DamageSource source, float amount) {
        // Only indirect hits get through: an owner's arrow has the arrow as its direct entity and
        // the player as its cause, while a melee hit has the same entity for both and returns
        // false.
        return source.getDirectEntity() != source.getEntity() && shatter(source.getEntity());
    }

    public boolean shatter(Entity attacker) {
        if (!(level() instanceof ServerLevel world) || isRemoved()
                || !(attacker instanceof Player player) || !player.getUUID().equals(owner)) return false;
        LivingEntity target = AccessoryEffects.nearestEnemy(player, position(),
                TuningConfig.current.stepTargetRange);
        for (int i = 0; i < ContentConfig.current.stepArrows; i++) {
            // With no enemy in range each bolt follows the player's look direction; otherwise it
            // aims from the disc to the centre of the target's box.
            Vec3 direction = target == null ? player.getLookAngle()
                    : target.getBoundingBox().getCenter().subtract(position()).normalize();
            // Bolts are spread 0.08 radians apart and centred on the aim, so with three arrows the
            // offsets are -0.08, 0 and 0.08.
            AccessoryBoltEntity.fire(world, player, position().add(0, 0.2, 0),
                    direction.yRot((float) ((i - (ContentConfig.current.stepArrows - 1) * 0.5) * 0.08)),
                    target, (float) ContentConfig.current.stepDamage, TuningConfig.current.stepTracking, i);
        }
        discard();
        return true;
    }
}
