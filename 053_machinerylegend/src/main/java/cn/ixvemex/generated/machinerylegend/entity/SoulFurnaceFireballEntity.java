/*
 * Implements the soul furnace's fireball: a short-lived projectile that damages and soul-burns the
 * living target it hits and, when explosive, also damages everything in a flat area around that
 * target. tick discards the fireball after 40 ticks, updates its world light on the server and
 * draws a trail on the client. Hits go through onHitEntity to applyDirectHit and soulBlast, both
 * using a damage source that falls back to the vanilla thrown source when the custom damage type
 * is not registered. The explosive flag is set by the furnace's empowered burst and stored in the
 * save data.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;
import cn.ixvemex.generated.machinerylegend.effect.SoulBurnLogic;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class SoulFurnaceFireballEntity extends SoulFireballEntity {

    private static final float BASE_DAMAGE = 8.0F;
    private static final float SOUL_BURN_SECONDS = 8.0F;
    private static final double BLAST_HALF_WIDTH = 1.5;
    private static final double BLAST_HALF_HEIGHT = 0.25;
    private static final float BLAST_DAMAGE = 1.0F;

    public static final ResourceKey<DamageType> SOUL_FURNACE_FIREBALL_DAMAGE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("machinery_legend", "soul_furnace_fireball"));

    /**
     * Set only through the four-argument constructor; the other constructors leave it false.
     */
    private boolean explosive;

    public SoulFurnaceFireballEntity(EntityType<? extends SoulFurnaceFireballEntity> type, Level level) {
        super(type, level);
    }

    public SoulFurnaceFireballEntity(EntityType<? extends SoulFurnaceFireballEntity> type, Entity owner, Level level) {
        this(type, level);
        setOwner(owner);
    }

    public SoulFurnaceFireballEntity(EntityType<? extends SoulFurnaceFireballEntity> type, Entity owner, Level level,
                                     boolean explosive) {
        this(type, owner, level);
        this.explosive = explosive;
    }

    public boolean isExplosive() {
        return explosive;
    }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) return;
        // Fireballs live at most 40 ticks, so at the furnace's launch speed of 1.5 their reach is
        // bounded.
        if (tickCount >= 40) {
            discard();
            return;
        }
        if (!level().isClientSide) updateWorldLight();
        spawnSoulTrail();
    }

    private void spawnSoulTrail() {
        if (!level().isClientSide) return;
        Vec3 velocity = getDeltaMovement();
        double jitter = 0.12;
        // The trail particle drifts backwards at 0.12 times the velocity, placed within ±0.06 of
        // the centre.
        level().addParticle(ParticleTypes.SOUL_FIRE_FLAME,
                getX() + (random.nextDouble() - 0.5) * jitter,
                getY() + (random.nextDouble() - 0.5) * jitter,
                getZ() + (random.nextDouble() - 0.5) * jitter,
                velocity.x * -0.12, velocity.y * -0.12, velocity.z * -0.12);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // Only living targets the rebellion rules allow are damaged, but the fireball is discarded
        // on any entity hit.
        if (result.getEntity() instanceof LivingEntity target
                && RebellionLogic.canMachineProjectileHit(getOwner(), target)) {
            applyDirectHit(target);
            // The blast runs even when the direct hit was skipped for a fire-immune target.
            if (explosive) soulBlast(target);
        }
        discard();
    }

    private void applyDirectHit(LivingEntity target) {
        // Fire-immune targets take neither the 8 damage nor the 8 seconds of soul burn.
        if (target.fireImmune()) return;
        MachineryEntity.clearInvulnerabilityForMachineryAttack(target);
        target.hurt(soulFurnaceDamageSource(), BASE_DAMAGE);
        SoulBurnLogic.applySoulBurn(target, SOUL_BURN_SECONDS);
    }

    private void soulBlast(LivingEntity center) {
        double cx = center.getX();
        // The blast box is 3 blocks wide and 0.5 tall around the target's mid-height; it includes
        // the target itself, so a target that is not fire-immune takes 8 plus 1.
        double cy = center.getY() + center.getBbHeight() * 0.5;
        double cz = center.getZ();
        AABB blast = new AABB(
                cx - BLAST_HALF_WIDTH, cy - BLAST_HALF_HEIGHT, cz - BLAST_HALF_WIDTH,
                cx + BLAST_HALF_WIDTH, cy + BLAST_HALF_HEIGHT, cz + BLAST_HALF_WIDTH);

        for (LivingEntity victim : level().getEntitiesOfClass(LivingEntity.class, blast,
                entity -> entity.isAlive() && RebellionLogic.canMachineProjectileHit(getOwner(), entity))) {
            MachineryEntity.clearInvulnerabilityForMachineryAttack(victim);
            victim.hurt(soulFurnaceDamageSource(), BLAST_DAMAGE);
        }

        spawnBlastParticles(cx, cy, cz);
    }

    private void spawnBlastParticles(double x, double y, double z) {
        if (!(level() instanceof ServerLevel serverLevel)) return;
        serverLevel.sendParticles(ParticleTypes.EXPLOSION, x, y, z, 1, 0, 0, 0, 0);
        for (int i = 0; i < 8; i++) {
            // Eight flames on a ring of radius 0.9, one every 45 degrees, around a single
            // explosion particle.
            double angle = i * Math.PI / 4.0;
            serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    x + Math.cos(angle) * 0.9, y + 0.05, z + Math.sin(angle) * 0.9,
                    1, 0, 0, 0, 0.01);
        }
    }

    private DamageSource soulFurnaceDamageSource() {
        // The fireball is the direct cause and its owner the attacker in either damage source.
        Holder<DamageType> holder = level().registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                .get(SOUL_FURNACE_FIREBALL_DAMAGE).orElse(null);
        return holder != null
                ? new DamageSource(holder, this, getOwner())
                : level().damageSources().thrown(this, getOwner());
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Explosive", explosive);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // An older save without the tag reads as non-explosive.
        explosive = tag.getBoolean("Explosive");
    }
}
