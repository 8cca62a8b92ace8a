package cn.ixvemex.generated.seobj28seseseses.mixin;

import cn.ixvemex.generated.seobj28seseseses.logic.CabinetInventoryBridge;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.til.recasting.handler.InventorySlashBladeSeHelper", remap = false)
public abstract class RecastingInventorySlashBladeSeHelperMixin {
    @Inject(method = "getSlotCount",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0)
    private static void swordCabinet$appendCabinetSlots(LivingEntity entity,
                                                        CallbackInfoReturnable<Integer> cir) {
        if (entity instanceof Player player) {
            // Cabinet slots are counted after the real inventory. For example, 41 inventory slots
            // plus 5 extra gives 46. Non-players keep the original count.
            cir.setReturnValue(player.getInventory().getContainerSize() + CabinetInventoryBridge.extraSlotCount(player));
        }
    }

    @Inject(method = "getStackAtSlot",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0)
    private static void swordCabinet$getCabinetBlade(LivingEntity entity, int slot,
                                                     CallbackInfoReturnable<ItemStack> cir) {
        if (entity instanceof Player player) {
            int inventorySize = player.getInventory().getContainerSize();
            // An index at or past the inventory size maps to a zero-based extra slot. For example,
            // slot 43 with size 41 reads extra slot 2. Lower indices fall through to the original
            // method.
            if (slot >= inventorySize) {
                cir.setReturnValue(CabinetInventoryBridge.stackAtExtraSlot(player, slot - inventorySize));
            }
        }
    }
}
