/*
 * Exposes class_11228's method_70896 so other code can call it through
 * memoryCanvas$onItemAtlasChanged on a cast instance.
 */
package cn.ixvemex.generated.memorycanvas.client.mixin;

import net.minecraft.class_11228;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_11228.class)
public interface GuiRendererInvoker {
    @Invoker("method_70896")
    void memoryCanvas$onItemAtlasChanged();
}
