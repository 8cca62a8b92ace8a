/*
 * A player-owned projectile that briefly homes toward an enemy and damages the first enemy its
 * path crosses. fire sets the owner, start position, velocity at the configured speed, optional
 * target UUID, damage, tracking weight, relic flag and synced hue before adding the bolt to the
 * level. Each server tick checks whether the bolt should expire, steers it, ray-casts the step
 * against blocks, sweeps the same segment for enemies, and either hurts the nearest one, stops at
 * the block, or advances. Clients only move the bolt along its velocity.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class AccessoryBoltEntity extends Projectile {
	/**
	 * Synced to clients so they can read the colour through hue(); fire sets it once at spawn.
	 */
	private static final EntityDataAccessor<Integer> HUE = SynchedEntityData.defineId(AccessoryBoltEntity.class, EntityDataSerializers.INT);
	private UUID target;
	private float damage;
	/**
	 * Weight used to blend the current velocity with the direction to the enemy; it is not clamped
	 * here.
	 */
	private double tracking;
	private boolean relic;
	private boolean impacted;
	/**
	 * Gravity is off so the velocity set by fire and the steering step alone decide the path.
	 */
	public AccessoryBoltEntity(EntityType<? extends AccessoryBoltEntity> type, Level level) { super(type, level); setNoGravity(true); }
	@Override protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(HUE, 0); }
	public int hue() { return entityData.get(HUE); }
	public static void fire(ServerLevel level, Player owner, Vec3 pos, Vec3 direction, LivingEntity enemy, float damage, double tracking, int hue) { fire(level, owner, pos, direction, enemy, damage, tracking, hue, false); }
	static void fireRelic(ServerLevel level, Player owner, Vec3 pos, Vec3 direction, LivingEntity enemy, float damage, double tracking, int hue) { fire(level, owner, pos, direction, enemy, damage, tracking, hue, true); }
	private static void fire(ServerLevel level, Player owner, Vec3 pos, Vec3 direction, LivingEntity enemy, float damage, double tracking, int hue, boolean relic) {
		AccessoryBoltEntity bolt = new AccessoryBoltEntity(GeneratedMod.ACCESSORY_BOLT.get(), level);
		bolt.setOwner(owner);
		bolt.setPos(pos);
		// Only the heading of direction is used; the speed always comes from TuningConfig.
		bolt.setDeltaMovement(direction.normalize().scale(TuningConfig.current.boltSpeed));
		// A null enemy leaves no fixed target, so each tick falls back to the nearest enemy
		// search.
		bolt.target = enemy == null ? null : enemy.getUUID();
		bolt.damage = damage;
		bolt.tracking = tracking;
		bolt.relic = relic;
		bolt.entityData.set(HUE, hue);
		level.addFreshEntity(bolt);
	}
	@Override public void tick() {
		// impacted stops any further tick once damage has been dealt in this same tick.
		if (impacted || isRemoved()) return;
		super.tick();
		if (level().isClientSide) {
			// Clients move the bolt without collision checks; only the server decides hits and
			// removal.
			setPos(position().add(getDeltaMovement()));
			return;
		}
		// The bolt expires if its owner is gone, not a player or dead, if it outlives
		// boltLifetime, or if its chunk is not loaded.
		if (!(getOwner() instanceof Player owner) || !owner.isAlive() || tickCount > TuningConfig.current.boltLifetime || !level().hasChunkAt(blockPosition())) {
			discard();
			return;
		}
		ServerLevel world = (ServerLevel)level();
		Entity found = target == null ? null : world.getEntity(target);
		// When the stored target is missing or no longer an enemy, the nearest enemy within
		// relicTargetRange is used instead; target itself is never replaced.
		LivingEntity enemy = found instanceof LivingEntity living && AccessoryEffects.enemy(owner, living) ? living : AccessoryEffects.nearestEnemy(owner, position(), TuningConfig.current.relicTargetRange);
		if (enemy != null && tickCount <= TuningConfig.current.boltHomingTicks) {
			Vec3 desired = enemy.getBoundingBox().getCenter().subtract(position()).normalize().scale(TuningConfig.current.boltSpeed);
			// Example with tracking 0.25: the new heading is three quarters of the old velocity
			// plus a quarter of the direction to the enemy's centre, rescaled to boltSpeed. With 0
			// the bolt keeps its course, and with 1 it points straight at the enemy.
			setDeltaMovement(getDeltaMovement().scale(1 - tracking).add(desired.scale(tracking)).normalize().scale(TuningConfig.current.boltSpeed));
		}
		Vec3 from = position();
		Vec3 to = from.add(getDeltaMovement());
		BlockHitResult block = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
		// A block hit shortens the segment, so enemies behind a wall are not checked.
		Vec3 end = block.getType() == HitResult.Type.MISS ? to : block.getLocation();
		LivingEntity victim = null;
		double nearest = Double.POSITIVE_INFINITY;
		// The box is inflated by 0.4 so enemies near the segment are gathered, then the smallest
		// intersection value picks the first one crossed.
		for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, new AABB(from, end).inflate(0.4), e -> AccessoryEffects.enemy(owner, e))) {
			double entry = LightShotEntity.intersection(from, end, e.getBoundingBox(), 0.16);
			if (entry < nearest) {
				nearest = entry;
				victim = e;
			}
		}
		if (victim != null) {
			// Set before damage so the early return in tick blocks a second hit.
			impacted = true;
			DamageSource source = damageSources().indirectMagic(this, owner);
			// Relic bolts pass their source through RelicBoltDamage.independent; other bolts use
			// the plain magic source.
			victim.hurt(relic ? RelicBoltDamage.independent(source) : source, damage);
			discard();
		} else if (block.getType() != HitResult.Type.MISS) {
			discard();
		} else {
			setPos(to);
		}
	}
	// Bolts are not kept across saves: a loaded bolt removes itself.
	@Override protected void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); discard(); }
	/**
	 * Nothing beyond the base data is written, so target, damage and relic are not stored.
	 */
	@Override protected void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); }
}
