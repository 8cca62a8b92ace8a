/*
 * Lifts and tilts held items by changing the pose stack at the entry of method_3233, before any
 * item drawing, so the change carries into the whole item draw. Only the two hand contexts
 * field_4321 and field_4322 are affected. A null or empty stack and every other display context
 * return without touching the matrices.
 */
package cn.ixvemex.generated.memorycanvas.client.mixin;

import net.minecraft.class_11659;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_759;
import net.minecraft.class_811;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 手持物品在原版基础上抬高一点点。
 *
 * 在 {@code method_3233} 入口矩阵上平移一个小 {@code y} 偏移并叠加一个绕 {@code x} 轴的旋转（约 0.22 rad ≈ 12.6°），
 * 只对两个手部 display context 生效；其它 display context（地面物品、GUI 等）不受影响。
 */
@Mixin(class_759.class)
public abstract class HeldItemRendererRaiseMixin {

    /** 抬高量（方块坐标）。 */
    private static final float RAISE = 0.10F;
    /** 旋转角度（rad）。 */
    private static final float TILT = 0.22F;

    @Inject(
            method = "method_3233(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;I)V",
            at = @At("HEAD")
    )
    private void memoryCanvas$raiseHandItem(class_1309 entity, class_1799 stack, class_811 displayContext,
                                            class_4587 matrices, class_11659 queue, int light, CallbackInfo ci) {
        // Any exception is swallowed so that the item draw still goes ahead.
        try {
            if (stack == null || stack.method_7960()) return;
            if (displayContext != class_811.field_4321 && displayContext != class_811.field_4322) return;
            // The rotation is pushed after the translation, so vertices are first rotated 0.22 rad
            // about the local x axis and then lifted by RAISE, 0.10 on y.
            matrices.method_46416(0.0f, RAISE, 0.0f);
            matrices.method_22907(new Quaternionf().rotateX(TILT));
        } catch (Throwable ignored) {
            // 兜底：永远不中断渲染主链。
        }
    }
}
