/*
 * Defines a wither-skeleton-based mob that always holds a non-dropping longsword, withers what it
 * hits and gets a speed boost when it first gains a target. When it dies it spawns a separate
 * remains entity in its place and discards itself without loot or experience. A small state
 * machine (0 intact, 1 falling apart, 2 disintegrated, anything else recovering) is kept in server
 * fields and mirrored into synced entity data. Clients read the synced copy, so setWarriorState
 * must be the only writer for both sides to agree.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class ImmortalWarrior extends WitherSkeleton {
	/**
	 * Phase lengths in ticks at 20 per second: 10 is half a second, 100 is five seconds and 200 is
	 * ten seconds.
	 */
	public static final int FALL_APART_TICKS = 10;
	public static final int DISINTEGRATED_HOLD_TICKS = 100;
	public static final int RECOVER_TICKS = 10;
	public static final int WITHER_TICKS = 200;

	private static final double WITHER_SKELETON_SPEED = 0.25D;
	/**
	 * Client-side copies of warriorState and stateTicks, written together in setWarriorState.
	 */
	protected static final EntityDataAccessor<Integer> DATA_WARRIOR_STATE = SynchedEntityData.defineId(ImmortalWarrior.class, EntityDataSerializers.INT);
	protected static final EntityDataAccessor<Integer> DATA_STATE_TICKS = SynchedEntityData.defineId(ImmortalWarrior.class, EntityDataSerializers.INT);
	protected int warriorState;
	protected int stateTicks;
	/**
	 * Set from the dying warrior's body and head yaw when its remains are spawned in die.
	 */
	protected float lockedYRot;
	protected float lockedYHeadRot;
	/**
	 * Remembers whether a live target was seen on the previous server tick, so the speed burst in
	 * tick fires once per acquisition.
	 */
	private boolean hadTarget;

	public ImmortalWarrior(EntityType<? extends WitherSkeleton> type, Level level) {
		super(type, level);
		this.setLeftHanded(false);
		// No experience reward; shouldDropExperience also returns false.
		this.xpReward = 0;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_WARRIOR_STATE, 0);
		builder.define(DATA_STATE_TICKS, 0);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return WitherSkeleton.createAttributes()
				.add(Attributes.MAX_HEALTH, 30D)
				.add(Attributes.ARMOR, 16D)
				.add(Attributes.MOVEMENT_SPEED, WITHER_SKELETON_SPEED)
				.add(Attributes.ATTACK_DAMAGE, 7D)
				.add(Attributes.FOLLOW_RANGE, 25D);
	}

	@Override
	public boolean isLeftHanded() {
		return false;
	}

	@Override
	public HumanoidArm getMainArm() {
		return HumanoidArm.RIGHT;
	}

	/**
	 * Six carried slots; index i here matches index i in both snapshot arrays.
	 */
	protected static final EquipmentSlot[] CARRIED_EQUIPMENT_SLOTS = {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

	protected void copyEquipmentTo(ImmortalWarrior remains) {
		for (EquipmentSlot slot : CARRIED_EQUIPMENT_SLOTS) {
			ItemStack stack = this.getItemBySlot(slot);
			// Empty slots get ItemStack.EMPTY and others get a copy, so the two entities never
			// share a stack instance.
			remains.setItemSlot(slot, stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
			remains.setDropChance(slot, this.getEquipmentDropChance(slot));
		}
	}

	protected ItemStack[] snapshotEquipment() {
		ItemStack[] stacks = new ItemStack[CARRIED_EQUIPMENT_SLOTS.length];
		for (int i = 0; i < CARRIED_EQUIPMENT_SLOTS.length; i++)
			stacks[i] = this.getItemBySlot(CARRIED_EQUIPMENT_SLOTS[i]).copy();
		return stacks;
	}

	protected float[] snapshotDropChances() {
		float[] chances = new float[CARRIED_EQUIPMENT_SLOTS.length];
		for (int i = 0; i < CARRIED_EQUIPMENT_SLOTS.length; i++)
			chances[i] = this.getEquipmentDropChance(CARRIED_EQUIPMENT_SLOTS[i]);
		return chances;
	}

	/**
	 * Longsword with zero drop chance, so killing the warrior never yields the sword.
	 */
	@Override
	protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
		this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(GeneratedMod.ROYAL_LONGSWORD.get()));
		this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
	}

	/**
	 * Intentionally empty, so default spawn enchanting is skipped; the only enchanting is the 10%
	 * roll in finalizeSpawn.
	 */
	@Override
	protected void populateDefaultEquipmentEnchantments(ServerLevelAccessor level, RandomSource random, DifficultyInstance difficulty) {
	}

	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnGroupData) {
		SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
		// The parent's spawn setup runs first, then handedness, sword and drop chance are applied
		// again so they hold whatever that setup did.
		this.setLeftHanded(false);
		this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(GeneratedMod.ROYAL_LONGSWORD.get()));
		this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
		if (this.getRandom().nextFloat() < 0.1F && level != null && level.getLevel() != null)
			addRandomSwordEnchantments(level.getLevel(), this.getRandom());
		// Runs after the main hand is set, so the skeleton's melee-or-ranged attack goal matches
		// the sword.
		this.reassessWeaponGoal();
		return result;
	}

	/**
	 * Enchants the held sword in place with one to three mutually compatible enchantments drawn
	 * from a fixed vanilla list. Only those that canEnchant the sword are kept.
	 */
	private void addRandomSwordEnchantments(ServerLevel level, RandomSource random) {
		ItemStack sword = this.getMainHandItem();
		HolderLookup.RegistryLookup<Enchantment> enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
		List<Holder.Reference<Enchantment>> available = new ArrayList<>();
		for (String id : List.of("sharpness", "smite", "bane_of_arthropods", "knockback", "fire_aspect", "looting", "sweeping_edge", "unbreaking", "mending")) {
			ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(id));
			var entry = enchantments.get(key).orElse(null);
			if (entry != null && entry.value().canEnchant(sword))
				available.add(entry);
		}
		// A java.util.Random seeded from the entity's random source shuffles the candidates, so
		// the draw follows that source.
		Collections.shuffle(available, new Random(random.nextLong()));
		List<Holder.Reference<Enchantment>> chosen = new ArrayList<>();
		// Example: with 5 candidates, nextInt(3) gives a target of 1 to 3; with 2 candidates, 1 to
		// 2; with none, nextInt(1) gives 1 and the loop below adds nothing.
		int target = 1 + random.nextInt(Math.min(3, Math.max(1, available.size())));
		for (Holder.Reference<Enchantment> entry : available) {
			// Skip enchantments that conflict with one already applied.
			if (chosen.stream().allMatch(existing -> Enchantment.areCompatible(entry, existing))) {
				chosen.add(entry);
				// Level is 1 or 2, capped at the enchantment's maximum, so an enchantment with
				// maximum 1 always gets level 1.
				sword.enchant(entry, Math.min(1 + random.nextInt(2), entry.value().getMaxLevel()));
				if (chosen.size() >= target)
					break;
			}
		}
	}

	@Override
	public boolean doHurtTarget(Entity target) {
		if (!super.doHurtTarget(target))
			return false;
		if (target instanceof LivingEntity living)
			living.addEffect(new MobEffectInstance(MobEffects.WITHER, WITHER_TICKS, 1), this);
		return true;
	}

	@Override
	public void tick() {
		super.tick();
		// Target handling runs on the server only.
		if (this.level().isClientSide)
			return;
		LivingEntity target = this.getTarget();
		if (target != null && target.isAlive()) {
			// Short speed burst when a new target is first acquired.
			if (!this.hadTarget) {
				// 5 * 20 = 100 ticks of Speed II; losing or killing the target resets hadTarget,
				// so the next target triggers it again.
				this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 5 * 20, 1), this);
				this.hadTarget = true;
			}
		} else {
			this.hadTarget = false;
		}
	}

	@Override
	public void die(DamageSource source) {
		// Subclasses returning false get the ordinary death path instead of leaving remains.
		if (!this.transformsIntoRemainsOnDeath()) {
			super.die(source);
			return;
		}
		if (!this.level().isClientSide && this.level() instanceof ServerLevel serverLevel) {
			ImmortalWarriorRemains remains = GeneratedMod.IMMORTAL_WARRIOR_REMAINS.get().create(serverLevel);
			if (remains != null) {
				// The remains take the exact position, body yaw, pitch and head yaw, and also
				// store them as locked rotations.
				remains.moveTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), this.getXRot());
				remains.setYHeadRot(this.getYHeadRot());
				remains.setYBodyRot(this.getYRot());
				remains.lockedYRot = this.getYRot();
				remains.lockedYHeadRot = this.getYHeadRot();
				remains.startDisintegration();
				remains.carryGearFrom(this);
				remains.carryHostilityFrom(this);
				serverLevel.addFreshEntity(remains);
				// Equipment is copied after the remains join the level, and the drop chances go
				// with it.
				this.copyEquipmentTo(remains);
			}
		}
		// The parent's die is skipped on this path; the warrior is discarded even if creating the
		// remains returned null, and on the client too.
		this.discard();
	}

	protected boolean transformsIntoRemainsOnDeath() {
		return true;
	}

	@Override
	protected boolean shouldDropLoot() {
		return false;
	}

	@Override
	public boolean shouldDropExperience() {
		return false;
	}

	/**
	 * Empty override, so the parent adds no extra death drops.
	 */
	@Override
	protected void dropCustomDeathLoot(ServerLevel level, DamageSource damageSource, boolean killedByPlayer) {
	}

	public boolean isDisintegrating() {
		// Any nonzero state counts, including the recovering states.
		return (this.level().isClientSide ? this.getWarriorState() : this.warriorState) != 0;
	}

	protected void setWarriorState(int stateValue, int duration) {
		this.warriorState = stateValue;
		this.stateTicks = duration;
		this.entityData.set(DATA_WARRIOR_STATE, stateValue);
		this.entityData.set(DATA_STATE_TICKS, duration);
	}

	/**
	 * Enters state 1 with a 10-tick count; getDisintegrationProgress divides by the same 10.
	 */
	public void startDisintegration() {
		this.setWarriorState(1, 10);
	}

	public int getWarriorState() {
		return this.level().isClientSide ? this.entityData.get(DATA_WARRIOR_STATE) : this.warriorState;
	}

	// State 0: intact, 1: falling apart, 2: fully disintegrated, otherwise: recovering.
	public float getDisintegrationProgress(float partialTick) {
		int state = this.getWarriorState();
		// Like the state, the tick count comes from synced data on the client and from the field
		// on the server.
		int duration = this.level().isClientSide ? this.entityData.get(DATA_STATE_TICKS) : this.stateTicks;
		// partialTick is clamped to [0, 1] so interpolation cannot overshoot a tick.
		float alpha = Math.max(0.0F, Math.min(1.0F, partialTick));
		if (state == 0)
			return 0.0F;
		if (state == 1) {
			// Rises from 0 to 1 as the count drops: count 10 with alpha 0 gives 0; count 5 with
			// alpha 0.5 gives 1 - 4.5/10 = 0.55.
			return Math.max(0.0F, Math.min(1.0F, 1.0F - ((float)duration - alpha) / 10.0F));
		}
		if (state == 2)
			return 1.0F;
		// Recovering mirrors falling apart: count 10 gives 1, count 5 with alpha 0.5 gives 0.45,
		// and lower counts approach 0.
		return Math.max(0.0F, Math.min(1.0F, ((float)duration - alpha) / 10.0F));
	}
}
