/*
 * Widens the entity ray trace of SlashBlade summoned swords and drive entities by their avatar
 * scale. In getRayTrace, the ProjectileUtil call is redirected to a variant that takes an extra
 * inflation margin. The filter also drops targets sharing an incarnation with the effect, and for
 * enlarged effects it drops the effect's owner too.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.AvatarEffects;
import cn.ixvemex.generated.mod0694cbb6.MyriadBossCombat;

import java.util.function.Predicate;

import mods.flammpfeil.slashblade.entity.EntityAbstractSummonedSword;
import mods.flammpfeil.slashblade.entity.EntityDrive;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value={EntityAbstractSummonedSword.class,EntityDrive.class},remap=false)
public abstract class AvatarSwordCollisionMixin
{
  @Redirect(method="getRayTrace",at=@At(value="INVOKE",target="Lnet/minecraft/world/entity/projectile/ProjectileUtil;m_37304_(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Lnet/minecraft/world/phys/EntityHitResult;"))
  private EntityHitResult brainhole$wideBlade(Level level,Entity effect,Vec3 from,Vec3 to,AABB box,Predicate<Entity> predicate)
  {
    float scale=AvatarEffects.scale(effect);
    Entity source=AvatarEffects.owner(effect);
    // The box grows by scale-1 on each side and the margin is 0.3 times scale. At scale 3 the box
    // inflates by 2 and the margin is 0.9; at scale 1 the box is unchanged and the margin is 0.3.
    // The owner is excluded only when the scale differs from 1, and the original predicate still
    // has to pass in every case.
    return ProjectileUtil.m_150175_(level,effect,from,to,box.m_82400_(scale-1.0f),target->!MyriadBossCombat.sameIncarnation(effect,target)&&predicate.test(target)&&(scale==1.0f||target!=source),0.3f*scale);
  }

}
