/*
 * Wraps SlashBlade's doArts at both ends. At the head, a silenced user gets the NONE combo state
 * instead of any art. At the return, arts done by server players are queued with GameEvents. A
 * silenced call returns from the head hook, so it never reaches the return hook and is not queued.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.GameEvents;
import cn.ixvemex.generated.mod0694cbb6.QiBanService;

import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SlashArts.class, remap = false)
public abstract class SlashArtsMixin {
    @Inject(method = "doArts", at = @At("HEAD"), cancellable = true)
    private void brainhole$blockArt(SlashArts.ArtsType type, LivingEntity user,
                                    CallbackInfoReturnable<ResourceLocation> callback) {
        if (QiBanService.isSilenced(user)) {
            callback.setReturnValue(ComboStateRegistry.NONE.getId());
        }
    }

    @Inject(method = "doArts", at = @At("RETURN"))
    private void brainhole$queueArt(SlashArts.ArtsType type, LivingEntity user,
                                    CallbackInfoReturnable<ResourceLocation> callback) {
        // Nothing is queued for non-player users, a null type or the Fail type. The art is keyed
        // by this SlashArts' registry key.
        if (!(user instanceof ServerPlayer player) || type == null
                || type == SlashArts.ArtsType.Fail) return;
        GameEvents.queueArt(player, SlashArts.getRegistryKey((SlashArts) (Object) this), type);
    }
}
