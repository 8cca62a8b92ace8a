/*
 * Injects at the head of the static ClientEventHandler.tryCallSort. In creative mode it hands the
 * screen to CreativeInventorySorter and sets the return value to true.
 */
package cn.ixvemex.generated.sophisticatedplus.mixin;

import cn.ixvemex.generated.sophisticatedplus.client.CreativeInventorySorter;

import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 创造模式中键排序：HEAD 注入 ClientEventHandler.tryCallSort，若当前处于创造模式
 * 则转发给 CreativeInventorySorter 并返回 true 短路原方法，其他情况保持不变。
 */
@Mixin(targets = "net.p3pp3rf1y.sophisticatedcore.client.ClientEventHandler", remap = false)
public abstract class ClientEventHandlerMixin {
    @Inject(method = "tryCallSort", at = @At("HEAD"), cancellable = true, remap = false)
    private static void sophisticatedPlus$creativeMiddleSort(Screen screen, CallbackInfoReturnable<Boolean> callback) {
        // Outside creative mode the callback is untouched, so the original method runs.
        if (!CreativeInventorySorter.isCreativeModeActive()) return;
        CreativeInventorySorter.handleMiddleClickSort(screen);
        // Setting a return value on the cancellable callback ends tryCallSort here with true.
        callback.setReturnValue(true);
    }
}
