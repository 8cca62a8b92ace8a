/*
 * Adds a setter for the fire jet block entity's private counter field, so code can write that
 * value directly.
 */
package cn.ixvemex.generated.moded266e74.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(targets = "twilightforest.block.entity.FireJetBlockEntity", remap = false)
public interface InfernalJetAccessor {
    @Accessor(value = "counter", remap = false) void ancientBuildings$counter(int value);
}
