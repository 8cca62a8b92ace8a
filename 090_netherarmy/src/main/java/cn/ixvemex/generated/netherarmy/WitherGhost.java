/*
 * A flying wither skeleton that passes through blocks, finds targets through walls and switches
 * between an ethereal state and a solid state. Each server AI step checks light, glowing and fire;
 * any of them clears the synced ethereal flag and resets a 20-tick countdown. Once none of them
 * applies, the countdown runs out and the flag is set again. While the ghost is ethereal, incoming
 * damage is cut to a tenth before MagicDamageResistance.reduce applies, and fire and in-wall
 * damage never lower its health. Its melee hit deals the mod's void damage and adds wither and
 * nausea.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Turtle;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;

public class WitherGhost extends WitherSkeleton {
	public static final ResourceKey<LootTable> LOOT_TABLE = ResourceKey.create(
		Registries.LOOT_TABLE,
		ResourceLocation.fromNamespaceAndPath("netherarmy", "entities/wither_ghost")
	);

	/**
	 * This is a bit field synced to clients. Only bit 0x01 (ethereal) is used, and it starts set,
	 * so a newly created ghost is ethereal.
	 */
	private static final EntityDataAccessor<Byte> DATA_FLAGS = SynchedEntityData.defineId(WitherGhost.class, EntityDataSerializers.BYTE);
	private static final byte FLAG_ETHEREAL = 0x01;
	private static final int ETHEREAL_RESTORE_DELAY = 20;

	/**
	 * Ticks left before the ethereal flag returns; it counts down only while the ghost is solid
	 * and nothing breaks the state.
	 */
	private int etherealRestoreTicks;

	public WitherGhost(EntityType<? extends WitherGhost> entityType, Level level) {
		super(entityType, level);
		// Flying control with a maximum turn of 20 per tick; the true flag lets the ghost hover in
		// place rather than sink when it has no move order.
		this.moveControl = new FlyingMoveControl(this, 20, true);
		this.xpReward = 10;
	}

	public static AttributeSupplier.Builder createAttributes() {
		// The follow range of 24 blocks also bounds how far the through-wall target goals below
		// search.
		return Monster.createMonsterAttributes()
			.add(Attributes.MAX_HEALTH, 20.0D)
			.add(Attributes.ATTACK_DAMAGE, 5.0D)
			.add(Attributes.MOVEMENT_SPEED, 0.25D)
			.add(Attributes.FLYING_SPEED, 0.6D)
			.add(Attributes.KNOCKBACK_RESISTANCE, -1.0D)
			.add(Attributes.FOLLOW_RANGE, 24.0D);
	}

	@Override
	protected PathNavigation createNavigation(Level level) {
		FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
		navigation.setCanOpenDoors(false);
		navigation.setCanPassDoors(false);
		navigation.setCanFloat(true);
		return navigation;
	}

	@Override
	protected void registerGoals() {
		super.registerGoals();

		// The removal must come before the additions, because the replacements are themselves
		// NearestAttackableTargetGoal instances and would be removed too. Players get priority 2;
		// golems, baby turtles on land and piglins share priority 3.
		this.targetSelector.removeAllGoals(goal -> goal instanceof NearestAttackableTargetGoal);
		this.targetSelector.addGoal(2, new ThroughWallTargetGoal<>(this, Player.class, 10, false, null));
		this.targetSelector.addGoal(3, new ThroughWallTargetGoal<>(this, IronGolem.class, 10, false, null));
		this.targetSelector.addGoal(3, new ThroughWallTargetGoal<>(this, Turtle.class, 10, false, Turtle.BABY_ON_LAND_SELECTOR));
		this.targetSelector.addGoal(3, new ThroughWallTargetGoal<>(this, AbstractPiglin.class, 10, false, null));
		// At priority 0 this MOVE goal outranks lower-priority move goals whenever its condition
		// holds.
		this.goalSelector.addGoal(0, new GhostChargeGoal(this));
	}

	private static final class ThroughWallTargetGoal<T extends LivingEntity> extends NearestAttackableTargetGoal<T> {
		private ThroughWallTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustReach, Predicate<LivingEntity> selector) {
			// The mustSee argument is forced to false, and ignoreLineOfSight drops the visibility
			// test from the target conditions, so targets behind walls qualify.
			super(mob, targetType, randomInterval, false, mustReach, selector);
			this.targetConditions.ignoreLineOfSight();
		}
	}

	private static final class GhostChargeGoal extends Goal {
		private final WitherGhost ghost;

		private GhostChargeGoal(WitherGhost ghost) {
			this.ghost = ghost;
			this.setFlags(EnumSet.of(Flag.MOVE));
		}

		@Override
		public boolean canUse() {
			return this.shouldCharge();
		}

		@Override
		public boolean canContinueToUse() {
			return this.shouldCharge();
		}

		@Override
		public void start() {
			this.charge();
		}

		@Override
		public void tick() {
			this.charge();
		}

		/**
		 * The ghost charges only while the target is alive, out of melee reach and not visible;
		 * once it can see or reach the target, this goal ends and other goals take over.
		 */
		private boolean shouldCharge() {
			LivingEntity target = this.ghost.getTarget();
			return target != null
				&& target.isAlive()
				&& !this.ghost.isWithinMeleeAttackRange(target)
				&& !this.ghost.getSensing().hasLineOfSight(target);
		}

		private void charge() {
			LivingEntity target = this.ghost.getTarget();
			if (target == null) {
				return;
			}
			Vec3 eyes = target.getEyePosition();
			// The ghost heads for the target's eyes at speed modifier 1.0 and renews the aim every
			// tick; because noPhysics is set during tick, the straight line passes through blocks.
			this.ghost.getMoveControl().setWantedPosition(eyes.x, eyes.y, eyes.z, 1.0D);
		}
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_FLAGS, FLAG_ETHEREAL);
	}

	public boolean isEthereal() {
		return (this.entityData.get(DATA_FLAGS) & FLAG_ETHEREAL) != 0;
	}

	private void setEthereal(boolean ethereal) {
		byte flags = this.entityData.get(DATA_FLAGS);
		byte updated = ethereal ? (byte) (flags | FLAG_ETHEREAL) : (byte) (flags & ~FLAG_ETHEREAL);
		if (flags != updated) {
			this.entityData.set(DATA_FLAGS, updated);
		}
	}

	@Override
	public void tick() {
		// noPhysics is true only for the span of super.tick(), so movement inside the tick ignores
		// block collision. Gravity is switched off again on every tick.
		this.noPhysics = true;
		super.tick();
		this.noPhysics = false;
		this.setNoGravity(true);
	}

	@Override
	public void move(MoverType type, Vec3 movement) {
		super.move(type, movement);
		// checkInsideBlocks runs after every move, including moves made while noPhysics is set, so
		// contact with the blocks the ghost overlaps is still processed.
		this.checkInsideBlocks();
	}

	@Override
	protected void customServerAiStep() {
		// Example: in light 12 the countdown is reset to 20 on each step. After the ghost moves
		// into light 5 with no glowing and no fire, it becomes ethereal again on the 20th step.
		boolean breaksEthereal = this.level().getMaxLocalRawBrightness(this.blockPosition()) >= 10
			|| this.hasEffect(MobEffects.GLOWING)
			|| this.isOnFire();
		if (breaksEthereal) {
			this.etherealRestoreTicks = ETHEREAL_RESTORE_DELAY;
			this.setEthereal(false);
		} else if (!this.isEthereal()) {
			if (this.etherealRestoreTicks > 0) {
				this.etherealRestoreTicks--;
			}
			if (this.etherealRestoreTicks == 0) {
				this.setEthereal(true);
			}
		}
		super.customServerAiStep();
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		// In-wall damage is refused outright, since the ghost routinely overlaps solid blocks.
		if (source.is(DamageTypes.IN_WALL)) {
			return false;
		}
		if (source.is(DamageTypeTags.IS_FIRE)) {
			// For a live ghost on the server, fire damage reports true without calling the parent,
			// so its health stays untouched.
			return this.isAlive() && !this.level().isClientSide;
		}
		if (this.isEthereal()) {
			// Example: 8 damage while ethereal becomes 0.8 before the magic reduction.
			amount *= 0.1F;
		}
		return super.hurt(source, MagicDamageResistance.reduce(source, amount));
	}

	@Override
	protected void actuallyHurt(DamageSource source, float amount) {
		// Fire damage that reaches this method by another path still does nothing.
		if (source.is(DamageTypeTags.IS_FIRE)) {
			return;
		}
		super.actuallyHurt(source, amount);
	}

	@Override
	public boolean doHurtTarget(Entity target) {
		if (!(this.level() instanceof ServerLevel level)) {
			return false;
		}

		// Damage is the raw attack attribute value, which is 5 from createAttributes unless it has
		// been modified.
		float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
		DamageSource source = level.damageSources().source(GeneratedMod.WITHER_GHOST_VOID, this);
		boolean hit = target.hurt(source, damage);
		if (!hit) {
			return false;
		}

		if (target instanceof LivingEntity living) {
			living.addEffect(new MobEffectInstance(MobEffects.WITHER, 200), this);
			living.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 200), this);
		}
		this.setLastHurtMob(target);
		this.playAttackSound();
		return true;
	}

	/**
	 * These empty overrides mean the ghost spawns with no equipment and no enchanted equipment,
	 * and it has no custom death drops, so LOOT_TABLE is its drop source.
	 */
	@Override
	protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
	}

	@Override
	protected void populateDefaultEquipmentEnchantments(ServerLevelAccessor level, RandomSource random, DifficultyInstance difficulty) {
	}

	@Override
	protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
	}

	@Override
	protected ResourceKey<LootTable> getDefaultLootTable() {
		return LOOT_TABLE;
	}
}
