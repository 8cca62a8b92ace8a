/*
 * Calls ItemVoxel.ensure with the item render state at the start of its render method. As a
 * result, every render of that state passes through ensure before any drawing happens.
 */
package cn.ixvemex.generated.memorycanvas.client;

import cn.ixvemex.generated.memorycanvas.client.ItemVoxel;

import net.minecraft.class_10444;
import net.minecraft.class_11659;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 物品渲染状态渲染前的注入点：把这只物品交给 {@link ItemVoxel} 确保其体素数据。
 */
@Mixin(class_10444.class)
public abstract class ItemRenderStateVoxelMixin {

    /**
     * Runs on every call with no check here, so handling repeat calls is left to ItemVoxel.
     */
    @Inject(method = "method_65604(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;III)V", at = @At("HEAD"))
    private void memoryCanvas$ensureVoxel(class_4587 matrices, class_11659 queue, int light, int overlay, int outlineColor, CallbackInfo ci) {
        ItemVoxel.ensure((class_10444) (Object) this);
    }

}
