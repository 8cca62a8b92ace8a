/*
 * Cancels Item.getEnchantmentValue and returns 1 for every ShieldItem, subclasses included. Other
 * items keep the original value.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ShieldItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 盾牌的附魔能力固定为 1。
 */
@Mixin(Item.class)
public abstract class ItemEnchantmentValueMixin {
    @Inject(method = "getEnchantmentValue", at = @At("HEAD"), cancellable = true)
    private void netherarmy$shieldEnchantability(CallbackInfoReturnable<Integer> callback) {
        if (((Object) this) instanceof ShieldItem) {
            callback.setReturnValue(1);
        }
    }
}
