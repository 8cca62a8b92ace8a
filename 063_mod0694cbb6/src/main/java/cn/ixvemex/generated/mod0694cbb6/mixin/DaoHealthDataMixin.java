/*
 * Filters writes of a living entity's health value into its synced data when the level flag
 * f_46443_ is false. A write to the key that AbsoluteLivingAccess marks as health data is dropped
 * if it would bring health to zero or below and ThreeFlowersService rescues the target. It is also
 * dropped if it raises health while healing is blocked, or lowers health while the target is in
 * the ultimate state. Void-health restoration from MyriadBossCombat passes through untouched.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.AbsoluteDamageService;
import cn.ixvemex.generated.mod0694cbb6.AbsoluteLivingAccess;
import cn.ixvemex.generated.mod0694cbb6.MyriadBossCombat;
import cn.ixvemex.generated.mod0694cbb6.SeveranceService;
import cn.ixvemex.generated.mod0694cbb6.ThreeFlowersService;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SynchedEntityData.class)
public abstract class DaoHealthDataMixin
{
  @Shadow @Final private Entity f_135344_;

  @Inject(method="set(Lnet/minecraft/network/syncher/EntityDataAccessor;Ljava/lang/Object;Z)V",at=@At("HEAD"),cancellable=true)
  private <T> void brainhole$healthData(EntityDataAccessor<T> key,T value,boolean force,CallbackInfo ci)
  {
    // Non-float values and other keys pass unchanged. The value from m_21223_ is what the new
    // value is compared against below.
    if(f_135344_ instanceof LivingEntity target&&!f_135344_.m_9236_().f_46443_&&value instanceof Float health&&((AbsoluteLivingAccess)target).brainhole$isHealthData(key))
    {
      if(MyriadBossCombat.restoringVoidHealth(target))return;
      // rescue is only asked when the new value is 0 or below; if it returns true the write is
      // cancelled, so a set to 0 leaves the old value. Otherwise, a rise is blocked when
      // SeveranceService or AbsoluteDamageService objects, and a drop is blocked in the ultimate
      // state. Writing the same value always passes.
      if(health<=0.0f&&ThreeFlowersService.rescue(target))ci.cancel();
      else if((health>target.m_21223_()&&(SeveranceService.blocksHealing(target)||AbsoluteDamageService.blocksHealthIncrease(target,health)))||(health<target.m_21223_()&&ThreeFlowersService.ultimate(target)))ci.cancel();
    }
  }

}
