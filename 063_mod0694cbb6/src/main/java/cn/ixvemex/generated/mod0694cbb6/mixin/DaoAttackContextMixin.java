/*
 * Brackets each non-passenger entity tick on a ServerLevel with DaoCombatService calls.
 * beginEntityTick gets the entity at the head and endEntityTick runs at each normal return, so the
 * service knows which entity is being ticked in between.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.DaoCombatService;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class DaoAttackContextMixin
{
  @Inject(method="tickNonPassenger",at=@At("HEAD"))
  private void brainhole$beginAttack(Entity entity,CallbackInfo ci){DaoCombatService.beginEntityTick(entity);}

  /**
   * A tick that ends by throwing never reaches a RETURN point, so endEntityTick is not called for
   * it.
   */
  @Inject(method="tickNonPassenger",at=@At("RETURN"))
  private void brainhole$endAttack(Entity entity,CallbackInfo ci){DaoCombatService.endEntityTick();}

}
