/*
 * A player-owned golem mob that fights with whatever weapon it holds, repairs itself with soul
 * sand or soul soil, and blocks with an off-hand shield. The server tick drives the soul-ground
 * speed bonus and healing, bag healing, and a shield timer. doHurtTarget, hurt and the projectile
 * scan all feed that timer through raiseShield. Held equipment decides the AI: setItemSlot,
 * onAddedToLevel and loading call reassessWeaponGoal to swap the melee and bow goals, while the
 * trident, mace and crossbow goals check the held item themselves. Owner, mode, crossbow charging
 * and shield state are synced, and the mode gates following, guarding, strolling and hunting.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Combines golem behaviour with the crossbow-user and ranged-attacker callbacks that the vanilla
 * ranged goals call back into, and provides its own container menu.
 */
public class SoulsandFigurine extends AbstractGolem implements CrossbowAttackMob, RangedAttackMob, MenuProvider {
    /**
     * The owner UUID lives in synced data, so isOwnedBy and canConfigure give the same answer on
     * client and server; empty means unowned, which lets any player open the menu.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER = SynchedEntityData.defineId(SoulsandFigurine.class, EntityDataSerializers.OPTIONAL_UUID);
    /**
     * Written through setChargingCrossbow by the crossbow goal and read back through
     * isChargingCrossbow.
     */
    private static final EntityDataAccessor<Boolean> DATA_CHARGING_CROSSBOW = SynchedEntityData.defineId(SoulsandFigurine.class, EntityDataSerializers.BOOLEAN);
    /**
     * Server-side mirror of isShieldRaised, rewritten once per tick after updateShieldStance.
     */
    private static final EntityDataAccessor<Boolean> DATA_SHIELD_BLOCKING = SynchedEntityData.defineId(SoulsandFigurine.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds the mode as an enum ordinal decoded by SoulsandFigurineMode.byOrdinal; saves store the
     * serialized name instead, so saved data does not depend on the ordinal.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE = SynchedEntityData.defineId(SoulsandFigurine.class, EntityDataSerializers.INT);
    // 站在灵魂砂/灵魂土上时的移速加成；id 须在修饰符之前初始化
    private static final ResourceLocation SOUL_GROUND_SPEED_ID = ResourceLocation.fromNamespaceAndPath("netherarmy", "soulsand_figurine_soul_ground");
    /**
     * ADD_MULTIPLIED_TOTAL scales the final speed by 1.25: with the base 0.25 and no other
     * modifiers the figurine moves at 0.3125 on soul blocks. The fixed id is what hasModifier and
     * removeModifier look up.
     */
    private static final AttributeModifier SOUL_GROUND_SPEED = new AttributeModifier(SOUL_GROUND_SPEED_ID, 0.25D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    /**
     * Passed to RangedAttackGoal as its interval between throws.
     */
    private static final int TRIDENT_ATTACK_INTERVAL = 40; // 2s cooldown for throws
    private static final float TRIDENT_THROW_RADIUS = 10.0F; // throw only at range; melee up close
    private static final double TRIDENT_MELEE_ENTER_SQR = 4.0D; // 2 blocks — melee when closer than this
    private static final double TRIDENT_MELEE_EXIT_SQR = 6.25D; // 2.5 blocks — hysteresis exit
    private static final int TRIDENT_MELEE_INTERVAL = 20; // 1s cooldown for melee thrusts
    // Mace leap — close the gap vertically
    private static final double MACE_LEAP_UP = 0.8D;
    /**
     * Leap horizontal speed is distance divided by 9, capped at 0.7, so a target 3 blocks away
     * gets 0.33 and any target 6.3 blocks or more away gets the cap.
     */
    private static final double MACE_LEAP_TRAVEL_FACTOR = 9.0D;
    /**
     * Squared horizontal radius: the smash only lands once the falling figurine is within 1.5
     * blocks of the target's column.
     */
    private static final double MACE_SMASH_HORIZONTAL_SQR = 2.25D;
    /**
     * Set when MaceLeapGoal stops and counted down only inside its canUse, not per game tick.
     */
    private static final int MACE_LEAP_COOLDOWN = 40;
    /**
     * Used both as the crossbow goal's range and as the growth of the projectile search box in
     * detectIncomingProjectile, 16 blocks in every direction.
     */
    private static final float CROSSBOW_RADIUS = 16.0F;
    private static final float SKELETON_BOW_RADIUS = 15.0F;
    /**
     * Also the launch velocity for thrown tridents and crossbow shots, not only for bow arrows.
     */
    private static final float SKELETON_BOW_VELOCITY = 1.6F;
    /**
     * Fed into FOLLOW_RANGE in createAttributes, which bounds how far target searches reach.
     */
    private static final double SKELETON_FOLLOW_RANGE = 16.0D;
    private static final int SHIELD_REACT_TICKS = 14;                  // 察觉来袭弹射物时的举盾时长
    private static final int SHIELD_COMBAT_GUARD_TICKS = 6;
    /**
     * Squared 7-block range; while the target stays inside, the combat guard is refreshed for 6
     * ticks at a time.
     */
    private static final double SHIELD_COMBAT_GUARD_RANGE_SQR = 49.0D;
    private static final int SHIELD_ON_HURT_GUARD_TICKS = 24;
    /**
     * Blocked hits below 3 damage cost the shield no durability; see hurtCurrentlyUsedShield.
     */
    private static final float SHIELD_WEAR_DAMAGE_FLOOR = 3.0F;
    /**
     * After a successful hit the shield is forced down for this many ticks, even if a projectile
     * is detected.
     */
    private static final int ATTACK_SWING_LOCK_TICKS = 10;
    /**
     * A projectile counts as incoming only if the figurine lies at most 8 blocks ahead along its
     * flight line and within 0.8 blocks of that line, or within the body width if that is larger.
     */
    private static final double PROJECTILE_LOOKAHEAD = 8.0D;
    private static final double PROJECTILE_CORRIDOR = 0.8D;
    private static final int INVENTORY_HEAL_INTERVAL = 20;             // 背包中灵魂砂/土自动修复的冷却，1 秒
    private static final float INVENTORY_HEAL_AMOUNT = 4.0F;           // 2 心
    private static final float HAND_HEAL_AMOUNT = 4.0F;                // 每个灵魂砂/土 2 心
    /**
     * Shared by registerGoals and reassessWeaponGoal so the melee goal is always re-added at the
     * crossbow goal's priority number.
     */
    private static final int MELEE_PRIORITY = 4;

    /**
     * Four-slot bag that holds soul repair items for updateInventoryHeal and spare ammo for
     * findBagAmmo; it is saved under "Inventory" and emptied on death.
     */
    private final SimpleContainer inventory = new SimpleContainer(4);

    /**
     * Remaining ticks the shield should stay up; raiseShield only raises it through Math.max, and
     * updateShieldStance counts it down.
     */
    private int shieldHoldTicks;
    /**
     * While above zero the shield is held down and isShieldRaised reports false;
     * updateShieldStance counts it down.
     */
    private int shieldSwingLockTicks;
    /**
     * tickCount at which the post-hit guard window ends; set to 20 ticks after each successful
     * melee hit.
     */
    private int attackIntervalEndTick;
    /**
     * Ticks left before the bag may spend another soul item.
     */
    private int inventoryHealCooldown;
    /**
     * Consecutive ticks on soul ground; each 20th tick heals one point, and stepping off resets
     * the count.
     */
    private int soulGroundHealTicks;
    /**
     * Guard anchor; null until guard mode is entered, the entity is added in guard mode, or a
     * saved home is loaded. ReturnHomeGoal ignores it outside guard mode.
     */
    private BlockPos homePos;

    private TridentAttackGoal tridentGoal;
    private RangedCrossbowAttackGoal<SoulsandFigurine> crossbowGoal;
    /**
     * Kept so reassessWeaponGoal can remove and re-add this same melee goal; null until
     * registerGoals assigns it.
     */
    private MeleeAttackGoal meleeGoal;

    public SoulsandFigurine(EntityType<? extends SoulsandFigurine> type, Level level) {
        super(type, level);
        // Handedness is also pinned by the overrides below, so trident, mace and shield code can
        // treat the main hand as right and the shield as off-hand.
        setLeftHanded(false);
        setCanPickUpLoot(false);
        // Together with removeWhenFarAway returning false, the figurine is never despawned.
        setPersistenceRequired();
        // Every equipment slot drops with chance 1.0 on death.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            setDropChance(slot, 1.0F);
        }
    }

    // ============ 右手 ============

    @Override
    public boolean isLeftHanded() {
        return false;
    }

    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    // ============ 属性 ============

    public static AttributeSupplier.Builder createAttributes() {
        // Starting stats: 30 health, 10 armor and half knockback resistance; a step height of 1.0
        // lets it walk up full blocks without jumping.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 30.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.ARMOR, 10.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5D)
                .add(Attributes.FOLLOW_RANGE, SKELETON_FOLLOW_RANGE)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    // ============ 同步数据 ============

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Every accessor declared above gets its default here, before any get or set on it; the
        // mode starts at DEFAULT's ordinal.
        super.defineSynchedData(builder);
        builder.define(DATA_OWNER, Optional.empty());
        builder.define(DATA_CHARGING_CROSSBOW, false);
        builder.define(DATA_SHIELD_BLOCKING, false);
        builder.define(DATA_MODE, SoulsandFigurineMode.DEFAULT.ordinal());
    }

    // ============ AI ============

    @Override
    protected void registerGoals() {
        // The home and owner goals share priority 1 and both claim MOVE; each runs only while
        // there is no target and only in its own mode.
        this.goalSelector.addGoal(1, new ReturnHomeGoal(this));      // 驻守模式无目标时回到驻守点
        this.goalSelector.addGoal(1, new FollowOwnerGoal(this));     // 跟随模式下无目标时贴着主人
        // Created before the first reassessWeaponGoal call at the end of this method, which does
        // nothing while meleeGoal is null.
        this.meleeGoal = new MeleeAttackGoal(this, 1.0D, true);
        this.goalSelector.addGoal(2, new TridentMeleeGoal(this));    // 持叉近身捅刺
        this.goalSelector.addGoal(2, new MaceLeapGoal(this));        // 狼牙锤跳起重锤
        this.tridentGoal = new TridentAttackGoal(this, TRIDENT_THROW_RADIUS);
        this.goalSelector.addGoal(3, tridentGoal);                   // 远程投叉
        this.crossbowGoal = new RangedCrossbowAttackGoal<>(this, 1.0D, CROSSBOW_RADIUS);
        this.goalSelector.addGoal(4, crossbowGoal);                  // 弩
        // Added here, then removed again by reassessWeaponGoal below if a bow or crossbow is held.
        this.goalSelector.addGoal(MELEE_PRIORITY, meleeGoal);
        this.goalSelector.addGoal(5, new ModeStrollGoal(this));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Also installs the bow goal when a bow is already in hand.
        reassessWeaponGoal();

        // Target priorities: defending the owner from its attacker beats joining the owner's
        // fight, which beats retaliation and, last, mode-driven hunting. HurtByTargetGoal is told
        // to ignore hits from other figurines.
        this.targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this, SoulsandFigurine.class));
        this.targetSelector.addGoal(4, new ModeTargetGoal(this));
    }

    /**
     * 按手持武器切换近战目标：持弩或弓时撤下近战，并按当前手持重建弓的射击目标。
     */
    public void reassessWeaponGoal() {
        // Goals are only managed on the server; calls that arrive before registerGoals has set
        // meleeGoal return here.
        if (level().isClientSide || meleeGoal == null) {
            return;
        }
        // Removing first means repeated calls never stack a second copy of the melee goal.
        this.goalSelector.removeGoal(meleeGoal);
        // Either hand counts, so a bow or crossbow in the off hand also drops melee.
        boolean longReach = isHolding(stack -> stack.getItem() instanceof CrossbowItem) || isHolding(stack -> stack.getItem() instanceof BowItem);
        if (!longReach) {
            this.goalSelector.addGoal(MELEE_PRIORITY, meleeGoal);
        }
        // The bow goal is rebuilt on every call, so a difficulty change only takes effect at the
        // next equipment change, add to the world or reload.
        applyBowRadius(SKELETON_BOW_RADIUS);
    }

    /**
     * 移除旧的弓射击目标，手持弓时按当前难度的射击间隔重建。
     */
    private void applyBowRadius(float radius) {
        // Removes the first RangedBowAttackGoal found; the goal added below is the only one of
        // that kind this class creates, always at priority 4.
        this.goalSelector.getAvailableGoals().stream()
                .map(WrappedGoal::getGoal)
                .filter(RangedBowAttackGoal.class::isInstance)
                .findFirst()
                .ifPresent(this.goalSelector::removeGoal);
        if (isHolding(stack -> stack.getItem() instanceof BowItem)) {
            // Hard difficulty halves the shot interval to 20 ticks, one shot per second, against
            // 40 elsewhere.
            int interval = this.level().getDifficulty() == Difficulty.HARD ? 20 : 40;
            this.goalSelector.addGoal(4, new SoulsandFigurineBowAttackGoal(this, 1.0D, interval, radius));
        }
    }

    // ============ 主人 ============

    public Optional<UUID> getOwnerUUID() {
        return this.entityData.get(DATA_OWNER);
    }

    public void setOwnerUUID(UUID uuid) {
        this.entityData.set(DATA_OWNER, Optional.ofNullable(uuid));
    }

    /**
     * On the server any living entity with the UUID counts as the owner; otherwise, or when that
     * lookup finds nothing living, only a loaded player with that UUID is returned. Returns null
     * when unowned or when the owner is not loaded.
     */
    public LivingEntity getOwner() {
        Optional<UUID> uuid = getOwnerUUID();
        if (uuid.isEmpty()) {
            return null;
        }
        if (level() instanceof ServerLevel serverLevel) {
            Entity e = serverLevel.getEntity(uuid.get());
            if (e instanceof LivingEntity living) {
                return living;
            }
        }
        return level().getPlayerByUUID(uuid.get());
    }

    public boolean isOwnedBy(LivingEntity entity) {
        // False for null, for an unowned figurine, and for any entity whose UUID differs.
        return entity != null && getOwnerUUID().filter(uuid -> uuid.equals(entity.getUUID())).isPresent();
    }

    public boolean hasOwner() {
        return getOwnerUUID().isPresent();
    }

    /**
     * Any player may configure an unowned figurine; once it is owned, only the owner may.
     */
    public boolean canConfigure(Player player) {
        return player != null && (isOwnedBy(player) || !hasOwner());
    }

    // ============ 背包 ============

    public SimpleContainer getInventory() {
        return inventory;
    }

    /**
     * Server-only hook for re-picking weapon goals after equipment changes made elsewhere.
     */
    public void onEquipmentChanged() {
        if (!level().isClientSide) {
            reassessWeaponGoal();
        }
    }

    // ============ 动画/状态 ============

    public boolean isChargingCrossbow() {
        return this.entityData.get(DATA_CHARGING_CROSSBOW);
    }

    public boolean isBlockingShield() {
        return this.entityData.get(DATA_SHIELD_BLOCKING);
    }

    /**
     * True only while aggressive with a vanilla bow in the main hand; an off-hand bow does not
     * count.
     */
    public boolean isHoldingBowForShooting() {
        return isAggressive() && getMainHandItem().is(Items.BOW);
    }

    // ============ 模式 ============

    public SoulsandFigurineMode getMode() {
        return SoulsandFigurineMode.byOrdinal(this.entityData.get(DATA_MODE));
    }

    /**
     * The ordinal is written on both sides, but onModeChanged runs only on the server and only
     * when the mode actually changes.
     */
    public void setMode(SoulsandFigurineMode mode) {
        SoulsandFigurineMode previous = getMode();
        this.entityData.set(DATA_MODE, mode.ordinal());
        if (!level().isClientSide && mode != previous) {
            onModeChanged(previous, mode);
        }
    }

    private void onModeChanged(SoulsandFigurineMode previous, SoulsandFigurineMode mode) {
        if (mode == SoulsandFigurineMode.GUARD && previous != SoulsandFigurineMode.GUARD) {
            // Entering guard pins home to the current block; a guard-to-guard set keeps the old
            // home because the change check above skips it.
            this.homePos = blockPosition();
        }
        if (!mode.huntsHostiles()) {
            // Modes that do not hunt drop the current target at once rather than finishing the
            // fight.
            setTarget(null);
        }
        // Any path from the previous mode is cancelled, so the new mode's goals start from a
        // standstill.
        getNavigation().stop();
    }

    // ============ 药水效果避让 ============
    // 魅惑、叛乱及一切有害效果都不会作用于傀儡。

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // Mesmerized and rebellion effects are refused whatever their category; any other effect
        // is accepted unless it is HARMFUL, so beneficial and neutral effects still apply.
        Holder<MobEffect> holder = effect.getEffect();
        if (holder.value() instanceof MesmerizedMobEffect || holder.value() instanceof RebellionMobEffect) {
            return false;
        }
        return holder.value().getCategory() != MobEffectCategory.HARMFUL;
    }

    // ============ 灵魂砂/土修复 ============

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);

        // Repair wins over the menu, but only when damaged; at full health the same click falls
        // through to opening the menu.
        if (isSoulRepairItem(held) && getHealth() < getMaxHealth()) {
            if (!level().isClientSide) {
                // Each item restores 4 health, for example 21 of 30 becomes 25, and one item is
                // taken from the player's stack through consume.
                heal(HAND_HEAL_AMOUNT);
                playSound(SoundEvents.SOUL_SAND_PLACE, 1.0F, 1.0F);
                held.consume(1, player);
            }
            // Reports success on the client as well, so the click resolves there while the server
            // does the healing.
            return InteractionResult.sidedSuccess(level().isClientSide);
        }

        // Sneak-clicking skips both the menu and the not-owner message and goes straight to the
        // default handling.
        if (!player.isSecondaryUseActive()) {
            if (canConfigure(player)) {
                if (player instanceof ServerPlayer serverPlayer) {
                    // The entity id written here is what createClientMenu reads back on the
                    // client, so the written and read fields must stay in the same order.
                    serverPlayer.openMenu(this, buf -> buf.writeVarInt(getId()));
                }
                // CONSUME is returned on both sides; only the server actually opens the menu.
                return InteractionResult.CONSUME;
            }
            // Limited to the main hand because interaction runs once per hand, which would
            // otherwise show the message twice.
            if (hand == InteractionHand.MAIN_HAND && player instanceof ServerPlayer serverPlayer) {
                serverPlayer.displayClientMessage(Component.translatable("entity.netherarmy.soulsand_figurine.not_owner"), true);
            }
        }
        return super.mobInteract(player, hand);
    }

    // ============ GUI ============

    @Override
    public Component getDisplayName() {
        // A custom name takes precedence over the translated container title.
        return hasCustomName() ? super.getDisplayName() : Component.translatable("container.netherarmy.soulsand_figurine");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new SoulsandFigurineMenu(containerId, playerInventory, this);
    }

    public static SoulsandFigurineMenu createClientMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Reads the id written by the openMenu callback in mobInteract.
        int entityId = buf.readVarInt();
        Entity entity = inventory.player.level().getEntity(entityId);
        if (entity instanceof SoulsandFigurine figurine) {
            return new SoulsandFigurineMenu(containerId, inventory, figurine);
        }
        // If the client cannot find that entity, the menu is bound to a freshly created, unspawned
        // figurine instead.
        return new SoulsandFigurineMenu(containerId, inventory, GeneratedMod.SOULSAND_FIGURINE.get().create(inventory.player.level()));
    }

    // ============ 每帧行为 ============

    @Override
    public void onAddedToLevel() {
        // When added in guard mode with no saved home, the current block becomes home; the weapon
        // goals are then re-evaluated for the equipment it arrived with.
        super.onAddedToLevel();
        if (!level().isClientSide) {
            if (getMode() == SoulsandFigurineMode.GUARD && homePos == null) {
                this.homePos = blockPosition();
            }
            reassessWeaponGoal();
        }
    }

    @Override
    public void aiStep() {
        // Advances the arm-swing animation counter before the base AI step runs.
        updateSwingTime();
        super.aiStep();
    }

    @Override
    public void tick() {
        // The client stops after the vanilla tick; everything below is server-driven and reaches
        // clients through synced data.
        super.tick();
        if (level().isClientSide) {
            return;
        }

        // The order matters: the shield stance is settled before DATA_SHIELD_BLOCKING is written,
        // so the synced flag reflects this tick's decision.
        updateSoulGroundBonus();
        updateInventoryHeal();
        updateShieldStance();
        this.entityData.set(DATA_SHIELD_BLOCKING, isShieldRaised());

        LivingEntity target = getTarget();
        // Whatever goal set the target, it is kept only while isHostileTarget still accepts it.
        // For example, a player who hits the figurine but has never fought the owner is dropped on
        // the next tick.
        if (target != null && (!target.isAlive() || !isHostileTarget(target))) {
            setTarget(null);
        }
    }

    private void updateSoulGroundBonus() {
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) {
            return;
        }
        boolean onSoul = isStandingOnSoulBlock();
        if (onSoul) {
            // The hasModifier check keeps a single copy of the modifier applied however long the
            // figurine stands there.
            if (!speed.hasModifier(SOUL_GROUND_SPEED_ID)) {
                speed.addTransientModifier(SOUL_GROUND_SPEED);
            }
            soulGroundHealTicks++;
            // Heals one point per 20 ticks of standing, so 10 seconds on soul soil restore 10
            // health.
            if (soulGroundHealTicks >= 20) {
                soulGroundHealTicks = 0;
                heal(1.0F);
            }
        } else {
            soulGroundHealTicks = 0;
            // Runs every tick off soul ground, whether or not the modifier is present.
            speed.removeModifier(SOUL_GROUND_SPEED_ID);
        }
    }

    private boolean isStandingOnSoulBlock() {
        // Checks the block the engine treats as under the feet for movement, not just the block at
        // the feet.
        BlockPos below = getBlockPosBelowThatAffectsMyMovement();
        BlockState state = level().getBlockState(below);
        return state.is(Blocks.SOUL_SAND) || state.is(Blocks.SOUL_SOIL);
    }

    private void updateInventoryHeal() {
        // After a heal the next one comes 21 ticks later, because the tick that brings the
        // cooldown to zero still returns here.
        if (inventoryHealCooldown > 0) {
            inventoryHealCooldown--;
            return;
        }
        // At full health no item is consumed.
        if (getHealth() >= getMaxHealth()) {
            return;
        }
        // Uses the first slot holding soul sand or soul soil, one item per heal. Starting at 18 of
        // 30 with a stack of 5, three heals give 22, 26 and 30 and leave 2 items.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!isSoulRepairItem(stack)) {
                continue;
            }
            stack.shrink(1);
            // The shrunk stack is written back through setItem so the container records the change
            // even when the stack is now empty.
            inventory.setItem(i, stack);
            heal(INVENTORY_HEAL_AMOUNT);
            playSound(SoundEvents.SOUL_SAND_PLACE, 0.8F, 1.2F);
            inventoryHealCooldown = INVENTORY_HEAL_INTERVAL;
            return;
        }
    }

    static boolean isSoulRepairItem(ItemStack stack) {
        // Accepts both the item constants and the block-item forms of soul sand and soul soil;
        // empty stacks never count.
        return !stack.isEmpty()
                && (stack.is(Items.SOUL_SAND) || stack.is(Items.SOUL_SOIL)
                || stack.is(Blocks.SOUL_SAND.asItem()) || stack.is(Blocks.SOUL_SOIL.asItem()));
    }

    // ============ 远程 ============

    @Override
    public boolean canFireProjectileWeapon(ProjectileWeaponItem weapon) {
        // Accepts any bow or crossbow subclass and leaves other projectile weapons to the base
        // rule.
        return weapon instanceof BowItem || weapon instanceof CrossbowItem || super.canFireProjectileWeapon(weapon);
    }

    @Override
    public ItemStack getProjectile(ItemStack weapon) {
        // Ammo is looked up in this order: a projectile held in the other hand, the first matching
        // bag stack, then a new arrow. A projectile weapon therefore never comes up empty, and
        // this lookup does not shrink the bag stack.
        if (weapon.getItem() instanceof ProjectileWeaponItem projectileWeapon) {
            ItemStack held = ProjectileWeaponItem.getHeldProjectile(this, projectileWeapon.getSupportedHeldProjectiles(weapon));
            if (!held.isEmpty()) {
                return held;
            }
            ItemStack bagAmmo = findBagAmmo(weapon);
            if (!bagAmmo.isEmpty()) {
                return bagAmmo;
            }
            return new ItemStack(Items.ARROW);
        }
        return ItemStack.EMPTY;
    }

    /**
     * 从自身背包中挑出能供给该武器的弹药。
     */
    private ItemStack findBagAmmo(ItemStack weapon) {
        // Returns the live bag stack itself, so a caller that shrinks it spends bag ammo.
        if (!(weapon.getItem() instanceof ProjectileWeaponItem projectileWeapon)) {
            return ItemStack.EMPTY;
        }
        Predicate<ItemStack> ammoPredicate = projectileWeapon.getAllSupportedProjectiles(weapon);
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty() && ammoPredicate.test(stack)) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void performRangedAttack(LivingEntity target, float pullProgress) {
        if (target == null || !target.isAlive()) {
            return;
        }
        // A crossbow takes priority over a held trident, and a trident over a bow.
        if (isHolding(stack -> stack.getItem() instanceof CrossbowItem)) {
            // Handled by the crossbow-user default, which fires the held crossbow at this
            // velocity.
            performCrossbowAttack(this, SKELETON_BOW_VELOCITY);
            return;
        }

        InteractionHand tridentHand = tridentHand();
        if (tridentHand != null) {
            ItemStack tridentStack = getItemInHand(tridentHand);
            // The aim and sound below are applied to whatever entity MobThrownTridentHandler
            // builds from the held stack.
            ThrownTrident trident = MobThrownTridentHandler.create(level(), this, tridentStack);

            double dx = target.getX() - getX();
            double dy = target.getY(1.0D / 3.0D) - trident.getY();
            double dz = target.getZ() - getZ();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            // The aim rises by 0.2 of the horizontal distance to offset gravity, so a target 10
            // blocks away is aimed 2 blocks high. Spread is 14 minus 4 times the difficulty id: 10
            // on easy, 6 on normal and 2 on hard.
            trident.shoot(dx, dy + horizontal * 0.2D, dz, SKELETON_BOW_VELOCITY, 14 - this.level().getDifficulty().getId() * 4);
            playSound(SoundEvents.DROWNED_SHOOT, 1.0F, 1.0F / (random.nextFloat() * 0.4F + 0.8F));
            level().addFreshEntity(trident);
            return;
        }

        if (!isHolding(stack -> stack.getItem() instanceof BowItem)) {
            return;
        }
        InteractionHand hand = ProjectileUtil.getWeaponHoldingHand(this, item -> item instanceof BowItem);
        ItemStack weapon = getItemInHand(hand);
        ProjectileWeaponItem projectileWeapon = (ProjectileWeaponItem) weapon.getItem();
        ItemStack ammo = ProjectileWeaponItem.getHeldProjectile(this, projectileWeapon.getSupportedHeldProjectiles(weapon));
        boolean fromBag = false;
        if (ammo.isEmpty()) {
            ammo = findBagAmmo(weapon);
            fromBag = !ammo.isEmpty();
        }
        if (ammo.isEmpty()) {
            ammo = new ItemStack(Items.ARROW);
        }

        // Pull progress is raised to at least 1.0, so every arrow leaves at full draw strength
        // however long the goal charged.
        float power = Math.max(pullProgress, 1.0F);
        AbstractArrow arrow = ProjectileUtil.getMobArrow(this, ammo, power, weapon);
        // Lets the bow item replace or adjust the arrow before it is aimed.
        arrow = projectileWeapon.customArrow(arrow, ammo, weapon);

        double dx = target.getX() - getX();
        double dy = target.getY(1.0D / 3.0D) - arrow.getY();
        double dz = target.getZ() - getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        arrow.shoot(dx, dy + horizontal * 0.2D, dz, SKELETON_BOW_VELOCITY, 14 - this.level().getDifficulty().getId() * 4);
        playSound(SoundEvents.SKELETON_SHOOT, 1.0F, 1.0F / (random.nextFloat() * 0.4F + 0.8F));
        level().addFreshEntity(arrow);

        // Only bag ammo is spent here; a held projectile and the fallback arrow are not shrunk.
        if (fromBag) {
            ammo.shrink(1);
        }
    }

    @Override
    public void setChargingCrossbow(boolean charging) {
        this.entityData.set(DATA_CHARGING_CROSSBOW, charging);
    }

    @Override
    public void onCrossbowAttackPerformed() {
        // Resets the swing animation after each crossbow shot.
        this.attackAnim = 0.0F;
    }

    // ============ 装备 ============

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        super.setItemSlot(slot, stack);
        // Only the hand slots can change which weapon goals apply; armor changes skip the
        // re-evaluation.
        if (!level().isClientSide && (slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND)) {
            reassessWeaponGoal();
        }
    }

    // ============ 持叉判定（主手优先，其次副手） ============

    private boolean isHoldingTrident() {
        return tridentHand() != null;
    }

    /**
     * 目标进入近战圈时返回 true，交给 TridentMeleeGoal 近身捅刺而非投掷。
     */
    private boolean isTridentMeleeTarget() {
        LivingEntity target = getTarget();
        // Uses only the 2-block entry threshold; TridentMeleeGoal applies the wider exit threshold
        // itself, so between 2 and 2.5 blocks a running melee goal keeps control.
        return target != null && distanceToSqr(target) <= TRIDENT_MELEE_ENTER_SQR;
    }

    private InteractionHand tridentHand() {
        // The main hand is checked first, so with tridents in both hands the main one is thrown
        // and swung.
        if (getMainHandItem().is(Items.TRIDENT)) {
            return InteractionHand.MAIN_HAND;
        }
        if (getOffhandItem().is(Items.TRIDENT)) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    // ============ 目标判定 ============

    private boolean isHostileTarget(LivingEntity candidate) {
        // The rules run in order. Invalid candidates, itself, the owner, other figurines, creative
        // or spectator players and creepers are never hostile. Enemy mobs always are. Any other
        // entity counts only as the owner's last attacker or last victim, so with no owner loaded
        // only Enemy mobs qualify.
        if (candidate == null || candidate == this || !candidate.isAlive() || candidate.isSpectator()) {
            return false;
        }
        if (isOwnedBy(candidate) || candidate instanceof SoulsandFigurine) {
            return false;
        }
        if (candidate instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return false;
        }
        // Creepers are excluded even though they are Enemy mobs.
        if (candidate instanceof Creeper) {
            return false;
        }
        LivingEntity owner = getOwner();
        if (owner != null && candidate == owner) {
            return false;
        }
        if (candidate instanceof Enemy) {
            return true;
        }
        return owner != null && (candidate == owner.getLastHurtByMob() || candidate == owner.getLastHurtMob());
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // On top of the base checks, figurines and the owner can never be attacked.
        return !(target instanceof SoulsandFigurine) && !isOwnedBy(target) && super.canAttack(target);
    }

    @Override
    public void setTarget(LivingEntity target) {
        // Figurines and the owner are ignored without notice; null passes because isOwnedBy(null)
        // is false, so clearing the target still works.
        if (target instanceof SoulsandFigurine || isOwnedBy(target)) {
            return;
        }
        super.setTarget(target);
    }

    // ============ NBT ============

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The owner is written only when present, matching the hasUUID check on load.
        getOwnerUUID().ifPresent(uuid -> tag.putUUID("Owner", uuid));
        tag.put("Inventory", inventory.createTag(registryAccess()));
        // The mode is saved by serialized name, not by ordinal.
        tag.putString("Mode", getMode().getSerializedName());
        if (homePos != null) {
            tag.putInt("HomeX", homePos.getX());
            tag.putInt("HomeY", homePos.getY());
            tag.putInt("HomeZ", homePos.getZ());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) {
            setOwnerUUID(tag.getUUID("Owner"));
        }
        if (tag.contains("Inventory")) {
            inventory.fromTag(tag.getList("Inventory", net.minecraft.nbt.Tag.TAG_COMPOUND), registryAccess());
        }
        if (tag.contains("Mode")) {
            // setMode runs before the home is read. Loading guard mode first pins home to the
            // current block through onModeChanged, and the saved coordinates below then overwrite
            // it when all three exist.
            setMode(SoulsandFigurineMode.byName(tag.getString("Mode")));
        }
        if (tag.contains("HomeX") && tag.contains("HomeY") && tag.contains("HomeZ")) {
            this.homePos = new BlockPos(tag.getInt("HomeX"), tag.getInt("HomeY"), tag.getInt("HomeZ"));
        }
        // The weapon goals follow the reloaded equipment.
        reassessWeaponGoal();
    }

    // ============ 掉落 ============

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Bag contents are spawned and cleared first, then any equipment still in its slots, each
        // slot emptied right after its stack is spawned.
        super.dropCustomDeathLoot(level, source, recentlyHit);
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) {
                spawnAtLocation(stack);
                inventory.setItem(i, ItemStack.EMPTY);
            }
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty()) {
                spawnAtLocation(stack);
                // Clearing a hand slot here goes through setItemSlot and so re-runs
                // reassessWeaponGoal.
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    // ============ 音效 ============

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SOUL_SAND_BREAK;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.BLAZE_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.IRON_GOLEM_STEP, 1.0F, 1.0F);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Refuses despawning at every distance.
        return false;
    }

    // ============ 盾牌 ============

    // 仅当正在使用副手物品（盾牌）时停止使用
    private void stopShieldUse() {
        // A main-hand use, such as the one the trident throw goal starts, is left running.
        if (isUsingItem() && getUsedItemHand() == InteractionHand.OFF_HAND) {
            stopUsingItem();
        }
    }

    /**
     * Runs every server tick. A disarmed or shieldless figurine resets both timers, and during the
     * swing lock the shield stays down and nothing below runs, not even projectile detection.
     * Otherwise each trigger only extends shieldHoldTicks, and the final block turns that into
     * actual item use.
     */
    private void updateShieldStance() {
        if (ShieldEnchantmentHandler.isDisarmed(this)) {
            shieldHoldTicks = 0;
            shieldSwingLockTicks = 0;
            stopShieldUse();
            return;
        }
        if (!(getItemBySlot(EquipmentSlot.OFFHAND).getItem() instanceof ShieldItem)) {
            shieldHoldTicks = 0;
            shieldSwingLockTicks = 0;
            stopShieldUse();
            return;
        }
        if (shieldSwingLockTicks > 0) {
            shieldSwingLockTicks--;
            stopShieldUse();
            return;
        }

        Projectile incoming = detectIncomingProjectile();
        if (incoming != null) {
            raiseShield(SHIELD_REACT_TICKS);
            // Turns toward the projectile's midpoint so the front-only check in isAttackFromFront
            // is more likely to face it.
            getLookControl().setLookAt(incoming.getX(), incoming.getY() + incoming.getBbHeight() * 0.5D, incoming.getZ(), 90.0F, 30.0F);
        }

        // Covers the gap after a hit: with a 10-tick swing lock and a 20-tick window, roughly 10
        // ticks remain when the lock ends, and the shield is held for that long plus one.
        int intervalLeft = attackIntervalEndTick - tickCount;
        if (intervalLeft > 0) {
            raiseShield(intervalLeft + 1);
        }

        // 目标在 7 格内时保持举盾
        LivingEntity target = getTarget();
        if (target != null && target.isAlive() && distanceToSqr(target) <= SHIELD_COMBAT_GUARD_RANGE_SQR) {
            raiseShield(SHIELD_COMBAT_GUARD_TICKS);
        }

        if (shieldHoldTicks > 0) {
            shieldHoldTicks--;
            if (!isUsingItem()) {
                // Restarts the shield use if something else ended it while ticks remain.
                startUsingItem(InteractionHand.OFF_HAND);
            }
        } else {
            stopShieldUse();
        }
    }

    private void raiseShield(int ticks) {
        if (ShieldEnchantmentHandler.isDisarmed(this)) {
            return;
        }
        if (!(getItemBySlot(EquipmentSlot.OFFHAND).getItem() instanceof ShieldItem)) {
            return;
        }
        // Max never shortens an existing hold: asking for 6 ticks while 14 remain keeps 14.
        shieldHoldTicks = Math.max(shieldHoldTicks, ticks);
        // During a swing lock the request is only stored; updateShieldStance does not count
        // shieldHoldTicks down while locked, so the stored ticks wait intact until the lock ends.
        if (shieldSwingLockTicks > 0) {
            return;
        }
        if (!isUsingItem()) {
            startUsingItem(InteractionHand.OFF_HAND);
        }
    }

    private boolean isShieldRaised() {
        return !ShieldEnchantmentHandler.isDisarmed(this)
                && shieldSwingLockTicks <= 0
                && shieldHoldTicks > 0
                && getItemBySlot(EquipmentSlot.OFFHAND).getItem() instanceof ShieldItem;
    }

    @Override
    public boolean isDamageSourceBlocked(DamageSource source) {
        // Shield-bypassing damage, and any damage while the shield is down, fall back to the
        // vanilla check.
        if (isShieldRaised() && !source.is(DamageTypeTags.BYPASSES_SHIELD)) {
            return isAttackFromFront(source);
        }
        return super.isDamageSourceBlocked(source);
    }

    // 盾只格正面：来源方向在头部或身体朝向任一的身前半平面内即视为正面
    private boolean isAttackFromFront(DamageSource source) {
        // Uses the damage's source position if it has one; otherwise it uses the eyes of the
        // direct entity, such as an arrow, or else of the causing entity. With neither, the hit is
        // not blocked.
        Vec3 sourcePos = source.getSourcePosition();
        if (sourcePos == null) {
            Entity attacker = source.getDirectEntity() != null ? source.getDirectEntity() : source.getEntity();
            if (attacker == null) {
                return false;
            }
            sourcePos = attacker.getEyePosition();
        }
        Vec3 toSelf = sourcePos.vectorTo(position());
        Vec3 flat = new Vec3(toSelf.x, 0.0D, toSelf.z);
        if (flat.lengthSqr() < 1.0E-6D) {
            // A source straight above or below has no horizontal direction and is treated as
            // frontal.
            return true;
        }
        Vec3 towards = flat.normalize();
        // towards points from the attacker to the figurine, so a negative dot product with a
        // facing vector means the attacker is in front. Facing +z with the attacker at +z gives
        // towards of -z and a dot of -1, so the hit is blocked. Either the head or the body facing
        // is enough.
        return towards.dot(calculateViewVector(0.0F, getYHeadRot())) < 0.0D
                || towards.dot(calculateViewVector(0.0F, getYRot())) < 0.0D;
    }

    @Override
    protected void hurtCurrentlyUsedShield(float amount) {
        // Client calls and blocked hits under 3 damage leave durability untouched.
        if (level().isClientSide() || amount < SHIELD_WEAR_DAMAGE_FLOOR) {
            return;
        }
        EquipmentSlot slot = EquipmentSlot.OFFHAND;
        ItemStack stack = getItemBySlot(slot);
        if (!(stack.getItem() instanceof ShieldItem)) {
            return;
        }
        // Each blocked hit costs 1 plus floor(damage), so a 5.7 hit takes 6 durability.
        stack.hurtAndBreak(1 + Mth.floor(amount), this, slot);
        // On breaking, the slot is cleared and the hold timer zeroed, so the figurine stops
        // guarding in the same tick.
        if (stack.isEmpty()) {
            setItemSlot(slot, ItemStack.EMPTY);
            shieldHoldTicks = 0;
            stopShieldUse();
            playSound(SoundEvents.SHIELD_BREAK, 0.8F, 0.8F + level().random.nextFloat() * 0.4F);
        }
    }

    // ============ 弹道识别 ============

    private Projectile detectIncomingProjectile() {
        AABB area = getBoundingBox().inflate(CROSSBOW_RADIUS);
        Vec3 center = getBoundingBox().getCenter();
        Projectile best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Projectile projectile : level().getEntitiesOfClass(Projectile.class, area)) {
            // Skips projectiles that ProjectileFlightTracker does not report as flying, and its
            // own shots.
            if (!ProjectileFlightTracker.isActuallyFlying(projectile) || projectile.getOwner() == this) {
                continue;
            }
            Vec3 toMe = center.subtract(projectile.position());
            Vec3 velocity = projectile.getDeltaMovement();
            double speed = velocity.length();
            // A nearly still projectile has no usable direction.
            if (speed < 1.0E-3D) {
                continue;
            }
            Vec3 direction = velocity.scale(1.0D / speed);
            // along is how far ahead of the projectile the figurine's centre lies on its flight
            // line; a negative value means it has already passed.
            double along = toMe.dot(direction);
            if (along < 0.0D || along > PROJECTILE_LOOKAHEAD) {
                continue;
            }
            // Distance from the centre to the flight line. With a body narrower than 0.8 the
            // corridor is 0.8, so a line passing 0.6 from the centre 5 blocks out is flagged.
            double perpendicular = toMe.subtract(direction.scale(along)).length();
            double corridor = Math.max(PROJECTILE_CORRIDOR, getBbWidth());
            // Among qualifying projectiles, the one with the smallest along distance, the nearest
            // along its line, is chosen.
            if (perpendicular <= corridor && along < bestDistance) {
                bestDistance = along;
                best = projectile;
            }
        }
        return best;
    }

    // ============ 受击 ============

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean damaged = super.hurt(source, amount);
        // Only damage that landed, was positive and was not shield-bypassing raises the guard for
        // 24 ticks; raiseShield does nothing without an off-hand shield.
        if (damaged && !level().isClientSide && amount > 0.0F && !source.is(DamageTypeTags.BYPASSES_SHIELD)) {
            // 受伤后举盾一段时间
            raiseShield(SHIELD_ON_HURT_GUARD_TICKS);
        }
        return damaged;
    }

    // ============ 近战 ============

    @Override
    public boolean doHurtTarget(Entity target) {
        ItemStack weapon = getMainHandItem();
        AttributeInstance attack = getAttribute(Attributes.ATTACK_DAMAGE);
        // 狼牙锤可重击时，把重击加成临时计入攻击力，攻击结束后还原
        boolean smash = attack != null && weapon.getItem() instanceof MaceItem && MaceItem.canSmashAttack(this);
        double bonus = 0.0D;
        if (smash) {
            DamageSource mobSource = damageSources().mobAttack(this);
            // The bonus is computed from the current total attack value and added to the base so
            // super.doHurtTarget sees it. A base of 4 with a bonus of 6 attacks with base 10.
            bonus = weapon.getItem().getAttackDamageBonus(target, (float) attack.getValue(), mobSource);
            attack.setBaseValue(attack.getBaseValue() + bonus);
        }
        boolean hurt;
        // finally removes the bonus again even if the attack throws, so the raised base never
        // outlives this call.
        try {
            hurt = super.doHurtTarget(target);
        } finally {
            if (bonus != 0.0D) {
                attack.setBaseValue(attack.getBaseValue() - bonus);
            }
        }
        // Only successful hits start the swing lock and the post-hit guard window.
        if (hurt) {
            shieldSwingLockTicks = ATTACK_SWING_LOCK_TICKS;
            // 挥击锁定结束后，直到攻击间隔结束前保持举盾
            attackIntervalEndTick = tickCount + 20;
            // 挥击时放下盾牌
            shieldHoldTicks = 0;
            if (smash) {
                applyMaceSmash(target);
            }
        }
        return hurt;
    }

    /**
     * 狼牙锤重锤命中后补上原版狼牙锤的落地音效与余波击退。
     */
    private void applyMaceSmash(Entity target) {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Fall distance is read before resetFallDistance below; above 5 blocks it selects the
        // heavy ground sound and doubles the knockback.
        float fallen = fallDistance;
        // The sound depends on whether the target, not the figurine, is on the ground.
        SoundEvent sound = target.onGround() ? (fallen > 5.0F ? SoundEvents.MACE_SMASH_GROUND_HEAVY : SoundEvents.MACE_SMASH_GROUND) : SoundEvents.MACE_SMASH_AIR;
        serverLevel.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), 1.0F, 1.0F);
        double radius = 3.5D;
        // Everything living in the target's box grown by 3.5 is pushed, except the figurine, the
        // target, spectators, the owner and other figurines.
        List<LivingEntity> affected = serverLevel.getEntitiesOfClass(
                LivingEntity.class,
                target.getBoundingBox().inflate(radius),
                entity -> entity != this && entity != target && !entity.isSpectator() && !isOwnedBy(entity) && !(entity instanceof SoulsandFigurine)
        );
        for (LivingEntity entity : affected) {
            Vec3 offset = entity.position().subtract(target.position());
            // Power falls off with distance from the target and is reduced by knockback
            // resistance. At 1.5 blocks after a 3-block fall with no resistance it is (3.5 - 1.5)
            // × 0.7 = 1.4, and after a 6-block fall 2.8. Box corners lie beyond 3.5 blocks, give
            // no positive power and get no push.
            double power = (radius - offset.length()) * 0.7D * (fallen > 5.0F ? 2.0D : 1.0D)
                    * (1.0D - entity.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
            if (power > 0.0D) {
                Vec3 push = offset.normalize().scale(power);
                // The vertical push is 0.7 whatever the power.
                entity.push(push.x, 0.7D, push.z);
            }
        }
        // Resets the figurine's own fall distance once the smash resolves, so the drop that
        // powered it no longer counts when it lands.
        resetFallDistance();
    }

    // ============ Goals ============

    private static final class TridentAttackGoal extends RangedAttackGoal {
        private final SoulsandFigurine figurine;

        /**
         * Reuses the vanilla RangedAttackGoal, which calls performRangedAttack every 40 ticks
         * within 10 blocks; canUse and canContinueToUse add the trident and distance checks.
         */
        TridentAttackGoal(SoulsandFigurine figurine, float radius) {
            super(figurine, 1.0D, TRIDENT_ATTACK_INTERVAL, radius);
            this.figurine = figurine;
        }

        @Override
        public boolean canUse() {
            // Gives way to TridentMeleeGoal once the target is 2 blocks away or closer, and ends
            // when no hand holds a trident.
            return super.canUse() && figurine.isHoldingTrident() && !figurine.isTridentMeleeTarget();
        }

        @Override
        public boolean canContinueToUse() {
            return super.canContinueToUse() && figurine.isHoldingTrident() && !figurine.isTridentMeleeTarget();
        }

        @Override
        public void start() {
            super.start();
            figurine.setAggressive(true);
            // Starts using the main-hand item for as long as the goal runs; stop releases it.
            figurine.startUsingItem(InteractionHand.MAIN_HAND);
        }

        @Override
        public void stop() {
            super.stop();
            if (figurine.isUsingItem()) {
                figurine.stopUsingItem();
            }
            figurine.setAggressive(false);
        }
    }

    /**
     * 持叉近战：目标进入 2 格内时改为近身捅刺，超出 2.5 格后退出。
     */
    private static final class TridentMeleeGoal extends Goal {
        private final SoulsandFigurine figurine;
        /**
         * Ticks until the next thrust; start sets it to zero, so the first thrust comes as soon as
         * the target is in reach.
         */
        private int attackCooldown;

        TridentMeleeGoal(SoulsandFigurine figurine) {
            this.figurine = figurine;
            // MOVE and LOOK let this goal keep the throw goal at priority 3, which needs the same
            // controls, from running alongside it.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = figurine.getTarget();
            return target != null && target.isAlive() && figurine.isHoldingTrident()
                    && figurine.distanceToSqr(target) <= TRIDENT_MELEE_ENTER_SQR;
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = figurine.getTarget();
            // Keeps running out to 2.5 blocks, wider than the 2-block entry, so the goal does not
            // flicker at the boundary.
            return target != null && target.isAlive() && figurine.isHoldingTrident()
                    && figurine.distanceToSqr(target) <= TRIDENT_MELEE_EXIT_SQR;
        }

        @Override
        public void start() {
            attackCooldown = 0;
            figurine.setAggressive(true);
        }

        @Override
        public void stop() {
            figurine.setAggressive(false);
            figurine.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Ticked every game tick, so the 20-tick cooldown counts real ticks.
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = figurine.getTarget();
            if (target == null) {
                return;
            }
            figurine.getLookControl().setLookAt(target, 30.0F, 30.0F);
            if (attackCooldown > 0) {
                attackCooldown--;
            }
            // Inside melee reach it stands still and thrusts once the cooldown is over and the
            // target is visible; outside reach it walks in at 1.2 times speed.
            if (figurine.isWithinMeleeAttackRange(target)) {
                figurine.getNavigation().stop();
                if (attackCooldown <= 0 && figurine.getSensing().hasLineOfSight(target)) {
                    InteractionHand hand = figurine.tridentHand();
                    // Swings the arm that holds the trident, falling back to the main hand.
                    figurine.swing(hand != null ? hand : InteractionHand.MAIN_HAND);
                    // Goes through doHurtTarget, so a landed thrust also starts the shield swing
                    // lock and guard window.
                    figurine.doHurtTarget(target);
                    attackCooldown = TRIDENT_MELEE_INTERVAL;
                }
            } else {
                figurine.getNavigation().moveTo(target, 1.2D);
            }
        }
    }

    /**
     * 手持狼牙锤时朝目标起跳，下落到目标附近时重击一次，伤害走 doHurtTarget 的重击加成。
     */
    private static final class MaceLeapGoal extends Goal {
        private final SoulsandFigurine figurine;
        private int cooldown;
        private boolean smashed;

        MaceLeapGoal(SoulsandFigurine figurine) {
            this.figurine = figurine;
            // JUMP and MOVE keep lower-priority goals that need those controls from steering while
            // it is airborne.
            setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // The cooldown counts down only when canUse is polled, so the 40 units are selector
            // checks, not guaranteed ticks.
            if (cooldown > 0) {
                cooldown--;
                return false;
            }
            LivingEntity target = figurine.getTarget();
            if (target == null || !target.isAlive() || figurine.isPassenger()) {
                return false;
            }
            if (!(figurine.getMainHandItem().getItem() instanceof MaceItem)) {
                return false;
            }
            if (!figurine.onGround()) {
                return false;
            }
            // Leaps only from the ground with a mace in the main hand, and only when the target is
            // already in melee reach and visible.
            return figurine.isWithinMeleeAttackRange(target) && figurine.getSensing().hasLineOfSight(target);
        }

        @Override
        public void start() {
            LivingEntity target = figurine.getTarget();
            if (target == null) {
                return;
            }
            smashed = false;
            double dx = target.getX() - figurine.getX();
            double dz = target.getZ() - figurine.getZ();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            // Example: a target 4.5 blocks away gives a speed of 0.5, split along the unit
            // direction. 20% of the current horizontal motion is kept, and vertical motion is
            // replaced by 0.8.
            double speed = Mth.clamp(horizontal / MACE_LEAP_TRAVEL_FACTOR, 0.0D, 0.7D);
            Vec3 motion = figurine.getDeltaMovement();
            // With the target straight above or below, no horizontal push is applied.
            double mx = horizontal > 1.0E-4D ? dx / horizontal * speed : 0.0D;
            double mz = horizontal > 1.0E-4D ? dz / horizontal * speed : 0.0D;
            figurine.setDeltaMovement(mx + motion.x * 0.2D, MACE_LEAP_UP, mz + motion.z * 0.2D);
            figurine.getLookControl().setLookAt(target, 30.0F, 30.0F);
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = figurine.getTarget();
            // Runs until landing; stop then starts the cooldown whether or not a smash landed.
            return target != null && target.isAlive() && !figurine.onGround();
        }

        @Override
        public void stop() {
            cooldown = MACE_LEAP_COOLDOWN;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = figurine.getTarget();
            if (target == null) {
                return;
            }
            figurine.getLookControl().setLookAt(target, 30.0F, 30.0F);
            // 仅在下落(vy<0)且水平够近的刹那命中一次，避免跳起即砸
            if (smashed || figurine.getDeltaMovement().y >= 0.0D) {
                return;
            }
            double dx = target.getX() - figurine.getX();
            double dz = target.getZ() - figurine.getZ();
            // Strikes only within 1.5 blocks horizontally of the target.
            if (dx * dx + dz * dz > MACE_SMASH_HORIZONTAL_SQR) {
                return;
            }
            // Also requires more than 1.5 blocks of fall, so the strike comes after a real drop.
            if (figurine.fallDistance <= 1.5F) {
                return;
            }
            figurine.swing(InteractionHand.MAIN_HAND);
            // smashed becomes true only if the hit lands, so a missed or refused strike can retry
            // on later ticks of the same fall.
            smashed = figurine.doHurtTarget(target);
        }
    }

    /**
     * 跟随模式：无目标且离主人超过 4 格时走回主人身边，进入 3 格内停下。
     */
    private static final class FollowOwnerGoal extends Goal {
        private final SoulsandFigurine figurine;
        private LivingEntity owner;
        private int repathCooldown;

        FollowOwnerGoal(SoulsandFigurine figurine) {
            this.figurine = figurine;
            // Claims only MOVE, so the look goals can still run while it follows.
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (!figurine.getMode().followsOwner()) {
                return false;
            }
            // The owner is cached here for canContinueToUse and tick.
            owner = figurine.getOwner();
            // Starts beyond 4 blocks (16 squared) and, through canContinueToUse, keeps going until
            // within 3 blocks (9 squared).
            return owner != null && figurine.getTarget() == null && figurine.distanceToSqr(owner) > 16.0D;
        }

        @Override
        public boolean canContinueToUse() {
            return figurine.getMode().followsOwner() && owner != null && owner.isAlive() && figurine.getTarget() == null
                    && figurine.distanceToSqr(owner) > 9.0D;
        }

        @Override
        public void tick() {
            // The decrement always runs. A new path is requested every 10 ticks, or at once when
            // the previous path has finished.
            if (repathCooldown-- > 0 && figurine.getNavigation().isInProgress()) {
                return;
            }
            repathCooldown = 10;
            figurine.getNavigation().moveTo(owner, 1.0D);
        }
    }

    /**
     * 驻守模式归位：无目标且离驻守点超过 2 格时走回去。
     */
    private static final class ReturnHomeGoal extends Goal {
        private final SoulsandFigurine figurine;
        private int repathCooldown;

        ReturnHomeGoal(SoulsandFigurine figurine) {
            this.figurine = figurine;
            // Claims only MOVE, like FollowOwnerGoal.
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            BlockPos home = home();
            // Measured to the bottom centre of the home block: the goal starts beyond 2 blocks
            // (4.0 squared) and stops within 1.5 blocks (2.25 squared).
            return home != null && figurine.getTarget() == null
                    && figurine.distanceToSqr(Vec3.atBottomCenterOf(home)) > 4.0D;
        }

        @Override
        public boolean canContinueToUse() {
            BlockPos home = home();
            return home != null && figurine.getTarget() == null
                    && figurine.distanceToSqr(Vec3.atBottomCenterOf(home)) > 2.25D;
        }

        private BlockPos home() {
            // Outside guard mode the goal sees no home and never runs, though homePos itself is
            // kept.
            return figurine.getMode() == SoulsandFigurineMode.GUARD ? figurine.homePos : null;
        }

        @Override
        public void tick() {
            BlockPos home = home();
            if (home == null) {
                return;
            }
            // Uses the same 10-tick repath rule as FollowOwnerGoal.
            if (repathCooldown-- > 0 && figurine.getNavigation().isInProgress()) {
                return;
            }
            repathCooldown = 10;
            figurine.getNavigation().moveTo(home.getX() + 0.5D, home.getY(), home.getZ() + 0.5D, 1.0D);
        }

        @Override
        public void stop() {
            // Stops the path on exit, so a target or mode change does not leave it walking home.
            figurine.getNavigation().stop();
        }
    }

    /**
     * 随机游荡：驻守模式下不游荡。
     */
    private static final class ModeStrollGoal extends WaterAvoidingRandomStrollGoal {
        private final SoulsandFigurine figurine;

        ModeStrollGoal(SoulsandFigurine figurine) {
            super(figurine, 0.8D);
            this.figurine = figurine;
        }

        @Override
        public boolean canUse() {
            // Guard mode never strolls, so an idle guard stays near home.
            return figurine.getMode() != SoulsandFigurineMode.GUARD && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return figurine.getMode() != SoulsandFigurineMode.GUARD && super.canContinueToUse();
        }
    }

    /**
     * 按模式索敌：仅在会主动出击的模式下搜寻 isHostileTarget 认定的敌对生物。
     */
    private static final class ModeTargetGoal extends NearestAttackableTargetGoal<Mob> {
        private final SoulsandFigurine figurine;

        ModeTargetGoal(SoulsandFigurine figurine) {
            // Only Mob instances are candidates, with a random check interval of 10; they must be
            // visible and must pass isHostileTarget. Players are never picked by this goal.
            super(figurine, Mob.class, 10, true, false, figurine::isHostileTarget);
            this.figurine = figurine;
        }

        @Override
        public boolean canUse() {
            // Hunts only in modes whose huntsHostiles is true, and canContinueToUse drops the
            // target as soon as the mode stops hunting.
            return figurine.getMode().huntsHostiles() && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return figurine.getMode().huntsHostiles() && super.canContinueToUse();
        }
    }

    private static final class OwnerHurtByTargetGoal extends TargetGoal {
        private final SoulsandFigurine figurine;
        private LivingEntity attacker;
        private int timestamp;

        OwnerHurtByTargetGoal(SoulsandFigurine figurine) {
            // false means the attacker does not have to stay visible.
            super(figurine, false);
            this.figurine = figurine;
            setFlags(EnumSet.of(Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            LivingEntity owner = figurine.getOwner();
            if (owner == null) {
                return false;
            }
            // Reacts to the owner's most recent attacker.
            attacker = owner.getLastHurtByMob();
            int stamp = owner.getLastHurtByMobTimestamp();
            // Fires once per hurt event: the owner's timestamp must differ from the one saved at
            // the last start, and the attacker must pass both the targeting checks and
            // isHostileTarget.
            return stamp != timestamp && canAttack(attacker, TargetingConditions.DEFAULT) && figurine.isHostileTarget(attacker);
        }

        @Override
        public void start() {
            figurine.setTarget(attacker);
            LivingEntity owner = figurine.getOwner();
            if (owner != null) {
                // Saving the timestamp stops the same event from setting the target again.
                timestamp = owner.getLastHurtByMobTimestamp();
            }
            super.start();
        }
    }

    private static final class OwnerHurtTargetGoal extends TargetGoal {
        private final SoulsandFigurine figurine;
        private LivingEntity target;
        private int timestamp;

        OwnerHurtTargetGoal(SoulsandFigurine figurine) {
            super(figurine, false);
            this.figurine = figurine;
            setFlags(EnumSet.of(Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            LivingEntity owner = figurine.getOwner();
            if (owner == null) {
                return false;
            }
            // Same scheme as OwnerHurtByTargetGoal, but for the mob the owner last hit.
            target = owner.getLastHurtMob();
            int stamp = owner.getLastHurtMobTimestamp();
            // A new owner hit is needed for this to fire again after start has saved its
            // timestamp.
            return stamp != timestamp && canAttack(target, TargetingConditions.DEFAULT) && figurine.isHostileTarget(target);
        }

        @Override
        public void start() {
            figurine.setTarget(target);
            LivingEntity owner = figurine.getOwner();
            if (owner != null) {
                timestamp = owner.getLastHurtMobTimestamp();
            }
            super.start();
        }
    }
}
