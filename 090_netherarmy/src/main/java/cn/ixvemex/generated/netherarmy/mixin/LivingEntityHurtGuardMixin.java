/*
 * Wraps LivingEntity.hurt. For entities that DamageGuard.isNetherArmyEntity accepts, any Throwable
 * from the wrapped call, Errors included, goes to reportHurtFailure and hurt returns false. All
 * other entities call through with no catch.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.DamageGuard;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;

/**
 * 本模组实体的受伤处理兜底：LivingEntity.hurt 抛出异常时交给
 * {@link DamageGuard} 报告并返回 false，异常不再向外传播。
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityHurtGuardMixin {
    @WrapMethod(method = "hurt")
    private boolean netherarmy$guardHurt(DamageSource source, float amount, Operation<Boolean> original) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Non-matching entities take this early path, so their exceptions propagate exactly as
        // before.
        if (!DamageGuard.isNetherArmyEntity(self)) {
            return original.call(source, amount);
        }
        try {
            return original.call(source, amount);
        } catch (Throwable throwable) {
            DamageGuard.reportHurtFailure(self, source, throwable);
            // The caller sees false, just as it would for a hit that was not applied.
            return false;
        }
    }
}
