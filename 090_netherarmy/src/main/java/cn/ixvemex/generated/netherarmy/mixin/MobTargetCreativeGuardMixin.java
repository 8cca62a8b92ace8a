/*
 * Cancels Mob.setTarget when WitherFactionCreativePassivityHandler says the mob should not target
 * the given entity, so the previously held target stays in place.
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
 * 在目标变更入口 setTarget 处拦截：{@link WitherFactionCreativePassivityHandler#shouldBlockTarget}
 * 判定应放过该目标时，直接取消本次设置。
 */
@Mixin(Mob.class)
public abstract class MobTargetCreativeGuardMixin {

    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true)
    private void netherarmy$blockCreativeTarget(LivingEntity target, CallbackInfo ci) {
        // Null targets, which clear the current target, always go through, so a mob can still drop
        // its target.
        if (target != null
                && WitherFactionCreativePassivityHandler.shouldBlockTarget((Mob) (Object) this, target)) {
            ci.cancel();
        }
    }
}
