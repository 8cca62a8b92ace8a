/*
 * Cancels Player.dropEquipment whenever MyriadBossCombat.keepsInventory says this player keeps
 * their items, so nothing is dropped; otherwise equipment drops as usual.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.MyriadBossCombat;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class MyriadPlayerMixin {
    @Inject(method = "dropEquipment", at = @At("HEAD"), cancellable = true)
    private void brainhole$keepDuelInventory(CallbackInfo ci) {
        if (MyriadBossCombat.keepsInventory((Player) (Object) this)) ci.cancel();
    }
}
