/*
 * Overrides the computed value of one attribute for entities carrying the nest health marker,
 * returning a fixed 8500 in place of the normal modifier calculation.
 */
package cn.ixvemex.generated.moded266e74.mixin;

import cn.ixvemex.generated.moded266e74.InfernalNestEvents;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AttributeInstance.class, remap = false)
public abstract class InfernalHealthMixin {
    /**
     * Both the plain and the mapped method name are listed so the hook matches under either
     * naming. At HEAD it runs before any modifier math.
     */
    @Inject(method = {"getValue()D", "m_22135_()D"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void ancientBuildings$nestHealth(CallbackInfoReturnable<Double> callback) {
        AttributeInstance self = (AttributeInstance) (Object) this;
        // Returns 8500.0 only when the attribute is Attributes.f_22276_ and a modifier keyed by
        // HEALTH_MARKER is present. Every other attribute, or one without the marker, falls
        // through to the normal getValue.
        if (self.m_22099_() == Attributes.f_22276_ && self.m_22111_(InfernalNestEvents.HEALTH_MARKER) != null) callback.setReturnValue(8500.0D);
    }
}
