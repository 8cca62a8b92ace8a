/*
 * Rewrites two model arguments on entry, based on EntityRenderContext: the texture id passed to
 * the render-layer lookup, and the vertex consumer passed to the render call. When whitening is
 * on, the texture becomes a blank white image and the consumer is wrapped. Otherwise, a registered
 * painted texture, if any, replaces the texture.
 */
package cn.ixvemex.generated.memorycanvas.client;

import cn.ixvemex.generated.memorycanvas.client.EntityRenderContext;
import cn.ixvemex.generated.memorycanvas.client.WhiteningVertexConsumer;

import net.minecraft.class_2960;
import net.minecraft.class_3879;
import net.minecraft.class_4588;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * 实体模型钩子：按 {@link EntityRenderContext} 决定把模型纹理换成白底或彩绘动态纹理，
 * 并在需要时给顶点输出包上白化包装。
 */
@Mixin(class_3879.class)
public abstract class ModelMixin {

    @ModifyVariable(
        method = "method_23500(Lnet/minecraft/class_2960;)Lnet/minecraft/class_1921;",
        at = @At("HEAD"), argsOnly = true)
    private class_2960 memoryCanvas$useBlankTexture(class_2960 texture) {
        // 白化优先于彩绘纹理
        if (EntityRenderContext.shouldWhiten()) {
            // Returns the same fixed id on every call, whatever texture was passed in.
            return class_2960.method_60655("memory_canvas", "textures/misc/blank_white.png");
        }
        // 有登记的彩绘动态纹理则用它，否则保留原纹理
        class_2960 dyn = EntityRenderContext.paintedDynamicTexture();
        // A non-null painted texture replaces the model's own texture only when whitening is off.
        if (dyn != null) return dyn;
        return texture;
    }

    @ModifyVariable(method = "method_62100(Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;III)V",
            at = @At("HEAD"), argsOnly = true)
    private class_4588 memoryCanvas$whitenModel(class_4588 vertexConsumer) {
        // A new wrapper is made on each call, and without whitening the consumer passes through
        // unchanged.
        return EntityRenderContext.shouldWhiten()
            ? WhiteningVertexConsumer.wrap(vertexConsumer)
            : vertexConsumer;
    }

}
