/*
 * Short-circuits the tint lookup: any non-negative tint index gets opaque white before the normal
 * computation runs, while negative indexes go through the usual path.
 */
package cn.ixvemex.generated.memorycanvas.client;

import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_324;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 世界方块染色：凡有染色索引的方块一律返回白色，即不染色——只清染色，不动明暗与纹理。
 */
@Mixin(class_324.class)
public abstract class BlockColorsMixin {

    /**
     * Setting cancellable = true lets setReturnValue end the lookup early, so state, view and pos
     * are never consulted for tinted quads.
     */
    @Inject(method = "method_1697(Lnet/minecraft/class_2680;Lnet/minecraft/class_1920;Lnet/minecraft/class_2338;I)I", at = @At("HEAD"), cancellable = true)
    private void memoryCanvas$whiteTint(class_2680 state, class_1920 view, class_2338 pos, int tintIndex, CallbackInfoReturnable<Integer> cir) {
        if (tintIndex >= 0) cir.setReturnValue(0xFFFFFFFF); // -1：无染色，原色
    }
}
