/*
 * Exposes the renderer's private item-atlas-change handler as an interface method that other code
 * can call directly.
 */
package cn.ixvemex.generated.memorycanvas.client;

import net.minecraft.class_11228;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** 调用原版 GUI 渲染器的物品图集变更处理，使新上传的物品图标被识别。 */
@Mixin(class_11228.class)
public interface GuiRendererInvoker {
    @Invoker("method_70896")
    void memoryCanvas$onItemAtlasChanged();
}
