/*
 * Cancels SlashBlade stuns before they are applied when the target is a boss known to
 * MyriadBossCombat or is immune according to DaoAuthorityService; other targets are stunned
 * normally.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.DaoAuthorityService;
import cn.ixvemex.generated.mod0694cbb6.MyriadBossCombat;

import mods.flammpfeil.slashblade.ability.StunManager;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = StunManager.class, remap = false)
public abstract class HunyuanStunMixin {
    /**
     * The descriptor pins the LivingEntity, long overload of setStun.
     */
    @Inject(method = "setStun(Lnet/minecraft/world/entity/LivingEntity;J)V", at = @At("HEAD"), cancellable = true)
    private static void brainhole$noStun(LivingEntity target, long duration, CallbackInfo ci) {
        if (MyriadBossCombat.boss(target) != null || DaoAuthorityService.immune(target)) ci.cancel();
    }
}
