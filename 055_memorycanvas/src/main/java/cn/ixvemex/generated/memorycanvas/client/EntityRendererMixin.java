/*
 * Fills the extended fields of each entity render state once state extraction finishes. It then
 * brackets that state's render call with EntityRenderContext.begin and end, so code running inside
 * the render can find the state being drawn. Extraction must run before rendering for the UUID,
 * kind key and position to be current. The begin/end pairing relies on HEAD and TAIL injections
 * into the same method, and TAIL runs only on a normal return.
 */
package cn.ixvemex.generated.memorycanvas.client;

import cn.ixvemex.generated.memorycanvas.client.EntityRenderContext;
import cn.ixvemex.generated.memorycanvas.RenderStatePainted;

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
 * 在实体通用渲染入口把实体信息记进渲染状态，并在渲染期间把"正在画谁"挂进
 * {@link EntityRenderContext}，供下游识别实体。
 */
@Mixin(class_897.class)
public abstract class EntityRendererMixin {

    /**
     * TAIL placement means the method has already filled the state, so these extra fields are
     * written last.
     */
    @Inject(method = "method_62354(Lnet/minecraft/class_1297;Lnet/minecraft/class_10017;F)V", at = @At("TAIL"))
    private void memoryCanvas$rememberEntity(class_1297 entity, class_10017 state, float tickDelta, CallbackInfo ci) {
        // The pattern match both checks for the mixed-in interface and casts to it in one step.
        if (state instanceof RenderStatePainted s) {
            // uuid 随状态携带：由此识别该状态对应的实体
            s.memoryCanvas$setEntityUuid(entity.method_5667());
            // The kind key comes from looking up the entity's type in a registry and reducing the
            // resulting id to a string via method_12832.
            s.memoryCanvas$setKindKey(class_7923.field_41177.method_10221(entity.method_5864()).method_12832());
            // Position is copied as plain doubles at extraction time, not read live during
            // rendering.
            s.memoryCanvas$setPos(entity.method_23317(), entity.method_23318(), entity.method_23321());
        }
    }

    @Inject(method = "method_3936(Lnet/minecraft/class_10017;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V", at = @At("HEAD"))
    private void memoryCanvas$begin(class_10017 state, class_4587 matrices, class_11659 queue, class_12075 camera, CallbackInfo ci) {
        // Records the state being drawn, and must be matched by the end call injected at TAIL
        // below.
        EntityRenderContext.begin(state);
    }

    /**
     * Both injections target the same method, so the context spans exactly its body.
     */
    @Inject(method = "method_3936(Lnet/minecraft/class_10017;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V", at = @At("TAIL"))
    private void memoryCanvas$end(class_10017 state, class_4587 matrices, class_11659 queue, class_12075 camera, CallbackInfo ci) {
        EntityRenderContext.end();
    }
}
