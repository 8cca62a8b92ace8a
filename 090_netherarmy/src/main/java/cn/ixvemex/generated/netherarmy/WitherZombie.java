/*
 * Defines a tougher zombie that adds wither and poison on hit, turns zombies and villagers it
 * kills into its own kind, swims and floats in lava, and calls reinforcements of its own type
 * instead of the parent's. hurt zeroes the reinforcement base while the parent runs, then makes
 * its own roll, and each successful call lowers the caller's later odds through an accumulating
 * modifier. finalizeSpawn clears the parent's jockey flag and may mount babies on a Witherphantom.
 * checkWitherZombieSpawnRules and isAirOrLavaCell decide where natural spawns may land.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Wither 僵尸：高生命值 / 盔甲的 Zombie 变种，攻击直接施加凋零与中毒。
 * 继承 {@link Zombie}，额外实现附带伤害、感染、岩浆游泳、增援呼叫与凋零僵尸生成规则。
 */
public class WitherZombie extends Zombie {

	/**
	 * Effect durations are in ticks: at 20 ticks per second, wither lasts 10 seconds and poison 5.
	 */
	private static final int WITHER_EFFECT_TICKS = 200;
	private static final int POISON_EFFECT_TICKS = 100;

	/** 岩浆中游动时 {@link #travel(Vec3)} 使用的相对移动力。 */
	private static final float LAVA_SWIM_RELATIVE_FORCE = 0.02F;

	/** 岩浆中游动时 {@link #travel(Vec3)} 每 tick 的速度衰减系数。 */
	private static final double LAVA_SWIM_DAMPING = 0.9;

	/**
	 * A zero pathfinding malus for lava and both fire types lets paths cross them like open
	 * ground. Door opening is only enabled when navigation is the ground kind.
	 */
	public WitherZombie(EntityType<? extends WitherZombie> type, Level level) {
		super(type, level);
		this.xpReward = 15;
		this.setPathfindingMalus(PathType.LAVA, 0.0F);
		this.setPathfindingMalus(PathType.DANGER_FIRE, 0.0F);
		this.setPathfindingMalus(PathType.DAMAGE_FIRE, 0.0F);
		if (this.getNavigation() instanceof GroundPathNavigation groundPathNavigation) {
			groundPathNavigation.setCanOpenDoors(true);
		}
	}

	/**
	 * Starts from the zombie attribute set and overrides only max health (25) and armor (5).
	 * Everything else, including reinforcement chance, comes from the parent.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Zombie.createAttributes()
			.add(Attributes.MAX_HEALTH, 25.0D)
			.add(Attributes.ARMOR, 5.0D);
	}

	@Override
	protected void addBehaviourGoals() {
		super.addBehaviourGoals();
		this.goalSelector.addGoal(1, new WitherZombieBreakDoorGoal(this));
		// Targets every other zombie type but filters out WitherZombies, so a group does not fight
		// itself. Piglins are targeted at the same priority.
		this.targetSelector.addGoal(3, new InstantLockTargetGoal<>(
			this,
			Zombie.class,
			true,
			target -> !(target instanceof WitherZombie)
		));
		this.targetSelector.addGoal(3, new InstantLockTargetGoal<>(this, AbstractPiglin.class, true));
	}

	@Override
	protected boolean supportsBreakDoorGoal() {
		// Returning false keeps the parent from adding its own break-door goal, so the goal
		// registered in addBehaviourGoals is the only door-breaking behaviour, while canBreakDoors
		// still reports true.
		return false;
	}

	@Override
	public boolean canBreakDoors() {
		return true;
	}

	@Override
	public boolean doHurtTarget(Entity target) {
		// WitherZombie：攻击命中后，在原版僵尸接触伤害基础上，对活体目标追加凋零与中毒
		if (!super.doHurtTarget(target)) {
			return false;
		}
		// Effects are added only after the parent's hit succeeded, and they are credited to this
		// mob. A target that is not a LivingEntity takes the hit alone.
		if (target instanceof LivingEntity living) {
			living.addEffect(new MobEffectInstance(MobEffects.WITHER, WITHER_EFFECT_TICKS), this);
			living.addEffect(new MobEffectInstance(MobEffects.POISON, POISON_EFFECT_TICKS), this);
		}
		return true;
	}

	@Override
	protected boolean isSunSensitive() {
		// WitherZombie：不受阳光影响
		return false;
	}

	@Override
	protected boolean convertsInWater() {
		// WitherZombie：不会在水中转化为溺尸
		return false;
	}

	@Override
	public boolean killedEntity(ServerLevel level, LivingEntity killed) {
		// WitherZombie：击杀可感染实体时将其转化为 WitherZombie 并回复生命
		if (isInfectable(killed) && infect(level, (Mob) killed, isSilent()) != null) {
			this.heal(10.0F);
			return false;
		}
		return super.killedEntity(level, killed);
	}

	public static boolean isInfectable(LivingEntity entity) {
		// A villager or a plain zombie qualifies, and a WitherZombie never does. A living entity
		// that is not a Mob fails the first test, which is what makes the cast in killedEntity
		// valid.
		return entity instanceof Mob && !(entity instanceof WitherZombie)
			&& (entity instanceof Zombie || entity instanceof AbstractVillager);
	}

	public static WitherZombie infect(ServerLevel level, Mob entity, boolean silent) {
		if (!isInfectable(entity)) {
			return null;
		}
		// A null from convertTo means no conversion took place, and callers receive null.
		WitherZombie converted = entity.convertTo(GeneratedMod.WITHER_ZOMBIE.get(), true);
		if (converted == null) {
			return null;
		}
		// Scales the new mob's attributes by the special multiplier of the regional difficulty at
		// its block position.
		converted.handleAttributes(level.getCurrentDifficultyAt(converted.blockPosition()).getSpecialMultiplier());
		if (!silent) {
			// killedEntity passes the killer's own silent flag, so a silent killer also skips this
			// level event.
			level.levelEvent(null, 1026, converted.blockPosition(), 0);
		}
		return converted;
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		// 临时清零增援概率基础值，避免父类召唤原版僵尸，改由本类召唤 WitherZombie
		AttributeInstance reinforcements = this.getAttribute(Attributes.SPAWN_REINFORCEMENTS_CHANCE);
		// The saved base is restored in finally, so an exception thrown by the parent's hurt
		// cannot leave the base at zero.
		double savedBase = reinforcements != null ? reinforcements.getBaseValue() : 0.0D;
		if (reinforcements != null) {
			reinforcements.setBaseValue(0.0D);
		}
		boolean hurt;
		try {
			hurt = super.hurt(source, amount);
		} finally {
			if (reinforcements != null) {
				reinforcements.setBaseValue(savedBase);
			}
		}
		// The own roll runs only when damage was taken. It runs after the restore, so it reads the
		// real chance.
		if (hurt) {
			callWitherZombieReinforcements(source);
		}
		return hurt;
	}

	/**
	 * Id of the caller's cumulative penalty, which is re-added with a lower amount each time a
	 * reinforcement spawns.
	 */
	private static final ResourceLocation REINFORCEMENT_CALLER_CHARGE_ID = ResourceLocation.withDefaultNamespace("reinforcement_caller_charge");

	/**
	 * A fixed −0.05 penalty given to each spawned reinforcement, which lowers its own odds of
	 * calling more.
	 */
	private static final AttributeModifier REINFORCEMENT_CALLEE_CHARGE = new AttributeModifier(
		ResourceLocation.withDefaultNamespace("reinforcement_callee_charge"),
		-0.05F,
		AttributeModifier.Operation.ADD_VALUE
	);

	private void callWitherZombieReinforcements(DamageSource source) {
		if (!(this.level() instanceof ServerLevel serverLevel)) {
			return;
		}
		LivingEntity target = this.getTarget();
		if (target == null && source.getEntity() instanceof LivingEntity livingSource) {
			target = livingSource;
		}
		// The call needs a target (the current target or else the damage dealer), hard difficulty,
		// mob spawning enabled, and a random float below the chance. With a chance of 0.1, only
		// rolls from 0.0 to 0.0999 pass.
		if (target == null || this.level().getDifficulty() != Difficulty.HARD
			|| this.random.nextFloat() >= this.getAttributeValue(Attributes.SPAWN_REINFORCEMENTS_CHANCE)
			|| !this.level().getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) {
			return;
		}

		int centerX = Mth.floor(this.getX());
		int centerY = Mth.floor(this.getY());
		int centerZ = Mth.floor(this.getZ());
		// One instance is built up front and moved on each attempt. At most 50 spots are tried,
		// and the mob is added only on the first spot that passes.
		WitherZombie reinforcement = new WitherZombie(GeneratedMod.WITHER_ZOMBIE.get(), this.level());

		for (int attempt = 0; attempt < 50; ++attempt) {
			// Each axis offset is either 0 or 7..40 blocks in either direction. For example, 20
			// times −1 gives −20, and any value times 0 keeps the center.
			int offsetX = centerX + Mth.nextInt(this.random, 7, 40) * Mth.nextInt(this.random, -1, 1);
			int offsetY = centerY + Mth.nextInt(this.random, 7, 40) * Mth.nextInt(this.random, -1, 1);
			int offsetZ = centerZ + Mth.nextInt(this.random, 7, 40) * Mth.nextInt(this.random, -1, 1);
			BlockPos spawnPos = new BlockPos(offsetX, offsetY, offsetZ);
			EntityType<?> reinforcementType = reinforcement.getType();
			if (!SpawnPlacements.isSpawnPositionOk(reinforcementType, this.level(), spawnPos)
				|| !SpawnPlacements.checkSpawnRules(reinforcementType, serverLevel, MobSpawnType.REINFORCEMENT, spawnPos, this.level().random)) {
				continue;
			}

			// setPos must come before the checks below, because they test the entity's bounding
			// box at this spot.
			reinforcement.setPos(offsetX, offsetY, offsetZ);
			// Rejects a spot that is within 7 blocks of a living player, obstructed, colliding, or
			// touching liquid.
			if (!this.level().hasNearbyAlivePlayer(offsetX, offsetY, offsetZ, 7.0D)
				&& this.level().isUnobstructed(reinforcement) && this.level().noCollision(reinforcement)
				&& !this.level().containsAnyLiquid(reinforcement.getBoundingBox())) {
				reinforcement.setTarget(target);
				reinforcement.finalizeSpawn(serverLevel, this.level().getCurrentDifficultyAt(reinforcement.blockPosition()), MobSpawnType.REINFORCEMENT, null);
				serverLevel.addFreshEntityWithPassengers(reinforcement);

				// Replaces the caller charge with one that is 0.05 lower. With no charge it
				// becomes −0.05, then −0.10 and −0.15 on later successful calls.
				AttributeInstance reinforcementsAttribute = this.getAttribute(Attributes.SPAWN_REINFORCEMENTS_CHANCE);
				AttributeModifier callerCharge = reinforcementsAttribute.getModifier(REINFORCEMENT_CALLER_CHARGE_ID);
				double baseCharge = callerCharge != null ? callerCharge.amount() : 0.0D;
				reinforcementsAttribute.removeModifier(REINFORCEMENT_CALLER_CHARGE_ID);
				reinforcementsAttribute.addPermanentModifier(new AttributeModifier(REINFORCEMENT_CALLER_CHARGE_ID, baseCharge - 0.05D, AttributeModifier.Operation.ADD_VALUE));
				reinforcement.getAttribute(Attributes.SPAWN_REINFORCEMENTS_CHANCE).addPermanentModifier(REINFORCEMENT_CALLEE_CHARGE);
				break;
			}
		}
	}

	/** 每 tick 额外处理岩浆中的浮力。 */
	@Override
	public void tick() {
		// Lava buoyancy runs after the parent tick, so it adjusts the velocity the parent left.
		super.tick();
		floatInLava();
	}

	/**
	 * WitherZombie：岩浆中保持漂浮并缓慢向上游动。
	 */
	private void floatInLava() {
		if (!this.isInLava()) {
			return;
		}

		CollisionContext collisionContext = CollisionContext.of(this);
		// At the lava surface with no lava above, the mob counts as on ground and its vertical
		// speed is left unchanged.
		boolean floatingOnLiquidSurface = collisionContext.isAbove(
			LiquidBlock.STABLE_SHAPE,
			this.blockPosition(),
			true
		) && !this.level().getFluidState(this.blockPosition().above()).is(FluidTags.LAVA);

		if (floatingOnLiquidSurface) {
			this.setOnGround(true);
			return;
		}

		Vec3 velocity = this.getDeltaMovement();
		// Halves the vertical speed and adds 0.05, clamped to ±0.08. For example, −0.2 becomes
		// −0.05, while 0.2 becomes 0.15 and is clamped to 0.08.
		double targetYMotion = Mth.clamp(velocity.y * 0.5D + 0.05D, -0.08D, 0.08D);
		this.setDeltaMovement(velocity.x, targetYMotion, velocity.z);
	}

	/**
	 * WitherZombie：在岩浆中以游泳方式移动（步幅为 {@link #LAVA_SWIM_RELATIVE_FORCE}）。
	 */
	@Override
	public void travel(Vec3 speedIn) {
		FluidState fluidstate = this.level().getFluidState(this.blockPosition());
		// Lava swimming applies only when this side controls the mob, it is in lava, fluids affect
		// it and it cannot stand on that fluid. In every other case the parent's travel runs.
		if (this.isControlledByLocalInstance() && this.isInLava() && this.isAffectedByFluids() && !this.canStandOnFluid(fluidstate)) {
			double previousY = this.getY();
			this.moveRelative(LAVA_SWIM_RELATIVE_FORCE, speedIn);
			this.move(MoverType.SELF, this.getDeltaMovement());
			// Velocity decays by 0.9 each tick. Without a target the mob also sinks by 0.003 per
			// tick, so an idle mob drifts down slowly.
			Vec3 vec3 = this.getDeltaMovement().scale(LAVA_SWIM_DAMPING);
			if (this.getTarget() == null) {
				vec3 = vec3.add(0.0D, -0.003D, 0.0D);
			}

			this.setDeltaMovement(vec3);
			// When blocked sideways with free space 0.6 higher, vertical speed is set to 0.3 so
			// the mob climbs over the edge.
			if (this.horizontalCollision && this.isFree(vec3.x, vec3.y + 0.6D - this.getY() + previousY, vec3.z)) {
				this.setDeltaMovement(vec3.x, 0.3D, vec3.z);
			}
		} else {
			super.travel(speedIn);
		}
	}

	@Override
	protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
		// WitherZombie：在岩浆中不累计下落距离
		this.checkInsideBlocks();
		if (this.isInLava()) {
			this.resetFallDistance();
		} else {
			super.checkFallDamage(y, onGround, state, pos);
		}
	}

	/**
	 * WitherZombie：在服务端将游泳状态设为是否处于岩浆中。
	 */
	public void updateSwimming() {
		if (!this.level().isClientSide) {
			// Swimming mirrors lava contact and is set only on the server. isVisuallySwimming and
			// isPushedByFluid both read this flag.
			this.setSwimming(this.isInLava());
		}
	}

	/**
	 * WitherZombie：游泳时即显示游泳姿态。
	 */
	public boolean isVisuallySwimming() {
		return this.isSwimming();
	}

	/**
	 * WitherZombie：
	 * 游泳（即在岩浆中）时不受液体推动。
	 */
	public boolean isPushedByFluid() {
		return !this.isSwimming();
	}

	// 幼年体尺寸缓存
	private static EntityDimensions babyDimensions;
  
	@Override
	public EntityDimensions getDefaultDimensions(Pose pose) {
		// The baby size is computed once from the first baby's type, halved, with eye height 0.93.
		// It is shared by every instance through the static field, while adults get the parent's
		// size for the pose.
		if (this.isBaby()) {
			if (babyDimensions == null) {
				babyDimensions = this.getType().getDimensions().scale(0.5F).withEyeHeight(0.93F);
			}
			return babyDimensions;
		}
		return super.getDefaultDimensions(pose);
	}

	// ==================== 生成相关 ====================

	/**
	 * WitherZombie：将 {@link Zombie.ZombieGroupData#canSpawnJockey} 置为 {@code false}，
	 * 使父实现不生成原版骑乘；幼年个体改为有概率骑乘 {@link Witherphantom}。
	 */
	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnGroupData) {
		SpawnGroupData normalizedData;
		// The jockey flag is forced to false so the parent never builds its own jockey. Group data
		// whose flag is already false is reused as it is.
		if (spawnGroupData instanceof Zombie.ZombieGroupData zombieGroupData) {
			normalizedData = zombieGroupData.canSpawnJockey
				? new Zombie.ZombieGroupData(zombieGroupData.isBaby, false)
				: zombieGroupData;
		} else if (spawnGroupData == null) {
			// With no group data, the baby odds are rolled here so the flag can be read after the
			// parent call. Other data types pass through unchanged.
			normalizedData = new Zombie.ZombieGroupData(Zombie.getSpawnAsBabyOdds(level.getRandom()), false);
		} else {
			normalizedData = spawnGroupData;
		}

		SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, normalizedData);

		// Mounting follows the group's baby flag, not the entity's own isBaby.
		if (normalizedData instanceof Zombie.ZombieGroupData zombieGroupData && zombieGroupData.isBaby) {
			tryMountWitherphantom(level, difficulty);
		}

		return result;
	}

    private void tryMountWitherphantom(ServerLevelAccessor level, DifficultyInstance difficulty) {
        // Only rolls below 0.05 go on, so about one baby in twenty attempts a mount.
        if (level.getRandom().nextFloat() >= WITHERPHANTOM_MOUNT_CHANCE) return;
		Witherphantom phantom = GeneratedMod.WITHERPHANTOM.get().create(level.getLevel());
		if (phantom == null) return;
		
		phantom.moveTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), 0.0F);
		phantom.finalizeSpawn(level, difficulty, MobSpawnType.JOCKEY, null);
		phantom.setPersistenceRequired();
		
		// The phantom is added to the level only if riding succeeded, so a refused mount adds
		// nothing.
		if (!startRiding(phantom)) return;
		level.getLevel().addFreshEntity(phantom);
	}

	private static final float WITHERPHANTOM_MOUNT_CHANCE = 0.05F;

	/**
	 * 凋零僵尸生成规则：
	 * <ol>
	 *   <li>和平难度——禁止。</li>
	 *   <li>位于下界要塞内——禁止。</li>
	 *   <li>非自然生成（非 NATURAL / CHUNK_GENERATION）——允许。</li>
	 *   <li>自然生成时：Y∈[5,121]，下方不是基岩且为岩浆或实心方块，所在格与上方一格为空气或{@link net.minecraft.tags.FluidTags#LAVA 岩浆}。</li>
	 * </ol>
	 */
	public static boolean checkWitherZombieSpawnRules(
		EntityType<WitherZombie> type,
		ServerLevelAccessor level,
		MobSpawnType spawnType,
		BlockPos pos,
		RandomSource random
	) {
		// 和平难度不生成
		if (level.getDifficulty() == Difficulty.PEACEFUL) {
			return false;
		}
		// 下界要塞内不生成
		if (insideNetherFortress(level, pos)) {
			return false;
		}
		boolean isNatural = spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION;
		// Non-natural spawn types skip every block check once the difficulty and fortress tests
		// have passed.
		if (!isNatural) {
			return true;
		}
		int y = pos.getY();
		// Allows 5 through 121; y = 4 and y = 122 both fail.
		if (!(y > 4 && y < 122)) {
			return false;
		}
		BlockPos below = pos.below();
		BlockState floor = level.getBlockState(below);
		// 禁止生成在基岩上
		if (floor.is(Blocks.BEDROCK)) {
			return false;
		}
		// A lava floor passes as well as a solid-rendering one, and bedrock was already excluded.
		boolean floorOk = floor.is(Blocks.LAVA) || floor.isSolidRender(level, below);
		return floorOk && isAirOrLavaCell(level, pos) && isAirOrLavaCell(level, pos.above());
	}

	private static boolean insideNetherFortress(ServerLevelAccessor level, BlockPos pos) {
		// The fortress test is delegated to FortressSpawnBlacklistHandler.
		return FortressSpawnBlacklistHandler.insideFortress(level, pos);
	}

	/** 格子判定：不是完整碰撞方块、非信号源、不是禁止刷怪块，且流体为空或岩浆。 */
	private static boolean isAirOrLavaCell(BlockGetter level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		// Full collision blocks fail before the fluid is examined. Signal sources and blocks
		// tagged to prevent spawning inside also fail.
		if (state.isCollisionShapeFullBlock(level, pos)) {
			return false;
		}
		if (state.isSignalSource()) {
			return false;
		}
		FluidState fluidState = state.getFluidState();
		// An empty fluid state passes, so air and non-full blocks without fluid count. Any fluid
		// other than lava, such as water, fails.
		return (fluidState.isEmpty() || fluidState.is(FluidTags.LAVA))
			&& !state.is(BlockTags.PREVENT_MOB_SPAWNING_INSIDE);
	}
}
