/*
 * Links each entity to the render state it is drawn from, and brackets the draw of that state with
 * a context scope. At the tail of method_62354 the entity's UUID, registry path and x/y/z are
 * copied into the state. When method_3936 later draws that state, its head calls
 * EntityRenderContext.begin(state) and its tail calls end(). Code that runs inside the draw, such
 * as ModelMixin, can then read the active state. begin must always come before end for the same
 * draw.
 */
package cn.ixvemex.generated.memorycanvas.client.mixin;

import cn.ixvemex.generated.memorycanvas.RenderStatePainted;
import cn.ixvemex.generated.memorycanvas.client.EntityRenderContext;

import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_7923;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 客户端涂装核心注入点：
 *
 * <ol>
 *   <li>{@code method_62354} 末尾：把当前 {@code entity} 的 UUID / kind / 世界坐标写入 state；</li>
 *   <li>{@code method_3936} 头部：进入 {@link EntityRenderContext} 作用域，记录当前活跃 state；</li>
 *   <li>{@code method_3936} 尾部：退出上下文。</li>
 * </ol>
 *
 * 配合 {@link ModelMixin} 完成"实体主体绘制替换"的全链路。
 */
@Mixin(class_897.class)
public abstract class EntityRendererMixin {

    /**
     * method_62354 末尾：把 entity 信息回写到 state（通过 RenderStatePainted 字段）。
     */
    @Inject(
            method = "method_62354(Lnet/minecraft/class_1297;Lnet/minecraft/class_10017;F)V",
            at = @At("TAIL")
    )
    private void memoryCanvas$rememberEntity(class_1297 entity, class_10017 state, float tickDelta, CallbackInfo ci) {
        // The instanceof guard skips any state that does not implement RenderStatePainted.
        if (state instanceof RenderStatePainted painted) {
            painted.memoryCanvas$setEntityUuid(entity.method_5667());
            // method_12832 keeps only the path of the identifier from field_41177, so the
            // namespace is dropped and the key reads like "zombie".
            String kind = class_7923.field_41177.method_10221(entity.method_5864()).method_12832();
            painted.memoryCanvas$setKindKey(kind);
            // Raw coordinates are stored; tickDelta is not applied to them here.
            painted.memoryCanvas$setPos(entity.method_23317(), entity.method_23318(), entity.method_23321());
        }
    }

    @Inject(
            method = "method_3936(Lnet/minecraft/class_10017;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
            at = @At("HEAD")
    )
    private void memoryCanvas$begin(class_10017 state, class_4587 matrices, class_11659 queue, class_12075 camera, CallbackInfo ci) {
        // Runs before any of the original draw code, so the model hooks see this state as active
        // for the whole call.
        EntityRenderContext.begin(state);
    }

    @Inject(
            method = "method_3936(Lnet/minecraft/class_10017;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
            at = @At("TAIL")
    )
    private void memoryCanvas$end(class_10017 state, class_4587 matrices, class_11659 queue, class_12075 camera, CallbackInfo ci) {
        // Closes the scope opened in memoryCanvas$begin when method_3936 returns normally.
        EntityRenderContext.end();
    }
}
