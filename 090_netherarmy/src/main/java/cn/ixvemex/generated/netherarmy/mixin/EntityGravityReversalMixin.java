/*
 * Adds two hooks on Entity. First, the return value of getGravity is negated and scaled by about
 * 0.023 for any living entity that has the GRAVITY_REVERSAL effect, so such entities are pulled
 * upward weakly. Second, at the end of each server-side baseTick,
 * GravityReversalState.syncFromEffect runs for every living entity, whether or not it has the
 * effect.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.GeneratedMod;
import cn.ixvemex.generated.netherarmy.GravityReversalState;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reverses and scales down gravity for living entities under Gravity Reversal, and keeps
 * the reversal state in sync with the effect on the server.
 */
@Mixin(Entity.class)
public abstract class EntityGravityReversalMixin {
    private static final double LEVITATION_I_ASCENT = 0.04537037037037038;
    private static final double TARGET_ASCENT = 0.09074074074074076;
    private static final double ASCENT_SPEED_SCALE = 0.02314814814814817;

    @Inject(method = "getGravity", at = @At("RETURN"), cancellable = true)
    private void netherarmy$reverseGravity(CallbackInfoReturnable<Double> callback) {
        if (((Object) this) instanceof LivingEntity living && living.hasEffect(GeneratedMod.GRAVITY_REVERSAL)) {
            // Example: a gravity of 0.08 becomes -0.08 × 0.02314814814814817 ≈ -0.00185 per tick,
            // a weak upward pull. Entities without the effect keep the original value.
            callback.setReturnValue(-callback.getReturnValueD() * ASCENT_SPEED_SCALE);
        }
    }

    @Inject(method = "baseTick", at = @At("TAIL"))
    private void netherarmy$syncGravityReversalState(CallbackInfo callback) {
        Entity self = (Entity) (Object) this;
        // Syncing runs only on the server, so the client never calls syncFromEffect from here.
        if (self.level().isClientSide()) {
            return;
        }
        if (self instanceof LivingEntity living) {
            GravityReversalState.syncFromEffect(living);
        }
    }
}
