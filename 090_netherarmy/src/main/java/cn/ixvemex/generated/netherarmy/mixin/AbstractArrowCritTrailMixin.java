/*
 * Redirects every particle spawn inside the arrow's tick. Crit particles from an arrow moving
 * faster than 3.5 blocks per tick are replaced by one evenly spaced line of crits that covers the
 * last tick of travel, and each of those crits is pushed backward. Other particle types, and
 * arrows at or below that speed, pass through unchanged. A per-arrow tick stamp ensures that only
 * the first redirected crit call in a tick draws a line, and later crit calls in the same tick are
 * dropped.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * 高速弓箭拖尾：速度超过原版上限时，原版的暴击粒子改为沿飞行轨迹在箭后方
 * 铺一列等距的暴击粒子，并向后方喷出。
 */
@Mixin(AbstractArrow.class)
public abstract class AbstractArrowCritTrailMixin {
    /**
     * The speed is the length of getDeltaMovement, in blocks per tick. The trail replaces crits
     * only when the speed is strictly above this value.
     */
    private static final double VANILLA_SPEED_LIMIT = 3.5;
    private static final double SPACING = 0.75;
    private static final int MAX_SPARKS = 40;
    private static final double SPARK_SPEED = 3.0;
    private static final double UPWARD_KICK = 0.2;

    /** 同一箭每 tick 只铺一条拖尾。 */
    @Unique
    private int netherarmy$critTrailTick = -1;

    @Redirect(method = "tick",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;addParticle"
                    + "(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V"))
    private void netherarmy$retrailCritStars(Level level, ParticleOptions particle,
                                             double x, double y, double z,
                                             double velX, double velY, double velZ) {
        AbstractArrow arrow = (AbstractArrow) (Object) this;
        Vec3 motion = arrow.getDeltaMovement();
        double speed = motion.length();

        if (particle != ParticleTypes.CRIT || speed <= VANILLA_SPEED_LIMIT) {
            level.addParticle(particle, x, y, z, velX, velY, velZ);
            return;
        }
        // A second crit call in a tick that already drew a trail spawns nothing at all, not even
        // the original particle.
        if (arrow.tickCount == netherarmy$critTrailTick) {
            return;
        }
        netherarmy$critTrailTick = arrow.tickCount;

        // Dividing by speed is safe here because speed is above 3.5, so the result is a unit
        // vector along the flight path.
        Vec3 direction = motion.scale(1.0 / speed);
        double baseX = arrow.getX();
        double baseY = arrow.getY();
        double baseZ = arrow.getZ();

        // Every spark gets the same velocity: 3 blocks per tick opposite to the flight direction,
        // plus 0.2 upward.
        double sparkX = -direction.x * SPARK_SPEED;
        double sparkY = -direction.y * SPARK_SPEED + UPWARD_KICK;
        double sparkZ = -direction.z * SPARK_SPEED;

        // Aims for one spark every 0.75 blocks, clamped to between 4 and 40. Examples: speed 6
        // gives ceil(8) = 8; speed 3.6 gives ceil(4.8) = 5; speed 40 gives ceil(53.3) = 54, which
        // is clamped to 40.
        int count = Mth.clamp(Mth.ceil(speed / SPACING), 4, MAX_SPARKS);
        // The loop runs inclusively, so count + 1 particles are placed and both ends of the
        // segment are covered.
        for (int i = 0; i <= count; i++) {
            // Offsets run from -speed, one tick's travel behind the arrow, up to 0 at its current
            // position. With speed 6 and count 8 they are -6, -5.25, … 0.
            double along = -speed + speed / count * i;
            level.addParticle(ParticleTypes.CRIT,
                    baseX + direction.x * along,
                    baseY + direction.y * along,
                    baseZ + direction.z * along,
                    sparkX, sparkY, sparkZ);
        }
    }
}
