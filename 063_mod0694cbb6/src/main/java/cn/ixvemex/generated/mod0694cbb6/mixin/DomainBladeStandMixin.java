/*
 * Redirects the addSpecialEffect call inside the blade stand's eventChangeSE handler so the effect
 * is added inside DomainService.installing, which ties the install to the player behind the attack
 * that triggered it.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.DomainService;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.event.bladestand.BlandStandEventHandler;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = BlandStandEventHandler.class, remap = false)
public abstract class DomainBladeStandMixin {
    @Redirect(method = "eventChangeSE", at = @At(value = "INVOKE",
            target = "Lmods/flammpfeil/slashblade/capability/slashblade/ISlashBladeState;addSpecialEffect(Lnet/minecraft/resources/ResourceLocation;)Z"))
    private static boolean brainhole$installer(ISlashBladeState state, ResourceLocation effect, SlashBladeEvent.BladeStandAttackEvent event) {
        // player is null when the damage source's m_7639_ entity is not a Player, and that null is
        // passed on to DomainService.installing as is.
        Player player = event.getDamageSource().m_7639_() instanceof Player p ? p : null;
        return DomainService.installing(player, () -> state.addSpecialEffect(effect));
    }
}
