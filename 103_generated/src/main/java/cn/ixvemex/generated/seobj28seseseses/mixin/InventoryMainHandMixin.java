/*
 * Substitutes an override stack from VirtualMainHandContext, looked up with the inventory's
 * f_35978_ field, for what two Inventory methods return. Both hooks run at HEAD and cancel the
 * original only when the override's m_41619_ check is false; otherwise the normal lookup proceeds
 * unchanged.
 */
package cn.ixvemex.generated.seobj28seseseses.mixin;

import cn.ixvemex.generated.seobj28seseseses.logic.VirtualMainHandContext;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Inventory.class)
public abstract class InventoryMainHandMixin {
    @Inject(method = "m_36056_", at = @At("HEAD"), cancellable = true, remap = false)
    private void swordCabinet$virtualSelected(CallbackInfoReturnable<ItemStack> cir) {
        Inventory self = (Inventory) (Object) this;
        ItemStack virtual = VirtualMainHandContext.inventoryOverrideFor(self.f_35978_);
        if (!virtual.m_41619_()) {
            cir.setReturnValue(virtual);
        }
    }

    @Inject(method = "m_8020_", at = @At("HEAD"), cancellable = true, remap = false)
    private void swordCabinet$virtualSelectedSlot(int slot, CallbackInfoReturnable<ItemStack> cir) {
        Inventory self = (Inventory) (Object) this;
        ItemStack virtual = VirtualMainHandContext.inventoryOverrideFor(self.f_35978_);
        // Only the index equal to f_35977_ is replaced. Every other index, and any call where
        // m_41619_ holds for the override, falls through to the normal slot read.
        if (!virtual.m_41619_() && slot == self.f_35977_) {
            cir.setReturnValue(virtual);
        }
    }
}
