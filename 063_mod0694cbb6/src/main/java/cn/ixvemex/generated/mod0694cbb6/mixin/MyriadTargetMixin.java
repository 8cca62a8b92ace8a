/*
 * Adds boss-duel rules to TargetingConditions.test before it runs. Two entities that
 * MyriadBossCombat calls the same incarnation are always rejected. For SlashBlade selector
 * conditions with a boss attacker, the answer comes only from allowed, a range limit and an
 * optional m_142582_ check. Every other case falls through to the original test.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.MyriadBossCombat;
import cn.ixvemex.generated.mod0694cbb6.MyriadBossConfig;

import mods.flammpfeil.slashblade.util.TargetSelector;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = TargetingConditions.class, priority = 1200)
public abstract class MyriadTargetMixin {
    @Shadow private double f_26873_;
    @Shadow private boolean f_148349_;

    @Inject(method = {"test"}, at = @At("HEAD"), cancellable = true)
    private void brainhole$duelTarget(
            LivingEntity attacker, LivingEntity target, CallbackInfoReturnable<Boolean> callback) {
        // A null attacker falls back to actingBoss(), so the incarnation check still applies when
        // test is called without an attacker.
        var acting = attacker != null ? attacker : MyriadBossCombat.actingBoss();
        if (MyriadBossCombat.sameIncarnation(acting, target)) {
            callback.setReturnValue(false);
            return;
        }
        var selector = TargetingConditions.class.cast(this)
                instanceof TargetSelector.SlashBladeTargetingConditions;
        if (!selector || MyriadBossCombat.boss(attacker) == null) return;
        // The shared lockon selector takes its limit from LOCK_RANGE instead of the stored range.
        // A limit of zero or less skips the distance check. Otherwise m_20280_ is compared with
        // the limit squared, so a limit of 16 admits values up to 256.
        var limit = (Object) this == TargetSelector.lockon
                ? MyriadBossConfig.LOCK_RANGE.get() : f_26873_;
        var allowed = MyriadBossCombat.allowed(attacker, target)
                && (limit <= 0 || attacker.m_20280_(target) <= limit * limit)
                && (!f_148349_ || attacker.m_142582_(target));
        callback.setReturnValue(allowed);
    }
}
