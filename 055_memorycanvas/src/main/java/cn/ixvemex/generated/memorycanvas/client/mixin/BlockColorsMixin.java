/*
 * Forces every block tint lookup with a non-negative tintIndex to return -1, which as an ARGB int
 * is 0xFFFFFFFF, opaque white; a negative tintIndex leaves the normal method_1697 body to run.
 */
package cn.ixvemex.generated.memorycanvas.client.mixin;

import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_324;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 方块着色：只要 tintIndex 有效，BlockColors#method_1697 一律返回白色（-1），
 * 不区分墙面/天花板/地板。
 */
@Mixin(class_324.class)
public abstract class BlockColorsMixin {
    @Inject(
            method = "method_1697(Lnet/minecraft/class_2680;Lnet/minecraft/class_1920;Lnet/minecraft/class_2338;I)I",
            at = @At("HEAD"),
            cancellable = true
    )
    private void memoryCanvas$whiteTint(class_2680 state, class_1920 view, class_2338 pos, int tintIndex, CallbackInfoReturnable<Integer> cir) {
        // The check runs at HEAD and setReturnValue cancels the original, so for tintIndex 0 or 2
        // no vanilla color work happens at all, while tintIndex -1 keeps the vanilla result.
        if (tintIndex >= 0) {
            cir.setReturnValue(-1);
        }
    }
}
