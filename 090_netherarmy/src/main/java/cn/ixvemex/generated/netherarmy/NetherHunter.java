/*
 * Defines a wither-skeleton mob that fights with a bow, crossbow or trident, fires burning wither
 * arrows, dodges incoming projectiles and keeps its distance from targets. registerGoals removes
 * the inherited bow, crossbow and melee goals and adds four goals in priority order. The ranged
 * goal and the melee goal check the main-hand item every time they are polled, so the held
 * equipment alone decides which of them runs. finalizeSpawn rolls the gear: a bow that is
 * sometimes enchanted, leather armor pieces by chance with optional enchantments, and a rare
 * skeleton horse mount. The ranged goal handles movement and shot timing and calls
 * performRangedAttack, which chooses the crossbow, trident or bow path from what is held.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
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
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class NetherHunter extends WitherSkeleton implements CrossbowAttackMob {
    private static final double SKELETON_FOLLOW_RANGE = 16.0D;
    private static final double NETHER_HUNTER_FOLLOW_RANGE = 24.0D;
    private static final float SKELETON_BOW_RANGE = 15.0F;
    /**
     * Works out to 22.5 blocks. It is compared squared (506.25) against distanceToSqr, both for
     * standing still and for allowing a shot.
     */
    private static final float NETHER_HUNTER_BOW_RANGE = SKELETON_BOW_RANGE * 1.5F;
    /**
     * Below this distance (100 when squared) the ranged goal strafes backward instead of holding
     * position or approaching.
     */
    private static final float RETREAT_DISTANCE = 10.0F;
    /**
     * The offset in blocks from the target for the four fallback path destinations tried when no
     * direct path reaches the target.
     */
    private static final double DETOUR_DISTANCE = 5.0D;
    /**
     * The number of moveTowardTarget calls to wait between path recalculations while navigation is
     * still in progress.
     */
    private static final int PATH_RECALCULATION_INTERVAL = 8;

    public NetherHunter(EntityType<? extends WitherSkeleton> entityType, Level level) {
        super(entityType, level);
        // Right-handedness is forced here, after finalizeSpawn, and by the isLeftHanded and
        // getMainArm overrides, so the main arm never flips.
        this.setLeftHanded(false);
        this.xpReward = 8;
    }

    @Override
    public boolean isLeftHanded() {
        return false;
    }

    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the base skeleton attributes and overrides only the follow range, raising it
        // to 24 blocks.
        return AbstractSkeleton.createAttributes()
                .add(Attributes.FOLLOW_RANGE, NETHER_HUNTER_FOLLOW_RANGE);
    }

    @Override
    protected void registerGoals() {
        // The inherited goals are registered first so that the weapon goals they include can be
        // filtered out below.
        super.registerGoals();

        // isGoalType also unwraps WrappedGoal, because the goal selector stores each goal inside a
        // wrapper and a plain instanceof test on the entries would never match.
        this.goalSelector.removeAllGoals(goal -> isGoalType(goal, RangedBowAttackGoal.class));
        this.goalSelector.removeAllGoals(goal -> isGoalType(goal, MeleeAttackGoal.class));
        this.goalSelector.removeAllGoals(goal -> isGoalType(goal, RangedCrossbowAttackGoal.class));

        // Dodging has the highest priority and claims MOVE and LOOK, so while a projectile is
        // detected it preempts the ranged goal, which uses the same flags.
        this.goalSelector.addGoal(1, new ProjectileDodgeGoal(this));
        // This goal only runs while a crossbow is held. The bow/trident goal and the melee goal
        // below reject crossbows, so the three never compete for the same weapon.
        this.goalSelector.addGoal(2, new RangedCrossbowAttackGoal<>(this, 1.0D, 22.0F));
        this.goalSelector.addGoal(3, new NetherHunterRangedAttackGoal(this));
        this.goalSelector.addGoal(4, new NetherHunterMeleeAttackGoal(this, 1.2D, true));
    }

    @Override
    public boolean canFireProjectileWeapon(ProjectileWeaponItem projectileWeapon) {
        // Only bows and crossbows are accepted as projectile weapons. Tridents are handled
        // separately in performRangedAttack.
        return projectileWeapon instanceof BowItem || projectileWeapon instanceof CrossbowItem;
    }

    @Override
    public boolean canHoldItem(ItemStack stack) {
        net.minecraft.world.item.Item item = stack.getItem();
        // Bows, crossbows and tridents are always accepted. Any other projectile weapon is
        // refused, and everything else is decided by the inherited rule.
        return item instanceof BowItem
                || item instanceof CrossbowItem
                || item instanceof TridentItem
                || (!(item instanceof ProjectileWeaponItem) && super.canHoldItem(stack));
    }

    @Override
    public boolean wantsToPickUp(ItemStack stack) {
        // finalizeSpawn turns off loot pickup, so a freshly spawned hunter wants nothing unless
        // pickup is enabled again later.
        return this.canPickUpLoot() && this.canHoldItem(stack);
    }

    /**
     * Left empty so that equipment changes do not swap goals. Weapon choice is made by the canUse
     * checks of the goals registered above.
     */
    @Override
    public void reassessWeaponGoal() {
    }

    /**
     * Charging state is not tracked, so calls from the crossbow attack logic have no effect here.
     */
    @Override
    public void setChargingCrossbow(boolean chargingCrossbow) {
    }

    @Override
    public LivingEntity getTarget() {
        // Only delegates to the parent method. This makes the inherited method serve as the
        // CrossbowAttackMob target accessor.
        return super.getTarget();
    }

    /**
     * Empties the charged-projectiles component of a held crossbow, so after a shot the crossbow
     * reads as unloaded. It does nothing for any other item.
     */
    public void onCrossbowAttackPerformed() {
        ItemStack held = this.getMainHandItem();
        if (held.getItem() instanceof CrossbowItem) {
            held.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY);
        }
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficultyInstance) {
        // Gives a plain bow that never drops. finalizeSpawn then overwrites the main hand with its
        // own, possibly enchanted, bow.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override
    protected void populateDefaultEquipmentEnchantments(ServerLevelAccessor serverLevelAccessor, RandomSource random, DifficultyInstance difficultyInstance) {
        // Enchantments are applied in finalizeSpawn instead.
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnGroupData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
        // Handedness is forced to right again after the inherited spawn setup, which may have
        // assigned it at random.
        this.setLeftHanded(false);

        RandomSource random = this.getRandom();
        ServerLevel serverLevel = level.getLevel();

        ItemStack bow = new ItemStack(Items.BOW);
        // There is a 10% chance that the bow gets two enchantments. Either way the bow never
        // drops, and loot pickup is disabled so the hunter keeps this loadout.
        if (random.nextFloat() < 0.10F) {
            addExactlyTwoBowEnchantments(serverLevel, random, bow);
        }
        this.setItemSlot(EquipmentSlot.MAINHAND, bow);
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        this.setCanPickUpLoot(false);

        // Each piece is equipped with its own chance: helmet and boots 20%, chestplate and
        // leggings 15%. Each call consumes its own random draws, so the call order affects the
        // results.
        equipLeatherArmor(serverLevel, random, EquipmentSlot.HEAD, Items.LEATHER_HELMET, 0.20F);
        equipLeatherArmor(serverLevel, random, EquipmentSlot.FEET, Items.LEATHER_BOOTS, 0.20F);
        equipLeatherArmor(serverLevel, random, EquipmentSlot.CHEST, Items.LEATHER_CHESTPLATE, 0.15F);
        equipLeatherArmor(serverLevel, random, EquipmentSlot.LEGS, Items.LEATHER_LEGGINGS, 0.15F);

        // There is a 5% chance to spawn mounted. This roll comes after the armor rolls in the same
        // random stream.
        if (random.nextFloat() < 0.05F) {
            spawnSkeletonHorse(serverLevel);
        }

        return result;
    }

    /**
     * The parameter named dropChance is used as the chance of equipping the piece at all. Equipped
     * pieces always get a drop chance of zero.
     */
    private void equipLeatherArmor(ServerLevel level, RandomSource random, EquipmentSlot slot, net.minecraft.world.item.Item item, float dropChance) {
        if (random.nextFloat() >= dropChance) {
            return;
        }

        ItemStack armor = new ItemStack(item);
        // There is a separate 10% roll to enchant a piece that was equipped. For example, a helmet
        // ends up enchanted with a chance of 0.20 × 0.10 = 2%.
        if (random.nextFloat() < 0.10F) {
            addRandomCompatibleArmorEnchantments(level, random, armor, slot);
        }
        this.setItemSlot(slot, armor);
        this.setDropChance(slot, 0.0F);
    }

    private void addRandomCompatibleArmorEnchantments(ServerLevel level, RandomSource random, ItemStack armor, EquipmentSlot slot) {
        var registry = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        List<net.minecraft.core.Holder.Reference<Enchantment>> candidates = new ArrayList<>();
        // Every registered enchantment is considered, so enchantments added by data packs can also
        // appear if they fit the piece and its slot.
        for (net.minecraft.core.Holder.Reference<Enchantment> enchantment : registry.listElements().toList()) {
            Enchantment value = enchantment.value();
            // The binding and vanishing curses are always excluded from the candidates.
            if (enchantment.is(Enchantments.BINDING_CURSE) || enchantment.is(Enchantments.VANISHING_CURSE)) {
                continue;
            }
            // A candidate must accept the item and also apply to the slot it is worn in.
            if (value.canEnchant(armor) && value.matchingSlot(slot)) {
                candidates.add(enchantment);
            }
        }
        addCompatibleRandomEnchantments(random, armor, candidates, 3);
    }

    private void addExactlyTwoBowEnchantments(ServerLevel level, RandomSource random, ItemStack bow) {
        var registry = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        // Candidates are the default-namespace keys in this list. Shuffling and then taking the
        // first two gives two distinct picks.
        List<String> pool = new ArrayList<>(List.of("power", "punch", "infinity", "unbreaking", "mending"));
        // The shuffle uses a java.util.Random seeded from the mob's random source, so its outcome
        // follows that source's stream.
        Collections.shuffle(pool, new java.util.Random(random.nextLong()));

        for (int i = 0; i < 2; i++) {
            ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(pool.get(i)));
            // A key missing from the registry is skipped and not replaced, so the bow can end up
            // with fewer than two enchantments.
            net.minecraft.core.Holder.Reference<Enchantment> holder = registry.get(key)
                    .orElse(null);
            if (holder != null) {
                // The level is 1 or 2, capped by the enchantment's max level. An enchantment whose
                // max level is 1 always gets level 1.
                bow.enchant(holder, 1 + random.nextInt(Math.min(2, holder.value().getMaxLevel())));
            }
        }
    }

    /**
     * Adds a random number of mutually compatible enchantments from the shuffled candidates. The
     * list passed in is shuffled in place.
     */
    private static void addCompatibleRandomEnchantments(
            RandomSource random,
            ItemStack stack,
            List<net.minecraft.core.Holder.Reference<Enchantment>> candidates,
            int maxCount) {
        // With no candidates the stack is left unchanged and no random values are consumed.
        if (candidates.isEmpty()) {
            return;
        }

        Collections.shuffle(candidates, new java.util.Random(random.nextLong()));
        // The target count is between 1 and min(maxCount, size). For example, 5 candidates with
        // maxCount 3 give nextInt(3), so 1 to 3 enchantments.
        int target = 1 + random.nextInt(Math.min(maxCount, candidates.size()));
        List<net.minecraft.core.Holder.Reference<Enchantment>> chosen = new ArrayList<>();

        for (net.minecraft.core.Holder.Reference<Enchantment> candidate : candidates) {
            boolean conflicts = false;
            for (net.minecraft.core.Holder.Reference<Enchantment> selected : chosen) {
                // A candidate is compared against every enchantment already chosen. One
                // incompatibility is enough to skip it.
                if (!Enchantment.areCompatible(candidate, selected)) {
                    conflicts = true;
                    break;
                }
            }

            if (conflicts) {
                continue;
            }

            chosen.add(candidate);
            // Levels are capped at 3 even when the enchantment allows more. For example, a max
            // level of 4 gives 1 + nextInt(3), so level 1 to 3.
            int maxLevel = Math.min(3, candidate.value().getMaxLevel());
            stack.enchant(candidate, 1 + random.nextInt(maxLevel));

            // Returns once the target is reached. If conflicts use up the list first, fewer than
            // the target are applied.
            if (chosen.size() >= target) {
                return;
            }
        }
    }

    private void spawnSkeletonHorse(ServerLevel level) {
        // The entity factory can return null, and in that case no horse is spawned.
        SkeletonHorse horse = EntityType.SKELETON_HORSE.create(level);
        if (horse == null) {
            return;
        }

        // The horse is placed at the hunter's position, marked tamed and made persistent so it
        // does not despawn as an ordinary mob would.
        horse.setPos(this.getX(), this.getY(), this.getZ());
        horse.setTamed(true);
        horse.setPersistenceRequired();
        // The hunter only mounts if the horse was actually added to the level. The force flag
        // skips the usual mounting checks.
        if (level.addFreshEntity(horse)) {
            this.startRiding(horse, true);
        }
    }

    @Override
    protected int getAttackInterval() {
        // This is the delay in ticks between bow or trident shots outside Hard difficulty.
        // getAttackIntervalForDifficulty chooses between this value and the Hard one.
        return 33;
    }

    @Override
    protected int getHardAttackInterval() {
        // This is the shorter delay in ticks used on Hard difficulty.
        return 16;
    }

    @Override
    protected AbstractArrow getArrow(ItemStack arrow, float pullProgress, ItemStack bow) {
        AbstractArrow projectile = super.getArrow(arrow, pullProgress, bow);
        // Every arrow is set on fire for 5 seconds. Only plain Arrow instances also carry a Wither
        // effect, lasting 100 ticks (5 seconds).
        projectile.igniteForSeconds(5.0F);
        if (projectile instanceof Arrow normalArrow) {
            normalArrow.addEffect(new MobEffectInstance(MobEffects.WITHER, 100));
        }
        return projectile;
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // A held crossbow takes priority and goes through the interface's crossbow attack at
        // velocity 1.6, ignoring power.
        if (this.isHolding(stack -> stack.getItem() instanceof CrossbowItem)) {
            performCrossbowAttack(this, 1.6F);
            return;
        }

        // The main hand is chosen if it holds a bow or trident. Otherwise the off hand is used,
        // and the checks below stop if that hand holds neither.
        InteractionHand hand = ProjectileUtil.getWeaponHoldingHand(this, item -> item instanceof BowItem || item instanceof TridentItem);
        ItemStack usedWeapon = this.getItemInHand(hand);
        if (usedWeapon.getItem() instanceof TridentItem) {
            ThrownTrident trident = MobThrownTridentHandler.create(this.level(), this, usedWeapon);
            double dx = target.getX() - this.getX();
            // The aim point is one third of the way up the target's height. Tridents fly at 2.5 ×
            // power, so a target at 15 of the 22.5-block range gives about 1.67.
            double dy = target.getY(1.0D / 3.0D) - trident.getY();
            double dz = target.getZ() - this.getZ();
            trident.shoot(dx, dy, dz, 2.5F * power, 1.0F);
            this.playSound(SoundEvents.TRIDENT_THROW.value(), 1.0F, 0.8F + this.getRandom().nextFloat() * 0.4F);
            this.level().addFreshEntity(trident);
            return;
        }

        if (!(usedWeapon.getItem() instanceof BowItem)) {
            return;
        }

        // The arrow is built from whatever getProjectile supplies for this bow. The bow item can
        // then replace it through customArrow.
        ItemStack projectileStack = this.getProjectile(usedWeapon);
        AbstractArrow arrow = this.getArrow(projectileStack, power, usedWeapon);
        if (usedWeapon.getItem() instanceof ProjectileWeaponItem projectileWeapon) {
            arrow = projectileWeapon.customArrow(arrow, projectileStack, usedWeapon);
        }

        double dx = target.getX() - this.getX();
        double dy = target.getY(1.0D / 3.0D) - arrow.getY();
        double dz = target.getZ() - this.getZ();
        // The horizontal distance adds upward lift to the aim to allow for the arrow's drop. At 20
        // blocks, dy gains 4.
        double distance = Math.sqrt(dx * dx + dz * dz);
        // Inaccuracy shrinks with difficulty id: Easy (1) gives 10, Normal (2) gives 6 and Hard
        // (3) gives 2.
        int spread = 14 - 4 * this.level().getDifficulty().getId();

        arrow.shoot(dx, dy + distance * 0.2D, dz, 1.6F, spread);
        this.playSound(SoundEvents.SKELETON_SHOOT, 1.0F, 0.8F + this.getRandom().nextFloat() * 0.4F);
        this.level().addFreshEntity(arrow);
    }

    /**
     * A melee goal that runs only while the main hand holds no bow, crossbow or trident. The check
     * is repeated every poll, so a weapon change ends it.
     */
    private static final class NetherHunterMeleeAttackGoal extends MeleeAttackGoal {
        private final NetherHunter hunter;

        private NetherHunterMeleeAttackGoal(NetherHunter hunter, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(hunter, speedModifier, followingTargetEvenIfNotSeen);
            this.hunter = hunter;
        }

        @Override
        public boolean canUse() {
            return isMeleeWeapon(this.hunter.getMainHandItem()) && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return isMeleeWeapon(this.hunter.getMainHandItem()) && super.canContinueToUse();
        }
    }

    private static boolean isMeleeWeapon(ItemStack stack) {
        net.minecraft.world.item.Item item = stack.getItem();
        // An empty hand also counts as melee, because only the three ranged weapon types are
        // excluded.
        return !(item instanceof BowItem)
                && !(item instanceof CrossbowItem)
                && !(item instanceof TridentItem);
    }

    /**
     * Drives bow and trident combat. It retreats when the target is close, stands still when the
     * target is in range and visible, and otherwise paths toward it, firing on a per-difficulty
     * interval.
     */
    private static final class NetherHunterRangedAttackGoal extends Goal {
        private final NetherHunter hunter;
        private LivingEntity target;
        /**
         * Ticks left until the next shot attempt. It starts at 0, so the first eligible tick fires
         * at once.
         */
        private int attackTime;
        private int seeTime;
        /**
         * Ticks left before strafeBackward picks a new direction. A value of -1 forces a fresh
         * pick.
         */
        private int strafingTime;
        private int pathRecalculationCooldown;
        private boolean strafingClockwise;

        private NetherHunterRangedAttackGoal(NetherHunter hunter) {
            this.hunter = hunter;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity currentTarget = this.hunter.getTarget();
            if (currentTarget == null || !currentTarget.isAlive() || !isBowOrTrident()) {
                return false;
            }
            this.target = currentTarget;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends as soon as the mob switches to a different target or stops holding a bow or
            // trident.
            return this.target != null
                    && this.target.isAlive()
                    && this.hunter.getTarget() == this.target
                    && isBowOrTrident();
        }

        private boolean isBowOrTrident() {
            net.minecraft.world.item.Item item = this.hunter.getMainHandItem().getItem();
            return item instanceof BowItem || item instanceof TridentItem;
        }

        @Override
        public void start() {
            this.attackTime = 0;
            this.seeTime = 0;
            this.strafingTime = -1;
            this.pathRecalculationCooldown = 0;
            this.strafingClockwise = this.hunter.getRandom().nextBoolean();
            this.hunter.setAggressive(true);
        }

        @Override
        public void stop() {
            this.target = null;
            this.strafingTime = -1;
            this.pathRecalculationCooldown = 0;
            // Clears the aggressive flag, any item in use and the current path, so no movement
            // from this goal continues after it stops.
            this.hunter.setAggressive(false);
            this.hunter.stopUsingItem();
            this.hunter.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity currentTarget = this.hunter.getTarget();
            // The target is read again each tick, because the mob's target can change between
            // polls.
            if (currentTarget == null || !currentTarget.isAlive()) {
                return;
            }
            this.target = currentTarget;

            double distanceSqr = this.hunter.distanceToSqr(currentTarget);
            boolean seesTarget = this.hunter.getSensing().hasLineOfSight(currentTarget);
            if (seesTarget) {
                this.seeTime++;
            } else {
                this.seeTime = 0;
            }

            this.hunter.getLookControl().setLookAt(currentTarget, 30.0F, 30.0F);

            // Close targets make the hunter back away. Shooting is still allowed in that case,
            // since the firing check below only needs range and sight.
            if (distanceSqr < RETREAT_DISTANCE * RETREAT_DISTANCE) {
                strafeBackward(currentTarget);
            } else if (distanceSqr <= NETHER_HUNTER_BOW_RANGE * NETHER_HUNTER_BOW_RANGE && seesTarget) {
                this.strafingTime = -1;
                // In range with line of sight, the hunter halts its path and its movement so it
                // can shoot from a fixed spot.
                this.hunter.getNavigation().stop();
                this.hunter.stopInPlace();
            } else if (!seesTarget || distanceSqr > NETHER_HUNTER_BOW_RANGE * NETHER_HUNTER_BOW_RANGE) {
                this.strafingTime = -1;
                moveTowardTarget(currentTarget);
            }

            this.attackTime--;
            if (this.attackTime <= 0) {
                if (seesTarget && distanceSqr <= NETHER_HUNTER_BOW_RANGE * NETHER_HUNTER_BOW_RANGE) {
                    // Power is distance divided by range, so it grows with distance. At 15 blocks
                    // it is about 0.67, and it only reaches 1.0 at the full 22.5 blocks.
                    float power = (float) Math.sqrt(distanceSqr) / NETHER_HUNTER_BOW_RANGE;
                    this.hunter.performRangedAttack(currentTarget, power);
                    this.attackTime = this.hunter.getAttackIntervalForDifficulty();
                } else {
                    // Without a clear shot, another attempt is made in 5 ticks instead of waiting
                    // out a full interval.
                    this.attackTime = 5;
                }
            }
        }

        private void strafeBackward(LivingEntity target) {
            // The direction and duration are re-rolled when the counter runs out. Each run lasts 4
            // to 10 calls, using nextInt(7).
            if (this.strafingTime-- <= 0) {
                this.strafingClockwise = this.hunter.getRandom().nextBoolean();
                this.strafingTime = 4 + this.hunter.getRandom().nextInt(7);
            }

            this.hunter.getNavigation().stop();
            // The strafe moves backward at 0.625 and sideways at 0.5, with the side set by
            // strafingClockwise.
            this.hunter.getMoveControl().strafe(-0.625F, this.strafingClockwise ? 0.5F : -0.5F);
            this.hunter.getLookControl().setLookAt(target, 30.0F, 30.0F);
        }

        private void moveTowardTarget(LivingEntity target) {
            // The countdown only falls while this branch runs. The path is recalculated every 8
            // calls, or sooner once navigation goes idle.
            if (this.pathRecalculationCooldown-- > 0 && this.hunter.getNavigation().isInProgress()) {
                return;
            }
            this.pathRecalculationCooldown = PATH_RECALCULATION_INTERVAL;

            PathNavigation navigation = this.hunter.getNavigation();
            Path directPath = navigation.createPath(target, 0);
            if (usePath(navigation, directPath)) {
                return;
            }

            Vec3 toTarget = target.position().subtract(this.hunter.position());
            Vec3 horizontal = new Vec3(toTarget.x, 0.0D, toTarget.z);
            // When the target is almost straight above or below, there is no horizontal direction,
            // so positive z is used as a fixed fallback.
            if (horizontal.lengthSqr() < 1.0E-6D) {
                horizontal = new Vec3(0.0D, 0.0D, 1.0D);
            } else {
                horizontal = horizontal.normalize();
            }
            // The direction toward the target rotated 90 degrees in the horizontal plane, used for
            // the side detours.
            Vec3 side = new Vec3(-horizontal.z, 0.0D, horizontal.x);

            // Detours are tried in order: 5 blocks to one side of the target, then the other side,
            // then on the near side, then beyond it. The first reachable one is used.
            Vec3[] detourCandidates = new Vec3[] {
                    target.position().add(side.scale(DETOUR_DISTANCE)),
                    target.position().add(side.scale(-DETOUR_DISTANCE)),
                    target.position().subtract(horizontal.scale(DETOUR_DISTANCE)),
                    target.position().add(horizontal.scale(DETOUR_DISTANCE))
            };

            for (Vec3 detour : detourCandidates) {
                Path detourPath = navigation.createPath(detour.x, detour.y, detour.z, 0);
                if (usePath(navigation, detourPath)) {
                    return;
                }
            }

            // If no path can reach any point, the hunter still heads toward the target with a
            // normal move request.
            navigation.moveTo(target, 1.0D);
        }

        private boolean usePath(PathNavigation navigation, Path path) {
            // A path is rejected if it is missing, cannot reach its end, or is already finished.
            if (path == null || !path.canReach() || path.isDone()) {
                return false;
            }
            return navigation.moveTo(path, 1.0D);
        }
    }

    /**
     * Scans each tick for projectiles on course to pass near the hunter and runs diagonally away
     * from them. Every fresh detection restarts an 8-tick dodge window.
     */
    private static final class ProjectileDodgeGoal extends Goal {
        private static final double DETECTION_RADIUS = 16.0D;
        private static final double MAX_THREAT_TIME = 30.0D;
        private static final double THREAT_DISTANCE = 2.5D;
        private static final double DODGE_DISTANCE = 4.0D;
        private final NetherHunter hunter;
        private Projectile incomingProjectile;
        private int dodgeTime;
        private double dodgeX;
        private double dodgeZ;

        private ProjectileDodgeGoal(NetherHunter hunter) {
            this.hunter = hunter;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            this.incomingProjectile = findIncomingProjectile();
            return this.incomingProjectile != null;
        }

        @Override
        public boolean canContinueToUse() {
            // The goal keeps running until the dodge window runs out, even after the projectile is
            // gone.
            return this.dodgeTime > 0 && this.hunter.isAlive();
        }

        @Override
        public void start() {
            this.dodgeTime = 8;
            updateDodgeDirection();
            if (this.incomingProjectile != null) {
                // HunterHuntAdvancementHandler.onProjectileDodged is called on start and again on
                // every tick that finds a threat, so one projectile can trigger it several times.
                HunterHuntAdvancementHandler.onProjectileDodged(this.incomingProjectile);
            }
        }

        @Override
        public void tick() {
            // Scanning every tick lets a new or closer threat redirect a dodge that is already
            // under way.
            Projectile threat = findIncomingProjectile();
            if (threat != null) {
                this.incomingProjectile = threat;
                this.dodgeTime = 8;
                updateDodgeDirection();
                if (this.incomingProjectile != null) {
                    HunterHuntAdvancementHandler.onProjectileDodged(this.incomingProjectile);
                }
            } else {
                this.dodgeTime--;
            }

            if (this.dodgeTime > 0) {
                // Each tick the hunter paths 2.5 blocks along the dodge direction at speed 1.8,
                // measured from its current position.
                this.hunter.getNavigation().moveTo(
                        this.hunter.getX() + this.dodgeX * 2.5D,
                        this.hunter.getY(),
                        this.hunter.getZ() + this.dodgeZ * 2.5D,
                        1.8D);
            }
        }

        @Override
        public void stop() {
            this.incomingProjectile = null;
            this.dodgeTime = 0;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        private void updateDodgeDirection() {
            if (this.incomingProjectile == null) {
                return;
            }

            Vec3 motion = this.incomingProjectile.getDeltaMovement();
            // The horizontal direction from the projectile to the hunter. If the two overlap, the
            // reverse of the projectile's motion is used instead.
            Vec3 away = new Vec3(
                    this.hunter.getX() - this.incomingProjectile.getX(),
                    0.0D,
                    this.hunter.getZ() - this.incomingProjectile.getZ());
            if (away.lengthSqr() < 1.0E-6D) {
                away = new Vec3(-motion.x, 0.0D, -motion.z);
            }
            away = away.normalize();

            Vec3 horizontalMotion = new Vec3(motion.x, 0.0D, motion.z);
            Vec3 lateral;
            if (horizontalMotion.lengthSqr() < 1.0E-6D) {
                lateral = new Vec3(-away.z, 0.0D, away.x);
            } else {
                // The sideways axis is perpendicular to the projectile's horizontal flight. For a
                // projectile falling straight down it is perpendicular to the away direction.
                lateral = new Vec3(-horizontalMotion.z, 0.0D, horizontalMotion.x).normalize();
            }

            // Each candidate direction mixes 0.85 away with 0.65 to one side, so the hunter moves
            // back at about 37 degrees off the away line.
            Vec3 leftDodge = away.scale(0.85D).add(lateral.scale(0.65D)).normalize();
            Vec3 rightDodge = away.scale(0.85D).add(lateral.scale(-0.65D)).normalize();
            this.dodgeX = leftDodge.x;
            this.dodgeZ = leftDodge.z;

            // The side whose point 4 blocks out ends farther from the projectile's path wins. A
            // tie keeps the left side.
            if (distanceToProjectilePath(rightDodge) > distanceToProjectilePath(leftDodge)) {
                this.dodgeX = rightDodge.x;
                this.dodgeZ = rightDodge.z;
            }
        }

        /**
         * Returns the squared horizontal distance from the point 4 blocks along offsetDirection to
         * the projectile's forward ray. It returns 0 when the projectile is not moving
         * horizontally.
         */
        private double distanceToProjectilePath(Vec3 offsetDirection) {
            Vec3 motion = this.incomingProjectile.getDeltaMovement();
            Vec3 path = new Vec3(motion.x, 0.0D, motion.z);
            if (path.lengthSqr() < 1.0E-6D) {
                return 0.0D;
            }
            path = path.normalize();

            Vec3 candidate = new Vec3(
                    this.hunter.getX() + offsetDirection.x * DODGE_DISTANCE,
                    0.0D,
                    this.hunter.getZ() + offsetDirection.z * DODGE_DISTANCE);
            Vec3 projectile = new Vec3(this.incomingProjectile.getX(), 0.0D, this.incomingProjectile.getZ());
            Vec3 rel = candidate.subtract(projectile);
            // The projection is clamped at zero, so a point behind the projectile is measured to
            // the projectile itself rather than to the line extended backward.
            double along = Math.max(0.0D, rel.dot(path));
            Vec3 nearest = projectile.add(path.scale(along));
            return candidate.distanceToSqr(nearest);
        }

        private Projectile findIncomingProjectile() {
            List<Projectile> projectiles = this.hunter.level().getEntitiesOfClass(
                    Projectile.class,
                    this.hunter.getBoundingBox().inflate(DETECTION_RADIUS),
                    p -> {
                        if (!p.isAlive()) {
                            return false;
                        }
                        Entity owner = p.getOwner();
                        // The hunter's own projectiles are ignored, matched either by the same
                        // entity object or by the same UUID.
                        if (owner == this.hunter || (owner != null && owner.getUUID().equals(this.hunter.getUUID()))) {
                            return false;
                        }
                        Vec3 motion = p.getDeltaMovement();
                        if (motion.lengthSqr() <= 1.0E-6D) {
                            return false;
                        }

                        Vec3 toHunter = new Vec3(
                                this.hunter.getX() - p.getX(),
                                this.hunter.getEyeY() - p.getY(),
                                this.hunter.getZ() - p.getZ());
                        double speedSq = motion.lengthSqr();
                        // This is the tick of closest approach along the current velocity. For
                        // example, a projectile 10 blocks away moving 2 blocks per tick straight
                        // at the hunter gives 10×2/4 = 5.
                        double closestTime = toHunter.dot(motion) / speedSq;
                        // Projectiles moving away (negative time) or more than 30 ticks from
                        // closest approach are ignored.
                        if (closestTime < 0.0D || closestTime > MAX_THREAT_TIME) {
                            return false;
                        }

                        Vec3 closestPoint = p.position().add(motion.scale(closestTime));
                        // The predicted closest point must fall within 2.5 blocks of the hunter's
                        // feet position, although the timing above was measured toward its eye
                        // height.
                        if (closestPoint.distanceTo(this.hunter.position()) > THREAT_DISTANCE) {
                            return false;
                        }
                        return ProjectileFlightTracker.isActuallyFlying(p);
                    });

            Projectile nearest = null;
            double bestTime = Double.MAX_VALUE;
            for (Projectile projectile : projectiles) {
                Vec3 motion = projectile.getDeltaMovement();
                Vec3 toHunter = this.hunter.position().subtract(projectile.position());
                // The most urgent threat is the one with the smallest time of closest approach.
                // This time is measured to the feet position, unlike the filter above.
                double closestTime = toHunter.dot(motion) / motion.lengthSqr();
                if (closestTime < bestTime) {
                    bestTime = closestTime;
                    nearest = projectile;
                }
            }
            return nearest;
        }
    }

    private int getAttackIntervalForDifficulty() {
        Difficulty difficulty = this.level().getDifficulty();
        // Only Hard difficulty uses the 16-tick interval. Every other difficulty uses 33 ticks.
        return difficulty == Difficulty.HARD ? this.getHardAttackInterval() : this.getAttackInterval();
    }

    private static boolean isGoalType(Goal goal, Class<? extends Goal> goalType) {
        // Matches a goal directly or through its WrappedGoal wrapper, so selector entries can be
        // tested by the type of the goal inside them.
        return goalType.isInstance(goal) || goal instanceof WrappedGoal wrapped && goalType.isInstance(wrapped.getGoal());
    }
}
