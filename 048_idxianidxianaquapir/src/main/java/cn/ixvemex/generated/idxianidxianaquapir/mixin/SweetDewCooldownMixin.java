/*
 * Hooks the return of MagicManager.getEffectiveSpellCooldown, recomputes from the spell's base
 * cooldown through XianMagicSpeed.cooldown, and replaces Iron's result only when that recomputed
 * value differs from the base.
 */
package cn.ixvemex.generated.idxianidxianaquapir.mixin;

import cn.ixvemex.generated.idxianidxianaquapir.util.XianMagicSpeed;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Replaces Iron's per-spell cooldown when XianMagicSpeed tunes it for the player. */
@Mixin(value = MagicManager.class, remap = false)
public abstract class SweetDewCooldownMixin {

    @Inject(method = "getEffectiveSpellCooldown", at = @At("RETURN"), cancellable = true)
    private static void immortalArts$sweetDewCooldown(AbstractSpell spell, Player player,
            CastSource source, CallbackInfoReturnable<Integer> cir) {
        // A null spell or player leaves Iron's result untouched.
        if (spell == null || player == null) return;
        int base = spell.getSpellCooldown();
        int tuned = XianMagicSpeed.cooldown(player, base);
        // The comparison is against the base, not Iron's value: base 100 tuned to 80 returns 80
        // whatever Iron computed, while tuned equal to base keeps Iron's own result.
        if (tuned != base) cir.setReturnValue(tuned);
    }
}
