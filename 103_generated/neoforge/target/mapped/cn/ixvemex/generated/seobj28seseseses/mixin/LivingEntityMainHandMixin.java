package cn.ixvemex.generated.seobj28seseseses.mixin;

import cn.ixvemex.generated.seobj28seseseses.logic.VirtualMainHandContext;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityMainHandMixin {
    @Inject(method = "getMainHandItem", at = @At("HEAD"), cancellable = true, remap = false)
    private void swordCabinet$virtualMainHand(CallbackInfoReturnable<ItemStack> cir) {
        swordCabinet$returnVirtualMainHand(cir);
    }

    @Inject(method = "getItemInHand", at = @At("HEAD"), cancellable = true, remap = false)
    private void swordCabinet$virtualHand(InteractionHand hand, CallbackInfoReturnable<ItemStack> cir) {
        // The offhand is never overridden. Only MAIN_HAND reads are redirected.
        if (hand == InteractionHand.MAIN_HAND) {
            swordCabinet$returnVirtualMainHand(cir);
        }
    }

    private void swordCabinet$returnVirtualMainHand(CallbackInfoReturnable<ItemStack> cir) {
        // An empty stack means no override, so the original getter runs unchanged.
        ItemStack virtual = VirtualMainHandContext.overrideFor((LivingEntity) (Object) this);
        if (!virtual.isEmpty()) {
            cir.setReturnValue(virtual);
        }
    }
}
