/*
 * Adds two tail hooks to InventoryHandler that report changes to NestedTransferLogic. Real inserts
 * pass the inserter, slot and wrapper to onItemStored, and slot sets pass the handler itself with
 * the stored wrapper to onSlotSet.
 */
package cn.ixvemex.generated.sophisticatedplus.mixin;

import cn.ixvemex.generated.sophisticatedplus.upgrades.NestedTransferLogic;

import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.inventory.IItemHandlerSimpleInserter;
import net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * InventoryHandler 的钩子：非模拟的 runOnAfterInsert 之后，以及 setStackInSlot
 * 放入非空物品之后，通知 NestedTransferLogic。
 */
@Mixin(targets = "net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler", remap = false)
public abstract class InventoryHandlerMixin {
    /**
     * Bound to the target's own field. Only the setStackInSlot hook reads it, since the insert
     * hook's parameter of the same name hides it.
     */
    @Shadow(remap = false) protected IStorageWrapper storageWrapper;

    /**
     * TAIL runs after the original method, so the item is already in the slot.
     */
    @Inject(method = "runOnAfterInsert", at = @At("TAIL"), remap = false)
    private void sophisticatedPlus$afterInsert(int slot, boolean simulate, IItemHandlerSimpleInserter handler, IStorageWrapper storageWrapper, CallbackInfo callback) {
        // Simulated inserts change nothing, so they are not reported.
        if (!simulate) {
            NestedTransferLogic.onItemStored(handler, slot, storageWrapper);
        }
    }

    @Inject(method = "setStackInSlot", at = @At("TAIL"), remap = false)
    private void sophisticatedPlus$afterSetStack(int slot, ItemStack stack, CallbackInfo callback) {
        // Only stacks that pass this check are reported. Casting through Object hands over the
        // handler instance itself.
        if (!stack.m_41619_()) {
            NestedTransferLogic.onSlotSet((InventoryHandler) (Object) this, slot, stack, storageWrapper);
        }
    }
}
