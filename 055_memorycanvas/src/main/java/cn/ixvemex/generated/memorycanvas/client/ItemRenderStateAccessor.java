/*
 * Generates getters returning the item render state's private layer array and display context. The
 * array is the field's own reference, not a copy.
 */
package cn.ixvemex.generated.memorycanvas.client;

import net.minecraft.class_10444;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * 只读访问物品渲染状态的层数组（{@code field_55340}）与展示上下文（{@code field_55337}）。
 */
@Mixin(class_10444.class)
public interface ItemRenderStateAccessor {
    @Accessor("field_55340")
    class_10444.class_10446[] memoryCanvas$getLayers();

    @Accessor("field_55337")
    class_811 memoryCanvas$getDisplayContext();
}
