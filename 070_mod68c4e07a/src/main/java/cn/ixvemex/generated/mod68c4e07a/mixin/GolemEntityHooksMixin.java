/*
 * Hooks three Mob methods by their descriptors. m_7327_ is cut short whenever GolemDamageScheduler
 * stages the hit. The tail hooks on m_7380_ and m_7378_ write and read a WeaponPoseData in the
 * entity's CompoundTag, while WeaponPoseHolder keeps the in-memory copy keyed by m_20148_. Both
 * pose hooks act only on mobs that GolemCompatHooks.isTargetGolem accepts.
 */
package cn.ixvemex.generated.mod68c4e07a.mixin;

import cn.ixvemex.generated.mod68c4e07a.GolemCompatHooks;
import cn.ixvemex.generated.mod68c4e07a.GolemDamageScheduler;
import cn.ixvemex.generated.mod68c4e07a.pose.WeaponPoseData;
import cn.ixvemex.generated.mod68c4e07a.pose.WeaponPoseHolder;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** 傀儡实体挂钩：即时伤害改到命中帧（暂存成功即取消本次），武器姿态随实体存读（键 GolemWeaponPose）。 */
@Mixin(Mob.class)
public abstract class GolemEntityHooksMixin {

    /**
     * cancellable = true is what lets setReturnValue skip the original body, and remap = false
     * makes the descriptor match exactly as written.
     */
    @Inject(method = "m_7327_(Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true, remap = false)
    private void goleanimfix$stageHit(Entity target, CallbackInfoReturnable<Boolean> cir) {
        if (GolemDamageScheduler.tryStage((Mob) (Object) this, target)) {
            // The caller sees false and the original body does not run.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "m_7380_(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"), remap = false)
    private void goleanimfix$savePose(CompoundTag tag, CallbackInfo ci) {
        WeaponPoseData pose = WeaponPoseHolder.peek(((Mob) (Object) this).m_20148_());
        // Runs at TAIL, after the original method has filled the tag; nothing is written when the
        // holder has no pose for this entity.
        if (pose != null && GolemCompatHooks.isTargetGolem((Mob) (Object) this)) {
            pose.writeToNbt(tag);
        }
    }

    @Inject(method = "m_7378_(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"), remap = false)
    private void goleanimfix$loadPose(CompoundTag tag, CallbackInfo ci) {
        if (tag.m_128441_(WeaponPoseData.NBT_KEY) && GolemCompatHooks.isTargetGolem((Mob) (Object) this)) {
            WeaponPoseData pose = new WeaponPoseData();
            pose.readFromNbt(tag);
            WeaponPoseHolder.store(((Mob) (Object) this).m_20148_(), pose);
        }
    }
}
