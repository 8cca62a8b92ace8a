/*
 * Hooks three sky-related ClientLevel getters at their return. While the atmosphere controller is
 * active, each result is replaced with the controller's transformed value; otherwise the vanilla
 * value passes through unchanged.
 */
package cn.ixvemex.generated.mod47ef859b.mixin;

import cn.ixvemex.generated.mod47ef859b.client.vfx.atmosphere.AnimeAtmosphereController;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Anime Emotion atmosphere: while {@link AnimeAtmosphereController} is active,
 * the sky colour, cloud colour and sky darkening computed by the level are
 * passed through the controller and restyled.
 */
@Mixin(ClientLevel.class)
public abstract class ClientLevelMixin {

    /**
     * cancellable = true is what allows setReturnValue here. A null vanilla colour is passed
     * through rather than handed to the controller.
     */
    @Inject(method = "getSkyColor", at = @At("RETURN"), cancellable = true)
    private void mod47ef859b$darkenSkyColor(Vec3 pos, float partialTick, CallbackInfoReturnable<Vec3> cir) {
        if (!AnimeAtmosphereController.isActive()) return;
        Vec3 original = cir.getReturnValue();
        if (original != null) {
            cir.setReturnValue(AnimeAtmosphereController.transformSkyColor(original));
        }
    }

    /**
     * Same pattern as the sky colour, applied to the cloud colour.
     */
    @Inject(method = "getCloudColor", at = @At("RETURN"), cancellable = true)
    private void mod47ef859b$darkenCloudColor(float partialTick, CallbackInfoReturnable<Vec3> cir) {
        if (!AnimeAtmosphereController.isActive()) return;
        Vec3 original = cir.getReturnValue();
        if (original != null) {
            cir.setReturnValue(AnimeAtmosphereController.transformCloudColor(original));
        }
    }

    /**
     * The float result is read with getReturnValueF as a primitive, so it needs no null check.
     */
    @Inject(method = "getSkyDarken", at = @At("RETURN"), cancellable = true)
    private void mod47ef859b$darkenAmbientSky(float partialTick, CallbackInfoReturnable<Float> cir) {
        if (!AnimeAtmosphereController.isActive()) return;
        cir.setReturnValue(AnimeAtmosphereController.transformSkyDarken(cir.getReturnValueF()));
    }
}
