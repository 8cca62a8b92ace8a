/*
 * Models a fireball that damages and ignites a living target on hit, then splits into two smaller,
 * level-flying children aimed 45° to either side. Each fireball carries a synced generation: 0 for
 * shots from SoulforgeEntity and one higher per split, and generation 2 no longer splits. Damage
 * halves and render scale shrinks by a third with each generation. Every fireball is discarded
 * after 40 ticks, and children skip the entity their parent hit.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class SoulforgeFireballEntity extends SoulFireballEntity {
    /**
     * Generation 0 splits into two of generation 1, and each of those into two of generation 2, so
     * one shot becomes at most 7 fireballs.
     */
    private static final int MAX_GENERATION = 2;
    private static final float BASE_DAMAGE = 4.0F;
    private static final float FLIGHT_SPEED = 1.5F;
    private static final double SPLIT_ANGLE_RADIANS = Math.PI / 4.0;
    private static final float IGNITE_SECONDS = 5.0F;

    /**
     * The generation is synced so the client can size the trail and pace its particles.
     */
    private static final EntityDataAccessor<Integer> DATA_GENERATION =
            SynchedEntityData.defineId(SoulforgeFireballEntity.class, EntityDataSerializers.INT);

    public static final ResourceKey<DamageType> SOULFORGE_FIREBALL_DAMAGE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("machinery_legend", "soulforge_fireball")
    );

    /**
     * Holds the entity id a child will not collide with; spawnChild sets it to the target the
     * parent hit, and it is -1 otherwise.
     */
    private int ignoredTargetId = -1;

    public SoulforgeFireballEntity(EntityType<? extends SoulforgeFireballEntity> type, Level level) {
        super(type, level);
    }

    public SoulforgeFireballEntity(EntityType<? extends SoulforgeFireballEntity> type, Entity owner,
                                    Level level, int generation, int ignoredTargetId) {
        this(type, level);
        setOwner(owner);
        this.entityData.set(DATA_GENERATION, generation);
        this.ignoredTargetId = ignoredTargetId;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_GENERATION, 0);
    }

    public int getGeneration() {
        return this.entityData.get(DATA_GENERATION);
    }

    public float getDamageAmount() {
        // Computes 4 / 2^generation, giving 4, 2 and 1 damage for generations 0, 1 and 2.
        return BASE_DAMAGE / (1 << getGeneration());
    }

    public float getRenderScale() {
        // Computes (2/3)^generation, giving 1, about 0.67 and about 0.44.
        return (float) Math.pow(2.0 / 3.0, getGeneration());
    }

    @Override
    public void tick() {
        // Children flying without gravity have any vertical speed cut before the parent class
        // moves them, which keeps the split pair level.
        if (getGeneration() > 0 && this.isNoGravity()) {
            Vec3 motion = this.getDeltaMovement();
            if (motion.y != 0.0) {
                this.setDeltaMovement(motion.x, 0.0, motion.z);
            }
        }
        super.tick();
        if (isRemoved()) {
            return;
        }
        // The 40-tick cap is checked after super.tick, so the fireball still gets its last move
        // and hit test.
        if (this.tickCount >= 40) {
            discard();
            return;
        }
        if (!level().isClientSide) {
            updateWorldLight();
        }
        spawnFlameTrail();
    }

    private void spawnFlameTrail() {
        if (!level().isClientSide) {
            return;
        }
        // Children emit only on even ticks, which halves their trail.
        if (getGeneration() > 0 && tickCount % 2 != 0) {
            return;
        }
        Vec3 velocity = getDeltaMovement();
        // The jitter shrinks with size, from 0.12 at generation 0 to 0.08 at generation 1, and
        // particles drift backwards at 12% of the velocity.
        double jitter = 0.12 * getRenderScale();
        level().addParticle(ParticleTypes.FLAME,
                getX() + (random.nextDouble() - 0.5) * jitter,
                getY() + (random.nextDouble() - 0.5) * jitter,
                getZ() + (random.nextDouble() - 0.5) * jitter,
                velocity.x * -0.12, velocity.y * -0.12, velocity.z * -0.12);
    }

    @Override
    protected boolean isHitExcluded(Entity entity) {
        return entity.getId() == ignoredTargetId;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // Non-living hits, and targets the owner's machine projectiles may not hit, simply end the
        // fireball.
        if (result.getEntity() instanceof LivingEntity hitTarget
                && RebellionLogic.canMachineProjectileHit(getOwner(), hitTarget)) {
            // Fire-immune targets take no damage or burning but still cause a split.
            if (!hitTarget.fireImmune()) {
                MachineryEntity.clearInvulnerabilityForMachineryAttack(hitTarget);
                hitTarget.hurt(soulforgeDamageSource(), getDamageAmount());
                hitTarget.igniteForSeconds(IGNITE_SECONDS);
            }
            // Children spawn only on the server, and only below the generation cap.
            if (!level().isClientSide && getGeneration() < MAX_GENERATION) {
                split(hitTarget);
            }
        }
        discard();
    }

    private DamageSource soulforgeDamageSource() {
        // Looks up the mod's damage type; if that key is not registered, it falls back to the
        // vanilla thrown-projectile source with the same direct and owning entities.
        Holder<DamageType> type = level().registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                .get(SOULFORGE_FIREBALL_DAMAGE).orElse(null);
        if (type != null) {
            return new DamageSource(type, this, getOwner());
        }
        return level().damageSources().thrown(this, getOwner());
    }

    private void split(LivingEntity hitTarget) {
        Vec3 direction = getDeltaMovement();
        Vec3 horizontal = new Vec3(direction.x, 0.0, direction.z);
        // A horizontal speed below 0.001 gives no usable direction, so the facing yaw is used
        // instead; yaw 0 gives (0, 0, 1).
        if (horizontal.lengthSqr() < 1.0e-6) {
            float yaw = this.getYRot() * 0.017453292F;
            horizontal = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        }
        horizontal = horizontal.normalize();
        // Example: a heading of (0,0,1) sends the children along about (0.707, 0, 0.707) and
        // (-0.707, 0, 0.707).
        spawnChild(SoulforgeEntity.rotateYaw(horizontal, SPLIT_ANGLE_RADIANS), hitTarget.getId());
        spawnChild(SoulforgeEntity.rotateYaw(horizontal, -SPLIT_ANGLE_RADIANS), hitTarget.getId());
    }

    private void spawnChild(Vec3 direction, int hitTargetId) {
        SoulforgeFireballEntity child = new SoulforgeFireballEntity(
                GeneratedMod.SOULFORGE_FIREBALL.get(), getOwner(), level(), getGeneration() + 1, hitTargetId);
        child.setPos(getX(), getY(), getZ());
        // The vertical component is forced to 0 so children fly flat.
        child.shoot(direction.x, 0.0, direction.z, FLIGHT_SPEED, 0.0F);
        level().addFreshEntity(child);
    }

}
