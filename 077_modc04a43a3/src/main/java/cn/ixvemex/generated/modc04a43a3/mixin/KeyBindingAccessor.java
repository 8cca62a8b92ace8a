/*
 * Mixin accessor that reads and writes the class_304 field field_1661, so KeybindSimulator can add
 * one to its press count.
 */
package cn.ixvemex.generated.modc04a43a3.mixin;

import net.minecraft.class_304;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_304.class)
public interface KeyBindingAccessor {

    @Accessor("field_1661")
    int quickmenuPlus$getTimesPressed();

    @Accessor("field_1661")
    void quickmenuPlus$setTimesPressed(int value);
}
