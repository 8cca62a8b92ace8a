/*
 * Passes each displacement given to Entity.move through EntityMotionGuard.guardMovementStep before
 * move uses it. Whatever vector the guard returns replaces the argument.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.EntityMotionGuard;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * 移动步长钳制：Entity.move 的位移先交给 EntityMotionGuard 处理。
 * require = 0：注入点找不到时不报错。
 */
@Mixin(Entity.class)
public abstract class EntityMoveSpeedGuardMixin {
    /**
     * argsOnly limits the capture to the method's parameters, so the Vec3 parameter of move is the
     * value modified.
     */
    @ModifyVariable(method = "move", at = @At("HEAD"), argsOnly = true, require = 0)
    private Vec3 netherarmy$clampMovementStep(Vec3 movement) {
        return EntityMotionGuard.guardMovementStep((Entity) (Object) this, movement);
    }
}
