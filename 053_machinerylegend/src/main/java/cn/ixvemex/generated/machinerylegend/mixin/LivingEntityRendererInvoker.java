/*
 * Invoker mixin that exposes the living-entity renderer's protected addLayer method, so outside
 * code can attach extra render layers.
 */
package cn.ixvemex.generated.machinerylegend.mixin;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(LivingEntityRenderer.class)
public interface LivingEntityRendererInvoker {

    /**
     * Calling this forwards the layer to the renderer's own addLayer and returns its boolean
     * result unchanged.
     */
    @Invoker("addLayer")
    boolean machinerylegend$addLayer(RenderLayer<?, ?> layer);
}
