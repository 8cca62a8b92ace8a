/*
 * Cancels setLastHurtByMob when the hurt entity is a Mob, the attacker is non-null, and
 * WitherFactionCreativePassivityHandler.shouldBlockTarget returns true, so that attacker is not
 * stored as the last source of harm.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.WitherFactionCreativePassivityHandler;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * WitherFactionCreativePassivityHandler 判定应屏蔽该目标时，生物不记录此攻击者为最后伤害来源。
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityRevengeCreativeGuardMixin {
    @Inject(method = "setLastHurtByMob", at = @At("HEAD"), cancellable = true)
    private void netherarmy$blockCreativeRevenge(LivingEntity attacker, CallbackInfo callback) {
        LivingEntity self = (LivingEntity) (Object) this;
        // A null attacker always passes through, so clearing the last attacker still works. Living
        // entities that are not Mobs always record their attacker.
        if (self instanceof Mob mob && attacker != null
                && WitherFactionCreativePassivityHandler.shouldBlockTarget(mob, attacker)) {
            callback.cancel();
        }
    }
}
