/*
 * A gravity-free thrown projectile that expires after 600 ticks. On its first server-side hit it
 * sets off a small explosion, then damages and ignites living entities near the impact. The
 * explosion uses ImpactRestrictedCalculator, so it can break at most the impacted block and hurts
 * no entity itself; all entity damage comes from damageNearby. A factionPassthrough flag, kept in
 * saved data, lets the charge skip entities that MesmerizerControl places in the wither skeleton
 * faction.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class WitherCharge extends ThrowableItemProjectile {
	/**
	 * At the standard 20 ticks per second this is 30 seconds of flight before tick discards the
	 * charge.
	 */
	private static final int MAX_LIFETIME_TICKS = 10 * 60;
	private static final float EXPLOSION_RADIUS = 1.0F;
	private static final float DIRECT_DAMAGE = 5.0F;
	private static final float SOUL_FIRE_SECONDS = 10.0F;
	private static final float GHAST_FIREBALL_KNOCKBACK_MULTIPLIER = 1.0F;
	private static final float EXPLOSION_KNOCKBACK_MULTIPLIER = 0.25F;
	/**
	 * Victims are living entities whose bounding box comes within this distance of the impact
	 * point.
	 */
	private static final double DAMAGE_RADIUS = 1.0D;
	/**
	 * Defaults to false, so every victim except the owner is hit unless this is set.
	 */
	private boolean factionPassthrough;

	// Only the impacted block may break, and only if it is soft (hardness 0..1); harder blocks block the blast.
	private static final class ImpactRestrictedCalculator extends ExplosionDamageCalculator {
		private final BlockPos impact;

		private ImpactRestrictedCalculator(BlockPos impact) {
			this.impact = impact;
		}

		@Override
		public Optional<Float> getBlockExplosionResistance(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, FluidState fluid) {
			// Air with no fluid offers no resistance, so the blast passes through.
			if (state.isAir() && fluid.isEmpty()) {
				return Optional.empty();
			}
			// Any block with hardness outside 0..1, including negative hardness, gets
			// Float.MAX_VALUE resistance and absorbs the blast along that ray.
			return state.getDestroySpeed(level, pos) >= 0.0F && state.getDestroySpeed(level, pos) <= 1.0F
					? super.getBlockExplosionResistance(explosion, level, pos, state, fluid)
					: Optional.of(Float.MAX_VALUE);
		}

		@Override
		public boolean shouldBlockExplode(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, float power) {
			// Example: a hit on a block of hardness 0.5 breaks only that block; a block of
			// hardness 1.5, or any neighbour of the impact, stays.
			if (!pos.equals(this.impact)) {
				return false;
			}
			float hardness = state.getDestroySpeed(level, pos);
			return hardness >= 0.0F && hardness <= 1.0F;
		}

		@Override
		public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
			// Entity damage from the explosion is turned off, leaving damageNearby as its only
			// source; knockback still applies, scaled by 0.25.
			return false;
		}

		@Override
		public float getKnockbackMultiplier(Entity entity) {
			return WitherCharge.EXPLOSION_KNOCKBACK_MULTIPLIER;
		}
	}

	public WitherCharge(EntityType<? extends WitherCharge> type, Level level) {
		super(type, level);
	}

	public WitherCharge(LivingEntity owner, Level level, Vec3 direction) {
		super(GeneratedMod.WITHER_CHARGE.get(), owner, level);
	}

	public void launch(Vec3 direction) {
		// Speed 1.5 and inaccuracy 1.0; with zero gravity the charge keeps a straight line.
		this.shoot(direction.x, direction.y, direction.z, 1.5F, 1.0F);
	}

	public void setFactionPassthrough(boolean value) {
		this.factionPassthrough = value;
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putBoolean("FactionPassthrough", this.factionPassthrough);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		// A tag without this key reads as false.
		this.factionPassthrough = tag.getBoolean("FactionPassthrough");
	}

	public WitherCharge(Level level, double x, double y, double z) {
		super(GeneratedMod.WITHER_CHARGE.get(), x, y, z, level);
	}

	@Override
	protected Item getDefaultItem() {
		return GeneratedMod.WITHER_CHARGE_ITEM.get();
	}

	@Override
	protected double getDefaultGravity() {
		return 0.0D;
	}

	public boolean displayFireAnimation() {
		return true;
	}

	@Override
	public void tick() {
		// super.tick runs movement and hit detection first, so a charge that hit something this
		// tick may already be discarded before the lifetime check.
		super.tick();
		if (this.tickCount >= MAX_LIFETIME_TICKS) {
			this.discard();
			return;
		}
		// Smoke is visual only and spawned on the client, half a block above the charge.
		if (this.level().isClientSide() && this.isAlive()) {
			this.level().addParticle(ParticleTypes.SMOKE, this.getX(), this.getY() + 0.5D, this.getZ(), 0.0D, 0.0D, 0.0D);
		}
	}

	@Override
	protected void onHit(HitResult result) {
		// Explosion, damage and discard run only on the server.
		if (this.level().isClientSide()) {
			return;
		}
		explode(result);
		this.discard();
	}

	private void explode(HitResult result) {
		Vec3 center = result.getLocation();
		// Entity hits and misses fall back to the block containing the hit point, which then
		// becomes the only block the calculator may break.
		BlockPos impact = result instanceof BlockHitResult blockHit ? blockHit.getBlockPos() : BlockPos.containing(center);
		Entity owner = this.getOwner();
		this.level().explode(
			this,
			null,
			new ImpactRestrictedCalculator(impact),
			center.x(),
			center.y(),
			center.z(),
			EXPLOSION_RADIUS,
			true,
			Level.ExplosionInteraction.BLOCK,
			ParticleTypes.EXPLOSION,
			ParticleTypes.EXPLOSION_EMITTER,
			SoundEvents.GENERIC_EXPLODE);
		damageNearby(center, result, owner);
	}

	private void damageNearby(Vec3 center, HitResult result, Entity owner) {
		// A linked set keeps the direct target first and stops it from being hurt twice when the
		// area search finds it again.
		Set<LivingEntity> victims = new LinkedHashSet<>();
		if (result instanceof EntityHitResult entityHit && entityHit.getEntity() instanceof LivingEntity direct) {
			victims.add(direct);
		}
		// The search box reaches 2 blocks each way from the center; the exact test is the squared
		// distance below. Example: an entity whose box edge is 0.8 away gives 0.64 ≤ 1 and is hit,
		// while one 1.2 away gives 1.44 and is not.
		AABB search = new AABB(center, center).inflate(DAMAGE_RADIUS * 2.0D);
		for (LivingEntity living : this.level().getEntitiesOfClass(LivingEntity.class, search, Entity::isAlive)) {
			if (living.getBoundingBox().distanceToSqr(center) <= DAMAGE_RADIUS * DAMAGE_RADIUS) {
				victims.add(living);
			}
		}
		DamageSource source = this.level().damageSources().explosion(this, owner);
		for (LivingEntity living : victims) {
			// The direct target was added without an alive filter, so aliveness is checked here.
			// The owner is never hurt, and with passthrough on, wither-skeleton-faction entities
			// are skipped too.
			if (living.isAlive() && living != owner
					&& (!this.factionPassthrough || !MesmerizerControl.isWitherSkeletonFaction(living))) {
				// Each victim takes 5 explosion damage credited to the charge and its owner, then
				// burns for 10 seconds through SoulFireBurn.
				living.hurt(source, DIRECT_DAMAGE);
				SoulFireBurn.ignite(living, SOUL_FIRE_SECONDS);
			}
		}
	}
}
