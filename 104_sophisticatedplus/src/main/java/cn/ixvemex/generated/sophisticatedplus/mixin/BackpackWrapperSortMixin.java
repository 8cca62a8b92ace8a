/*
 * Wraps BackpackWrapper.sort. NestedTransferLogic.beginBlocking runs at its start, and
 * endBlockingAndAbsorb runs at its end with the wrapper being sorted.
 */
package cn.ixvemex.generated.sophisticatedplus.mixin;

import cn.ixvemex.generated.sophisticatedplus.upgrades.NestedTransferLogic;

import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper", remap = false)
public abstract class BackpackWrapperSortMixin {
    @Inject(method = "sort", at = @At("HEAD"), remap = false)
    private void sophisticatedPlus$beforeSort(CallbackInfo callback) {
        NestedTransferLogic.beginBlocking();
    }

    @Inject(method = "sort", at = @At("TAIL"), remap = false)
    private void sophisticatedPlus$afterSort(CallbackInfo callback) {
        // The cast through Object is needed because the mixin class does not implement
        // IStorageWrapper at compile time. At runtime, this is the BackpackWrapper.
        NestedTransferLogic.endBlockingAndAbsorb((IStorageWrapper) (Object) this);
    }
}
