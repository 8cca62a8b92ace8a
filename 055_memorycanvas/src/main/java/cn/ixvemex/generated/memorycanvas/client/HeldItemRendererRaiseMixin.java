/*
 * Before a held item is drawn, shifts and rotates the matrix stack that the draw uses. This
 * applies only to non-empty stacks in the two checked display contexts. No push/pop happens here,
 * so the change affects everything the method then draws with that stack.
 */
package cn.ixvemex.generated.memorycanvas.client;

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
 * 第一人称手持物品渲染前，把持物位整体上抬并绕 X 轴前倾一点。
 */
@Mixin(class_759.class)
public abstract class HeldItemRendererRaiseMixin {

    /** 上抬量（方块单位）。 */
    private static final float RAISE = 0.1F;
    /** 绕 X 轴的倾角（弧度）。 */
    private static final float TILT = 0.22F;

    /**
     * HEAD placement means the offset is applied before any of the method's own transforms.
     */
    @Inject(method = "method_3233(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;I)V", at = @At("HEAD"))
    private void memoryCanvas$raiseHandItem(class_1309 entity, class_1799 stack, class_811 displayContext, class_4587 matrices, class_11659 queue, int light, CallbackInfo ci) {
        try {
            // Returning early leaves the matrices unmodified for empty hands.
            if (stack == null || stack.method_7960()) return;
            // 仅处理第一人称左右手持物位
            if (displayContext != class_811.field_4321
                && displayContext != class_811.field_4322) return;
            // Translation comes first, so the tilt pivots about the raised origin: 0.1 units up,
            // then 0.22 rad (about 12.6 degrees) about X.
            matrices.method_46416(0.0F, RAISE, 0.0F);
            matrices.method_22907(new Quaternionf().rotateX(TILT));
        } catch (Throwable ignored) {
            // 抛出只丢上抬效果，不能拖垮持物渲染
        }
    }
}
