/*
 * Keeps SoulFireBurn's soul-flame flag in step with burning on the server. After each baseTick,
 * the flag is cleared once fire ticks run out, unless SoulFireBurn reports the flame as
 * self-sustained. At the start of igniteForTicks, a living entity reverts to normal flame when the
 * new duration is longer than the time remaining.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.SoulFireBurn;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 维护灵魂火标记：火焰熄灭且不自持时清除标记；普通点燃会延长燃烧时间时改回普通火。
 */
@Mixin(Entity.class)
public abstract class SoulFireEntityMixin {

    @Inject(method = "baseTick", at = @At("TAIL"))
    private void netherarmy$clearExpiredSoulFlame(CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        // Flag changes happen only on the server side.
        if (self.level().isClientSide()) return;
        if (SoulFireBurn.isSoulFlame(self)
                && self.getRemainingFireTicks() <= 0
                && !SoulFireBurn.isSelfSustained(self)) {
            SoulFireBurn.setSoulFlame(self, false);
        }
    }

    @Inject(method = "igniteForTicks", at = @At("HEAD"))
    private void netherarmy$clearSoulFlameOnNormalIgnite(int ticks, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (self.level().isClientSide() || !(self instanceof LivingEntity)) return;
        // 剩余燃烧时间不短于新值时保持原有火焰类型
        if (self.getRemainingFireTicks() >= ticks) return;
        // Example: with 40 ticks left, igniteForTicks(100) clears the flag; with 100 ticks left,
        // igniteForTicks(40) keeps it.
        SoulFireBurn.setSoulFlame(self, false);
    }
}
