/*
 * Swaps the texture and the vertex consumer that a class_3879 model uses, based on
 * EntityRenderContext, which EntityRendererMixin opens around each entity draw. The identifier
 * argument of method_23500 is replaced before that method runs. The consumer argument of
 * method_62100 is wrapped. Both hooks check shouldWhiten first, so whitening overrides a painted
 * texture.
 */
package cn.ixvemex.generated.memorycanvas.client.mixin;

import cn.ixvemex.generated.memorycanvas.client.EntityRenderContext;
import cn.ixvemex.generated.memorycanvas.client.WhiteningVertexConsumer;

import net.minecraft.class_2960;
import net.minecraft.class_3879;
import net.minecraft.class_4588;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * 客户端涂装"贴图替换"层：
 *
 * <ul>
 *   <li>{@code class_3879#method_23500(class_2960)}：替换贴图 Identifier；</li>
 *   <li>{@code class_3879#method_62100(class_4587, class_4588, III)}：白化时包装 vertex consumer。</li>
 * </ul>
 */
@Mixin(class_3879.class)
public abstract class ModelMixin {

    /**
     * 贴图替换：白化时换成空白白贴图；否则若 {@link EntityRenderContext} 给出涂装动态贴图则用它；
     * 都没有时保持原贴图。
     */
    @ModifyVariable(
            method = "method_23500(Lnet/minecraft/class_2960;)Lnet/minecraft/class_1921;",
            at = @At("HEAD"),
            argsOnly = true
    )
    private class_2960 memoryCanvas$useBlankTexture(class_2960 texture) {
        // When whitening, the painted texture is never consulted, and the same check also wraps
        // the consumer in memoryCanvas$whitenModel.
        if (EntityRenderContext.shouldWhiten()) {
            return class_2960.method_60655("memory_canvas", "textures/misc/blank_white.png");
        }
        // A null result means no painted texture for the current context, so the caller's
        // identifier passes through unchanged.
        class_2960 synced = EntityRenderContext.paintedDynamicTexture();
        if (synced != null) {
            return synced;
        }
        return texture;
    }

    /**
     * 白化时把调用方 vc 包成 {@link WhiteningVertexConsumer}；受 {@link EntityRenderContext#shouldWhiten()} 门控。
     */
    @ModifyVariable(
            method = "method_62100(Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;III)V",
            at = @At("HEAD"),
            argsOnly = true
    )
    private class_4588 memoryCanvas$whitenModel(class_4588 consumer) {
        // This hook runs on every call to method_62100, so the result depends on shouldWhiten
        // alone, whether or not a context scope is open.
        if (EntityRenderContext.shouldWhiten()) {
            return WhiteningVertexConsumer.wrap(consumer);
        }
        return consumer;
    }
}
