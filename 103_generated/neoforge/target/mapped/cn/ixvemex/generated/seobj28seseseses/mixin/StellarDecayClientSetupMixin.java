package cn.ixvemex.generated.seobj28seseseses.mixin;

import cn.ixvemex.generated.seobj28seseseses.logic.ClientSetupDeferral;

import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pseudo with require = 0 leaves nothing applied when that mod is not installed.
 */
@Pseudo
@Mixin(targets = "com.dinzeer.stellar_decay.client.ClientSetup", remap = false)
public abstract class StellarDecayClientSetupMixin {
    @Inject(method = "setModelUser",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0)
    private static void swordCabinet$deferModelPropertyRegistration(FMLClientSetupEvent event, CallbackInfo ci) {
        // The class and method names are passed as they stand, so they must match the Mixin target
        // exactly. When the helper returns true, the original registration is skipped at this
        // point.
        if (ClientSetupDeferral.defer(event,
                "com.dinzeer.stellar_decay.client.ClientSetup",
                "setModelUser")) {
            ci.cancel();
        }
    }
}
