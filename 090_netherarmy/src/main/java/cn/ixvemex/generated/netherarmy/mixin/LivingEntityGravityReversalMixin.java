/*
 * At the start of travel, a living entity with GRAVITY_REVERSAL whose vertical speed has a
 * magnitude below 0.003 gets its vertical motion set to 0.006 upward. Entities in water or lava,
 * in elytra flight, or with no gravity are skipped.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.GeneratedMod;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Gives entities under Gravity Reversal a small initial ascent when their vertical speed is near zero. */
@Mixin(LivingEntity.class)
public abstract class LivingEntityGravityReversalMixin {
    private static final double BOOTSTRAP_ASCENT = 0.006;

    @Inject(method = "travel", at = @At("HEAD"))
    private void netherarmy$bootstrapReversedAscent(Vec3 direction, CallbackInfo callback) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!self.hasEffect(GeneratedMod.GRAVITY_REVERSAL)
                || self.isInWater() || self.isInLava() || self.isFallFlying() || self.isNoGravity()) {
            return;
        }
        Vec3 motion = self.getDeltaMovement();
        // A vertical speed of ±0.003 or more is left untouched, so the kick applies only when the
        // entity is nearly still vertically.
        if (Math.abs(motion.y) >= 0.003) {
            return;
        }
        // Horizontal motion is kept and only the vertical component is replaced.
        self.setDeltaMovement(motion.x, BOOTSTRAP_ASCENT, motion.z);
    }
}
