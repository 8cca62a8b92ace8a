/*
 * Adds a soul-fire variant to vanilla arrows, with the soul/plain state kept in SoulBurnLogic.
 * When a soul arrow hits a living target, the head hook applies soul-burn and the redirect
 * suppresses the normal ignite call; endermen are skipped. On the client, each tick a soul arrow
 * leaves a soul-fire-flame particle. Each tick the arrow's previous and current positions are also
 * kept in the unique fields, so a plain arrow whose path since the last tick crosses a soul fire
 * block, outside water or rain, is turned into a soul arrow.
 */
package cn.ixvemex.generated.machinerylegend.mixin;

import cn.ixvemex.generated.machinerylegend.effect.SoulBurnLogic;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractArrow.class)
public abstract class AbstractArrowMixin {
    // spacing and upper bound of the samples taken along the arrow's path each tick
    @Unique
    private static final double SOUL_FIRE_SAMPLE_STEP = 0.4D;
    @Unique
    private static final int SOUL_FIRE_MAX_SAMPLES = 16;

    /**
     * Position at the end of the previous tick, read only once hasLastPos is true.
     */
    @Unique
    private double machineryLegend$lastX;
    @Unique
    private double machineryLegend$lastY;
    @Unique
    private double machineryLegend$lastZ;
    /**
     * Stays false until the first tail of tick records a position, so an arrow's first tick has no
     * segment to sweep.
     */
    @Unique
    private boolean machineryLegend$hasLastPos;

    /**
     * Runs before vanilla hit handling. Soul-flame arrows use the SoulBurnLogic variant without
     * invulnerability and other soul arrows use the plain one, both with 5.0F. Non-living targets
     * get nothing from this hook.
     */
    @Inject(method = "onHitEntity", at = @At("HEAD"))
    private void machineryLegend$soulArrowHit(EntityHitResult result, CallbackInfo ci) {
        AbstractArrow self = (AbstractArrow) (Object) this;
        if (!SoulBurnLogic.isSoulArrow(self)) {
            return;
        }
        Entity target = result.getEntity();
        if (target.getType() == EntityType.ENDERMAN) {
            return;
        }
        if (target instanceof LivingEntity livingEntity) {
            if (SoulBurnLogic.isSoulFlameArrow(self)) {
                SoulBurnLogic.applySoulBurnWithoutInvulnerability(livingEntity, 5.0F);
            } else {
                SoulBurnLogic.applySoulBurn(livingEntity, 5.0F);
            }
        }
    }

    // a soul arrow gives soul-burn instead of setting the target on fire
    @Redirect(method = "onHitEntity", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;igniteForSeconds(F)V"))
    private void machineryLegend$soulArrowIgnite(Entity target, float seconds) {
        AbstractArrow self = (AbstractArrow) (Object) this;
        if (SoulBurnLogic.isSoulArrow(self)) {
            return;
        }
        // Non-soul arrows keep vanilla ignition with the original seconds value.
        target.igniteForSeconds(seconds);
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void machineryLegend$soulArrowParticles(CallbackInfo ci) {
        AbstractArrow self = (AbstractArrow) (Object) this;
        // Particles are only added on the logical client; the server returns here.
        if (!self.level().isClientSide()) {
            return;
        }
        if (!SoulBurnLogic.isSoulArrow(self)) {
            return;
        }
        self.level().addParticle(ParticleTypes.SOUL_FIRE_FLAME, self.getX(), self.getY(), self.getZ(), 0.0D, 0.0D, 0.0D);
    }

    // checks the whole path travelled since the last tick, so a fast arrow cannot skip a soul fire block
    @Inject(method = "tick", at = @At("TAIL"))
    private void machineryLegend$sweepSoulFire(CallbackInfo ci) {
        AbstractArrow self = (AbstractArrow) (Object) this;
        double x = self.getX();
        double y = self.getY();
        double z = self.getZ();
        // hasLastPos is tested first, so the first tick does no sampling. Arrows that are already
        // soul arrows or are wet skip the block sampling entirely.
        if (this.machineryLegend$hasLastPos
                && !SoulBurnLogic.isSoulArrow(self)
                && !self.isInWaterOrRain()
                && machineryLegend$sweepsThroughSoulFire(self, this.machineryLegend$lastX, this.machineryLegend$lastY, this.machineryLegend$lastZ, x, y, z)) {
            SoulBurnLogic.turnIntoSoulArrow(self);
        }
        // The position is recorded whether or not conversion happened, so the next tick sweeps
        // only the new segment.
        this.machineryLegend$lastX = x;
        this.machineryLegend$lastY = y;
        this.machineryLegend$lastZ = z;
        this.machineryLegend$hasLastPos = true;
    }

    @Unique
    private boolean machineryLegend$sweepsThroughSoulFire(AbstractArrow arrow,
                                                         double x0, double y0, double z0,
                                                         double x1, double y1, double z1) {
        double dx = x1 - x0;
        double dy = y1 - y0;
        double dz = z1 - z0;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // An arrow that has not moved, for example one stuck in a block, has near-zero distance
        // and is not sampled.
        if (distance < 1.0E-6D) {
            return false;
        }
        // Example: a move of 1.0 gives ceil(1.0 / 0.4) = 3 steps, and the loop samples t = 0, 1/3,
        // 2/3 and 1, both endpoints included. A move of 10.0 would give 25 steps, clamped to 16.
        int steps = Mth.clamp(Mth.ceil(distance / SOUL_FIRE_SAMPLE_STEP), 1, SOUL_FIRE_MAX_SAMPLES);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / (double) steps;
            // Flooring each coordinate picks the block containing the sample point; one mutable
            // position is reused for every sample.
            pos.set(Mth.floor(x0 + dx * t), Mth.floor(y0 + dy * t), Mth.floor(z0 + dz * t));
            if (arrow.level().getBlockState(pos).is(Blocks.SOUL_FIRE)) {
                return true;
            }
        }
        return false;
    }
}
