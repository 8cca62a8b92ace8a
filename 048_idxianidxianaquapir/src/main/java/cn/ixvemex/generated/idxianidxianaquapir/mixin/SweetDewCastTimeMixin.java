package cn.ixvemex.generated.idxianidxianaquapir.mixin;

import cn.ixvemex.generated.idxianidxianaquapir.util.XianMagicSpeed;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Shortens Iron's cast time for sweet-dew casters.
 * <p>
 * Only applies when the effective cast time is positive, the caster has a sweet-dew level and
 * the spell's base cast time is at least 20 ticks.
 */
@Mixin(value = AbstractSpell.class, remap = false)
public abstract class SweetDewCastTimeMixin {

    /**
     * Redirecting the call inside attemptInitiateCast changes only the cast time used to start the
     * cast; other callers of getEffectiveCastTime keep Iron's value.
     */
    @Redirect(method = "attemptInitiateCast", at = @At(value = "INVOKE", target = "Lio/redspace/ironsspellbooks/api/spells/AbstractSpell;getEffectiveCastTime(ILnet/minecraft/world/entity/LivingEntity;)I"))
    private int immortalArts$sweetDewCastTime(AbstractSpell spell, int spellLevel, LivingEntity caster) {
        int vanilla = spell.getEffectiveCastTime(spellLevel, caster);
        // Instant casts (0 or less) stay instant and are never turned into timed casts.
        if (caster == null || vanilla <= 0) return vanilla;
        if (XianMagicSpeed.sweetDewLevel(caster) <= 0) return vanilla;
        int base = spell.getCastTime(spellLevel);
        // Spells with a base under 20 ticks keep Iron's value. The speed-up is computed from the
        // raw base time, not from the already modified effective time.
        if (base < 20) return vanilla;
        return XianMagicSpeed.castTime(caster, base);
    }
}
