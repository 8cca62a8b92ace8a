package cn.ixvemex.generated.idxianidxianaquapir.mixin;

import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierProtection;
import cn.ixvemex.generated.idxianidxianaquapir.spell.BarrierSpell;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gate for new barrier casts: enforces "at most one barrier" per caster.
 * <p>
 * Recasts of the barrier spell (Iron's hasRecastForSpell) pass through. Any other barrier cast
 * while the caster already owns a barrier is refused with a red message.
 */
@Mixin(value = AbstractSpell.class, remap = false)
public abstract class BarrierCastGateMixin {

    /**
     * Runs before Iron's own checks, so a refused cast returns false without starting any cast.
     */
    @Inject(method = "attemptInitiateCast", at = @At("HEAD"), cancellable = true)
    private void immortalArts$gateBarrierCast(ItemStack castingItem, int spellLevel, Level level, Player caster,
            CastSource source, boolean triggerCooldown, String equipmentSlot,
            CallbackInfoReturnable<Boolean> cir) {
        // Client-side calls and calls with no caster are left to Iron unchanged; the one-barrier
        // rule is enforced only on the server.
        if (level == null || level.f_46443_ || caster == null)
            return;
        // The injector targets AbstractSpell as a whole, so every other spell must pass through
        // here.
        if (!((Object) this instanceof BarrierSpell))
            return;
        MagicData data = MagicData.getPlayerMagicData(caster);
        // A pending recast of this spell always passes, even while a barrier is owned, so the
        // recast step of an existing barrier is never blocked.
        if (data != null && data.getPlayerRecasts().hasRecastForSpell(
                ((AbstractSpell) (Object) this).getSpellId())) {
            return;
        }
        // A non-null owned barrier means the caster already has one; a second fresh cast is
        // refused.
        if (BarrierProtection.owned(caster) != null) {
            caster.m_5661_(Component.m_237115_("ui.immortal_spells.barrier_already_exists")
                    .m_130940_(ChatFormatting.RED), true);
            cir.setReturnValue(false);
        }
    }
}
