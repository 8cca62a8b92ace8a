/*
 * Keeps a fallen warrior frozen in place for a timed sequence, then replaces it with a fresh
 * ImmortalWarrior at the same spot and facing. The package-private carryHostilityFrom and
 * carryGearFrom feed it the fallen warrior's targets and gear. Each server tick then refills empty
 * slots from that gear, records new attackers, cancels movement and rotation, and counts
 * warriorState down through 1, 2 and 3 before convertToNormalWarrior runs. Pending target UUIDs,
 * state, countdown and locked rotation go into save data, so a reload resumes the sequence where
 * it stopped.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;

/**
 * {@link ImmortalWarrior} 倒下后的遗骸：不攻击、不索敌、不水平移动，只受重力下落，朝向固定。
 *
 * <p>按状态计时走完后复生为新的 {@link ImmortalWarrior}，并接回由 {@link #carryGearFrom}
 * 带来的装备和倒下前的仇恨。遗骸本身死亡时不会再变成遗骸。</p>
 */
public class ImmortalWarriorRemains extends ImmortalWarrior {

    /**
     * Returned by getDefaultLootTable, so a killed remains rolls this table.
     */
    public static final ResourceKey<LootTable> LOOT_TABLE = ResourceKey.create(Registries.LOOT_TABLE,
        ResourceLocation.fromNamespaceAndPath("netherarmy", "entities/immortal_warrior_remains"));

    /**
     * NBT keys for the three pending UUIDs; each is written only when its field is non-null and
     * read only when present.
     */
    private static final String TAG_PENDING_TARGET = "PendingTargetId";
    private static final String TAG_PENDING_REVENGE = "PendingRevengeId";
    private static final String TAG_PENDING_LAST_HURT_MOB = "PendingLastHurtMobId";

    /** 倒下前的交战目标；复生时恢复，若目标已不可用则回退到 {@link #pendingRevengeId}。 */
    private UUID pendingTargetId;
    /** 最近攻击它的对象；作为替补目标。 */
    private UUID pendingRevengeId;
    /**
     * Entity last hurt by the fallen warrior or the remains; given back to the new warrior as its
     * last-hurt mob, but only when a target is also restored.
     */
    private UUID pendingLastHurtMobId;

    /** 转化瞬间携带的装备快照；常驻期间空出的槽位会自动补回。 */
    private ItemStack[] gearSnapshot;
    /**
     * Paired index by index with gearSnapshot and CARRIED_EQUIPMENT_SLOTS; when it is null or
     * shorter, refilled slots keep their current drop chance.
     */
    private float[] gearDropChances;

    public ImmortalWarriorRemains(EntityType<? extends ImmortalWarriorRemains> type, Level level) {
        super(type, level);
        // Installed after super, so it replaces whatever look control the parent constructor set
        // and the head never turns toward anything.
        this.lookControl = new FrozenLookControl(this);
        // Reasserted on every server tick as well, so AI stays off even if something turns it back
        // on.
        this.setNoAi(true);
        // Persistence keeps the remains from despawning before they revive.
        this.setPersistenceRequired();
        this.xpReward = 15;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the wither skeleton attributes; zero movement speed and zero attack damage
        // back up the no-movement, no-attack behavior.
        return WitherSkeleton.createAttributes()
            .add(Attributes.MAX_HEALTH, 30.0)
            .add(Attributes.ARMOR, 16.0)
            .add(Attributes.MOVEMENT_SPEED, 0.0)
            .add(Attributes.ATTACK_DAMAGE, 0.0)
            .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    /**
     * No goals are registered, so nothing selects paths or targets for the remains.
     */
    @Override
    protected void registerGoals() {
    }

    @Override
    public void tick() {
        // The inherited tick runs on both sides; everything after the client check is server-only.
        super.tick();

        if (this.level().isClientSide) {
            return;
        }

        // 遗骸不寻路、不保留仇恨，只维持原地存在。
        this.setNoAi(true);
        // Must run before the three clears below: it moves any attacker or victim recorded since
        // the previous tick into the pending fields, and the clears would otherwise lose them.
        captureInterimHostility();
        this.setTarget(null);
        this.setLastHurtByMob(null);
        this.setLastHurtMob(null);
        this.getNavigation().stop();
        // Runs every tick, so a slot emptied by any means is refilled from the snapshot by the
        // next tick.
        ensureGearIntact();

        // State 0 means the sequence has not started; the facing is locked once here and reapplied
        // every tick below.
        if (this.warriorState == 0) {
            this.lockedYRot = this.getYRot();
            this.lockedYHeadRot = this.getYHeadRot();
            // The countdown check further down already runs in this same tick, right after the
            // move into state 1.
            setWarriorState(1, 10);
        }

        // 只允许竖直下落，水平位移清零。
        Vec3 motion = this.getDeltaMovement();
        // Gravity is applied by hand only while airborne, since horizontal motion is thrown away
        // below.
        if (!this.onGround() && !this.isNoGravity()) {
            this.applyGravity();
        }
        motion = this.getDeltaMovement();
        // Only the vertical component is moved, so knockback or pushes stored in deltaMovement
        // never shift the remains sideways.
        this.move(MoverType.SELF, new Vec3(0.0, motion.y, 0.0));
        // Horizontal velocity is zeroed, and vertical velocity is kept only while falling, so
        // nothing builds up between ticks.
        this.setDeltaMovement(0.0, this.onGround() ? 0.0 : this.getDeltaMovement().y, 0.0);
        // Clearing hasImpulse stops this tick's velocity edits from flagging the entity for a
        // motion update.
        this.hasImpulse = false;

        this.setYRot(this.lockedYRot);
        this.setXRot(0.0f);
        this.setYHeadRot(this.lockedYHeadRot);
        this.setYBodyRot(this.lockedYRot);

        // Mirrored into DATA_STATE_TICKS so clients see the same remaining time.
        if (this.stateTicks > 0) {
            this.stateTicks--;
            this.entityData.set(DATA_STATE_TICKS, this.stateTicks);
        }

        // Transitions fire only when the countdown is exactly zero; state 3 reaching zero replaces
        // the entity, and any other state value with zero ticks stays where it is.
        if (this.stateTicks == 0) {
            if (this.warriorState == 1) {
                setWarriorState(2, 100);
            } else if (this.warriorState == 2) {
                setWarriorState(3, 10);
            } else if (this.warriorState == 3) {
                convertToNormalWarrior();
            }
        }
    }

    /**
     * Together with the next two overrides, a killed remains drops its loot table and its xpReward
     * experience instead of turning into another body.
     */
    @Override protected boolean transformsIntoRemainsOnDeath() { return false; }
    @Override protected boolean shouldDropLoot() { return true; }
    @Override public boolean shouldDropExperience() { return true; }

    @Override
    protected ResourceKey<LootTable> getDefaultLootTable() {
        return LOOT_TABLE;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // 1% chance per death. The damage value is drawn from 0 to max(1, maxDamage) − 1, so a max
        // durability of 1000 gives 0–999, and Math.max keeps nextInt's bound positive for an item
        // without durability. No super call, so this roll is the only extra drop added here.
        if (this.getRandom().nextFloat() < 0.01F) {
            ItemStack sword = new ItemStack(GeneratedMod.ROYAL_LONGSWORD.get());
            sword.setDamageValue(this.getRandom().nextInt(Math.max(1, sword.getMaxDamage())));
            this.spawnAtLocation(sword);
        }
    }

    // ================= 身体锁定 =================

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return super.hurt(source, amount);
    }

    @Override
    public boolean isPushable() {
        // Not pushable, and knockback is ignored; with the horizontal reset in tick, nothing can
        // move the remains sideways.
        return false;
    }

    @Override
    public void knockback(double strength, double x, double z) { }

    @Override
    public boolean doHurtTarget(Entity target) {
        // The remains never deal melee damage; with canBeSeenAsEnemy false, other mobs' targeting
        // that checks it passes over the remains.
        return false;
    }

    @Override
    public boolean canBeSeenAsEnemy() {
        return false;
    }

    @Override
    public void swing(InteractionHand hand, boolean fromFallSource) { }

    // ================= 仇恨接力 =================

    /** 转化瞬间从倒下的先锋处接过目标、攻击者和最近伤害的对象。 */
    void carryHostilityFrom(ImmortalWarrior fallen) {
        // Stores UUIDs rather than entity references, so the values survive saving and the targets
        // unloading; a missing target just leaves its field null.
        this.pendingTargetId = uuidOf(fallen.getTarget());
        this.pendingRevengeId = uuidOf(fallen.getLastHurtByMob());
        this.pendingLastHurtMobId = uuidOf(fallen.getLastHurtMob());
    }

    /** 转化瞬间从先锋处取得装备快照及各槽位的掉落概率。 */
    void carryGearFrom(ImmortalWarrior fallen) {
        // Both arrays are read by ensureGearIntact in the index order of CARRIED_EQUIPMENT_SLOTS.
        this.gearSnapshot = fallen.snapshotEquipment();
        this.gearDropChances = fallen.snapshotDropChances();
    }

    /** 把快照中的装备补回到当前为空的槽位，并恢复对应的掉落概率。 */
    private void ensureGearIntact() {
        // Without a snapshot, for example remains spawned without carryGearFrom, nothing is
        // refilled.
        if (this.gearSnapshot == null) {
            return;
        }
        // Bounded by both lengths, so a shorter snapshot leaves the later slots alone.
        for (int i = 0; i < CARRIED_EQUIPMENT_SLOTS.length && i < this.gearSnapshot.length; i++) {
            EquipmentSlot slot = CARRIED_EQUIPMENT_SLOTS[i];
            // Occupied slots are never overwritten, even when they hold a different item than the
            // snapshot.
            if (!this.getItemBySlot(slot).isEmpty()) {
                continue;
            }
            ItemStack wanted = this.gearSnapshot[i];
            if (wanted == null || wanted.isEmpty()) {
                continue;
            }
            // A copy goes into the slot, so the snapshot stack itself stays available for later
            // refills.
            this.setItemSlot(slot, wanted.copy());
            if (this.gearDropChances != null && i < this.gearDropChances.length) {
                this.setDropChance(slot, this.gearDropChances[i]);
            }
        }
    }

    /** 常驻期间记下最近的攻击者和被它伤害的对象，留待复生时接续。 */
    private void captureInterimHostility() {
        LivingEntity attacker = this.getLastHurtByMob();
        // The self checks keep the remains from recording itself. Only the revenge and victim
        // fields are updated here; pendingTargetId keeps the value set by carryHostilityFrom.
        if (attacker != null && attacker != this) {
            this.pendingRevengeId = attacker.getUUID();
        }
        LivingEntity victim = this.getLastHurtMob();
        if (victim != null && victim != this) {
            this.pendingLastHurtMobId = victim.getUUID();
        }
    }

    /** 复生后恢复仇恨：优先倒下前的交战目标，不可用时转向攻击者。 */
    private void restoreHostility(ImmortalWarrior warrior) {
        // Each lookup is checked on its own, so a target that died during the wait resolves to
        // null and the attacker takes over.
        LivingEntity fallenTarget = resolvePending(warrior, this.pendingTargetId);
        LivingEntity avengeTarget = resolvePending(warrior, this.pendingRevengeId);
        LivingEntity target = fallenTarget != null ? fallenTarget : avengeTarget;
        // With neither available nothing is restored, not even the last-hurt mob.
        if (target == null) {
            return;
        }
        LivingEntity chainVictim = resolvePending(warrior, this.pendingLastHurtMobId);
        if (chainVictim != null) {
            warrior.setLastHurtMob(chainVictim);
        }
        // When the original target is still valid, the attacker is not written as lastHurtByMob.
        if (fallenTarget == null) {
            // 原目标不在时，把攻击者记为复仇对象。
            warrior.setLastHurtByMob(avengeTarget);
        }
        warrior.setTarget(target);
    }

    /** 解析待接力的仇恨对象：不是自身或遗骸、仍存活，且在追踪范围内。 */
    private LivingEntity resolvePending(Mob owner, UUID id) {
        // The owner's own UUID is rejected, so the new warrior never targets itself.
        if (id == null || id.equals(owner.getUUID()) || !(owner.level() instanceof ServerLevel level)) {
            return null;
        }
        if (!(level.getEntity(id) instanceof LivingEntity living) || !living.isAlive()) {
            return null;
        }
        // Other remains are skipped because they never attack and clear their own targets every
        // tick.
        if (living instanceof ImmortalWarriorRemains) {
            return null;
        }
        // Range comes from the owner's FOLLOW_RANGE and is compared squared: with a range of 16
        // the limit is 256, so an entity 17 blocks away (289) is rejected.
        double range = owner.getAttributeValue(Attributes.FOLLOW_RANGE);
        return owner.distanceToSqr(living) <= range * range ? living : null;
    }

    private static UUID uuidOf(LivingEntity entity) {
        return entity == null ? null : entity.getUUID();
    }

    // ================= 静止组件 =================

    protected BodyRotationControl createBodyControl() {
        // The returned control does nothing each tick, so the body yaw keeps the locked value set
        // in tick.
        return new FrozenBodyRotationControl(this);
    }

    private static final class FrozenBodyRotationControl extends BodyRotationControl {
        FrozenBodyRotationControl(Mob mob) { super(mob); }
        @Override public void clientTick() { }
    }

    private static final class FrozenLookControl extends LookControl {
        FrozenLookControl(Mob mob) { super(mob); }
        @Override public void tick() { }
    }

    // ================= 转化 =================

    private void convertToNormalWarrior() {
        // Returning early leaves state 3 at zero ticks, so the next server tick tries the
        // conversion again.
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        ImmortalWarrior warrior = GeneratedMod.IMMORTAL_WARRIOR.get().create(serverLevel);
        if (warrior == null) {
            return;
        }

        // The position is set before finalizeSpawn, so the difficulty lookup uses the remains'
        // block position. Head and body yaw are then set one by one so the new warrior faces
        // exactly as the remains did.
        warrior.moveTo(this.getX(), this.getY(), this.getZ(), this.lockedYRot, 0.0f);
        warrior.finalizeSpawn(serverLevel, serverLevel.getCurrentDifficultyAt(warrior.blockPosition()), MobSpawnType.CONVERSION, null);
        warrior.setYRot(this.lockedYRot);
        warrior.setXRot(0.0f);
        warrior.setYHeadRot(this.lockedYHeadRot);
        warrior.setYBodyRot(this.lockedYRot);

        // Refills the remains' own empty slots first, so the copy below sees the full gear even if
        // a slot emptied since the last tick.
        ensureGearIntact();
        warrior.reassessWeaponGoal();

        serverLevel.addFreshEntity(warrior);
        // 把遗骸的装备复制给新个体，接续仇恨后移除遗骸。
        copyEquipmentTo(warrior);
        // restoreHostility measures range and identity against the new warrior. Discarding comes
        // last, so the remains are removed only after everything has been read from them.
        restoreHostility(warrior);
        this.discard();
    }

    // ================= 序列化 =================

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Every key is optional, so partial data keeps the field defaults. State and ticks are
        // also pushed into entityData to match what tick keeps in sync for clients.
        super.readAdditionalSaveData(tag);
        if (tag.contains("WarriorState")) {
            this.warriorState = tag.getInt("WarriorState");
            this.entityData.set(DATA_WARRIOR_STATE, this.warriorState);
        }
        if (tag.contains("StateTicks")) {
            this.stateTicks = tag.getInt("StateTicks");
            this.entityData.set(DATA_STATE_TICKS, this.stateTicks);
        }
        if (tag.contains("LockedYRot")) {
            this.lockedYRot = tag.getFloat("LockedYRot");
        }
        if (tag.contains("LockedYHeadRot")) {
            this.lockedYHeadRot = tag.getFloat("LockedYHeadRot");
        }
        // A state of 0 means the rotation was never locked, so the current rotation is taken
        // instead of the unset locked values.
        if (this.warriorState == 0) {
            this.lockedYRot = this.getYRot();
            this.lockedYHeadRot = this.getYHeadRot();
        }

        // Absent UUIDs leave the fields null, which resolvePending treats as no candidate.
        if (tag.hasUUID(TAG_PENDING_TARGET)) {
            this.pendingTargetId = tag.getUUID(TAG_PENDING_TARGET);
        }
        if (tag.hasUUID(TAG_PENDING_REVENGE)) {
            this.pendingRevengeId = tag.getUUID(TAG_PENDING_REVENGE);
        }
        if (tag.hasUUID(TAG_PENDING_LAST_HURT_MOB)) {
            this.pendingLastHurtMobId = tag.getUUID(TAG_PENDING_LAST_HURT_MOB);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The locked rotation is saved with the state, so a reload mid-sequence keeps the same
        // facing.
        tag.putInt("WarriorState", this.warriorState);
        tag.putInt("StateTicks", this.stateTicks);
        tag.putFloat("LockedYRot", this.lockedYRot);
        tag.putFloat("LockedYHeadRot", this.lockedYHeadRot);
        // Null UUIDs are left out and read back as null.
        if (this.pendingTargetId != null) {
            tag.putUUID(TAG_PENDING_TARGET, this.pendingTargetId);
        }
        if (this.pendingRevengeId != null) {
            tag.putUUID(TAG_PENDING_REVENGE, this.pendingRevengeId);
        }
        if (this.pendingLastHurtMobId != null) {
            tag.putUUID(TAG_PENDING_LAST_HURT_MOB, this.pendingLastHurtMobId);
        }
    }
}
