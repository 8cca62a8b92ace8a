/*
 * Runs after blistering and spiral summoned swords place themselves in standby, and spreads the
 * formation outward for enlarged swords. It only acts when the entity returned by m_20202_ is also
 * the sword's shooter. The sword's offset from that entity is multiplied by 20, so a sword 1.5
 * blocks out is moved to 30 blocks out.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.AvatarEffects;

import mods.flammpfeil.slashblade.entity.EntityAbstractSummonedSword;
import mods.flammpfeil.slashblade.entity.EntityBlisteringSwords;
import mods.flammpfeil.slashblade.entity.EntitySpiralSwords;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value={EntityBlisteringSwords.class,EntitySpiralSwords.class},remap=false)
public abstract class AvatarOrbitSwordMixin
{
  @Inject(method="faceEntityStandby",at=@At("TAIL"))
  private void brainhole$giantFormation(CallbackInfo ci)
  {
    EntityAbstractSummonedSword sword=(EntityAbstractSummonedSword)(Object)this;
    // Swords at scale 1 or below keep the standby position they were just given.
    if(AvatarEffects.scale(sword)<=1.0f)return;
    Entity owner=sword.m_20202_();
    // Returns when there is no such entity, or when it is not the shooter.
    if(owner==null||owner!=sword.getShooter())return;
    Vec3 offset=sword.m_20182_().m_82546_(owner.m_20182_());
    sword.m_146884_(owner.m_20182_().m_82549_(offset.m_82490_(20.0)));
  }

}
