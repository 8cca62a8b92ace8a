/*
 * Replaces StorageScreenBase.updateSearchFilter. The screen's filter predicate is built by
 * PinyinSearchFilter from the search phrase, and the original method is then cancelled.
 */
package cn.ixvemex.generated.sophisticatedplus.mixin;

import cn.ixvemex.generated.sophisticatedplus.client.PinyinSearchFilter;

import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 搜索过滤替换：在 StorageScreenBase.updateSearchFilter 开头用拼音感知的
 * PinyinSearchFilter 生成 stackFilter，并取消原方法。
 */
@Mixin(targets = "net.p3pp3rf1y.sophisticatedcore.client.gui.StorageScreenBase", remap = false)
public abstract class StorageScreenBaseMixin {
    /**
     * Shadows the private field so the assignment writes the screen's real filter.
     */
    @Shadow
    private Predicate<ItemStack> stackFilter;

    @Inject(method = "updateSearchFilter", at = @At("HEAD"), cancellable = true, remap = false)
    private void sophisticatedPlus$replaceSearchFilter(String searchPhrase, CallbackInfo callback) {
        stackFilter = PinyinSearchFilter.buildFilter(searchPhrase);
        // Cancelling stops the original method from building and storing its own filter
        // afterwards.
        callback.cancel();
    }
}
