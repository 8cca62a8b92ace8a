/*
 * Acts as an immovable, gravity-free and collision-free mob that takes hits for a GolemBody. The
 * synced slot decides its role, and die handles slot 2 as the head. The owner's entity id, the
 * slot, a detached flag and an aim point live in synced entity data. owner() resolves the
 * GolemBody from that id and caches it. The boss calls attach to set owner, slot, health and
 * armor. hurt runs incoming damage through the owner's state and guardedDamage, applies it, and
 * reports it back through commitDamage and recordHealth. die reports partBroken. A server-side
 * tick discards the part once its owner is missing or removed.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class GolemPart extends PathfinderMob implements Enemy {
    /**
     * Holds the owner's entity id. It is defined as -1 until attach sets it.
     */
    private static final EntityDataAccessor<Integer> OWNER =
            SynchedEntityData.defineId(GolemPart.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SLOT =
            SynchedEntityData.defineId(GolemPart.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DETACHED =
            SynchedEntityData.defineId(GolemPart.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> AIM_X =
            SynchedEntityData.defineId(GolemPart.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> AIM_Y =
            SynchedEntityData.defineId(GolemPart.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> AIM_Z =
            SynchedEntityData.defineId(GolemPart.class, EntityDataSerializers.FLOAT);

    /**
     * Cached owner. It is filled either by attach or lazily by owner() from the synced id.
     */
    private GolemBody boss;

    public GolemPart(EntityType<? extends GolemPart> type, Level level) {
        super(type, level);
        // Together with travel zeroing velocity, the part moves only when its position is set
        // directly.
        noPhysics = true;
        setNoGravity(true);
        setPersistenceRequired();
        noCulling = true;
        xpReward = 0;
    }

    /**
     * These are base values. attach later overwrites max health and armor for each slot.
     */
    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 480.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    public double getAttributeValue(Holder<Attribute> attribute) {
        // Every attribute read goes through BossNumbers.attribute, which receives the vanilla
        // value as input.
        return BossNumbers.attribute(this, attribute, super.getAttributeValue(attribute));
    }

    @Override protected void registerGoals() {}

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(OWNER, -1);
        builder.define(SLOT, 0);
        builder.define(DETACHED, false);
        builder.define(AIM_X, 0.0F);
        builder.define(AIM_Y, 0.0F);
        builder.define(AIM_Z, 0.0F);
    }

    public Vec3 aim() {
        // The aim is stored as floats, so a point set through aim(Vec3) comes back at float
        // precision.
        return new Vec3(entityData.get(AIM_X), entityData.get(AIM_Y), entityData.get(AIM_Z));
    }

    void aim(Vec3 point) {
        entityData.set(AIM_X, (float) point.x);
        entityData.set(AIM_Y, (float) point.y);
        entityData.set(AIM_Z, (float) point.z);
    }

    public int slot() { return entityData.get(SLOT); }
    public boolean detached() { return entityData.get(DETACHED); }

    public GolemBody owner() {
        // The lookup runs only while no owner is cached. A cached owner that later gets removed is
        // still returned, which is why tick also checks isRemoved.
        if (boss == null && level().getEntity(entityData.get(OWNER)) instanceof GolemBody found) {
            boss = found;
        }
        return boss;
    }

    /**
     * Max health is set before setHealth, since setHealth clamps to the current maximum. Health is
     * floored at 1, so attach(boss, 0, 0, 480) leaves the part alive at 1.
     */
    void attach(GolemBody newBoss, int slot, float health, float max) {
        boss = newBoss;
        entityData.set(OWNER, newBoss.getId());
        entityData.set(SLOT, slot);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(max);
        setHealth(Math.max(1.0F, health));
        getAttribute(Attributes.ARMOR).setBaseValue(slot == 2
                ? GolemAttackConfig.current.headArmor
                : GolemAttackConfig.current.fistArmor);
    }

    void detached(boolean value) { entityData.set(DETACHED, value); }

    @Override public void travel(Vec3 travelVector) { setDeltaMovement(Vec3.ZERO); }
    @Override public boolean isPushable() { return false; }
    @Override public boolean canCollideWith(Entity other) { return false; }

    @Override
    public void tick() {
        super.tick();
        // Covers parts whose owner id never resolves or whose owner has been removed.
        if (!level().isClientSide && (owner() == null || owner().isRemoved())) discard();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Refuses damage on the client, without an owner, while detached (which keeps a detached
        // head from being hurt), for non-positive amounts, and while the owner has no AI.
        if (level().isClientSide || owner() == null || detached() || amount <= 0.0F || owner().isNoAi()) return false;
        if (source.getEntity() instanceof LivingEntity attacker
                && EncounterTargets.friendly(owner(), attacker)) return false;
        // Runs before the state and self-damage checks, so a hit that is then ignored still
        // records the attacker with the owner.
        owner().rememberAttacker(source, amount);
        // Parts take no damage while the boss is in these states.
        if (owner().state() == 1 || owner().state() == 6
                || owner().state() == 8) return false;
        // Damage from the boss itself or its own parts is ignored.
        if (source.getEntity() == owner() || source.getEntity() instanceof GolemPart) return false;
        // The owner may reduce the amount for this slot. A result of zero or less cancels the hit.
        amount = owner().guardedDamage(slot(), source, amount);
        if (amount <= 0.0F) return false;
        // super.hurt can still refuse the hit. The owner is only told about damage that actually
        // landed, and gets the guarded amount and the part's resulting health.
        boolean changed = super.hurt(source, amount);
        if (changed) {
            owner().commitDamage(slot(), amount);
            owner().recordHealth(slot(), getHealth());
        }
        return changed;
    }

    @Override
    public void die(DamageSource source) {
        // The owner is told before the part is reset or discarded, while slot() is still readable.
        if (owner() != null) owner().partBroken(slot(), source);
        // The head stays in place, detached, instead of being removed.
        if (slot() == 2) {
            // Refilling health keeps the head from counting as dead, since this override does not
            // call super.die. The detached flag then makes hurt refuse further damage.
            setHealth(getMaxHealth());
            detached(true);
        } else {
            discard();
        }
    }

    /**
     * These overrides add nothing beyond super, so owner, slot and detached are not written to the
     * save tag.
     */
    @Override public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }
    @Override public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); }
    @Override public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); }
}
