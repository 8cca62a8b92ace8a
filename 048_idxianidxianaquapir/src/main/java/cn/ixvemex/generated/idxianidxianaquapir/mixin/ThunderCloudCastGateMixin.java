/*
 * Applies to every spell, not one kind: at the start of attemptInitiateCast it asks
 * ThunderCloudEntity.castingBlocked about the caster and, when blocked, shows a red message and
 * makes the attempt report false.
 */
package cn.ixvemex.generated.idxianidxianaquapir.mixin;

import cn.ixvemex.generated.idxianidxianaquapir.entity.ThunderCloudEntity;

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

/** 施法者被雷云封锁时，在 attemptInitiateCast 入口取消施法并提示。 */
@Mixin(value = AbstractSpell.class, remap = false)
public abstract class ThunderCloudCastGateMixin {

    /**
     * The injection sits at HEAD so the refusal happens before any of Iron's own cast checks or
     * state changes.
     */
    @Inject(method = "attemptInitiateCast", at = @At("HEAD"), cancellable = true)
    private void immortalArts$gateThunderCloud(ItemStack castingItem, int spellLevel, Level level, Player caster,
                                               CastSource source, boolean triggerCooldown, String equipmentSlot,
                                               CallbackInfoReturnable<Boolean> cir) {
        // A null level, a null caster or a set f_46443_ flag leaves the cast alone, so
        // castingBlocked is never called with a null caster.
        if (level == null || level.f_46443_ || caster == null) return;
        if (!ThunderCloudEntity.castingBlocked(caster)) return;
        caster.m_5661_(Component.m_237115_("ui.immortal_spells.thunder_locked")
                .m_130940_(ChatFormatting.RED), true);
        // Setting the return value at HEAD cancels the method, so attemptInitiateCast returns
        // false and none of its body runs.
        cir.setReturnValue(false);
    }
}
