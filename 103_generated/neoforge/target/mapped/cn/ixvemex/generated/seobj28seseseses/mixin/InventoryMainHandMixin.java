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
    @Inject(method = "getSelected", at = @At("HEAD"), cancellable = true, remap = false)
    private void swordCabinet$virtualSelected(CallbackInfoReturnable<ItemStack> cir) {
        Inventory self = (Inventory) (Object) this;
        // Returns the virtual stack only while one is set for this inventory's player. An empty
        // stack means no override, so the vanilla selected item is used.
        ItemStack virtual = VirtualMainHandContext.inventoryOverrideFor(self.player);
        if (!virtual.isEmpty()) {
            cir.setReturnValue(virtual);
        }
    }

    @Inject(method = "getItem", at = @At("HEAD"), cancellable = true, remap = false)
    private void swordCabinet$virtualSelectedSlot(int slot, CallbackInfoReturnable<ItemStack> cir) {
        Inventory self = (Inventory) (Object) this;
        ItemStack virtual = VirtualMainHandContext.inventoryOverrideFor(self.player);
        // Only the currently selected hotbar index is replaced. Every other slot read, including
        // the same item at another index, falls through to the real contents.
        if (!virtual.isEmpty() && slot == self.selected) {
            cir.setReturnValue(virtual);
        }
    }
}
