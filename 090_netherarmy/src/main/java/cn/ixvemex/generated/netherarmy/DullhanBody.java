/*
 * Wither skeleton body that, on its first server tick without passengers, spawns a horse to ride
 * and a head to carry, binds all three with one group UUID in persistent data and keeps their
 * targets aligned. tick first ensures the body's group id, then retries companion creation until
 * it succeeds, then trades targets with its horse. It hands its target to a carried head, drops
 * that head off once the target is within 8 blocks, and finally pushes its target to every
 * same-group body, head or horse within 48 blocks. companionsInitialized is saved with the entity,
 * so a reloaded body does not spawn a second set.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class DullhanBody extends WitherSkeleton {
    /**
     * Key for the shared group UUID in each entity's persistent data; body, head and horse must
     * hold the same value to be treated as one group.
     */
    private static final String GROUP_ID_TAG = "DullhanGroupId";
    /**
     * Added on every side of the source's bounding box when synchronizeTargets searches.
     */
    private static final double TARGET_SYNC_RADIUS = 48.0D;
    /**
     * Head seat offsets used by positionRider; HEAD_VERTICAL_OFFSET also places a new or
     * dropped-off head one block above the body.
     */
    private static final double HEAD_SIDE_OFFSET = 0.28D;
    private static final double HEAD_FRONT_OFFSET = 0.3D;
    private static final double HEAD_VERTICAL_OFFSET = 1.0D;
    /**
     * Becomes true once companions exist or a passenger is already present; while false, each
     * server tick retries creation.
     */
    private boolean companionsInitialized;

    public static boolean isIgnoredTarget(LivingEntity target) {
        // Only creative or spectator players are ignored; a null target is not a Player, so it
        // returns false and a target can still be cleared.
        if (target instanceof Player player) {
            return player.isCreative() || player.isSpectator();
        }
        return false;
    }

    public static UUID ensureGroupId(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        // The first call reuses the entity's own UUID as the group id, so a body's id becomes the
        // one its companions copy; later calls return the stored value unchanged.
        if (!data.hasUUID(GROUP_ID_TAG)) {
            data.putUUID(GROUP_ID_TAG, entity.getUUID());
        }
        return data.getUUID(GROUP_ID_TAG);
    }

    public static void setGroupId(Entity entity, UUID groupId) {
        // Overwrites any existing id, moving the entity into the given group.
        entity.getPersistentData().putUUID(GROUP_ID_TAG, groupId);
    }

    public static void synchronizeTargets(Entity source) {
        // Only server-side mobs with a live target propagate anything.
        if (source.level().isClientSide() || !(source instanceof Mob sourceMob)) {
            return;
        }

        LivingEntity target = sourceMob.getTarget();
        if (target == null || !target.isAlive()) {
            return;
        }

        UUID groupId = ensureGroupId(source);
        // The source itself is filtered out of the box search.
        for (Entity nearby : source.level().getEntitiesOfClass(
                Entity.class,
                source.getBoundingBox().inflate(TARGET_SYNC_RADIUS),
                entity -> entity != source
        )) {
            // The type and group-id checks skip unrelated entities, including members of other
            // groups.
            if ((nearby instanceof DullhanBody || nearby instanceof DullhanHead || nearby instanceof DullhanHorse)
                    && nearby.getPersistentData().hasUUID(GROUP_ID_TAG)
                    && groupId.equals(nearby.getPersistentData().getUUID(GROUP_ID_TAG))
                    && nearby instanceof Mob companion) {
                // The target is set only when it differs, so repeated calls each tick skip
                // companions already on it.
                if (companion.getTarget() != target) {
                    companion.setTarget(target);
                }
            }
        }
    }

    public DullhanBody(EntityType<? extends WitherSkeleton> type, Level level) {
        super(type, level);
        // Forced right-handed here and again after spawn finalisation, while isLeftHanded and
        // getMainArm always answer right-handed.
        this.setLeftHanded(false);
        this.xpReward = 5;
    }

    @Override
    public boolean isLeftHanded() {
        return false;
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // Fixed dimensions ignore entity scale, and every pose uses this one box.
        return EntityDimensions.fixed(0.7F, 1.8F).withEyeHeight(1.5F);
    }

    @Override
    public boolean canUseSlot(EquipmentSlot slot) {
        // Refusing the head slot, together with clearing it in populateDefaultEquipmentSlots and
        // finalizeSpawn, keeps the body's head slot empty.
        if (slot == EquipmentSlot.HEAD) {
            return false;
        }
        return super.canUseSlot(slot);
    }

    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.WITHER_SKELETON_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.WITHER_SKELETON_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.WITHER_SKELETON_DEATH;
    }

    @Override
    protected SoundEvent getStepSound() {
        return SoundEvents.WITHER_SKELETON_STEP;
    }

    @Override
    protected void positionRider(Entity passenger, MoveFunction moveFunction) {
        if (passenger instanceof DullhanHead) {
            // The head sits 0.28 to the side and 0.3 in front of the body at yaw; at yaw 0 that is
            // x+0.28, z+0.3, one block up.
            double yaw = Math.toRadians(this.getYRot());
            // At yaw 90 the side vector is (0, 0.28) and the front vector (-0.3, 0), so the head
            // sits at x-0.3, z+0.28.
            double sideX = Math.cos(yaw) * HEAD_SIDE_OFFSET;
            double sideZ = Math.sin(yaw) * HEAD_SIDE_OFFSET;
            double frontX = -Math.sin(yaw) * HEAD_FRONT_OFFSET;
            double frontZ = Math.cos(yaw) * HEAD_FRONT_OFFSET;
            moveFunction.accept(passenger, this.getX() + sideX + frontX, this.getY() + HEAD_VERTICAL_OFFSET, this.getZ() + sideZ + frontZ);
            // The head is turned to the body's yaw on each positioning; any other passenger gets
            // the parent's placement.
            passenger.setYRot(this.getYRot());
            passenger.setYHeadRot(this.getYRot());
            return;
        }
        super.positionRider(passenger, moveFunction);
    }

    @Override
    public void setTarget(LivingEntity target) {
        // Creative or spectator players are dropped silently, leaving any current target in place.
        if (isIgnoredTarget(target)) {
            return;
        }
        super.setTarget(target);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return WitherSkeleton.createAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.ATTACK_DAMAGE, 5.0D)
                .add(Attributes.FOLLOW_RANGE, 35.0D);
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        // Replaces the parent's default loadout with an empty head slot and a stone sword that
        // never drops.
        this.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.STONE_SWORD));
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override
    public SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType spawnType,
            SpawnGroupData groupData
    ) {
        SpawnGroupData spawnData = super.finalizeSpawn(level, difficulty, spawnType, groupData);
        // Reapplied after the parent's finalizeSpawn, which may set left-handedness or fill the
        // head slot.
        this.setLeftHanded(false);
        this.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);

        RandomSource random = this.getRandom();
        // Each piece is rolled independently at 30%, so a full chest, legs and feet set appears
        // about 2.7% of the time.
        equipPiece(random, EquipmentSlot.CHEST, Items.GOLDEN_CHESTPLATE, Items.IRON_CHESTPLATE);
        equipPiece(random, EquipmentSlot.LEGS, Items.GOLDEN_LEGGINGS, Items.IRON_LEGGINGS);
        equipPiece(random, EquipmentSlot.FEET, Items.GOLDEN_BOOTS, Items.IRON_BOOTS);
        return spawnData;
    }

    private void equipPiece(RandomSource random, EquipmentSlot slot, Item gold, Item iron) {
        if (random.nextFloat() < 0.3F) {
            // Gold or iron is an even split, and only a piece that is actually equipped gets its
            // drop chance zeroed.
            this.setItemSlot(slot, new ItemStack(random.nextBoolean() ? gold : iron));
            this.setDropChance(slot, 0.0F);
        }
    }

    @SuppressWarnings("unchecked")
    protected DullhanHorse createMount(ServerLevel level) {
        return ((EntityType<DullhanHorse>) GeneratedMod.DULLHAN_HORSE.get()).create(level);
    }

    @SuppressWarnings("unchecked")
    protected DullhanHead createHead(ServerLevel level) {
        return ((EntityType<DullhanHead>) GeneratedMod.DULLHAN_HEAD.get()).create(level);
    }

    private boolean createCompanions(ServerLevel level, DifficultyInstance difficulty, MobSpawnType spawnType) {
        // Existing passengers or a removed body count as done, so no companions are spawned over
        // an existing rider.
        if (!this.getPassengers().isEmpty() || this.isRemoved()) {
            return true;
        }

        DullhanHorse horse = createMount(level);
        DullhanHead head = createHead(level);
        if (horse == null || head == null) {
            return false;
        }

        // Group ids are written before the entities enter the world, so synchronizeTargets can
        // match them from their first tick.
        UUID groupId = ensureGroupId(this);
        setGroupId(horse, groupId);
        setGroupId(head, groupId);

        horse.moveTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), 0.0F);
        horse.setPersistenceRequired();
        // Null group data lets each companion run its own standalone spawn setup.
        horse.finalizeSpawn(level, difficulty, spawnType, null);

        head.moveTo(this.getX(), this.getY() + HEAD_VERTICAL_OFFSET, this.getZ(), this.getYRot(), 0.0F);
        head.setPersistenceRequired();
        head.finalizeSpawn(level, difficulty, spawnType, null);

        boolean horseAdded = level.addFreshEntity(horse);
        // The head is added only if the horse was, and mounting is attempted only if both are in
        // the world, since each && short-circuits the later steps.
        boolean headAdded = horseAdded && level.addFreshEntity(head);
        boolean mounted = horseAdded && headAdded
                && this.startRiding(horse, true)
                && head.startRiding(this, true);
        // Any failure discards both companions, including one already added, and returns false so
        // the next tick tries again.
        if (!mounted) {
            horse.discard();
            head.discard();
            return false;
        }

        return true;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Persisting the flag stops a reloaded body from spawning a second horse and head.
        tag.putBoolean("DullhanCompanionsInitialized", this.companionsInitialized);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.companionsInitialized = tag.getBoolean("DullhanCompanionsInitialized");
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            return;
        }

        ensureGroupId(this);

        if (!this.companionsInitialized) {
            // A body that already carries a passenger, such as one loaded from a save, is marked
            // done without spawning anything.
            if (!this.getPassengers().isEmpty()) {
                this.companionsInitialized = true;
            } else {
                DifficultyInstance difficulty = this.level().getCurrentDifficultyAt(this.blockPosition());
                // The flag keeps createCompanions' result, so a failed attempt is retried on the
                // next tick.
                this.companionsInitialized = createCompanions((ServerLevel) this.level(), difficulty, this.getSpawnType());
            }
        }

        // The body's own target wins, and it adopts the horse's target only when it has none.
        if (this.getVehicle() instanceof DullhanHorse horse) {
            if (this.getTarget() != null) {
                horse.setTarget(this.getTarget());
            } else if (horse.getTarget() != null) {
                this.setTarget(horse.getTarget());
            }
        }

        // The passenger list is copied because stopRiding below removes the head from it during
        // the loop.
        for (Entity passenger : List.copyOf(this.getPassengers())) {
            if (passenger instanceof DullhanHead) {
                // The head's group id is reset to the body's on every tick while it rides.
                setGroupId((DullhanHead) passenger, ensureGroupId(this));
            }

            if (passenger instanceof DullhanHead head && this.getTarget() != null) {
                head.setTarget(this.getTarget());
                // 64 is a squared distance, i.e. 8 blocks; within it the head is released and
                // placed one block above the body.
                if (this.distanceToSqr(this.getTarget()) <= 64.0D && head.getVehicle() == this) {
                    head.stopRiding();
                    head.setPos(this.getX(), this.getY() + HEAD_VERTICAL_OFFSET, this.getZ());
                }
            }
        }

        // Runs after the local sharing, so a target taken from the horse also reaches the rest of
        // the group.
        synchronizeTargets(this);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hurt = super.doHurtTarget(target);
        if (hurt && target instanceof LivingEntity livingEntity) {
            // Each successful hit on a living target adds Wither for 100 ticks (5 seconds) at the
            // lowest level, credited to this body.
            livingEntity.addEffect(new MobEffectInstance(MobEffects.WITHER, 100), this);
        }
        return hurt;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource damageSource, boolean recentlyHit) {
        // Defers entirely to the parent's custom death loot.
        super.dropCustomDeathLoot(level, damageSource, recentlyHit);
    }
}
