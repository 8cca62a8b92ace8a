/*
 * Runs a server-driven boss hazard whose synced kind picks one of five behaviours: a blade segment
 * that arms after a delay, a fan disc that flies out, slows and then homes, a star point linked by
 * a beam to its neighbour, and a shootable feather that floats, falls and turns into a damaging
 * ground patch. configure must run first to bind owner, target, damage, lifetime and size, and
 * stars also need constellation. Each server tick first checks the owner and the lifetime, then
 * dispatches on kind. The damage helpers share one per-target cooldown map. Nothing is written to
 * saves, and a loaded hazard discards itself.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class InteractiveHazardEntity extends Entity {
	public static final int BLADE = 0;
	public static final int FAN = 1;
	public static final int STAR = 2;
	public static final int FEATHER = 3;
	public static final int PATCH = 4;

	private static final EntityDataAccessor<Integer> KIND = SynchedEntityData
			.defineId(InteractiveHazardEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> HUE = SynchedEntityData
			.defineId(InteractiveHazardEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Boolean> ACTIVE = SynchedEntityData
			.defineId(InteractiveHazardEntity.class, EntityDataSerializers.BOOLEAN);
	/**
	 * Holds an offset from the entity's position rather than an absolute point, so the renderer
	 * can draw from Vec3.ZERO to it.
	 */
	private static final EntityDataAccessor<Vector3f> END = SynchedEntityData
			.defineId(InteractiveHazardEntity.class, EntityDataSerializers.VECTOR3);
	/**
	 * Packs radius in x, blind in y and width in z.
	 */
	private static final EntityDataAccessor<Vector3f> SIZE = SynchedEntityData
			.defineId(InteractiveHazardEntity.class, EntityDataSerializers.VECTOR3);
	private UUID owner;
	private UUID target;
	private UUID neighbor;
	private Vec3 origin = Vec3.ZERO;
	private Vec3 velocity = Vec3.ZERO;
	/**
	 * Maps each victim's UUID to the age at its last hit, which hit() uses for a 20-tick cooldown.
	 */
	private final Map<UUID, Integer> hits = new HashMap<>();
	private int age;
	/**
	 * Defaults to 160 but configure overwrites it, and a feather that lands extends it.
	 */
	private int life = 160;
	private int index;
	private int count;
	/**
	 * Counts ticks since the entity became a PATCH.
	 */
	private int landed;
	private double health = 6.0D;
	private float damage;
	/**
	 * Records the boss's form at configure time, so tick removes the hazard once the boss switches
	 * form.
	 */
	private boolean day;

	public InteractiveHazardEntity(EntityType<? extends InteractiveHazardEntity> type, Level level) {
		super(type, level);
		// Position is set directly every tick, so gravity must stay off.
		setNoGravity(true);
		noCulling = true;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(KIND, BLADE);
		builder.define(HUE, 0);
		builder.define(ACTIVE, false);
		builder.define(END, new Vector3f());
		builder.define(SIZE, new Vector3f());
	}

	/**
	 * The boss must be non-null. The vector is stored as both the velocity and the endpoint
	 * offset, so for a BLADE it gives the blade's direction and length. FAN and FEATHER are active
	 * at once; BLADE and STAR are armed later in tick.
	 */
	public void configure(EmpressEntity boss, int kind, Vec3 position, Vec3 vector, int hue, int lifetime) {
		owner = boss.getUUID();
		day = boss.dayForm();
		target = boss.getTarget() == null ? null : boss.getTarget().getUUID();
		damage = boss.attackDamage();
		origin = position;
		velocity = vector;
		life = lifetime;
		setPos(position);
		entityData.set(KIND, kind);
		entityData.set(HUE, hue);
		setEndpoint(vector);
		var cfg = BattleConfig.current.interaction;
		health = cfg.featherHealth();
		// A fan's radius is fanRadius times fanSize, for example 1.5 × 2 gives 3.0, and every
		// kind's blind value is 0.
		entityData.set(SIZE, switch (kind) {
			case FAN -> new Vector3f((float) (cfg.fanRadius() * BattleConfig.current.pressure.fanSize), 0.0F, 0.12F);
			case STAR -> new Vector3f(0.28F, 0.0F, (float) cfg.beamWidth());
			case FEATHER -> new Vector3f(0.42F, 0.0F, 1.4F);
			default -> new Vector3f(0.16F, 0.0F, 0.16F);
		});
		entityData.set(ACTIVE, kind == FAN || kind == FEATHER);
	}

	/**
	 * Replaces origin with the star's centre; index and count place this point on the star, and
	 * next names the point its edge beam reaches.
	 */
	public void constellation(Vec3 center, int idx, int total, UUID next) {
		origin = center;
		index = idx;
		count = total;
		neighbor = next;
	}

	public UUID ownerId() {
		return owner;
	}

	public int kind() {
		return entityData.get(KIND);
	}

	public int hue() {
		return entityData.get(HUE);
	}

	public boolean active() {
		return entityData.get(ACTIVE);
	}

	public double radius() {
		return entityData.get(SIZE).x;
	}

	public double blind() {
		return entityData.get(SIZE).y;
	}

	public double width() {
		return entityData.get(SIZE).z;
	}

	public Vec3 endpoint() {
		var v = entityData.get(END);
		return new Vec3(v.x, v.y, v.z);
	}

	private void setEndpoint(Vec3 v) {
		entityData.set(END, new Vector3f((float) v.x, (float) v.y, (float) v.z));
	}

	@Override
	public boolean isPickable() {
		// Only feathers can be targeted, so players can shoot or strike them down before they
		// land.
		return kind() == FEATHER && !isRemoved();
	}

	@Override
	public boolean canBeHitByProjectile() {
		return isPickable();
	}

	@Override
	public boolean isAttackable() {
		return isPickable();
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		// Rejects non-living sources, spectators and amounts of zero or less. The client answers
		// true so the hit registers, while only the server checks the owner and applies damage.
		if (!isPickable() || !(source.getEntity() instanceof LivingEntity living)
			|| living.isSpectator() || amount <= 0.0F)
			return false;
		if (level().isClientSide)
			return true;
		if (owner == null || !(((ServerLevel) level()).getEntity(owner) instanceof EmpressEntity boss)
			|| !EncounterTargets.attackable(boss, living))
			return false;
		health -= amount;
		sparkle(7);
		// With 6 health, two hits of 3 bring it to 0 and the feather bursts and is removed.
		if (health <= 0.0D) {
			sparkle(15);
			discard();
		}
		return true;
	}

	@Override
	public void tick() {
		super.tick();
		if (level().isClientSide)
			return;
		ServerLevel world = (ServerLevel) level();
		Entity ownerEntity = owner == null ? null : world.getEntity(owner);
		// Because of short-circuiting, age advances only on ticks where the owner checks pass;
		// with life 160 the hazard is removed on the tick age reaches 161.
		if (!(ownerEntity instanceof EmpressEntity boss) || !boss.isAlive() || boss.isNoAi()
			|| day != boss.dayForm() || ++age > life
			|| !level().hasChunkAt(blockPosition())) {
			discard();
			return;
		}
		switch (kind()) {
			case BLADE -> {
				// The blade stays harmless for its first 4 ticks, then deals 1.6× damage along its
				// segment on every active tick.
				entityData.set(ACTIVE, age >= 5);
				if (active())
					damageLine(boss, position(), position().add(endpoint()), radius(), 1.6F);
			}
			case FAN -> tickFan(world, boss);
			case STAR -> tickStar(world, boss);
			case FEATHER -> tickFeather();
			case PATCH -> {
				// Either this counter or the life set on landing ends the patch.
				if (++landed > BattleConfig.current.interaction.patchTicks()) {
					discard();
					return;
				}
				// An inner radius of 0 makes the ring a full disc, 0.35 high on each side.
				damageRing(boss, 0.0D, radius(), 0.35D);
			}
			default -> discard();
		}
	}

	/**
	 * Moves a fan in three stages by age: first it flies at its initial velocity, then it hovers
	 * while its speed shrinks to 0.6× per tick, then it seeks the target. For example, fanOutbound
	 * 10 and fanSpeed 2 give an outbound of 5 ticks, and fanHover 6 makes seeking start after tick
	 * 8.
	 */
	private void tickFan(ServerLevel world, EmpressEntity boss) {
		var battle = BattleConfig.current;
		var cfg = battle.interaction;
		var pressure = battle.pressure;
		double scale = battle.stage(25, boss.phase()).speed();
		int outbound = Math.max(2, (int) Math.round(cfg.fanOutbound() / pressure.fanSpeed));
		int seek = outbound + Math.max(0, (int) Math.round(cfg.fanHover() / pressure.fanSpeed));
		Vec3 from = position();
		if (age > outbound && age <= seek)
			velocity = velocity.scale(0.6D);
		if (age > seek) {
			Entity victim = target == null ? null : world.getEntity(target);
			if (victim instanceof LivingEntity living && boss.canHit(living)) {
				double speed = cfg.fanSeek() * pressure.fanSpeed * scale * boss.attackConfig().speed();
				Vec3 toward = boss.predictShot(living, position(), speed, pressure.fanLead)
					.subtract(position());
				// After the hover decay, the velocity can be too small to steer from, so it is
				// seeded straight toward the aim point.
				if (velocity.length() < 0.01D)
					velocity = toward.normalize().scale(speed);
				var steered = CelestialMotion.steer(
					new CelestialMotion.Vector(velocity.x, velocity.y, velocity.z),
					new CelestialMotion.Vector(toward.x, toward.y, toward.z),
					pressure.fanTurn);
				// Steering turns the direction by at most fanTurn, then the result is rescaled so
				// the speed stays constant.
				velocity = new Vec3(steered.x(), steered.y(), steered.z()).normalize().scale(speed);
			}
			// Two fans from the same owner that overlap destroy each other.
			if (pressure.fanCollision) {
				for (var other : world.getEntitiesOfClass(InteractiveHazardEntity.class,
					getBoundingBox().inflate(radius() * 2.0D + 1.0D))) {
					if (other != this && other.kind() == FAN && Objects.equals(owner, other.owner)
						&& !other.isRemoved()
						&& position().distanceTo(other.position()) <= radius() + other.radius()) {
						sparkle(5);
						other.discard();
						discard();
						return;
					}
				}
			}
		}
		// The path is clipped at blocks, so damage stops at the wall and the fan bursts there.
		Vec3 to = from.add(velocity);
		BlockHitResult block = level().clip(new ClipContext(
			from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
		Vec3 reachable = block.getType() == HitResult.Type.MISS ? to : block.getLocation();
		damageLine(boss, from, reachable, radius(), 1.0F);
		if (block.getType() != HitResult.Type.MISS) {
			sparkle(5);
			discard();
			return;
		}
		setEndpoint(velocity);
		setDeltaMovement(velocity);
		setPos(to);
	}

	/**
	 * Warm-up covers the first 16 ticks; after that, progress is the elapsed live time over
	 * starLive, and at age 26 with starLive 40 it is 0.25. That progress drives the shrink.
	 */
	private Vec3 starPosition(int i) {
		var cfg = BattleConfig.current.interaction;
		var point = InteractionMath.star(i, count, cfg.starRadius(),
			Math.max(0, age - 16) / (double) cfg.starLive(), cfg.starShrink());
		return origin.add(point.x(), point.y(), point.z());
	}

	private void tickStar(ServerLevel world, EmpressEntity boss) {
		var cfg = BattleConfig.current.interaction;
		setPos(starPosition(index));
		// The star is live from age 16 up to, but not including, 16 + starLive.
		boolean live = age >= 16 && age < 16 + cfg.starLive();
		entityData.set(ACTIVE, live);
		if (neighbor != null && world.getEntity(neighbor) instanceof InteractiveHazardEntity next
			&& !next.isRemoved()) {
			// The beam aims at the neighbour's computed position, not its entity position, and a
			// block in between cuts it short.
			Vec3 endpoint = starPosition(next.index);
			BlockHitResult block = level().clip(new ClipContext(
				position(), endpoint, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
			if (block.getType() != HitResult.Type.MISS)
				endpoint = block.getLocation();
			setEndpoint(endpoint.subtract(position()));
		} else setEndpoint(Vec3.ZERO);
		if (live) {
			// A zero-length segment damages around the point itself, then a second pass damages
			// along the beam at its width.
			damageLine(boss, position(), position(), radius(), 1.0F);
			damageLine(boss, position(), position().add(endpoint()), width(), 1.0F);
		}
		// After the fade, the point breaks into a ring of shots, rotated by index × 0.2 rad per
		// point. Any shot is skipped if a hittable entity stands within spawnProtection of this
		// point.
		if (age >= 16 + cfg.starLive() + cfg.starFade()) {
			int burst = BattleConfig.current.constructs(26, boss.phase(), 6, 24);
			for (int i = 0; i < burst; i++) {
				double angle = Math.PI * 2.0D * i / burst + index * 0.2D;
				Vec3 dir = new Vec3(Math.cos(angle), 0.18D * Math.sin(angle * 2.0D), Math.sin(angle))
					.normalize().scale(0.22D * boss.attackConfig().speed()
						* BattleConfig.current.stage(26, boss.phase()).speed());
				if (!level().getEntitiesOfClass(LivingEntity.class,
					new AABB(position(), position()).inflate(BattleConfig.current.rules.spawnProtection()),
					boss::canHit).isEmpty())
					continue;
				var shot = new LightShotEntity(GeneratedMod.SHOT.get(), level());
				// Adding i to the hue gives each shot in the burst a shifted colour.
				shot.configure(boss, position(), dir, 0, hue() + i, damage, false, null);
				if (world.addFreshEntity(shot))
					boss.registerShot(shot);
			}
			sparkle(8);
			discard();
		}
	}

	/**
	 * The feather bobs around origin until featherFloat, with getId() offsetting the sway so
	 * feathers drift apart. It then falls featherFall blocks per tick, and the clip starts 0.08
	 * above its position so ground right at its feet still counts. On contact it becomes a PATCH.
	 */
	private void tickFeather() {
		var cfg = BattleConfig.current.interaction;
		if (age <= cfg.featherFloat()) {
			setPos(origin.add(Math.sin(age * 0.09D + getId()) * 0.25D, Math.sin(age * 0.07D) * 0.2D, 0.0D));
			return;
		}
		Vec3 from = position();
		Vec3 to = from.add(0.0D, -cfg.featherFall(), 0.0D);
		BlockHitResult block = level().clip(new ClipContext(
			from.add(0.0D, 0.08D, 0.0D), to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
		if (block.getType() != HitResult.Type.MISS) {
			setPos(block.getLocation().add(0.0D, 0.025D, 0.0D));
			entityData.set(KIND, PATCH);
			entityData.set(SIZE, new Vector3f((float) cfg.patchRadius(), 0.0F, 0.35F));
			// Life runs on from the current age, so a late landing still gets its full patch
			// duration.
			life = age + cfg.patchTicks() + 1;
			entityData.set(ACTIVE, true);
			sparkle(6);
		} else setPos(to);
	}

	/**
	 * A box query finds candidates, then a vertical band and an annulus test on the victim's
	 * half-width filter them. Damage lands only if a clear line runs from the centre to the
	 * victim's nearest point at this height.
	 */
	private void damageRing(EmpressEntity boss, double inner, double outer, double halfHeight) {
		AABB area = new AABB(position(), position()).inflate(outer + 0.5D, halfHeight + 2.0D, outer + 0.5D);
		for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, area, boss::canHit)) {
			AABB box = living.getBoundingBox();
			if (box.maxY < getY() - halfHeight || box.minY > getY() + halfHeight)
				continue;
			if (!InteractionMath.annulus(living.getX() - getX(), living.getZ() - getZ(),
				(box.maxX - box.minX) / 2.0D, (box.maxZ - box.minZ) / 2.0D, inner, outer))
				continue;
			Vec3 contact = new Vec3(living.getX(), Math.max(box.minY, Math.min(box.maxY, getY())), living.getZ());
			if (level().clip(new ClipContext(position(), contact,
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType()
				== HitResult.Type.MISS)
				hit(boss, living, 1.0F);
		}
	}

	/**
	 * The segment is cut at the first block, and a finite intersection with a victim's box,
	 * widened by radius, counts as a hit.
	 */
	private void damageLine(EmpressEntity boss, Vec3 start, Vec3 stop, double radius, float multiplier) {
		BlockHitResult block = level().clip(new ClipContext(
			start, stop, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
		Vec3 end = block.getType() == HitResult.Type.MISS ? stop : block.getLocation();
		for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class,
			new AABB(start, end).inflate(radius + 0.5D), boss::canHit)) {
			if (Double.isFinite(LightShotEntity.intersection(start, end,
				living.getBoundingBox(), radius)))
				hit(boss, living, multiplier);
		}
	}

	private void hit(EmpressEntity boss, LivingEntity living, float multiplier) {
		// The -100 default lets the first hit always pass. The cooldown is recorded even when hurt
		// fails, and the effect plays only on success.
		if (age - hits.getOrDefault(living.getUUID(), -100) < 20)
			return;
		hits.put(living.getUUID(), age);
		if (living.hurt(EmpressDamage.source(this, boss), damage * multiplier))
			boss.hitFx(living.position());
	}

	private void sparkle(int count) {
		if (level() instanceof ServerLevel world)
			world.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 0.3D, getZ(), count,
				0.4D, 0.5D, 0.4D, 0.04D);
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		// Hazards are never restored from a save.
		discard();
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {}
}
