/*
 * Hooks several Forge damage and death entry points to route boss combat through MyriadBossCombat.
 * Incoming hurt amounts are rescaled unless AbsoluteDamageService is applying damage to the
 * target. Attacks and damage on a boss are zeroed when rejectsDamage says so, and a boss may veto
 * a death. Once a death goes through, four services are told in a fixed order.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.AbsoluteDamageService;
import cn.ixvemex.generated.mod0694cbb6.BloodSeaService;
import cn.ixvemex.generated.mod0694cbb6.MyriadBossCombat;
import cn.ixvemex.generated.mod0694cbb6.MyriadDamageTracking;
import cn.ixvemex.generated.mod0694cbb6.MyriadKillRewards;
import cn.ixvemex.generated.mod0694cbb6.MyriadSwordBoss;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.ForgeHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ForgeHooks.class, remap = false, priority = 400)
public abstract class MyriadDamageMixin {
    /**
     * Rewrites the amount parameter itself, so the rest of onLivingHurt works with the scaled
     * value.
     */
    @ModifyVariable(method = "onLivingHurt", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private static float brainhole$bossDamage(float amount, LivingEntity target, DamageSource source, float original) {
        return AbsoluteDamageService.isApplying(target) ? amount : MyriadBossCombat.scale(source, amount);
    }

    /**
     * One handler serves both onLivingAttack and onPlayerAttack because they share this parameter
     * list; returning false makes the hook report the attack as canceled.
     */
    @Inject(method = {"onLivingAttack", "onPlayerAttack"}, at = @At("HEAD"), cancellable = true)
    private static void brainhole$rejectAttack(LivingEntity target, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        MyriadSwordBoss boss = MyriadBossCombat.boss(target);
        if (boss != null && MyriadBossCombat.rejectsDamage(boss, source)) cir.setReturnValue(false);
    }

    /**
     * For onLivingHurt and onLivingDamage, forcing 0.0f at HEAD skips the hook's body and leaves
     * no damage for the boss.
     */
    @Inject(method = {"onLivingHurt", "onLivingDamage"}, at = @At("HEAD"), cancellable = true)
    private static void brainhole$rejectDamage(LivingEntity target, DamageSource source, float amount, CallbackInfoReturnable<Float> cir) {
        MyriadSwordBoss boss = MyriadBossCombat.boss(target);
        if (boss != null && MyriadBossCombat.rejectsDamage(boss, source)) cir.setReturnValue(0.0f);
    }

    // Returning true cancels the death
    @Inject(method = "onLivingDeath", at = @At("HEAD"), cancellable = true)
    private static void brainhole$rejectVoidDeath(LivingEntity target, DamageSource source, CallbackInfoReturnable<Boolean> cir) {
        MyriadSwordBoss boss = MyriadBossCombat.boss(target);
        // Whether to veto is left to the boss's cancelVoidDeath, given the source.
        if (boss != null && boss.cancelVoidDeath(source)) cir.setReturnValue(true);
    }

    /**
     * Runs at every return, including the case where the HEAD veto above forced true, so the
     * return value decides whether the notifications go out.
     */
    @Inject(method = "onLivingDeath", at = @At("RETURN"))
    private static void brainhole$confirmedDefeat(LivingEntity target, DamageSource source, CallbackInfoReturnable<Boolean> cir) {
        // A false result means the death was not canceled; the services are then told in this
        // order: damage tracking, boss combat, kill rewards, blood sea.
        if (!cir.getReturnValue()) {
            MyriadDamageTracking.confirmedDeath(target, source);
            MyriadBossCombat.confirmedDeath(target, source);
            MyriadKillRewards.confirmedDeath(target, source);
            BloodSeaService.confirmedDeath(target);
        }
    }
}
