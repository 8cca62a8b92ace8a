package cn.ixvemex.generated.seobj28seseseses.mixin;

import cn.ixvemex.generated.seobj28seseseses.logic.ClientSetupDeferral;

import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * require = 0 with Pseudo makes this a no-op when that mod is absent or the method is renamed.
 */
@Pseudo
@Mixin(targets = "net.xianyu.prinegorerouse.client.ClientSetupHandler", remap = false)
public abstract class PrinegorerouseClientSetupHandlerMixin {
    @Inject(method = "setModelUser",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0)
    private static void swordCabinet$deferModelPropertyRegistration(FMLClientSetupEvent event, CallbackInfo ci) {
        // The deferral helper decides whether to cancel. The original runs immediately whenever it
        // answers false.
        if (ClientSetupDeferral.defer(event,
                "net.xianyu.prinegorerouse.client.ClientSetupHandler",
                "setModelUser")) {
            ci.cancel();
        }
    }
}
