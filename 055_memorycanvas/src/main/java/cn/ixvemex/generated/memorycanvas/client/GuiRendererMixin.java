/*
 * Hands each GUI renderer instance to GuiIconCache as soon as its constructor finishes. It then
 * signals GuiIconCache at the start of every frame render, so the cache already knows the instance
 * before any frame callback arrives.
 */
package cn.ixvemex.generated.memorycanvas.client;

import cn.ixvemex.generated.memorycanvas.client.GuiIconCache;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import net.minecraft.class_11228;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_11228.class)
public abstract class GuiRendererMixin {

    @Inject(method = "<init>", at = @At("TAIL"))
    private void memoryCanvas$rememberInstance(CallbackInfo ci) {
        // The double cast through Object is needed because the mixin class is not a compile-time
        // subtype of the target.
        GuiIconCache.register((class_11228) (Object) this);
    }

    /** 每帧渲染开始时通知 {@link GuiIconCache} 刷新。 */
    @Inject(method = "method_70890(Lcom/mojang/blaze3d/buffers/GpuBufferSlice;)V", at = @At("HEAD"))
    private void memoryCanvas$renderStartRefresh(GpuBufferSlice infoUbo, CallbackInfo ci) {
        GuiIconCache.onRenderFrameStart();
    }
}
