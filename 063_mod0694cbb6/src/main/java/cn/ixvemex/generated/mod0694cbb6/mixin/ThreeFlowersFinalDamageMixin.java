/*
 * Post-processes the value returned by Forge's onLivingDamage hook at priority 500. The damage
 * owner comes from AbsoluteDamageService, or else from SwordSpiritTechniqueService. Three
 * multipliers then apply in order: ThreeFlowersTiming when the owner has the ultimate, then
 * DaoAuthorityService, then BloodSeaService. XuanweiService.finalDamage turns the result into the
 * return value.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.AbsoluteDamageService;
import cn.ixvemex.generated.mod0694cbb6.BloodSeaService;
import cn.ixvemex.generated.mod0694cbb6.DaoAuthorityService;
import cn.ixvemex.generated.mod0694cbb6.SwordSpiritTechniqueService;
import cn.ixvemex.generated.mod0694cbb6.ThreeFlowersService;
import cn.ixvemex.generated.mod0694cbb6.ThreeFlowersTiming;
import cn.ixvemex.generated.mod0694cbb6.XuanweiService;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.ForgeHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ForgeHooks.class, remap = false, priority = 500)
public abstract class ThreeFlowersFinalDamageMixin {
    @Inject(method = "onLivingDamage", at = @At("RETURN"), cancellable = true)
    private static void brainhole$outerDamage(LivingEntity target, DamageSource source,
            float amount, CallbackInfoReturnable<Float> callback) {
        var damage = callback.getReturnValueF();
        var owner = AbsoluteDamageService.attacker(source);
        if (owner == null) owner = SwordSpiritTechniqueService.independentOwner(source);
        // Each multiplier is skipped when the target level's f_46443_ is set, when damage is zero
        // or less, or when the source is Xuanwei-shared. A multiplier that drives damage to zero
        // therefore blocks the ones after it.
        if (!target.m_9236_().f_46443_ && damage > 0 && !XuanweiService.isShared(source)
                && ThreeFlowersService.ultimate(owner)) damage = ThreeFlowersTiming.scaleDamage(damage);
        if (!target.m_9236_().f_46443_ && damage > 0 && !XuanweiService.isShared(source))
            damage = DaoAuthorityService.scaleDamage(owner, damage);
        if (!target.m_9236_().f_46443_ && damage > 0 && !XuanweiService.isShared(source))
            damage = BloodSeaService.scaleDamage(owner, damage);
        // finalDamage always runs, even for shared sources or zero damage.
        callback.setReturnValue(XuanweiService.finalDamage(target, source, damage));
    }
}
