package cn.ixvemex.generated.memorycanvas.client.mixin;

import cn.ixvemex.generated.memorycanvas.client.GuiIconCache;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import net.minecraft.class_11228;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 物品 GUI 图标涂装：
 * <ol>
 *   <li>构造完成时把 GUI 渲染器实例登记到 {@link GuiIconCache}；</li>
 *   <li>在每次 GUI 渲染帧开始时（{@code method_70890} 入口）调用 {@link GuiIconCache#onRenderFrameStart()}。</li>
 * </ol>
 */
@Mixin(class_11228.class)
public abstract class GuiRendererMixin {

    @Inject(method = "<init>", at = @At("TAIL"))
    private void memoryCanvas$rememberInstance(CallbackInfo ci) {
        // This runs after the constructor finishes, so the cache only ever sees a fully built
        // instance. Every new instance registers again.
        GuiIconCache.register((class_11228) (Object) this);
    }

    /** method_70890：GUI 渲染入口，每帧都会经过——在这里刷新 GUI 图标。 */
    @Inject(method = "method_70890(Lcom/mojang/blaze3d/buffers/GpuBufferSlice;)V", at = @At("HEAD"))
    private void memoryCanvas$renderStartRefresh(GpuBufferSlice slice, CallbackInfo ci) {
        // This runs at HEAD, before any of the frame is drawn, so refreshed icons apply to this
        // same frame.
        GuiIconCache.onRenderFrameStart();
    }
}
