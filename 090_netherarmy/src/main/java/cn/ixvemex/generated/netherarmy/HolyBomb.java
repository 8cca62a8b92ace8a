/*
 * Thrown projectile that, on the server, bursts where it hits into a small explosion that breaks
 * only blocks with zero destroy speed and deals no explosion damage to entities. It then gives
 * Glowing to living entities near the impact, lasting longer the closer they are. It also deals 20
 * magic damage to withers and to types that NetherLegionUndead.isUndeadType accepts. Withers
 * receive the effect through forceAddEffect and are hurt with their invulnerable-ticks counter
 * briefly cleared and then restored. The projectile discards itself right after, so each bomb
 * resolves once.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class HolyBomb extends ThrowableItemProjectile {
    /**
     * Explosion power passed to Level.explode; this is separate from EFFECT_RADIUS, which bounds
     * the glowing and damage area.
     */
    private static final float EXPLOSION_RADIUS = 3.0F;
    private static final double EFFECT_RADIUS = 3.0D;
    /**
     * Glowing duration range in ticks: 600 at the impact point, down to 200 at EFFECT_RADIUS.
     */
    private static final int CENTER_GLOWING_TICKS = 600;
    private static final int EDGE_GLOWING_TICKS = 200;
    /**
     * Shapes the explosion so that it only clears instant-break blocks and skips entity damage;
     * damage is applied by explode instead.
     */
    private static final ExplosionDamageCalculator DAMAGE_CALCULATOR = new ExplosionDamageCalculator() {
        @Override
        public Optional<Float> getBlockExplosionResistance(
                Explosion explosion,
                BlockGetter level,
                BlockPos pos,
                BlockState block,
                FluidState fluid
        ) {
            // Air gets no resistance, so the blast passes through open space.
            if (block.isAir()) {
                return Optional.empty();
            }
            // Instant-break blocks keep the default resistance. Any other block, including one
            // reporting a negative destroy speed, gets Float.MAX_VALUE and stops the blast.
            return block.getDestroySpeed(level, pos) == 0.0F
                    ? super.getBlockExplosionResistance(explosion, level, pos, block, fluid)
                    : Optional.of(Float.MAX_VALUE);
        }

        @Override
        public boolean shouldBlockExplode(
                Explosion explosion,
                BlockGetter level,
                BlockPos pos,
                BlockState block,
                float power
        ) {
            return block.getDestroySpeed(level, pos) == 0.0F;
        }

        @Override
        public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
            // Returning false keeps the explosion's own damage off every entity.
            return false;
        }
    };

    public HolyBomb(EntityType<? extends HolyBomb> type, Level level) {
        super(type, level);
    }

    @SuppressWarnings("unchecked")
    public HolyBomb(LivingEntity owner, Level level, Vec3 ignoredVelocity) {
        // Owner-aware constructor that uses the registered HOLY_BOMB type; explode later reads the
        // owner as the source of the Glowing effect.
        super((EntityType<? extends HolyBomb>) GeneratedMod.HOLY_BOMB.get(), owner, level);
    }

    @SuppressWarnings("unchecked")
    public HolyBomb(Level level, double x, double y, double z) {
        super((EntityType<? extends HolyBomb>) GeneratedMod.HOLY_BOMB.get(), x, y, z, level);
    }

    @Override
    protected Item getDefaultItem() {
        return GeneratedMod.HOLY_BOMB_ITEM.get();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03D;
    }

    @Override
    protected void onHit(HitResult result) {
        // Client copies do nothing on impact; only the server runs the explosion and effects.
        if (this.level().isClientSide()) {
            return;
        }

        explode(result);
        // Discarding right after the blast stops a second onHit from the same bomb.
        this.discard();
    }

    private void explode(HitResult result) {
        Entity owner = this.getOwner();
        Vec3 center = result.getLocation();
        this.level().explode(
                this,
                null,
                DAMAGE_CALCULATOR,
                center.x(),
                center.y(),
                center.z(),
                EXPLOSION_RADIUS,
                false,
                Level.ExplosionInteraction.BLOCK,
                ParticleTypes.EXPLOSION,
                ParticleTypes.EXPLOSION_EMITTER,
                SoundEvents.GENERIC_EXPLODE
        );

        // LinkedHashSet keeps the direct hit first and stops it being added twice when it is also
        // in range.
        Set<LivingEntity> victims = new LinkedHashSet<>();
        if (result instanceof EntityHitResult entityHit && entityHit.getEntity() instanceof LivingEntity directHit) {
            victims.add(directHit);
        }

        // The box is grown one block past EFFECT_RADIUS to gather candidates loosely. The test
        // below then measures to the nearest point of each bounding box, which is 0 when the
        // centre lies inside it.
        AABB search = new AABB(center, center).inflate(EFFECT_RADIUS + 1.0D);
        for (LivingEntity living : this.level().getEntitiesOfClass(LivingEntity.class, search, Entity::isAlive)) {
            if (living.getBoundingBox().distanceToSqr(center) <= EFFECT_RADIUS * EFFECT_RADIUS) {
                victims.add(living);
            }
        }

        DamageSource damageSource = this.level().damageSources().magic();
        for (LivingEntity living : victims) {
            // The direct hit was not filtered by isAlive, so a dead target is skipped here.
            if (!living.isAlive()) {
                continue;
            }

            double distance = Math.sqrt(living.getBoundingBox().distanceToSqr(center));
            // Linear falloff: distance 0 gives 600, 1.5 gives 600 - 400 * 0.5 = 400, and 3 gives
            // 200. The clamp holds the result within [200, 600].
            int duration = (int) Math.round(CENTER_GLOWING_TICKS
                    - ((CENTER_GLOWING_TICKS - EDGE_GLOWING_TICKS) * (distance / EFFECT_RADIUS)));
            duration = Math.max(EDGE_GLOWING_TICKS, Math.min(CENTER_GLOWING_TICKS, duration));
            MobEffectInstance glowing = new MobEffectInstance(MobEffects.GLOWING, duration);
            // Withers take the effect via forceAddEffect and the damage via
            // hurtWitherIgnoringShield. Every other living entity gets addEffect, and only undead
            // types also take the 20 damage.
            if (living instanceof WitherBoss wither) {
                living.forceAddEffect(glowing, owner);
                hurtWitherIgnoringShield(wither, damageSource, 20.0F);
            } else {
                living.addEffect(glowing, owner);
                if (NetherLegionUndead.isUndeadType(living.getType())) {
                    living.hurt(damageSource, 20.0F);
                }
            }
        }
    }

    /**
     * WitherBoss.hurt rejects damage while its invulnerable-ticks counter is positive, so that
     * counter and the hurt cooldown are zeroed before the hit. The finally block restores the
     * counter even if hurt throws, but only for a wither still alive. It also zeroes
     * invulnerableTime again, so this hit leaves no cooldown for the next one.
     */
    private static void hurtWitherIgnoringShield(WitherBoss wither, DamageSource damageSource, float amount) {
        int invulnerableTicks = wither.getInvulnerableTicks();
        wither.setInvulnerableTicks(0);
        wither.invulnerableTime = 0;
        try {
            wither.hurt(damageSource, amount);
        } finally {
            wither.invulnerableTime = 0;
            if (wither.isAlive()) {
                wither.setInvulnerableTicks(invulnerableTicks);
            }
        }
    }
}
