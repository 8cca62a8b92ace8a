/*
 * Keeps entities that UprightShadowService marks active out of two brain memory slots, f_26372_
 * and f_26382_. It also runs cleanAggro on mobs both before and after each brain tick, so aggro is
 * cleared around the brain's own work.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.UprightShadowService;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.ExpirableValue;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Brain.class)
public abstract class UprightBrainMixin {
    @Inject(method = "setMemoryInternal", at = @At("HEAD"), cancellable = true)
    private void brainhole$blockAttackMemory(
            MemoryModuleType<?> type, Optional<?> optionalValue, CallbackInfo callback) {
        var value = optionalValue.orElse(null);
        // An ExpirableValue wrapper is opened with m_26319_ so the check sees the stored entity.
        // An empty Optional becomes null and never matches.
        if (value instanceof ExpirableValue<?> expirable) value = expirable.m_26319_();
        // Instead of the write going through, the slot is erased with m_21936_ and the original
        // call is cancelled, so any earlier value in that slot is removed as well.
        if ((type == MemoryModuleType.f_26372_ || type == MemoryModuleType.f_26382_)
                && value instanceof LivingEntity living
                && UprightShadowService.isActive(living)) {
            ((Brain<?>) (Object) this).m_21936_(type);
            callback.cancel();
        }
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void brainhole$cleanBeforeBrain(ServerLevel level, LivingEntity entity, CallbackInfo callback) {
        if (entity instanceof Mob mob) UprightShadowService.cleanAggro(mob);
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void brainhole$cleanAfterBrain(ServerLevel level, LivingEntity entity, CallbackInfo callback) {
        if (entity instanceof Mob mob) UprightShadowService.cleanAggro(mob);
    }
}
