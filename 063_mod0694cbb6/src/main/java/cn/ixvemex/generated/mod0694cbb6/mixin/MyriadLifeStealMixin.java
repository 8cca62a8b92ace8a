/*
 * Redirects the health write in Player.actuallyHurt so that the health actually lost can be
 * measured and fed to damage tracking and boss life steal.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.AbsoluteDamageService;
import cn.ixvemex.generated.mod0694cbb6.MyriadBossCombat;
import cn.ixvemex.generated.mod0694cbb6.MyriadDamageTracking;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(Player.class)
public abstract class MyriadLifeStealMixin {
    @Redirect(method = "actuallyHurt", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;setHealth(F)V"))
    private void brainhole$lifeSteal(Player player, float health, DamageSource source, float amount) {
        // Health is read back after m_21153_ instead of reusing the requested value, so the
        // difference matches what was really stored; for example, 20 before and 14 after passes 6
        // to lifeSteal.
        float before = player.m_21223_(); player.m_21153_(health);
        // While AbsoluteDamageService is applying damage, the change is neither tracked nor passed
        // to lifeSteal.
        if (!AbsoluteDamageService.isApplying(player)) {
            MyriadDamageTracking.damage(player, source, before, player.m_21223_());
            MyriadBossCombat.lifeSteal(player, source, before - player.m_21223_());
        }
    }
}
