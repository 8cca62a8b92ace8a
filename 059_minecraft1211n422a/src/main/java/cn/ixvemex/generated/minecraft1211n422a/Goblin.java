/*
 * Runs a clan mob whose fixed variant picks its stats, gear, sounds and combat style, with one
 * shared backpack of item stacks used for looting, eating, gifting, the chief's treasure bonus,
 * death drops and saving. finalizeSpawn rolls health, sets attributes, fills the mana and
 * battle-qi pools through ManaData and equips the variant. Each server tick, customServerAiStep
 * counts down every timer, syncs the animation and casting flags, and runs growth, taming, idle
 * healing, regeneration, greed and companion scans. It then hands control to an active charged
 * slash or leap, or to the self-destruct and panic checks. The goals decide movement and skill
 * use, the last three of which spend battle qi or mana. The hurt, actuallyHurt and die overrides
 * spread alerts through the clan, break a slash charge and raise nearby panic.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredItem;

import org.joml.Vector3f;

/**
 * Goblin clan mob with young, warrior, archer, shaman and chief variants.
 * Shamans spend mana; the other fighters spend battle qi.
 */
public final class Goblin extends PathfinderMob {
    /**
     * Synced flag for the spell or skill pose. Spells, the war cry, the slash charge and taming
     * set it. Several timers clear it once nothing holds it.
     */
    private static final EntityDataAccessor<Boolean> CASTING = SynchedEntityData
            .defineId(Goblin.class, EntityDataSerializers.BOOLEAN);
    /**
     * Synced flag that is true only from startChargedSlash until finishChargedSlash or
     * interruptCharge resets it.
     */
    private static final EntityDataAccessor<Boolean> CHARGING = SynchedEntityData
            .defineId(Goblin.class, EntityDataSerializers.BOOLEAN);

    /** Timed actions synced to clients (animation ids + remaining ticks). */
    private static final EntityDataAccessor<Byte> ANIMATION = SynchedEntityData
            .defineId(Goblin.class, EntityDataSerializers.BYTE);
    /**
     * Counts down one per server tick in tickAnimation, and resets ANIMATION to ANIM_NONE on
     * reaching zero.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_TICKS = SynchedEntityData
            .defineId(Goblin.class, EntityDataSerializers.INT);

    /**
     * Values stored in ANIMATION: roar lasts 40 ticks from warCry, leap 16 from jumpSmash, slam 12
     * from landingSlam and charge 80 from startChargedSlash.
     */
    public static final byte ANIM_NONE = 0;
    public static final byte ANIM_ROAR = 1;
    public static final byte ANIM_LEAP = 2;
    public static final byte ANIM_SLAM = 3;
    public static final byte ANIM_CHARGE = 4;

    /**
     * Modifier ids for applyModifier, which adds or updates a modifier by id, so reapplying one
     * replaces it instead of stacking.
     */
    private static final ResourceLocation GREED_ARMOR_ID =
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "goblin_greed_armor");
    private static final ResourceLocation GREED_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "goblin_greed_speed");
    private static final ResourceLocation SLASH_ARMOR_ID =
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "goblin_charge_exposed");
    /**
     * Exists only for the length of one doHurtTarget call.
     */
    private static final ResourceLocation DIFFICULTY_DAMAGE_ID =
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "goblin_difficulty_damage");

    /**
     * Caps the counted treasure so the chief's greed bonus stops at a 0.8 multiplier, that is
     * armor and speed times 1.8.
     */
    private static final int GREED_CAP = 8;
    /**
     * Total damage taken during one slash charge that cancels it.
     */
    private static final float SLASH_INTERRUPT_DAMAGE = 20.0F;
    /**
     * Most allies one callForHelp will recruit.
     */
    private static final int SUPPORT_CAP = 24;
    /**
     * Most allies one chief rally will recruit.
     */
    private static final int RALLY_CAP = 48;
    /**
     * Horizontal reach of callForHelp, nearestChief and the matching slime alert. Vertical reach
     * is set at each call.
     */
    private static final double SUPPORT_RADIUS = 32.0;
    /**
     * Horizontal reach of the chief's rally and its slime alert.
     */
    private static final double CHIEF_RADIUS = 100.0;
    /**
     * Each heal restores 30% of the target's max health.
     */
    private static final float HEAL_FRACTION = 0.3F;
    /**
     * Only slimes of these variants can be tamed by a shaman.
     */
    private static final Set<ElementalSlimeVariant> ALLY_SLIME_TYPES = EnumSet.of(
            ElementalSlimeVariant.POISON, ElementalSlimeVariant.NATURE,
            ElementalSlimeVariant.WIND, ElementalSlimeVariant.WATER);
    /**
     * Ticks in one day cycle, used for the growth delay and for the time-of-day check in
     * isGatherTime.
     */
    private static final long DAY_TICKS = 24000L;
    /**
     * 1200 ticks: the length of the daily gathering, and also the retry delay when a young goblin
     * fails to grow up.
     */
    private static final long GATHER_WINDOW = 1200L;

    /**
     * Set once in the constructor. Stats, gear, AI branches, regeneration and backpack capacity
     * all key off it.
     */
    private final GoblinVariant variant;
    /**
     * Unordered list of stacks. Capacity is measured in entries, not item counts. The list is
     * saved in NBT and dropped on death.
     */
    private final List<ItemStack> backpack = new ArrayList<>();

    /**
     * Each of these counters is decremented by one per server tick in customServerAiStep while it
     * is above zero.
     */
    private int meleeCooldown;
    private int skillCooldown;
    private int eatCooldown;
    private int pickupCooldown;
    /**
     * While above zero, a young goblin counts as panicking regardless of its health.
     */
    private int panicTicks;
    /**
     * Grows by one for each goblin death within 16 blocks, in onGoblinDeath. No shown code lowers
     * it.
     */
    private int companionDeaths;
    /**
     * Nearby living goblins, this one included, recounted once per second. It starts at 1 and is
     * never set below 1, so the panic ratio always has a base to compare against.
     */
    private int companionCount = 1;
    private int companionScanCooldown;
    /**
     * Set by warCry. While above zero, battle-qi regeneration is multiplied by 4.
     */
    private int qiBoostTicks;
    /**
     * Warrior rush window: while above zero, tickWarrior keeps sprinting at the target and strikes
     * on contact.
     */
    private int rushTicks;
    /**
     * Above zero while a charged slash winds up. It blocks the combat, eat, gather and pickup
     * goals, and makes customServerAiStep return early.
     */
    private int chargeTicks;
    /**
     * Damage summed since the current charge began. startChargedSlash resets it.
     */
    private float chargeDamageTaken;
    /**
     * Leap countdown, together with the ground point the chief committed to when it jumped.
     */
    private int leapTicks;
    private Vec3 leapTarget;
    /**
     * Remaining ticks of the bow draw. The arrow is fired when it reaches zero.
     */
    private int bowDrawTicks;
    /**
     * Ticks the casting pose is held after a spell, tame or heal.
     */
    private int castPoseTicks;
    /**
     * Saved to NBT, so a shaman explodes at most once even across reloads.
     */
    private boolean selfDestructed;
    /**
     * True once gear has been handled, by spawn, by loading, or by the first AI tick.
     */
    private boolean initialized;
    private int alertCooldown;
    private int rallyCooldown;
    private int tameCooldown;
    /**
     * Immutable copies set by setHome. gatherPoint also gates GatherGoal.
     */
    private BlockPos homeCamp;
    private BlockPos gatherPoint;
    /**
     * Game time at which a young goblin grows up. A value of 0 or less means not yet scheduled.
     */
    private long growUpAt;

    public Goblin(EntityType<? extends Goblin> type, Level level, GoblinVariant variant) {
        super(type, level);
        this.variant = variant;
        // Experience dropped: young 3, chief 60, every other variant 12.
        this.xpReward = variant == GoblinVariant.YOUNG ? 3
                : variant == GoblinVariant.CHIEF ? 60 : 12;
        // Turns off the vanilla loot pickup; PickupGoal and absorb move items into the backpack
        // instead.
        this.setCanPickUpLoot(false);
    }

    /**
     * Defaults only. finalizeSpawn overwrites max health, attack damage and movement speed with
     * the variant's values.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ATTACK_KNOCKBACK, 0.0);
    }

    public GoblinVariant variant() {
        return variant;
    }

    public boolean isCasting() {
        return this.entityData.get(CASTING);
    }

    public boolean isChargingSlash() {
        return this.entityData.get(CHARGING);
    }

    public byte animation() {
        return this.entityData.get(ANIMATION);
    }

    public int animationTicks() {
        return this.entityData.get(ANIMATION_TICKS);
    }

    public GoblinShape shape() {
        return variant.shape();
    }

    /**
     * Returns the live list, so changes made by callers are what gets saved and dropped.
     */
    public List<ItemStack> backpack() {
        return backpack;
    }

    /**
     * Either argument may be null, which clears that point. immutable() keeps later changes to a
     * mutable position from leaking in.
     */
    public void setHome(BlockPos camp, BlockPos gather) {
        this.homeCamp = camp == null ? null : camp.immutable();
        this.gatherPoint = gather == null ? null : gather.immutable();
    }

    public boolean hasHome() {
        return homeCamp != null;
    }

    /**
     * Returns 0 rather than dividing by a zero max health. healAllies uses it to sort the wounded.
     */
    public float healthRatio() {
        return getMaxHealth() <= 0 ? 0 : getHealth() / getMaxHealth();
    }

    /**
     * Every synced accessor needs a default registered here before entityData.get can read it.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CASTING, false);
        builder.define(CHARGING, false);
        builder.define(ANIMATION, ANIM_NONE);
        builder.define(ANIMATION_TICKS, 0);
    }

    /**
     * Lower numbers run first. FleeGoal (1) can take MOVE and LOOK from CombatGoal (2), so panic
     * overrides fighting. Targets are chosen retaliation first, then players, villagers, iron
     * golems and raiders, each still filtered through canAttack.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new FleeGoal());
        goalSelector.addGoal(2, new CombatGoal());
        goalSelector.addGoal(3, new EatGoal());
        goalSelector.addGoal(4, new GatherGoal());
        goalSelector.addGoal(5, new PickupGoal());
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.85));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Villager.class, true));
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
        targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, Raider.class, true));
    }

    /**
     * Never targets other goblins or slimes that have become goblin allies. callForHelp, rally,
     * joinFight and the bow and slash checks all route through this.
     */
    @Override
    public boolean canAttack(LivingEntity target) {
        if (target instanceof ElementalSlime slime && slime.isGoblinAlly()) {
            return false;
        }
        return !(target instanceof Goblin) && super.canAttack(target);
    }

    /**
     * Treats every goblin and every goblin-allied slime as a teammate, in addition to the base
     * alliance rules.
     */
    @Override
    public boolean isAlliedTo(Entity other) {
        if (other instanceof ElementalSlime slime && slime.isGoblinAlly()) {
            return true;
        }
        return other instanceof Goblin || super.isAlliedTo(other);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        RandomSource random = level.getRandom();
        // Uniform health in [minHealth, maxHealth], both ends included. For example, min 10 and
        // max 14 gives nextInt(5), so 10 to 14. nextInt needs a positive bound, so maxHealth must
        // not be below minHealth.
        int health = variant.minHealth() + random.nextInt(
                variant.maxHealth() - variant.minHealth() + 1);
        // Each attribute is set only if this entity has it, so a missing attribute is skipped
        // instead of throwing.
        if (getAttribute(Attributes.MAX_HEALTH) != null) {
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        }
        if (getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(variant.attackDamage());
        }
        if (getAttribute(Attributes.MOVEMENT_SPEED) != null) {
            getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(variant.moveSpeed());
        }
        // Runs after the max health is raised; setHealth clamps to the max, so the goblin starts
        // at full rolled health.
        setHealth(health);
        // Negative pool sizes from the variant are floored to 0.
        ManaData.setMobPools(this, Math.max(0, variant.mana()), Math.max(0, variant.battleQi()));
        equip(level);
        // Prevents the fallback equip in customServerAiStep from running again on the first tick.
        initialized = true;
        if (variant == GoblinVariant.YOUNG) {
            // Schedules growth 4 to 8 days ahead. For example, nextInt(5) = 2 gives 6 × 24000 =
            // 144000 ticks from now.
            this.growUpAt = level.getLevel().getGameTime()
                    + (4 + random.nextInt(5)) * DAY_TICKS;
        }
        // Camp residents and the chief never despawn; roamers may.
        if (reason == MobSpawnType.STRUCTURE || variant == GoblinVariant.CHIEF) {
            // Roamers spawned in other ways remain despawnable, except the chief, which
            // removeWhenFarAway also keeps.
            this.setPersistenceRequired();
        }
        return result;
    }

    /**
     * Gives each variant its gear. The young get only possible armor and a main-hand drop chance,
     * and no weapon.
     */
    private void equip(ServerLevelAccessor level) {
        RandomSource random = this.getRandom();
        switch (variant) {
            case YOUNG -> {
                // Arguments: chance of wearing no armor, chance the armor is iron instead of
                // cloth, and the chance each piece is worn.
                wearRandomArmor(random, 0.45F, 0.0F, 0.75F);
                this.setDropChance(EquipmentSlot.MAINHAND, 0.35F);
            }
            case WARRIOR -> {
                wearRandomArmor(random, 0.15F, 0.3F, 0.8F);
                this.setItemSlot(EquipmentSlot.MAINHAND, stack("crude_iron_cleaver"));
                if (random.nextFloat() < 0.5F) {
                    this.setItemSlot(EquipmentSlot.OFFHAND, stack("rough_buckler"));
                }
                // Armor drops at 45% and held items at 60%, since dropChances adds 0.15 to the
                // hands.
                dropChances(0.45F);
            }
            case ARCHER -> {
                wearRandomArmor(random, 0.2F, 0.0F, 0.8F);
                this.setItemSlot(EquipmentSlot.MAINHAND, stack("broken_bow"));
                // Backpack stack of 6 to 15 arrows.
                backpack.add(new ItemStack(Items.ARROW, 6 + random.nextInt(10)));
                dropChances(0.35F);
            }
            case SHAMAN -> {
                wearRandomArmor(random, 0.15F, 0.0F, 0.75F);
                this.setItemSlot(EquipmentSlot.MAINHAND, stack("skeleton_staff"));
                dropChances(0.3F);
            }
            case CHIEF -> {
                // The chief always gets a full iron set with Protection II, a Sharpness III axe, 1
                // to 3 gold ingots and a 35% chance of one diamond. The gold and diamond feed
                // countTreasure.
                wearSet(RoughSet.IRON);
                enchantArmor(level);
                ItemStack axe = stack("crude_iron_axe");
                // lookupOrThrow and getOrThrow throw if the enchantment registry or entry is
                // absent, instead of returning null.
                HolderLookup.RegistryLookup<Enchantment> enchantments = level.registryAccess()
                        .lookupOrThrow(Registries.ENCHANTMENT);
                axe.enchant(enchantments.getOrThrow(Enchantments.SHARPNESS), 3);
                this.setItemSlot(EquipmentSlot.MAINHAND, axe);
                this.setDropChance(EquipmentSlot.MAINHAND, 0.6F);
                backpack.add(new ItemStack(Items.GOLD_INGOT, 1 + random.nextInt(3)));
                if (random.nextFloat() < 0.35F) {
                    backpack.add(new ItemStack(Items.DIAMOND, 1));
                }
            }
        }
    }

    private void wearRandomArmor(RandomSource random, float noneChance,
                                 float ironChance, float pieceChance) {
        // Rolls for no armor at all first. For example, a warrior goes bare 15% of the time.
        if (random.nextFloat() < noneChance) {
            return;
        }
        // The whole outfit comes from one material.
        RoughSet set = random.nextFloat() < ironChance ? RoughSet.IRON : RoughSet.CLOTH;
        // parts and slots are parallel arrays: index i pairs a name suffix with its slot.
        String[] parts = {"helmet", "chestplate", "leggings", "boots"};
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET};
        String prefix = set == RoughSet.CLOTH ? "rough_cloth" : "rough_iron";
        boolean any = false;
        for (int i = 0; i < slots.length; i++) {
            // Each piece is skipped when its roll exceeds pieceChance. For example, at 0.8 each
            // piece is worn 80% of the time.
            if (random.nextFloat() > pieceChance) {
                continue;
            }
            this.setItemSlot(slots[i], stack(prefix + "_" + parts[i]));
            any = true;
        }
        // Guarantees at least a chestplate once armor was chosen. At 0.8 the fallback is needed in
        // 0.2^4 = 0.16% of the rolls.
        if (!any) {
            this.setItemSlot(EquipmentSlot.CHEST, stack(prefix + "_chestplate"));
        }
    }

    /**
     * Fills all four armor slots from one material with no randomness.
     */
    private void wearSet(RoughSet set) {
        String prefix = set == RoughSet.CLOTH ? "rough_cloth" : "rough_iron";
        this.setItemSlot(EquipmentSlot.HEAD, stack(prefix + "_helmet"));
        this.setItemSlot(EquipmentSlot.CHEST, stack(prefix + "_chestplate"));
        this.setItemSlot(EquipmentSlot.LEGS, stack(prefix + "_leggings"));
        this.setItemSlot(EquipmentSlot.FEET, stack(prefix + "_boots"));
    }

    /**
     * Adds Protection II to whatever armor is already worn, and skips empty slots. It must run
     * after wearSet.
     */
    private void enchantArmor(ServerLevelAccessor level) {
        HolderLookup.RegistryLookup<Enchantment> enchantments = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack piece = this.getItemBySlot(slot);
            if (!piece.isEmpty()) {
                // enchant changes the stack itself, and setItemSlot stores it back in its slot.
                piece.enchant(enchantments.getOrThrow(Enchantments.PROTECTION), 2);
                this.setItemSlot(slot, piece);
            }
        }
    }

    /**
     * Gives every humanoid armor slot the base chance and both hands 0.15 more. For example, 0.3
     * becomes 0.45 for the weapon.
     */
    private void dropChances(float chance) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
                this.setDropChance(slot, chance);
            }
        }
        this.setDropChance(EquipmentSlot.MAINHAND, chance + 0.15F);
        this.setDropChance(EquipmentSlot.OFFHAND, chance + 0.15F);
    }

    /**
     * Looks the id up in GeneratedMod.MOD_ITEMS. An id that is not registered yields
     * ItemStack.EMPTY, so callers set an empty slot rather than failing.
     */
    private static ItemStack stack(String id) {
        DeferredItem<?> item = GeneratedMod.MOD_ITEMS.get(id);
        return item == null ? ItemStack.EMPTY : new ItemStack(item.get());
    }

    // ---- Swing animation ----

    @Override
    public void aiStep() {
        // Advances the arm swing started by swing(), so the swing animation progresses and ends.
        // It runs before the base step.
        updateSwingTime();
        super.aiStep();
    }

    /**
     * Swing length in ticks by variant: chief 13, warrior and archer 9, everything else 6.
     */
    public int getCurrentSwingDuration() {
        return switch (variant) {
            case CHIEF -> 13;
            case WARRIOR, ARCHER -> 9;
            default -> 6;
        };
    }

    // ---- AI ----

    @Override
    protected void customServerAiStep() {
        // The base server AI step runs first. All logic below is server-only because it needs a
        // ServerLevel.
        super.customServerAiStep();
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        // A goblin created without finalizeSpawn or saved data gets gear on its first tick. It is
        // equipped only if both head and main hand are empty, so existing gear is never
        // overwritten.
        if (!initialized) {
            initialized = true;
            if (getItemBySlot(EquipmentSlot.HEAD).isEmpty() && getMainHandItem().isEmpty()) {
                equip(level);
            }
        }
        // Every countdown is decremented before anything reads it this tick, so a cooldown of N
        // allows the action again after N ticks.
        if (meleeCooldown > 0) meleeCooldown--;
        if (skillCooldown > 0) skillCooldown--;
        if (eatCooldown > 0) eatCooldown--;
        if (pickupCooldown > 0) pickupCooldown--;
        if (qiBoostTicks > 0) qiBoostTicks--;
        if (rushTicks > 0) rushTicks--;
        if (panicTicks > 0) panicTicks--;
        if (alertCooldown > 0) alertCooldown--;
        if (rallyCooldown > 0) rallyCooldown--;
        if (tameCooldown > 0) tameCooldown--;
        if (companionScanCooldown > 0) companionScanCooldown--;
        tickAnimation();
        // Counts down the cast pose. When it hits zero, CASTING is dropped unless a slash charge
        // still holds it.
        if (castPoseTicks > 0 && --castPoseTicks == 0 && chargeTicks <= 0) {
            this.entityData.set(CASTING, false);
        }
        // Clear the casting pose once no timed animation, cast pose, charge
        // or bow draw holds it.
        if (animation() == ANIM_NONE && castPoseTicks == 0 && chargeTicks <= 0
                && bowDrawTicks <= 0) {
            this.entityData.set(CASTING, false);
        }
        // Runs outside CombatGoal so that a draw started there keeps counting even on ticks when
        // the goal does not act.
        tickBowDraw(level);

        // Growth is checked once a second. An unscheduled young goblin, for example one loaded
        // without GrowUpAt, is given a fresh 4-to-8-day timer here.
        if (variant == GoblinVariant.YOUNG && tickCount % 20 == 0) {
            if (growUpAt <= 0) {
                growUpAt = level.getGameTime() + (4 + getRandom().nextInt(5)) * DAY_TICKS;
            } else if (level.getGameTime() >= growUpAt) {
                // growUp may discard this entity, so the rest of the tick is skipped.
                growUp(level);
                return;
            }
        }
        // A taming attempt every 2 seconds, gated by its own 30-second cooldown.
        if (variant == GoblinVariant.SHAMAN && tickCount % 40 == 0
                && tameCooldown <= 0) {
            tryTameSlime(level);
        }
        // Out-of-combat healing needs 100 mana and an idle skill cooldown. healAllies spends
        // nothing if no one is hurt.
        if (variant == GoblinVariant.SHAMAN && tickCount % 20 == 0
                && skillCooldown <= 0 && getTarget() == null && mana() >= 100) {
            healAllies(level);
        }

        // Once-per-second work: regeneration, the chief's greed update and the companion count
        // used by panic.
        if (tickCount % 20 == 0) {
            regenerate();
            if (variant == GoblinVariant.CHIEF) {
                applyGreed();
            }
            scanCompanions(level);
        }

        // While charging or leaping, the tick ends here, so self-destruct and panic are not
        // checked until the move finishes.
        if (chargeTicks > 0) {
            tickChargedSlash(level);
            return;
        }
        if (leapTicks > 0) {
            tickLeap(level);
            return;
        }
        // Self-destruct and panic each return at once for any variant they do not apply to.
        tickShamanSelfDestruct(level);
        tickYoungPanic(level);
    }

    /**
     * Sets the id and its duration together so clients see a matching pair.
     */
    private void playAnimation(byte animation, int ticks) {
        this.entityData.set(ANIMATION, animation);
        this.entityData.set(ANIMATION_TICKS, ticks);
    }

    /**
     * Ends an animation early. Used when a leap, slash or charge finishes before its timer.
     */
    private void clearAnimation() {
        this.entityData.set(ANIMATION, ANIM_NONE);
        this.entityData.set(ANIMATION_TICKS, 0);
    }

    /**
     * Does nothing at zero ticks. Otherwise it counts down, and on the last tick resets the id.
     * For example, the 40-tick roar ends 40 server ticks after warCry.
     */
    private void tickAnimation() {
        int ticks = animationTicks();
        if (ticks <= 0) {
            return;
        }
        ticks--;
        this.entityData.set(ANIMATION_TICKS, ticks);
        if (ticks == 0) {
            this.entityData.set(ANIMATION, ANIM_NONE);
        }
    }

    /** Stops a bow draw in progress and drops the casting pose. */
    private void cancelBowDraw() {
        // Zeroing the counter first stops tickBowDraw from firing later.
        bowDrawTicks = 0;
        // Stops item use only when the item in use is a bow, so other item use is left alone.
        if (isUsingItem() && getUseItem().getItem() instanceof BowItem) {
            stopUsingItem();
        }
        this.entityData.set(CASTING, false);
    }

    private void tickBowDraw(ServerLevel level) {
        // Returns at once when no draw is in progress.
        if (bowDrawTicks <= 0) {
            return;
        }
        LivingEntity target = getTarget();
        // Any broken condition cancels the draw instead of shooting: a lost, dead, off-level or
        // forbidden target, no bow, no longer using the item, being immobilized or panicking, 20
        // or more blocks away (400 is 20 squared), or no line of sight.
        if (target == null || !target.isAlive() || target.level() != level
                || !canAttack(target)
                || !(getMainHandItem().getItem() instanceof BowItem)
                || !isUsingItem() || NewSpellSystem.immobilized(this)
                || panickingNow() || distanceToSqr(target) >= 400.0
                || !hasLineOfSight(target)) {
            cancelBowDraw();
            return;
        }
        // A draw started at 12 fires on the twelfth tick after it began.
        if (--bowDrawTicks > 0) {
            return;
        }
        // The draw state is cleared before shooting so the bow use ends before the arrow spawns.
        cancelBowDraw();
        shootArrow(target);
    }

    private void startBowDraw() {
        // Ignored while a draw is already running, so repeated calls from CombatGoal do not
        // restart the timer.
        if (bowDrawTicks > 0 || !(getMainHandItem().getItem() instanceof BowItem)) {
            return;
        }
        // startUsingItem keeps isUsingItem true, which tickBowDraw requires on every tick of the
        // draw.
        bowDrawTicks = 12;
        startUsingItem(InteractionHand.MAIN_HAND);
    }

    // ---- Qi / mana regeneration ----

    private void regenerate() {
        // Called once per second. Shamans refill mana through ManaData; fighters with a qi pool
        // refill battle qi.
        if (variant == GoblinVariant.SHAMAN) {
            if (variant.regenPerSecond() > 0) {
                ManaData.restoreMana(this, variant.regenPerSecond(), false);
            }
        } else if (variant.battleQi() > 0 && variant.regenPerSecond() > 0) {
            // Reads the current and max qi so the refill can be capped at the pool size.
            ManaData.Snapshot snapshot = ManaData.get(this);
            // The war-cry boost quadruples the refill. For example, 5 per second becomes 20.
            double multiplier = qiBoostTicks > 0 ? 4.0 : 1.0;
            // Rounded to an int because battle qi is stored as a whole number. A result of 0 skips
            // the write.
            int gained = (int) Math.round(variant.regenPerSecond() * multiplier);
            if (gained > 0) {
                // Capped at maxBattleQi, so a full pool stays full.
                ManaData.setBattleQi(this, Math.min(snapshot.maxBattleQi(),
                        snapshot.battleQi() + gained));
            }
        }
    }

    // ---- Greed: chief power scales with hoarded treasure ----

    private void applyGreed() {
        // For example, 3 gold ingots give 0.3, so armor and speed are multiplied by 1.3 under
        // ADD_MULTIPLIED_TOTAL. Eleven items cap at 8, which gives 1.8.
        int treasures = Math.min(GREED_CAP, countTreasure());
        // Runs every second, so the bonus follows the backpack as treasure is gained or lost. At
        // zero treasure the modifiers are removed.
        applyModifier(getAttribute(Attributes.ARMOR), GREED_ARMOR_ID, treasures * 0.1);
        applyModifier(getAttribute(Attributes.MOVEMENT_SPEED), GREED_SPEED_ID, treasures * 0.1);
    }

    private int countTreasure() {
        // Counts items rather than stacks, and weighs them all equally. Five gold nuggets count 5
        // while one gold block counts 1.
        int count = 0;
        for (ItemStack stack : backpack) {
            if (stack.is(Items.GOLD_INGOT) || stack.is(Items.RAW_GOLD)
                    || stack.is(Items.GOLD_BLOCK) || stack.is(Items.GOLD_NUGGET)
                    || stack.is(Items.DIAMOND) || stack.is(Items.DIAMOND_BLOCK)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    private static void applyModifier(AttributeInstance instance, ResourceLocation id,
                                      double amount) {
        // A missing attribute is skipped without error.
        if (instance == null) {
            return;
        }
        // A near-zero amount means "no modifier". The modifier is removed if present, because a
        // zero-value modifier would just sit on the attribute.
        if (Math.abs(amount) < 0.0001) {
            if (instance.getModifier(id) != null) {
                instance.removeModifier(id);
            }
            return;
        }
        // Adds or replaces by id. ADD_MULTIPLIED_TOTAL scales the final value by (1 + amount), so
        // -0.5 halves it.
        instance.addOrUpdateTransientModifier(
                new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    // ---- Companion tracking for the young's panic reflex ----

    private void scanCompanions(ServerLevel level) {
        // Counts living goblins within 24 blocks in every direction, this one included. Floored at
        // 1.
        companionCount = Math.max(1, level.getEntitiesOfClass(Goblin.class,
                getBoundingBox().inflate(24.0), GOBLIN_ALIVE).size());
    }

    /**
     * The static field is initialised when the class loads, before any instance method can run, so
     * its place below its first use does not matter.
     */
    private static final Predicate<Goblin> GOBLIN_ALIVE = LivingEntity::isAlive;

    // ---- Calls for help and rallies ----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Alerts only when damage actually applied, on the server, from a living attacker other
        // than itself and not a goblin, so goblin-on-goblin hits raise no alarm.
        boolean hurt = super.hurt(source, amount);
        if (hurt && !level().isClientSide && level() instanceof ServerLevel server
                && source.getEntity() instanceof LivingEntity attacker
                && attacker != this && !(attacker instanceof Goblin)) {
            callForHelp(server, attacker);
        }
        return hurt;
    }

    /** Camp alert: nearby goblins (and the nearest chief) pile onto the attacker. */
    private void callForHelp(ServerLevel level, LivingEntity attacker) {
        // A 3-second throttle (60 ticks), so a flurry of hits sends one alert.
        if (alertCooldown > 0) {
            return;
        }
        alertCooldown = 60;
        // The chief roars and others cry out. The young use a higher pitch of 1.5.
        level.playSound(null, blockPosition(),
                GoblinSounds.get(variant == GoblinVariant.CHIEF ? "roar" : "panic"),
                SoundSource.HOSTILE, 1.3F, variant == GoblinVariant.YOUNG ? 1.5F : 1.1F);
        int count = 0;
        // Searches 32 blocks horizontally and 16 vertically.
        for (Goblin ally : level.getEntitiesOfClass(Goblin.class,
                getBoundingBox().inflate(SUPPORT_RADIUS, 16.0, SUPPORT_RADIUS), GOBLIN_ALIVE)) {
            // Skips itself and allies that may not attack this attacker, for example when the
            // attacker is an allied slime.
            if (ally == this || !ally.canAttack(attacker)) {
                continue;
            }
            // The check runs before the increment, so up to SUPPORT_CAP allies (24) join and the
            // 25th eligible one ends the loop.
            if (count++ >= SUPPORT_CAP) {
                break;
            }
            ally.joinFight(attacker);
        }
        // A chief handles the rally itself. Otherwise the closest chief in range rallies, and
        // rally applies its own cooldown.
        Goblin chief = variant == GoblinVariant.CHIEF ? this : nearestChief(level);
        if (chief != null) {
            chief.rally(level, attacker);
        }
        // Allied slimes join in too.
        alertAlliedSlimes(level, SUPPORT_RADIUS, attacker);
    }

    private void joinFight(LivingEntity attacker) {
        // A panicking young goblin ignores the call.
        if (!panickingNow() && canAttack(attacker)) {
            setTarget(attacker);
            setLastHurtByMob(attacker);
            // Raises the ally's own alert cooldown to at least 2 seconds, so hits it takes right
            // after joining do not start another alert wave.
            alertCooldown = Math.max(alertCooldown, 40);
        }
    }

    private Goblin nearestChief(ServerLevel level) {
        // Searches 32 blocks horizontally and 24 vertically, excluding itself. Returns null when
        // no living chief is there.
        return level.getEntitiesOfClass(Goblin.class,
                        getBoundingBox().inflate(SUPPORT_RADIUS, 24.0, SUPPORT_RADIUS), goblin ->
                                goblin != this && goblin.variant == GoblinVariant.CHIEF && goblin.isAlive())
                .stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
    }

    /** The chief's rally: up to 48 goblins within 100 blocks join the fight. */
    private void rally(ServerLevel level, LivingEntity attacker) {
        // A 6-second cooldown (120 ticks) per chief.
        if (rallyCooldown > 0) {
            return;
        }
        rallyCooldown = 120;
        level.playSound(null, blockPosition(), GoblinSounds.get("roar"),
                SoundSource.HOSTILE, 1.8F, 0.85F);
        int count = 0;
        // Searches 100 blocks horizontally and 32 vertically. Capped at 48 joiners by the same
        // check-then-increment pattern as callForHelp.
        for (Goblin ally : level.getEntitiesOfClass(Goblin.class,
                getBoundingBox().inflate(CHIEF_RADIUS, 32.0, CHIEF_RADIUS), GOBLIN_ALIVE)) {
            if (ally == this || !ally.canAttack(attacker)) {
                continue;
            }
            if (count++ >= RALLY_CAP) {
                break;
            }
            ally.joinFight(attacker);
            // Any chief among the joiners cannot start its own rally for at least 3 seconds, which
            // keeps rallies from chaining.
            ally.rallyCooldown = Math.max(ally.rallyCooldown, 60);
        }
        alertAlliedSlimes(level, CHIEF_RADIUS, attacker);
        // 36 crit particles spread over roughly 4 blocks horizontally.
        level.sendParticles(ParticleTypes.CRIT, getX(), getY() + 1.6, getZ(), 36, 4.0, 1.0, 4.0, 0.2);
    }

    /** Allied goblin slimes without a target respond to the same call within the same radius. */
    private void alertAlliedSlimes(ServerLevel level, double radius, LivingEntity attacker) {
        // Vertical reach is a fixed 24. Only living, goblin-allied slimes that may attack the
        // attacker are considered.
        for (ElementalSlime slime : level.getEntitiesOfClass(ElementalSlime.class,
                getBoundingBox().inflate(radius, 24.0, radius),
                slime -> slime.isAlive() && slime.isGoblinAlly() && slime.canAttack(attacker))) {
            // A slime already fighting something keeps its current target.
            if (slime.getTarget() == null) {
                slime.setTarget(attacker);
            }
        }
    }

    // ---- Growth: young goblins mature after a few days ----

    private void growUp(ServerLevel level) {
        // Adult role odds from 10 equal rolls: 0–1 shaman (20%), 2–4 archer (30%), 5–9 warrior
        // (50%).
        GoblinVariant adult = switch (getRandom().nextInt(10)) {
            case 0, 1 -> GoblinVariant.SHAMAN;
            case 2, 3, 4 -> GoblinVariant.ARCHER;
            default -> GoblinVariant.WARRIOR;
        };
        // The adult spawns at this block as a conversion. A null result means it could not be
        // placed.
        Goblin grown = GoblinSpawning.spawn(level, blockPosition(), adult, MobSpawnType.CONVERSION);
        if (grown == null) {
            // No spot to place the full-size goblin; try again later.
            growUpAt = level.getGameTime() + GATHER_WINDOW;
            return;
        }
        // Growing inherits the youngster's possessions and camp assignment.
        for (ItemStack stack : backpack) {
            // The adult gets copies of every non-empty stack, on top of any gear or backpack items
            // it spawned with.
            if (!stack.isEmpty()) {
                grown.backpack.add(stack.copy());
            }
        }
        // Camp assignment and persistence carry over, so a camp resident stays one.
        grown.setHome(homeCamp, gatherPoint);
        if (this.isPersistenceRequired()) {
            grown.setPersistenceRequired();
        }
        // The adult starts at half of its max health, and at least 1.
        grown.setHealth(Math.max(1.0F, grown.getMaxHealth() * 0.5F));
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 1.0, getZ(),
                14, 0.4, 0.5, 0.4, 0.02);
        level.playSound(null, blockPosition(), GoblinSounds.get("young"),
                SoundSource.HOSTILE, 1.0F, 1.3F);
        // The young entity is removed only after everything has moved to its successor.
        this.discard();
    }

    // ---- Shaman goblins tame slimes ----

    private void tryTameSlime(ServerLevel level) {
        // Needs 200 mana. The same amount is spent below.
        if (mana() < 200) {
            return;
        }
        // Stops taming once 5 or more allied slimes live within 40 blocks.
        if (level.getEntitiesOfClass(ElementalSlime.class,
                getBoundingBox().inflate(40.0),
                slime -> slime.isAlive() && slime.isGoblinAlly()).size() >= 5) {
            return;
        }
        // Candidates lie within 10 blocks horizontally and 6 vertically, and must be alive,
        // untamed, not yet goblin allies and of an allowed variant.
        List<ElementalSlime> wild = level.getEntitiesOfClass(ElementalSlime.class,
                getBoundingBox().inflate(10.0, 6.0, 10.0),
                slime -> slime.isAlive() && !slime.isTamed()
                        && !slime.isGoblinAlly() && ALLY_SLIME_TYPES.contains(slime.variant()));
        if (wild.isEmpty()) {
            return;
        }
        // Picks one candidate uniformly at random.
        ElementalSlime slime = wild.get(getRandom().nextInt(wild.size()));
        // If the spend fails, nothing changes and the next attempt comes 40 ticks later.
        if (!ManaData.spendMana(this, 200)) {
            return;
        }
        slime.makeGoblinAlly();
        // 30 seconds before the next tame. A 20-tick cast pose shows the spell.
        tameCooldown = 600;
        castPoseTicks = 20;
        this.entityData.set(CASTING, true);
        level.sendParticles(ParticleTypes.HEART, slime.getX(), slime.getY() + 0.8, slime.getZ(),
                10, 0.35, 0.35, 0.35, 0.02);
        level.playSound(null, slime.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.HOSTILE, 0.9F, 1.3F);
    }

    // ---- Clan life: day gatherings and mutual support ----

    /** The first minute of each day, the clan converges on camp to socialise. */
    private boolean isGatherTime() {
        // Time of day within the current cycle. For example, day time 49000 gives 1000, inside the
        // window, and 25300 gives 1300, outside it.
        long time = level().getDayTime() % DAY_TICKS;
        // The lower bound rejects the negative remainder Java gives for a negative day time.
        return time >= 0 && time < GATHER_WINDOW;
    }

    /** Heart particles over a healed entity. */
    private void heartParticles(ServerLevel level, LivingEntity entity) {
        // Four heart particles above the entity.
        level.sendParticles(ParticleTypes.HEART, entity.getX(), entity.getY() + 1.2,
                entity.getZ(), 4, 0.3, 0.3, 0.3, 0.02);
    }

    /** Young goblins start panicking when badly hurt or after losing half their companions. */
    private void tickYoungPanic(ServerLevel level) {
        // Applies only to the young.
        if (variant != GoblinVariant.YOUNG) {
            return;
        }
        // Badly hurt means below 30% of max health.
        boolean hurt = getHealth() < getMaxHealth() * 0.3F;
        // Losses of at least half the nearby group count. For example, 3 deaths among 6 companions
        // gives 6 ≥ 6. Any death in a group of 1 or 2 also counts.
        boolean lostTooMany = companionDeaths > 0
                && companionDeaths * 2 >= companionCount;
        if (!hurt && !lostTooMany) {
            return;
        }
        // Does not restart a running panic, so the scream plays once per episode.
        if (panicTicks > 0) {
            return;
        }
        level.playSound(null, blockPosition(), GoblinSounds.get("panic"),
                SoundSource.HOSTILE, 1.0F, 1.6F);
        // A 10-second panic (200 ticks).
        panicTicks = 200;
    }

    private boolean panickingNow() {
        // Adults never panic.
        if (variant != GoblinVariant.YOUNG) {
            return false;
        }
        // Panic lasts while the timer runs or while either trigger still holds, so a badly hurt
        // youngster keeps fleeing after the timer ends.
        return panicTicks > 0
                || getHealth() < getMaxHealth() * 0.3F
                || (companionDeaths > 0 && companionDeaths * 2 >= companionCount);
    }

    // ---- Difficulty scaling ----

    /** Scales melee damage by difficulty for the duration of the hit. */
    @Override
    public boolean doHurtTarget(Entity entity) {
        // Modifier amount is scale minus 1 under ADD_MULTIPLIED_TOTAL. Normal gives -0.25, so the
        // hit is 0.75 of base damage; Hard gives 0, full damage.
        AttributeInstance attack = getAttribute(Attributes.ATTACK_DAMAGE);
        // If the modifier is already present, for example from a nested call, this call neither
        // adds nor removes it, leaving cleanup to the call that added it.
        boolean already = attack != null && attack.getModifier(DIFFICULTY_DAMAGE_ID) != null;
        if (attack != null && !already) {
            attack.addOrUpdateTransientModifier(new AttributeModifier(DIFFICULTY_DAMAGE_ID,
                    difficultyScale() - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        // The base attack reads the attribute while the modifier is active.
        boolean result = super.doHurtTarget(entity);
        // Removed right after the hit, so the attribute is unscaled between attacks.
        if (attack != null && !already) {
            attack.removeModifier(DIFFICULTY_DAMAGE_ID);
        }
        return result;
    }

    public float difficultyScale() {
        // Multiplier used by every damage formula in this class: peaceful 0.25, easy 0.5, normal
        // 0.75, hard 1.0.
        return switch (this.level().getDifficulty()) {
            case PEACEFUL -> 0.25F;
            case EASY -> 0.5F;
            case NORMAL -> 0.75F;
            case HARD -> 1.0F;
        };
    }

    // ---- Battle qi / mana spenders ----

    private int battleQi() {
        // Reads a fresh ManaData snapshot on each call. Nothing is cached here.
        return ManaData.get(this).battleQi();
    }

    private double mana() {
        // Reads the shaman's mana pool, also fresh each call.
        return ManaData.get(this).mana();
    }

    private void spendBattleQi(int amount) {
        // Floors at 0. Callers check the cost before calling, so an overdraw only happens if the
        // pool changed in between.
        ManaData.setBattleQi(this, Math.max(0, battleQi() - amount));
    }

    private void meleeAttack(LivingEntity target) {
        // Does nothing while cooling down or without line of sight. The cooldown also spaces
        // archer shots.
        if (meleeCooldown > 0 || !hasLineOfSight(target)) {
            return;
        }
        // The goblin stands still for the swing and snaps to face the target.
        this.getNavigation().stop();
        this.getLookControl().setLookAt(target, 30.0F, 30.0F);
        this.swing(InteractionHand.MAIN_HAND, true);
        doHurtTarget(target);
        // About 1.3 seconds between chief swings and 1.6 seconds for everyone else.
        meleeCooldown = variant == GoblinVariant.CHIEF ? 26 : 32;
    }

    private void approach(LivingEntity target, double speed) {
        // Re-pathing every tick follows a moving target.
        this.getNavigation().moveTo(target, speed);
    }

    /** Warrior sprint-strike: 200 qi, burst toward the target. */
    private void startRush(LivingEntity target) {
        // Costs 200 qi with a 12-second skill cooldown. tickWarrior keeps chasing at 1.6 speed for
        // the 20 rush ticks.
        spendBattleQi(200);
        skillCooldown = 240;
        rushTicks = 20;
        this.getNavigation().moveTo(target, 1.6);
        if (level() instanceof ServerLevel level) {
            level.playSound(null, blockPosition(), GoblinSounds.get("attack"),
                    SoundSource.HOSTILE, 1.0F, 1.3F);
            level.sendParticles(ParticleTypes.CRIT, getX(), getY() + 0.8, getZ(),
                    14, 0.4, 0.4, 0.4, 0.1);
        }
    }

    /** Archer backstep: 50 qi, leap away from the target. */
    private void backstep(LivingEntity target) {
        // Costs 50 qi with a 6-second cooldown. Both are spent even if no escape spot is found.
        spendBattleQi(50);
        skillCooldown = 120;
        // An escape spot up to 7 blocks away horizontally and 5 vertically, on the side opposite
        // the target.
        Vec3 away = DefaultRandomPos.getPosAway(this, 7, 5, target.position());
        if (away != null) {
            this.getNavigation().moveTo(away.x, away.y, away.z, 1.4);
            Vec3 dir = position().subtract(target.position()).multiply(1, 0, 1).normalize();
            // A horizontal push of 0.5 away from the target plus a 0.35 hop.
            setDeltaMovement(dir.x * 0.5, 0.35, dir.z * 0.5);
            // Marks the velocity change so it is sent to clients.
            hurtMarked = true;
        }
        if (level() instanceof ServerLevel level) {
            level.playSound(null, blockPosition(), SoundEvents.ENDER_DRAGON_FLAP,
                    SoundSource.HOSTILE, 0.6F, 1.8F);
        }
    }

    /** Fires an arrow at the target's eyes, aimed higher the farther away it stands. */
    private void shootArrow(LivingEntity target) {
        // Server only. It also bails if the bow was lost or the target died or changed level
        // during the draw.
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        ItemStack weapon = getMainHandItem();
        if (!(weapon.getItem() instanceof BowItem) || !target.isAlive()
                || target.level() != level) {
            return;
        }
        // A fresh arrow stack is used as ammunition. The bow is passed as a copy.
        Arrow arrow = new Arrow(level, this, new ItemStack(Items.ARROW), weapon.copy());
        double dx = target.getX() - getX();
        // Aims 0.15 below the target's eye height, measured from the arrow's spawn height.
        double dy = target.getEyeY() - arrow.getY() - 0.15;
        double dz = target.getZ() - getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Adds 0.18 of the horizontal distance to the aim height to offset the drop. For example,
        // a target 15 blocks away at eye level gets dy = 2.7. Speed is 1.6 and the spread 6.
        arrow.shoot(dx, dy + horizontal * 0.18, dz, 1.6F, 6.0F);
        // Base damage is 3 plus twice the difficulty scale: 5 on Hard, 4.5 on Normal.
        arrow.setBaseDamage(3.0 + difficultyScale() * 2.0);
        level.addFreshEntity(arrow);
        level.playSound(null, blockPosition(), SoundEvents.ARROW_SHOOT, SoundSource.HOSTILE, 1.0F, 1.0F);
        // Reusing the melee cooldown gives 32 ticks before tickArcher may start the next draw.
        meleeCooldown = 32;
        this.entityData.set(CASTING, false);
    }

    /** Shaman spell: spend 50 mana on a poison or wind bolt. */
    private void castBolt(LivingEntity target, boolean poison) {
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        // A failed spend leaves the cooldown untouched, so the cast is retried on the next tick.
        if (!ManaData.spendMana(this, 50)) {
            return;
        }
        // A 3.5-second cooldown and a 12-tick pose.
        skillCooldown = 70;
        castPoseTicks = 12;
        this.entityData.set(CASTING, true);
        // 4 × scale + 2. For example, 5 on Normal and 6 on Hard.
        float damage = (float) (4.0 * difficultyScale() + 2.0);
        NewSpellSystem.damage(this, target, damage,
                poison ? ElementType.POISON : ElementType.WIND);
        if (poison) {
            target.addEffect(new MobEffectInstance(MobEffects.POISON, 120, 0));
        } else {
            NewSpellSystem.knock(position(), target, 3.0);
        }
        // The colour is a packed 0xRRGGBB value for the particle trail.
        drawBolt(level, target, poison ? 0x66CC33 : 0xCCFFEE);
    }

    private void drawBolt(ServerLevel level, LivingEntity target, int color) {
        // A trail from the eyes to the center of the target's bounding box.
        Vec3 start = getEyePosition();
        Vec3 end = target.getBoundingBox().getCenter();
        // Each step is one twelfth of the line. i runs 0 to 11, so the last point sits one step
        // short of the center.
        Vec3 step = end.subtract(start).scale(1.0 / 12.0);
        for (int i = 0; i < 12; i++) {
            Vec3 at = start.add(step.scale(i));
            // The packed colour is split into bytes by shifting 16, 8 and 0 bits, and each byte
            // divided by 255 to give the 0–1 channel a particle needs.
            level.sendParticles(new DustParticleOptions(new Vector3f(
                    ((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F,
                    (color & 0xFF) / 255.0F), 0.8F), at.x, at.y, at.z, 2, 0.05, 0.05, 0.05, 0.01);
        }
        level.playSound(null, blockPosition(), SoundEvents.EVOKER_CAST_SPELL,
                SoundSource.HOSTILE, 0.8F, 1.4F);
    }

    /** Shaman heal: 100 mana mends up to three wounded allied goblins, or two
     *  wounded goblin slimes when no goblins are hurt. */
    private boolean healAllies(ServerLevel level) {
        // Other living goblins within 16 blocks below half health.
        List<Goblin> wounded = new ArrayList<>(level.getEntitiesOfClass(Goblin.class,
                getBoundingBox().inflate(16.0),
                goblin -> goblin != this && goblin.isAlive() && goblin.getHealth() < goblin.getMaxHealth() * 0.5F));
        // Sorted by ascending health ratio, so the three most hurt are kept.
        wounded.sort(Comparator.comparingDouble(Goblin::healthRatio));
        if (wounded.size() > 3) {
            wounded = new ArrayList<>(wounded.subList(0, 3));
        }
        List<ElementalSlime> slimes = new ArrayList<>();
        // Slimes are considered only when no goblin needs healing. They are not sorted; the first
        // two found are kept.
        if (wounded.isEmpty()) {
            slimes.addAll(level.getEntitiesOfClass(ElementalSlime.class,
                    getBoundingBox().inflate(16.0),
                    slime -> slime.isAlive() && slime.isGoblinAlly()
                            && slime.getHealth() < slime.getMaxHealth() * 0.5F));
            if (slimes.size() > 2) {
                slimes = new ArrayList<>(slimes.subList(0, 2));
            }
        }
        // With no one to heal, it returns false without spending, so tickShaman can fall through
        // to a bolt.
        if (wounded.isEmpty() && slimes.isEmpty()) {
            return false;
        }
        // Mana is spent only after confirming there is someone to heal.
        if (!ManaData.spendMana(this, 100)) {
            return false;
        }
        // A 5-second cooldown and a 16-tick pose.
        skillCooldown = 100;
        castPoseTicks = 16;
        this.entityData.set(CASTING, true);
        for (Goblin ally : wounded) {
            ally.heal(ally.getMaxHealth() * HEAL_FRACTION);
            ally.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, 0));
            heartParticles(level, ally);
        }
        for (ElementalSlime slime : slimes) {
            slime.heal(slime.getMaxHealth() * HEAL_FRACTION);
            heartParticles(level, slime);
        }
        level.playSound(null, blockPosition(), SoundEvents.EVOKER_CAST_SPELL,
                SoundSource.HOSTILE, 1.0F, 1.1F);
        return true;
    }

    /** Shaman self-destruct: at a quarter health or less the shaman detonates
     *  once, burning enemies within 4.5 blocks and hurting itself. */
    private void tickShamanSelfDestruct(ServerLevel level) {
        // Non-shamans, and shamans that already exploded, return here.
        if (variant != GoblinVariant.SHAMAN || selfDestructed) {
            return;
        }
        // Fires on the first check at or below 25% health.
        if (getHealth() > getMaxHealth() * 0.25F) {
            return;
        }
        // The flag is set before any damage so later ticks skip the blast.
        selfDestructed = true;
        // NewSpellSystem.enemies chooses who is hit within 4.5 blocks.
        for (LivingEntity victim : NewSpellSystem.enemies(this, position(), 4.5)) {
            // 8 × scale + 2 explosion damage. For example, 10 on Hard and 8 on Normal.
            victim.hurt(damageSources().explosion(this, this), 8.0F * difficultyScale() + 2.0F);
            // Sets the victim alight for 4 seconds.
            victim.setRemainingFireTicks(80);
        }
        level.sendParticles(ParticleTypes.FLAME, getX(), getY() + 0.8, getZ(),
                60, 1.0, 0.6, 1.0, 0.08);
        level.sendParticles(ParticleTypes.EXPLOSION, getX(), getY() + 0.5, getZ(),
                6, 1.2, 0.4, 1.2, 0.02);
        level.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 1.2F, 0.9F);
        // The blast also hurts the shaman itself.
        hurt(damageSources().magic(), 4.0F);
    }

    /** Chief war cry: 150 qi, nearby players get weakness and slowness and the
     *  chief's qi regeneration is boosted for a while. */
    private void warCry(ServerLevel level, List<Player> players) {
        // The caller checks for 150 qi before this runs.
        spendBattleQi(150);
        skillCooldown = 200;
        // 10 seconds of quadrupled qi regeneration, and a 10-second skill cooldown.
        qiBoostTicks = 200;
        this.entityData.set(CASTING, true);
        // The 40-tick roar animation.
        playAnimation(ANIM_ROAR, 40);
        for (Player player : players) {
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 0));
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 0));
        }
        // Three rings of 24 particles each, 15° apart, at radii 1.5, 3.1 and 4.7.
        for (int ring = 0; ring < 3; ring++) {
            double radius = 1.5 + ring * 1.6;
            for (int i = 0; i < 24; i++) {
                double angle = Math.PI * 2 * i / 24;
                level.sendParticles(new DustParticleOptions(new Vector3f(0.85F, 0.1F, 0.1F), 1.2F),
                        getX() + Math.cos(angle) * radius, getY() + 0.8, getZ() + Math.sin(angle) * radius,
                        1, 0.05, 0.05, 0.05, 0.01);
            }
        }
        level.playSound(null, blockPosition(), GoblinSounds.get("roar"), SoundSource.HOSTILE, 1.4F, 1.0F);
    }

    /** Chief leap-smash: 300 qi to leap at the target, ending in a landing slam. */
    private void jumpSmash(LivingEntity target) {
        // Costs 300 qi with an 8-second skill cooldown.
        spendBattleQi(300);
        skillCooldown = 160;
        // The leap lasts at most 16 ticks. The landing spot is fixed now, so the target moving
        // away does not redirect the jump.
        leapTicks = 16;
        this.leapTarget = target.position();
        playAnimation(ANIM_LEAP, 16);
        Vec3 dir = target.position().subtract(position()).multiply(1, 0, 1).normalize();
        // Initial jump of 0.55 horizontally toward the target and 0.55 up.
        setDeltaMovement(dir.x * 0.55, 0.55, dir.z * 0.55);
        // Marks the jump velocity so it is sent to clients.
        hurtMarked = true;
        if (level() instanceof ServerLevel level) {
            level.playSound(null, blockPosition(), GoblinSounds.get("attack"), SoundSource.HOSTILE, 1.2F, 0.9F);
        }
    }

    private void tickLeap(ServerLevel level) {
        // Decrements first. The first call after jumpSmash sees 15.
        this.leapTicks--;
        // Carry the chief toward the spot it committed to while airborne.
        if (leapTarget != null && leapTicks > 6) {
            // While leapTicks is above 6, horizontal velocity is reset toward the spot at 0.4.
            // Vertical velocity is kept.
            Vec3 dir = leapTarget.subtract(position()).multiply(1, 0, 1);
            // Stops steering within 0.6 blocks so it does not jitter over the spot.
            if (dir.length() > 0.6) {
                dir = dir.normalize().scale(0.4);
                setDeltaMovement(dir.x, getDeltaMovement().y, dir.z);
            }
        }
        // Ground contact only counts from tick 6 down, so standing on the ground at takeoff does
        // not trigger an instant slam.
        boolean landed = leapTicks <= 6 && onGround();
        // Keeps flying until it lands in that window or the counter runs out.
        if (!landed && leapTicks > 0) {
            return;
        }
        // The leap ends either way.
        leapTicks = 0;
        leapTarget = null;
        // The slam replaces the leap animation with its own.
        if (landed) {
            landingSlam(level);
            return;
        }
        // Timed out without landing: no slam, and the animation is cleared.
        clearAnimation();
    }

    /** Landing shockwave: 4-block AoE, half base damage physical + half magic. */
    private void landingSlam(ServerLevel level) {
        // Attack × 1.5 × scale. For example, attack 10 on Hard gives 15, split into 7.5 physical
        // and 7.5 magic.
        float base = (float) getAttributeValue(Attributes.ATTACK_DAMAGE)
                * 1.5F * difficultyScale();
        // NewSpellSystem.enemies chooses who is hit within 4 blocks.
        for (LivingEntity victim : NewSpellSystem.enemies(this, position(), 4.0)) {
            victim.hurt(damageSources().mobAttack(this), base * 0.5F);
            if (victim.isAlive() && !victim.isRemoved()) {
                // Clears the hurt cooldown from the first hit so the magic half is not absorbed by
                // it.
                victim.invulnerableTime = 0;
                victim.hurt(damageSources().indirectMagic(this, this), base * 0.5F);
            }
        }
        // The 12-tick slam animation.
        playAnimation(ANIM_SLAM, 12);
        level.sendParticles(ParticleTypes.EXPLOSION, getX(), getY() + 0.4, getZ(),
                8, 1.4, 0.3, 1.4, 0.02);
        level.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 1.0F, 0.8F);
    }

    /** Chief charged slash: 300 qi and a long telegraphed wind-up — the armor
     *  is exposed (-50%) for the whole charge and a large burst of damage
     *  cancels it. */
    private void startChargedSlash() {
        // Costs 300 qi. The 6-second skill cooldown keeps counting during the 4-second charge, so
        // 40 ticks remain when the slash fires.
        spendBattleQi(300);
        skillCooldown = 120;
        // 80 ticks, during which customServerAiStep hands every tick to tickChargedSlash.
        chargeTicks = 80;
        chargeDamageTaken = 0.0F;
        this.entityData.set(CHARGING, true);
        this.entityData.set(CASTING, true);
        playAnimation(ANIM_CHARGE, 80);
        this.getNavigation().stop();
        // The -0.5 multiplier halves armor until finish or interrupt removes it.
        applyModifier(getAttribute(Attributes.ARMOR), SLASH_ARMOR_ID, -0.5);
        if (level() instanceof ServerLevel level) {
            level.playSound(null, blockPosition(), SoundEvents.EVOKER_PREPARE_ATTACK,
                    SoundSource.HOSTILE, 1.2F, 0.8F);
        }
    }

    private void tickChargedSlash(ServerLevel level) {
        // Reads the current target each tick, so the slash lands on whatever the chief targets
        // when the charge ends.
        LivingEntity target = getTarget();
        // Navigation is stopped every tick so no other goal can move the chief mid-charge.
        this.getNavigation().stop();
        if (target != null) {
            this.getLookControl().setLookAt(target, 40.0F, 40.0F);
        }
        // customServerAiStep returns right after this call, so nothing else runs while the counter
        // is above zero.
        this.chargeTicks--;
        // Every 5 ticks a crit puff and a heavy step sound telegraph the charge.
        if (tickCount % 5 == 0) {
            level.sendParticles(ParticleTypes.CRIT, getX(), getY() + 1.2, getZ(), 6, 0.5, 0.5, 0.5, 0.05);
            level.playSound(null, blockPosition(), SoundEvents.RAVAGER_STEP,
                    SoundSource.HOSTILE, 0.5F, 0.7F);
        }
        // Finishes on the tick the counter hits zero.
        if (chargeTicks > 0) {
            return;
        }
        finishChargedSlash(level, target);
    }

    private void finishChargedSlash(ServerLevel level, LivingEntity target) {
        // State and armor are restored before the range check, so a whiffed slash leaves no
        // half-reduced armor behind.
        this.chargeTicks = 0;
        this.entityData.set(CHARGING, false);
        this.entityData.set(CASTING, false);
        clearAnimation();
        applyModifier(getAttribute(Attributes.ARMOR), SLASH_ARMOR_ID, 0.0);
        // The slash misses with a grunt if the target is gone, forbidden, out of sight or beyond
        // about 3.46 blocks (12 is that distance squared).
        if (target == null || !target.isAlive() || target.isRemoved()
                || target.level() != level || !canAttack(target)
                || distanceToSqr(target) > 12.0 || !hasLineOfSight(target)) {
            level.playSound(null, blockPosition(), SoundEvents.VINDICATOR_AMBIENT,
                    SoundSource.HOSTILE, 0.8F, 0.6F);
            return;
        }
        this.swing(InteractionHand.MAIN_HAND, true);
        // Attack × 6 × scale. For example, attack 10 on Normal gives 45.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE)
                * 6.0F * difficultyScale();
        boolean hit = target.hurt(damageSources().mobAttack(this), damage);
        // A landed hit on a survivor has a 50% chance to stun it for 2 seconds.
        if (hit && target.isAlive() && !target.isRemoved()
                && getRandom().nextFloat() < 0.5F) {
            NewSpellSystem.control(this, target, NewSpellContent.STUN, 40);
        }
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX(), target.getY() + 1.0,
                target.getZ(), 6, 0.5, 0.3, 0.5, 0.0);
        level.playSound(null, blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.HOSTILE, 1.2F, 0.8F);
    }

    /** The slash charge was interrupted by a heavy hit: stagger + particles. */
    private void interruptCharge() {
        // Returns at once when no charge is running, so a late call after the charge ended changes
        // nothing.
        if (chargeTicks <= 0) {
            return;
        }
        chargeTicks = 0;
        this.entityData.set(CHARGING, false);
        this.entityData.set(CASTING, false);
        clearAnimation();
        applyModifier(getAttribute(Attributes.ARMOR), SLASH_ARMOR_ID, 0.0);
        // Unlike finishing, an interrupt stuns the chief itself for 2 seconds.
        addEffect(new MobEffectInstance(NewSpellContent.STUN, 40, 0));
        if (level() instanceof ServerLevel level) {
            level.playSound(null, blockPosition(), SoundEvents.RAVAGER_STUNNED,
                    SoundSource.HOSTILE, 1.2F, 1.0F);
            level.sendParticles(ParticleTypes.CRIT, getX(), getY() + 1.2, getZ(), 18, 0.5, 0.5, 0.5, 0.1);
        }
    }

    /**
     * Damage is counted only while charging and only for positive amounts.
     */
    @Override
    protected void actuallyHurt(DamageSource source, float amount) {
        super.actuallyHurt(source, amount);
        if (amount <= 0 || chargeTicks <= 0) {
            return;
        }
        // The sum carries across hits. For example, hits of 8, 7 and 6 interrupt on the third,
        // since 21 ≥ 20.
        chargeDamageTaken += amount;
        if (chargeDamageTaken >= SLASH_INTERRUPT_DAMAGE) {
            interruptCharge();
        }
    }

    // ---- Backpack, looting and storing ----

    private boolean canStore(ItemStack stack) {
        // Empty stacks are rejected.
        if (stack.isEmpty()) {
            return false;
        }
        // Any food is storable by every variant.
        if (stack.get(DataComponents.FOOD) != null) {
            return true;
        }
        // Every variant also takes iron materials and coal or charcoal.
        if (stack.is(Items.IRON_INGOT) || stack.is(Items.RAW_IRON) || stack.is(Items.IRON_ORE)
                || stack.is(Items.COAL) || stack.is(Items.CHARCOAL)) {
            return true;
        }
        // Only the chief hoards gold and diamonds, the same items countTreasure counts.
        if (variant == GoblinVariant.CHIEF) {
            return stack.is(Items.GOLD_INGOT) || stack.is(Items.RAW_GOLD)
                    || stack.is(Items.GOLD_NUGGET) || stack.is(Items.GOLD_BLOCK)
                    || stack.is(Items.DIAMOND) || stack.is(Items.DIAMOND_BLOCK);
        }
        return false;
    }

    private boolean backpackFull() {
        // Full when the number of entries reaches capacity, whatever the stack sizes.
        return backpack.size() >= variant.capacity();
    }

    private void absorb(ItemStack stack) {
        // Weapons upgrade the main hand; best weapon held, rest travels along.
        if (isWeapon(stack) && (getMainHandItem().isEmpty()
                || (isWeapon(getMainHandItem()) && weaponDamage(stack) > weaponDamage(getMainHandItem())))) {
            // Equips the new weapon when the hand is empty or holds a weaker weapon. The replaced
            // weapon goes into the backpack only if there is room.
            ItemStack old = getMainHandItem();
            this.setItemSlot(EquipmentSlot.MAINHAND, stack.copyWithCount(1));
            // backpackFull is checked again before each add, so the second add can be skipped
            // after the first fills the last slot.
            if (!old.isEmpty() && !backpackFull()) {
                backpack.add(old);
            }
            // Extra copies beyond the one equipped are stored as one stack.
            if (stack.getCount() > 1 && !backpackFull()) {
                backpack.add(stack.copyWithCount(stack.getCount() - 1));
            }
            return;
        }
        // Non-weapons are ignored once the backpack is full, leaving the source stack untouched.
        if (backpackFull()) {
            return;
        }
        // Merges into the first matching stack with space, moving as much as fits. For example, 60
        // bread plus 10 picked up moves 4 and leaves 6 in the source.
        for (ItemStack stored : backpack) {
            if (ItemStack.isSameItemSameComponents(stored, stack)
                    && stored.getCount() < stored.getMaxStackSize()) {
                // The method returns after one merge. Any remainder stays in the caller's stack
                // for a later pickup.
                int room = stored.getMaxStackSize() - stored.getCount();
                int moved = Math.min(room, stack.getCount());
                stored.grow(moved);
                stack.shrink(moved);
                return;
            }
        }
        // No partial stack matched, so a copy is stored as a new entry and the source is emptied.
        backpack.add(stack.copy());
        stack.setCount(0);
    }

    private static boolean isWeapon(ItemStack stack) {
        // A weapon is anything whose main-hand modifier total exceeds 1.0.
        return stack.get(DataComponents.ATTRIBUTE_MODIFIERS) != null
                && weaponDamage(stack) > 1.0;
    }

    private static double weaponDamage(ItemStack stack) {
        // Returns 0 for a stack with no modifier component.
        ItemAttributeModifiers modifiers = stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
        if (modifiers == null) {
            return 0.0;
        }
        // The main-hand modifier total, computed from a base of 0.
        return modifiers.compute(0.0, EquipmentSlot.MAINHAND);
    }

    private boolean tryEat() {
        // The young eat only below 30% health. Others eat below 50%.
        if (variant == GoblinVariant.YOUNG && getHealth() > getMaxHealth() * 0.3F) {
            return false;
        }
        if (getHealth() > getMaxHealth() * 0.5F) {
            return false;
        }
        // Eats from the first food stack in list order.
        for (int i = 0; i < backpack.size(); i++) {
            ItemStack stack = backpack.get(i);
            FoodProperties food = stack.get(DataComponents.FOOD);
            if (food == null) {
                continue;
            }
            // Consumes one item.
            stack.shrink(1);
            if (stack.isEmpty()) {
                // Empty entries are removed at once. The loop ends right after, so removing by
                // index skips nothing.
                backpack.remove(i);
            }
            // Heals by the food's nutrition, at least 2. For example, nutrition 5 heals 5 and
            // nutrition 1 heals 2.
            heal(Math.max(2.0F, food.nutrition() * 1.0F));
            eatCooldown = 60;
            if (level() instanceof ServerLevel level) {
                level.playSound(null, blockPosition(), SoundEvents.GENERIC_EAT,
                        SoundSource.HOSTILE, 0.8F, 1.0F);
                level.sendParticles(ParticleTypes.ITEM_SLIME, getX(), getY() + 1.2, getZ(),
                        5, 0.2, 0.2, 0.2, 0.02);
            }
            return true;
        }
        return false;
    }

    private ItemEntity findLoot(ServerLevel level) {
        // Picks the storable item within 8 blocks with the highest priority, nearest first on a
        // tie. Negating the priority lets min pick the largest.
        return level.getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(8.0),
                        entity -> entity.isAlive() && canStore(entity.getItem()))
                .stream()
                .min(Comparator.<ItemEntity>comparingInt(entity -> -lootPriority(entity.getItem()))
                        .thenComparingDouble(this::distanceToSqr))
                .orElse(null);
    }

    private int lootPriority(ItemStack stack) {
        // Food ranks above everything else, richer food first. For example, nutrition 8 gives 108,
        // which beats 105 from nutrition 5, and anything else gets 1.
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null) {
            return 100 + food.nutrition();
        }
        return 1;
    }

    // ---- Death: dump the backpack, alert the clan ----

    @Override
    public void die(DamageSource source) {
        // The backpack is dropped server-side before the base death logic runs.
        if (!level().isClientSide) {
            dropBackpack();
        }
        // Returns at once on the client.
        onGoblinDeath(this);
        super.die(source);
    }

    private void dropBackpack() {
        // Spawns copies, then clears the list, so a second call drops nothing.
        for (ItemStack stack : backpack) {
            if (!stack.isEmpty()) {
                this.spawnAtLocation(stack.copy());
            }
        }
        backpack.clear();
    }

    public static void onGoblinDeath(LivingEntity dead) {
        // Public and static, taking any living entity. Only server levels are handled.
        if (!(dead.level() instanceof ServerLevel level)) {
            return;
        }
        // Every living goblin within 16 blocks, other than the dead one, registers a companion
        // death.
        for (Goblin goblin : level.getEntitiesOfClass(Goblin.class,
                dead.getBoundingBox().inflate(16.0), GOBLIN_ALIVE)) {
            if (goblin == dead) {
                continue;
            }
            goblin.companionDeaths++;
            if (goblin.variant == GoblinVariant.YOUNG) {
                // The young also get at least 12 seconds of panic, without shortening a longer
                // one.
                goblin.panicTicks = Math.max(goblin.panicTicks, 240);
            }
        }
    }

    // ---- Persistence ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only these timers, the flags and the positions persist. Charge, leap, bow draw, cast
        // pose and alert state start fresh at 0 after a reload.
        super.addAdditionalSaveData(tag);
        tag.putInt("MeleeCooldown", meleeCooldown);
        tag.putInt("SkillCooldown", skillCooldown);
        tag.putInt("PanicTicks", panicTicks);
        tag.putInt("CompanionDeaths", companionDeaths);
        tag.putInt("QiBoostTicks", qiBoostTicks);
        tag.putBoolean("SelfDestructed", selfDestructed);
        tag.putLong("GrowUpAt", growUpAt);
        // Positions are packed into longs and written only when set, so absent keys mean "no
        // home".
        if (homeCamp != null) {
            tag.putLong("HomeCamp", homeCamp.asLong());
        }
        if (gatherPoint != null) {
            tag.putLong("GatherPoint", gatherPoint.asLong());
        }
        // Empty stacks are skipped when saving.
        ListTag stored = new ListTag();
        for (ItemStack stack : backpack) {
            if (!stack.isEmpty()) {
                stored.add(stack.save(this.registryAccess()));
            }
        }
        tag.put("GoblinBackpack", stored);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys read back as 0 or false, so an old save gets no cooldowns and no growth
        // time.
        meleeCooldown = tag.getInt("MeleeCooldown");
        skillCooldown = tag.getInt("SkillCooldown");
        panicTicks = tag.getInt("PanicTicks");
        companionDeaths = tag.getInt("CompanionDeaths");
        qiBoostTicks = tag.getInt("QiBoostTicks");
        selfDestructed = tag.getBoolean("SelfDestructed");
        // A stored 0 is rescheduled by the growth check in customServerAiStep.
        growUpAt = tag.getLong("GrowUpAt");
        // A missing key restores null, which clears a home set earlier.
        homeCamp = tag.contains("HomeCamp") ? BlockPos.of(tag.getLong("HomeCamp")) : null;
        gatherPoint = tag.contains("GatherPoint") ? BlockPos.of(tag.getLong("GatherPoint")) : null;
        // A loaded goblin keeps its saved gear and is never re-equipped.
        initialized = true;
        backpack.clear();
        // 10 is the NBT compound tag type, so entries of any other type are not read.
        ListTag stored = tag.getList("GoblinBackpack", 10);
        for (int i = 0; i < stored.size(); i++) {
            // parseOptional yields an empty stack for bad entries, which are then dropped.
            ItemStack stack = ItemStack.parseOptional(this.registryAccess(), stored.getCompound(i));
            if (!stack.isEmpty()) {
                backpack.add(stack);
            }
        }
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // The chief is never removed for distance. Camp residents stay through the persistence
        // flag set in finalizeSpawn.
        return variant != GoblinVariant.CHIEF;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Ambient call per variant. Warriors and archers share the default.
        return switch (variant) {
            case YOUNG -> GoblinSounds.get("young");
            case CHIEF -> GoblinSounds.get("chief");
            case SHAMAN -> GoblinSounds.get("shaman");
            default -> GoblinSounds.get("ambient");
        };
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return GoblinSounds.get("hurt");
    }

    @Override
    protected SoundEvent getDeathSound() {
        return GoblinSounds.get("death");
    }

    /** Voice pitch per variant with a little random jitter. */
    public float getVoicePitch() {
        // Base pitch: young 1.3, chief 0.78, others 1.0.
        float pitch = variant == GoblinVariant.YOUNG ? 1.3F
                : variant == GoblinVariant.CHIEF ? 0.78F : 1.0F;
        // The difference of two uniform rolls adds up to ±0.08, clustered near zero. For example,
        // the chief ranges 0.70–0.86.
        return pitch + (random.nextFloat() - random.nextFloat()) * 0.08F;
    }

    // ---- Goals ----

    /** Panicking goblins run away from their attacker and scream intermittently. */
    private final class FleeGoal extends Goal {
        /**
         * Counts down each tick. It starts at 0, so the first flee tick screams at once.
         */
        private int screamCooldown;

        FleeGoal() {
            // MOVE and LOOK let this goal, at priority 1, take over from CombatGoal.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Starts and continues exactly while panickingNow holds, and stops when it no longer
            // does.
            return panickingNow();
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            // Drops the target every tick so a fight cannot resume mid-flight.
            Goblin.this.setTarget(null);
            LivingEntity threat = Goblin.this.getLastHurtByMob();
            // Flees up to 12 blocks horizontally and 6 vertically away from the last attacker.
            Vec3 away = threat == null ? null
                    : DefaultRandomPos.getPosAway(Goblin.this, 12, 6, threat.position());
            // With no attacker, or no spot away from it, it picks a spot away from its own
            // position instead.
            if (away == null) {
                away = DefaultRandomPos.getPosAway(Goblin.this, 12, 6, Goblin.this.position());
            }
            // Re-paths when the current path ends or once per second, instead of every tick.
            if (away != null && (Goblin.this.getNavigation().isDone() || Goblin.this.tickCount % 20 == 0)) {
                Goblin.this.getNavigation().moveTo(away.x, away.y, away.z, 1.4);
            }
            Goblin.this.setSprinting(true);
            // The cooldown is reset to 30 and checked before each decrement, so screams come every
            // 31 ticks.
            if (screamCooldown-- <= 0) {
                screamCooldown = 30;
                Goblin.this.playSound(GoblinSounds.get("panic"), 1.2F, 1.7F);
            }
        }

        @Override
        public void stop() {
            // Ends the sprint started in tick.
            Goblin.this.setSprinting(false);
        }
    }

    /**
     * The variant combat AI. Warriors rush and strike, archers hit-and-run,
     * shamans cast and heal, the chief mixes war cries, leap-smashes and
     * charged slashes with melee.
     */
    private final class CombatGoal extends Goal {
        /**
         * MOVE and LOOK: while this runs, lower-priority movement goals such as eating, gathering
         * and pickup cannot start.
         */
        CombatGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = getTarget();
            // Also ends the moment a charge or leap starts, so the goal stops while those skills
            // run from customServerAiStep.
            return variant.fights() && target != null && target.isAlive()
                    && !panickingNow() && chargeTicks <= 0 && leapTicks <= 0
                    && !NewSpellSystem.immobilized(Goblin.this);
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public void start() {
            Goblin.this.setAggressive(true);
        }

        @Override
        public void stop() {
            Goblin.this.setAggressive(false);
            // A draw in progress is cancelled when combat ends.
            if (bowDrawTicks > 0) {
                cancelBowDraw();
            }
            // The casting pose is cleared only if no charge, timed animation or cast pose still
            // holds it.
            if (chargeTicks <= 0 && animation() == ANIM_NONE && castPoseTicks <= 0) {
                entityData.set(CASTING, false);
            }
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            // The target may be cleared between canUse and tick.
            LivingEntity target = getTarget();
            if (target == null) {
                return;
            }
            getLookControl().setLookAt(target, 30.0F, 30.0F);
            // True distance, not squared, so every threshold below is in blocks.
            double distance = distanceTo(target);
            switch (variant) {
                case WARRIOR -> tickWarrior(target, distance);
                case ARCHER -> tickArcher(target, distance);
                case SHAMAN -> tickShaman(target, distance);
                case CHIEF -> tickChief(target, distance);
                // Any variant without a branch here, such as the young, fights with nothing.
                default -> {
                }
            }
        }

        private void tickWarrior(LivingEntity target, double distance) {
            // During a rush the warrior keeps chasing at 1.6 and strikes within 2.4 blocks.
            if (rushTicks > 0) {
                getNavigation().moveTo(target, 1.6);
                // meleeAttack may skip on cooldown. The knockback and bonus hit below still land.
                if (distance <= 2.4) {
                    meleeAttack(target);
                    // Bonus hit of 4 × scale plus a knockback of strength 4, only on a surviving
                    // target.
                    if (target.isAlive()) {
                        NewSpellSystem.knock(position(), target, 4.0);
                        target.hurt(damageSources().mobAttack(Goblin.this), 4.0F * difficultyScale());
                    }
                    // One strike ends the rush early.
                    rushTicks = 0;
                }
                return;
            }
            // A rush needs an idle skill cooldown, 200 qi and a target 4 to 10 blocks away.
            if (skillCooldown <= 0 && distance >= 4.0 && distance <= 10.0
                    && battleQi() >= 200) {
                startRush(target);
                return;
            }
            // Closes in beyond 2.2 blocks and swings inside it.
            if (distance > 2.2) {
                approach(target, 1.0);
            } else {
                meleeAttack(target);
            }
        }

        private void tickArcher(LivingEntity target, double distance) {
            // Without a bow, an archer fights like a warrior without the rush.
            if (!(getMainHandItem().getItem() instanceof BowItem)) {
                cancelBowDraw();
                if (distance > 2.2) {
                    approach(target, 1.0);
                } else {
                    meleeAttack(target);
                }
                return;
            }
            // Within 5 blocks with 50 qi it backsteps first.
            if (skillCooldown <= 0 && distance <= 5.0 && battleQi() >= 50) {
                backstep(target);
                return;
            }
            // Beyond 16 blocks it closes in.
            if (distance > 16.0) {
                approach(target, 1.0);
                return;
            }
            // Inside 6 blocks it backs off up to 8 blocks horizontally. With no spot found it
            // holds still.
            if (distance < 6.0) {
                Vec3 away = DefaultRandomPos.getPosAway(Goblin.this, 8, 4, target.position());
                if (away != null) {
                    getNavigation().moveTo(away.x, away.y, away.z, 1.2);
                } else {
                    getNavigation().stop();
                }
                return;
            }
            // Between 6 and 16 blocks it holds position and draws. tickBowDraw cancels a draw at
            // 20 blocks or more.
            getNavigation().stop();
            // Ranged window: melee cooldown doubles as the shot cooldown.
            if (meleeCooldown <= 0 && hasLineOfSight(target)) {
                startBowDraw();
            }
        }

        private void tickShaman(LivingEntity target, double distance) {
            // Healing comes first. healAllies returns false when nobody needs it, so the turn
            // falls through.
            if (skillCooldown <= 0 && mana() >= 100
                    && level() instanceof ServerLevel level && healAllies(level)) {
                return;
            }
            // A bolt needs 50 mana, an idle skill cooldown, line of sight and a target within 12
            // blocks. Poison or wind is picked 50/50.
            if (skillCooldown <= 0 && distance <= 12.0 && hasLineOfSight(target) && mana() >= 50) {
                castBolt(target, getRandom().nextBoolean());
                return;
            }
            // Keeps a 5-to-10-block spacing: approach when farther, back off up to 8 blocks when
            // closer, otherwise hold.
            if (distance > 10.0) {
                approach(target, 0.9);
            } else if (distance < 5.0) {
                Vec3 away = DefaultRandomPos.getPosAway(Goblin.this, 8, 4, target.position());
                if (away != null) {
                    getNavigation().moveTo(away.x, away.y, away.z, 1.0);
                }
            } else {
                getNavigation().stop();
            }
            // Drops the pose once the last cast's pose time has run out.
            if (castPoseTicks <= 0) {
                entityData.set(CASTING, false);
            }
        }

        private void tickChief(LivingEntity target, double distance) {
            // The war cry comes first: it needs 150 qi and at least one survival-mode player
            // within 5 blocks. With no such player it falls through.
            if (skillCooldown <= 0 && battleQi() >= 150 && level() instanceof ServerLevel level) {
                // Every such player is hit, not only the current target.
                List<Player> players = level.getEntitiesOfClass(Player.class,
                        getBoundingBox().inflate(5.0),
                        player -> !player.isSpectator() && !player.isCreative());
                if (!players.isEmpty()) {
                    warCry(level, players);
                    return;
                }
            }
            // The leap-smash needs 300 qi and a target 6 to 14 blocks away.
            if (skillCooldown <= 0 && battleQi() >= 300 && distance >= 6.0 && distance <= 14.0) {
                jumpSmash(target);
                return;
            }
            // The charged slash needs 300 qi and a target within 3 blocks. All three skills share
            // skillCooldown, so only one fires per cooldown.
            if (skillCooldown <= 0 && battleQi() >= 300 && distance <= 3.0) {
                startChargedSlash();
                return;
            }
            // Otherwise plain melee, with a slightly longer 2.6-block reach than warriors.
            if (distance > 2.6) {
                approach(target, 1.0);
            } else {
                meleeAttack(target);
            }
        }
    }

    /** Day gatherings: at the gather point the clan idles, faces each other
     *  and hands backpack items to one another. */
    private final class GatherGoal extends Goal {
        /**
         * Counts down only while the goblin stands at the spot. It starts at 0, so the first
         * arrival socialises at once.
         */
        private int socializeCooldown;

        GatherGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Runs only during the gathering window, with no target, no charge, leap or panic, and
            // within 110 blocks of the point (12100 = 110²).
            return gatherPoint != null && isGatherTime() && getTarget() == null
                    && chargeTicks <= 0 && leapTicks <= 0 && !panickingNow()
                    && distanceToSqr(Vec3.atCenterOf(gatherPoint)) < 12100.0;
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            // Block-center target of the gathering.
            Vec3 spot = Vec3.atCenterOf(gatherPoint);
            // Beyond 3 blocks (9 is 3 squared) it walks over, pathing again only once the last
            // path ends.
            if (distanceToSqr(spot) > 9.0) {
                if (getNavigation().isDone()) {
                    getNavigation().moveTo(gatherPoint.getX() + 0.5, gatherPoint.getY(),
                            gatherPoint.getZ() + 0.5, 0.9);
                }
                return;
            }
            // Stands still once at the spot.
            getNavigation().stop();
            Goblin partner = nearestGatherer();
            if (partner != null) {
                getLookControl().setLookAt(partner, 20.0F, 20.0F);
            }
            // The cooldown is decremented before the check, so a fresh 0 goes to -1 and passes.
            if (--socializeCooldown > 0) {
                return;
            }
            // The next attempt comes 60 to 139 ticks later.
            socializeCooldown = 60 + getRandom().nextInt(80);
            if (!(level() instanceof ServerLevel level)) {
                return;
            }
            // Prefers gifting an item. Happy particles show only when no gift was made.
            if (partner != null && exchange(level, partner)) {
                return;
            }
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 1.4, getZ(),
                    3, 0.3, 0.2, 0.3, 0.01);
        }

        private Goblin nearestGatherer() {
            // Any other living goblin within 6 blocks that has a gather point counts, even one
            // with a different point.
            return level().getEntitiesOfClass(Goblin.class, getBoundingBox().inflate(6.0),
                            goblin -> goblin != Goblin.this && goblin.isAlive() && goblin.gatherPoint != null)
                    .stream().min(Comparator.comparingDouble(Goblin.this::distanceToSqr)).orElse(null);
        }

        private boolean exchange(ServerLevel level, Goblin partner) {
            // Hand one random backpack item to the partner if it has room.
            if (!backpack.isEmpty() && partner.backpack.size() < partner.variant.capacity()) {
                // Takes one item from a random stack, removing the entry if that emptied it.
                int index = getRandom().nextInt(backpack.size());
                ItemStack stack = backpack.get(index);
                ItemStack moved = stack.copyWithCount(1);
                stack.shrink(1);
                if (stack.isEmpty()) {
                    backpack.remove(index);
                }
                // Added as a new entry without merging. The partner's capacity was checked in
                // entries above.
                partner.backpack.add(moved);
                level.playSound(null, blockPosition(), SoundEvents.ITEM_PICKUP,
                        SoundSource.HOSTILE, 0.6F, 1.2F);
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 1.3, getZ(),
                        5, 0.3, 0.3, 0.3, 0.02);
                return true;
            }
            return false;
        }
    }

    /** Eats from the backpack when below half health (a youngster below 30%). */
    private final class EatGoal extends Goal {
        /**
         * MOVE only. At priority 3 it cannot take MOVE from a running FleeGoal or CombatGoal, so
         * eating waits for a lull.
         */
        EatGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Uses the same thresholds as tryEat, so the start call below finds food and eats.
            return eatCooldown <= 0 && chargeTicks <= 0
                    && getHealth() < getMaxHealth() * (variant == GoblinVariant.YOUNG ? 0.3F : 0.5F)
                    && hasFood();
        }

        @Override
        public boolean canContinueToUse() {
            // One-shot: it eats one item in start and ends, and eatCooldown spaces repeats by 3
            // seconds.
            return false;
        }

        @Override
        public void start() {
            // Stops to eat.
            getNavigation().stop();
            tryEat();
        }

        private boolean hasFood() {
            // Any food stack at all counts.
            for (ItemStack stack : backpack) {
                if (stack.get(DataComponents.FOOD) != null) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Walks over dropped items that are worth taking. */
    private final class PickupGoal extends Goal {
        /**
         * The item being walked to. stop clears it.
         */
        private ItemEntity target;

        PickupGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // The 12-tick pickupCooldown spaces out searches and pickups.
            if (pickupCooldown > 0 || !(level() instanceof ServerLevel level)) {
                return false;
            }
            // No looting while fighting, charging, leaping or with a full backpack.
            if (getTarget() != null || chargeTicks > 0 || leapTicks > 0 || backpackFull()) {
                return false;
            }
            // findLoot is run each time canUse is checked.
            target = findLoot(level);
            return target != null && target.isAlive();
        }

        @Override
        public boolean canContinueToUse() {
            // Gives up if the item disappears, becomes unstorable, or the backpack fills on the
            // way.
            return target != null && target.isAlive() && !backpackFull()
                    && canStore(target.getItem());
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            if (target == null) {
                return;
            }
            // Walks until within about 1.26 blocks (1.6 is that distance squared).
            if (distanceToSqr(target) > 1.6) {
                getNavigation().moveTo(target, 1.2);
                return;
            }
            // absorb works on the entity's own stack, shrinking it by whatever it took.
            ItemStack stack = target.getItem();
            absorb(stack);
            // The entity is discarded when fully taken. Otherwise setItem writes back the
            // remainder.
            if (stack.isEmpty()) {
                target.discard();
            } else {
                target.setItem(stack);
            }
            // At least 12 ticks before the goal may start again.
            pickupCooldown = 12;
            if (level() instanceof ServerLevel level) {
                level.playSound(null, blockPosition(), SoundEvents.ITEM_PICKUP,
                        SoundSource.HOSTILE, 0.5F, 1.4F);
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 1.0, getZ(),
                        3, 0.2, 0.2, 0.2, 0.01);
            }
        }

        @Override
        public void stop() {
            // Clearing the reference keeps a stale item out of the next run.
            target = null;
            getNavigation().stop();
        }
    }
}
