/*
 * A fast projectile for beam and vulcan shots that moves itself each tick and can steer toward a
 * saved target on the server. Each tick it bends its motion toward the target, discards itself
 * once its lifetime is over or its motion has stalled, then sweeps the step through findHit for
 * blocks and entities before advancing. The variant integer and damage are synced entity data. The
 * client uses the variant to pick trail particles, while the server damages the multipart parent
 * of whatever was struck and sends a hit confirmation. Variant, damage and target are also written
 * to and read from save data.
 */
package cn.ixvemex.generated.gshifthudhud.entity;

import cn.ixvemex.generated.gshifthudhud.common.DownSystem;
import cn.ixvemex.generated.gshifthudhud.common.ModEntities;
import cn.ixvemex.generated.gshifthudhud.common.ModNetwork;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class BeamRifleShotEntity extends Projectile {

	/**
	 * SPEED is blocks per tick, so with MAX_LIFETIME 30 a shot covers roughly 12 × 30 = 360 blocks
	 * before it is discarded.
	 */
	public static final float SPEED = 12.0F;
	public static final float DAMAGE = 600.0F;
	public static final int MAX_LIFETIME = 30;

	private static final float ENTITY_HIT_MARGIN = 0.5F;
	/**
	 * Fraction of the way the heading is lerped toward the target direction each tick, so 0.16
	 * gives a gradual curve rather than a snap.
	 */
	private static final double HOMING_STRENGTH = 0.16D;
	/**
	 * Variant codes as read by the is* methods: 0 plain beam, 1 Penelope, 2 magnum, 3 charged
	 * magnum, 4 vulcan.
	 */
	private static final EntityDataAccessor<Integer> DATA_VARIANT =
			SynchedEntityData.defineId(BeamRifleShotEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Float> DATA_DAMAGE =
			SynchedEntityData.defineId(BeamRifleShotEntity.class, EntityDataSerializers.FLOAT);

	/**
	 * Kept as a UUID so it survives saving; it is resolved through ServerLevel.getEntity each tick
	 * and ignored when that entity is gone or dead.
	 */
	private UUID homingTarget;

	public BeamRifleShotEntity(EntityType<BeamRifleShotEntity> type, Level level) {
		super(type, level);
		// Collision is found by findHit and position is set directly with setPos, not by normal
		// movement.
		noPhysics = true;
	}

	/** penelopeBeam 为 true 时发射佩涅罗佩光束, 否则为普通光束。 */
	public BeamRifleShotEntity(Level level, Player owner, Vec3 origin, Vec3 direction,
			Entity homingTarget, boolean penelopeBeam) {
		this(ModEntities.BEAM_RIFLE_SHOT.get(), level);
		setOwner(owner);
		this.homingTarget = homingTarget == null ? null : homingTarget.getUUID();
		entityData.set(DATA_VARIANT, penelopeBeam ? 1 : 0);
		entityData.set(DATA_DAMAGE, DAMAGE);
		setPos(origin);
		// The direction is normalized before scaling, so every shot starts at exactly SPEED blocks
		// per tick whatever length the caller passes.
		Vec3 motion = direction.normalize().scale(SPEED);
		setDeltaMovement(motion);
		// Yaw and pitch come from atan2 of the motion converted from radians to degrees; pitch is
		// negated because Minecraft's positive pitch points down. Copying into the O fields stops
		// the first frame from interpolating from zero rotation.
		setYRot((float) (Mth.atan2(motion.x, motion.z) * 57.2957763671875D));
		setXRot((float) (Mth.atan2(motion.y, motion.horizontalDistance()) * -57.2957763671875D));
		yRotO = getYRot();
		xRotO = getXRot();
	}

	public BeamRifleShotEntity(Level level, Player owner, Vec3 origin, Vec3 direction,
			Entity homingTarget, float damage, boolean magnumBeam) {
		// The boolean selects variant 3 (charged magnum) or 2 (magnum) and delegates to the
		// variant constructor.
		this(level, owner, origin, direction, homingTarget, damage, magnumBeam ? 3 : 2);
	}

	public BeamRifleShotEntity(Level level, Player owner, Vec3 origin, Vec3 direction,
			Entity homingTarget, float damage, int variant) {
		this(ModEntities.BEAM_RIFLE_SHOT.get(), level);
		setOwner(owner);
		this.homingTarget = homingTarget == null ? null : homingTarget.getUUID();
		entityData.set(DATA_VARIANT, variant);
		entityData.set(DATA_DAMAGE, damage);
		setPos(origin);
		Vec3 motion = direction.normalize().scale(SPEED);
		setDeltaMovement(motion);
		setYRot((float) (Mth.atan2(motion.x, motion.z) * 57.2957763671875D));
		setXRot((float) (Mth.atan2(motion.y, motion.horizontalDistance()) * -57.2957763671875D));
		yRotO = getYRot();
		xRotO = getXRot();
	}

	@Override
	public void tick() {
		super.tick();
		Vec3 motion = getDeltaMovement();
		// Homing runs only on the server.
		if (!level().isClientSide && homingTarget != null && level() instanceof ServerLevel serverLevel) {
			Entity target = serverLevel.getEntity(homingTarget);
			if (target != null && target.isAlive() && !target.isRemoved()) {
				Vec3 aim = target.getBoundingBox().getCenter().subtract(position()).normalize();
				// Blending and then re-normalizing keeps the speed fixed while turning: heading
				// (1,0,0) with aim (0,0,1) lerps to (0.84,0,0.16), which normalizes to about
				// (0.98,0,0.19) and scales to about (11.8,0,2.2).
				motion = motion.normalize().lerp(aim, HOMING_STRENGTH).normalize().scale(SPEED);
				setDeltaMovement(motion);
			}
		}
		// Besides lifetime expiry, this also ends a shot whose motion is effectively zero, such as
		// one built from a zero direction vector.
		if (tickCount > MAX_LIFETIME || motion.lengthSqr() < 1.0E-6D) {
			discard();
			return;
		}

		// Collision is checked before moving, so a hit ends the shot at the impact point this tick
		// instead of letting it pass through.
		HitResult hit = findHit(motion);
		if (hit.getType() != HitResult.Type.MISS) {
			onHit(hit);
			return;
		}

		setPos(position().add(motion));
		updateRotation();
		if (level().isClientSide) {
			// Trail particles get a backward velocity of 0.45 blocks per tick along the flight
			// line.
			Vec3 trail = motion.normalize().scale(-0.45D);
			if (isVulcanShot()) {
				level().addParticle(new DustParticleOptions(new Vector3f(1.0F, 0.84F, 0.08F), 0.6F),
						getX(), getY(), getZ(), trail.x, trail.y, trail.z);
			} else if (isPenelopeBeam()) {
				level().addParticle(new DustParticleOptions(new Vector3f(0.72F, 0.18F, 1.0F), 1.25F),
						getX(), getY(), getZ(), trail.x, trail.y, trail.z);
			} else {
				level().addParticle(ParticleTypes.END_ROD, getX(), getY(), getZ(),
						trail.x, trail.y, trail.z);
			}
		}
	}

	/**
	 * Blocks are ray-traced first, and entities are searched only up to the block hit point, so a
	 * shot cannot strike an entity behind a wall; any entity hit takes priority over the block
	 * result.
	 */
	private HitResult findHit(Vec3 motion) {
		Vec3 from = position();
		Vec3 to = from.add(motion);
		HitResult block = level().clip(new ClipContext(
				from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
		Vec3 entityLimit = block.getType() == HitResult.Type.MISS ? to : block.getLocation();
		// The search box spans the whole step and is grown by ENTITY_HIT_MARGIN, the same margin
		// added to each target's box, which makes the thin beam easier to land.
		EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
				level(), this, from, entityLimit,
				getBoundingBox().expandTowards(motion).inflate(ENTITY_HIT_MARGIN),
				this::canHitEntity, ENTITY_HIT_MARGIN);
		return entityHit != null ? entityHit : block;
	}

	@Override
	protected boolean canHitEntity(Entity target) {
		Entity owner = getOwner();
		// Comparing root vehicles excludes the owner, whatever the owner rides, and anything
		// riding along with it.
		if (owner != null && target.getRootVehicle() == owner.getRootVehicle()) {
			return false;
		}
		// 光束不命中其他弹射物
		if (target instanceof Projectile) {
			return false;
		}
		return target.isAlive() && target.isAttackable();
	}

	@Override
	protected void onHitEntity(EntityHitResult result) {
		super.onHitEntity(result);
		if (!(level() instanceof ServerLevel serverLevel)) {
			return;
		}
		Entity owner = getOwner();
		// 命中骨骼部件 GundamPartEntity 时, 伤害必须转发给父体
		Entity target = XiGundamEntity.multipartParent(result.getEntity());
		// When hurt reports that no damage was applied, the hit confirmation and knockback are
		// both skipped.
		if (!target.hurt(serverLevel.damageSources().thrown(this, owner), getShotDamage())) {
			return;
		}
		ModNetwork.sendHitConfirm(owner, target);
		// Vulcan shots and downed targets get no knockback; others are pushed 0.8 × the horizontal
		// flight direction, plus a lift of 0.18 + 0.25 × its vertical part.
		if (!isVulcanShot() && !DownSystem.isDown(target)) {
			Vec3 push = getDeltaMovement().normalize();
			target.push(push.x * 0.8D, 0.18D + push.y * 0.25D, push.z * 0.8D);
		}
	}

	@Override
	protected void onHit(HitResult result) {
		// super.onHit routes entity results to onHitEntity, so damage lands before the impact
		// particles; the shot is discarded on every hit, whether block or entity.
		super.onHit(result);
		if (level() instanceof ServerLevel serverLevel) {
			Vec3 pos = result.getLocation();
			if (isVulcanShot()) {
				// The impact bursts mirror the trail scheme: small yellow dust for vulcan, larger
				// purple dust for Penelope, and electric sparks otherwise.
				serverLevel.sendParticles(new DustParticleOptions(
						new Vector3f(1.0F, 0.84F, 0.08F), 0.75F),
						pos.x, pos.y, pos.z, 5, 0.09D, 0.09D, 0.09D, 0.025D);
			} else if (isPenelopeBeam()) {
				serverLevel.sendParticles(new DustParticleOptions(
						new Vector3f(0.72F, 0.18F, 1.0F), 1.6F),
						pos.x, pos.y, pos.z, 18, 0.35D, 0.35D, 0.35D, 0.12D);
			} else {
				serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
						pos.x, pos.y, pos.z, 18, 0.35D, 0.35D, 0.35D, 0.12D);
			}
		}
		discard();
	}

	public boolean isPenelopeBeam() {
		return getVariant() == 1;
	}

	public boolean isMagnumBeam() {
		// Covers both the uncharged and the charged magnum variants.
		return getVariant() == 2 || getVariant() == 3;
	}

	public boolean isVulcanShot() {
		return getVariant() == 4;
	}

	public boolean isChargedMagnumBeam() {
		return getVariant() == 3;
	}

	public int getVariant() {
		return entityData.get(DATA_VARIANT);
	}

	public float getShotDamage() {
		return entityData.get(DATA_DAMAGE);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(DATA_VARIANT, 0);
		// These defaults hold until a constructor or saved data sets the values.
		builder.define(DATA_DAMAGE, DAMAGE);
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		homingTarget = tag.hasUUID("HomingTarget") ? tag.getUUID("HomingTarget") : null;
		// Without a "Variant" key, the boolean "PenelopeBeam" key is used, mapping true to 1 and
		// false to 0; a missing "ShotDamage" gives DAMAGE.
		entityData.set(DATA_VARIANT, tag.contains("Variant") ? tag.getInt("Variant")
				: (tag.getBoolean("PenelopeBeam") ? 1 : 0));
		entityData.set(DATA_DAMAGE, tag.contains("ShotDamage") ? tag.getFloat("ShotDamage") : DAMAGE);
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		tag.putInt("Variant", getVariant());
		tag.putFloat("ShotDamage", getShotDamage());
		if (homingTarget != null) {
			tag.putUUID("HomingTarget", homingTarget);
		}
	}

	@Override
	public boolean shouldRenderAtSqrDistance(double distance) {
		// Renders out to 256 blocks, compared against the squared distance.
		return distance < 256.0D * 256.0D;
	}
}
