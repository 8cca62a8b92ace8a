/*
 * Reads and replaces the class_1921 held in field_55347 of a class_10444.class_10446 layer,
 * through a getter and a setter that Mixin generates.
 */
package cn.ixvemex.generated.memorycanvas.client.mixin;

import net.minecraft.class_10444;
import net.minecraft.class_1921;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_10444.class_10446.class)
public interface ItemLayerRenderStateAccessor {
    @Accessor("field_55347")
    class_1921 memoryCanvas$getRenderLayer();

    @Accessor("field_55347")
    void memoryCanvas$setRenderLayer(class_1921 renderLayer);
}
