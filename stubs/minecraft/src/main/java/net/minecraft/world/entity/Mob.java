// Stand-in for Minecraft's Mob: a living entity with goals (registered here, run by serverAiStep),
// the no-AI and persistence flags, its use action, its melee reach and its held and worn items in its saved data, and a
// target (the loaders hear of a change and may change it).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import standin.GameEvents;
import net.minecraft.world.phys.AABB;

public abstract class Mob extends LivingEntity {
    public void setZza(float zza) {
        this.zza = zza;
    }

    public void setXxa(float xxa) {
        this.xxa = xxa;
    }

    private static final EquipmentSlot[] HANDS = {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND};
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
    /** How far a mob's attack box reaches beyond its own box sideways: sqrt(2.04) - 0.6. */
    private static final double DEFAULT_ATTACK_REACH = Math.sqrt(2.04F) - 0.6F;
    private boolean noAi;
    private LivingEntity target;
    private boolean persistenceRequired;
    protected int xpReward;
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected PathNavigation navigation;
    protected LookControl lookControl = new LookControl(this);
    protected net.minecraft.world.entity.ai.control.MoveControl moveControl = new net.minecraft.world.entity.ai.control.MoveControl(this);
    private final net.minecraft.world.entity.ai.control.JumpControl jumpControl = new net.minecraft.world.entity.ai.control.JumpControl();

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        navigation = createNavigation(level);
        if (level != null && !level.isClientSide) {
            registerGoals();
        }
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0D);
    }

    protected void registerGoals() {
    }

    /** The mob's navigation, made once as it is built (a mob may give its own). */
    protected PathNavigation createNavigation(Level level) {
        return new net.minecraft.world.entity.ai.navigation.GroundPathNavigation(this, level);
    }

    public net.minecraft.world.entity.ai.control.MoveControl getMoveControl() {
        return moveControl;
    }

    public net.minecraft.world.entity.ai.control.JumpControl getJumpControl() {
        return jumpControl;
    }

    /** A mob's experience at death: its xpReward (vanilla's bonus for its equipment is left out). */
    @Override
    protected int getBaseExperienceReward() {
        return xpReward;
    }

    /** Whether it goes when the difficulty is peaceful (a mob stays; the stand-in despawns none). */
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    /** Whether the mob may take that type as a target (any but a ghast). */
    public boolean canAttackType(EntityType<?> type) {
        return type != EntityType.GHAST;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        LivingEntity[] changed = {target};
        GameEvents.fire(l -> changed[0] = l.changeTarget(this, changed[0]));
        this.target = changed[0];
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    // part 003: the home it keeps to (path finding is the engine's)
    private net.minecraft.core.BlockPos restrictCenter = net.minecraft.core.BlockPos.ZERO;
    private float restrictRadius = -1.0F;

    public void restrictTo(net.minecraft.core.BlockPos pos, int radius) {
        restrictCenter = pos;
        restrictRadius = radius;
    }

    public net.minecraft.core.BlockPos getRestrictCenter() {
        return restrictCenter;
    }

    public float getRestrictRadius() {
        return restrictRadius;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    /** A player uses the mob: a lead in hand leashes it to the player unless it is a monster (spawn eggs are the engine's), else the mob's own use action. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.getItemInHand(hand);
        if (held.is(net.minecraft.world.item.Items.LEAD) && canBeLeashed(player)) {
            setLeashedTo(player, true);
            held.shrink(1);
            return InteractionResult.SUCCESS;
        }
        return mobInteract(player, hand);
    }

    /** The entity holding the lead; the saved "Leash" data of a mob loaded while leashed (the holder is found by the engine later). */
    private Entity leashHolder;
    private CompoundTag leashInfoTag;

    /** Whether the player may put a lead on it: not leashed yet, and no monster. */
    public boolean canBeLeashed(Player player) {
        return canBeLeashed();
    }

    /** 1.21's form (the player is no longer asked). */
    public boolean canBeLeashed() {
        return !isLeashed() && !(this instanceof net.minecraft.world.entity.monster.Monster);
    }

    public boolean isLeashed() {
        return leashHolder != null;
    }

    public Entity getLeashHolder() {
        return leashHolder;
    }

    public void setLeashedTo(Entity holder, boolean broadcast) {
        leashHolder = holder;
        leashInfoTag = null;
    }

    /** Lets go of the lead, dropping it as an item if asked. */
    public void dropLeash(boolean broadcast, boolean dropLeash) {
        if (leashHolder != null || leashInfoTag != null) {
            leashHolder = null;
            leashInfoTag = null;
            if (dropLeash) {
                spawnAtLocation(new ItemStack(net.minecraft.world.item.Items.LEAD));
            }
        }
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    private boolean canPickUpLoot;
    private boolean aggressive;

    public boolean canPickUpLoot() {
        return canPickUpLoot;
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public boolean isAggressive() {
        return aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    /** Whether the mob despawns now (far from players; despawning is the engine's: it stays). */
    public void checkDespawn() {
    }

    /** 1.21's form. */
    public SpawnGroupData finalizeSpawn(net.minecraft.world.level.ServerLevelAccessor level, net.minecraft.world.DifficultyInstance difficulty,
            MobSpawnType reason, SpawnGroupData data) {
        return finalizeSpawn(level, difficulty, reason, data, null);
    }

    /** Set up as spawned (the stand-in's mobs need nothing more); the group data is handed on. */
    public SpawnGroupData finalizeSpawn(net.minecraft.world.level.ServerLevelAccessor level, net.minecraft.world.DifficultyInstance difficulty,
            MobSpawnType reason, SpawnGroupData data, CompoundTag tag) {
        spawnType = reason;
        return data;
    }

    private MobSpawnType spawnType;

    /** Forge's: how the mob was spawned, or null when not known (loaded, or made without finalizeSpawn). */
    public MobSpawnType getSpawnType() {
        return spawnType;
    }

    /** Whether the mob's own rules let it spawn there (a plain mob's: always). */
    public boolean checkSpawnRules(net.minecraft.world.level.LevelAccessor level, MobSpawnType reason) {
        return true;
    }

    private boolean spawnCancelled;

    /** Forge's: a spawn that FinalizeSpawn cancelled. */
    public boolean isSpawnCancelled() {
        return spawnCancelled;
    }

    public void setSpawnCancelled(boolean cancel) {
        spawnCancelled = cancel;
    }

    /** Vanilla's default ground rule: a spawner's spawn anywhere, else on a block that stands below. */
    public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, net.minecraft.world.level.LevelAccessor level, MobSpawnType reason,
            net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        return reason == MobSpawnType.SPAWNER || !level.getBlockState(pos.below()).isAir();
    }

    /** How far the mob tilts its head up or down, in degrees. */
    public int getMaxHeadXRot() {
        return 40;
    }

    /** Gives the mob its default gear (a plain mob has none). */
    protected void populateDefaultEquipmentSlots(net.minecraft.util.RandomSource random, net.minecraft.world.DifficultyInstance difficulty) {
    }

    /** Whether nothing blocks the spawn spot (no collisions in the stand-in: free). */
    public boolean checkSpawnObstruction(net.minecraft.world.level.LevelReader level) {
        return true;
    }

    /** 1.21.2's form, on the server's level: a melee hit on the target for the mob's attack damage. */
    public boolean doHurtTarget(net.minecraft.server.level.ServerLevel level, Entity target) {
        return target.hurtServer(level, damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    private final java.util.Map<EquipmentSlot, Float> dropChances = new java.util.EnumMap<>(EquipmentSlot.class);

    /** The chance that the item in the slot drops when the mob dies (the drop itself is the engine's loot). */
    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    public float getDropChance(EquipmentSlot slot) {
        return dropChances.getOrDefault(slot, 0.085F);
    }

    /** A melee hit on the target for the mob's attack damage. */
    public boolean doHurtTarget(Entity target) {
        return target.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    /** The server side's own AI step, after the goals. */
    /** Its synced data (the game's mob flags are not kept; a mixin may add its own here, part 090). */
    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    protected void customServerAiStep() {
    }

    /**
     * One step of the mob's server AI: what it sees is asked afresh, then its target goals, its goals, its
     * navigation, then its own step (the engine runs it each tick; the stand-in only when asked, by the host's `ai`
     * verb; vanilla's is protected).
     */
    public final void serverAiStep() {
        sensing090.tick();
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep();
    }

    public int getAmbientSoundInterval() {
        return 80;
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    protected AABB getAttackBoundingBox() {
        return getBoundingBox().inflate(DEFAULT_ATTACK_REACH, 0.0, DEFAULT_ATTACK_REACH);
    }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        return getAttackBoundingBox().intersects(target.getBoundingBox());
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.put("HandItems", saveItems(HANDS));
        tag.put("ArmorItems", saveItems(ARMOR));
        if (noAi) {
            tag.putBoolean("NoAI", true);
        }
        if (leashHolder != null) {
            CompoundTag leash = new CompoundTag();
            leash.putUUID("UUID", leashHolder.getUUID());
            tag.put("Leash", leash);
        } else if (leashInfoTag != null) {
            tag.put("Leash", leashInfoTag.copy());
        }
    }

    private ListTag saveItems(EquipmentSlot[] slots) {
        ListTag list = new ListTag();
        for (EquipmentSlot slot : slots) {
            list.add(getItemBySlot(slot).isEmpty() ? new CompoundTag() : getItemBySlot(slot).save(new CompoundTag()));
        }
        return list;
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        ListTag hands = tag.getList("HandItems", Tag.TAG_COMPOUND);
        ListTag armor = tag.getList("ArmorItems", Tag.TAG_COMPOUND);
        for (int i = 0; i < hands.size() && i < HANDS.length; i++) {
            setItemSlot(HANDS[i], ItemStack.of(hands.getCompound(i)));
        }
        for (int i = 0; i < armor.size() && i < ARMOR.length; i++) {
            setItemSlot(ARMOR[i], ItemStack.of(armor.getCompound(i)));
        }
        noAi = tag.getBoolean("NoAI");
        if (tag.contains("Leash", Tag.TAG_COMPOUND)) {
            leashInfoTag = tag.getCompound("Leash").copy();
        }
    }

    /** How many of its kind spawn together at most (spawning is the engine's). */
    public int getMaxSpawnClusterSize() {
        return 4;
    }

    /** Whether it stays although nothing made it persistent (a mob's own reason). */
    public boolean requiresCustomPersistence() {
        return isPassenger();
    }

    /** The item in that slot always drops at death (vanilla's drop chance 2.0). */
    public void setGuaranteedDrop(EquipmentSlot slot) {
        setDropChance(slot, 2.0F);
    }

    /** A mob that may be a baby says so here (a plain mob cannot). */
    public void setBaby(boolean baby) {
    }

    /** Turns to face the entity, at most by those steps (degrees) in yaw and pitch. */
    public void lookAt(Entity entity, float maxYRotIncrease, float maxXRotIncrease) {
        double dx = entity.getX() - getX();
        double dz = entity.getZ() - getZ();
        double dy = (entity instanceof LivingEntity living ? living.getEyeY() : (entity.getBoundingBox().minY + entity.getBoundingBox().maxY) / 2.0D) - getEyeY();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (net.minecraft.util.Mth.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        float pitch = (float) -(net.minecraft.util.Mth.atan2(dy, horizontal) * (180.0D / Math.PI));
        setXRot(rotlerp(getXRot(), pitch, maxXRotIncrease));
        setYRot(rotlerp(getYRot(), yaw, maxYRotIncrease));
    }

    private static float rotlerp(float from, float to, float maxStep) {
        float step = net.minecraft.util.Mth.wrapDegrees(to - from);
        return from + net.minecraft.util.Mth.clamp(step, -maxStep, maxStep);
    }

    /** Whether the sun burns it this tick: by day, dry, under the open sky. */
    protected boolean isSunBurnTick() {
        if (level().isDay() && !level().isClientSide) {
            net.minecraft.core.BlockPos eyes = net.minecraft.core.BlockPos.containing(getX(), getEyeY(), getZ());
            return !isInWaterRainOrBubble() && level().canSeeSky(eyes);
        }
        return false;
    }

    /** A mob's tick (as a living entity's; mods hook its end). */
    @Override
    public void tick() {
        super.tick();
    }

    private final net.minecraft.core.NonNullList<ItemStack> handItems = equipmentView(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND);
    private final net.minecraft.core.NonNullList<ItemStack> armorItems =
        equipmentView(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD);

    /** What turns its body after its head. */
    protected net.minecraft.world.entity.ai.control.BodyRotationControl createBodyControl() {
        return new net.minecraft.world.entity.ai.control.BodyRotationControl(this);
    }
    // part 090 (nether army)
    private final java.util.Map<net.minecraft.world.level.pathfinder.PathType, Float> pathfindingMalus090 = new java.util.EnumMap<>(net.minecraft.world.level.pathfinder.PathType.class);
    private final net.minecraft.world.entity.ai.sensing.Sensing sensing090 = new net.minecraft.world.entity.ai.sensing.Sensing(this);
    private boolean leftHanded090;

    /** 1.21: how much the mob's path avoids a kind of cell (negative: never). */
    public void setPathfindingMalus(net.minecraft.world.level.pathfinder.PathType type, float malus) {
        pathfindingMalus090.put(type, malus);
    }

    public float getPathfindingMalus(net.minecraft.world.level.pathfinder.PathType type) {
        return pathfindingMalus090.getOrDefault(type, 0.0F);
    }

    /** What the mob sees this tick (line of sight, remembered for the tick). */
    public net.minecraft.world.entity.ai.sensing.Sensing getSensing() {
        return sensing090;
    }

    /** Stops walking and steering where it stands. */
    public void stopInPlace() {
        getNavigation().stop();
        setXxa(0.0F);
        setZza(0.0F);
        setSpeed(0.0F);
    }

    /** How far the head turns from the body (75 degrees). */
    public int getMaxHeadYRot() {
        return 75;
    }

    public boolean isLeftHanded() {
        return leftHanded090;
    }

    public void setLeftHanded(boolean leftHanded) {
        this.leftHanded090 = leftHanded;
    }

    /** Whether the mob may hold the item (pick it up): any item. */
    public boolean canHoldItem(ItemStack stack) {
        return true;
    }

    /** Turns the mob into another type: the new one takes its place, name, gear and health share; this one goes. */
    public <T extends Mob> T convertTo(EntityType<T> type, boolean keepEquipment) {
        if (isRemoved() || !(level() instanceof net.minecraft.server.level.ServerLevel)) {
            return null;
        }
        T converted = type.create(level());
        if (converted == null) {
            return null;
        }
        converted.moveTo(getX(), getY(), getZ(), getYRot(), getXRot());
        converted.setCustomName(getCustomName());
        if (isPersistenceRequired()) {
            converted.setPersistenceRequired();
        }
        if (keepEquipment) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack stack = getItemBySlot(slot);
                if (!stack.isEmpty()) {
                    converted.setItemSlot(slot, stack.copy());
                    setItemSlot(slot, ItemStack.EMPTY);
                }
            }
        }
        level().addFreshEntity(converted);
        discard();
        return converted;
    }
    /** Enchants the gear it spawned with by chance (the enchanting is the engine's). */
    protected void populateDefaultEquipmentEnchantments(net.minecraft.world.level.ServerLevelAccessor level, net.minecraft.util.RandomSource random,
            net.minecraft.world.DifficultyInstance difficulty) {
    }

    /** Whether it picks the item up: when it may and the item beats what it holds in that slot. */
    public boolean wantsToPickUp(ItemStack stack) {
        EquipmentSlot slot = getEquipmentSlotForItem(stack);
        return canReplaceCurrentItem(stack, getItemBySlot(slot));
    }

    /** Whether the candidate beats what it holds: anything beats nothing; a sword beats a non-sword. */
    protected boolean canReplaceCurrentItem(ItemStack candidate, ItemStack current) {
        if (current.isEmpty()) {
            return true;
        }
        if (candidate.getItem() instanceof net.minecraft.world.item.SwordItem && !(current.getItem() instanceof net.minecraft.world.item.SwordItem)) {
            return true;
        }
        return candidate.getItem() instanceof net.minecraft.world.item.ArmorItem candidateArmor
            && current.getItem() instanceof net.minecraft.world.item.ArmorItem currentArmor
            && candidateArmor.getDefense() > currentArmor.getDefense();
    }
    /** The chance the gear in the slot drops at death (8.5 % unless set). */
    protected float getEquipmentDropChance(EquipmentSlot slot) {
        return getDropChance(slot);
    }

    /** Which of its controls its goals may take (a ridden mob's go to the rider). */
    protected void updateControlFlags() {
    }

    /** The sound of its attack (none by default). */
    public void playAttackSound() {
    }
    /** Whether it shoots the weapon (a plain mob: no). */
    public boolean canFireProjectileWeapon(net.minecraft.world.item.ProjectileWeaponItem weapon) {
        return false;
    }



}
