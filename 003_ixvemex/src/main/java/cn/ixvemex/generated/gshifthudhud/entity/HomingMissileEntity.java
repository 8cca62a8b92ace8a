/*
 * An explosive projectile launched either as a normal missile or as a faster funnel. It steers
 * toward a saved target on the server, moves itself each tick, and explodes on contact or when its
 * lifetime runs out. The funnel flag is synced entity data so the client can choose trail
 * particles, while lifetime, damage and target UUID live in fields and save data. Every ending
 * goes through detonate, which damages only a directly struck entity (via its multipart parent),
 * shows explosion effects and discards the missile.
 */
package cn.ixvemex.generated.gshifthudhud.entity;

import cn.ixvemex.generated.gshifthudhud.common.DownSystem;
import cn.ixvemex.generated.gshifthudhud.common.ModEntities;
import cn.ixvemex.generated.gshifthudhud.common.ModNetwork;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class HomingMissileEntity extends Projectile {

	private static final EntityDataAccessor<Boolean> DATA_FUNNEL =
			SynchedEntityData.defineId(HomingMissileEntity.class, EntityDataSerializers.BOOLEAN);

	// Funnel 比普通导弹飞得更快、转向更急。
	private static final double NORMAL_SPEED = 2.25D;
	/**
	 * Speeds are blocks per tick, and the turn values are lerp fractions toward the target per
	 * tick; for example, 0.2 moves the heading a fifth of the way.
	 */
	private static final double FUNNEL_SPEED = 3.65D;
	private static final double NORMAL_TURN = 0.115D;
	private static final double FUNNEL_TURN = 0.200D;
	/**
	 * Funnel homing begins only once tickCount exceeds 8.
	 */
	private static final int FUNNEL_LAUNCH_TICKS = 8;

	private UUID homingTarget;
	/**
	 * These defaults of 70 ticks and 55 damage apply to missiles made by the type-only constructor
	 * and to saved data that lacks the keys.
	 */
	private int lifetime = 70;
	private float damage = 55.0F;

	public HomingMissileEntity(EntityType<HomingMissileEntity> type, Level level) {
		super(type, level);
		noPhysics = true;
	}

	public HomingMissileEntity(Level level, Player owner, Vec3 origin,
			Vec3 direction, Entity homingTarget, boolean funnel,
			int lifetime, float damage) {
		this(ModEntities.HOMING_MISSILE.get(), level);
		setOwner(owner);
		setFunnel(funnel);
		this.homingTarget = homingTarget == null ? null : homingTarget.getUUID();
		this.lifetime = lifetime;
		this.damage = damage;
		setPos(origin);
		// The speed is picked from the argument, and the rotation is set while tickCount is still
		// 0, which also fills the previous rotation.
		double speed = funnel ? FUNNEL_SPEED : NORMAL_SPEED;
		setDeltaMovement(direction.normalize().scale(speed));
		updateMissileRotation(getDeltaMovement());
	}

	public boolean isFunnel() {
		return entityData.get(DATA_FUNNEL);
	}

	private void setFunnel(boolean funnel) {
		entityData.set(DATA_FUNNEL, funnel);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(DATA_FUNNEL, false);
	}

	@Override
	public void tick() {
		super.tick();
		Vec3 motion = getDeltaMovement();
		// Speed is recomputed from the synced flag each tick, so turning never changes the
		// variant's speed.
		double speed = isFunnel() ? FUNNEL_SPEED : NORMAL_SPEED;
		if (!level().isClientSide && homingTarget != null && level() instanceof ServerLevel serverLevel) {
			// Funnel 发射后的前几 tick 不追踪
			if (!isFunnel() || tickCount > FUNNEL_LAUNCH_TICKS) {
				Entity target = serverLevel.getEntity(homingTarget);
				if (target != null && target.isAlive() && !target.isRemoved()) {
					Vec3 aim = target.getBoundingBox().getCenter().subtract(position());
					// Steering is skipped when the missile sits at the target's centre, where the
					// aim vector has no direction.
					if (aim.lengthSqr() > 1.0E-6D) {
						double turn = isFunnel() ? FUNNEL_TURN : NORMAL_TURN;
						Vec3 desired = motion.normalize().lerp(aim.normalize(), turn).normalize();
						motion = desired.scale(speed);
						setDeltaMovement(motion);
					}
				}
			}
		}
		// Expiry or stalled motion detonates in place with no direct target, so nothing takes
		// damage.
		if (tickCount >= lifetime || motion.lengthSqr() < 1.0E-6D) {
			detonate(position(), null);
			return;
		}

		// The move-vector sweep tests blocks and entities along the current motion before the
		// missile moves.
		HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
		if (hit.getType() != HitResult.Type.MISS) {
			onHit(hit);
			return;
		}

		setPos(position().add(motion));
		updateMissileRotation(motion);
		if (level().isClientSide) {
			Vec3 trail = motion.normalize().scale(-0.35D);
			level().addParticle(isFunnel() ? ParticleTypes.ELECTRIC_SPARK : ParticleTypes.FLAME,
					getX(), getY(), getZ(), trail.x, trail.y, trail.z);
			level().addParticle(ParticleTypes.SMOKE, getX(), getY(), getZ(),
					trail.x * 0.4D, trail.y * 0.4D, trail.z * 0.4D);
		}
	}

	/**
	 * The previous rotation is copied only on tick 0, so the first frame starts at the launch
	 * heading; later ticks keep what the base tick recorded.
	 */
	private void updateMissileRotation(Vec3 motion) {
		setYRot((float) (Mth.atan2(motion.x, motion.z) * 57.2957763671875D));
		setXRot((float) (Mth.atan2(motion.y, motion.horizontalDistance()) * -57.2957763671875D));
		if (tickCount == 0) {
			yRotO = getYRot();
			xRotO = getXRot();
		}
	}

	@Override
	protected boolean canHitEntity(Entity target) {
		Entity owner = getOwner();
		// Unlike the beam shot, this check does not exclude other projectiles.
		if (owner != null && target.getRootVehicle() == owner.getRootVehicle()) {
			return false;
		}
		return target.isAlive() && target.isAttackable();
	}

	@Override
	protected void onHitEntity(EntityHitResult result) {
		super.onHitEntity(result);
		detonate(result.getLocation(), result.getEntity());
	}

	@Override
	protected void onHit(HitResult result) {
		super.onHit(result);
		// Entity results already detonated through onHitEntity with the struck entity, so only
		// block and miss results detonate here.
		if (!(result instanceof EntityHitResult)) {
			detonate(result.getLocation(), null);
		}
	}

	private void detonate(Vec3 pos, Entity directTarget) {
		// Makes detonate run at most once, since it ends by discarding the missile.
		if (isRemoved()) {
			return;
		}
		if (level() instanceof ServerLevel serverLevel) {
			Entity owner = getOwner();
			Entity target = directTarget == null ? null : XiGundamEntity.multipartParent(directTarget);
			// Only the directly struck entity is damaged; the explosion particles and sound are
			// effects only, with no area damage.
			if (target != null && target.hurt(serverLevel.damageSources().thrown(this, owner), damage)) {
				ModNetwork.sendHitConfirm(owner, target);
				// Knockback is 0.45 × the horizontal flight direction plus a fixed lift of 0.15,
				// and it is skipped for downed targets.
				if (!DownSystem.isDown(target)) {
					Vec3 push = getDeltaMovement().normalize();
					target.push(push.x * 0.45D, 0.15D, push.z * 0.45D);
				}
			}
			serverLevel.sendParticles(ParticleTypes.EXPLOSION, pos.x, pos.y, pos.z,
					isFunnel() ? 3 : 2, 0.45D, 0.45D, 0.45D, 0.02D);
			serverLevel.sendParticles(isFunnel() ? ParticleTypes.ELECTRIC_SPARK : ParticleTypes.FLAME,
					pos.x, pos.y, pos.z, 18, 0.8D, 0.8D, 0.8D, 0.16D);
			serverLevel.playSound(null, pos.x, pos.y, pos.z, SoundEvents.GENERIC_EXPLODE.value(),
					SoundSource.NEUTRAL, 0.75F, isFunnel() ? 1.35F : 1.0F);
		}
		discard();
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		homingTarget = tag.hasUUID("HomingTarget") ? tag.getUUID("HomingTarget") : null;
		// Missing keys fall back to the same 70-tick lifetime and 55 damage as the field defaults.
		lifetime = tag.contains("Lifetime") ? tag.getInt("Lifetime") : 70;
		damage = tag.contains("Damage") ? tag.getFloat("Damage") : 55.0F;
		setFunnel(tag.getBoolean("Funnel"));
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		if (homingTarget != null) {
			tag.putUUID("HomingTarget", homingTarget);
		}
		tag.putInt("Lifetime", lifetime);
		tag.putFloat("Damage", damage);
		tag.putBoolean("Funnel", isFunnel());
	}

	@Override
	public boolean shouldRenderAtSqrDistance(double distance) {
		// Renders out to 256 blocks, compared against the squared distance.
		return distance < 256.0D * 256.0D;
	}
}
