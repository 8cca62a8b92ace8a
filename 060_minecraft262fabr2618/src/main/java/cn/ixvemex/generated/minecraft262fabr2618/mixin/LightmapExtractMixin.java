/*
 * After LightmapRenderStateExtractor.extract fills the lightmap state, its brightness is replaced
 * with GammaNightVision.currentBrightness() whenever GammaNightVision.enabled is set; otherwise
 * the extracted value stands.
 */
package cn.ixvemex.generated.minecraft262fabr2618.mixin;

import cn.ixvemex.generated.minecraft262fabr2618.GammaNightVision;

import net.minecraft.client.renderer.LightmapRenderStateExtractor;
import net.minecraft.client.renderer.state.LightmapRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LightmapRenderStateExtractor.class)
public abstract class LightmapExtractMixin {

    @Inject(method = "extract", at = @At("TAIL"))
    private void helper$overrideGamma(LightmapRenderState state, float partialTicks, CallbackInfo ci) {
        if (GammaNightVision.enabled) {
            // Because this runs at TAIL, this value wins over the brightness that extract
            // computed.
            state.brightness = GammaNightVision.currentBrightness();
        }
    }
}
