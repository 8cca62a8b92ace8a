/*
 * Hostile mob that switches once, and permanently, from a tall humanoid form to a short wolf form
 * when its health falls below 15. The server tick resets attack damage by difficulty each tick
 * and, once transformed, keeps max health at 14.9; the synced WOLF_FORM flag drives the hitbox on
 * both sides through onSyncedDataUpdated. Spawn rules allow it underground only below Y 20, and on
 * the surface only on full-moon days.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

public final class WerewolfEntity extends Monster {
    private static final EntityDataAccessor<Boolean> WOLF_FORM =
            SynchedEntityData.defineId(WerewolfEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDimensions HUMANOID_DIMENSIONS = EntityDimensions.scalable(0.6F, 1.95F);
    private static final EntityDimensions WOLF_DIMENSIONS = EntityDimensions.scalable(0.6F, 0.85F);
    /**
     * Health below this value triggers the change to wolf form.
     */
    private static final float TRANSFORM_HEALTH_THRESHOLD = 15.0F;
    /**
     * Just under the trigger value, so a wolf-form werewolf's health can never climb back to 15.
     */
    private static final float WOLF_FORM_MAX_HEALTH = 14.9F;

    public WerewolfEntity(EntityType<? extends WerewolfEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 35.0D)
                .add(Attributes.ATTACK_DAMAGE, 5.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.23D)
                .add(Attributes.FOLLOW_RANGE, 35.0D);
    }

    /**
     * Splits day time into whole 24000-tick days and takes the day number modulo 8, adding 8 so
     * negative times still give 0 to 7. Example: 192000 ticks gives day 8 and phase 0, which
     * counts as full moon; -24000 gives day -1 and phase 7.
     */
    public static boolean isFullMoon(Level level) {
        long days = level.getDayTime() / 24000L;
        int phase = (int) ((days % 8L + 8L) % 8L);
        return phase == 0;
    }

    public static boolean checkWerewolfSpawnRules(EntityType<WerewolfEntity> type , ServerLevelAccessor level , MobSpawnType spawnType , BlockPos pos , RandomSource random) {
        // The surface is the highest motion-blocking non-leaf block in the column. Positions below
        // it need Y under 20; positions at or above it need a full moon, on top of the normal
        // monster spawn rules.
        int surfaceY = level.getLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
        if (pos.getY() < surfaceY) {
            return pos.getY() < 20 && Monster.checkMonsterSpawnRules(type, level, spawnType, pos, random);
        }
        return isFullMoon(level.getLevel()) && Monster.checkMonsterSpawnRules(type, level, spawnType, pos, random);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(WOLF_FORM, false);
    }

    public boolean isWolfForm() {
        return this.entityData.get(WOLF_FORM);
    }

    @Override
    protected void registerGoals() {
        MeleeMonsterGoals.register(this);
    }

    @Override
    public void tick() {
        if (!this.level().isClientSide) {
            AttributeInstance damage = this.getAttribute(Attributes.ATTACK_DAMAGE);
            if (damage != null) {
                // Attack damage is reset every server tick: 4 on easy, 7 on hard, and 5 for any
                // other difficulty. Changes to the base value made elsewhere are overwritten.
                double value = switch (this.level().getDifficulty()) {
                    case EASY -> 4.0D;
                    case HARD -> 7.0D;
                    default -> 5.0D;
                };
                damage.setBaseValue(value);
            }

            // Reapplies the wolf max health whenever it differs, which also restores it after
            // loading from a save, since readAdditionalSaveData only sets the flag.
            if (this.isWolfForm()) {
                AttributeInstance maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
                if (maxHealth != null && maxHealth.getBaseValue() != WOLF_FORM_MAX_HEALTH) {
                    maxHealth.setBaseValue(WOLF_FORM_MAX_HEALTH);
                }
                if (this.getHealth() > WOLF_FORM_MAX_HEALTH) {
                    this.setHealth(WOLF_FORM_MAX_HEALTH);
                }
            } else if (!this.isRemoved()
                    && !this.isDeadOrDying()
                    && this.getHealth() > 0.0F
                    && this.getHealth() < TRANSFORM_HEALTH_THRESHOLD) {
                this.enterWolfForm();
            }
        }
        // The form and attribute updates run before super.tick, so the rest of the tick already
        // sees the new values.
        super.tick();
    }

    /**
     * Nothing shown sets the flag back to false, so the change is one-way.
     */
    private void enterWolfForm() {
        this.entityData.set(WOLF_FORM, true);
        AttributeInstance maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.setBaseValue(WOLF_FORM_MAX_HEALTH);
        }
        if (this.getHealth() > WOLF_FORM_MAX_HEALTH) {
            this.setHealth(WOLF_FORM_MAX_HEALTH);
        }
        // Duration -1 makes the effects last indefinitely; amplifier 2 gives Speed III and
        // amplifier 1 gives Strength II.
        this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, -1, 2));
        this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, -1, 1));
        this.refreshDimensions();
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // The hitbox shrinks from 1.95 to 0.85 blocks tall in wolf form, with the same width.
        return this.isWolfForm() ? WOLF_DIMENSIONS : HUMANOID_DIMENSIONS;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        // Clients get the flag through synced data, so the hitbox is recomputed there too when it
        // changes.
        if (WOLF_FORM.equals(key)) {
            this.refreshDimensions();
        }
        super.onSyncedDataUpdated(key);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only a true flag is written; a missing key reads back as false, which means humanoid
        // form.
        if (this.isWolfForm()) {
            tag.putBoolean("WerewolfForm", true);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.getBoolean("WerewolfForm")) {
            this.entityData.set(WOLF_FORM, true);
            this.refreshDimensions();
        }
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.WOLF_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.WOLF_DEATH;
    }
}
