/*
 * Gives read access to two fields of class_10444: the class_10446 layer array in field_55340 and
 * the class_811 display context in field_55337.
 */
package cn.ixvemex.generated.memorycanvas.client.mixin;

import net.minecraft.class_10444;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_10444.class)
public interface ItemRenderStateAccessor {
    @Accessor("field_55340")
    class_10444.class_10446[] memoryCanvas$getLayers();

    @Accessor("field_55337")
    class_811 memoryCanvas$getDisplayContext();
}
