/*
 * Overrides the recasting mod's canTarget check during Myriad boss fights. When ownerBoss finds a
 * boss behind the attacker, targeting is allowed only for living targets that the boss may fight,
 * that fail m_20147_ and that pass the boss's m_142582_ check.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.MyriadBossCombat;
import cn.ixvemex.generated.mod0694cbb6.MyriadSwordBoss;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.til.recasting.handler.EntityPredicateHelper", remap = false)
public abstract class MyriadRecastingTargetMixin {
    @Inject(method = "canTarget", at = @At("HEAD"), cancellable = true, require = 0)
    private static void brainhole$duel(Entity attacker, Entity target, CallbackInfoReturnable<Boolean> cir) {
        MyriadSwordBoss boss = MyriadBossCombat.ownerBoss(attacker);
        // With a null attacker and no owning boss, a target of the same incarnation as the acting
        // boss is refused; sameIncarnation is given null when no boss is acting.
        if (boss == null && attacker == null && MyriadBossCombat.sameIncarnation(MyriadBossCombat.actingBoss(), target)) { cir.setReturnValue(false); return; }
        // Every other case falls through to the mod's own logic.
        if (boss != null) cir.setReturnValue(target instanceof LivingEntity living
                && MyriadBossCombat.allowed(boss, living) && !target.m_20147_() && boss.m_142582_(target));
    }
}
