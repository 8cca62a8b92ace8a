/*
 * Builds a wither-skeleton body that, on its first server tick without passengers, spawns a horse
 * to ride and a head that rides the body. All three share a group UUID kept in persistent data,
 * which is used to keep their targets in step. Each server tick runs in order: a gold-contact
 * check that can end the tick, one-time companion creation, a target swap with the horse, handing
 * the target to the head and dismounting it at close range, then copying the target to group
 * members within 48 blocks. Creative and spectator players are refused as targets.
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
import net.minecraft.world.phys.Vec3;

public class DullahanBody extends WitherSkeleton {
    private static final String GROUP_ID_TAG = "DullahanGroupId";
    private static final double TARGET_SYNC_RADIUS = 48.0;
    private static final double HEAD_FRONT_OFFSET = 0.45;
    private static final double HEAD_VERTICAL_OFFSET = 1.0;

    /**
     * Saved to NBT. It stays false after a failed creation, so the next tick tries again.
     */
    private boolean companionsInitialized;

    public static boolean isIgnoredTarget(LivingEntity target) {
        return target instanceof Player player
                && (player.isCreative() || player.isSpectator());
    }

    public static UUID ensureGroupId(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        // The first id written is the entity's own UUID, so the body's UUID becomes the key its
        // companions are given.
        if (!data.hasUUID(GROUP_ID_TAG)) data.putUUID(GROUP_ID_TAG, entity.getUUID());
        return data.getUUID(GROUP_ID_TAG);
    }

    public static void setGroupId(Entity entity, UUID groupId) {
        entity.getPersistentData().putUUID(GROUP_ID_TAG, groupId);
    }

    public static void synchronizeTargets(Entity source) {
        // Client side, non-mobs and mobs without a living target make no changes.
        if (source.level().isClientSide() || !(source instanceof Mob sourceMob)) return;
        LivingEntity target = sourceMob.getTarget();
        if (target == null || !target.isAlive()) return;
        UUID groupId = ensureGroupId(source);
        // The inflated box is a cube, 48 blocks out on each side, and the source itself is
        // filtered out.
        for (Entity nearby : source.level().getEntitiesOfClass(
                Entity.class,
                source.getBoundingBox().inflate(TARGET_SYNC_RADIUS),
                entity -> entity != source
        )) {
            if (!(nearby instanceof DullahanBody)
                    && !(nearby instanceof DullahanHead)
                    && !(nearby instanceof DullahanHorse)) continue;
            // Members of another group, or dullahan parts with no id yet, are left alone.
            if (!nearby.getPersistentData().hasUUID(GROUP_ID_TAG)
                    || !groupId.equals(nearby.getPersistentData().getUUID(GROUP_ID_TAG))) continue;
            // Reassigns only when the target differs, so companions that already agree are not
            // reset each tick.
            if (nearby instanceof Mob companion && companion.getTarget() != target) companion.setTarget(target);
        }
    }

    public DullahanBody(EntityType<? extends WitherSkeleton> type, Level level) {
        super(type, level);
        this.setLeftHanded(false);
        this.xpReward = 5;
    }

    @Override
    public boolean isLeftHanded() {
        return false; // 武器始终在右手
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Added at priority 0 so it runs ahead of the inherited goals, and only when the gold
        // rules apply at registration.
        if (DullahanGoldRules.followsGoldRules(this)) {
            goalSelector.addGoal(0, DullahanGoldAvoidance.groundGoal(this));
        }
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // Fixed 0.7 × 1.8 box with eyes at 1.5, whatever the pose.
        return EntityDimensions.fixed(0.7F, 1.8F).withEyeHeight(1.5F);
    }

    @Override
    public boolean canUseSlot(EquipmentSlot slot) {
        // No helmet can be worn; the head is a separate entity carried in front of the body.
        return slot != EquipmentSlot.HEAD && super.canUseSlot(slot);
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
    protected SoundEvent getHurtSound(DamageSource source) {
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

    /**
     * 头颅作为乘客时固定在身体前方的手持位置，并与身体朝向一致。
     */
    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        // Only the head gets the hand-held spot and the body's yaw; other passengers use the
        // inherited placement.
        if (passenger instanceof DullahanHead) {
            Vec3 hold = headHoldPosition(this);
            moveFunction.accept(passenger, hold.x, hold.y, hold.z);
            passenger.setYRot(this.getYRot());
            passenger.setYHeadRot(this.getYRot());
            return;
        }
        super.positionRider(passenger, moveFunction);
    }

    /**
     * Shared by riding, by placing the head at spawn and by placing it after it dismounts near a
     * target.
     */
    static Vec3 headHoldPosition(Entity body) {
        // Yaw 0 faces +Z, hence the negated sine; at yaw 0 the head sits 0.45 blocks toward +Z
        // and 1 block up.
        double yaw = Math.toRadians(body.getYRot());
        double frontX = -Math.sin(yaw) * HEAD_FRONT_OFFSET;
        double frontZ = Math.cos(yaw) * HEAD_FRONT_OFFSET;
        return new Vec3(
                body.getX() + frontX,
                body.getY() + HEAD_VERTICAL_OFFSET,
                body.getZ() + frontZ
        );
    }

    @Override
    public void setTarget(LivingEntity target) {
        // null is not an ignored target, so clearing the target still reaches super.
        if (isIgnoredTarget(target)) return;
        super.setTarget(target);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Replaces the inherited values: health 20, speed 0.25, damage 5, follow range 35.
        return WitherSkeleton.createAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.FOLLOW_RANGE, 35.0);
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        // 头盔为空、右手石剑、掉落 0%。
        setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.STONE_SWORD));
        setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, SpawnGroupData groupData) {
        // The inherited spawn setup runs first, then handedness and the empty helmet are applied
        // again so they hold.
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, groupData);
        // 固定右手并清空头盔；铁甲各部位按概率穿戴。
        setLeftHanded(false);
        setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);

        RandomSource random = getRandom();
        equipPiece(random, EquipmentSlot.CHEST, Items.IRON_CHESTPLATE);
        equipPiece(random, EquipmentSlot.LEGS, Items.IRON_LEGGINGS);
        equipPiece(random, EquipmentSlot.FEET, Items.IRON_BOOTS);
        return result;
    }

    private void equipPiece(RandomSource random, EquipmentSlot slot, Item item) {
        // Each piece rolls on its own with a 30% chance, so a full set of three comes up 2.7% of
        // the time; worn pieces never drop.
        if (random.nextFloat() < 0.3F) {
            this.setItemSlot(slot, new ItemStack(item));
            this.setDropChance(slot, 0.0F);
        }
    }

    protected DullahanHorse createMount(ServerLevel level) {
        return GeneratedMod.DULLAHAN_HORSE.get().create(level);
    }

    protected DullahanHead createHead(ServerLevel level) {
        return GeneratedMod.DULLAHAN_HEAD.get().create(level);
    }

    private boolean createCompanions(ServerLevel level, DifficultyInstance difficulty, MobSpawnType spawnType) {
        // Already carrying passengers or removed counts as done, so tick stops trying.
        if (!this.getPassengers().isEmpty() || this.isRemoved()) return true;
        DullahanHorse horse = createMount(level);
        DullahanHead head = createHead(level);
        // A failed create returns false, so tick tries again next tick.
        if (horse == null || head == null) return false;

        // Horse and head take the body's group id, linking them for synchronizeTargets.
        UUID groupId = ensureGroupId(this);
        setGroupId(horse, groupId);
        setGroupId(head, groupId);

        horse.moveTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), 0.0F);
        horse.setPersistenceRequired();
        horse.finalizeSpawn(level, difficulty, spawnType, null);
        Vec3 hold = headHoldPosition(this);
        head.moveTo(hold.x, hold.y, hold.z, this.getYRot(), 0.0F);
        head.setPersistenceRequired();
        head.finalizeSpawn(level, difficulty, spawnType, null);

        // 身体骑上战马，头颅再骑到身体上；任一步失败则移除战马和头颅。
        boolean horseAdded = level.addFreshEntity(horse);
        // The head is only added once the horse is in the world.
        boolean headAdded = horseAdded && level.addFreshEntity(head);
        // Short-circuit order: the body mounts the horse first, then the head mounts the body;
        // both are forced.
        boolean mounted = horseAdded && headAdded
                && this.startRiding(horse, true)
                && head.startRiding(this, true);
        // On any failure the spawned horse and head are discarded and false is returned.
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
        tag.putBoolean("DullahanCompanionsInitialized", companionsInitialized);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        companionsInitialized = tag.getBoolean("DullahanCompanionsInitialized");
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            return;
        }
        // A true result skips the rest of the tick, including companion setup and target sync.
        if (DullahanGoldRules.checkGoldContact(this)) return;
        ensureGroupId(this);
        if (!this.companionsInitialized) {
            // Passengers already present, such as after a reload, count as done without spawning
            // new companions.
            if (!this.getPassengers().isEmpty()) {
                this.companionsInitialized = true;
            } else {
                DifficultyInstance difficulty = this.level().getCurrentDifficultyAt(this.blockPosition());
                this.companionsInitialized = createCompanions(
                        (ServerLevel) this.level(), difficulty, this.getSpawnType()
                );
            }
        }
        // The body's own target wins; the horse's target is adopted only when the body has none.
        if (this.getVehicle() instanceof DullahanHorse horse) {
            if (this.getTarget() != null) {
                horse.setTarget(this.getTarget());
            } else if (horse.getTarget() != null) {
                this.setTarget(horse.getTarget());
            }
        }
        // Iterates a copy because stopRiding below changes the passenger list.
        for (Entity passenger : List.copyOf(this.getPassengers())) {
            // Rewrites the head's group id every tick so it always matches the body's.
            if (passenger instanceof DullahanHead head) setGroupId(head, ensureGroupId(this));
            if (passenger instanceof DullahanHead head && this.getTarget() != null) {
                head.setTarget(this.getTarget());
                // 64 is 8 blocks squared: once the target is that close, the held head is released
                // and set down at the hold position.
                if (this.distanceToSqr(this.getTarget()) <= 64.0 && head.getVehicle() == this) {
                    head.stopRiding();
                    Vec3 hold = headHoldPosition(this);
                    head.setPos(hold.x, hold.y, hold.z);
                }
            }
        }
        // Runs last, so group members get the target settled by the steps above.
        synchronizeTargets(this);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Wither is applied only on a successful hit.
        boolean hurt = super.doHurtTarget(target);
        // 命中后附加凋零效果
        if (hurt && target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.WITHER, 100), this); // 5秒凋零
        }
        return hurt;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
    }
}
