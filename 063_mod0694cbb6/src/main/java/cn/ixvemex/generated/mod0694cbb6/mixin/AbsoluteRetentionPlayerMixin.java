/*
 * Keeps a player's equipment in place: before Player.setItemSlot runs,
 * AbsoluteRetentionService.preventReplacement gets the player, the slot and the incoming stack,
 * and the slot write is dropped when it returns true.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.AbsoluteRetentionService;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value=Player.class,priority=1800)
public abstract class AbsoluteRetentionPlayerMixin
{
  /**
   * When the service says to prevent the change, the whole setItemSlot call is cancelled, so the
   * stack already in the slot stays. Priority 1800 sets where this injection is applied among
   * other mixins targeting Player.
   */
  @Inject(method="setItemSlot",at=@At("HEAD"),cancellable=true)
  private void brainhole$keepAnchoredBlade(EquipmentSlot slot,ItemStack replacement,CallbackInfo ci){if(AbsoluteRetentionService.preventReplacement((Player)(Object)this,slot,replacement))ci.cancel();}

}
