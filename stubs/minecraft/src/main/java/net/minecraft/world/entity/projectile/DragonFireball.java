// Stand-in for Minecraft's DragonFireball: the dragon's fireball. It flies along its motion (the
// projectile stand-in's flight); whatever it hits but its owner, it bursts into a lingering cloud of
// dragon's breath: vanilla's radius 3, growing to 7 over its 600 ticks, instant damage II, moved onto a
// living entity within 4 blocks.
package net.minecraft.world.entity.projectile;

import java.util.List;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class DragonFireball extends Projectile {
    public DragonFireball(EntityType<? extends DragonFireball> type, Level level) {
        super(type, level);
    }

    /** Shot by the owner from where it stands along the movement, at vanilla's acceleration (0.1 a tick). */
    public DragonFireball(Level level, LivingEntity owner, Vec3 movement) {
        this(EntityType.DRAGON_FIREBALL, level);
        setOwner(owner);
        moveTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), owner.getXRot());
        setDeltaMovement(movement.normalize().scale(0.1D));
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (result instanceof EntityHitResult hit && hit.getEntity() == getOwner()) {
            return;
        }
        if (level() instanceof ServerLevel level) {
            AreaEffectCloud cloud = new AreaEffectCloud(level, getX(), getY(), getZ());
            if (getOwner() instanceof LivingEntity owner) {
                cloud.setOwner(owner);
            }
            cloud.setParticle(ParticleTypes.DRAGON_BREATH);
            cloud.setRadius(3.0F);
            cloud.setDuration(600);
            cloud.setRadiusPerTick((7.0F - cloud.getRadius()) / (float) cloud.getDuration());
            cloud.addEffect(new MobEffectInstance(MobEffects.HARM, 1, 1));
            // This stub searches every entity in the level, while Minecraft looks only in the
            // fireball's box grown by 4, 2 and 4.
            List<Entity> near = level.getAllEntities();
            for (Entity entity : near) {
                if (entity instanceof LivingEntity living && living != getOwner() && distanceToSqr(living) < 16.0D) {
                    cloud.setPos(living.getX(), living.getY(), living.getZ());
                    break;
                }
            }
            level.levelEvent(2006, blockPosition(), isSilent() ? -1 : 1);
            level.addFreshEntity(cloud);
            discard();
        }
    }
}
