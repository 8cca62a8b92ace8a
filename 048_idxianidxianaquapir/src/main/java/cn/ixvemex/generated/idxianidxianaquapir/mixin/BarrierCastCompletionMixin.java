/*
 * Runs at the start of Iron's castSpell for every spell and, when the player's stored cast data
 * holds a target, refuses the cast if that target no longer resolves or
 * BarrierProtection.blocksSpellTarget rejects it. A refusal shows a message, clears the stored
 * data and cancels the call.
 */
package cn.ixvemex.generated.idxianidxianaquapir.mixin;

import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierProtection;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Before a spell is cast, re-check a stored entity target that is gone or blocked by barrier protection. */
@Mixin(value = AbstractSpell.class, remap = false)
public abstract class BarrierCastCompletionMixin {
    /**
     * Cancelling at HEAD skips the whole body of castSpell, so none of the cast's own work runs
     * for a refused target.
     */
    @Inject(method = "castSpell", at = @At("HEAD"), cancellable = true)
    private void immortalArts$validateStoredLock(Level level, int spellLevel, ServerPlayer player,
            CastSource source, boolean consumeMana, CallbackInfo ci) {
        MagicData data = MagicData.getPlayerMagicData(player);
        // Only TargetEntityCastData is checked; other cast data passes. Because of
        // short-circuiting, blocksSpellTarget is consulted only when getTarget returned non-null,
        // with the entity looked up again by the stored UUID.
        if (data.getAdditionalCastData() instanceof TargetEntityCastData targetData
                && (targetData.getTarget(player.m_284548_()) == null
                || BarrierProtection.blocksSpellTarget(player,
                        player.m_284548_().m_8791_(targetData.getTargetUUID())))) {
            player.m_5661_(Component.m_237115_("ui.immortal_spells.barrier_target_blocked"), true);
            // Clearing before cancelling keeps the refused target from staying stored in
            // MagicData.
            data.resetAdditionalCastData();
            ci.cancel();
        }
    }
}
