/*
 * Runs an immobile, knockback-proof machine that, on the server, pulls the aggression of nearby
 * mobs onto itself every tick. Empowering it heals it fully and grants a 270-point absorption
 * shell. hurt tracks how much shell is lost and ends empowerment once 270 has been soaked. After
 * each damage, empowerment and load, updateVisualStages recomputes two synced 0–2 stages, armor
 * from absorption and cracks from health, for clients to read.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ObsidianEntity extends MachineryEntity {
    private static final EntityDataAccessor<Boolean> DATA_EMPOWERED =
        SynchedEntityData.defineId(ObsidianEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_CRACK_STAGE =
        SynchedEntityData.defineId(ObsidianEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_ARMOR_STAGE =
        SynchedEntityData.defineId(ObsidianEntity.class, EntityDataSerializers.INT);

    /**
     * Health and absorption caps both equal 270, and the two stage boundaries split that range
     * into thirds.
     */
    private static final float MAX_SHELL_DAMAGE = 270.0f;
    private static final float STAGE_HIGH = 180.0f;
    private static final float STAGE_LOW = 90.0f;

    /**
     * Absorption lost while empowered, kept within 0..270; it is saved so the remaining shell can
     * be rebuilt on load.
     */
    private float shellDamage;

    public ObsidianEntity(EntityType<? extends ObsidianEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected BlockState getDeathParticleState() {
        return Blocks.OBSIDIAN.defaultBlockState();
    }

    @Override
    protected boolean isShortCircuitImmune() {
        return true;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, (double) MAX_SHELL_DAMAGE)
            .add(Attributes.MAX_ABSORPTION, (double) MAX_SHELL_DAMAGE)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
            .add(Attributes.MOVEMENT_SPEED, 0.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_EMPOWERED, false);
        builder.define(DATA_CRACK_STAGE, 0);
        builder.define(DATA_ARMOR_STAGE, 0);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            return;
        }

        // Draws the attention of nearby hostile mobs that can see it.
        level().getEntitiesOfClass(
            Mob.class,
            getBoundingBox().inflate(15.0),
            mob -> mob != this && mob.isAlive() && RebellionLogic.canMachineAttack(this, mob)
        ).forEach(mob -> {
            // Skips mobs already targeting this entity and mobs this entity has no line of sight
            // to, so setTarget is called only when it changes something.
            if (mob.getTarget() == this || !hasLineOfSight(mob)) {
                return;
            }
            mob.setTarget(this);
        });
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Absorption is read before super.hurt because damage drains absorption first; the
        // difference afterwards is the shell's share of the hit.
        float previousShield = getAbsorptionAmount();
        boolean hurt = super.hurt(source, amount);
        if (!hurt || level().isClientSide) {
            return hurt;
        }

        // The shell breaks once the absorption it soaked up reaches its maximum.
        float shieldLoss = Math.max(0.0f, previousShield - getAbsorptionAmount());
        // Example: a full 270 shell takes a 100-point hit, absorption falls to 170 and shellDamage
        // rises to 100. Loss counts only while empowered. Reaching 270 ends empowerment and clears
        // any absorption left.
        if (isEmpowered()) {
            shellDamage = Math.min(MAX_SHELL_DAMAGE, shellDamage + shieldLoss);
            if (shellDamage >= MAX_SHELL_DAMAGE) {
                setEmpowered(false);
                setAbsorptionAmount(0.0f);
            }
        }
        // Recomputed even when not empowered, so the crack stage follows health loss.
        updateVisualStages();
        return true;
    }

    public boolean isEmpowered() {
        return entityData.get(DATA_EMPOWERED);
    }

    public int getCrackStage() {
        return entityData.get(DATA_CRACK_STAGE);
    }

    public int getArmorStage() {
        return entityData.get(DATA_ARMOR_STAGE);
    }

    private void setEmpowered(boolean empowered) {
        entityData.set(DATA_EMPOWERED, empowered);
    }

    private void setCrackStage(int stage) {
        // Clamped to 0..2, the only values the stage functions produce.
        entityData.set(DATA_CRACK_STAGE, Math.max(0, Math.min(2, stage)));
    }

    private void setArmorStage(int stage) {
        entityData.set(DATA_ARMOR_STAGE, Math.max(0, Math.min(2, stage)));
    }

    private void updateVisualStages() {
        // The armor stage is forced to 0 without empowerment, because absorption then no longer
        // represents a shell.
        setArmorStage(isEmpowered() ? armorStageFor(getAbsorptionAmount()) : 0);
        setCrackStage(crackStageFor(getHealth()));
    }

    /**
     * Example: 180 or more gives 0, 120 gives 1, and exactly 90 gives 2; crackStageFor applies the
     * same bands to health.
     */
    private static int armorStageFor(float armorHealth) {
        if (armorHealth >= STAGE_HIGH) {
            return 0;
        }
        if (armorHealth > STAGE_LOW) {
            return 1;
        }
        return 2;
    }

    private static int crackStageFor(float health) {
        if (health >= STAGE_HIGH) {
            return 0;
        }
        if (health > STAGE_LOW) {
            return 1;
        }
        return 2;
    }

    @Override
    public void triggerEmpowered() {
        // Ignored while already empowered, so a damaged shell is not refilled until it breaks.
        // Empowerment is set before absorption, and updateVisualStages runs last, because the
        // armor stage reads both.
        if (level().isClientSide || isEmpowered()) {
            return;
        }
        setHealth(getMaxHealth());
        shellDamage = 0.0f;
        startEvocationEffect();
        setEmpowered(true);
        setAbsorptionAmount(MAX_SHELL_DAMAGE);
        updateVisualStages();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Empowered", isEmpowered());
        tag.putFloat("ShellDamage", shellDamage);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Saved shell damage is clamped to 0..270. Empowerment is restored only if the shell was
        // not already broken, and absorption is rebuilt as 270 minus the damage; for example, 100
        // saved gives 170.
        shellDamage = Math.max(0.0f, Math.min(MAX_SHELL_DAMAGE, tag.getFloat("ShellDamage")));
        boolean empowered = tag.getBoolean("Empowered") && shellDamage < MAX_SHELL_DAMAGE;
        setEmpowered(empowered);
        if (empowered) {
            setAbsorptionAmount(MAX_SHELL_DAMAGE - shellDamage);
        } else {
            setAbsorptionAmount(0.0f);
        }
        updateVisualStages();
    }
}
